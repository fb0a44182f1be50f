/*
 * A Swing dialog that shows a media table and lets the user pick one existing Media, either by
 * selecting a row and pressing the save button or by double-clicking a row. The caller fills the
 * table with setMediaModelData, shows the dialog, and once it is hidden reads isAdded and
 * getSelectedMedia. The dialog registers itself as the table's listener and as the action listener
 * of the save and cancel buttons, and it tells the buttons apart by their action command strings.
 * On Mac the button row is rebuilt so that cancel sits before save.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.Media;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.tables.MediaTablePanel;

/**
 * Add existing media dialog
 */
public class AddExistingMediaDialog extends JDialog implements ActionListener, TableListener{

    /**
     * Set to true only by a successful pick, and never set back to false, so it stays true if the
     * same dialog is shown again; destroy clears media but leaves this flag.
     */
    private boolean isAdded = false;
    private Media media;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private MediaTablePanel mediaTablePanel;
    private JButton saveButton;
    
    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public AddExistingMediaDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first, because it creates every component field that the following lines
        // dereference.
        initComponents();
        
        // From here on, double-clicks in the table reach onTableRowDoubleClicked on this dialog.
        mediaTablePanel.addTableListener(this);
        
        if(Config.isMac){
            centrePanel.setOpaque(false);

            infoButton.putClientProperty("JButton.buttonType", "help");
        
            // Replaces the button layout built in initComponents, so it has to run after it.
            macButtonLayout();
            
            
        }
        
        // The info button is wired inside initComponents instead; only save and cancel go through
        // actionPerformed.
        cancelButton.addActionListener(this);

        saveButton.addActionListener(this);
    
        saveButton.requestFocus();
        // Pressing Enter anywhere in the dialog fires the save button and so takes the OK path of
        // actionPerformed.
        getRootPane().setDefaultButton(saveButton);
    }

    
    
    private void macButtonLayout(){
        // Same shape as the default layout but with cancel before save; the 305 gap after the
        // fixed 45-wide info button stretches to take up any spare width.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 305, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton))
                .addContainerGap())
        );
    }
    
    
    /**
     * Hands the list straight to the table panel; nothing is kept in this dialog.
     */
    public void setMediaModelData(List<Media> media){
        mediaTablePanel.setModelData(media);
    }

    /**
     * Clears only the picked media reference; the components and isAdded are left as they are.
     */
    public void destroy(){
        media = null;
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        mediaTablePanel = new MediaTablePanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing from the window frame disposes the dialog without touching isAdded, so the
        // caller sees whatever the flag already held.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        // All colours and button texts come from the resource map for this class, so missing keys
        // show up here as absent colours or texts.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddExistingMediaDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background"));
        centrePanel.setName("centrePanel");

        mediaTablePanel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("mediaTablePanel.border.lineColor"))); // NOI18N
        mediaTablePanel.setName("mediaTablePanel"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The table starts at 464 wide by 336 high with container gaps on each side and may grow
        // without limit, although the dialog itself is not resizable.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mediaTablePanel, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mediaTablePanel, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Default order is info, save, cancel; the 291 gap pushes save and cancel to the right
        // edge.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 291, Short.MAX_VALUE)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes above; since resizing is off, this is its final
        // size unless the Mac layout changes it.
        pack();
    }

    
    /**
     * Show help popup
     * @param evt 
     */
    private void infoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        HelpController controller = HelpController.getInstance();
        // Opens the help page registered under this key.
        controller.goTo("addExistingMedia");
    }//GEN-LAST:event_infoButtonActionPerformed

    
    
    /**
     * Action performed listener
     * @param e 
     */
    public void actionPerformed(ActionEvent e) {
        // A JButton's action command defaults to its text, so the resource texts for the buttons
        // decide whether the Cancel or OK branch is reached.
        String command = e.getActionCommand();
        if ("Cancel".equals(command)) {
            // Hides without setting isAdded, so the caller can treat this as no pick.
            setVisible(false);
        } else if ("OK".equals(command)) {

            // Overwrites any earlier pick; with no row selected it becomes null before the error
            // message is shown.
            media = mediaTablePanel.getSelectedMedia();
            if(media == null){
                JOptionPane.showMessageDialog(
                    null,
                    "Sorry, please select a row first.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);

                // The dialog stays open and isAdded is unchanged, so the user can choose a row and
                // try again.
                return;
            }
            isAdded = true;
            setVisible(false);
        }
    }

    public boolean isAdded(){
        return isAdded;
    }
    
    /**
     * Null when no row was chosen, after a failed OK, or after destroy.
     */
    public Media getSelectedMedia(){
        return media;
    }


    /**
     * Implemented table listener
     * @param number
     */
    @Override
    public void onTableDataItemChanged(int number) {}
    

    /**
     * Implemented table listener
     * @param index
     * @param object
     */
    @Override
    public void onTableRowSelected(int index, Object object) {}

    
    /**
     * Row double clicked
     * @param index
     * @param object
     */
    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        // A negative index, for example -1 when the click lands on no row, clears media and keeps
        // the dialog open. A valid index with a null object also leaves it open, but with media
        // set to null.
        if(index > -1){

            media = (Media)object;
            
            if(media != null){
                isAdded = true;
                setVisible(false);
            }          
        }else{
            media = null;
        }        
    }

    
    /**
     * Popup menu
     * @param invoker
     * @param point
     * @param object
     */
    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {}
    
}
