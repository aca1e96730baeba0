import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards each key released in endDelTxf to Form, which stores the text under tokenMatchEnd.
 * A key is released after it has changed the text; keyTyped runs before the character is in.
 */
class EndDelimitersKeyAdapter extends KeyAdapter {

    private final Form form;

    EndDelimitersKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyReleased(KeyEvent event) {
        form.updateMatchEndDelimiters(event);
    }

}
