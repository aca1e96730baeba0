package demo;

import static com.japisoft.sc.SwingTestSupport.colors;
import static com.japisoft.sc.SwingTestSupport.find;
import static com.japisoft.sc.SwingTestSupport.onEdt;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;

import org.junit.Test;

public class AppletDemoTest {

    // A descriptor that fails to load opens a modal dialog, which would hold the test.
    @Test(timeout = 30000)
    public void thePaneColoursJavaWithJavaPropLoadedAsAResource() throws Exception {
        JEditorPane[] ep = new JEditorPane[1];
        onEdt(() -> {
            ep[0] = find(new AppletDemo().getContentPane(), JEditorPane.class);
            ep[0].setSize(400, 300);
            ep[0].setText("return 1;");
        });
        // java.prop colours keywords 0:0:160.
        assertTrue(colors(ep[0], 0, 6).contains(0x0000a0));
    }
}
