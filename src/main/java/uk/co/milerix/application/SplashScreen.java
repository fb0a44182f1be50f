/*
 * Builds and shows the borderless startup window as soon as it is constructed. A white panel with
 * a grey line border and 30/60-pixel padding holds the application name in 28-point bold at the
 * centre and a version-and-loading line at the bottom. pack() sizes the window to those labels
 * before it is centred on screen and made visible.
 */
package uk.co.milerix.application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import uk.co.milerix.application.config.Config;

/**
 * The undecorated window shown while the application starts; removed by dispose().
 */
public class SplashScreen extends JWindow
{

	public SplashScreen()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(30, 60, 30, 60)));

		JLabel titleLabel = new JLabel(Config.appName, SwingConstants.CENTER);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 28f));
		panel.add(titleLabel, BorderLayout.CENTER);

		JLabel versionLabel = new JLabel("Version " + Config.version + " - Loading...", SwingConstants.CENTER);
		panel.add(versionLabel, BorderLayout.SOUTH);

		setContentPane(panel);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
