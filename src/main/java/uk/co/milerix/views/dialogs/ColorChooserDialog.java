/*
 * Shows a JColorChooser with Save and Cancel and reports which of them ended the showing. Save,
 * Cancel and the close box all hide the dialog rather than dispose it. A caller sets the starting
 * colour with setColor, shows the dialog, then reads isUpdated and getColor, and calls destroy to
 * clear the flag before the next showing.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;

/**
 * Colour chooser dialog; the callers keep one instance and show it again
 */
public class ColorChooserDialog extends JDialog implements ActionListener {

    /**
     * True only after Save, until destroy resets it. Closing the window leaves it unchanged,
     * because the close box bypasses actionPerformed.
     */
    private boolean updated = false;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JColorChooser colorChooser;
    private JButton infoButton;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public ColorChooserDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        if (Config.isMac) {
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter fires Save, which sets the flag and hides the dialog.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setColor(Color color) {
        colorChooser.setColor(color);
    }

    public Color getColor() {
        // Returns the chooser's current colour even after Cancel, so only isUpdated tells whether
        // the user confirmed it.
        return colorChooser.getColor();
    }

    public boolean isUpdated() {
        return updated;
    }

    /**
     * Resets the state so that the dialog can be shown again
     */
    public void destroy() {
        // Only the flag is reset; the chooser keeps its last colour until setColor is called.
        updated = false;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        colorChooser = new JColorChooser();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Hiding instead of disposing on close keeps the one instance reusable.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ColorChooserDialog.class);
        colorChooser.setName("colorChooser"); // NOI18N
        getContentPane().add(colorChooser, BorderLayout.CENTER);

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
        // Opens the help topic keyed colourChooser.
        controller.goTo("colourChooser");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Save sets the flag true and Cancel sets it false. The help button is not routed here, as
        // it has its own listener.
        updated = e.getSource() == saveButton;
        setVisible(false);
    }
}
