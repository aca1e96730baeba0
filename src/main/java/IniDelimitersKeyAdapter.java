import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards each key released in iniDelTxf to Form, which stores the text under tokenMatchIni.
 * A key is released after it has changed the text; keyTyped runs before the character is in.
 */
class IniDelimitersKeyAdapter extends KeyAdapter {

    private final Form form;

    IniDelimitersKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyReleased(KeyEvent event) {
        form.updateMatchIniDelimiters(event);
    }

}
