import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class SplashForm extends JWindow {

    /**
     * Shared by the window, panels and every label so the whole splash reads as one dark blue
     * area.
     */
    final static Color C_BackgroundColor = new Color(  0,   0, 127);

    final static String C_CompanyName = "ELW Learning Works";

    /**
     * Keys for buildLabel's color switch; the values are case labels, so each must stay unique and
     * constant.
     */
    final static int C_LabelIndexCompanyName            = 0;
    final static int C_LabelIndexInstructionalLevel     = 1;
    final static int C_LabelIndexCST                    = 2;
    final static int C_LabelIndexEdition                = 3;
    final static int C_LabelIndexCopyright              = 4;
    final static int C_LabelIndexAllRights              = 5;


    public SplashForm(Tester newTest) {
        initComponents(newTest);
        initWindow();
    }

    /**
     * Sizes the window to 500 by 300, shrunk to fit smaller screens, and centers it; on a 1024 by
     * 768 screen it lands at 262, 234.
     */
    private void initWindow() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenDimension = toolkit.getScreenSize();
        Dimension dimension = new Dimension(500, 300); // width, height
        if (dimension.height > screenDimension.height) {
            dimension.height = screenDimension.height;
        }
        if (dimension.width > screenDimension.width) {
            dimension.width = screenDimension.width;
        }
        setBackground(C_BackgroundColor);
        setSize(dimension);
        validate();
        setLocation(
            (screenDimension.width - dimension.width) / 2,
            (screenDimension.height - dimension.height) / 2
        );
    }

    /**
     * The grid has nine rows for six text labels and three spacers, added top to bottom, so adding
     * a label needs a matching row count.
     */
    private void initComponents(Tester test) {
        JPanel spacerPanel = new JPanel();
        spacerPanel.setBackground(C_BackgroundColor);
        spacerPanel.setLayout(new GridLayout(
            9, // numberOfRows
            1  // numberOfColumns
        ));
        spacerPanel.setBorder(new EmptyBorder(
            new Insets(
                20, // top
                0,  // left
                20, // bottom
                0   // right
            )
        ));
        spacerPanel.add(buildLabel(C_LabelIndexCompanyName, C_CompanyName, 22));
        spacerPanel.add(buildSpacerLabel());
        spacerPanel.add(buildLabel(C_LabelIndexInstructionalLevel, test.getInstructionalLevel(), 22));
        spacerPanel.add(buildLabel(C_LabelIndexCST, "Computer Spelling Tests", 22));
        spacerPanel.add(buildSpacerLabel());
        spacerPanel.add(buildLabel(C_LabelIndexEdition, test.getEdition() + " Edition", 22));
        spacerPanel.add(buildSpacerLabel());
        spacerPanel.add(buildLabel(C_LabelIndexCopyright, "Copyright \u00A9 " + test.getCopyright() + " " + C_CompanyName + " and its licensors", 12));
        spacerPanel.add(buildLabel(C_LabelIndexAllRights, "All rights reserved", 12));

        JPanel borderPanel = new JPanel();
        borderPanel.setBackground(C_BackgroundColor);
        borderPanel.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
        borderPanel.add(spacerPanel, BorderLayout.CENTER);

        getContentPane().add(borderPanel, BorderLayout.CENTER);
    }

    private JLabel buildLabel(int labelIndex, String text, int fontSize) {
        Color color;
        JLabel lbl = new JLabel(text, SwingConstants.CENTER);
        switch (labelIndex) {
            case C_LabelIndexCompanyName:
                color = Color.yellow;
                break;
            case C_LabelIndexCST:
            case C_LabelIndexInstructionalLevel:
                color = Color.white;
                break;
            case C_LabelIndexEdition:
                color = Color.blue;
                break;
            case C_LabelIndexCopyright:
            case C_LabelIndexAllRights:
                color = Color.lightGray;
                break;
            default:
                color = Color.black;
        }
        lbl.setForeground(color);
        lbl.setBackground(C_BackgroundColor);
        lbl.setFont(new Font("Arial", Font.BOLD, fontSize));
        return lbl;
    }

    /**
     * An empty label that only fills one grid row to separate groups.
     */
    private JLabel buildSpacerLabel() {
        JLabel lbl = new JLabel("", SwingConstants.CENTER);
        lbl.setBackground(C_BackgroundColor);
        lbl.setFont(new Font("Arial", Font.PLAIN, 10));
        return lbl;
    }

}
