/*
 * Toolbar that fills its whole area itself: a flat light grey on Mac, otherwise a vertical
 * gradient from lighter grey at the top to darker at the bottom.
 */
package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToolBar;

import uk.co.milerix.application.config.Config;

/**
 * Custom painted toolbar
 */
public class CustomToolBar extends JToolBar {
	
	private Color backgroundColour = new Color(242,242,242);
	
	/**
	 * Paints a flat background on Mac, otherwise a vertical grey gradient
	 */
 	protected void paintComponent(Graphics g){
 		// Painting on a copy keeps the paint change off the caller's Graphics; dispose releases
 		// the copy.
 		Graphics2D g2 = (Graphics2D)g.create();
 		g2.setColor(Color.white); 			
 			if (Config.isMac)
 				g2.setColor(backgroundColour);
 			else {
 				g2.setPaint(new GradientPaint(0f, 0f, new Color(231,231,231), 0f, getHeight(), new Color(191,191,191)));
 			}
			g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

}
