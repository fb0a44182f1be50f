/*
 * Adjusts the JasperReports viewer panel: its direct scroll-pane children lose their border, show
 * scroll bars only when needed and take the canvas colour from the settings. Fit-page and
 * fit-width do nothing while no report is loaded. setCanvasBackground recolours the same scrolled
 * views later.
 */
package uk.co.milerix.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerPanel;

import uk.co.milerix.application.config.Config;

public class TreeViewJRViewerPanel extends JRViewerPanel {

    /**
     * Kept here because the fit overrides must check whether a report is loaded.
     */
    private final JRViewerController viewerContext;

    public TreeViewJRViewerPanel(JRViewerController viewerContext) {
        super(viewerContext);
        this.viewerContext = viewerContext;

        // Checks only direct children; a scroll pane nested deeper would be left unchanged.
        for (Component component : getComponents()) {
            if (component instanceof JScrollPane) {
                ((JScrollPane) component).setBorder(null);
                ((JScrollPane) component).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                ((JScrollPane) component).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                ((JScrollPane) component).getViewport().getView().setBackground(Config.settings.getCanvasBackgroundColour());
            }
        }
    }

    @Override
    protected void fitPage() {
        // With no report loaded the call is skipped, so the base fit logic never runs without a
        // page.
        if (this.viewerContext.getJasperPrint() != null) {
            super.fitPage();
        }
    }

    @Override
    protected void fitWidth() {
        // Applies the same no-report guard to fitting by width.
        if (this.viewerContext.getJasperPrint() != null) {
            super.fitWidth();
        }
    }

    public void setCanvasBackground(Color color) {
        // Changes the background of the view inside each direct scroll-pane child, the same
        // component coloured from the settings when the panel is built.
        for (Component component : getComponents()) {
            if (component instanceof JScrollPane) {
                ((JScrollPane) component).getViewport().getView().setBackground(color);
            }
        }
    }
}
