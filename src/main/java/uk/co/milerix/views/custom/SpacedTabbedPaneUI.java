package uk.co.milerix.views.custom;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that pads the tabs and leaves a gap between them
 */
public class SpacedTabbedPaneUI extends BasicTabbedPaneUI {

	private static final int TAB_GAP = 4;

	/**
	 * Wider tab insets than the basic look
	 */
	@Override
	protected void installDefaults() {
		super.installDefaults();
		tabInsets = new Insets(3, 12, 3, 12);
		tabAreaInsets = new Insets(4, 6, 0, 6);
	}

	/**
	 * Moves every tab of a single run to the right by the gap times its index
	 */
	@Override
	protected LayoutManager createLayoutManager() {
		if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
			return super.createLayoutManager();
		}
		return new TabbedPaneLayout() {
			@Override
			protected void calculateTabRects(int tabPlacement, int tabCount) {
				super.calculateTabRects(tabPlacement, tabCount);
				if (runCount != 1 || tabPlacement == LEFT || tabPlacement == RIGHT) {
					return;
				}
				for (int i = 0; i < tabCount; i++) {
					rects[i].x += (tabPane.getComponentOrientation().isLeftToRight() ? i : -i) * TAB_GAP;
				}
			}
		};
	}

	/**
	 * No dotted focus rectangle on the tabs
	 */
	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}
}
