/*
 * Sends the HelpController singleton to its support page by calling goTo with the "support" key;
 * the event is unused.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.controllers.HelpController;

/**
 * Class: SupportAction
 *
 */

public class SupportAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        HelpController controller = HelpController.getInstance();
        controller.goTo("support");

    }
}
