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

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.entities.Tree;

/**
 * A dialog asking for a new name for a tree
 */
@SuppressWarnings("serial")
public class RenameTreeDialog extends JDialog implements ActionListener,
                                                         PropertyChangeListener {
    private JTextField nameTextField;
    private JOptionPane optionPane;
    private String btnString1 = "Enter";
    private String btnString2 = "Cancel";

    private Tree tree;

    public RenameTreeDialog(Frame frame, Tree tree) {
        super(frame, true);

        this.tree = tree;

        // Setup the text field
        nameTextField = new JTextField(20);
        nameTextField.setName("nameTextField");
        nameTextField.setText(tree.getTreeName());
        nameTextField.selectAll();
        nameTextField.addActionListener(this);

        // Create an array of the text and components to be displayed.
        String msgString1 = "Enter a new tree name:";
        Object[] array = { msgString1, nameTextField };
        Object[] options = { btnString1, btnString2 };

        optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.YES_NO_OPTION, null, options, options[0]);

        setContentPane(optionPane);

        // Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
            }
        });

        // Request focus for the text field when the dialog is shown
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ce) {
                nameTextField.requestFocusInWindow();
            }
        });

        // Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(this);
    }

    /**
     * Enter pressed in the text field - set the option pane with a value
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
                String name = nameTextField.getText().trim();

                if (name.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please enter a tree name.", "Try again", JOptionPane.ERROR_MESSAGE);
                    nameTextField.requestFocusInWindow();
                    return;
                }

                if (name.equals(tree.getTreeName())) {
                    clearAndHide();
                    return;
                }

                TreeController treeController = (TreeController)Config.controllers.get("TreeController");
                if (!treeController.isTreeNameValidForChange(tree, name)) {
                    JOptionPane.showMessageDialog(this,
                            "A tree called \"" + name + "\" already exists. Please choose a different name.",
                            "Try again", JOptionPane.ERROR_MESSAGE);
                    nameTextField.selectAll();
                    nameTextField.requestFocusInWindow();
                    return;
                }

                clearAndHide();

                // rename the tree (its file and its media folder)
                treeController.renameTreeAction(tree, name);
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
