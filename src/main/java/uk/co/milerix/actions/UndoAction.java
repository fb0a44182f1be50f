/*
 * Undo command tied to a controller that must be a ChartController, since every method casts it.
 * It starts disabled. After each undo it sets its own enabled state from the undo manager's
 * canUndo and refreshes the chart controller's Redo action, so both buttons follow one shared undo
 * history.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

import uk.co.milerix.controllers.AbstractController;
import uk.co.milerix.controllers.ChartController;

/**
 * Class UndoAction
 *
 */

public class UndoAction extends AbstractAction {

    /**
     * Held as AbstractController but always cast to ChartController on use.
     */
    private AbstractController controller;

    /**
     * UndoAction constructor
     *
     * @param controller AbstractController
     */

    public UndoAction(AbstractController controller) {
        super("Undo");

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

        // A CannotUndoException is swallowed, so the state refresh below still runs.
        try {
            chartController.getUndoManager().undo();
        }
        catch (CannotUndoException exp) {}

         updateUndoState();

         // An undo makes redo possible, so the Redo action registered under "Redo" must refresh
         // too.
         RedoAction redoAction = (RedoAction)chartController.getAction("Redo");
         redoAction.updateRedoState();
        
    }

    /**
     * Method: updateUndoState
     * 
     */

    public void updateUndoState() {

         ChartController chartController = (ChartController)controller;

         // Enabled exactly when the undo manager has an edit left to undo.
         if(chartController.getUndoManager().canUndo()){
             setEnabled(true);
         }
         else {
             setEnabled(false);
         }

    }

  }
