/*
 * Forwards the trigger to the app controller's problemFinderAction, looked up in the shared
 * Config.controllers registry by key; the event is not used.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Class: ProblemFinderAction
 *
 */

public class ProblemFinderAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        AppController appController = (AppController)Config.controllers.get("AppController");
        appController.problemFinderAction();

    }
}
