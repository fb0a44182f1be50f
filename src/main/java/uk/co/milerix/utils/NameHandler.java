package uk.co.milerix.utils;

/*
 * Class for splitting a full name typed as one text into its parts.
 */
public class NameHandler
{

    /**
     * Method splitName(String name)
     * Splits "Forename(s) Surname" at its last space.
     * @return {given names, surname}, "" for a missing part
     */
    public static String[] splitName(String name)
    {
        String text = name == null ? "" : name.trim().replaceAll("\\s+", " ");
        int space = text.lastIndexOf(' ');
        if (space < 0)
        {
            return new String[] {text, ""};
        }
        return new String[] {text.substring(0, space), text.substring(space + 1)};
    }
}
