/*
 * Holds one fact linked to an individual and a family through indiId and familyId (with matching
 * guids), with its date, place, cause, details, privacy flag, sync bookkeeping and flags for
 * attached citations, notes and media. The date lives in stringDate, written as yyyymmdd by
 * setFactDate. getFormattedDate, getChartFormattedDate and toString turn it into display text and,
 * as a side effect, overwrite the day, month and year fields. compareTo orders facts by turning
 * each date into an integer and puts empty dates last, and setValues copies selected entries from
 * a keyed map onto the fact.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.collections.map.LinkedMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.Utils;

/**
 * The natural ordering from compareTo looks only at dates, so two different facts with the same
 * stringDate compare as 0.
 */
public class Fact implements Serializable, Comparable<Fact> {

    private static final long serialVersionUID = 1L;

    private int id;
    private int indiId;
    private String indiGuid;
    private int familyId;
    private String familyGuid;
    private int factTypeId;
    private String factTypeGuid;
    private String customType;
    private String customTag;
    private String customSentence;
    private String stringDate;
    /**
     * Written by the constructors and setFormattedDate but never read by getFormattedDate, which
     * shadows it with a local and rebuilds the text on every call.
     */
    private String formattedDate;
    /**
     * A value of 1 means stringDate is a numeric yyyymmdd date; for any other value compareTo uses
     * DateHandler and toString shows the raw string.
     */
    private Short recognisedDate;
    private String place;
    private String cause;
    private String details;
    private Timestamp timestamp;
    private Timestamp created;

    /**
     * Scratch parts of the date, overwritten by each formatting call whose stringDate matches the
     * yyyymmdd pattern; until then they hold whatever setYear, setMonth and setDay stored.
     */
    private String year = "";
    private String month = "";
    private String day = "";
    private FactType factType = null;
    private Short isPrivate;

    private String tempId;
    private String linkType;

    // for synchronisation
    private String guid = "";
    /**
     * Sync bookkeeping defaults to an empty guid, a null deleted time and zero for syncRequired
     * and the sequence number; this class only stores them.
     */
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    private String factTypeStr = "";

    /**
     * Set by callers through the setHas methods; nothing in this class derives them.
     */
    private boolean hasCitations = false;
    private boolean hasNotes = false;
    private boolean hasMedia = false;

    /**
     * Starts the main text fields as empty strings and the ids and flags at zero, so compareTo and
     * toString can run on a fresh fact; customTag, customSentence and the related-record guids
     * stay null.
     */
    public Fact() {
        this.factTypeId = 0;
        this.customType = "";
        this.stringDate = "";
        this.formattedDate = "";
        this.recognisedDate = 0;
        this.place = "";
        this.cause = "";
        this.details = "";
        this.indiId = 0;
        this.familyId = 0;
        this.isPrivate = 0;
    }

    /**
     * Leaves stringDate, recognisedDate and the other text fields null, so stringDate and
     * recognisedDate must be set before compareTo or toString, which dereference and unbox them.
     */
    public Fact(int indiId, int familyId, int factTypeId, Timestamp timestamp, Timestamp created) {
        this.indiId = indiId;
        this.familyId = familyId;
        this.factTypeId = factTypeId;
        this.timestamp = timestamp;
        this.created = created;
        this.formattedDate = "";
    }

    /**
     * recognisedDate is unboxed later by compareTo and toString, so passing null here makes those
     * calls throw NullPointerException.
     */
    public Fact(int id, int indiId, int familyId, int factTypeId, String customType, String stringDate, Short recognisedDate, String place, String cause, String details, Short isPrivate, Timestamp timestamp, Timestamp created) {
        this.id = id;
        this.indiId = indiId;
        this.familyId = familyId;
        this.factTypeId = factTypeId;
        this.customType = customType;
        this.stringDate = stringDate;
        this.recognisedDate = recognisedDate;
        this.place = place;
        this.cause = cause;
        this.details = details;
        this.isPrivate = isPrivate;
        this.timestamp = timestamp;
        this.created = created;
        this.formattedDate = "";
    }
    /**
     * Returns the boxed flag as stored: 0 from the no-argument constructor and null from the
     * second constructor.
     */
    public Short getPrivate() {
        return this.isPrivate;
    }
    public void setPrivate(Short aPrivate) {
        this.isPrivate = aPrivate;
    }

    public int getIndiId() {
        return indiId;
    }
    public void setIndiId(int indiId) {
        this.indiId = indiId;
    }

    public int getFamilyId() {
        return familyId;
    }
    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getFactTypeId() {
        return this.factTypeId;
    }
    public void setFactTypeId(int factTypeId) {
        this.factTypeId = factTypeId;
    }

    public String getCustomType() {
        return this.customType;
    }
    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getStringDate() {
        return this.stringDate;
    }
    /**
     * Builds the text on each call from stringDate and the display format in Config.settings, and
     * returns an empty string when stringDate fails the pattern or the format is none of the four
     * handled.
     */
    public String getFormattedDate() {

        String formattedDate = "";

        // date in database is in format yyyymmdd, eg 19640704
        if(!Utils.pregMatch("([0-9]{4}).?([0-9]{2}).?([0-9]{2})", this.stringDate).isEmpty()) {
            // The fixed positions assume the yyyymmdd layout written by setFactDate, so "19640704"
            // gives year "1964", month "07" and day "04".
            this.day = this.stringDate.substring(6,8);
            this.month = this.stringDate.substring(4,6);
            this.year = this.stringDate.substring(0,4);

            // A zero year or day is a placeholder that setFactDate stores for a missing part, so
            // it is blanked; for "19640700" under DmY the text " <month> 1964" is later trimmed to
            // "<month> 1964".
            if(!this.year.isEmpty() && "0000".equals(this.year)) {
                this.year = "";
            }

            // The two-digit month is replaced by Utils.lookupMonth's result unless that result is
            // empty, in which case the digits are kept; the later "Abt" checks compare against
            // this replaced value.
            String tempMonth = Utils.lookupMonth(this.month);
            if(!tempMonth.isEmpty()) {
                this.month = tempMonth;
            }
            if(!this.day.isEmpty() && "00".equals(this.day)) {
                this.day = "";
            }

            // DmY and mDY use the month as looked up above, while DMY and MDY pass it through
            // Utils.lookupMonthString; in the last three layouts an "Abt" month is shown with the
            // year alone.
            if(Config.settings.getDateDisplayFormat()== Setting.DateFormat.DmY) {
                formattedDate = this.day + " " + this.month + " " + this.year;
            } else if(Config.settings.getDateDisplayFormat()==Setting.DateFormat.DMY) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    formattedDate = this.day + " " + Utils.lookupMonthString(this.month) + " " + this.year;
                }
            } else if(Config.settings.getDateDisplayFormat()==Setting.DateFormat.mDY) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    // Trimming before the comma drops the trailing space when the day is blank, so
                    // "19640700" gives "<month>, 1964" rather than "<month> , 1964".
                    formattedDate = (this.month + " " + this.day).trim() + ", " + this.year;
                }
            } else if(Config.settings.getDateDisplayFormat()==Setting.DateFormat.MDY) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    formattedDate = (Utils.lookupMonthString(this.month) + " " + this.day).trim() + ", " + this.year;
                }
            }
        }

        // Removes spaces left at either end by blanked parts; for example, a zero year turns "04
        // <month> " into "04 <month>".
        return formattedDate.trim();

    }

    /**
     * Uses the same parsing and side effects as getFormattedDate, but type picks the layout
     * instead of Config.settings: 0 as DmY, 1 as DMY, 2 as mDY and 3 as MDY, and any other value
     * yields an empty string.
     */
    public String getChartFormattedDate(int type) {

        String formattedDate = "";

        // date in database is in format yyyymmdd, eg 19640704
        if(!Utils.pregMatch("([0-9]{4}).?([0-9]{2}).?([0-9]{2})", this.stringDate).isEmpty()) {
            this.day = this.stringDate.substring(6,8);
            this.month = this.stringDate.substring(4,6);
            this.year = this.stringDate.substring(0,4);

            if(!this.year.isEmpty() && "0000".equals(this.year)) {
                this.year = "";
            }

            String tempMonth = Utils.lookupMonth(this.month);
            if(!tempMonth.isEmpty()) {
                this.month = tempMonth;
            }
            if(!this.day.isEmpty() && "00".equals(this.day)) {
                this.day = "";
            }

            if(type==0) {
                formattedDate = this.day + " " + this.month + " " + this.year;
            } else if(type==1) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    formattedDate = this.day + " " + Utils.lookupMonthString(this.month) + " " + this.year;
                }
            } else if(type==2) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    formattedDate = (this.month + " " + this.day).trim() + ", " + this.year;
                }
            } else if(type==3) {
                if("Abt".equals(this.month)) {
                    formattedDate = this.month + " " + this.year;
                } else {
                    formattedDate = (Utils.lookupMonthString(this.month) + " " + this.day).trim() + ", " + this.year;
                }
            }
        }

        return formattedDate.trim();

    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public Short getRecognisedDate() {
        return this.recognisedDate;
    }
    public void setRecognisedDate(Short recognisedDate) {
        this.recognisedDate = recognisedDate;
    }

    public String getPlace() {
        return this.place;
    }
    public void setPlace(String place) {
        this.place = place;
    }

    public String getCause() {
        return this.cause;
    }
    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getDetails() {
        return this.details;
    }
    public void setDetails(String details) {
        this.details = details;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return this.id;
    }

    /**
     * Copies only the keys present in newFact and leaves other fields untouched; each value is
     * cast to String, so a non-String throws ClassCastException, and a non-integer type_id throws
     * NumberFormatException after the earlier keys have already been applied.
     */
    public void setValues(LinkedMap newFact) {

        if(newFact.containsKey("custom_type")) {
            setCustomType((String)newFact.get("custom_type"));
        }
        if(newFact.containsKey("fact_date")) {
            setStringDate((String)newFact.get("fact_date"));
        }
        if(newFact.containsKey("place")) {
            setPlace((String)newFact.get("place"));
        }
        if(newFact.containsKey("cause")) {
            setCause((String)newFact.get("cause"));
        }
        if(newFact.containsKey("type_id")) {
            setFactTypeId(Integer.parseInt((String)newFact.get("type_id")));
        }
    }

    /**
     * Builds the yyyymmdd key that compareTo and the formatters read; for example, ("4", "7",
     * "1964") gives "19640704" and ("", "7", "1964") gives "19640700".
     */
    public void setFactDate(String day, String month, String year) {
        // store as yyyymmdd - month preceded by '0' if required
        String date = day + month + year;
        // Testing the joined parts tells a fully empty date, which is stored as an empty string,
        // apart from a partial one, where each missing part becomes "00" or "0000".
        if(!date.isEmpty()) {
            if(day.isEmpty()) {day = "00";}
            if(month.isEmpty()) {month = "00";}
            if(year.isEmpty()) {year = "0000";}
        }
        // Only a one-character day or month is padded; the year is used exactly as given.
        if(day.length()==1) {
            day = "0" + day;
        }
        if(month.length()==1) {
            month = "0" + month;
        }
        this.setStringDate(year + month + day);
    }

    public void setYear(String year) {
        this.year = year;
    }
    public String getYear() {
        return this.year;
    }

    public void setMonth(String month) {
        this.month = month;
    }
    public String getMonth() {
        return this.month;
    }

    public void setDay(String day) {
        this.day = day;
    }
    public String getDay() {
        return this.day;
    }

    public void setFactType(FactType factType){
        this.factType = factType;
    }
    public FactType getFactType() {
        return factType;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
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

    public String getFactTypeGuid() {
        return factTypeGuid;
    }

    public void setFactTypeGuid(String factTypeGuid) {
        this.factTypeGuid = factTypeGuid;
    }

    public String getFamilyGuid() {
        return familyGuid;
    }

    public void setFamilyGuid(String familyGuid) {
        this.familyGuid = familyGuid;
    }

    public String getIndiGuid() {
        return indiGuid;
    }

    public void setIndiGuid(String indiGuid) {
        this.indiGuid = indiGuid;
    }

    public String getFactTypeStr() {
        return factTypeStr;
    }

    public void setFactTypeStr(String factTypeStr) {
        this.factTypeStr = factTypeStr;
    }

    public boolean hasCitations() {
        return hasCitations;
    }

    public void setHasCitations(boolean hasCitations) {
        this.hasCitations = hasCitations;
    }

    public boolean hasNotes() {
        return hasNotes;
    }

    public void setHasNotes(boolean hasNotes) {
        this.hasNotes = hasNotes;
    }

    public boolean hasMedia() {
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    /**
     * Compares dates only: identical strings are equal, an empty date sorts after any non-empty
     * one, and otherwise both dates become integers compared numerically; both facts need a
     * non-null stringDate and recognisedDate.
     */
    @Override
    public int compareTo(Fact fact) {

        // if the same, leave them as is
        if(this.stringDate.equals(fact.getStringDate())) {
            return 0;
        }

        // if this date is not set, move to bottom
        if(this.stringDate.isEmpty()) {
            return 1;
        }

        // if other date is not set, it goes at the bottom
        if(fact.getStringDate().isEmpty()) {
            return -1;
        }

        int factA = 0;
        int factB = 0;

        // A recognised date is parsed directly, so "19640704" (19640704) sorts before "19700000",
        // and the year-only "19640000" sorts before "19640101"; if parsing fails the key stays 0.
        if(this.recognisedDate==1) {
            try {
                factA = Integer.parseInt(this.stringDate);
            } catch(Exception e) {
            }
        } else {
            // Any other recognisedDate value is turned into an integer key by DateHandler's
            // getUnrecognisedDate, so recognised and unrecognised dates are ranked against each
            // other numerically.
            factA = DateHandler.getInstance().getUnrecognisedDate(this.stringDate);
        }

        if(fact.getRecognisedDate()==1) {
            try {
                factB = Integer.parseInt(fact.getStringDate());
            } catch(Exception e) {
            }
        } else {
            factB = DateHandler.getInstance().getUnrecognisedDate(fact.getStringDate());
        }

        // Equal keys give 0 even when the strings differ, for example two recognised dates that
        // both fail to parse and are keyed 0.
        if(factA<factB) {
            return -1;
        } else if(factA==factB) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Gives the formatted date for a recognised date and the raw stringDate otherwise; the
     * recognised path also overwrites day, month and year through getFormattedDate.
     */
    @Override
    public String toString() {
        String str;
        if (this.getRecognisedDate()==1){
            str = this.getFormattedDate();
        } else {
            str = this.getStringDate();
        }
        return str;
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public String getCustomSentence() {
        return customSentence;
    }

    public void setCustomSentence(String customSentence) {
        this.customSentence = customSentence;
    }

}
