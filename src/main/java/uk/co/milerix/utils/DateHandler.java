/*
 * Turns free-text dates into an eight-digit YYYYMMDD string whose integer value sorts in date
 * order, using 00 for an unknown day or month and 0000 for an unknown year, and turns such strings
 * back into display text in the configured date format. parse fills the shared fields factDate,
 * isRecognised, day, month and year, and the getters read them. getFormattedDate resets the same
 * fields and refills them with display values. The range and qualifier methods (between, from,
 * quarter, about, circa and text with a time) strip their keywords and hand each remaining piece
 * to parse or parseQuarterDate. They read each parse result from the fields before the next parse
 * overwrites it, so any caller must also read results before its next parse or format call on the
 * same instance.
 */
package uk.co.milerix.utils;

import java.util.HashMap;
import java.util.List;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Setting;

/*
 * Class for managing dates: parsing date strings, reformatting dates to string
 * and inverting dates to integer
 * 
 * Original date string is expected to be in BDM format : dd/mm/yyyy
 * normalised date format : YYYYMMDD. This is used for sorting by date.
 * 
 */
public class DateHandler
{

    /**
     * Created on the first getInstance call and returned by every later call; the public
     * constructor can still make separate instances, each with its own parse state.
     */
    private static DateHandler instance = null;
    
    /**
     * Set to 1 only at the end of a parse branch that builds a normalised date; init puts it back
     * to 0, so after getFormattedDate it reads 0 whatever the previous parse gave.
     */
    private short isRecognised;       //1: if factDate format is dtYYMMDD, else 0.    
    /**
     * Holds the raw input (null becomes "") when parse recognises nothing, the normalised digits
     * when it succeeds, and "" after init.
     */
    private String factDate;          //normalised date format : YYYYMMDD    
    /**
     * day, month and year hold digit strings while parse runs and can be left partly filled when a
     * branch rejects the input; getFormattedDate overwrites them with display parts, such as "Jan"
     * for the month and "" for year 0000.
     */
    private String day;               //DD
    private String month;             //MM
    private String year;              //YYYY
    /**
     * One map serves both directions: upper-case three-letter names to two-digit numbers for
     * parse, and two-digit numbers to title-case names for getFormattedDate.
     */
    private HashMap<String, String> monthDictionary;
    
    /**
     * Method getInstance()
     * Returns an instance of date handler.
     * @return
     */
    public static DateHandler getInstance()
    {
        // Locking on the class makes concurrent first calls create a single instance; the lock
        // covers creation only, and the later calls that fill the shared fields run without it.
        synchronized (DateHandler.class)
        {
            if (instance == null)
            {
                instance = new DateHandler();
            }
        }
        return instance;
    }
    
    public DateHandler()
    {
        // The dictionary is built before init so it exists for any later parse or format call;
        // init itself only clears the per-call fields.
        initialiseMonthDictionary();
        init();
    }
    
    private void init()
    {
        // Clears every per-call field so nothing from an earlier parse or format call carries into
        // the next; parse and getFormattedDate both begin with it.
        isRecognised = 0; 
        factDate = "";
        day = "";
        month = "";
        year = "";
    }
    /**
     * Method initialiseMonthDictionary()
     * Initialise month dictionary that map month str to number and reverse.
     */
    private void initialiseMonthDictionary()
    {
        monthDictionary = new HashMap<String, String>();
        monthDictionary.put("JAN", "01");
        monthDictionary.put("FEB", "02");
        monthDictionary.put("MAR", "03");
        monthDictionary.put("APR", "04");
        monthDictionary.put("MAY", "05");
        monthDictionary.put("JUN", "06");
        monthDictionary.put("JUL", "07");
        monthDictionary.put("AUG", "08");
        monthDictionary.put("SEP", "09");
        monthDictionary.put("OCT", "10");
        monthDictionary.put("NOV", "11");
        monthDictionary.put("DEC", "12");
        // ABT maps to the unknown-month marker 00, so "Abt 2013" parses as 20130000, and 00 maps
        // back to "Abt" when formatting.
        monthDictionary.put("ABT", "00");
        
        monthDictionary.put("01", "Jan");
        monthDictionary.put("02", "Feb");
        monthDictionary.put("03", "Mar");
        monthDictionary.put("04", "Apr");
        monthDictionary.put("05", "May");
        monthDictionary.put("06", "Jun");
        monthDictionary.put("07", "Jul");
        monthDictionary.put("08", "Aug");
        monthDictionary.put("09", "Sep");
        monthDictionary.put("10", "Oct");
        monthDictionary.put("11", "Nov");
        monthDictionary.put("12", "Dec");
        monthDictionary.put("00", "Abt");
      
    }
    
    /**
     * Checks an English ordinal suffix against the day digits, and an absent suffix passes. 11, 12
     * and 13 need "th", other days ending in 1, 2 or 3 need "st", "nd" or "rd", and all remaining
     * days need "th". For example 21st and 13th pass, while 1th and 4st fail. The comparisons are
     * exact and lower case, and a padded day such as 01 ends in 1, so it needs "st".
     */
    private boolean isValidOrdinalSuffix(String day, String ordinalSuffix)
    {
        if (ordinalSuffix == null || ordinalSuffix.isEmpty()) return true;
        
        // This check comes before the last-digit rules because 11, 12 and 13 end in 1, 2 and 3 yet
        // take "th".
        if ((day.equals("11") || day.equals("12") || day.equals("13")) && !ordinalSuffix.equals("th"))
        {
            return false;
        }
        
        if ((day.equals("11") || day.equals("12") || day.equals("13")) && ordinalSuffix.equals("th"))
        {
            return true;
        }
        
        if ((day.endsWith("1") && !ordinalSuffix.equals("st")) ||
            (day.endsWith("2") && !ordinalSuffix.equals("nd")) ||
            (day.endsWith("3") && !ordinalSuffix.equals("rd")))
        {
            return false;
        }
        
        // A day ending in 1, 2 or 3 that reaches this point has already matched its suffix; any
        // other day passes only with "th".
        if ((day.endsWith("1") || day.endsWith("2") || day.endsWith("3")) || ordinalSuffix.equals("th"))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Method parse(String factDateStr)
     * Parses the date string to ymd format.
     * @param factDateStr
     */
    public void parse(String factDateStr)
    {
        // Resetting first means a rejected input leaves isRecognised at 0 instead of the previous
        // call's 1.
        init();
        
        // The factDateStr is dateStr
        factDate = (factDateStr == null) ? "" : factDateStr;
        List<String> properDate = null;

        // The copy is what gets rewritten, so factDate keeps the raw text unless a branch
        // succeeds.
        String tempFactDate = factDate;
        tempFactDate = tempFactDate.trim();
        // Full month names are shortened first because every name-based pattern below expects
        // exactly three characters, so "5 January 2013" becomes "5 Jan 2013".
        tempFactDate = normaliseMonth(tempFactDate);
        // Unknown digits written as ? become 0, so "19??" is read as the year 1900 and gives
        // 19000000; an empty string or one made only of zeros skips the replacement.
        if (!tempFactDate.replaceAll("0", "").isEmpty())
        {
            tempFactDate = tempFactDate.replaceAll("\\?", "0");
        }

        // Patterns are tried top to bottom. Every branch except the year-only one returns once its
        // pattern matches, even if its own checks then reject the input, so later patterns never
        // see that string. Any exception from the matching helpers is caught below and leaves the
        // fields as they stood when it was thrown.
        try
        {
            // Day-first with a month name, such as "1st Jan 2013": one or two digits, an optional
            // ordinal suffix, any three characters taken as the month, then a four-digit year.
            properDate = Utils.pregMatch("(?i)^([0-9]{1,2})(?:st|nd|rd|th)?\\s+(.{3})\\s+([0-9]{4})$", tempFactDate); //01 Jan 2013
            if (!properDate.isEmpty())
            {
                day = Utils.pregMatch("^([0-9]{1,2})", tempFactDate).get(0);
                // The suffix is the first st, nd, rd or th that is followed by whitespace, trimmed
                // before it is checked.
                List<String> ordinals = Utils.pregMatch("(?i)(st|nd|rd|th)\\s+", tempFactDate);
                String ordinalSuffix = !ordinals.isEmpty() ? ordinals.get(0).trim() : "";
                // The month is the three characters between single spaces, looked up in upper
                // case, so "jan" and "JAN" both give 01.
                month = Utils.pregMatch(" (.{3}) ", tempFactDate).get(0).trim();
                year = Utils.pregMatch("([0-9]{4})$", tempFactDate).get(0);

                if (!isValidOrdinalSuffix(day, ordinalSuffix)) return;
                // A three-character word that is not in the dictionary leaves isRecognised at 0,
                // and the branch still returns below.
                if (monthDictionary.containsKey(month.toUpperCase()))
                {
                    month = monthDictionary.get(month.toUpperCase());
                    // Day zero is refused here even though an unknown day is stored as 00 by the
                    // month/year branch, so "0 Jan 2013" is not recognised.
                    if (day.equals("0") || day.equals("00")) return;

                    // A single digit is padded so the result keeps eight digits; a two-digit day
                    // is only bounded by 31, not by the month's length.
                    if (day.length() == 1)
                    {
                        day = "0" + day;
                    }
                    else
                    {
                        try
                        {
                            int dayDigit = Integer.parseInt(day);
                            if (dayDigit > 31) return;
                        }
                        catch (Exception ex)
                        {
                            return;
                        }
                    }

                    // Year, then month, then day, so "1st Jan 2013" becomes 20130101 and both
                    // string and integer order follow date order.
                    tempFactDate = year + month + day;
                    factDate = tempFactDate;
                    isRecognised = 1;
                }

                return;
            }

            // Month-first with a comma before the year, such as "Jan 1st, 2013", or "January 5th,
            // 2013" once month names are shortened; spaces around the comma are optional.
            properDate = Utils.pregMatch("(?i)^\\s?(.{3})\\s+([0-9]{1,2})(?:st|nd|rd|th)?\\s?,\\s?([0-9]{4})$", tempFactDate); // jan 1st, 2013
            if (!properDate.isEmpty())
            {
                day = Utils.pregMatch("\\s+([0-9]{1,2})(?:st|nd|rd|th)?\\s?,", tempFactDate).get(0);
                // Removing the suffix letters and the comma leaves just the day digits, so "5th,"
                // becomes 5.
                day = day.replaceAll("(st|nd|rd|th|,)", "").trim();

                List<String> ordinals = Utils.pregMatch("(?i)(st|nd|rd|th)\\s?", tempFactDate);
                String ordinalSuffix = !ordinals.isEmpty() ? ordinals.get(0).trim() : "";
                month = Utils.pregMatch("^\\s?(.{3})\\s+", tempFactDate).get(0).trim();
                year = Utils.pregMatch(",\\s?([0-9]{4})$", tempFactDate).get(0);
                year = year.replaceAll(",", "");
                year = year.trim();

                // Same checks as the day-first branch: suffix, month name, zero day, padding and
                // the bound of 31. "Jan 5th, 2013" ends as 20130105.
                if (!isValidOrdinalSuffix(day, ordinalSuffix)) return;
                if (monthDictionary.containsKey(month.toUpperCase()))
                {
                    month = monthDictionary.get(month.toUpperCase());
                    if (day.equals("0") || day.equals("00")) return;

                    if (day.length() == 1)
                    {
                        day = "0" + day;
                    }
                    else
                    {
                        try
                        {
                            int dayDigit = Integer.parseInt(day);
                            if (dayDigit > 31) return;
                        }
                        catch (Exception ex)
                        {
                            return;
                        }
                    }

                    tempFactDate = year + month + day;
                    factDate = tempFactDate;
                    isRecognised = 1;
                }

                return;
            }

            // All-numeric day-first form with / or . separators. Each separator is matched on its
            // own, so "5/3.2013" is accepted too, and "5/3/2013" gives 20130305.
            properDate = Utils.pregMatch("^([0-9]{1,2})(/|\\.)([0-9]{1,2})(/|\\.)([0-9]{4})$", tempFactDate); //01.01.2013 or 01/01/2013
            if (!properDate.isEmpty())
            {
                day = Utils.pregMatch("^([0-9]{1,2})(/|\\.)", tempFactDate).get(0);
                day = day.replaceAll("[/\\.]", "").trim();
                month = Utils.pregMatch("(/|\\.)([0-9]{1,2})(/|\\.)", tempFactDate).get(0);
                month = month.replaceAll("[/\\.]", "").trim();
                year = Utils.pregMatch("([0-9]{4})$", tempFactDate).get(0);

                // Day 0 is refused, but a month of 0 or 00 passes the checks below and is stored
                // as 00, the unknown-month marker.
                if (day.equals("0") || day.equals("00")) return;

                if (day.length() == 1)
                {
                    day = "0" + day;
                }
                else
                {
                    try
                    {
                        int dayDigit = Integer.parseInt(day);
                        if (dayDigit > 31) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                // Months are bounded only by 12, so a month-first string such as "3/13/2013" fails
                // here and leaves isRecognised at 0.
                if (month.length() == 1)
                {
                    month = "0" + month;
                }
                else
                {
                    try
                    {
                        int monthDigit = Integer.parseInt(month);
                        if (monthDigit > 12) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                tempFactDate = year + month + day;
                factDate = tempFactDate;
                isRecognised = 1;

                return;
            }

            // ISO order year-month-day, with optional single spaces around the hyphens, so
            // "2013-1-5" gives 20130105.
            properDate = Utils.pregMatch("^\\s?([0-9]{4})\\s?-\\s?([0-9]{1,2})\\s?-\\s?([0-9]{1,2})$", tempFactDate); //2013-01-01
            if (!properDate.isEmpty())
            {
                day = Utils.pregMatch("-\\s?([0-9]{1,2})$", tempFactDate).get(0);
                day = day.replaceAll("[-]", "").trim();
                month = Utils.pregMatch("-\\s?([0-9]{1,2})\\s?-", tempFactDate).get(0);
                month = month.replaceAll("[-]", "").trim();
                year = Utils.pregMatch("^\\s?([0-9]{4})", tempFactDate).get(0);
                year = year.trim();

                // Same day and month rules as the slash form: day 0 is refused, and a day above 31
                // or a month above 12 is rejected.
                if (day.equals("0") || day.equals("00")) return;

                if (day.length() == 1)
                {
                    day = "0" + day;
                }
                else
                {
                    try
                    {
                        int dayDigit = Integer.parseInt(day);
                        if (dayDigit > 31) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                if (month.length() == 1)
                {
                    month = "0" + month;
                }
                else
                {
                    try
                    {
                        int monthDigit = Integer.parseInt(month);
                        if (monthDigit > 12) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                tempFactDate = year + month + day;
                factDate = tempFactDate;
                isRecognised = 1;

                return;
            }

            // Month and year only, such as "02/2013". The day is fixed at 00, so the result is
            // 20130200, which sorts before any known day of that month.
            properDate = Utils.pregMatch("^([0-9]{1,2})/([0-9]{4})$", tempFactDate); //02/2013
            if (!properDate.isEmpty())
            {
                day = "00";
                month = Utils.pregMatch("^([0-9]{1,2})", tempFactDate).get(0);
                month = month.trim();
                year = Utils.pregMatch("([0-9]{4})$", tempFactDate).get(0);

                if (day.equals("0")) return;

                if (day.length() == 1)
                {
                    day = "0" + day;
                }
                else
                {
                    try
                    {
                        int dayDigit = Integer.parseInt(day);
                        if (dayDigit > 31) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                if (month.length() == 1)
                {
                    month = "0" + month;
                }
                else
                {
                    try
                    {
                        int monthDigit = Integer.parseInt(month);
                        if (monthDigit > 12) return;
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                }

                tempFactDate = year + month + day;
                factDate = tempFactDate;
                isRecognised = 1;

                return;
            }

            // Day and month name without a year, such as "1st Jan". The year is stored as 0000,
            // giving 00000101, and the range methods can later date it by borrowing the other
            // end's year.
            properDate = Utils.pregMatch("(?i)^([0-9]{1,2})(?:st|nd|rd|th)?\\s+(.{3})$", tempFactDate); // 1st Jan
            if (!properDate.isEmpty())
            {
                day = Utils.pregMatch("^([0-9]{1,2})", tempFactDate).get(0);
                List<String> ordinals = Utils.pregMatch("(?i)(st|nd|rd|th)\\s+", tempFactDate);
                String ordinalSuffix = !ordinals.isEmpty() ? ordinals.get(0).trim() : "";
                month = Utils.pregMatch(" (.{3})$", tempFactDate).get(0).trim();
                year = "0000";

                if (!isValidOrdinalSuffix(day, ordinalSuffix)) return;
                if (monthDictionary.containsKey(month.toUpperCase()))
                {
                    month = monthDictionary.get(month.toUpperCase());
                    if (day.equals("0") || day.equals("00")) return;

                    if (day.length() == 1)
                    {
                        day = "0" + day;
                    }
                    else
                    {
                        try
                        {
                            int dayDigit = Integer.parseInt(day);
                            if (dayDigit > 31) return;
                        }
                        catch (Exception ex)
                        {
                            return;
                        }
                    }

                    tempFactDate = year + month + day;
                    factDate = tempFactDate;
                    isRecognised = 1;
                }

                return;
            }

            properDate = null;
            // Month name and year: "Jan 2013" gives 20130100 and "Abt 2013" gives 20130000. The
            // month must be followed by at least one literal space.
            properDate = Utils.pregMatch("^\\s?(.{3}) \\s?([0-9]{4})\\s?$", tempFactDate); // Jan 2013
            if (!properDate.isEmpty())
            {
                month = Utils.pregMatch("^\\s?(.{3})", tempFactDate).get(0);
                month = month.trim();
                year = Utils.pregMatch("\\s?([0-9]{4})\\s?$", tempFactDate).get(0);
                year = year.trim();

                if (monthDictionary.containsKey(month.toUpperCase()))
                {
                    month = monthDictionary.get(month.toUpperCase());

                    tempFactDate = year + month + "00";
                    factDate = tempFactDate;
                    isRecognised = 1;
                }

                return;
            }

            // Year only, e.g. 2013
            properDate = null;
            // One to four digits are a bare year, zero-padded to four, so "965" gives 09650000.
            // This branch has no return, so the string goes on to the month-only check, which
            // leaves the result alone because no three-character dictionary key is made of digits.
            properDate = Utils.pregMatch("^([0-9]{1,4})$", tempFactDate);
            if (!properDate.isEmpty())
            {
                tempFactDate = String.format("%04d", Integer.parseInt(tempFactDate)) + "0000";
                factDate = tempFactDate;
                isRecognised = 1;
            }

            properDate = null;
            // A month name alone, such as "Jan", gives 00000100, with both the year and the day
            // unknown.
            properDate = Utils.pregMatch("^\\s?(.{3})\\s?$", tempFactDate);
            if (!properDate.isEmpty()) // Jan
            {
                month = Utils.pregMatch("^\\s?(.{3})\\s?$", tempFactDate).get(0);
                month = month.trim();
                if (monthDictionary.containsKey(month.toUpperCase()))
                {
                    month = monthDictionary.get(month.toUpperCase());

                    tempFactDate = "0000" + month + "00";
                    factDate = tempFactDate;
                    isRecognised = 1;
                }

                return;
            }
        }
        catch (Exception exception)
        {

        }
    }
    
    /**
     * Method normaliseMonth(String dateString)
     * Replaces full month string to 3-character month string.
     * @param dateString
     * @return
     */
    public String normaliseMonth(String dateString)
    {
        // Replaces each full English month name, in any letter case and anywhere in the string,
        // with its three-letter form; "may" only changes its case. Text with no full name comes
        // back unchanged.
        String normalisedDateString = dateString;
        normalisedDateString = normalisedDateString.replaceAll("(?i)january", "Jan");
        normalisedDateString = normalisedDateString.replaceAll("(?i)february", "Feb");
        normalisedDateString = normalisedDateString.replaceAll("(?i)march", "Mar");
        normalisedDateString = normalisedDateString.replaceAll("(?i)april", "Apr");
        normalisedDateString = normalisedDateString.replaceAll("(?i)may", "May");
        normalisedDateString = normalisedDateString.replaceAll("(?i)june", "Jun");
        normalisedDateString = normalisedDateString.replaceAll("(?i)july", "Jul");
        normalisedDateString = normalisedDateString.replaceAll("(?i)august", "Aug");
        normalisedDateString = normalisedDateString.replaceAll("(?i)september", "Sep");
        normalisedDateString = normalisedDateString.replaceAll("(?i)october", "Oct");
        normalisedDateString = normalisedDateString.replaceAll("(?i)november", "Nov");
        normalisedDateString = normalisedDateString.replaceAll("(?i)december", "Dec");
        
        return normalisedDateString;
    }

    /**
     * Method getFormattedDate(String stringDate)
     * Returns formatted date string based on the date format setting
     * @return
     */
    public String getFormattedDate(String stringDate)
    {
        // Resetting here clears isRecognised and factDate, so a caller must read the result of an
        // earlier parse before formatting; afterwards day, month and year hold the display parts.
        init();
        if (stringDate == null) stringDate = "";
        
        String formattedDate = "";
        
        // The input must contain at least eight characters in the YYYYMMDD shape before the
        // substrings below are taken, so shorter input returns "" without an index error.
        if (!Utils.pregMatch("([0-9]{4}).?([0-9]{2}).?([0-9]{2})", stringDate).isEmpty())
        {
            // Fixed offsets 0-4, 4-6 and 6-8 treat the input as the eight-digit form that parse
            // produces.
            day = stringDate.substring(6, 8);
            month = stringDate.substring(4, 6);
            year = stringDate.substring(0, 4);

            // Unknown parts become empty or a placeholder: year 0000 and day 00 are dropped, and
            // month 00 shows as "Abt" through the dictionary, so in DmY 20130000 formats as "Abt
            // 2013".
            if (!year.isEmpty() && "0000".equals(year)) year = "";
            if (monthDictionary.containsKey(month)) month = monthDictionary.get(month);
            if (!day.isEmpty() && "00".equals(day)) day = "";

            // With DmY, 20130105 becomes "05 Jan 2013", keeping the day's leading zero; a format
            // other than the four handled here leaves the result empty.
            if (Config.settings.getDateDisplayFormat() == Setting.DateFormat.DmY) // Fact  1 Jan 2013
            {
                formattedDate = day + " " + month + " " + year;
            }
            else if (Config.settings.getDateDisplayFormat() == Setting.DateFormat.DMY) //  Fact  1 January 2013
            {
                formattedDate = day + " " + Utils.lookupMonthString(month) + " " + year;
            }
            else if (Config.settings.getDateDisplayFormat() == Setting.DateFormat.mDY) //  Fact  Jan 1, 2013
            {
                formattedDate = month + " " + day + ", " + year;
            }
            else if (Config.settings.getDateDisplayFormat() == Setting.DateFormat.MDY) //  Fact  January 1, 2013
            {
                formattedDate = Utils.lookupMonthString(month) + " " + day + ", " + year;
            }
        }

        // Trimming removes the space left by an empty leading or trailing part, so DmY on 20130100
        // gives "Jan 2013".
        return formattedDate.trim();
    }

    /**
     * Method getFactDate()
     * Returns normalised date format : YYYYMMDD. This is used for sorting by date.
     * @return
     */
    public String getFactDate()
    {
        // Returns whatever the last parse or format call left: normalised digits, the raw input of
        // a failed parse, or "" after getFormattedDate.
        return factDate;
    }

    /**
     * Method getIsRecognised()
     * Returns 1 if factDate format is dtYYMMDD, otherwise 0.
     */
    public short getIsRecognised()
    {
        return isRecognised;
    }

    /**
     * Method getYear()
     * Returns YYYY
     * @return
     */
    public String getYear()
    {
        return year;
    }
    
    /**
     * Method getMonth()
     * Returns MM
     * @return
     */
    public String getMonth()
    {
        // A two-digit number after parse, but a month name after getFormattedDate.
        return month;
    }
    
    /**
     * Method getDay()
     * Returns DD
     * @return
     */
    public String getDay()
    {
        return day;
    }
    
    /**
     * Method parseQuarterDate(String stringDate)
     * Takes the stringDate and parses if the string contains quarter string. If the parse
     * is successful, returns the actual date in integer format.
     * Note: If doesn't match then returns 0.     
     * @param stringDate
     * @return
     */
    public int parseQuarterDate(String stringDate)
    {
        // quarter 1 1065
        int date = 0;
        
        // Null gives 0, the same value as any input that is not a quarter.
        if (stringDate == null) return date;
        
        // Any q, qtr or quarter in any case, even inside another word, sends the text into this
        // branch.
        if (stringDate.matches("(?i)(.*)(quarter|qtr|q)(.*)"))
        {
            // Once those tokens are removed, exactly two whitespace-separated words must remain,
            // the quarter first and then the year. "Q1 1065" and "quarter 1 1065" qualify, while
            // "1065 Q1" does not.
            String stringDateWithoutQuarter = stringDate.replaceAll("(?i)(quarter|qtr|q)", "").trim();
            String[] dates = stringDateWithoutQuarter.split("\\s+");
            if (dates.length == 2)
            {
                String monthDate = "";
                String date1 = dates[0].trim().toLowerCase();
                String date2 = dates[1].trim().toLowerCase();

                // The quarter may be a digit from 1 to 4, an ordinal such as 2nd, or a word such
                // as second; both words are already lower-cased.
                if (date1.matches("[1-4]") ||
                    date1.matches("(?i)(1st|2nd|3rd|4th)") ||
                    date1.matches("(?i)(first|second|third|fourth)"))
                {
                    // Each quarter maps to its first month with an unknown day: 1 to 0100, 2 to
                    // 0400, 3 to 0700 and 4 to 1000.
                    if (date1.startsWith("1") || date1.equals("first"))
                    {
                        monthDate = "0100"; //Jan
                    }
                    else if (date1.startsWith("2") || date1.equals("second"))
                    {
                        monthDate = "0400"; //Apr
                    }
                    else if (date1.startsWith("3") || date1.equals("third"))
                    {
                        monthDate = "0700"; //Jul
                    }
                    else if (date1.startsWith("4") || date1.equals("fourth"))
                    {
                        monthDate = "1000"; //Oct
                    }
                }

                // The year must be one to four digits; otherwise 0 is returned.
                if (!monthDate.isEmpty() && date2.matches("^([0-9]{1,4})$"))
                {
                    try
                    {
                        // Joining the year and the month-day gives the YYYYMMDD integer, so "2nd
                        // quarter 1065" yields 1065 and 0400, which is 10650400; a padded year
                        // such as 0965 loses its leading zero in the integer.
                        date = Integer.parseInt(date2 + monthDate);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
        
        return date;
    }
    
    /**
     * Method parseFromDate(String stringDate)
     * Takes the stringDate string and parses and returns the date in integer.
     * Note: If stringDate cannot be converted to date then returns 0.
     * @param stringDate
     * @return
     */
    public int parseFromDate(String stringDate)
    {
        // 1061 to 1065
        int date = 0;
        
        // Null gives 0, the same as text that is not a range.
        if (stringDate == null) return date;
        
        // This gate only needs "to" or a hyphen somewhere, and "from" is optional; the split below
        // does the real check.
        if (stringDate.matches("(?i)(.*)(?:from)?(.*)(to|-)(.*)"))
        {
            // Every "from" is removed, then the text splits on a "to" that does not touch other
            // letters, or on any hyphen. Exactly two pieces are needed, so "from 1061 to 1065"
            // qualifies, while "October 2013" or "2013-01-05 to 1065" give 0.
            String stringDateWithoutFrom = stringDate.replaceAll("(?i)(from)", "").trim();
            String[] dates = stringDateWithoutFrom.split("(?i)((?<![a-z])to(?![a-z])|-)");
            if (dates.length == 2)
            {
                // parse starts here
                int date1 = 0;
                int date2 = 0;

                // The first end goes through parse; if parse rejects it, the else branch below
                // tries it as a quarter.
                parse(dates[0].trim()); // do parse date1

                if (isRecognised == 1)
                {
                    try
                    {
                        // The first result is copied to a local before the second parse, because
                        // parse resets factDate and isRecognised.
                        date1 = Integer.parseInt(factDate);
                        // Dividing by 10000 keeps the year part: 20130105 gives 2013, and a
                        // yearless 00000101 (the integer 101) gives 0.
                        int date1Year = (int)Math.floor(date1 / 10000.0);

                        // The second end uses the same fields, and if parse fails it is retried as
                        // a quarter.
                        parse(dates[1].trim()); // do parse date2

                        if (isRecognised == 1)
                        {
                            try
                            {
                                date2 = Integer.parseInt(factDate);
                                int date2Year = (int)Math.floor(date2 / 10000.0);

                                // A year missing on one end is taken from the other, so for "1 Jan
                                // to 5 Feb 2013" the value 101 becomes 101 + 2013*10000 =
                                // 20130101.
                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                // The smaller of the two values is returned, whichever side it
                                // came from: 20130101 in the example above.
                                date = date1 < date2 ? date1 : date2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            // A parsed first end with a quarter as the second: "1065 to Q3 1065"
                            // gives the smaller of 10650000 and 10650700, so 10650000.
                            date2 = this.parseQuarterDate(dates[1].trim());
                            if (date2 > 0)
                            {
                                int date2Year = (int)Math.floor(date2 / 10000.0);
                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
                else
                {
                    // When parse rejects the first end it is tried as a quarter, and if that also
                    // fails the result stays 0. The steps below mirror those above with the
                    // quarter on the first side.
                    date1 = this.parseQuarterDate(dates[0].trim());

                    if (date1 > 0)
                    {
                        int date1Year = (int)Math.floor(date1 / 10000.0);

                        // From here the getters reflect this second parse, not the first end.
                        parse(dates[1].trim()); // do parse date2
                        if (isRecognised == 1)
                        {
                            try
                            {
                                date2 = Integer.parseInt(factDate);
                                int date2Year = (int)Math.floor(date2 / 10000.0);

                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            date2 = this.parseQuarterDate(dates[1].trim());
                            if (date2 > 0)
                            {
                                int date2Year = (int)Math.floor(date2 / 10000.0);
                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                        }
                    }
                }//END parse
            }
        }//END parse date from
        
        return date;
    }
    
    
    /**
     * Method parseBetweenDate(String stringDate)
     * Takes the stringDate string and parses and returns the date in integer.
     * Note: If stringDate cannot be converted to date then returns 0.
     * @param stringDate
     * @return
     */
    public int parseBetweenDate(String stringDate)
    {
        // between 1061 and 1064
      
        int date = 0;
        
        // Null gives 0, the same as text that is not a between-range.
        if (stringDate == null) return date;
        
        // The text must contain between, bet, bet., btwn or btwn., followed later by and, to, a
        // hyphen or an ampersand.
        if (stringDate.matches("(?i)(.*)(between|bet(?:\\.)?|btwn(?:\\.)?)(.*)(and|to|-|&)(.*)"))
        {
            // After the keyword is removed, the rest splits on a standalone and or to, a hyphen or
            // an ampersand, and exactly two pieces are needed: "between 1061 and 1064" gives 1061
            // and 1064.
            String stringDateWithoutBetween = stringDate.replaceAll("(?i)(between|bet(?:\\.)?|btwn(?:\\.)?)", "").trim();
            String[] dates = stringDateWithoutBetween.split("(?i)((?<![a-z])(and|to)(?![a-z])|-|&)");
            if (dates.length == 2)
            {
                // parse starts here
                int date1 =0;
                int date2 = 0;

                // Each end is handled as in parseFromDate: parse first with a quarter fallback, a
                // missing year borrowed from the other end, and the smaller value returned, so the
                // example gives 10610000.
                parse(dates[0].trim()); // do parse date1

                if (isRecognised == 1)
                {
                    try
                    {
                        date1 = Integer.parseInt(factDate);
                        int date1Year = (int)Math.floor(date1 / 10000.0);

                        parse(dates[1].trim()); // do parse date2

                        if (isRecognised == 1)
                        {
                            try
                            {
                                date2 = Integer.parseInt(factDate);
                                int date2Year = (int)Math.floor(date2 / 10000.0);

                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            // A quarter as the second end: "bet 1065 & Q2 1065" gives the smaller
                            // of 10650000 and 10650400, so 10650000.
                            date2 = this.parseQuarterDate(dates[1].trim());
                            if (date2 > 0)
                            {
                                int date2Year = (int)Math.floor(date2 / 10000.0);
                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
                else
                {
                    // A quarter as the first end; 0 is returned when neither reading works.
                    date1 = this.parseQuarterDate(dates[0].trim());

                    if (date1 > 0)
                    {
                        int date1Year = (int)Math.floor(date1 / 10000.0);

                        parse(dates[1].trim()); // do parse date2
                        if (isRecognised == 1)
                        {
                            try
                            {
                                date2 = Integer.parseInt(factDate);
                                int date2Year = (int)Math.floor(date2 / 10000.0);

                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            date2 = this.parseQuarterDate(dates[1].trim());
                            if (date2 > 0)
                            {
                                int date2Year = (int)Math.floor(date2 / 10000.0);
                                if (date1Year == 0 && date2Year > 0)
                                {
                                    date1 = date1 + (date2Year * 10000);
                                }
                                else if (date1Year > 0 && date2Year == 0)
                                {
                                    date2 = date2 + (date1Year * 10000);
                                }

                                date = date1 < date2 ? date1 : date2;
                            }
                        }
                    }
                }//END parse
            }
        }//END parse date between
      
        return date;
    }
    
    /**
     * Method getUnrecognisedDate(String stringDate)
     * Takes unrecognised date and parses and returns the date in integer.
     * Note: If stringDate cannot be converted to date then returns 0.
     * @param stringDate
     * @return
     */
    public int getUnrecognisedDate(String stringDate)
    {
        int date =  0;

        // Null gives 0, the same as any text no branch can read.
        if (stringDate == null) return date;
        
        // Qualifier words followed by whitespace, such as "abt 1850" or "before 5 Jan 2013", are
        // stripped and the rest is parsed. The words are not bounded on the left, so a word ending
        // in one of them, such as "Mon 2013", is also cut here. Once this branch is chosen, no
        // other branch is tried.
        if (stringDate.matches("(?i)(.*)(around|circa|ca(?:\\.|,)?|circ(?:\\.|,)?|cca(?:\\.|,)?|about|abt(?:\\.|,)?|before|bef(?:\\.|,)?|after|aft(?:\\.|,)?|on)\\s+(.*)"))
        {
            this.parse(stringDate.replaceAll("(?i)(around|circa|ca(?:\\.|,)?|circ(?:\\.|,)?|cca(?:\\.|,)?|about|abt(?:\\.|,)?|before|bef(?:\\.|,)?|after|aft(?:\\.|,)?|on)\\s+", ""));
            if(isRecognised == 1){
                try
                {
                    // The normalised string becomes the sortable integer, such as 18500000 for
                    // "abt 1850".
                    date = Integer.parseInt(factDate);
                }
                catch (Exception ex)
                {

                }
            }
        }
        else if (stringDate.matches("(?i)(.*)(^c\\.|^c)(.*)"))
        {
            // Text that begins with c or c., in any case, lands here. Only that leading part is
            // removed, so "c.1850" parses as 1850, while other text starting with c is parsed
            // without its first letter.
            this.parse(stringDate.replaceAll("(?i)(^c\\.|^c)", ""));
            if(isRecognised == 1){
                try
                {
                    date = Integer.parseInt(factDate);
                }
                catch (Exception ex)
                {

                }
            }
        }
        else if (stringDate.matches("(.*)[, ]+([0-1]\\d|2[0-3])[:][0-5]\\d[:][0-5]\\d"))
        {
            // A trailing time of day after a comma or spaces, with hours from 00 to 23, is cut off
            // so the date alone is parsed: "5 Jan 2013, 14:30:00" gives 20130105.
            this.parse(stringDate.replaceAll("[, ]+([0-1]\\d|2[0-3])[:][0-5]\\d[:][0-5]\\d", ""));
            if(isRecognised == 1){
                try
                {
                    date = Integer.parseInt(factDate);
                }
                catch (Exception ex)
                {

                }
            }
        }
        else
        {
            // try parse between
            date = this.parseBetweenDate(stringDate);
            // The fallback order is between, then quarter, then from, and each later one runs only
            // when the one before returned 0. Plain text such as "5 Jan 2013" matches none of them
            // and gives 0.
            if (date == 0)
            {
                //try parse quarter
                date = this.parseQuarterDate(stringDate);
                if (date == 0)
                {
                    //try parse from
                    date = this.parseFromDate(stringDate);
                }
            }
        }

        return date;
    }
    
   /**
    * Method getAboutDate(String stringDate)
    * Parses an approximate date (circa, about, before, after, on...) and returns it in integer.
    * Note: If stringDate cannot be converted to date then returns 0.
    * @param stringDate
    * @return 
    */
    public int getAboutDate(String stringDate)
    {
        // circa,c, ca,cca,about,abt,before,bef,after,aft,on
        int date = 0;

        // Null gives 0. There is no range, quarter or time fallback here, so only the two
        // qualifier shapes can give a nonzero result.
        if (stringDate == null) return date;
        
        // Same qualifier list as getUnrecognisedDate, except that only abt may be followed by a
        // comma; ca, circ, cca, bef and aft take only an optional period.
        if (stringDate.matches("(?i)(.*)(around|circa|ca(?:\\.)?|circ(?:\\.)?|cca(?:\\.)?|about|abt(?:\\.|,)?|before|bef(?:\\.)?|after|after|aft(?:\\.)?|on)\\s+(.*)"))
        {
            this.parse(stringDate.replaceAll("(?i)(around|circa|ca(?:\\.)?|circ(?:\\.)?|cca(?:\\.)?|about|abt(?:\\.|,)?|before|bef(?:\\.)?|after|aft(?:\\.)?|on)\\s+", ""));
            
            if (isRecognised == 1)
            {
                try
                {
                    // For example "bef. 1 Jan 1900" is parsed as "1 Jan 1900" and gives 19000101.
                    date = Integer.parseInt(factDate);
                }
                catch (Exception ex)
                {

                }
            }
        }
        else if (stringDate.matches("(?i)(.*)(^c\\.|^c)(.*)"))
        {
            // The leading c or c. case, handled as in getUnrecognisedDate.
            this.parse(stringDate.replaceAll("(?i)(^c\\.|^c)", ""));
            
            if (isRecognised == 1)
            {
                try
                {
                    date = Integer.parseInt(factDate);
                }
                catch (Exception ex)
                {

                }
            }
        }
        
        return date;
    }
    
    /**
     * Method getAboutYear(String stringDate)
     * Returns the year of an approximate date, or an empty string if it cannot be parsed.
     * @param stringDate
     * @return 
     */
    public String getAboutYear(String stringDate)
    {
        // Stays empty when the date cannot be read.
        String aboutYear = "";

        // The integer goes back through getFormattedDate only to split out its year, which getYear
        // then returns from the field that call set.
        int date = getAboutDate(stringDate);
        if (date > 0)
        {
            try
            {
                // Integer.toString drops leading zeros, so a yearless date or a year below 1000
                // gives fewer than eight characters, fails the shape check and yields "": "abt
                // 1850" gives "1850", but "abt 965" gives "". The year is also kept only when the
                // configured display format is one of the four that getFormattedDate handles,
                // since otherwise the formatted text is empty.
                String formattedDate = this.getFormattedDate(Integer.toString(date));
                if(!formattedDate.isEmpty()){
                    aboutYear =  this.getYear();
                }
            }
            catch (Exception e)
            {

            }
        } 
        return aboutYear;
    }
}
