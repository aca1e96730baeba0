package com.japisoft.sc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Drives Swing windows from tests: runs code on the event thread, answers the modal dialogs that a
 * click opens, and reads the colours that a text pane paints.
 */
public class SwingTestSupport {

    public interface Step {
        void run() throws Exception;
    }

    public static void onEdt(Step step) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The first component of the given type under c, or null. */
    public static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks the button as a user would, then answers the modal dialog that the click opens. */
    public static void clickAndAnswer(AbstractButton button, Consumer<JDialog> answer) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        if (dialog == null)
            throw new AssertionError("no dialog opened");
        JDialog opened = dialog;
        onEdt(() -> answer.accept(opened));
        while (opened.isShowing())
            Thread.sleep(20);
        onEdt(() -> { });
    }

    /** Answers by pressing the button whose text is the look and feel's text under uiKey. */
    public static Consumer<JDialog> press(String uiKey) {
        return d -> button(d, UIManager.getString(uiKey)).doClick();
    }

    /** Answers an input dialog with the text, then OK. */
    public static Consumer<JDialog> type(String text) {
        return d -> {
            find(d, JTextField.class).setText(text);
            press("OptionPane.okButtonText").accept(d);
        };
    }

    /** The button with the given text under c, or null. */
    public static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            JButton found = child instanceof JButton && text.equals(((JButton) child).getText())
                    ? (JButton) child
                    : child instanceof Container ? button((Container) child, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The RGB values that the pane paints over the text from offset p0 to p1, on one line. */
    public static Set<Integer> colors(JTextComponent pane, int p0, int p1) throws Exception {
        Set<Integer> colors = new HashSet<>();
        onEdt(() -> {
            BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(image.getGraphics());
            Rectangle r = pane.modelToView2D(p0).getBounds().union(pane.modelToView2D(p1).getBounds());
            for (int x = r.x; x < r.x + r.width; x++)
                for (int y = r.y; y < r.y + r.height; y++)
                    colors.add(image.getRGB(x, y) & 0xffffff);
        });
        return colors;
    }
}
