package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.Utils;

public class Individual implements Serializable, Comparable<Individual> {

    /**
     * The serialization version is fixed at 1. Changing the stored fields without changing it can
     * break reading back previously serialized instances.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private int defaultFamilyId;
    private String defaultFamilyGuid;
    private List<IndividualName> alternativeNames;
    private String givenName;
    private String namePrefix;
    private String name;
    private String nameSuffix;
    private String surnPrefix;
    private String surname;
    private String nickname;
    /**
     * This initializer sets email to "", and the no-arg constructor assigns "" again. The field
     * constructor replaces it with whatever value it is given.
     */
    private String email = "";
    private String alias;
    private String phyDescription;
    private String sex;
    private Timestamp timestamp;
    private Timestamp created;
    /**
     * familyId is a separate field from defaultFamilyId, and the setters of one never change the
     * other.
     */
    private int familyId = 0;
    private Fact birth = null;
    private Fact death = null;
    private String image = "";
    private String type = "";
    private String pedigree = "";
    private boolean isRoot = false;
    /**
     * This stays null until setSearchResults is called. The array is stored and returned by
     * reference, not copied.
     */
    private int[] searchResults;
    private String guid = "";
    private Timestamp deleted = null;
    /**
     * This field is declared as a short and starts at 0.
     */
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;
    private String defaultFamilyString = "";
    /**
     * This is a Boolean object, so it stays null until setSelected is called. Unboxing it before
     * then throws NullPointerException.
     */
    private Boolean selected;
    private Individual relatedIndividual;

    /**
     * Empty constructor, initialise class variables.
     */
    public Individual() {
        this.id = 0;
        this.defaultFamilyId = 0;
        this.givenName = "";
        this.namePrefix = "";
        this.name = "";
        this.nameSuffix = "";
        this.surnPrefix = "";
        this.surname = "";
        this.email = "";
        this.nickname = "";
        this.alias = "";
        this.phyDescription = "";
        this.sex = "";
    }

    /**
     * Constructor, initialise enity and set class variables
     *
     *
     * @param id
     * @param defaultFamilyId
     * @param givenName
     * @param namePrefix
     * @param name
     * @param nameSuffix
     * @param surnPrefix
     * @param surname
     * @param email
     * @param nickname
     * @param alias
     * @param phyDescription
     * @param sex
     * @param timestamp
     * @param created
     */
    public Individual(int id, int defaultFamilyId, String givenName, String namePrefix,
            String name, String nameSuffix, String surnPrefix, String surname, String email, String nickname,
            String alias, String phyDescription, String sex, Timestamp timestamp, Timestamp created) {
        // The strings are stored exactly as passed, nulls included. Null values for givenName or
        // surname will make getNewName throw.
        this.id = id;
        this.defaultFamilyId = defaultFamilyId;
        this.givenName = givenName;
        this.namePrefix = namePrefix;
        this.name = name;
        this.nameSuffix = nameSuffix;
        this.surnPrefix = surnPrefix;
        this.surname = surname;
        this.email = email;
        this.nickname = nickname;
        this.alias = alias;
        this.phyDescription = phyDescription;
        this.sex = sex;
        this.timestamp = timestamp;
        this.created = created;
    }

    /**
     * Set Individual field variables
     *
     * @param defaultFamilyId
     * @param givenName
     * @param namePrefix
     * @param name
     * @param nameSuffix
     * @param surnPrefix
     * @param surname
     * @param email
     * @param nickname
     * @param alias
     * @param phyDescription
     * @param sex
     * @param timestamp
     * @param created
     */
    public void setIndividual(int defaultFamilyId, String givenName, String namePrefix,
            String name, String nameSuffix, String surnPrefix, String surname, String email,
            String nickname, String alias, String phyDescription, String sex, Timestamp timestamp,
            Timestamp created) {
        // The id is not changed here, so a record keeps its identity while its other fields are
        // overwritten.
        this.defaultFamilyId = defaultFamilyId;
        this.givenName = givenName;
        this.namePrefix = namePrefix;
        this.name = name;
        this.nameSuffix = nameSuffix;
        this.surnPrefix = surnPrefix;
        this.surname = surname;
        this.email = email;
        this.nickname = nickname;
        this.alias = alias;
        this.phyDescription = phyDescription;
        this.sex = sex;
        this.timestamp = timestamp;
        this.created = created;
    }

    /**
     * Get search results.
     *
     * @return int[] searchResults
     */
    public int[] getSearchResults() {
        return searchResults;
    }

    /**
     * Set search results.
     *
     * @param searchResults
     */
    public void setSearchResults(int[] searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Constructor, initialise entity and set individual id field
     *
     * @param id
     */
    public Individual(int id) {
        // Chaining to the no-arg constructor sets every string field to "" before the id is
        // assigned.
        this();
        this.id = id;
    }

    /**
     * Get id of family to which this individual belongs by default.
     *
     * @return int defaultFamilyId
     */
    public int getDefaultFamilyId() {
        return defaultFamilyId;
    }

    /**
     * Set id of family to which this individual belongs by default.
     *
     * @param defaultFamilyId
     */
    public void setDefaultFamilyId(int defaultFamilyId) {
        this.defaultFamilyId = defaultFamilyId;
    }

    /**
     * Get given name
     *
     * @return String givenName
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * Set given name
     *
     * @param givenName
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    /**
     * Get name prefix
     *
     * @return String namePrefix
     */
    public String getNamePrefix() {
        return namePrefix;
    }

    /**
     * Set name prefix
     *
     * @param namePrefix
     */
    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    /**
     * Get name
     *
     * @return String name
     */
    public String getName() {
        return name;
    }

    /**
     * Get full name including prefix and suffix, formatted using preferences.
     *
     * @return String
     */
    public String getNewName() {
        // givenName and surname must be non-null here because isEmpty is called on them. The
        // no-arg constructor sets both to "", but the field constructor and setters store whatever
        // they are given.
        String newName = "";
        String newGivenName = this.givenName;
        String newSurname = this.surname;
        String newPrefix = this.namePrefix;
        String newSuffix = this.nameSuffix;
        // An empty forename is replaced according to the EmptyNameFormat setting. The same rule
        // applies to the surname below, so with UNKNOWN the name never comes out blank.
        if (newGivenName.isEmpty()) {
            if (Config.settings.getEmptyForename() == Setting.EmptyNameFormat.UNKNOWN) {
                newGivenName = "Unknown";
            } else if (Config.settings.getEmptyForename() == Setting.EmptyNameFormat.EMPTY) {
                newGivenName = "";
            } else if (Config.settings.getEmptyForename() == Setting.EmptyNameFormat.QUESTION) {
                newGivenName = "?";
            } else if (Config.settings.getEmptyForename() == Setting.EmptyNameFormat.DASH) {
                newGivenName = "-";
            }
        }
        if (newSurname.isEmpty()) {
            if (Config.settings.getEmptySurname() == Setting.EmptyNameFormat.UNKNOWN) {
                newSurname = "Unknown";
            } else if (Config.settings.getEmptySurname() == Setting.EmptyNameFormat.EMPTY) {
                newSurname = "";
            } else if (Config.settings.getEmptySurname() == Setting.EmptyNameFormat.QUESTION) {
                newSurname = "?";
            } else if (Config.settings.getEmptySurname() == Setting.EmptyNameFormat.DASH) {
                newSurname = "-";
            }
        }
        if (!Config.settings.isShowPrefixes()) {
            newPrefix = "";
        }
        if (!Config.settings.isShowSuffixes()) {
            newSuffix = "";
        }
        // Parts are joined with single spaces and the result is trimmed at the end. With an empty
        // prefix and suffix, "John" and "Smith" give " John Smith " and then "John Smith".
        if (Config.settings.getNameDisplayFormat() == Setting.NameFormat.FORENAME_SURNAME) {
            newName = newPrefix + " " + newGivenName + " " + newSurname + " " + newSuffix;
        } else if (Config.settings.getNameDisplayFormat() == Setting.NameFormat.SURNAME_FORENAME) {
            // With this format, surname "Smith", suffix "Jr", prefix "Dr" and forename "John" give
            // "Smith Jr, Dr John".
            String surname = (newSurname + " " + newSuffix).trim();
            String forename = (newPrefix + " " + newGivenName).trim();
            newName = surname;
            // The comma is left out when there is no surname and the forename is empty or starts
            // with "+ Add". That leaves just the forename text.
            if (surname.isEmpty() && ((forename.isEmpty() || forename.startsWith("+ Add")))) {

            } else {
                newName += ", ";
            }
            newName += forename;
        }
        // If the display format matches neither branch, newName is still "" and this method
        // returns an empty string.
        return newName.trim();
    }

    /**
     * Set name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get name suffix
     *
     * @return String nameSuffix
     */
    public String getNameSuffix() {
        return nameSuffix;
    }

    /**
     * Set name suffix
     *
     * @param nameSuffix
     */
    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    /**
     * Get surname prefix
     *
     * @return String surnPrefix
     */
    public String getSurnPrefix() {
        return surnPrefix;
    }

    /**
     * Set surname Prefix
     *
     * @param surnPrefix
     */
    public void setSurnPrefix(String surnPrefix) {
        this.surnPrefix = surnPrefix;
    }

    /**
     * Get surname
     *
     * @return string surname
     */
    public String getSurname() {
        return surname;
    }

    /**
     * Set surname
     *
     * @param surname
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Get email
     *
     * @return string email
     */
    public String getEmail() {
        // A null email is stored back as "", so later reads of the field also see an empty string.
        if (email == null) {
            email = "";
        }
        return email;
    }

    /**
     * Set email
     *
     * @param email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get nickname
     *
     * @return string nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Set nickname
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Set Alternative Name/s of individual
     *
     * @param individualName
     */
    public void setAlternativeNames(IndividualName individualName) {
        // This adds one name to the existing list rather than replacing it. The list is created on
        // first use.
        if (alternativeNames == null) {
            alternativeNames = new ArrayList<IndividualName>();
        }
        alternativeNames.add(individualName);
    }

    /**
     * Set Alternative Names/s of individual
     *
     * @param individualNames
     */
    public void setAlternativeNames(List<IndividualName> individualNames) {
        // This replaces the current contents with a copy of the given elements, so later changes
        // to the caller's list do not affect this one. ArrayList.addAll throws
        // NullPointerException when given a null list.
        if (alternativeNames == null) {
            alternativeNames = new ArrayList<IndividualName>();
        } else {
            alternativeNames.clear();
        }
        alternativeNames.addAll(individualNames);
    }

    /**
     * Remove alternative name/s of individual
     *
     * @param individualName
     */
    public void removeAlternativeName(IndividualName individualName) {
        // The list is created even when there is nothing to remove. After any add or remove call,
        // getAlternativeNames returns a list rather than null.
        if (alternativeNames == null) {
            alternativeNames = new ArrayList<IndividualName>();
        }
        alternativeNames.remove(individualName);
    }

    /**
     * Get Alternative Name/s of individual
     *
     * @return List<IndividualName> alternativeNames
     */
    public List<IndividualName> getAlternativeNames() {
        // This returns null until a name has been added, set or removed, so callers must handle
        // null. The returned list is the internal one, so changes to it change this individual.
        return alternativeNames;
    }

    /**
     * Get individual's alias
     *
     * @return String alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Set individual's alias
     *
     * @param alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Get individual's physical description
     *
     * @return String phyDescription
     */
    public String getPhyDescription() {
        return phyDescription;
    }

    /**
     * Set individual's physical description
     *
     * @param phyDescription
     */
    public void setPhyDescription(String phyDescription) {
        this.phyDescription = phyDescription;
    }

    /**
     * Get individual's sex
     *
     * @return String sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * Set individual's sex
     *
     * @param sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Get individual's time stamp
     *
     * @return Timestamp timestamp
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Set individual's time stamp
     *
     * @param timestamp
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Get created time stamp
     *
     * @return Timestamp created
     */
    public Timestamp getCreated() {
        return created;
    }

    /**
     * Set created time stamp
     *
     * @param created
     */
    public void setCreated(Timestamp created) {
        this.created = created;
    }

    /**
     * Set individual id
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get individual id
     *
     * @return int id
     */
    public int getId() {
        return id;
    }

    /**
     * Set birth Fact object
     *
     * @param birth
     */
    public void setBirth(Fact birth) {
        this.birth = birth;
    }

    /**
     * Get birth Fact object
     *
     * @return Fact birth
     */
    public Fact getBirth() {
        return birth;
    }

    /**
     * Get birth date String formatted according to System Preferences
     *
     * @return String birthString
     */
    public String getBirthString() {
        String birthString = "";
        if (birth != null) {
            // A value of 1 from getRecognisedDate marks a parsed date. DmY falls back to the
            // stored string as written. mY and Y instead reduce an unrecognised string to an "Abt"
            // year or to "". If the setting matches no branch, the result is "".
            if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.DmY) {
                birthString = birth.getRecognisedDate() == 1 ? birth.getFormattedDate() : birth.getStringDate();
            } else if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.mY) {
                birthString = birth.getRecognisedDate() == 1 ? birth.getMonth() + " " + birth.getYear() : getUnrecognisedDateString(birth.getStringDate());
            } else if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.Y) {
                birthString = birth.getRecognisedDate() == 1 ? birth.getYear() : getUnrecognisedDateString(birth.getStringDate());
            }
        }
        return birthString;
    }

    /**
     * Attempt to unwrap an unrecognised date String.
     *
     * @param string
     * @return String
     */
    private String getUnrecognisedDateString(String string) {
        // The integer from DateHandler is used only when its decimal form matches eight digits.
        // The first four digits become the year, so 18500000 gives "Abt 1850". Any other value
        // gives "".
        int date = DateHandler.getInstance().getUnrecognisedDate(string);
        String birthString = Integer.toString(date);
        if (!Utils.pregMatch("([0-9]{4}).?([0-9]{2}).?([0-9]{2})", birthString).isEmpty()) {
            String year = birthString.substring(0, 4);
            birthString = "Abt " + year;
        } else {
            birthString = "";
        }
        return birthString;
    }

    /**
     * Set death Fact object
     *
     * @param death
     */
    public void setDeath(Fact death) {
        this.death = death;
    }

    /**
     * Get death Fact object
     *
     * @return Fact death
     */
    public Fact getDeath() {
        return death;
    }

    /**
     * Get death date String formatted according to System Preferences
     *
     * @return String deathString
     */
    public String getDeathString() {
        String deathString = "";
        if (death != null) {
            // This follows the same rules as getBirthString, applied to the death Fact.
            if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.DmY) {
                deathString = death.getRecognisedDate() == 1 ? death.getFormattedDate() : death.getStringDate();
            } else if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.mY) {
                deathString = death.getRecognisedDate() == 1 ? death.getMonth() + " " + death.getYear() : getUnrecognisedDateString(death.getStringDate());
            } else if (Config.settings.getViewDateDisplayFormat() == Setting.ViewDateFormat.Y) {
                deathString = death.getRecognisedDate() == 1 ? death.getYear() : getUnrecognisedDateString(death.getStringDate());
            }
        }
        return deathString;
    }

    /**
     * Set individual image
     *
     * @param image
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Get individual image
     *
     * @return String image
     */
    public String getImage() {
        return image;
    }

    /**
     * Get individual's record type
     *
     * @return String type
     */
    public String getType() {
        return type;
    }

    /**
     * Set individual's record type
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get individual's pedigree
     *
     * @return String pedigree
     */
    public String getPedigree() {
        return pedigree;
    }

    /**
     * Set individual's pedigree
     *
     * @param pedigree
     */
    public void setPedigree(String pedigree) {
        this.pedigree = pedigree;
    }

    /**
     * Is individual root
     *
     * @return boolean isRoot
     */
    public boolean getIsRoot() {
        return isRoot;
    }

    /**
     * Set is root
     *
     * @param isRoot
     */
    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    /**
     * Set family id field
     *
     * @param familyId
     */
    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getFamilyId() {
        return this.familyId;
    }

    /**
     * Get String representation of individual including birth and death years.
     *
     * @return
     */
    @Override
    public String toString() {
        // The output looks like "John Smith (1850 - 1910 )". A missing birth or death leaves its
        // side blank, as in "John Smith ( - )".
        String str = this.getNewName();
        str += " (";
        if (this.getBirth() != null) {
            str += this.getBirth().getYear();
        }
        str += " - ";
        if (this.getDeath() != null) {
            str += this.getDeath().getYear();
        }
        str += " )";
        return str;
    }

    /**
     * Get GUID of individual
     *
     * @return String guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Set GUID of individual
     *
     * @param guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Set individual Deleted time stamp
     *
     * @param deleted
     */
    public void setDeleted(Timestamp deleted) {
        this.deleted = deleted;
    }

    /**
     * Get individual Deleted time stamp
     *
     * @return Timestamp deleted
     */
    public Timestamp getDeleted() {
        return deleted;
    }

    /**
     * Get synchronisation flag
     *
     * @return short syncRequired
     */
    public short getSyncRequired() {
        return syncRequired;
    }

    /**
     * Set synchronisation flag
     *
     * @param syncRequired
     */
    public void setSyncRequired(short syncRequired) {
        this.syncRequired = syncRequired;
    }

    /**
     * Get update sequence number.
     *
     * @return int updateSequenceNumber
     */
    public int getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    /**
     * Set update sequence number.
     *
     * @param updateSequenceNumber
     */
    public void setUpdateSequenceNumber(int updateSequenceNumber) {
        this.updateSequenceNumber = updateSequenceNumber;
    }

    /**
     * Get GUID of individuals default Family
     *
     * @return String defaultFamilyGuid
     */
    public String getDefaultFamilyGuid() {
        return defaultFamilyGuid;
    }

    /**
     * Set GUID of individuals default Family
     *
     * @param defaultFamilyGuid
     */
    public void setDefaultFamilyGuid(String defaultFamilyGuid) {
        this.defaultFamilyGuid = defaultFamilyGuid;
    }

    /**
     * Get default family to display against this individual.
     *
     * @return
     */
    public String getDefaultFamilyString() {
        return defaultFamilyString;
    }

    /**
     * Set default family to display against this individual.
     *
     * @param defaultFamilyString
     */
    public void setDefaultFamilyString(String defaultFamilyString) {
        this.defaultFamilyString = defaultFamilyString;
    }

    @Override
    public int compareTo(Individual ind) {
        Fact factA = this.birth != null ? this.birth : null;
        Fact factB = ind.getBirth() != null ? ind.getBirth() : null;
        String factDateA = (factA != null) ? factA.getStringDate() : "";
        String factDateB = (factB != null) ? factB.getStringDate() : "";
        if (factDateA.equals(factDateB)) {
            //They're the same
            return 0;
        } else if (factDateA.isEmpty()) {
            //A after B
            return 1;
        } else if (factDateB.isEmpty()) {
            //A before B
            return -1;
        } else {
            //They're not the same
            int a = 0;
            int b = 0;
            // Only a recognised date has its string form parsed with Integer.parseInt, so that
            // string must hold only digits. Any other date is reduced to an integer by
            // DateHandler, so both sides can be compared as numbers.
            if (factA.getRecognisedDate() == 1) {
                a = Integer.parseInt(factDateA);
            } else {
                a = DateHandler.getInstance().getUnrecognisedDate(factDateA);
            }
            if (factB.getRecognisedDate() == 1) {
                b = Integer.parseInt(factDateB);
            } else {
                b = DateHandler.getInstance().getUnrecognisedDate(factDateB);
            }
            if (a < b) {
                //A before B
                return -1;
            } else if (a > b) {
                //B before A
                return 1;
            } else {
                // Different strings can reduce to the same number. The plain string comparison
                // breaks that tie, so 0 is returned only when the strings are identical.
                return factDateA.compareTo(factDateB);
            }
        }
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Individual getRelatedIndividual() {
        return this.relatedIndividual;
    }

    public void setRelatedIndividual(Individual relatedIndividual) {
        this.relatedIndividual = relatedIndividual;
    }

}
