import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Shows the Enter hint while tokensNameTxf has focus and resets the help label when focus leaves.
 */
class TokensNameFocusAdapter extends FocusAdapter {

    private final Form form;

    TokensNameFocusAdapter(Form form) {
        this.form = form;
    }

    public void focusLost(FocusEvent event) {
        form.tokensNameTxfFocusLost(event);
        form.help.setText("...");
    }

    public void focusGained(FocusEvent event) {
        form.help.setText("Press ENTER to validate");
    }

}
