/*
 * Drives the Print Setup and Print actions and answers the standard print dialogs that appear,
 * finding each by its title and clicking buttons by their text. Page setup is checked through the
 * orientation in Config.pageFormat. Printing is checked in two ways: the count of completed jobs
 * reported by lpstat must rise, and no failure message may have been shown.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;

/** Page setup, and printing the tree diagram through its print preview (to the CUPS-PDF printer). */
class PrintJobsTest {

    @Test
    void pageSetupSetsTheOrientation() throws Exception {
        TestApp.start();
        // The action is queued because its page dialog blocks until answered; answer then works
        // that dialog from the test thread.
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Print Setup").actionPerformed(null));
        answer("Page Setup", "Landscape", "OK");
        TestApp.waitFor(() -> Config.pageFormat.getOrientation() == PageFormat.LANDSCAPE, 10);
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Print Setup").actionPerformed(null));
        answer("Page Setup", "Portrait", "OK");
        TestApp.waitFor(() -> Config.pageFormat.getOrientation() == PageFormat.PORTRAIT, 10);
    }

    @Test
    void treeDiagramIsPreviewedAndPrinted() throws Exception {
        TestApp.newTree("Printed", "John Smith");
        // Completed jobs are counted first, so the later wait needs one more job, not a fixed
        // number.
        int jobs = completedJobs();
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Print").actionPerformed(null));
        // The Print action shows page setup before the preview.
        answer("Page Setup", "Portrait", "OK");
        TestApp.waitFor(() -> TestApp.showing(PrintPreviewDialog.class) != null, 20);
        PrintPreviewDialog preview = TestApp.showing(PrintPreviewDialog.class);
        SwingUtilities.invokeLater(() -> TestApp.button(preview, "Print").doClick());
        // Here the choice and the button are both Print, and answer clicks it once.
        answer("Print", "Print", "Print");
        TestApp.waitFor(() -> !preview.isShowing(), 20);
        TestApp.waitFor(() -> completedJobs() > jobs, 60);
        assertTrue(TestApp.messages.stream().noneMatch(m -> m.contains("could not be printed")));
    }

    /** Waits for the printing system's dialog of that title, selects a choice in it and clicks its button. */
    private static void answer(String title, String choice, String button) throws Exception {
        TestApp.waitFor(() -> dialog(title) != null && TestApp.button(dialog(title), button) != null, 20);
        JDialog dialog = dialog(title);
        TestApp.onEdt(() -> {
            AbstractButton option = TestApp.button(dialog, choice);
            // The choice is skipped when it is absent or is the same button as the one clicked
            // after it, so a dialog whose choice is its own button is not clicked twice.
            if (option != null && option != TestApp.button(dialog, button)) {
                option.doClick();
            }
            TestApp.button(dialog, button).doClick();
        });
    }

    private static JDialog dialog(String title) {
        // Returns the first showing JDialog whose title matches exactly, or null.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static int completedJobs() {
        try {
            // lpstat -W completed -o lists completed jobs one per line. Standard error is merged
            // into the same stream, but only lines starting with PDF- are counted.
            Process process = new ProcessBuilder("lpstat", "-W", "completed", "-o").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                return (int) reader.lines().filter(line -> line.startsWith("PDF-")).count();
            }
        } catch (Exception ex) {
            // Any failure gives -1, which is below any real count.
            return -1;
        }
    }
}
