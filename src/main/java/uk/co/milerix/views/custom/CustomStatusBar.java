package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToolBar;

import uk.co.milerix.application.config.Config;

/**
 * Custom painted status bar style toolbar
 */
public class CustomStatusBar extends JToolBar {
	
	private Color backgroundColour = new Color(236,236,236);
	
	/**
	 * Paints a flat background on Mac, otherwise a light vertical grey gradient
	 */
 	protected void paintComponent(Graphics g){
 		Graphics2D g2 = (Graphics2D)g.create();
 			if (Config.isMac)
 				g2.setColor(backgroundColour);
 			else {
 				g2.setPaint(new GradientPaint(0f, 0f, new Color(246,246,246), 0f, getHeight(), new Color(221,221,221)));
 			}
			g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}

}
