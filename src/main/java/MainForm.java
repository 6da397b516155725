/*
 * Builds and drives the main wizard window, whose card panel steps through instructions, test
 * selection, a preview list, one input card per word, a completion card and a results card. A
 * single step counter, moved or reset by the shared button handler, decides everything. After each
 * click, setControlState recomputes the enabled buttons, shows the matching card and labels, and
 * asks the Tester to load the chosen test, play the current word or report counts. The Tester
 * passed in is shared state holding the selected test, the submitted spellings and the score, and
 * accent buttons insert characters into the answer field.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class MainForm extends JFrame {

    /**
     * Only the first three steps are fixed; the rest follow from the word count n: steps 3 to n+2
     * each ask for one word, n+3 shows the completed card and n+4 (lastStep) shows the results.
     */
    private final int stepInstruction = 0;
    private final int stepSelectTest = 1;
    private final int stepPreview = 2;

    /**
     * Supplies test data, word playback, scoring and printing; the same instance is given to the
     * splash window.
     */
    private Tester test;

    private JPanel pnlContent;

    private JLabel lblTopLeft;
    private JLabel lblTopRight;
    private JLabel lblResultTestNumber;
    private JLabel lblResultSpellingCorrect;
    private JLabel lblResultSpellingIncorrect;

    private JButton btnBack;
    private JButton btnNext;

    private JButton btnPlay;
    private JButton btnSubmit;
    private JButton btnCancel;

    private JButton btnPrint;
    private JButton btnExit;

    private JList lstSelectTest;
    private JList lstPreview;
    private JList lstSubmitted;
    private JTextField txtSubmit;
    private JTextField txtYourName;

    /**
     * Filled by the Tester: the preview words for the selected test and the spellings submitted so
     * far.
     */
    private DefaultListModel previewList = new DefaultListModel();
    private DefaultListModel submittedList = new DefaultListModel();

    /**
     * setControlState derives every visible card, label and button state from this value.
     */
    private int currentStep = stepInstruction;
    /**
     * Action command of the latest button click, read by setControlState to tell an arrival at the
     * preview step by Next apart from a Play click made there.
     */
    private String lastButtonClicked = "";

    public MainForm(Tester newTest) {
        this.test = newTest;
        initComponents();
        initWindow();
    }

    /**
     * Sizes the window to 600 by 400, shrunk to the screen when the screen is smaller, centers it,
     * and routes window closing to exitForm.
     */
    private void initWindow() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenDimension = toolkit.getScreenSize();
        Dimension formDimension = new Dimension(600, 400); // width, height
        if (formDimension.height > screenDimension.height) {
            formDimension.height = screenDimension.height;
        }
        if (formDimension.width > screenDimension.width) {
            formDimension.width = screenDimension.width;
        }
        URL imgURL = getClass().getResource("ASWCSTse.gif");
        setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
        // The title is built from the Tester's level and edition, so the Tester must already be
        // loaded.
        setTitle(
            "ELW " + test.getInstructionalLevel()
            + " Computer Spelling Tests, " + test.getEdition()
            + " Edition"
        );
        setResizable(false);
        setSize(formDimension);
        validate();
        // Centers the window; on a 1280 by 800 screen a 600 by 400 window lands at 340, 200.
        setLocation(
            (screenDimension.width - formDimension.width) / 2,
            (screenDimension.height - formDimension.height) / 2
        );
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitForm(e);
            }
        });
    }

    /**
     * Creates every card and the button row once; setControlState later switches cards by name, so
     * each name given to pnlContent.add must match the name it shows.
     */
    private void initComponents() {
        // Characters offered as accent buttons; each character's index also selects its button
        // image files.
        String altChars;
        if (test.isOperatingSystemMac()) {
            altChars = "àáâäåçèéêëìíîïñòóôöùúûü";
        } else {
            altChars = "àáâäåçèéêëìíîïñòóôöùúûü";
        }

        JPanel topPanel = new JPanel();

        topPanel.setLayout(new GridLayout(
            1,  // numberOfRows
            2   // numberOfColumns
        ));

        lblTopLeft = buildTopLabel("", SwingConstants.LEFT);
        JPanel topLeftPanel = new JPanel();
        topLeftPanel.setLayout(new BorderLayout());
        topLeftPanel.setBorder(new EmptyBorder(
            new Insets(
                10, // top
                20, // left
                0,  // bottom
                0   // right
            )
        ));
        topLeftPanel.add(lblTopLeft, BorderLayout.WEST);
        topPanel.add(topLeftPanel);
        lblTopRight = buildTopLabel("", SwingConstants.RIGHT);
        JPanel topRightPanel = new JPanel();
        topRightPanel.setLayout(new BorderLayout());
        topRightPanel.setBorder(new EmptyBorder(
            new Insets(
                10, // top
                0,  // left
                0,  // bottom
                20  // right
            )
        ));
        topRightPanel.add(lblTopRight, BorderLayout.EAST);
        topPanel.add(topRightPanel);

        getContentPane().add(topPanel, BorderLayout.NORTH);

        pnlContent = new JPanel();
        // Each card is added under a name and shown one at a time; the gaps inset it by 20 pixels
        // on every side.
        pnlContent.setLayout(new CardLayout(
            20, // horizontal gap
            20  // vertical gap
        ));
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setMargin(new Insets(
            7,  // top
            7,  // left
            7,  // bottom
            7   // right
        ));
        // Must run before the pane is wrapped in its scroll pane, so the instructions show on the
        // first card.
        loadInstruction(editorPane);
        JScrollPane scrollPane = new JScrollPane(editorPane);
        pnlContent.add(scrollPane, "Instruction");
        // One row per test; when Next leaves this card, the selected row index becomes the test
        // index.
        lstSelectTest = new JList(buildTestList());
        lstSelectTest.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstSelectTest.setSelectedIndex(0);
        scrollPane = new JScrollPane(lstSelectTest);
        JPanel lstSelectTestPanel = new JPanel();
        lstSelectTestPanel.setLayout(new BorderLayout());
        lstSelectTestPanel.setBorder(new EmptyBorder(
            new Insets(
                0,   // top
                100, // left
                0,   // bottom
                100  // right
            )
        ));
        lstSelectTestPanel.add(scrollPane, BorderLayout.CENTER);
        pnlContent.add(lstSelectTestPanel, "SelectTest");

        lstPreview = new JList(previewList);
        lstPreview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double-click plays the selected word through btnPlay.doClick, which fires only while
        // Play is enabled.
        lstPreview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    btnPlay.doClick();
                }
            }
        });

        scrollPane = new JScrollPane(lstPreview);
        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(new EmptyBorder(
            new Insets(
                0,   // top
                100, // left
                0,   // bottom
                100  // right
            )
        ));
        previewPanel.add(scrollPane, BorderLayout.CENTER);
        pnlContent.add(previewPanel, "Preview");

        JPanel testInputPanel = new JPanel();
        testInputPanel.setLayout(new BorderLayout());
        testInputPanel.setBorder(new EmptyBorder(
            new Insets(
                0, // top
                0, // left
                0, // bottom
                0  // right
            )
        ));
        txtSubmit = new JTextField();
        txtSubmit.setFont(new Font("Courier New", Font.PLAIN, 16));
        // Enter submits through btnSubmit.doClick, so on the completed card, where Submit is
        // disabled, Enter does nothing.
        txtSubmit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnSubmit.doClick();
            }
        });
        testInputPanel.add(txtSubmit, BorderLayout.NORTH);
        JPanel altChrPanel = new JPanel();
        // GridLayout fills row by row, so the first loop below fills the top row with uppercase
        // letters and the second fills the bottom row with lowercase ones.
        altChrPanel.setLayout(new GridLayout(
            2,              // numberOfRows
            altChars.length() // numberOfColumns
        ));
        for (int i=0; i<altChars.length(); i++) {
            // Images are chosen by prefix and index, for example u0.png and l0.png for the first
            // character, while the action command carries the character itself.
            altChrPanel.add(buildAltChrButton(altChars.substring(i, i+1).toUpperCase(), "u", i));
        }
        for (int i=0; i<altChars.length(); i++) {
            altChrPanel.add(buildAltChrButton(altChars.substring(i, i+1), "l", i));
        }
        testInputPanel.add(altChrPanel, BorderLayout.CENTER);
        lstSubmitted = new JList(submittedList);
        lstSubmitted.setFont(new Font("Courier New", Font.PLAIN, 14));
        lstSubmitted.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstSubmitted.setVisibleRowCount(6); // help set the GUI height - else it expands to fill the GUI and the lstSubmitted becomes larger that the height of the other labels making the component above it larger too
        lstSubmitted.setFixedCellHeight(22); // set a fixed cell height - some cells may have to wide screen font characters - without a fixed size they may be opnly a little taller that the others which shows up on the GUI 
        scrollPane = new JScrollPane(lstSubmitted);
        testInputPanel.add(scrollPane, BorderLayout.SOUTH);
        pnlContent.add(testInputPanel, "TestInput");

        // Four rows: test number, correct count, incorrect count or encouragement, and the name
        // field used by Print.
        JPanel resultPanel = new JPanel();
        resultPanel.setLayout(new GridLayout(
            4, // numberOfRows
            1  // numberOfColumns
        ));
        lblResultTestNumber = buildResultLabel(Color.black);
        resultPanel.add(lblResultTestNumber);
        lblResultSpellingCorrect = buildResultLabel(Color.blue);
        resultPanel.add(lblResultSpellingCorrect);
        lblResultSpellingIncorrect = buildResultLabel(Color.red);
        resultPanel.add(lblResultSpellingIncorrect);
        JPanel yourNamePanel = new JPanel();
        yourNamePanel.setLayout(new GridLayout(
            2, // numberOfRows
            1  // numberOfColumns
        ));
        yourNamePanel.add(new JLabel("Your name for the printout", SwingConstants.CENTER));
        txtYourName = new JTextField();
        yourNamePanel.add(txtYourName);
        resultPanel.add(yourNamePanel);
        pnlContent.add(resultPanel, "Result");

        getContentPane().add(pnlContent, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        // With a nonzero row count, GridLayout derives the column count from the seven buttons
        // added, giving one row of seven.
        buttonPanel.setLayout(new GridLayout(
            1, // numberOfRows
            6  // numberOfColumns
        ));

        // The action command defaults to the label text, so each label must match a string
        // compared in processButtonClick.
        btnBack = buildButton("Back", 'b', "Back.gif","Click to go back");
        buttonPanel.add(btnBack);

        btnNext = buildButton("Next", 'n', "Next.gif", "Click to go forward");
        buttonPanel.add(btnNext);

        btnPlay = buildButton("Play", 'p', "Play.gif", "Click to play the word");
        buttonPanel.add(btnPlay);

        btnSubmit = buildButton("Submit", 's', "Submit.gif", "Click to submit the spelling");
        buttonPanel.add(btnSubmit);

        btnCancel = buildButton("Cancel", 'c', "Cancel.gif", "Click to cancel the test");
        buttonPanel.add(btnCancel);

        btnPrint = buildButton("Print", 'r', "Print.gif", "Click to print the results");
        buttonPanel.add(btnPrint);

        btnExit = buildButton("Exit", 'x', "Exit.gif", "Click to exit this program");
        buttonPanel.add(btnExit);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // currentStep starts at stepInstruction, so this shows the instruction card with only Next
        // enabled.
        setControlState();
    }

    /**
     * With three tests this returns Test 1, Test 2 and Test 3; with none it returns an empty
     * array.
     */
    private String[] buildTestList() {
        int last = test.getTestCount();
        String testList[] = new String[last];
        for (int i=0; i<last; i++) {
            testList[i] = "Test " + (i + 1);
        }
        return testList;
    }

    private JLabel buildTopLabel(String text, int horizontalAlignment) {
        JLabel lbl = new JLabel(text, horizontalAlignment);
        lbl.setForeground(Color.black);
        lbl.setFont(new Font("Arial", Font.BOLD + Font.ITALIC, 24));
        return lbl;
    }

    private JLabel buildResultLabel(Color color) {
        JLabel lbl = new JLabel("", SwingConstants.CENTER);
        lbl.setForeground(color);
        lbl.setFont(new Font("Arial", Font.BOLD, 24));
        return lbl;
    }

    /**
     * Each button gets an icon above its text, a tooltip, an Alt mnemonic and the shared click
     * handler.
     */
    private JButton buildButton(String label, char mnemonic, String imageFileName, String toolTipText) {
        URL imgURL = getClass().getResource(imageFileName);
        JButton button = new JButton(label, new ImageIcon(imgURL));
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setToolTipText(toolTipText);
        button.setMnemonic(mnemonic);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonClick(e);
            }
        });
        return button;
    }

    /**
     * Loads the bundled HTML page into the pane; any failure is printed and construction continues
     * with an empty instruction card.
     */
    private void loadInstruction(JEditorPane editorPane) {
        try {
            URL pageLocation = getClass().getResource("ASWCSTse.htm");
            try {
                editorPane.setPage(pageLocation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processButtonClick(ActionEvent event) {
        // With 10 words, lastStep is 14: steps 3 to 12 ask for words 1 to 10, step 13 says
        // Completed and step 14 shows the results.
        int lastStep = stepPreview + test.getTestWordCount() + 2;
        lastButtonClicked = event.getActionCommand();
        if (lastButtonClicked.equals("Exit")) {
            System.exit(0);
        } else {
            // Back from the results returns to the instructions; otherwise it steps back one,
            // which happens only at steps 1 and 2, where Back is enabled.
            if (lastButtonClicked.equals("Back")) {
                if (currentStep == lastStep)
                    currentStep = stepInstruction;
                else
                    currentStep--;
            } else if (lastButtonClicked.equals("Next")) {
                currentStep++;
            } else if (lastButtonClicked.equals("Play")) {
                // Preview rows are in a different order from the test, so the row index is mapped
                // to a word index through the Tester's sort order, and focus returns to the list
                // after the button took it.
                if (currentStep == stepPreview) {
                    test.playWord(test.getWordIndexFromSortOrder(lstPreview.getSelectedIndex()));
                    lstPreview.requestFocus();
                } else {
                    // During a word step this replays the current word.
                    test.playWord(getWordIndex());
                }
            } else if (lastButtonClicked.equals("Submit")) {
                // Stores the trimmed answer for the current word and selects its row before the
                // step moves on, after which setControlState plays the next word.
                test.submitSpelling(
                    getWordIndex(),
                    txtSubmit.getText().trim(),
                    submittedList
                );
                lstSubmitted.ensureIndexIsVisible(getWordIndex());
                lstSubmitted.setSelectedIndex(getWordIndex());
                currentStep++;
            } else if (lastButtonClicked.equals("Print")) {
                test.printIncorrectWordList(this, txtYourName.getText().trim());
            } else if (lastButtonClicked.equals("Cancel")) {
                // Cancel is enabled only during word steps; at the first word (step 3) it resets
                // at once, and later it asks for confirmation first.
                if (currentStep > stepPreview + 1) {
                    if (JOptionPane.showConfirmDialog(
                            this,
                            "Are you sure you wish to cancel this test?",
                            "Cancel test",
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        currentStep = stepInstruction;
                    }
                } else {
                    currentStep = stepInstruction;
                }
            }
            // Runs after every click except Exit, so the step change above always reaches the
            // screen.
            setControlState();
        }
    }

    /**
     * Recomputes everything shown from currentStep and lastButtonClicked, and also runs the side
     * effects of entering a step: loading the chosen test, or playing the word and clearing the
     * answer field.
     */
    private void setControlState() {
        boolean backButtonState = false;
        boolean nextButtonState = false;
        boolean playButtonState = false;
        boolean submitButtonState = false;
        boolean cancelButtonState = false;
        boolean printButtonState = false;

        int lastStep = stepPreview + test.getTestWordCount() + 2;

        // & binds tighter than |, so Back is enabled at steps 1, 2 and lastStep; with 10 words
        // that is steps 1, 2 and 14.
        backButtonState = currentStep > stepInstruction & currentStep < stepPreview + 1 | currentStep == lastStep;
        // Next is enabled at steps 0 to 2 and at lastStep minus 1; with 10 words that is steps 0,
        // 1, 2 and 13.
        nextButtonState = currentStep <= stepPreview | currentStep > lastStep - 2 & currentStep < lastStep;

        if (currentStep == stepPreview) {
            // Reload only on arrival by Next, because a Play click at the preview step also runs
            // this method and must not reset the lists or the selection.
            if (lastButtonClicked.equals("Next")) {
                test.setTestIndex(lstSelectTest.getSelectedIndex());
                test.loadTestPreviewList(previewList);
                test.clearSubmittedList(submittedList);
                txtYourName.setText("");
                lstPreview.setSelectedIndex(0);
                lstPreview.ensureIndexIsVisible(0);
            }
            playButtonState = true;
        }
        // Word steps only, from 3 up to lastStep minus 2.
        if (currentStep > stepPreview & currentStep < lastStep - 1) {
            playButtonState = true;
            submitButtonState = true;
            cancelButtonState = true;
        }
        if (currentStep == lastStep) {
            printButtonState = true;
        }

        if (currentStep == stepInstruction) {
            ((CardLayout)pnlContent.getLayout()).show(pnlContent, "Instruction");
            lblTopLeft.setText("Instructions ");
            lblTopRight.setText("");
        } else if (currentStep == stepSelectTest) {
            ((CardLayout)pnlContent.getLayout()).show(pnlContent, "SelectTest");
            lblTopLeft.setText("Select the test ");
            lblTopRight.setText("");
        } else if (currentStep == stepPreview) {
            ((CardLayout)pnlContent.getLayout()).show(pnlContent, "Preview");
            lblTopLeft.setText("Preview Test " + (test.getTestIndex() + 1) + " ");
            lblTopRight.setText("");
        } else if (currentStep == lastStep) {
            ((CardLayout)pnlContent.getLayout()).show(pnlContent, "Result");
            // Incorrect is derived as words minus correct; with 10 words and 7 correct it shows 3
            // words incorrect.
            int correctlySpelledCount = test.getCorrectlySpelledCount();
            int incorrectlySpelledCount = test.getTestWordCount() - correctlySpelledCount;
            lblTopLeft.setText("Test results ");
            lblTopRight.setText("");
            lblResultTestNumber.setText("Test " + (test.getTestIndex() + 1));
            lblResultSpellingCorrect.setText(correctlySpelledCount + " word" + plural(correctlySpelledCount) + " spelled correctly");
            // A perfect score shows the Tester's encouragement text in place of a zero count.
            if (incorrectlySpelledCount == 0) {
                lblResultSpellingIncorrect.setText(test.getEncourageWord());
            } else {
                lblResultSpellingIncorrect.setText(incorrectlySpelledCount + " word" + plural(incorrectlySpelledCount) + " incorrect");
            }
            txtYourName.requestFocus();
        } else { // testing
            ((CardLayout)pnlContent.getLayout()).show(pnlContent, "TestInput");
            lblTopLeft.setText("Test " + (test.getTestIndex() + 1) + " ");
            // The step after the last word only reports completion; every word step plays its word
            // automatically and empties the answer field.
            if (currentStep == lastStep - 1) {
                lblTopRight.setText("(Completed!) ");
            } else {
                lblTopRight.setText(
                    "Word " + (getWordIndex() + 1) + " of " + test.getTestWordCount() + " "
                );
                test.playWord(getWordIndex());
                txtSubmit.setText("");
                txtSubmit.requestFocus();
            }
        }

        // Buttons are disabled by default, and each is enabled only by a rule above.
        btnBack.setEnabled(backButtonState);
        btnNext.setEnabled(nextButtonState);
        btnPlay.setEnabled(playButtonState);
        btnSubmit.setEnabled(submitButtonState);
        btnCancel.setEnabled(cancelButtonState);
        btnPrint.setEnabled(printButtonState);
    }

    /**
     * Returns an empty suffix only for 1, so 0 and 2 both read as words.
     */
    private String plural(int number) {
        return (number == 1) ? "" : "s";
    }

    /**
     * Step 3 gives word index 0; the result is meaningful only during word steps.
     */
    private int getWordIndex() {
        return currentStep - stepPreview - 1;
    }

    /**
     * Accent buttons have their own handler, so their action commands, which hold a single
     * character, never reach processButtonClick.
     */
    private JButton buildAltChrButton(String altChr, String type, int index) {
        String imageFileName = type + index +".png";
        URL imgLocation = getClass().getResource(imageFileName);
        JButton button = new JButton(new ImageIcon(imgLocation));
        button.setActionCommand(altChr);
        button.setFocusPainted(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processAltChrButtonClick(e);
            }
        });

        return button;
    }

    /**
     * Replaces the selection, or inserts at the caret when nothing is selected, and puts the caret
     * after the new character; for example, with cafe and the e selected, é gives café with the
     * caret at 4.
     */
    private void processAltChrButtonClick(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        String workingText = txtSubmit.getText();
        int selectionStart = txtSubmit.getSelectionStart();
        int selectionEnd = txtSubmit.getSelectionEnd();
        String textBeforeSelection = workingText.substring(0, selectionStart);
        String textAfterSelection = workingText.substring(selectionEnd);
        workingText = textBeforeSelection + actionCommand + textAfterSelection;
        txtSubmit.setText(workingText);
        txtSubmit.setCaretPosition(selectionStart + 1);
        // Focus goes back to the answer field only when the Tester reports a non-Mac system.
        if (!test.isOperatingSystemMac()) {
            txtSubmit.requestFocus();
        }
    }

    /**
     * Closing the window ends the whole program, as Exit does.
     */
    private void exitForm(WindowEvent event) {
        System.exit(0);
    }
}
