/*
 * Starts a desktop application by choosing a folder of jars and handing it to ApplicationLauncher.
 * main first attaches a log file inside a per-user, OS-specific folder. It then asks
 * getLaunchDirectory for a version folder under that per-user folder, retries with the lib folder
 * under the working directory if that launch throws, and shows an error dialog if neither returns
 * normally. Version selection prefers a version named in an optional properties file. Otherwise it
 * scans subfolders named major.minor.revision for the newest one above CURRENT_VERSION that holds
 * the core jar.
 */
package uk.co.milerix.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.sf.anathema.ApplicationLauncher;

public class Bootstrap {
    /**
     * Version bundled with this launcher. getLatestVersion starts from it, so the folder scan only
     * picks a strictly newer version, and the search loop stops once nothing newer is left.
     */
    private static final Version CURRENT_VERSION = new Version(1, 3, 12);

    private static final Logger LOGGER = Logger.getLogger(Bootstrap.class.getName());

    private static final String VENDOR_ID = "TreeView";
    private static final String APPLICATION_ID = "TreeView";
    /**
     * Read from the per-user folder; its application.version key names a version folder to try
     * before scanning.
     */
    private static final String propertiesName = APPLICATION_ID + ".properties";
    public static final String MAIN_CLASS = "uk.co.milerix.application.MainProvider";
    public static final String MAIN_METHOD = "start";

    /**
     * Only chooses which per-user folder layout getApplicationDirectory builds; any OS not
     * recognised as macOS or Windows is treated as UNIX.
     */
    private enum OSId {

        WINDOWS, OSX, UNIX;
    }

    public static void main(final String[] arguments) throws Exception {

        //Logging
        File applicationFolder = getApplicationDirectory();
        // Null when user.home cannot be read, in which case no log file is added.
        if (applicationFolder != null) {
            try {
                // Failure here is not checked; the FileHandler constructor then throws, and the
                // catch below keeps a logging problem from stopping the launch.
                applicationFolder.mkdirs();
                Handler fh = new FileHandler(applicationFolder.getAbsolutePath()
                        + File.separator + APPLICATION_ID + ".log");
                // Attaching to the root logger ("") sends records from every logger, including the
                // launched application's, to the file.
                Logger.getLogger("").addHandler(fh);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "cannot add a log file handler", ex);
            }
        }

        //Application Launch
        boolean isLaunched = false;
        // The folder from getLaunchDirectory may itself be the default lib folder when no usable
        // version folder is found.
        try {
            final String directory = getLaunchDirectory();
            final File folder = new File(directory);
            ApplicationLauncher.loadFromFolder(folder).launch(MAIN_CLASS, MAIN_METHOD, arguments);
            // Set only when launch returns without throwing.
            isLaunched = true;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to launch the version app", ex);
            try {
                // Retry from lib under the working directory, e.g. /opt/app/lib/ when user.dir is
                // /opt/app.
                final File folder = new File(getDefaultDirectoryAddress());
                ApplicationLauncher.loadFromFolder(folder).launch(MAIN_CLASS, MAIN_METHOD, arguments);
                isLaunched = true;

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Failed to launch default appliaction version", e);
                isLaunched = false;
            }
        } finally {
            // The finally block runs on both paths, but the dialog appears only when neither
            // launch attempt returned normally.
            if (!isLaunched) {
                try {
                    // The system look and feel is set before the dialog so it matches the
                    // platform; a failure only logs a warning.
                    final String name = UIManager.getSystemLookAndFeelClassName();
                    UIManager.setLookAndFeel(name);
                } catch (Exception e) {
                    final String s = "Couldn't set system LookandFeel";
                    LOGGER.log(Level.WARNING, s, e);
                }

                JOptionPane.showMessageDialog(null, "Failed to launch "
                        + VENDOR_ID + ". Please re-install " + VENDOR_ID
                        + " or contact us at support@mail.example.");
            }
        }
    }

    /**
     * Returns an empty Properties when the file is missing or cannot be read. Errors are logged,
     * not thrown, so the caller tests isEmpty instead of catching.
     */
    private static Properties loadProperties(String propertyLocation) {
        final Properties properties = new Properties();

        final File propertiesFile = new File(propertyLocation);
        if (propertiesFile.exists()) {
            try {
                final InputStream input = new FileInputStream(propertiesFile);
                try {
                    properties.load(input);
                    input.close();
                } catch (final IOException ex) {
                    Logger.getLogger(Bootstrap.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (final FileNotFoundException ex) {
                Logger.getLogger(Bootstrap.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return properties;
    }

    /**
     * Builds the per-user folder path without creating it, and returns null only when user.home is
     * unavailable. For example, with home /Users/a on macOS the result is
     * /Users/a/Library/Application Support/ followed by VENDOR_ID.
     */
    private static File getApplicationDirectory() {
        File directory = null;
        String userHome = null;
        try {
            userHome = System.getProperty("user.home");
        } catch (SecurityException ignore) {
        }
        if (userHome != null) {
            final OSId osId = getOSId();
            if (osId == OSId.WINDOWS) {
                File appDataDir = null;
                try {
                    final String appDataEV = System.getenv("APPDATA");
                    if (appDataEV != null && appDataEV.length() > 0) {
                        appDataDir = new File(appDataEV);
                    }
                } catch (SecurityException ignore) {
                }
                // APPDATA is used only when it names an existing directory; otherwise the older
                // "Application Data" folder under home is used.
                if (appDataDir != null && appDataDir.isDirectory()) {
                    String path = VENDOR_ID + "\\" + APPLICATION_ID + "\\";
                    directory = new File(appDataDir, path);
                } else {
                    String path = "Application Data\\" + VENDOR_ID + "\\" + APPLICATION_ID + "\\";
                    directory = new File(userHome, path);
                }
            } else if (osId == OSId.OSX) {
                String path = "Library/Application Support/" + VENDOR_ID + "/";
                directory = new File(userHome, path);
            } else {
                // On other systems this is a hidden folder under home, named with a dot before
                // VENDOR_ID.
                String path = "." + VENDOR_ID + "/";
                directory = new File(userHome, path);
            }
        }
        return directory;
    }

    /**
     * Lib folder under the working directory, with a trailing separator.
     */
    private static String getDefaultDirectoryAddress() {
        return System.getProperty("user.dir")
                + File.separator + "lib" + File.separator;

    }

    /**
     * Starts from the lib folder and replaces it only when a version folder containing the core
     * jar is found.
     */
    private static String getLaunchDirectory() {
        String launchDirectoryAddress = getDefaultDirectoryAddress();

        final File directory = getApplicationDirectory();
        if (directory != null) {

            boolean latestVersionAvailable = false;

            // Candidates are collected before the properties are read, so a named version whose
            // jar is missing can be dropped from them.
            List<Version> versions = getAllVersions(directory);
            final String directoryAddress = directory.getAbsolutePath();
            final Properties props = loadProperties(directoryAddress
                    + File.separator + propertiesName);
            if (!props.isEmpty()) {
                final String versionProp = props.getProperty("application.version");
                // A named version whose jar exists is used directly, even if it is older than
                // CURRENT_VERSION, and the scan is skipped.
                if (!versionProp.isEmpty()
                        && jarFileExists(directoryAddress, versionProp)) {

                    latestVersionAvailable = true;
                    launchDirectoryAddress = directoryAddress + File.separator + versionProp
                            + File.separator;
                } else if (!versionProp.isEmpty() && !versionProp.isEmpty()) {
                    Version remove = null;
                    for (Version version : versions) {
                        if (version.asString().equals(versionProp)) {
                            remove = version;
                            break;
                        }
                    }
                    versions.remove(remove);
                }
            }

            if (!latestVersionAvailable) {
                // Each pass takes the newest candidate. The loop ends when that is CURRENT_VERSION
                // (nothing newer remains) or when its jar exists, and each failing pass removes
                // one candidate. Example: with 1.3.14 lacking the jar and 1.3.13 having it, the
                // first pass drops 1.3.14 and the second picks folder 1.3.13.
                while (true) {
                    final Version latest = getLatestVersion(versions);

                    // Versions are compared by string because Version defines no equals.
                    if (latest.asString().equals(CURRENT_VERSION.asString())) {
                        break;
                    }

                    if (jarFileExists(directoryAddress, latest.asString())) {
                        launchDirectoryAddress = directoryAddress
                                + File.separator + latest.asString()
                                + File.separator;
                        break;
                    } else {
                        Version remove = null;
                        for (Version version : versions) {
                            if (version.asString().equals(latest.asString())) {
                                remove = version;
                                break;
                            }
                        }
                        versions.remove(remove);
                    }
                }

            }
        }
        return launchDirectoryAddress;
    }

    /**
     * Example: directory /home/a/.v and version 1.4.0 check /home/a/.v/1.4.0/ followed by
     * APPLICATION_ID and "-core.jar".
     */
    private static boolean jarFileExists(String directory, String versionAsString) {
        final String versionFolderAddress = directory + File.separator
                + versionAsString + File.separator;
        final String versionJar = versionFolderAddress + APPLICATION_ID + "-core.jar";
        final File versionJarFile = new File(versionJar);
        return versionJarFile.exists();
    }

    /**
     * Keeps only subfolders whose names parse in createVersionFromString. Names such as "logs" or
     * "1.4" throw there and are skipped.
     */
    private static List<Version> getAllVersions(File directory) {
        final List<Version> versions = new ArrayList<Version>();

        // A null argument is replaced with the per-user folder, which itself may be null.
        if (directory == null) {
            directory = getApplicationDirectory();
        }
        if (directory != null) {

            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    Version version;
                    try {
                        version = createVersionFromString(file.getName());
                        versions.add(version);
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        return versions;
    }

    /**
     * Returns CURRENT_VERSION when no candidate is strictly greater. Among equal candidates, the
     * first one in the list wins.
     */
    private static Version getLatestVersion(List<Version> versions) {
        Version latestVersion = CURRENT_VERSION;

        for (Version version : versions) {
            if (version.isGreaterThan(latestVersion)) {
                latestVersion = version;
            }
        }
        return latestVersion;
    }

    private static Version createVersionFromString(String version) {
        //Version Format: major.minor.revision
        final String[] versionArray = version.split("\\.");
        return new Version(Integer.valueOf(versionArray[0]), Integer.valueOf(versionArray[1]),
                Integer.valueOf(versionArray[2]));
    }

    /**
     * The os.name property is read inside a privileged action. macOS is matched by a
     * case-insensitive prefix, and Windows by a case-sensitive substring; a null name gives UNIX.
     */
    private static OSId getOSId() {
        final PrivilegedAction<String> doGetOSName = new PrivilegedAction<String>() {
            @Override
            public String run() {
                return System.getProperty("os.name");
            }
        };
        OSId id = OSId.UNIX;
        final String osName = AccessController.doPrivileged(doGetOSName);
        if (osName != null) {
            if ((osName.toLowerCase()).startsWith("mac os x")) {
                id = OSId.OSX;
            } else if (osName.contains("Windows")) {
                id = OSId.WINDOWS;
            }
        }
        return id;
    }

    /**
     * An application version: major.minor.revision
     */
    public static class Version {

        private final int major;
        private final int minor;
        private final int revision;

        public Version(int major, int minor, int revision) {
            this.major = major;
            this.minor = minor;
            this.revision = revision;
        }

        public String asString() {
            return major + "." + minor + "." + revision;
        }

        /**
         * Compares major, then minor, then revision numerically, so 1.10.0 beats 1.9.5; equal
         * versions return false.
         */
        public boolean isGreaterThan(Version other) {
            if (major != other.major) {
                return major > other.major;
            }
            if (minor != other.minor) {
                return minor > other.minor;
            }
            return revision > other.revision;
        }
    }
}
