/*
 * Redo command tied to a controller that must be a ChartController, since every method casts it.
 * It starts disabled. After each redo it sets its own enabled state from the undo manager's
 * canRedo and refreshes the chart controller's Undo action, so the pair stays in step with one
 * shared undo history.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

import uk.co.milerix.controllers.AbstractController;
import uk.co.milerix.controllers.ChartController;

/**
 * Class RedoAction
 *
 */

public class RedoAction extends AbstractAction {

    private AbstractController controller;

    /**
     * RedoAction constructor
     *
     * @param controller AbstractController
     */

    public RedoAction(AbstractController controller) {

        super("Redo");

        this.controller = controller;
        setEnabled(false);

    }

    /**
     * Method: actionPerformed
     *
     * @param e
     */

    @Override
    public void actionPerformed(ActionEvent e) {

        ChartController chartController = (ChartController)controller;

        // A CannotRedoException is swallowed, so the state refresh below still runs.
        try {
            chartController.getUndoManager().redo();
        }
        catch (CannotRedoException exp) {}

        updateRedoState();

        // A redo makes undo possible again, so the Undo action registered under "Undo" must
        // refresh as well.
        UndoAction undoAction = (UndoAction)chartController.getAction("Undo");
        undoAction.updateUndoState();

    }

    /**
     * Method: updateRedoState
     *
     */
    public void updateRedoState(){

         // Enabled exactly when the undo manager reports a pending redo.
         ChartController chartController = (ChartController)controller;

         if(chartController.getUndoManager().canRedo()){
             setEnabled(true);
         }
         else {
             setEnabled(false);
         }
    }

}
