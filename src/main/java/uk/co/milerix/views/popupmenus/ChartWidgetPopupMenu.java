/*
 * Builds a context menu whose items depend on the runtime type of a chart widget and forwards each
 * choice to the ChartController. Stacking items appear unless the widget is a fact label; person
 * widgets add selection, fact, image and per-fact removal items and return early; text widgets add
 * a font option; widgets that are not person widgets end with a plain Remove. actionPerformed
 * matches the clicked label to a controller call, then clears both references, so each menu
 * handles one action.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;

public class ChartWidgetPopupMenu extends JPopupMenu implements ActionListener {

	private ChartController controller;
	private Widget widget;

	public ChartWidgetPopupMenu(Widget widget, ChartController controller) {
		this.controller = controller;
		this.widget = widget;

		// Fact label widgets get no stacking items, only what the type checks below add.
		if (widget instanceof IndividualLabelChartWidget == false) {

			setName("chartWidgetPopupMenu");

			JMenuItem bringToFront = new JMenuItem("Bring to front");
			// The menu shortcut key is Ctrl or Command by platform: with Shift and Up it brings to
			// front, without Shift one step forward; Down mirrors this for the back.
			bringToFront.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit()
					.getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
			bringToFront.addActionListener(this);
			add(bringToFront);

			JMenuItem bringForward = new JMenuItem("Bring forward");
			bringForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			bringForward.addActionListener(this);
			add(bringForward);

			JMenuItem bringToBack = new JMenuItem("Send to back");
			bringToBack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
					| KeyEvent.SHIFT_MASK));
			bringToBack.addActionListener(this);
			add(bringToBack);

			JMenuItem bringBackward = new JMenuItem("Send backward");
			bringBackward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Toolkit.getDefaultToolkit()
					.getMenuShortcutKeyMask()));
			bringBackward.addActionListener(this);
			add(bringBackward);

		}

		if (widget instanceof IndividualChartWidget) {
			// add the various select descendants and ancestors option
			JMenuItem selectAncestors = new JMenuItem("Select person and ancestors");
			selectAncestors.addActionListener(this);
			add(selectAncestors);

			JMenuItem selectDescendants = new JMenuItem("Select person and descendants");
			selectDescendants.addActionListener(this);
			add(selectDescendants);

			JMenuItem selectSpousesDescendants = new JMenuItem("Select person, spouses and descendants");
			selectSpousesDescendants.addActionListener(this);
			add(selectSpousesDescendants);

			// Offered only when both getRecordId and getId are above zero; a value of zero or less
			// hides the item.
			if (((IndividualChartWidget) widget).getRecordId() > 0 &&
					((IndividualChartWidget) widget).getId() > 0) {
				JMenuItem addAdditionalFact = new JMenuItem("Add additional fact(s)");
				addAdditionalFact.addActionListener(this);
				add(addAdditionalFact);
			}

			JMenuItem addCustomFact = new JMenuItem("Add custom fact");
			addCustomFact.addActionListener(this);
			add(addCustomFact);

			JMenuItem changeImage = new JMenuItem("Change image");
			changeImage.addActionListener(this);
			add(changeImage);

			// One removal item per fact label on the person; a label Born gives Remove fact: Born,
			// and the item carries that label widget for the handler.
			for (IndividualLabelChartWidget fact : 
				((IndividualChartWidget) widget).getFactsLabelWidget()) {
				JMenuItem removeFact =
					new RemoveFactMenuItem("Remove fact: " + fact.getLabel(), fact);
				removeFact.addActionListener(this);
				add(removeFact);
			}

			// Remove the person from the chart
			JMenuItem remove = new JMenuItem("Remove person from chart");
			remove.addActionListener(this);
			add(remove);
			// Returning here keeps the generic Remove item and the font option off person menus.
			return;
		}

		if (widget instanceof TextChartWidget) {
			JMenuItem fontAndColour = 
				new JMenuItem("Change font or colour");
			fontAndColour.addActionListener(this);
			add(fontAndColour);
		}

		JMenuItem remove = new JMenuItem("Remove");
		remove.addActionListener(this);
		add(remove);

	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Labels serve as action commands because none are set explicitly, so each string below
		// must match an item's text.
		String command = e.getActionCommand();

		if ("Bring to front".equals(command)) {
			controller.bringToFront(widget);
		} else if ("Send to back".equals(command)) {
			controller.bringToBack(widget);
		} else if ("Bring forward".equals(command)) {
			controller.bringForward(widget);
		} else if ("Send backward".equals(command)) {
			controller.bringBackward(widget);
		} else if ("Select person and ancestors".equals(command)) {
			controller.selectAncestors(widget);
		} else if ("Select person and descendants".equals(command)) {
			// The boolean selects whether spouses join the descendant selection, matching the two
			// menu labels.
			controller.selectDescendants(widget, false);
		} else if ("Select person, spouses and descendants".equals(command)) {
			controller.selectDescendants(widget, true);
		} else if ("Add additional fact(s)".equals(command)) {
			controller.addAdditionalFact((IndividualChartWidget) widget);
		} else if ("Add custom fact".equals(command)) {
			controller.addCustomFact(widget);
		} else if ("Change image".equals(command)) {
			controller.changeImage(widget);
		} else if ("Remove".equals(command)) {
			// Both remove labels end in the same call with the same flag.
			controller.removeChartWidget(widget, true);
		} else if ("Remove person from chart".equals(command)) {
			controller.removeChartWidget(widget, true);
		} else if (command.startsWith("Remove fact:")) {
			if (e.getSource() instanceof RemoveFactMenuItem) {
				Widget w = ((RemoveFactMenuItem) e.getSource()).getWidget();
				controller.removeChartWidget(w, true);
			}
		} else if ("Change font or colour".equals(command)) {
			controller.changeFont(widget);
		}

		// Clear the references held by the menu
		widget = null;
		controller = null;
	}

	/**
	 * Special JMenuItem to hold the widget to remove, so we can identify it
	 * following a user request to remove an item
	 */
	private class RemoveFactMenuItem extends JMenuItem {

		/**
		 * Fact label widget this item removes, kept apart from the outer menu's widget.
		 */
		private IndividualLabelChartWidget widget;

		public RemoveFactMenuItem(String name, 
			IndividualLabelChartWidget widget) {
			super(name);
			this.widget = widget;
		}

		/**
		 * Returns the widget to be removed
		 * 
		 * @return The widget to be removed
		 */
		public IndividualLabelChartWidget getWidget() {
			return widget;
		}
	}
}
