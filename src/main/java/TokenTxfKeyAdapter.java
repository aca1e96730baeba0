/*
 * Forwards each key typed in tokenTxf to Form.tokenTxfKeyTyped, which does nothing with it.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TokenTxfKeyAdapter extends KeyAdapter {

    private final Form form;

    TokenTxfKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyTyped(KeyEvent event) {
        form.tokenTxfKeyTyped(event);
    }

}
