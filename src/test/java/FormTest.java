/*
 * Checks the descriptor editor window end to end. Each test copies java.prop and property.prop
 * into a fresh temporary folder, runs Form.main on the event thread and takes the showing Form
 * frame. It then works the frame's private components through reflection, by clicks on the event
 * thread and by answering the modal dialogs those clicks open. Results are read back from
 * form.prop, from the widgets and from the descriptor files reloaded from disk, so a test can
 * check the in-memory descriptor and what a save writes. Colour checks paint a pane into an image
 * and look for given RGB values over a range of offsets.
 */
import static com.japisoft.sc.SwingTestSupport.clickAndAnswer;
import static com.japisoft.sc.SwingTestSupport.colors;
import static com.japisoft.sc.SwingTestSupport.field;
import static com.japisoft.sc.SwingTestSupport.find;
import static com.japisoft.sc.SwingTestSupport.onEdt;
import static com.japisoft.sc.SwingTestSupport.press;
import static com.japisoft.sc.SwingTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the "Language Modeling" window, started as Form.main starts it, on copies of the
 * descriptors in a temporary folder.
 */
public class FormTest {

    /**
     * Made once for the whole class because the library path property is set only once; every test
     * then works in this same folder, which start empties.
     */
    private static Path dir;
    /**
     * Found again by start for each test; stop disposes it, so the isShowing check in the next
     * start skips the earlier windows.
     */
    private Form form;

    @BeforeClass
    public static void libPath() throws Exception {
        // A new folder for each run keeps the copies, and the files that tests create or delete,
        // away from the descriptors in the working directory.
        dir = Files.createTempDirectory("lib");
        // Read once, when Form loads.
        System.setProperty("syntaxcolor.libpath", dir.toString());
    }

    @Before
    public void start() throws Exception {
        // Files.copy throws when the target already exists, so without these deletes the second
        // test would fail. Emptying the folder also drops the mine.prop a test creates and
        // restores the java.prop a test deletes.
        for (File f : dir.toFile().listFiles())
            f.delete();
        // The tests run inside the descriptor folder, as Form is started.
        Files.copy(Paths.get("java.prop"), dir.resolve("java.prop"));
        Files.copy(Paths.get("property.prop"), dir.resolve("property.prop"));
        // onEdt waits until main has returned on the event thread, so the frame already exists
        // when the loop below searches the frames.
        onEdt(() -> Form.main(new String[0]));
        for (Frame f : Frame.getFrames())
            if (f instanceof Form && f.isShowing())
                form = (Form) f;
    }

    @After
    public void stop() throws Exception {
        // Disposing on the event thread closes this test's window before the next test opens its
        // own.
        onEdt(() -> form.dispose());
    }

    /**
     * Reads a private field of the form, cast to the type the caller assigns it to; a wrong name
     * fails with NoSuchFieldException.
     */
    private <T> T get(String name) throws Exception {
        return field(form, name);
    }

    /**
     * Loads the file as it stands on disk, so assertions see what Form saved rather than what
     * form.prop holds.
     */
    private static Properties file(String name) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir.toFile(), name))) {
            p.load(in);
        }
        return p;
    }

    /**
     * doClick runs the button's listeners synchronously, and onEdt waits for it, so the edit is
     * done before the next assertion.
     */
    private void click(String button) throws Exception {
        AbstractButton b = get(button);
        onEdt(b::doClick);
    }

    /**
     * Selecting by file name keeps the tests independent of the order in which the list shows the
     * descriptors.
     */
    private void selectDescriptor(String name) throws Exception {
        JList<?> list = get("descriptorsLst");
        onEdt(() -> list.setSelectedValue(name, true));
    }

    private void selectGroup(String group) throws Exception {
        JComboBox<?> groups = get("tokensCb");
        onEdt(() -> groups.setSelectedItem(group));
    }

    /**
     * setText alone commits nothing here; postActionEvent fires the field's action listeners as
     * pressing Enter would, and the name and entry fields apply their text on that event.
     */
    private void enter(String field, String text) throws Exception {
        JTextField f = get(field);
        onEdt(() -> {
            f.setText(text);
            f.postActionEvent();
        });
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds, for state that focus events change
     * later; the final check asserts, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startListsEveryDescriptorAndLoadsTheFirst() throws Exception {
        JList<?> list = get("descriptorsLst");
        // Exactly the two copied descriptors are listed, and the first one fills the help label,
        // the start delimiter field and one combo item for each token_ key.
        assertEquals(2, list.getModel().getSize());
        Properties first = file((String) list.getModel().getElementAt(0));
        assertEquals(first.getProperty("info"), ((JLabel) get("help")).getText());
        assertEquals(first.getProperty("tokenMatchIni"), ((JTextField) get("iniDelTxf")).getText());
        JComboBox<?> groups = get("tokensCb");
        assertEquals(first.keySet().stream().filter(k -> ((String) k).startsWith("token_")).count(),
                groups.getItemCount());
        assertEquals(groups.getSelectedItem(), ((JTextField) get("tokensNameTxf")).getText());
        assertTrue(((JList<?>) get("tokensLst")).getModel().getSize() > 0);
    }

    @Test
    public void clickingADescriptorLoadsIt() throws Exception {
        JList<?> list = get("descriptorsLst");
        String second = (String) list.getModel().getElementAt(1);
        onEdt(() -> list.setSelectedIndex(1));
        // Selecting index 1 must replace form.prop with the second file, which is checked by its
        // info key and by the help label that shows it.
        assertEquals(file(second).getProperty("info"), form.prop.getProperty("info"));
        assertEquals(file(second).getProperty("info"), ((JLabel) get("help")).getText());
    }

    @Test
    public void newCreatesASeededDescriptorAndSelectsIt() throws Exception {
        // Cancelling the name keeps the current descriptor and its unsaved edits.
        selectDescriptor("java.prop");
        // Ticking ignore case makes an unsaved edit that the cancelled New must not discard.
        click("upperCaseCkb");
        clickAndAnswer(get("newBtn"), press("OptionPane.cancelButtonText"));
        assertEquals("true", form.prop.getProperty("ignoreCase"));
        assertEquals("java.prop", ((JList<?>) get("descriptorsLst")).getSelectedValue());

        // Answering mine writes mine.prop with a group myTokens seeded with the entry word1, and
        // selects both the file and that group.
        clickAndAnswer(get("newBtn"), type("mine"));
        assertEquals("word1", file("mine.prop").getProperty("token_myTokens"));
        assertEquals("mine.prop", ((JList<?>) get("descriptorsLst")).getSelectedValue());
        assertEquals("myTokens", ((JComboBox<?>) get("tokensCb")).getSelectedItem());
    }

    @Test
    public void deleteRemovesTheFileOnlyOnYes() throws Exception {
        selectDescriptor("java.prop");
        // No leaves the file in place; Yes deletes it and the list shrinks to the one remaining
        // descriptor.
        clickAndAnswer(get("deleteBtn"), press("OptionPane.noButtonText"));
        assertTrue(new File(dir.toFile(), "java.prop").exists());
        clickAndAnswer(get("deleteBtn"), press("OptionPane.yesButtonText"));
        assertFalse(new File(dir.toFile(), "java.prop").exists());
        assertEquals(1, ((JList<?>) get("descriptorsLst")).getModel().getSize());
    }

    @Test
    public void saveWritesTheEditsToTheSelectedFile() throws Exception {
        selectDescriptor("java.prop");
        selectGroup("number");
        click("borderCkb");
        click("saveBtn");
        // Only the border was edited, yet color_number=red must still be in the file, so saving
        // keeps the keys that were not touched.
        assertEquals("true", file("java.prop").getProperty("border_number"));
        assertEquals("red", file("java.prop").getProperty("color_number"));
    }

    @Test
    public void infoEditsTheTextAndCancelKeepsIt() throws Exception {
        clickAndAnswer(get("info"), type("hello"));
        assertEquals("hello", form.prop.getProperty("info"));
        // A cancelled second dialog must leave hello in form.prop and in the help label.
        clickAndAnswer(get("info"), press("OptionPane.cancelButtonText"));
        assertEquals("hello", form.prop.getProperty("info"));
        assertEquals("hello", ((JLabel) get("help")).getText());
    }

    @Test
    public void lowerUpperCaseSetsIgnoreCase() throws Exception {
        // Each click toggles the box and writes ignoreCase as the text true or false.
        click("upperCaseCkb");
        assertEquals("true", form.prop.getProperty("ignoreCase"));
        click("upperCaseCkb");
        assertEquals("false", form.prop.getProperty("ignoreCase"));
    }

    @Test
    public void groupsAreShownAddedRemovedAndRenamed() throws Exception {
        selectDescriptor("java.prop");
        selectGroup("string");
        // Index 2 of the type combo is the bracketed delimiter form of string; its first entry,
        // its colour on the colour button and its ignoreTokenMatch flag on the ignore delimiters
        // box are shown too.
        assertEquals(2, ((JComboBox<?>) get("typeCbb")).getSelectedIndex());
        assertEquals("\"", ((JList<?>) get("tokensLst")).getModel().getElementAt(0));
        assertEquals(Color.MAGENTA, ((AbstractButton) get("colorBtn")).getForeground());
        assertTrue(((AbstractButton) get("ignoreDelimitersCkb")).isSelected());

        // A new group starts with the single entry yourToken and is selected; delete then removes
        // every key that ends in _grp, not only token_grp.
        clickAndAnswer(get("addTokensBtn"), type("grp"));
        assertEquals("yourToken", form.prop.getProperty("token_grp"));
        assertEquals("grp", ((JComboBox<?>) get("tokensCb")).getSelectedItem());
        click("delTokensBtn");
        assertFalse(form.prop.keySet().stream().anyMatch(k -> ((String) k).endsWith("_grp")));

        selectGroup("number");
        // Entering the current name changes nothing. Entering digits moves each key of the group,
        // here token_ and color_, to the new suffix and drops the old keys.
        enter("tokensNameTxf", "number");
        assertEquals("red", form.prop.getProperty("color_number"));
        enter("tokensNameTxf", "digits");
        assertEquals("red", form.prop.getProperty("color_digits"));
        assertEquals("(0;1;2;3;4;5;6;7;8;9)", form.prop.getProperty("token_digits"));
        assertFalse(form.prop.containsKey("token_number") || form.prop.containsKey("color_number"));
    }

    @Test
    public void entriesAreAddedEditedAndRemovedInTheFormOfTheType() throws Exception {
        selectDescriptor("java.prop");
        selectGroup("string");
        ((JTextField) get("tokenTxf")).setText(" x:y ");
        // The entry is trimmed and its colon is written as %colon%, then added inside the brackets
        // with ; between entries: [";"] plus " x:y " gives [";";x%colon%y].
        click("addTokenBtn");
        assertEquals("[\";\";x%colon%y]", form.prop.getProperty("token_string"));

        JList<?> entries = get("tokensLst");
        onEdt(() -> entries.setSelectedIndex(0));
        assertEquals("\"", ((JTextField) get("tokenTxf")).getText());
        // Selecting entry 0 copies it into the field; entering ' replaces that entry in place and
        // keeps the order.
        enter("tokenTxf", "'");
        assertEquals("[';\";x%colon%y]", form.prop.getProperty("token_string"));

        // Index 1 rewrites the value in the bracketed collection form, and removing the selected
        // entry ' leaves (";x%colon%y).
        onEdt(() -> ((JComboBox<?>) get("typeCbb")).setSelectedIndex(1));
        click("removeTokenBtn");
        assertEquals("(\";x%colon%y)", form.prop.getProperty("token_string"));
    }

    @Test
    public void styleButtonsWriteTheGroupKeys() throws Exception {
        selectDescriptor("java.prop");
        selectGroup("keywords");
        // The colour dialog is answered by setting the chooser to 1, 2, 3 and pressing OK; the
        // colour is stored as r:g:b and shown as the entry list's foreground.
        clickAndAnswer(get("colorBtn"), d -> {
            find(d, JColorChooser.class).setColor(new Color(1, 2, 3));
            press("ColorChooser.okText").accept(d);
        });
        assertEquals("1:2:3", form.prop.getProperty("color_keywords"));
        assertEquals(new Color(1, 2, 3), ((JList<?>) get("tokensLst")).getForeground());
        // One click on each style box must write true to the matching _keywords key.
        click("underlineChkb");
        click("borderCkb");
        click("ignoreDelimitersCkb");
        assertEquals("true", form.prop.getProperty("underline_keywords"));
        assertEquals("true", form.prop.getProperty("border_keywords"));
        assertEquals("true", form.prop.getProperty("ignoreTokenMatch_keywords"));
    }

    @Test
    public void theTestTabColoursWithTheDescriptorAsEdited() throws Exception {
        selectDescriptor("java.prop");
        // Ignore case is switched on first, so the uppercase RETURN must still be coloured; the
        // RGB value 0x0000a0 must appear among the pixels of offsets 0 to 6.
        click("upperCaseCkb");
        onEdt(() -> ((JTabbedPane) get("LanguageTbp")).setSelectedIndex(1));
        JEditorPane test = get("jEditorPane1");
        onEdt(() -> test.setText("RETURN 1;"));
        assertTrue(colors(test, 0, 6).contains(0x0000a0));
    }

    @Test
    public void thePropertyFileTabEditsAndDeletesKeys() throws Exception {
        selectDescriptor("java.prop");
        JTabbedPane tabs = get("LanguageTbp");
        onEdt(() -> tabs.setSelectedIndex(2));
        JEditorPane text = get("propertyFileEp");
        String shown = text.getText();
        // Coloured by property.prop: the prefix color_ in blue.
        int prefix = shown.indexOf("color_number");
        assertTrue(colors(text, prefix, prefix + 6).contains(0x0000ff));

        // The edit goes through the text of the property tab: color_number becomes blue and the
        // ignoreTokenMatch_string line is removed entirely.
        onEdt(() -> text.setText(shown.replace("color_number=red", "color_number=blue")
                .replace("ignoreTokenMatch_string=true", "")));
        onEdt(() -> tabs.setSelectedIndex(1));
        JEditorPane test = get("jEditorPane1");
        onEdt(() -> test.setText("x = 12;"));
        // Back on the test tab, 12 at offsets 4 to 6 must now paint 0x0000ff, so the test pane
        // colours with the descriptor edited as text.
        assertTrue(colors(test, 4, 6).contains(0x0000ff));

        // Saving writes the text edits too, including the deleted key.
        click("saveBtn");
        assertEquals("blue", file("java.prop").getProperty("color_number"));
        assertFalse(file("java.prop").containsKey("ignoreTokenMatch_string"));
    }

    @Test
    public void theDelimiterFieldsStoreTheTextAfterEachKey() throws Exception {
        selectDescriptor("java.prop");
        // Real key events, rather than setText, make each keystroke go through the field's key
        // handling; after the last key the saved value must be the whole text.
        typeInto("iniDelTxf", "({");
        typeInto("endDelTxf", ")");
        click("saveBtn");
        assertEquals("({", file("java.prop").getProperty("tokenMatchIni"));
        assertEquals(")", file("java.prop").getProperty("tokenMatchEnd"));
    }

    private void typeInto(String field, String keys) throws Exception {
        JTextField f = get(field);
        onEdt(() -> f.setText(""));
        // For each character, press, typed and release are dispatched on the event thread. The
        // typed event carries VK_UNDEFINED, as KEY_TYPED events must, and it is the event that
        // inserts the character.
        for (char c : keys.toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            onEdt(() -> {
                long now = System.currentTimeMillis();
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, now, 0, code, c));
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, now, 0, code, c));
            });
        }
    }

    @Test
    public void theHelpLabelShowsTheEnterHintWhileANameFieldHasFocus() throws Exception {
        JLabel help = get("help");
        JTextField other = get("iniDelTxf");
        // Focus moves asynchronously, so waitFor polls: each name field must show the Enter hint
        // while it has focus, and the help label goes back to its placeholder once focus moves to
        // the start delimiter field.
        for (String name : new String[] {"tokensNameTxf", "tokenTxf"}) {
            JTextField f = get(name);
            onEdt(f::requestFocusInWindow);
            waitFor(() -> "Press ENTER to validate".equals(help.getText()));
            onEdt(other::requestFocusInWindow);
            waitFor(() -> "...".equals(help.getText()));
        }
    }
}
