import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards each key typed in endDelTxf to Form, which stores the text under tokenMatchEnd.
 */
class EndDelimitersKeyAdapter extends KeyAdapter {

    private final Form form;

    EndDelimitersKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyTyped(KeyEvent event) {
        form.updateMatchEndDelimiters(event);
    }

}
