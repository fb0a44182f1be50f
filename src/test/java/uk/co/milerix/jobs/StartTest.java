/*
 * Starts the program through TestApp and checks what a new user first sees: a showing main frame
 * titled TreeView with six menus, the Trees view selected, a trial licence and a TreeView folder
 * under the user's Documents directory.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/** The program starts for a new user with its main window, menus and the Trees view. */
class StartTest {

    @Test
    void mainWindowOpensWithMenusAndTreesView() throws Exception {
        AppController app = TestApp.start();
        JFrame frame = Config.app.getMainFrame();
        assertTrue(frame.isShowing());
        assertEquals("TreeView", frame.getTitle());
        assertEquals(6, frame.getJMenuBar().getMenuCount());
        assertEquals("Trees", app.getView());
        assertTrue(app.hasTrialLicence(), "unlicensed: the licence stand-in refuses every activation");
        // The folder is resolved against the user.home system property, so the check follows
        // whatever home directory the tests run with.
        assertTrue(new File(System.getProperty("user.home"), "Documents/TreeView").isDirectory());
    }
}
