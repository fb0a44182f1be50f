/*
 * Bootstraps the desktop application on the Swing Application Framework. main opens a log file in
 * the per-user application directory and pushes a proxy event queue that logs and reports
 * exceptions thrown during event dispatch. It then waits two seconds, registers as the single
 * running instance (exiting if that fails), shows a splash and calls launch. The framework then
 * calls initialize, which builds Config and with it the controller map, and then startup, which
 * builds and shows the main frame. Exit checks, shutdown and the macOS About, Preferences and Quit
 * events are all forwarded to the AppController found in Config.controllers.
 */
package uk.co.milerix.application;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.AppFrameView;

/**
 * The entry of this application
 */
public class Main extends SingleFrameApplication implements Application.ExitListener, AboutHandler, PreferencesHandler, QuitHandler, OpenFilesHandler {

	//JavaFX (the media and image pickers, the Research browser) starts on Linux only beside GTK 3: AWT must load it too
	static
	{
		// Set in a static initializer so it is in place as soon as Main is loaded, before main
		// touches the AWT toolkit.
		System.setProperty("jdk.gtk.version", "3");
	}

	private static final Logger logger = Logger.getLogger(Main.class.getName());
	/**
	 * Created in main just before launch and disposed by hideSplashScreen, from startup or from
	 * the event-queue proxy; null means no splash is showing.
	 */
	private static SplashScreen splash = null;
	private static Config conf;
	/**
	 * Counts new-instance notifications; the offer to end this instance appears only from the
	 * second one on.
	 */
	private static int count = 0;

	@Override 
	protected void startup() 
	{
		// The splash goes first so it is gone before the main frame appears.
		hideSplashScreen();

		//init the controller first
		AppController controller = (AppController)Config.controllers.get("AppController");
		AppFrameView view = new AppFrameView(this, controller);
		// The controller gets its view before init, so init can reach the frame.
		controller.setAppFrameView(view);

		if (Config.isMac) 
		{
			// Integrates the titlebar into the content and allows full screen.
			JRootPane rootPane = view.getRootPane();
			rootPane.putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
			FullScreenUtilities.setWindowCanFullScreen(view.getFrame(), true);
		}

		// init runs before show, so whatever it sets up is in place when the frame first appears.
		controller.init();
		show(view);
		// From here on, every exit request goes through canExit, which asks the controller.
		addExitListener(this);
	}

	@Override 
	protected void initialize(String[] strings) 
	{
		// Building Config sets up the global static state: macOS handlers, database, controllers
		// and settings.
		conf = new Config(this);

		// Only the first argument is kept as the file to open; with no arguments the launched
		// address stays empty.
		if(strings.length > 0)
		{
			Config.setLaunchedFile(strings[0]);
		}
	}

	@Override
	protected void shutdown() 
	{
		AppController controller = (AppController)Config.controllers.get("AppController");
		// The controller shuts down before the framework's own shutdown.
		controller.shutdown();

		super.shutdown();
	}

	@Override 
	protected void configureWindow(Window root) {
	}

	public static Main getApplication() 
	{
		return Application.getInstance(Main.class);
	}

	public static void main(String[] args) throws IOException 
	{
		// Null when the user home cannot be read; then no log file is added and logging goes only
		// to the default handlers.
		File applicationFolder = Config.getApplicationDirectory();
		if(applicationFolder != null)
		{
			// add file handler
			try
			{
				applicationFolder.mkdirs();
				Handler fh = new FileHandler(applicationFolder.getAbsolutePath() + File.separator + "TreeView.log");
				// Added to the root logger, so records from every logger in the program also go to
				// this file.
				Logger.getLogger("").addHandler(fh);
			}
			catch(Exception ex)
			{
				logger.log(Level.SEVERE,"cannot add a log file handler", ex);
			}
		}

		//use a proxy queue to catch uncaught exceptions
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Pushing the proxy routes every later AWT event through EventQueueProxy.dispatchEvent.
		queue.push(new EventQueueProxy());

		try
		{
			//wait two seconds before starting up
			Thread.sleep(2000);
		}
		catch(InterruptedException ex)
		{
			logger.log(Level.WARNING,"thread sleep interrupted", ex);
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}

		//First check if newly spawned application are picked up
		registerServer();

		// The splash appears only after the instance check, so a second copy that exits in
		// registerServer never shows one.
		showSplashScreen();
		// Hands control to the framework, which calls initialize and then startup.
		launch(Main.class, args);
	}

	//handle uncaught exceptions
	private static class EventQueueProxy extends EventQueue 
	{  

		/**
		 * Catching per event keeps the dispatch thread running after a failure. Out-of-memory
		 * errors are logged and reported with the flag true; IllegalStateException and
		 * ArrayIndexOutOfBoundsException are only logged; anything else is logged, the splash is
		 * dismissed and it is reported with the flag false. The catch for Throwable must stay
		 * last, or the narrower catches would never be reached.
		 */
		@Override
		protected void dispatchEvent(AWTEvent newEvent)
		{
			try
			{
				super.dispatchEvent(newEvent);
			}
			catch(OutOfMemoryError ex)
			{
				logger.log(Level.SEVERE,"out of memory exception occurred", ex);
				NetworkUtils.reportError(ex, true);
			}
			catch(IllegalStateException ex)
			{
				logger.log(Level.SEVERE,"illegal state exception occurred", ex);
			}
			catch(java.lang.ArrayIndexOutOfBoundsException ex)
			{
				logger.log(Level.SEVERE,"illegal state exception occurred", ex);
			}
			catch(Throwable t)
			{
				logger.log(Level.SEVERE,"event queue throwable detected", t);
				hideSplashScreen();
				NetworkUtils.reportError(t, false);
			}
		}
	}

	/**
	 * Nulling the field makes a second call a no-op, so both startup and the proxy may call it.
	 */
	private static void hideSplashScreen()
	{
		if(splash != null)
		{
			splash.dispose();
			splash = null;
		}
	}

	private static void showSplashScreen()
	{
		splash = new SplashScreen();
	}

	//asks the controller whether the application may exit
	@Override 
	public boolean canExit(EventObject eventObject) 
	{
		// Returning false vetoes the exit the framework was about to perform.
		AppController controller = (AppController)Config.controllers.get("AppController");
		return controller.canExit();
	}

	@Override 
	public void willExit(EventObject eventObject) 
	{
	}

	public void handleAbout(AppEvent.AboutEvent ae)
	{
		AppController controller = (AppController)Config.controllers.get("AppController");
		// The action is invoked with a null event, so it must not rely on one.
		controller.getAction("About").actionPerformed(null);
	}

	public void handlePreferences(AppEvent.PreferencesEvent pe)
	{
		AppController controller = (AppController)Config.controllers.get("AppController");
		controller.getAction("Preferences").actionPerformed(null);
	}

	public void handleQuitRequestWith(AppEvent.QuitEvent qe, QuitResponse qr)
	{
		AppController controller = (AppController)Config.controllers.get("AppController");
		// The quit request is handed to the same Exit action that the menus use.
		controller.getAction("Exit").actionPerformed(null);
	}


	public void openFiles(AppEvent.OpenFilesEvent openFilesEvent)
	{
		List<File> files = openFilesEvent.getFiles();
		// Only the first file is recorded and nothing is opened here; an empty list leaves the
		// launched address as it was.
		if(files.size() > 0)
		{
			Config.setLaunchedFile(files.get(0).getAbsolutePath());
		}
	}

	//First check if newly spawned application are picked up
	private static void registerServer()
	{
		// If registration returns false, the process ends with status 0 before any window or
		// splash is created.
		if(!ApplicationInstance.registerInstance()) 
		{
			System.exit(0);
		}

		ApplicationInstance.setApplicationInstanceListener(new ApplicationInstance.ApplicationInstanceListener() 
		{
			@Override
			public void newInstanceCreated()
			{
				System.out.println("New instance detected...");

				AppController controller = ((AppController)Config.controllers.get("AppController"));
				// Returns quietly when no AppController is in the map yet.
				if(controller == null)
				{
					return;
				}

				//un-minimise
				if(controller.getAppFrameView().getFrame().getState() != JFrame.NORMAL)
					controller.getAppFrameView().getFrame().setState(JFrame.NORMAL);

				//to front and focus, even in case of minimise
				controller.getAppFrameView().getFrame().toFront();
				controller.getAppFrameView().getFrame().requestFocus();

				//from the second notification on, offer to end the running instance
				count++;
				// The first notification only raises the window; from the second one on, the user
				// is also asked.
				if (count > 1)
				{
					Object[] options = { "Yes", "No"};
					int answer = JOptionPane.showOptionDialog(null, "TreeView is still running. Would you like to end it?", "Warning",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);

					// OK_OPTION equals YES_OPTION (0), which is the index of "Yes" in options;
					// closing the dialog returns CLOSED_OPTION (-1) and nothing happens.
					if(answer == JOptionPane.OK_OPTION)
						System.exit(0);
				}
			}
		});
	}
}
