/*
 * Loads spelling tests from an encrypted properties resource, then serves one chosen test at a
 * time to a form: a sorted preview list, audio for each word, grading of typed answers, a score
 * and a printed list of missed words. loadData must succeed before any other call, and
 * setTestIndex picks the test that every later method reads. loadTestPreviewList fills sortOrder,
 * which getWordIndexFromSortOrder reads. clearSubmittedList sizes spelledCorrectly, which
 * submitSpelling, getCorrectlySpelledCount and the print job read, and clip holds the last started
 * sound so the next play can close it.
 */
import java.awt.Font;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.Collator;
import java.util.Arrays;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

public class Tester {

    /**
     * Resolved by getResourceAsStream relative to Tester's own class, so it must sit beside the
     * class on the class path.
     */
    final static String C_DataFileName = "ASWCSTse.dat";
    /**
     * Key passed with the file's whole text to SecurityEncryption.translate.
     */
    final static String C_DataPassword = "ELW-Spelling-Words";

    /**
     * getEncourageWord picks one of these at random, and the tests accept any of them.
     */
    final static String[] C_EncourageWords = {"Excellent!", "Perfect!", "Well done!", "Great work!"};

    private String instructionalLevel;
    private String edition;
    private String copyright;
    private Test[] tests;
    private int testIndex = 0;
    /**
     * Maps a position in the sorted preview list to an index into the current test's word array;
     * set only by loadTestPreviewList.
     */
    private Integer[] sortOrder;
    /**
     * One flag per word of the current test, indexed as in the word array rather than in preview
     * order; sized by clearSubmittedList.
     */
    private boolean[] spelledCorrectly;
    private Clip clip;

    public boolean loadData() {
        try (InputStream inputStream = getClass().getResourceAsStream(C_DataFileName)) {
            if (inputStream == null) {
                throw new IOException(C_DataFileName + " is missing");
            }
            // new String(bytes) decodes with the platform's default charset before translation.
            String plainText = new SecurityEncryption().translate(new String(inputStream.readAllBytes()), C_DataPassword);
            Properties data = new Properties();
            data.load(new StringReader(plainText));
            instructionalLevel = data.getProperty("level");
            edition = data.getProperty("edition");
            copyright = data.getProperty("copyright");
            // Tests are counted by probing test1, test2 and so on up to the first missing key, so
            // with keys test1 and test3 only one test is loaded.
            int testCount = 0;
            while (data.getProperty("test" + (testCount + 1)) != null) {
                testCount++;
            }
            tests = new Test[testCount];
            for (int t=0; t<testCount; t++) {
                // words are separated by ";", a word is "soundFile,spelling,..." and a hidden spelling starts with "*"
                String[] words = data.getProperty("test" + (t + 1)).split(";");
                Test test = new Test();
                test.word = new Word[words.length];
                for (int w=0; w<words.length; w++) {
                    // For an entry "w.wav,gray,*grey" the sound file is w.wav, "gray" is shown and
                    // "grey" is accepted but hidden; an entry with no comma gets an empty spelling
                    // array.
                    String[] fields = words[w].split(",");
                    Word word = new Word();
                    word.soundFile = fields[0];
                    word.spelling = new Spelling[fields.length - 1];
                    for (int s=1; s<fields.length; s++) {
                        Spelling spelling = new Spelling();
                        spelling.hidden = fields[s].startsWith("*");
                        spelling.text = spelling.hidden ? fields[s].substring(1) : fields[s];
                        // The width covers hidden spellings too, and submitSpelling pads the
                        // answer column to it.
                        test.maxWordLength = Math.max(test.maxWordLength, spelling.text.length());
                        word.spelling[s - 1] = spelling;
                    }
                    test.word[w] = word;
                }
                tests[t] = test;
            }
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                null,
                "The spelling tests could not be read: " + e.getMessage(),
                "Computer Spelling Tests",
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public String getInstructionalLevel() {
        return instructionalLevel;
    }

    public String getEdition() {
        return edition;
    }

    public String getCopyright() {
        return copyright;
    }

    public boolean isOperatingSystemMac() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    public int getTestCount() {
        return tests.length;
    }

    public void setTestIndex(int newTestIndex) {
        testIndex = newTestIndex;
    }

    public int getTestIndex() {
        return testIndex;
    }

    public int getTestWordCount() {
        // Reads whichever test testIndex names, so loadData must have succeeded and the index must
        // be in range.
        return tests[testIndex].word.length;
    }

    /**
     * Joins the non-hidden spellings in stored order with ", "; a word whose spellings are all
     * hidden yields "".
     */
    private String getShownSpelling(Word word) {
        String shown = "";
        for (Spelling spelling : word.spelling) {
            if (!spelling.hidden) {
                shown += (shown.isEmpty() ? "" : ", ") + spelling.text;
            }
        }
        return shown;
    }

    public void loadTestPreviewList(DefaultListModel previewList) {
        Word[] words = tests[testIndex].word;
        Collator collator = Collator.getInstance();
        sortOrder = new Integer[words.length];
        for (int i=0; i<words.length; i++) {
            sortOrder[i] = i;
        }
        // Sorting indices rather than strings keeps a way back to each word; the default-locale
        // Collator orders accented letters with their base letters, so "café" comes before
        // "friend", and equal keys keep their data order because the object sort is stable.
        Arrays.sort(sortOrder, (a, b) -> collator.compare(getShownSpelling(words[a]), getShownSpelling(words[b])));
        previewList.clear();
        for (int i=0; i<words.length; i++) {
            previewList.addElement(getShownSpelling(words[sortOrder[i]]));
        }
    }

    /**
     * Valid only after loadTestPreviewList has run for the same test, since sortOrder is rebuilt
     * there.
     */
    public int getWordIndexFromSortOrder(int sortIndex) {
        return sortOrder[sortIndex];
    }

    public void playWord(int wordIndex) {
        try {
            // Closing the previous clip stops a word still playing before the next one starts.
            if (clip != null) {
                clip.close();
            }
            clip = AudioSystem.getClip();
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    event.getLine().close(); // frees the sound device once the word is played
                }
            });
            // The sound file is looked up as a resource beside Tester; if it is missing, the
            // failure lands in the catch and nothing plays.
            clip.open(AudioSystem.getAudioInputStream(getClass().getResource(tests[testIndex].word[wordIndex].soundFile)));
            clip.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSubmittedList(DefaultListModel submittedList) {
        submittedList.clear();
        // Must run before the first submitSpelling of a test, because grading writes into this
        // array.
        spelledCorrectly = new boolean[getTestWordCount()];
    }

    public void submitSpelling(int wordIndex, String text, DefaultListModel submittedList) {
        Test test = tests[testIndex];
        for (Spelling spelling : test.word[wordIndex].spelling) {
            // Matching is exact and case-sensitive against every spelling, hidden ones included,
            // so "grey" passes through a hidden "*grey"; the |= keeps a flag true once set.
            spelledCorrectly[wordIndex] |= spelling.text.equals(text);
        }
        // With maxWordLength 6 the format is "%2d. %-6s  %s", so word 3 answered "pinata" becomes
        // " 3. pinata  incorrect".
        submittedList.addElement(String.format(
            "%2d. %-" + test.maxWordLength + "s  %s",
            wordIndex + 1, text, spelledCorrectly[wordIndex] ? "correct" : "incorrect"));
    }

    public int getCorrectlySpelledCount() {
        int count = 0;
        for (boolean correct : spelledCorrectly) {
            count += correct ? 1 : 0;
        }
        return count;
    }

    public String getEncourageWord() {
        // Math.random is in [0, 1), so with four words the truncated product is 0 to 3.
        return C_EncourageWords[(int) (Math.random() * C_EncourageWords.length)];
    }

    public void printIncorrectWordList(MainForm mainForm, String name) {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintable((graphics, pageFormat, pageIndex) -> {
            // The whole list is drawn on one page, so any page after the first is refused.
            if (pageIndex > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            graphics.setFont(new Font("Serif", Font.PLAIN, 12));
            int x = (int) pageFormat.getImageableX();
            int y = (int) pageFormat.getImageableY();
            int lineHeight = graphics.getFontMetrics().getHeight();
            // drawString places text on its baseline, so y is advanced before each draw to keep
            // the first line inside the imageable area.
            graphics.drawString(name, x, y += lineHeight);
            graphics.drawString("Test " + (testIndex + 1), x, y += lineHeight);
            // Advancing by two lines leaves a blank line before the heading.
            graphics.drawString("Words spelled incorrectly:", x, y += 2 * lineHeight);
            for (int i=0; i<spelledCorrectly.length; i++) {
                if (!spelledCorrectly[i]) {
                    // Words never submitted are also false and get printed; shown spellings are
                    // indented 20 units.
                    graphics.drawString(getShownSpelling(tests[testIndex].word[i]), x + 20, y += lineHeight);
                }
            }
            return Printable.PAGE_EXISTS;
        });
        // printDialog returns false when the user cancels, and nothing is printed then.
        if (printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(mainForm, "The printout failed: " + e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
