/*
 * Media is a serialisable record of one media item, holding its file path, title, date, details,
 * link fields and sync bookkeeping, and it derives display values from them. setDate packs day,
 * month and year into a compact stringDate, and getFormattedDate parses that string back into the
 * year, month and day fields and lays them out in the configured display format. compareTo orders
 * items by that date. getThumbAddress joins the project directory and name from the registered
 * AppController with getFileName to find a thumbnail path.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.Utils;

public class Media implements Serializable, Comparable<Media> {
    private static final long serialVersionUID = 1L;
    private int id;
    private String tempId = "";
    private String mediaGuid;
    private String address;
    private String format;
    private String title;
    /**
     * Compact date written by setDate as year, month and day digits, for example "19900005", and
     * read back by getFormattedDate and compareTo.
     */
    private String stringDate = "";
    /**
     * compareTo parses stringDate as a plain integer only when this is 1; any other value sends it
     * through DateHandler instead.
     */
    private Short recognisedDate;
    private String details;
    private Timestamp created;
    private Timestamp timestamp;
    private int linkTableId;
    private int linkId;
    private String linkGuid;
    private String linkType = "";
    private Short isDefault;
    private String formattedDate;
    /**
     * year, month and day are overwritten as a side effect each time getFormattedDate parses
     * stringDate.
     */
    private String year = "";
    private String month = "";
    private String day = "";
    private String tempLinkId = "";
    private String guid = "";
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;
    private short status = 0;
    /**
     * Stays null until addLink or setLinks is called, so getLinks can return null.
     */
    private List<Link> links;

    /**
     * Starts text fields empty and the flags at zero, so getFileName and setDate-style string work
     * have non-null values to act on.
     */
    public Media() {
        this.address = "";
        this.format = "";
        this.title = "";
        this.stringDate = "";
        this.recognisedDate = 0;
        this.details = "";
        this.isDefault = 0;
    }

    public Media(int id) {
        this.id = id;
    }

    public Media(int fi_id, String fi_address, String format, String fi_title, String stringDate, Short recognisedDate, String fi_details, int fi_link_table_id,
            int fi_link_id, String fi_link_type, Short isDefault, Timestamp timestamp, Timestamp created) {
        this.id = fi_id;
        this.address = fi_address;
        this.format = format;
        this.title = fi_title;
        this.stringDate = stringDate;
        this.recognisedDate = recognisedDate;
        this.details = fi_details;
        this.linkTableId = fi_link_table_id;
        this.linkId = fi_link_id;
        this.linkType = fi_link_type;
        this.isDefault = isDefault;
        this.timestamp = timestamp;
        this.created = created;
    }

    public Media(int fi_id, String fi_address, String format, String fi_title, String stringDate, Short recognisedDate, String fi_details, Timestamp timestamp,
            Timestamp created) {
        this.id = fi_id;
        this.address = fi_address;
        this.format = format;
        this.title = fi_title;
        this.stringDate = stringDate;
        this.recognisedDate = recognisedDate;
        this.details = fi_details;
        this.timestamp = timestamp;
        this.created = created;
    }

    public Media(int fi_id, String fi_address, Timestamp timestamp, Timestamp created) {
        this.id = fi_id;
        this.address = fi_address;
        this.created = created;
        this.timestamp = timestamp;
    }

    public Media(int linkId, Timestamp created, Timestamp timestamp) {
        this.id = linkId;
        this.created = created;
        this.timestamp = timestamp;
    }

    /**
     * Pads only when at least one part is given: day "5", month "" and year "1990" pads month to
     * "00" and day to "05", giving "19900005". When all three are empty nothing is padded and
     * stringDate becomes "".
     */
    public void setDate(String fi_day, String fi_month, String fi_year) {
        String date = fi_day + fi_month + fi_year;
        if (!date.isEmpty()) {
            if (fi_day.isEmpty()) {
                fi_day = "00";
            }
            if (fi_month.isEmpty()) {
                fi_month = "00";
            }
            if (fi_year.isEmpty()) {
                fi_year = "0000";
            }
        }

        // Single digits get a leading zero so that every part keeps a fixed width and
        // getFormattedDate can read the string at fixed offsets.
        if (fi_day.length() == 1) {
            fi_day = "0" + fi_day;
        }
        if (fi_month.length() == 1) {
            fi_month = "0" + fi_month;
        }
        this.setStringDate(fi_year + fi_month + fi_day);
    }

    public int getLinkTableId() {
        return linkTableId;
    }

    public void setLinkTableId(int linkTableId) {
        this.linkTableId = linkTableId;
    }

    public String getStringDate() {
        return stringDate;
    }

    public void setStringDate(String date) {
        this.stringDate = date;
    }

    public Short getRecognisedDate() {
        return recognisedDate;
    }

    public void setRecognisedDate(Short recognisedDate) {
        this.recognisedDate = recognisedDate;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int fi_id) {
        this.id = fi_id;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Takes the text after the last Config.separator and drops everything from its last dot:
     * "dir/a.b.png" gives "a.b". With no separator in the address the result is "".
     */
    public String getFileName() {
        int index = address.lastIndexOf(Config.separator);
        if (index == -1) {
            return "";
        }
        String fileName = address.substring(index + 1);
        index = fileName.lastIndexOf('.');
        if (!fileName.isEmpty() & index != -1) {
            return fileName.substring(0, (index));
        } else {
            return fileName;
        }

    }

    /**
     * The original extension is always replaced by ".jpg": a file "img.png" in project "Smith"
     * maps to the project directory followed by "SmithProject", "Photos", "Thumbs" and "img.jpg",
     * joined with Config.separator.
     */
    public String getThumbAddress() {
        // convert to thumb address

        String projectName = ((AppController) Config.controllers.get("AppController")).getProjectName() + "Project";
        String photoAddress = ((AppController) Config.controllers.get("AppController")).getProjectDirectory() + projectName + Config.separator + "Photos" + Config.separator;
        String fileName = getFileName();
        // With no usable file name there is no thumbnail, so an empty path is returned rather than
        // a directory alone.
        if (fileName.isEmpty()) {
            return "";
        }
        return photoAddress + "Thumbs" + Config.separator + fileName + ".jpg";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int fi_link_id) {
        this.linkId = fi_link_id;
    }

    public String getLinkType() {
        return this.linkType;
    }

    public void setLinkType(String fi_link_type) {
        this.linkType = fi_link_type;
    }

    public Short getDefault() {
        return isDefault;
    }

    public void setDefault(Short isDefault) {
        this.isDefault = isDefault;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * The pattern allows one optional character between the parts, but the substrings below take
     * fixed positions 0–4, 4–6 and 6–8, so the digits are read as year, month, day in the compact
     * form setDate writes. A string with no match yields "".
     */
    public String getFormattedDate() {
        String formattedDateStr = "";
        String tempMonth = "";
        List<String> match = Utils.pregMatch("([0-9]{4}).?([0-9]{2}).?([0-9]{2})", stringDate);
        if (!match.isEmpty()) {
            day = stringDate.substring(6, 8);
            month = stringDate.substring(4, 6);
            year = stringDate.substring(0, 4);
        } else {
            return "";
        }
        if (!year.isEmpty()) {
            // An unknown year stored as "0000" is blanked so it is left out of the output.
            if ("0000".equals(year)) {
                year = "";
            }
        }
        // The month is replaced only when the lookup returns something; otherwise the two-digit
        // value is kept.
        tempMonth = Utils.lookupMonth(month);
        if (!tempMonth.isEmpty()) {
            month = tempMonth;
        }
        // An unknown day "00" is blanked, so the trims below remove the spare spaces it would
        // leave.
        if ((!day.isEmpty()) & "00".equals(day)) {
            day = "";
        }

        //INSERT INTO the month and day into the date to match the config
        if ((Config.settings.getDateDisplayFormat() == Setting.DateFormat.DmY)) { 
            formattedDateStr = day + " " + month + " " + year;
        } else if ((Config.settings.getDateDisplayFormat() == Setting.DateFormat.DMY)) { 
            formattedDateStr = day + " " + Utils.lookupMonthString(month) + " " + year;
        } else if ((Config.settings.getDateDisplayFormat() == Setting.DateFormat.mDY)) { 
            // For a month of "Abt" the day is left out and only month and year are shown.
            if ("Abt".equals(month)) {
                formattedDateStr = month + " " + year;
            } else {
                // Trimming before the comma keeps a blank day from leaving a gap, so month "05"
                // with day "" gives "05, 1990".
                formattedDateStr = (month + " " + day).trim() + ", " + year;
            }

        } else if ((Config.settings.getDateDisplayFormat() == Setting.DateFormat.MDY)) { 
            if ("Abt".equals(month)) {
                formattedDateStr = month + " " + year;
            } else {
                formattedDateStr = (Utils.lookupMonthString(month) + " " + day).trim() + ", " + year;
            }

        }

        // If the configured format matches none of the four branches, the string is still "" and
        // that is returned.
        formattedDateStr = formattedDateStr.trim();
        return formattedDateStr;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public String getTempLinkId() {
        return tempLinkId;
    }

    public void setTempLinkId(String tempLinkId) {
        this.tempLinkId = tempLinkId;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
        public Timestamp getDeleted() {
        return deleted;
    }

    public void setDeleted(Timestamp deleted) {
        this.deleted = deleted;
    }
 
        public short getSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(short syncRequired) {
        this.syncRequired = syncRequired;
    }
 
        public int getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    public void setUpdateSequenceNumber(int updateSequenceNumber) {
        this.updateSequenceNumber = updateSequenceNumber;
    }
    
        public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getLinkGuid() {
        return linkGuid;
    }

    public void setLinkGuid(String linkGuid) {
        this.linkGuid = linkGuid;
    }

    public String getMediaGuid() {
        return mediaGuid;
    }

    public void setMediaGuid(String mediaGuid) {
        this.mediaGuid = mediaGuid;
    }
    public List<Link> getLinks() {
        return links;
    }

    /**
     * Creates the list on first use, so links added one at a time need no prior setLinks call.
     */
    public void addLink(Link link) {
        if (this.links == null) {
            this.links = new ArrayList<>();
        }
        this.links.add(link);
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }  
 
    public String getTempId() {
        return tempId;
    }
 
    /**
     * Items with a null or empty date sort after dated items, and matching date strings compare as
     * 0. Dated items are turned into integers and compared, for example "19900105" against
     * "19900210" gives -1. Different strings whose numbers are equal give 1 and never 0.
     */
    @Override
    public int compareTo(Media media) {
        if (stringDate == null) {
            return 1;
        }
        if (stringDate.equals(media.getStringDate())) {
            return 0;
        }
        if (stringDate.isEmpty()) { 
            return 1;
        }
        if (media.getStringDate() == null || media.getStringDate().isEmpty()) {
            return -1;
         }
        int factA=0;
        int factB=0;
        // A parse failure is swallowed and leaves the value at 0, so such an item sorts before any
        // positive date.
        if (recognisedDate == 1) {
            try {
                factA = Integer.parseInt(stringDate);
            } catch (Exception e) {

            }
        } else {
            // Dates not flagged as recognised are turned into a comparable number by DateHandler.
            factA = DateHandler.getInstance().getUnrecognisedDate(stringDate);
        }
        if (media.getRecognisedDate() == 1) {
            try {
                factB = Integer.parseInt(media.getStringDate());
            } catch (Exception e) {

            }
        } else {
            factB = DateHandler.getInstance().getUnrecognisedDate(media.getStringDate());
        }
        return (factA < factB) ? -1 : 1;

    }
}
