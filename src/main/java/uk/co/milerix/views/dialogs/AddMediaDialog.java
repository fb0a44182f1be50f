/*
 * Gathers a media file path, a title, a date and details, and shows a preview of the chosen file;
 * storing the file is left to the caller. The buttons only hide the dialog. Save sets the added
 * flag once a file has been chosen, while Cancel hides the dialog without setting it, and the
 * caller then reads isAdded and the getters. choose fills the read-only path field through
 * ListController and loads the preview, and destroy clears the preview afterwards. Nothing is
 * written to the database here.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.DatePickerPanel;
import uk.co.milerix.views.ImageViewerPanel;

/**
 * Form for a new media item: the file (with a preview), title, date and details. The caller imports the file.
 */
public class AddMediaDialog extends JDialog {

    /**
     * Set only by a successful Save and never reset, so it tells the caller whether Save, rather
     * than Cancel or the close button, ended the dialog.
     */
    private boolean added = false;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton chooseButton;
    private JLabel dateLabel;
    private DatePickerPanel datePicker;
    private JLabel detailsLabel;
    private JTextField detailsTextField;
    private JLabel fileLabel;
    private JPanel filePanel;
    private JTextField fileTextField;
    /**
     * Shows the chosen file; destroy clears it by passing null.
     */
    private ImageViewerPanel imageViewerPanel;
    private JButton infoButton;
    private JLabel previewLabel;
    private JButton saveButton;
    private JLabel titleLabel;
    private JTextField titleTextField;

    /**
     * The Save and Cancel listeners are attached inside initComponents; only undo support, the Mac
     * styling and the default button are added here.
     */
    public AddMediaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Only the title and details fields get TextUndoManager, because the file field is never
        // typed into.
        for (JTextComponent field : new JTextComponent[] {titleTextField, detailsTextField}) {
            TextUndoManager.applyTo(field);
        }
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Enter fires Save, which still enforces the file check.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Let the user choose a media file and show it.
     */
    private void choose() {
        // The current path is passed to ListController.getMedia, which returns the chosen file or
        // null; on null the field and the preview stay as they were.
        ListController listController = (ListController) Config.controllers.get("ListController");
        File file = listController.getMedia(fileTextField.getText());
        if (file != null) {
            // The absolute path is stored, so getFileAddress returns a full path.
            fileTextField.setText(file.getAbsolutePath());
            imageViewerPanel.setFile(file);
        }
    }

    /**
     * Clears the preview by giving it a null file; nothing else in this class does that, since the
     * buttons only hide the dialog.
     */
    public void destroy() {
        imageViewerPanel.setFile(null);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        fileLabel = new JLabel();
        filePanel = new JPanel();
        fileTextField = new JTextField();
        chooseButton = new JButton();
        previewLabel = new JLabel();
        imageViewerPanel = new ImageViewerPanel();
        titleLabel = new JLabel();
        titleTextField = new JTextField();
        dateLabel = new JLabel();
        datePicker = new DatePickerPanel();
        detailsLabel = new JLabel();
        detailsTextField = new JTextField();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddMediaDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        fileLabel.setText(resourceMap.getString("fileLabel.text")); // NOI18N
        // The path field is read-only; clicking it and clicking the Choose button both open the
        // chooser through choose.
        fileTextField.setEditable(false);
        fileTextField.setName("fileTextField"); // NOI18N
        fileTextField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                choose();
            }
        });
        chooseButton.setText(resourceMap.getString("chooseButton.text")); // NOI18N
        chooseButton.setName("chooseButton"); // NOI18N
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                choose();
            }
        });
        // The path field takes the spare width, with Choose fixed at its right edge and 5 pixels
        // between them.
        filePanel.setLayout(new BorderLayout(5, 0));
        filePanel.setOpaque(false);
        filePanel.add(fileTextField, BorderLayout.CENTER);
        filePanel.add(chooseButton, BorderLayout.EAST);
        previewLabel.setText(resourceMap.getString("previewLabel.text")); // NOI18N
        imageViewerPanel.setName("imageViewerPanel"); // NOI18N
        // The preview prefers 350 by 258 pixels and keeps that height, because rows are held at
        // their preferred size.
        imageViewerPanel.setPreferredSize(new Dimension(350, 258));
        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        datePicker.setName("datePicker"); // NOI18N
        datePicker.setOpaque(false);
        detailsLabel.setText(resourceMap.getString("detailsLabel.text")); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Same two-column pattern as the form rows: one label column, one field column and one
        // vertical row per pair; filePanel is a JPanel, so its row is centred rather than
        // baseline-aligned.
        for (JComponent[] row : new JComponent[][] {{fileLabel, filePanel}, {previewLabel, imageViewerPanel},
                {titleLabel, titleTextField}, {dateLabel, datePicker}, {detailsLabel, detailsTextField}}) {
            labelGroup.addComponent(row[0]);
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(row[1] instanceof JPanel ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel only hides the dialog and leaves added false, so the caller sees no
                // addition.
                setVisible(false);
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("addMedia");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap()
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap()
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {
        // Only the file is required; title, date and details may be left empty. The message has no
        // parent component, so it is not placed relative to this dialog.
        if (fileTextField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(null, "Sorry, please choose a file.", "Try again", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The flag is set before hiding. When the dialog is shown modally, setVisible(false) lets
        // the caller's setVisible(true) return, and the caller can then read isAdded.
        added = true;
        setVisible(false);
    }

    public boolean isAdded() {
        return added;
    }

    public String getFileAddress() {
        // Returns the full absolute path exactly as choose set it, without trimming.
        return fileTextField.getText();
    }

    /**
     * @return the media title typed in (not the window title)
     */
    @Override
    public String getTitle() {
        // Trimmed, like the details; the date is returned exactly as the picker gives it.
        return titleTextField.getText().trim();
    }

    public String getDate() {
        return datePicker.getDateValue();
    }

    public String getDetails() {
        return detailsTextField.getText().trim();
    }
}
