package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.Main;
import uk.co.milerix.controllers.TreeViewController;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;

/**
 * A panel holding a left and a right component in a split pane.
 * It uses JSplitPaneWithZeroSizeDivider, a split pane with a zero-size divider.
 */
public class TreeViewsPanel extends AbstractViewPanel {
	
	private TreeViewController controller;
	
	private JComponent leftComponent = null;
	private JComponent rightComponent = null;
	private JSplitPaneWithZeroSizeDivider splitPane;
	
	/**
	 * Constructor
	 * @param controller the controller
	 */
	public TreeViewsPanel(final TreeViewController controller) {
		this.controller = controller;
		
		initComponents();
		
		splitPane.addPropertyChangeListener("dividerLocation",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							Integer location = (Integer) evt.getNewValue();
							controller.onDividerDragged(location);
						}
					});
	}
	
	/**
	 * Set the panel for the left half of the split view
	 * @param panel the panel
	 */
	public void setLeftPanel(JComponent panel) {
		this.leftComponent = panel;
		splitPane.setLeftComponent(panel);		
	}
	
	/**
	 * Gets the panel in the left half of the split view
	 * @return JComponent
	 */
	public JComponent getLeftPanel() {
		return this.leftComponent;
	}
	
	/**
	 * Gets the split pane
	 * @return the split pane
	 */
	public JSplitPaneWithZeroSizeDivider getSplitPanel() {
		return this.splitPane;
	}
	
	/**
	 * Set the panel for the right half of the split view
	 * @param panel the panel
	 */
	public void setRightPanel(JComponent panel) {
		this.rightComponent = panel;
		splitPane.setRightComponent(panel);
	}
	
	/**
	 * Sets split panel divider location
	 * @param location the location
	 */
	public void setSplitLocation(int location) {
		splitPane.setDividerLocation(location);
	}

	/**
	 * Implements AbstractViewPanel modelPropertyChange; model changes are ignored
	 */
	@Override
	public void modelPropertyChange(PropertyChangeEvent evt) {
		
	}
	
	/**
	 * Creates UI.
	 */
	private void initComponents() {
		splitPane = new JSplitPaneWithZeroSizeDivider();

		ResourceMap resourceMap = Application.getInstance(Main.class).getContext().getResourceMap(TreeViewsPanel.class);
		setBackground(resourceMap.getColor("Form.background"));
		setName("Form");
		setOpaque(false);
		setLayout(new BorderLayout());
		splitPane.setBackground(resourceMap.getColor("splitPane.background"));
		splitPane.setBorder(null);
		splitPane.setDividerLocation(180);
		splitPane.setName("splitPane");
		add(splitPane, BorderLayout.CENTER);
	}
}
