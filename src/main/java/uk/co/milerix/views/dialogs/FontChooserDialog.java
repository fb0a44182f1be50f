/*
 * Edits a text style as a Swing AttributeSet: font family from the installed families, size, bold,
 * italic and a foreground colour picked through ColorChooserDialog. A caller can preload the
 * current style with setAttributes, show the dialog, then after it hides read isSaved and, if
 * true, getAttributes. The family list, size spinner and check boxes all end in updatePreview,
 * which rebuilds the preview label's font from the widgets and paints it in the colour field. That
 * colour is the only chosen value not held by a widget. Save sets saved and hides; Cancel only
 * hides.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;

/**
 * Font chooser: family, size, bold, italic and colour, with a preview
 */
public class FontChooserDialog extends JDialog implements ActionListener, ChangeListener, ListSelectionListener {

    /**
     * Set to true only by Save, so Cancel or closing the window leaves it false.
     */
    private boolean saved = false;
    /**
     * The chosen foreground, kept here because no widget holds it; setAttributes or the colour
     * chooser replaces it, and it starts as black.
     */
    private Color colour = Color.BLACK;
    /**
     * Created on the first colour click and kept afterwards, so later clicks reuse the same object
     * and just seed it with the current colour.
     */
    private ColorChooserDialog colorChooser;
    private JCheckBox boldCheckBox;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton colourButton;
    private JLabel familyLabel;
    private JList<String> familyList;
    private JScrollPane familyScrollPane;
    private JButton infoButton;
    private JCheckBox italicCheckBox;
    private JLabel previewLabel;
    private JButton saveButton;
    private JLabel sizeLabel;
    private JSpinner sizeSpinner;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public FontChooserDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must come before the lines below, which use the widgets it creates.
        initComponents();

        // On the Mac the centre panel is made see-through and the info button gets a client
        // property that the Mac look and feel draws as a help-style button.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // Bold and italic go through actionPerformed and reach its final branch, the spinner
        // through stateChanged, and the list through valueChanged; each of these refreshes the
        // preview.
        familyList.addListSelectionListener(this);
        sizeSpinner.addChangeListener(this);
        boldCheckBox.addActionListener(this);
        italicCheckBox.addActionListener(this);
        colourButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Pressing Enter acts as Save.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Sets the current font: foreground, family, size, bold and italic
     * @param attributes
     */
    public void setAttributes(AttributeSet attributes) {
        // Each setter below fires its listener and refreshes the preview with the old colour, so
        // the updatePreview call at the end is what applies the new colour. If no family ends up
        // selected, getFamily falls back to Font.DIALOG.
        familyList.setSelectedValue(StyleConstants.getFontFamily(attributes), true);
        sizeSpinner.setValue(StyleConstants.getFontSize(attributes));
        boldCheckBox.setSelected(StyleConstants.isBold(attributes));
        italicCheckBox.setSelected(StyleConstants.isItalic(attributes));
        // StyleConstants returns black when the set has no foreground.
        colour = StyleConstants.getForeground(attributes);
        updatePreview();
    }

    /**
     * @return the chosen foreground, family, size, bold and italic
     */
    public AttributeSet getAttributes() {
        // Builds a fresh set on each call with all five attributes written explicitly, so applying
        // it overrides any of those already on the target text.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setForeground(attributes, colour);
        StyleConstants.setFontFamily(attributes, getFamily());
        // The cast relies on the spinner's model being built from int values, which makes its
        // value an Integer.
        StyleConstants.setFontSize(attributes, (Integer) sizeSpinner.getValue());
        StyleConstants.setBold(attributes, boldCheckBox.isSelected());
        StyleConstants.setItalic(attributes, italicCheckBox.isSelected());
        return attributes;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Nothing is selected when the list is empty or no family has been chosen yet, and in that
     * case the logical Font.DIALOG family is used.
     */
    private String getFamily() {
        String family = familyList.getSelectedValue();
        return family == null ? Font.DIALOG : family;
    }

    private void updatePreview() {
        // Builds the style bit mask: bold alone gives 1, italic alone 2, both 1|2 = 3, and neither
        // 0, which is Font.PLAIN.
        int style = (boldCheckBox.isSelected() ? Font.BOLD : 0) | (italicCheckBox.isSelected() ? Font.ITALIC : 0);
        previewLabel.setFont(new Font(getFamily(), style, (Integer) sizeSpinner.getValue()));
        previewLabel.setForeground(colour);
    }

    /**
     * Creates the widgets and takes their text and colours from this class's ResourceMap. It lays
     * out the family list, the size/style/colour column and the preview above the button row with
     * GroupLayout, and packs the window.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        familyLabel = new JLabel();
        familyScrollPane = new JScrollPane();
        familyList = new JList<>();
        sizeLabel = new JLabel();
        sizeSpinner = new JSpinner();
        boldCheckBox = new JCheckBox();
        italicCheckBox = new JCheckBox();
        colourButton = new JButton();
        previewLabel = new JLabel();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(FontChooserDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        familyLabel.setText(resourceMap.getString("familyLabel.text")); // NOI18N
        familyLabel.setName("familyLabel"); // NOI18N

        // Filled once with the font families installed at construction time. Single selection
        // keeps getSelectedValue to one family.
        familyList.setListData(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.setName("familyList"); // NOI18N
        familyScrollPane.setName("familyScrollPane"); // NOI18N
        familyScrollPane.setViewportView(familyList);

        sizeLabel.setText(resourceMap.getString("sizeLabel.text")); // NOI18N
        sizeLabel.setName("sizeLabel"); // NOI18N
        // Size starts at 12 and steps by 1 between 1 and 200.
        sizeSpinner.setModel(new SpinnerNumberModel(12, 1, 200, 1));
        sizeSpinner.setName("sizeSpinner"); // NOI18N

        boldCheckBox.setText(resourceMap.getString("boldCheckBox.text")); // NOI18N
        boldCheckBox.setName("boldCheckBox"); // NOI18N
        boldCheckBox.setOpaque(false);

        italicCheckBox.setText(resourceMap.getString("italicCheckBox.text")); // NOI18N
        italicCheckBox.setName("italicCheckBox"); // NOI18N
        italicCheckBox.setOpaque(false);

        colourButton.setText(resourceMap.getString("colourButton.text")); // NOI18N
        colourButton.setName("colourButton"); // NOI18N

        // The background only shows because the label is made opaque further down; labels are
        // transparent by default.
        previewLabel.setBackground(resourceMap.getColor("previewLabel.background")); // NOI18N
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setText(resourceMap.getString("previewLabel.text")); // NOI18N
        previewLabel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("previewLabel.border.lineColor"))); // NOI18N
        previewLabel.setName("previewLabel"); // NOI18N
        previewLabel.setOpaque(true);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The family list is fixed at 220 wide beside a column holding the size, bold, italic and
        // colour controls. The preview spans the full width, 380 by default and able to grow.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(familyLabel)
                            .addComponent(familyScrollPane, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sizeLabel)
                            .addComponent(sizeSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                            .addComponent(boldCheckBox)
                            .addComponent(italicCheckBox)
                            .addComponent(colourButton)))
                    .addComponent(previewLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The list is 180 high beside that column, and the preview below is fixed at 70 high.
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(familyLabel)
                    .addComponent(sizeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(familyScrollPane, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addComponent(sizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(boldCheckBox)
                        .addComponent(italicCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(colourButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(previewLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel rule along the top edge of the button row.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The stretchable gap keeps info on the left and pushes Save and Cancel to the right.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("fontChooser");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The chooser is created modal, parented to the main frame and placed over this dialog. It
        // is seeded with the current colour, and its result is read straight after show, which
        // relies on the modal chooser blocking until it closes.
        if (e.getSource() == colourButton) {
            if (colorChooser == null) {
                colorChooser = new ColorChooserDialog(Config.app.getMainFrame(), true);
                colorChooser.setTitle("Select a colour");
                colorChooser.setLocationRelativeTo(this);
            }
            colorChooser.setColor(colour);
            Main.getApplication().show(colorChooser);
            // The colour changes only when the chooser reports an update; otherwise the previous
            // colour is kept.
            if (colorChooser.isUpdated()) {
                colour = colorChooser.getColor();
            }
            // Destroyed and disposed after every use, while the field keeps the reference for the
            // next click.
            colorChooser.destroy();
            colorChooser.dispose();
            updatePreview();
        } else if (e.getSource() == saveButton) {
            // Set before hiding, so a caller that reads isSaved once the dialog closes sees true.
            saved = true;
            setVisible(false);
        } else if (e.getSource() == cancelButton) {
            // Cancel leaves saved false, but the edited widget values remain, so getAttributes
            // would still return them; only isSaved separates the two outcomes.
            setVisible(false);
        } else {
            // Reached by the bold and italic check boxes.
            updatePreview();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updatePreview();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still changing, for example
        // during a drag, and refreshes once it settles.
        if (!e.getValueIsAdjusting()) {
            updatePreview();
        }
    }
}
