/*
 * Each test builds a fresh Tester and a visible MainForm, then works the Swing components
 * directly, checking labels, list models, played sounds, printouts and dialog messages. Components
 * are found by type and position through a walk of the content pane, so the tests depend on the
 * form's layout order. A modal dialog blocks the clicking thread, so answerDialog starts a
 * background thread that waits for the dialog and presses its button. waitFor polls for effects
 * that arrive asynchronously, and one test instead runs the whole program in its own process and
 * drives it by screen pixels with a Robot.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives MainForm as a pupil does, with a Tester loaded from the shipped data, joined as ASWCSTse joins them.
// Play writes to the sound stand-in's file and Print to the PDF printer named in the README.
class MainFormTest {

    /**
     * assertPlays deletes this file, then waits until its bytes equal the expected recording
     * resource.
     */
    static final Path PLAYED = Paths.get("/tmp/ASWCSTse-played.wav");

    Tester tester;
    MainForm form;

    @BeforeEach
    void start() {
        tester = new Tester();
        // Every test needs the data loaded, so a load failure stops the test here.
        assertTrue(tester.loadData());
        form = new MainForm(tester);
        form.setVisible(true);
    }

    @AfterEach
    void stop() {
        // Disposing after each test keeps windows from piling up across tests.
        form.dispose();
    }

    @Test
    void startShowsSplashThenMainWindowAndExitEndsIt() throws Exception {
        // The in-process form is removed so that only the launched program's windows are on screen
        // when pixels are sampled.
        form.dispose();
        Process program = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "ASWCSTse").inheritIO().start();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Robot robot = new Robot();
        // The probe point, 240 pixels left of the screen centre, must first show the splash
        // background colour and then change once the main window replaces it.
        int x = screen.width / 2 - 240, y = screen.height / 2;
        assertTrue(waitFor(() -> robot.getPixelColor(x, y).equals(SplashForm.C_BackgroundColor)), "splash");
        assertTrue(waitFor(() -> !robot.getPixelColor(x, y).equals(SplashForm.C_BackgroundColor)), "main window");
        Thread.sleep(500);
        // The Exit button is located by an offset from the screen centre, so this depends on the
        // main window's size and centring.
        robot.mouseMove(screen.width / 2 + 260, screen.height / 2 + 180); // Exit
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // waitFor gives the program ten seconds to end, and a zero exit value means a normal exit.
        assertTrue(program.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    @Test
    void instructionsThenChooseATestAndBack() throws Exception {
        assertEquals("ELW Grade 4 Computer Spelling Tests, Standard Edition", form.getTitle());
        assertEquals("Instructions ", label(0).getText());
        // The instructions text may load after the form shows, so it is polled rather than read
        // once.
        assertTrue(waitFor(() -> find(JEditorPane.class).get(0).getText().contains("Submit")));
        click("Next");
        assertEquals("Select the test ", label(0).getText());
        assertEquals(Arrays.asList("Test 1", "Test 2"), items(list(0)));
        click("Back");
        assertEquals("Instructions ", label(0).getText());
    }

    @Test
    void previewIsAlphabeticalWithoutHiddenSpellingsAndPlaysTheChosenWord() throws Exception {
        chooseTest(1);
        assertEquals("Preview Test 2 ", label(0).getText());
        // The second list is the preview: alphabetical by collation, with hidden spellings left
        // out.
        assertEquals(Arrays.asList("because", "façade", "jalapeño", "naïve"), items(list(1)));
        chooseTest(0);
        assertEquals(Arrays.asList("café", "friend", "gray", "piñata", "school"), items(list(1)));
        assertPlays("gray.wav", () -> {
            // Index 2 of the sorted preview is "gray", which the form must map back to its word
            // before playing.
            list(1).setSelectedIndex(2);
            click("Play");
        });
    }

    @Test
    void testCountsRightWrongAndHiddenSpellings() throws Exception {
        chooseTest(0);
        // Leaving the preview starts the test and plays the first word.
        assertPlays("cafe.wav", () -> click("Next"));
        assertEquals("Word 1 of 5 ", label(1).getText());
        JTextField answer = find(JTextField.class).get(0);
        answer.setText("cafe");
        // Selecting the "e" at offset 3 checks that the accent button replaces the selection and
        // leaves the caret just after it, at 4.
        answer.select(3, 4);
        find(JButton.class).stream().filter(b -> "é".equals(b.getActionCommand())).findFirst().get().doClick();
        assertEquals("café", answer.getText());
        assertEquals(4, answer.getCaretPosition());
        // postActionEvent fires the field's action listeners as Enter would, submitting "café".
        answer.postActionEvent(); // Enter
        submit("grey", "pinata", "school", "friend");
        // The answer column is padded to 6, the longest accepted spelling in the test, and "grey"
        // counts as correct.
        assertEquals(Arrays.asList(
            " 1. café    correct", " 2. grey    correct", " 3. pinata  incorrect",
            " 4. school  correct", " 5. friend  correct"), items(list(2)));
        assertEquals("(Completed!) ", label(1).getText());
        click("Next");
        // The results screen shows its three lines in labels 2 to 4.
        assertEquals(Arrays.asList("Test 1", "4 words spelled correctly", "1 word incorrect"), results());
    }

    @Test
    void noMistakesEarnsPraiseAndBackReturnsToInstructions() throws Exception {
        chooseTest(1);
        click("Next");
        submit("because", "façade", "jalapeño", "naïve");
        click("Next");
        assertEquals("4 words spelled correctly", results().get(1));
        assertTrue(Arrays.asList(Tester.C_EncourageWords).contains(results().get(2)));
        click("Back");
        assertEquals("Instructions ", label(0).getText());
    }

    @Test
    void cancelAsksFromTheSecondWordOn() throws Exception {
        chooseTest(0);
        click("Next");
        // Cancel on the first word returns at once, with no dialog.
        click("Cancel");
        assertEquals("Instructions ", label(0).getText());
        chooseTest(0);
        click("Next");
        click("Submit");
        // answerDialog must be armed before the click that opens the modal dialog, because that
        // click blocks until the dialog closes.
        answerDialog("No");
        click("Cancel");
        // Answering No keeps the pupil on the current word.
        assertEquals("Word 2 of 5 ", label(1).getText());
        answerDialog("Yes");
        click("Cancel");
        assertEquals("Instructions ", label(0).getText());
    }

    @Test
    void printPrintsTheNameTestAndWordsSpelledWrong() throws Exception {
        chooseTest(0);
        click("Next");
        submit("café", "gray", "pinata", "school", "grey");
        click("Next");
        find(JTextField.class).get(1).setText("Ana Lee");
        File folder = new File(System.getProperty("user.home"), "PDF");
        // The printout is detected as a new file in this folder, so the existing files are counted
        // first.
        int before = folder.exists() ? folder.list().length : 0;
        // The print dialog offers a button labelled Print, which the background thread presses.
        answerDialog("Print");
        click("Print");
        assertTrue(waitFor(() -> folder.exists() && folder.list().length > before));
        // The newest file by modification time is taken as this test's printout.
        File printout = Arrays.stream(folder.listFiles()).max((a, b) -> Long.compare(a.lastModified(), b.lastModified())).get();
        // The pause lets the printout finish writing before pdftotext reads it.
        Thread.sleep(1000);
        // The "-" argument makes pdftotext write the text to standard output.
        Process pdftotext = new ProcessBuilder("pdftotext", printout.getPath(), "-").start();
        String text = new String(pdftotext.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text.contains("Ana Lee") && text.contains("Test 1"), text);
        // Word 3 was answered "pinata" and word 5 "grey", so both shown spellings must be listed
        // while the correctly spelled words must not.
        assertTrue(text.contains("piñata") && text.contains("friend"), text);
        assertFalse(text.contains("café") || text.contains("gray"), text);
    }

    @Test
    void buttonsHaveTheirMnemonics() {
        String mnemonics = "";
        for (String name : new String[] {"Back", "Next", "Play", "Submit", "Cancel", "Print", "Exit"}) {
            // For letter keys the mnemonic key code equals the uppercase letter, so casting builds
            // a readable string.
            mnemonics += (char) button(name).getMnemonic();
        }
        assertEquals("BNPSCRX", mnemonics);
    }

    @Test
    void dataIsDecoded() {
        assertEquals("Grade 4", tester.getInstructionalLevel());
        assertEquals("Standard", tester.getEdition());
        assertEquals("2026", tester.getCopyright());
        assertEquals(2, tester.getTestCount());
        assertEquals(5, tester.getTestWordCount());
    }

    @Test
    void missingDataFileIsToldAndStopsTheStart() throws Exception {
        // Turning the resource URI into a Path needs the data file to be a plain file on disk.
        Path data = Paths.get(Tester.class.getResource(Tester.C_DataFileName).toURI());
        Path aside = data.resolveSibling("aside.dat");
        Files.move(data, aside);
        try {
            // Armed before loadData, whose error dialog blocks this thread until the helper
            // presses OK and records the message.
            String[] message = answerDialog("OK");
            assertFalse(new Tester().loadData());
            assertTrue(message[0].contains("could not be read"), message[0]);
        } finally {
            // The finally block puts the data file back even when an assertion fails, so later
            // tests still load.
            Files.move(aside, data);
        }
    }

    void chooseTest(int index) throws Exception {
        // Pressing Back until the instructions show makes the helper work from any screen.
        while (!label(0).getText().equals("Instructions ")) {
            click("Back");
        }
        click("Next");
        list(0).setSelectedIndex(index);
        click("Next");
    }

    void submit(String... spellings) {
        for (String spelling : spellings) {
            find(JTextField.class).get(0).setText(spelling);
            click("Submit");
        }
    }

    void assertPlays(String recording, Runnable action) throws Exception {
        Files.deleteIfExists(PLAYED);
        action.run();
        byte[] expected = Files.readAllBytes(Paths.get(Tester.class.getResource(recording).toURI()));
        assertTrue(waitFor(() -> Files.exists(PLAYED) && Arrays.equals(expected, Files.readAllBytes(PLAYED))), recording);
    }

    // presses the button named label on the next dialog, from another thread; holds its message when it has one
    String[] answerDialog(String label) {
        String[] message = {""};
        new Thread(() -> {
            try {
                waitFor(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            for (JOptionPane pane : all((JDialog) window, JOptionPane.class)) {
                                // The message is recorded before the button is pressed, so it is
                                // already set once the dialog has closed.
                                message[0] = String.valueOf(pane.getMessage());
                            }
                            for (JButton button : all((JDialog) window, JButton.class)) {
                                if (label.equals(button.getText())) {
                                    // The click is handed to the event dispatch thread rather than
                                    // run on this polling thread.
                                    SwingUtilities.invokeLater(button::doClick);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The array is filled later by the helper thread, so callers read it only after the dialog
        // has closed.
        return message;
    }

    /**
     * Lets polled conditions throw checked exceptions such as file read errors.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Condition condition) throws Exception {
        // At most 150 polls 100 ms apart, about 15 seconds, after which false is returned rather
        // than an exception thrown.
        for (int i=0; i<150; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    void click(String name) {
        button(name).doClick();
    }

    AbstractButton button(String name) {
        // Takes the first button whose text matches; an absent name throws from get().
        return find(JButton.class).stream().filter(b -> name.equals(b.getText())).findFirst().get();
    }

    JLabel label(int index) {
        return find(JLabel.class).get(index);
    }

    JList list(int index) {
        return find(JList.class).get(index);
    }

    List<Object> items(JList list) {
        List<Object> items = new ArrayList<>();
        for (int i=0; i<list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }

    List<String> results() {
        return Arrays.asList(label(2).getText(), label(3).getText(), label(4).getText());
    }

    <T extends Component> List<T> find(Class<T> type) {
        // Only the form's content pane is searched, so components inside dialogs are never found
        // here.
        return all(form.getContentPane(), type);
    }

    /**
     * Depth-first in component order, which gives the positions used by label(), list() and
     * find(); a matching container's children are searched as well.
     */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
