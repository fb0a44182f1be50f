/*
 * Action whose actionPerformed body is empty, so triggering it has no effect.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * UnlinkFromAction
 *
 */

public class UnlinkFromAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
