/*
 * Delegates to the app controller's registerAction, fetched from Config.controllers under the
 * AppController key; the event is ignored.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Class: RegisterAction
 *
 */

public class RegisterAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        ((AppController)Config.controllers.get("AppController")).registerAction();

    }

}
