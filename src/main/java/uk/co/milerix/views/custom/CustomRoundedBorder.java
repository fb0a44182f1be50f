/*
 * Draws a grey rounded outline with a 6 pixel arc around a component. It reserves 2 pixels at the
 * top, right and bottom and 4 on the left, and both getBorderInsets forms return the same values.
 */
package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * A thin rounded line border (used for combo boxes on Windows 7)
 */
public class CustomRoundedBorder extends AbstractBorder implements UIResource {

	private static final int ARC = 6;
	private Color lineColour = new Color(171,173,179);

	/**
	 * Paints a rounded rectangle around the component
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(lineColour);
		// Subtracting one from the width and height keeps the right and bottom lines inside the
		// area. The copy made by create() keeps the hint and colour off the caller's Graphics.
		g2.drawRoundRect(x, y, width - 1, height - 1, ARC, ARC);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(2, 4, 2, 2);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(2, 4, 2, 2);
		return insets;
	}
}
