/*
 * Passes the window-closing event to Form.exitForm, which ends the program without saving the
 * descriptor.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter extends WindowAdapter {

    private final Form form;

    ExitOnCloseAdapter(Form form) {
        this.form = form;
    }

    public void windowClosing(WindowEvent event) {
        form.exitForm(event);
    }

}
