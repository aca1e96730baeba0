import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener for tokensNameTxf; its keyTyped does nothing.
 */
class TokensNameKeyAdapter extends KeyAdapter {

    private final Form form;

    TokensNameKeyAdapter(Form form) {
        this.form = form;
    }

    public void keyTyped(KeyEvent event) {
    }

}
