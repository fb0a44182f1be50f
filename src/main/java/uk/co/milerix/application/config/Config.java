/*
 * Holds the application's global state in static fields: platform facts read from system
 * properties, the controller map, settings, the database and its connection, and the launched-file
 * address. Constructing it, which Main.initialize does, applies platform look-and-feel tweaks and
 * macOS event handlers. It then creates the Database, fills the controller map, loads settings
 * from the framework's local storage and creates the default project folder. The static helpers
 * that read app, settings or db assume the constructor has run. getApplicationDirectory and
 * getOSId need none of that state, which is why Main.main can call them before launch.
 */
package uk.co.milerix.application.config;

import com.apple.eawt.Application;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import uk.co.milerix.application.Main;
import uk.co.milerix.controllers.AbstractController;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.controllers.TreeViewController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.Database;
import uk.co.milerix.entities.Setting;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.custom.CustomRoundedBorder;

/**
 * Configuration information of this application
 */
public class Config 
{

	private static final Logger logger = Logger.getLogger(Config.class.getName());

	public static final String TV_ADDRESS = "http://www.product-site.example";

	public enum OSId 
	{
		WINDOWS,
		OSX,
		UNIX
	};

	public static final String JAVA_VERSION = System.getProperty("java.version");

	//this must be unique to each application
	private static final String VENDOR_ID = "TreeView";
	/**
	 * Used, with VENDOR_ID, to build the per-user directory paths below.
	 */
	private static final String APPLICATION_ID = "TreeView";

	public static final String appName = "TreeView";
	public static final String corp = "Example Software Ltd";
	public static final String version = "1.3.12";
	/**
	 * Set by the constructor; loadSettings and saveSettings use its context for local storage.
	 */
	public static Main app;

	public static final String appSettingsFileName = "settings.xml";
	/**
	 * Null until loadSettings runs; after that it is never null, because every failure path
	 * assigns a new Setting.
	 */
	public static Setting settings;

	public static Database db = null;
	/**
	 * Assigned only when connectToProjectDatabase succeeds.
	 */
	public static Connection connection = null;

	public static final String os = System.getProperty("os.name");
	public static final String osVersion = System.getProperty("os.version");
	public static final String osArch = System.getProperty("os.arch");
	/**
	 * Lowercased prefix test, so "Mac OS X" gives true.
	 */
	public static final boolean isMac = os.toLowerCase().startsWith("mac os x");

	public static final String currentDir = System.getProperty("user.dir");
	/**
	 * Falls back to "." when the property is unset.
	 */
	public static final String userHomeDir = System.getProperty("user.home", ".");
	/**
	 * Always ends with a separator, so a file name can be appended directly.
	 */
	public static final String tempDir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + File.separator;

	/**
	 * Keyed by controller class name and filled by initControllers; null until the constructor
	 * runs.
	 */
	public static HashMap<String, AbstractController> controllers;

	public static final String separator = System.getProperty("file.separator");

	public static final PrinterJob printerJob = PrinterJob.getPrinterJob();
	/**
	 * Starts as the default page of the shared printer job and is not final, so it can be
	 * replaced.
	 */
	public static PageFormat pageFormat = printerJob.defaultPage();

	/**
	 * An empty string means no file was given; Main sets it from the first launch argument or an
	 * open-files event.
	 */
	public static String launchedFileAddress = "";

	public static final String TV_USER_GUIDE_ADDRESS = "http://www.product-site.example/support/";
	public static final String WATERMARK1 = "Generated using TreeView Free Edition";
	public static final String WATERMARK2 = "Please purchase a license to remove this message";
	/**
	 * Black with alpha 75 of 255, so the watermark is drawn translucent.
	 */
	public static final Color WATERMARK_COLOUR = new Color(0, 0, 0, 75);


	public Config(Main app)
	{
		// Assigned first because setSystemProperty registers it as the macOS handler and
		// loadSettings reads its context.
		Config.app = app;

		// The order below matters: setDefaultDirectory reads settings, so loadSettings must run
		// before it.
		setSystemProperty();

		//init db
		db = new Database();

		//init all controllers
		initControllers();

		//load a previous saved setting
		loadSettings();

		//set Default Projects directory
		setDefaultDirectory();
	}

	/**
	 * On macOS, the screen-menu-bar properties are set only when neither is already set, so values
	 * given at launch win. On other systems, only an os.name of exactly "Windows 7" gets the
	 * Windows tweaks. Only AccessControlException is caught; other exceptions reach the
	 * constructor.
	 */
	private void setSystemProperty()
	{
		if (isMac)
		{
			try
			{
				// These properties are applicable only to Mac. They cannot have any effect on any other OS.
				System.setProperty("swing.aatext", "true");
				if ((System.getProperty("apple.laf.useScreenMenuBar") == null) && (System.getProperty("com.apple.macos.useScreenMenuBar") == null))
				{
					System.setProperty("apple.laf.useScreenMenuBar", "true");
					System.setProperty("com.apple.macos.useScreenMenuBar", "true");
				}

				Application application = Application.getApplication();
				application.setAboutHandler(app);
				application.setPreferencesHandler(app);
				application.setQuitHandler(app);
				application.setOpenFileHandler(app);

				//change table col head for windows style for Mac
				UIManager.put("TableHeader.background", new Color(242, 242, 242));
				UIManager.put( "TableHeader.cellBorder", BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder( 0, 0, 1, 1, new Color( 192, 192, 192)), BorderFactory.createEmptyBorder(3, 3, 3, 3)) );
			}
			catch(AccessControlException e)
			{
				logger.log(Level.WARNING,"mac system property configuration failed", e);
				NetworkUtils.reportError(e, false);
			}
		}
		else if("Windows 7".equals(os))
		{
			// Windows specific
			UIManager.put("TableHeader.background", Color.WHITE);
			UIManager.put("ComboBox.border", new CustomRoundedBorder());
		}
	}

	// create directory
	public static void setDefaultDirectory()
	{
		// If the folder already exists nothing happens; if mkdirs fails, the failure is only
		// logged.
		File fileSystemDir = new File(settings.getDefaultProjectFolder());
		if(!fileSystemDir.exists())
		{
			boolean created = fileSystemDir.mkdirs();
			if(!created)
			{
				logger.log(Level.SEVERE,"Failed to create default project folder.");
			}
		}
	}

	public static void setLaunchedFile(String address)
	{
		launchedFileAddress = address;
	}

	public static String getLaunchedFileAddress()
	{
		return launchedFileAddress;
	}

	public static boolean isLaunchedFileAddressSet()
	{
		// True for any non-empty address.
		return !launchedFileAddress.isEmpty();
	}

	public static String getAppHomeDir()
	{
		// For a home of /home/u this gives /home/u/Documents/ followed by APPLICATION_ID. Only an
		// os.name of exactly "Windows XP" switches to "My Documents"; the macOS branch yields the
		// same path as the default.
		String applicationHomeDir = userHomeDir + separator + "Documents" + separator + APPLICATION_ID;

		if ("Windows XP".equals(os))
		{
			applicationHomeDir = userHomeDir + separator + "My Documents" + separator + APPLICATION_ID;
		}
		else if (os.toLowerCase().startsWith("mac os x"))
		{
			applicationHomeDir = userHomeDir + separator + "Documents" + separator + APPLICATION_ID;
		}

		return applicationHomeDir;
	}

	//init all controllers
	private void initControllers() 
	{
		// Each construction replaces the whole map with fresh controllers.
		controllers = new HashMap<String, AbstractController>();

		controllers.put("AppController", new AppController());
		controllers.put("TreeController", new TreeController());
		controllers.put("TreeViewController", new TreeViewController());
		controllers.put("ListController", new ListController());
		controllers.put("ChartController", new ChartController());
		controllers.put("MapController", new MapController());
		controllers.put("PeopleController", new PeopleController());
		controllers.put("TreeViewTabController", new TreeViewTabController());
	}

	//load a previous saved setting
	public static void loadSettings() 
	{
		try
		{
			// A stored object of another type, or none at all, gives a fresh Setting. Any
			// exception also gives a fresh Setting and is logged but, unlike in saveSettings, not
			// reported.
			Object obj = app.getContext().getLocalStorage().load(appSettingsFileName);

			if (obj instanceof Setting)
			{
				settings = (Setting) obj;
			}
			else
			{
				settings = new Setting();
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"failed to load setting file", ex);
			settings = new Setting();
		}
	}

	//connect to the project database
	public static boolean connectToProjectDatabase() 
	{
		boolean isConnected = false;

		// On failure, connection keeps whatever value it had before.
		if (db.connect())
		{
			connection = db.getConnection();
			isConnected = true;
		}

		return isConnected;
	}

	//disconnect from the project database if connected
	public static void disconnectFromProjectDatabase()
	{
		// Calling this when no connection is open does nothing.
		if (db.isDatabaseConnected())
		{
			db.disconnect();
		}
	}

	//save the settings to local storage
	public static void saveSettings() 
	{
		try
		{
			// On the Mac, clear the tree dates before saving.
			if (isMac)
			{
				List<Tree> trees = settings.getTreeList();

				// Created and timestamp are set to null on each tree in the settings' list before
				// it is written.
				for (Tree tree : trees)
				{
					tree.setCreated(null);
					tree.setTimestamp(null);
				}
			}
			app.getContext().getLocalStorage().save(settings, appSettingsFileName);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"failed to save setting file", ex);
			NetworkUtils.reportError(ex, false);
		}
	}

	public static void setSettingsPreviousProjectAddress(String address)
	{
		settings.setProjectAddress(address);
	}

	/**
	 * With "10.10.5", the first check returns true. Otherwise the second dot-separated part
	 * decides: "10.12" gives 12, which is at least 10, so true; "10.6.8" gives 6, so false. A
	 * version with no dot or a non-numeric part gives false, and any non-Mac system gives false.
	 */
	public static boolean isMac10()
	{
		if(isMac)
		{
			if(osVersion.startsWith("10.10"))
			{
				return true;
			}
		}

		if(isMac)
		{
			// Forward compatibility e.g. 10.11 onwards
			String[] versions = osVersion.split("\\.");
			if(versions.length > 1)
			{
				try
				{
					int v = Integer.parseInt(versions[1]);
					if(v < 10)
						return false;
					else
						return true;
				}
				catch(Exception e)
				{
					return false;
				}
			}
		}
		return false;
	}

	//This is where overall application files is written
	public static File getApplicationDirectory()
	{
		// Returns null when user.home cannot be read or is unset; callers must check, as Main.main
		// does. The directory is only named here, never created.
		File directory = null;
		String userHome = null;

		try
		{
			userHome = System.getProperty("user.home");
		}
		catch(SecurityException ex)
		{
			logger.log(Level.WARNING,"Failed to get user home.", ex);
		}


		if(userHome != null)
		{
			Config.OSId osId = getOSId();
			if(osId == Config.OSId.WINDOWS)
			{
				File appDataDir = null;
				try
				{
					String appDataEV = System.getenv("APPDATA");
					// An unset or empty APPDATA falls through to the Application Data path under
					// the user home.
					if((appDataEV != null) && (appDataEV.length() > 0))
					{
						appDataDir = new File(appDataEV);
					}
				}
				catch(SecurityException ex)
				{
					logger.log(Level.WARNING,"Failed to get app data folder.", ex);
				}

				// Note: Looking for new app data folder "C:\Users\[Username]\AppData\Roaming\[Company Name]\[Product Name]\
				// Note: Looking for old app data folder "C:\Users\[Username]\Application Data\[Company Name]\[Product Name]\
				if((appDataDir != null) && (appDataDir.isDirectory()))
				{
					// Backslash separators are built in, which fits because this branch runs only
					// on Windows.
					String path = VENDOR_ID + "\\" + APPLICATION_ID + "\\";
					directory = new File(appDataDir, path);
				}
				else
				{
					// For older versions of Windows e.g. Windows XP
					String path = "Application Data\\" + VENDOR_ID + "\\" + APPLICATION_ID + "\\";
					directory = new File(userHome, path);
				}
			}
			else if(osId == Config.OSId.OSX)
			{
				// Unlike the Windows path, this one contains VENDOR_ID only, with no
				// APPLICATION_ID below it.
				String path = "Library/Application Support/" + VENDOR_ID + "/";
				directory = new File(userHome, path);
			}
			else
			{
				// Unix; linux and solaris
				String path = "." + VENDOR_ID + "/";
				// For example, with a home of /home/u this gives /home/u/. followed by VENDOR_ID.
				directory = new File(userHome, path);
			}
		}

		return directory;
	}

	/** Returns operating system identifier, UNIX if it is not recognised. */
	public static OSId getOSId()
	{
		// The macOS test is a lowercased prefix match, while the Windows test is a case-sensitive
		// "contains". Any other name, or none, gives UNIX; for example, "Linux" gives UNIX.
		PrivilegedAction<String> doGetOSName = new PrivilegedAction<String>()
		{
			@Override
			public String run()
			{
				return System.getProperty("os.name");
			}
		};

		// read the os name with privileges
		OSId id = OSId.UNIX;
		String osName = AccessController.doPrivileged(doGetOSName);
		if(osName != null)
		{
			if(osName.toLowerCase().startsWith("mac os x"))
			{
				id = OSId.OSX;
			}
			else if(osName.contains("Windows"))
			{
				id = OSId.WINDOWS;
			}
		}

		return id;
	}
}
