/*
 * Asks a view to export a PDF into the chosen folder; export failures reach the caller as
 * exceptions.
 */
package uk.co.milerix.listeners;

import java.io.File;

public interface ViewListener {
    void exportPDF(File selectedFolder) throws Exception;
}
