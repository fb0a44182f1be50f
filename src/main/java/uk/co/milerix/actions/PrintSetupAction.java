/*
 * Shows the printer page setup dialog and stores the returned format back in Config.pageFormat. It
 * warns the user if the result has zero width or height.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import uk.co.milerix.application.config.Config;

/**
 * Class: PrintSetupAction
 *
 */

public class PrintSetupAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        Config.pageFormat = Config.printerJob.pageDialog(Config.pageFormat);

        // The format is stored before this check, so a zero-sized result still replaces the shared
        // one.
        if (Config.pageFormat.getWidth() == 0 || Config.pageFormat.getHeight() == 0) {
            JOptionPane.showMessageDialog(null,"Sorry, the page format could not be set.", "Try again", JOptionPane.ERROR_MESSAGE);
        }

    }
}
