/*
 * Shows the Enter hint in Form's help label while tokenTxf has focus; on focus loss it calls
 * tokenTxfFocusLost, then resets the label.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TokenTxfFocusAdapter extends FocusAdapter {

    private final Form form;

    TokenTxfFocusAdapter(Form form) {
        this.form = form;
    }

    public void focusLost(FocusEvent event) {
        form.tokenTxfFocusLost(event);
        form.help.setText("...");
    }

    public void focusGained(FocusEvent event) {
        form.help.setText("Press ENTER to validate");
    }

}
