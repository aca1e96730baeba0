/*
 * Tests drive a Demo window through Swing helpers, with each Swing call made on the event thread.
 * Before each test, a fresh temp folder gets copies of two descriptors and one plain text file,
 * and sc.path is set to that folder before Demo is built. The window is disposed after each test.
 * The tests check the combo's descriptor names, recolouring on selection, and loading a file
 * through the chooser.
 */
package demo;

import static com.japisoft.sc.SwingTestSupport.button;
import static com.japisoft.sc.SwingTestSupport.clickAndAnswer;
import static com.japisoft.sc.SwingTestSupport.colors;
import static com.japisoft.sc.SwingTestSupport.field;
import static com.japisoft.sc.SwingTestSupport.find;
import static com.japisoft.sc.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DemoTest {

    private Path dir;
    private Demo demo;

    @Before
    public void start() throws Exception {
        // The tests run inside the descriptor folder; Demo gets copies of two of its descriptors.
        dir = Files.createTempDirectory("sc");
        Files.copy(Paths.get("java.prop"), dir.resolve("java.prop"));
        Files.copy(Paths.get("property.prop"), dir.resolve("property.prop"));
        // The combo test's expected set leaves this file out, so it checks that a non-descriptor
        // file is skipped.
        Files.writeString(dir.resolve("notes.txt"), "not a descriptor");
        // This must be set before Demo is constructed on the next line.
        System.setProperty("sc.path", dir.toString());
        onEdt(() -> demo = new Demo());
    }

    @After
    public void stop() throws Exception {
        onEdt(() -> demo.dispose());
    }

    @Test
    public void theComboListsTheDescriptorsOfScPath() throws Exception {
        JComboBox<?> cb = field(demo, "cb");
        Set<Object> items = new HashSet<>();
        for (int i = 0; i < cb.getItemCount(); i++)
            items.add(cb.getItemAt(i));
        // Items are compared as a set, so listing order is not checked, and names carry no .prop
        // suffix.
        assertEquals(Set.of("java", "property"), items);
    }

    @Test
    public void choosingADescriptorRecoloursThePane() throws Exception {
        JComboBox<?> cb = field(demo, "cb");
        onEdt(() -> demo.ep.setText("int x = 1;"));
        // With no descriptor chosen yet, "int" at offsets 0 to 3 lacks the keyword colour 0:0:160.
        assertFalse(colors(demo.ep, 0, 3).contains(0x0000a0));
        onEdt(() -> cb.setSelectedItem("java"));
        assertTrue(colors(demo.ep, 0, 3).contains(0x0000a0));
    }

    @Test
    public void loadSampleFileShowsTheChosenFile() throws Exception {
        File sample = dir.resolve("Sample.java").toFile();
        Files.writeString(sample.toPath(), "class Sample {}\n");
        // The callback gets the dialog the click opens, then finds its chooser and approves the
        // sample.
        clickAndAnswer(button(demo.getContentPane(), "Load sample File..."), d -> {
            JFileChooser fc = find(d, JFileChooser.class);
            fc.setSelectedFile(sample);
            fc.approveSelection();
        });
        assertEquals("class Sample {}\n", demo.ep.getText());
    }
}
