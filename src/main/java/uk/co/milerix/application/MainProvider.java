/*
 * Lets another Java program start this application in-process by scheduling Main.main on the Swing
 * event thread, logging and reporting any exception it throws.
 */
package uk.co.milerix.application;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import uk.co.milerix.utils.NetworkUtils;

/**
 * The entry from another java application to this application
 */
public class MainProvider 
{

	private static final Logger logger = Logger.getLogger(MainProvider.class.getName());
	
	protected static void start(final String[] args)
	{
		Runnable launcher = new Runnable()
		{
			@Override 
			public void run()
			{			 
				try
				{
					Main.main(args);
				}
				catch(Exception ex)
				{
					logger.log(Level.SEVERE,"launch TV from provider failed", ex);
					NetworkUtils.reportError(ex, false);
				}
			}
		};
	 
		// start returns at once; main runs later, on the event thread.
		SwingUtilities.invokeLater(launcher);
	}
}
