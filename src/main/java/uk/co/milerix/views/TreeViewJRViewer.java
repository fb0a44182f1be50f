/*
 * Specialises the JasperReports Swing viewer so one instance can be refilled with a new report,
 * emptied, printed and recoloured. The overridden factory methods install this package's own
 * toolbar and viewer panel, and the constructor then hands the ReportController to that toolbar.
 * loadReport shows a top border on the status area only while a report is loaded.
 */
package uk.co.milerix.views;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerPanel;
import net.sf.jasperreports.swing.JRViewerToolbar;

import uk.co.milerix.controllers.ReportController;

public class TreeViewJRViewer extends JRViewer {

    private Color borderColour = new Color(109, 109, 109);
    /**
     * Built once and shared by every loadReport call that receives a non-null report.
     */
    private Border border = BorderFactory.createMatteBorder(1, 0, 0, 0, borderColour);

    private ReportController controller;
    private TreeViewJRViewerPanel viewPanel;

    /**
     * The cast holds because createToolbar is overridden to return a TreeViewJRViewerToolbar; the
     * controller is attached only after super returns.
     */
    public TreeViewJRViewer(JasperPrint jrPrint, ReportController controller) {
        super(jrPrint);
        this.controller = controller;

        ((TreeViewJRViewerToolbar) tlbToolBar).setController(this.controller);
    }

    @Override
    protected JRViewerToolbar createToolbar() {
        return new TreeViewJRViewerToolbar(viewerContext);
    }

    @Override
    protected JRViewerPanel createViewerPanel() {
        // Kept in a field so setCanvasBackground can reach the panel later.
        viewPanel = new TreeViewJRViewerPanel(viewerContext);
        return viewPanel;
    }

    /**
     * Resets the viewer state, loads the new print, redraws the page and reinitialises the
     * toolbar, so its controls match the new report.
     */
    public void loadReport(JasperPrint jrPrint) {
        viewerContext.clear();
        viewerContext.loadReport(jrPrint);
        viewerContext.refreshPage();
        tlbToolBar.init();

        if (jrPrint != null) {
            pnlStatus.setBorder(border);
        } else {
            pnlStatus.setBorder(null);
        }
    }

    /**
     * Loading a null report empties the viewer; a NullPointerException raised while doing so is
     * caught and only printed to standard output.
     */
    public void clear() {
        try {
            viewerContext.loadReport(null);
        } catch (NullPointerException ex) {
            System.out.println("foudn it");
        }
    }

    /**
     * Passing true to print opens the print dialog first. Any failure is wrapped in a plain
     * Exception before being thrown.
     */
    public void print() throws Exception {
        try {
            JasperPrintManager.getInstance(viewerContext.getJasperReportsContext()).print(viewerContext.getJasperPrint(), true);
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    public void setCanvasBackground(Color color) {
        viewPanel.setCanvasBackground(color);
    }
}
