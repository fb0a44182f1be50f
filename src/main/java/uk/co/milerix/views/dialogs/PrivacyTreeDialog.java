package uk.co.milerix.views.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.entities.Tree;

/**
 * A dialog allowing for a different privacy level to be specified
 * for a tree
 */
@SuppressWarnings("serial")
public class PrivacyTreeDialog extends JDialog implements ActionListener, 
                                                          PropertyChangeListener {
    private JRadioButton privateRadioButton;
    private JRadioButton invitationRadioButton;
    private JRadioButton publicRadioButton;
    private ButtonGroup buttonGroup1;
    private JOptionPane optionPane;
    private String btnString1 = "Enter";
    private String btnString2 = "Cancel";

    private Tree tree;
    
    public PrivacyTreeDialog(Frame frame, Tree tree) {
        super(frame, true);
        
        this.tree = tree;
        
        // Setup the buttons
        buttonGroup1 = new ButtonGroup();
        privateRadioButton = new JRadioButton();
        invitationRadioButton = new JRadioButton();
        publicRadioButton = new JRadioButton();
        
        buttonGroup1.add(privateRadioButton);
        privateRadioButton.setText("Private");
        privateRadioButton.setName("privateRadioButton");
        privateRadioButton.setOpaque(false);
        
        buttonGroup1.add(invitationRadioButton);
        invitationRadioButton.setSelected(true);
        invitationRadioButton.setText("Invitation only");
        invitationRadioButton.setName("invitationRadioButton");
        invitationRadioButton.setOpaque(false);
        
        buttonGroup1.add(publicRadioButton);
        publicRadioButton.setText("Public");
        publicRadioButton.setName("publicRadioButton");
        publicRadioButton.setOpaque(false);
        
        // Create an array of the text and components to be displayed.
        String msgString1 = "Enter a new tree privacy level:";
        Object[] array = { msgString1, privateRadioButton, invitationRadioButton, publicRadioButton};
        Object[] options = {btnString1, btnString2};
        
        optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, 
                                     JOptionPane.YES_NO_OPTION, null, options, options[0]);     

        setContentPane(optionPane);
        
        // Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });
       
        // Request focus for the radio buttons when the dialog is shown
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown( ComponentEvent ce ) {
                privateRadioButton.requestFocusInWindow();
                invitationRadioButton.requestFocusInWindow();
                publicRadioButton.requestFocusInWindow();
            }
        });    

        // Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(this);
    }
    
    /**
     * Action event triggered - set the option pane with a value
     * @param e an ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        optionPane.setValue(btnString1);
    }
    
    /**
     * Listen for property change on the option pane
     * @param e a PropertyChangeEvent
     */
     @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        if (isVisible()
         && (e.getSource() == optionPane)
         && (JOptionPane.VALUE_PROPERTY.equals(prop) ||
             JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();

            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                //ignore reset
                return;
            }

            // Reset the JOptionPane's value.
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

            if (btnString1.equals(value)) {
                // Change the privacy of the tree
                int privacy;
                if (privateRadioButton.isSelected()) {
                    privacy = 1;
                } else if (invitationRadioButton.isSelected()) {
                    privacy = 2;
                } else {
                    privacy = 3;
                }

                // apply the new privacy level to the tree
                TreeController treeController = (TreeController)Config.controllers.get("TreeController");
                treeController.privacyTreeAction(tree, privacy);

                clearAndHide();
            } else {
                // user closed dialog or clicked cancel
                clearAndHide();
            }
        }
    }

    /**
     * Set the dialog invisible
     */
    public void clearAndHide() {
        setVisible(false);
    }
}
