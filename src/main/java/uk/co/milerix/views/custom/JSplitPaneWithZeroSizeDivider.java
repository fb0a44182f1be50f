package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider is drawn as a one pixel line, while a wider
 * invisible area around the line can still be dragged.
 */
public class JSplitPaneWithZeroSizeDivider extends JSplitPane {

	/** width of the area that can be dragged */
	private static final int DRAG_SIZE = 9;
	/** position of the line inside the drag area */
	private static final int DRAG_OFFSET = 4;

	private Color lineColour = new Color(170,170,170);

	public JSplitPaneWithZeroSizeDivider() {
		setDividerSize(1);
		setContinuousLayout(true);
	}

	/**
	 * Lays out as usual, then widens the divider bounds around the line and keeps
	 * the divider on top of the two components so it gets the mouse events.
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
		Rectangle bounds = divider.getBounds();
		if (getOrientation() == HORIZONTAL_SPLIT) {
			bounds.x -= DRAG_OFFSET;
			bounds.width = DRAG_SIZE;
		} else {
			bounds.y -= DRAG_OFFSET;
			bounds.height = DRAG_SIZE;
		}
		divider.setBounds(bounds);
		if (getComponentZOrder(divider) > 0) {
			setComponentZOrder(divider, 0);
		}
	}

	@Override
	public void updateUI() {
		setUI(new ZeroSizeDividerUI());
		revalidate();
	}

	/**
	 * Split pane UI that creates the thin divider
	 */
	private class ZeroSizeDividerUI extends BasicSplitPaneUI {
		@Override
		public BasicSplitPaneDivider createDefaultDivider() {
			return new ZeroSizeDivider(this);
		}
	}

	/**
	 * Divider painting only a line in the middle of its (wider) bounds
	 */
	private class ZeroSizeDivider extends BasicSplitPaneDivider {

		public ZeroSizeDivider(BasicSplitPaneUI ui) {
			super(ui);
			super.setBorder(null);
		}

		@Override
		public void setBorder(Border border) {
			// no border
		}

		@Override
		public void paint(Graphics g) {
			g.setColor(lineColour);
			if (orientation == HORIZONTAL_SPLIT) {
				g.drawLine(DRAG_OFFSET, 0, DRAG_OFFSET, getHeight() - 1);
			} else {
				g.drawLine(0, DRAG_OFFSET, getWidth() - 1, DRAG_OFFSET);
			}
		}

		@Override
		protected void dragDividerTo(int location) {
			super.dragDividerTo(location + DRAG_OFFSET);
		}

		@Override
		protected void finishDraggingTo(int location) {
			super.finishDraggingTo(location + DRAG_OFFSET);
		}
	}
}
