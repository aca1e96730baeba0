import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards each key typed in iniDelTxf to Form, which stores the text under tokenMatchIni.
 */
class IniDelimitersKeyAdapter extends KeyAdapter {

    private final Form form;

    IniDelimitersKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyTyped(KeyEvent event) {
        form.updateMatchIniDelimiters(event);
    }

}
