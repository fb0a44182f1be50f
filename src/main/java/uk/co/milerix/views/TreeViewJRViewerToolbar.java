/*
 * Rebuilds the JasperReports viewer toolbar that the superclass creates. The constructor takes the
 * superclass's child components, empties the panel and switches it to a BorderLayout with a
 * non-floating JToolBar docked east. It then restyles the children and gives four buttons icons
 * from the ReportsPanel resource map. A chosen set of inherited controls is re-added to that east
 * toolbar, spaced by blank labels and separators; any inherited component not re-added stays off
 * screen. paintComponent paints the background under the transparent children.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ReportController;

/**
 * A custom JasperReports viewer toolbar that places the reload, navigation
 * and zoom controls on the right-hand side.
 */
public class TreeViewJRViewerToolbar extends JRViewerToolbar {
	
	/**
	 * Holds every visible control; docking it in the EAST region right-aligns the controls and
	 * leaves the rest of the width empty.
	 */
	private JToolBar rightToolBar;
	private ReportController controller;
	/**
	 * Solid fill used only when Config.isMac is true.
	 */
	private Color backgroundColour = new Color(242, 242, 242);
		
	public TreeViewJRViewerToolbar(JRViewerController viewerContext) {
		super(viewerContext);
		
		// The children are copied before removeAll so that the styling loop below can still reach
		// each one the superclass added.
		List<Component> componentList = new ArrayList<>();
		
		for (Component panelComponent: this.getComponents()) {
			componentList.add(panelComponent);
		}

		this.removeAll();
		this.setLayout(new BorderLayout());
		// Draws a one-pixel dark line along the bottom edge only (top, left, bottom, right insets
		// of 0, 0, 1, 0).
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(109, 109, 109)));
		this.setMinimumSize(new Dimension(10, 25));
		// Non-opaque, yet paintComponent still fills the whole bounds with its own background.
		this.setOpaque(false);
		// Fixes the preferred height at 25 pixels; the width of 10 is only a floor.
		this.setPreferredSize(new Dimension(10, 25));
		
		rightToolBar = new JToolBar();
		rightToolBar.setFloatable(false);
		rightToolBar.setRollover(true);
		rightToolBar.setName("rightToolBar");
		rightToolBar.setOpaque(false);
		this.add(rightToolBar, BorderLayout.EAST);
		
		for (Component component : componentList) {
		    // JToggleButton is not a JButton subclass, so it needs its own branch; children of any
		    // other type keep their original styling.
		    if (component instanceof JButton) {
		    	((JButton) component).setOpaque(false);
		    	component.setFocusable(false);
		    	((JButton) component).setFocusPainted(false);
		    	
		    	// On Mac, button borders are hidden as well, but toggle buttons keep theirs.
		    	if (Config.isMac == true) {
		    		((JButton) component).setBorderPainted(false);
		    	}
		        
		    } else if (component instanceof JToggleButton) {
		    	((JToggleButton) component).setOpaque(false);
		    	component.setFocusable(false);
		    	((JToggleButton) component).setFocusPainted(false);
		    	
		    } else if (component instanceof JPanel) {
		    	((JPanel) component).setOpaque(false);
		    	component.setFocusable(false);
		    }
		}
		
		// Icons come from ReportsPanel's resource map rather than this class's, so these keys must
		// exist in that class's resources.
		ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReportsPanel.class);

		btnPrint.setIcon(resourceMap.getIcon("printButton.icon"));		
		btnReload.setIcon(resourceMap.getIcon("reloadButton.icon"));
		btnZoomIn.setIcon(resourceMap.getIcon("zoominButton.icon"));
		btnZoomOut.setIcon(resourceMap.getIcon("zoomoutButton.icon"));

		// Each two-space label is a fixed-width gap. A fresh JLabel is created for every gap
		// because a Swing component can have only one parent.
		JLabel label = new JLabel();
		label.setText("  ");

		rightToolBar.add(btnReload);

		rightToolBar.add(label);
		rightToolBar.add(new JToolBar.Separator());
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnFirst);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnPrevious);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnNext);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnLast);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(txtGoTo);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(new JToolBar.Separator());
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnActualSize);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);

		rightToolBar.add(btnFitPage);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnFitWidth);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(new JToolBar.Separator());
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnZoomIn);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(btnZoomOut);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		rightToolBar.add(cmbZoom);
		label = new JLabel();
		label.setText("  ");
		rightToolBar.add(label);
		
		// The wider four-space label after the zoom combo leaves a margin at the right edge.
		label = new JLabel();
		label.setText("    ");
		rightToolBar.add(label);
		
	}
	
    /**
     * Set controller
     * @param controller the controller
     */
	public void setController(ReportController controller) {
		this.controller = controller;
	}
	
	/**
	 * Updates the current page from the viewer context
	 */
	@Override
	protected void refreshPage() {
		// The superclass updates the page controls from viewerContext before the page check below.
		super.refreshPage();
		
		if (!viewerContext.hasPages()) {
		}
	}
	
	/**
	 * Paints the background: a solid colour on Mac, a vertical gradient elsewhere
	 */
	protected void paintComponent(Graphics g) {
		// Painting happens on a copy so that colour and paint changes don't leak into the Graphics
		// later used for children. The copy is released by dispose.
		Graphics2D g2 = (Graphics2D)g.create();

		if (Config.isMac == true) {
			g2.setColor(backgroundColour);
		} else {
			// Shades from lighter grey (231) at the top to darker grey (191) at the bottom. The
			// height is read on each paint, so the gradient follows resizing.
			g2.setPaint(new GradientPaint(0, 0, new Color(231, 231, 231), 0, getHeight(), new Color(191, 191, 191)));
		}

		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
