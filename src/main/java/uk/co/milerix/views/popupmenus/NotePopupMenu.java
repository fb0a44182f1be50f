/*
 * Builds the right-click menu for one note row and hands each choice, with the note and its
 * NotesTablePanel, to the PeopleController looked up in Config.controllers. The constructor
 * decides which items appear: Unlink only when the note has a link type, and a private toggle
 * whose label follows the note's current private flag. Each item's text doubles as its action
 * command, so actionPerformed dispatches on those exact strings and then drops its references to
 * the note and panel.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Note;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * The Note Popup Menu bean implementation
 */
public class NotePopupMenu extends JPopupMenu implements ActionListener {

    private Note note;
    private NotesTablePanel tablePanel;
    private JMenuItem editMenuItem;
    private JMenuItem deleteMenuItem;
    private JMenuItem unlinkMenuItem;
    private JMenuItem privateMenuItem;

    /**
     * Creates a new instance of note popup menu
     */
    public NotePopupMenu(Note note, NotesTablePanel tablePanel) {
        this.note = note;
        this.tablePanel = tablePanel;

        editMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();
        unlinkMenuItem = new JMenuItem();
        privateMenuItem = new JMenuItem();

        setName("notePopupMenu");

        editMenuItem.setText("Edit Note");
        editMenuItem.setName("editNoteMenuItem");
        editMenuItem.addActionListener(this);
        add(editMenuItem);

        deleteMenuItem.setText("Delete Note");
        deleteMenuItem.setName("deleteNoteMenuItem");
        deleteMenuItem.addActionListener(this);
        add(deleteMenuItem);

        // a note listed in the Lists view is loaded without its link, so it cannot be unlinked there
        if (note.getLinkType() != null) {
            unlinkMenuItem.setText("Unlink Note");
            unlinkMenuItem.setName("unlinkNoteMenuItem");
            unlinkMenuItem.addActionListener(this);
            add(unlinkMenuItem);
        }

        // A null or 0 private flag counts as not private and offers Set; any other value, such as
        // 1, offers Unset.
        if (note.getPrivate() == null || note.getPrivate() == 0) {
            privateMenuItem.setText("Set Private Note");
        } else {
            privateMenuItem.setText("Unset Private Note");
        }
        privateMenuItem.setName("setPrivateNoteMenuItem");
        privateMenuItem.addActionListener(this);
        add(privateMenuItem);
    }

    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // No action command is set on the items, so Swing returns each item's text; renaming a
        // label without changing the matching string below stops that item working.
        String command = e.getActionCommand();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if ("Edit Note".equals(command)) {
            peopleController.launchEditNoteDialog("Edit Note", note, tablePanel);
        } else if ("Delete Note".equals(command)) {
            peopleController.deleteNote(note, tablePanel);
        } else if ("Unlink Note".equals(command)) {
            peopleController.unlinkNote(note, tablePanel);
        } else if ("Set Private Note".equals(command)) {
            peopleController.setPrivateNote(note, tablePanel, true);
        } else if ("Unset Private Note".equals(command)) {
            peopleController.setPrivateNote(note, tablePanel, false);
        }
        // Runs after every command, matched or not, leaving the note and panel null, so a new menu
        // is needed for each selection.
        destroy();
    }

    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        note = null;
        tablePanel = null;
    }
}
