package uk.co.milerix.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/*
 * Static helpers shared by the whole program: regular expression matching,
 * month names, file names, the lists offered in the dialogs, chart images
 * stored as text and the images and icons of the views.
 */
public class Utils
{

    private static final Logger logger = Logger.getLogger(Utils.class.getName());

    private static final String IMAGES = "resources/images/";

    // images
    public static final Image IMAGE_FRAME = image("frame.png");
    public static final Image IMAGE_MALE = image("male.png");
    public static final Image IMAGE_FEMALE = image("female.png");
    public static final Image IMAGE_UNKNOWN = image("unknown.jpg");
    public static final Image IMAGE_SEARCH = image("search.png");
    public static final Image IMAGE_CURSOR_ADD_WIDGET = image("cursor_add_widget.png");

    // table icons
    public static final ImageIcon IMAGE_KEY = icon("key.png");
    public static final ImageIcon IMAGE_OPENED = icon("opened.png");
    public static final ImageIcon IMAGE_CHECKED = icon("checked.png");

    // list and tree icons
    public static final ImageIcon TREE_LIST_ICON = icon("tree_list.png");
    public static final ImageIcon TREE_LIST_ICON_SELECTED = icon("tree_list_selected.png");
    public static final ImageIcon HOME_ICON = icon("home.png");
    public static final ImageIcon HELP_ICON = icon("help.png");
    public static final ImageIcon SOURCE_ICON = icon("source.png");
    public static final ImageIcon SOURCE_ICON_SELECTED = icon("source_selected.png");
    public static final ImageIcon REPOSITORY_ICON = icon("repository.png");
    public static final ImageIcon REPOSITORY_ICON_SELECTED = icon("repository_selected.png");
    public static final ImageIcon NOTE_ICON = icon("note.png");
    public static final ImageIcon NOTE_ICON_SELECTED = icon("note_selected.png");
    public static final ImageIcon MEDIA_ICON = icon("media.png");
    public static final ImageIcon MEDIA_ICON_SELECTED = icon("media_selected.png");
    public static final ImageIcon CHART_ICON = icon("chart.png");
    public static final ImageIcon CHART_ICON_SELECTED = icon("chart_selected.png");
    public static final ImageIcon PERSON_ICON = icon("person.png");
    public static final ImageIcon LOCATION_ICON = icon("location.png");
    public static final ImageIcon TREE_ICON = icon("tree.png");

    // menu icons
    public static final ImageIcon IMAGE_PEDIGREE = icon("pedigree.png");
    public static final ImageIcon IMAGE_FAMILY = icon("family.png");
    public static final ImageIcon IMAGE_EDIT = icon("edit.png");
    public static final ImageIcon IMAGE_ADD = icon("add.png");
    public static final ImageIcon IMAGE_HOURGLASS = icon("hourglass.png");
    public static final ImageIcon IMAGE_ANCESTORS = icon("ancestors.png");
    public static final ImageIcon IMAGE_DESCENDANTS = icon("descendants.png");
    public static final ImageIcon IMAGE_RELATIONSHIP = icon("relationship.png");
    public static final ImageIcon IMAGE_FULL = icon("full.png");
    public static final ImageIcon IMAGE_FAN = icon("fan.png");
    public static final ImageIcon IMAGE_RESEARCH = icon("research.png");
    public static final ImageIcon IMAGE_DELETE = icon("delete.png");
    public static final ImageIcon IMAGE_UNLINK = icon("unlink.png");
    public static final ImageIcon IMAGE_DEFAULT = icon("default.png");

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"};

    private static final HashMap<String, String> monthByDigit = new HashMap<String, String>();
    private static final HashMap<String, String> digitByMonth = new HashMap<String, String>();
    private static final HashMap<String, String> monthNameByMonth = new HashMap<String, String>();

    static
    {
        for (int i = 0; i < MONTHS.length; i++)
        {
            String digit = String.format("%02d", i + 1);
            monthByDigit.put(digit, MONTHS[i]);
            digitByMonth.put(MONTHS[i].toUpperCase(), digit);
            monthNameByMonth.put(MONTHS[i].toUpperCase(), MONTH_NAMES[i]);
        }
        monthByDigit.put("00", "Abt");
        monthNameByMonth.put("ABT", "About");
    }

    private static ImageIcon icon(String name)
    {
        return new ImageIcon(Utils.class.getResource(IMAGES + name));
    }

    private static Image image(String name)
    {
        return icon(name).getImage();
    }

    /**
     * Method pregMatch(String regex, String subject)
     * Finds the first match of regex in subject, like PHP's preg_match.
     * @return the whole match followed by its groups (empty groups as ""); empty if nothing matches
     */
    public static List<String> pregMatch(String regex, String subject)
    {
        List<String> groups = new ArrayList<String>();
        Matcher matcher = Pattern.compile(regex).matcher(subject == null ? "" : subject);
        if (matcher.find())
        {
            for (int i = 0; i <= matcher.groupCount(); i++)
            {
                groups.add(matcher.group(i) == null ? "" : matcher.group(i));
            }
        }
        return groups;
    }

    /**
     * Method lookupMonth(String digit)
     * Returns the short month name of a two digit month ("07" gives "Jul", "00" gives "Abt"), else "".
     */
    public static String lookupMonth(String digit)
    {
        String month = monthByDigit.get(digit);
        return month == null ? "" : month;
    }

    /**
     * Method lookupMonthString(String month)
     * Returns the full month name of a short one ("Jul" gives "July"), else the given text.
     */
    public static String lookupMonthString(String month)
    {
        String name = month == null ? null : monthNameByMonth.get(month.toUpperCase());
        return name == null ? month : name;
    }

    /**
     * Method lookupMonthDigit(String month)
     * Returns the two digit month of a short month name ("Jul" gives "07"), else "".
     */
    public static String lookupMonthDigit(String month)
    {
        String digit = month == null ? null : digitByMonth.get(month.toUpperCase());
        return digit == null ? "" : digit;
    }

    /** The days offered by the date combo boxes, "" first for any day. */
    public static String[] getDays()
    {
        String[] days = new String[32];
        days[0] = "";
        for (int i = 1; i <= 31; i++)
        {
            days[i] = Integer.toString(i);
        }
        return days;
    }

    /** The months offered by the date combo boxes, "" first for any month. */
    public static String[] getMonths()
    {
        String[] months = new String[MONTHS.length + 1];
        months[0] = "";
        System.arraycopy(MONTHS, 0, months, 1, MONTHS.length);
        return months;
    }

    /** The GEDCOM pedigree linkage types (PEDI) of a child, the default first. */
    public static String[] getPedigrees()
    {
        return new String[] {"birth", "adopted", "foster"};
    }

    /** The GEDCOM certainty assessments (QUAY 0-3) of a citation, "" for none. */
    public static String[] getQualities()
    {
        return new String[] {"", "0", "1", "2", "3"};
    }

    /**
     * Method getExtension(File file)
     * @return the lower case extension of the file name, null if it has none
     */
    public static String getExtension(File file)
    {
        return getExtension(file.getName());
    }

    public static String getExtension(String fileName)
    {
        int i = fileName.lastIndexOf('.');
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (i > separator + 1 && i < fileName.length() - 1)
        {
            return fileName.substring(i + 1).toLowerCase();
        }
        return null;
    }

    public static boolean isFileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteDir(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteDir(child);
            }
        }
        if (!dir.delete())
        {
            logger.log(Level.WARNING, "could not delete {0}", dir);
        }
    }

    /** A name no other temporary file or folder has. */
    public static String getUniqueName()
    {
        return "TreeView" + UUID.randomUUID().toString().replace("-", "");
    }

    /** A random id for a placeholder person of a diagram, far above the ids of the database. */
    public static int getRandomNumber()
    {
        return ThreadLocalRandom.current().nextInt(1000000000, Integer.MAX_VALUE);
    }

    /** Logs and returns the memory in use, in bytes. */
    public static long getSystemMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        logger.log(Level.FINE, "memory used: {0} MB of {1} MB", new Object[] {used / (1024 * 1024), runtime.maxMemory() / (1024 * 1024)});
        return used;
    }

    /**
     * Method getEncodedImage(Image image)
     * @return the image as Base64 text of a PNG, "" for no image
     */
    public static String getEncodedImage(Image image)
    {
        if (image == null)
        {
            return "";
        }
        BufferedImage bufferedImage;
        if (image instanceof BufferedImage)
        {
            bufferedImage = (BufferedImage) image;
        }
        else
        {
            Image loaded = new ImageIcon(image).getImage();
            bufferedImage = new BufferedImage(Math.max(1, loaded.getWidth(null)), Math.max(1, loaded.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bufferedImage.createGraphics();
            g.drawImage(loaded, 0, 0, null);
            g.dispose();
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
        catch (IOException ex)
        {
            logger.log(Level.SEVERE, "image encoding failed", ex);
            return "";
        }
    }

    /**
     * Method getDecodedImage(String data)
     * @return the image of Base64 text made by getEncodedImage, null if it is not one
     */
    public static Image getDecodedImage(String data)
    {
        try
        {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
        }
        catch (IOException | IllegalArgumentException ex)
        {
            logger.log(Level.SEVERE, "image decoding failed", ex);
            return null;
        }
    }
}
