/*
 * Holds the user's application preferences: project locations and startup behaviour, how names and
 * dates are displayed, the colours used when drawing, and which consistency checks run along with
 * their age limits. The constructor sets the previous project address and tree list, then calls
 * setDefaultSettings to fill every other preference; that method can be called again later to
 * reset them. The index methods give each format constant a fixed integer position and convert
 * back, so a stored or selected position can be turned into a constant. getTreeList reorders the
 * stored list by most recent open time each time it is read.
 */
package uk.co.milerix.entities;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.milerix.application.config.Config;

public class Setting implements Serializable {

	/**
	 * Fixed at 1, so Java serialization accepts streams with the same value even after fields are
	 * added. Fields missing from an older stream come back as Java defaults (false, 0, null), not
	 * the values from setDefaultSettings, because deserialization does not run this class's
	 * constructor.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string and is changed only through setProjectAddress; setDefaultSettings
	 * leaves it alone.
	 */
	private String previousProjectAddress;
	/**
	 * Serializing a Setting also serializes this list, so every Tree it holds must be serializable
	 * too.
	 */
	private List<Tree> treeList;

	private String defaultProjectFolder;
	private boolean openPreviousProject;
	private boolean askForBackupWhenExits;
	private boolean automaticRecordMatch;
	private boolean automaticCheckForUpdates;
	private boolean showNews;

	private NameFormat nameDisplayFormat;
	private EmptyNameFormat emptyFullName;
	private EmptyNameFormat emptyForename;
	private EmptyNameFormat emptySurname;
	private boolean showPrefixes;
	private boolean showSuffixes;

	private DateFormat dateDisplayFormat;
	private ViewDateFormat viewDateDisplayFormat;

	private Color canvasBackgroundColour;
	private Color individualBoxBackgroundColour;
	private Color individualBoxBorderColour;
	private Color connectionLineColour;

	private boolean findUnknownSex;
	private boolean findBirthBeforeParentBirth;
	private boolean findBirthAfterFatherDeath;
	private boolean findBirthBeforeParentMarriage;
	private boolean findBirthAfterMotherDeath;
	private boolean findInvalidEventOrder;
	private boolean findAgeAtDeath;
	private boolean findAgeAtMarriage;
	private boolean findFatherAge;
	private boolean findMotherAge;

	/**
	 * These are plain thresholds that pair with the matching find flags: ageAtDeath is a single
	 * limit, and the rest are From/To pairs. The setters store any int without checking that From
	 * is no greater than To.
	 */
	private int ageAtDeath;
	private int ageAtMarriageFrom;
	private int ageAtMarriageTo;
	private int ageForFatherFrom;
	private int ageForFatherTo;
	private int ageForMotherFrom;
	private int ageForMotherTo;

	public enum NameFormat {
		FORENAME_SURNAME,
		SURNAME_FORENAME
	}

	public enum EmptyNameFormat {
		EMPTY,
		UNKNOWN,
		QUESTION,
		DASH
	}

	public enum DateFormat {
		DmY,
		DMY,
		mDY,
		MDY
	}

	public enum ViewDateFormat {
		DmY,
		mY,
		Y
	}

	/**
	 * The address and tree list are set before the defaults because setDefaultSettings does not
	 * touch either of them.
	 */
	public Setting() {
		this.previousProjectAddress = "";
		this.treeList = new ArrayList<Tree>();

		setDefaultSettings();
	}

	/**
	 * Resets every display, colour and check preference but keeps the project address and the tree
	 * list, so it can be used as a "restore defaults" action without losing known trees.
	 */
	public void setDefaultSettings() {
		// The default folder comes from Config when this runs, not when the class loads, so a
		// reset picks up the current value.
		this.defaultProjectFolder = Config.getAppHomeDir();
		this.openPreviousProject = true;
		this.askForBackupWhenExits = true;
		this.automaticRecordMatch = true;
		this.automaticCheckForUpdates = true;
		this.showNews = true;

		this.nameDisplayFormat = NameFormat.FORENAME_SURNAME;
		this.emptyFullName = EmptyNameFormat.UNKNOWN;
		this.emptyForename = EmptyNameFormat.EMPTY;
		this.emptySurname = EmptyNameFormat.EMPTY;
		this.showPrefixes = false;
		this.showSuffixes = false;

		this.dateDisplayFormat = DateFormat.DmY;
		this.viewDateDisplayFormat = ViewDateFormat.DmY;

		// Each colour is given as red, green and blue components from 0 to 255; the box border and
		// the connection lines share the same grey by default.
		this.canvasBackgroundColour = new Color(240, 246, 242);
		this.individualBoxBackgroundColour = new Color(246, 248, 211);
		this.individualBoxBorderColour = new Color(153, 153, 153);
		this.connectionLineColour = new Color(153, 153, 153);;

		this.findUnknownSex = true;
		this.findBirthBeforeParentBirth = true;
		this.findBirthAfterFatherDeath = true;
		this.findBirthBeforeParentMarriage = true;
		this.findBirthAfterMotherDeath = true;
		this.findInvalidEventOrder = true;
		this.findAgeAtDeath = true;
		this.findAgeAtMarriage = true;
		this.findFatherAge = true;
		this.findMotherAge = true;

		// With these defaults a father must be 17 to 70, a mother 14 to 50, and a spouse 14 to 70,
		// while the death limit is 100.
		this.ageAtDeath = 100;
		this.ageAtMarriageFrom = 14;
		this.ageAtMarriageTo = 70;
		this.ageForFatherFrom = 17;
		this.ageForFatherTo = 70;
		this.ageForMotherFrom = 14;
		this.ageForMotherTo = 50;
	}

	/**
	 * Builds a separate Setting with default values, and with an empty address and tree list; this
	 * instance is left unchanged.
	 */
	public Setting getDefaultSetting() {
		return new Setting();
	}

	public void setProjectAddress(String address) {
		previousProjectAddress = address;
	}

	public String getProjectAddress() {
		return previousProjectAddress;
	}

	/**
	 * Sorts the stored list in place and returns that same list, not a copy, so changes the caller
	 * makes to it change this Setting.
	 */
	public List<Tree> getTreeList() {
		// The comparator puts the newest lastOpenTime first and every tree with no open time last.
		// Collections.sort is stable, so trees with equal or missing times keep their current
		// relative order.
		Collections.sort(treeList, new Comparator<Tree>() {
			public int compare(Tree o1, Tree o2) {
				// Example: trees A (opened earlier), B (opened later) and C (never opened) come
				// out as B, A, C. Reversing o2 and o1 in compareTo is what makes the order newest
				// first.
				if (o1.getLastOpenTime() != null && o2.getLastOpenTime() != null)
					return o2.getLastOpenTime().compareTo(o1.getLastOpenTime());
				else if (o1.getLastOpenTime() != null)
					return -1;
				else if (o2.getLastOpenTime() != null)
					return 1;
				else
					return 0;
			}
		});
		return treeList;
	}

	public void setTreeList(List<Tree> treeList) {
		// Stores the caller's list reference directly; getTreeList will later sort that same list
		// in place.
		this.treeList = treeList;
	}

	public String getDefaultProjectFolder() {
		return defaultProjectFolder;
	}

	public void setDefaultProjectFolder(String defaultProjectFolder) {
		this.defaultProjectFolder = defaultProjectFolder;
	}

	public boolean isOpenPreviousProject() {
		return openPreviousProject;
	}

	public void setOpenPreviousProject(boolean openPreviousProject) {
		this.openPreviousProject = openPreviousProject;
	}

	public boolean isAskForBackupWhenExits() {
		return askForBackupWhenExits;
	}

	public void setAskForBackupWhenExits(boolean askForBackupWhenExits) {
		this.askForBackupWhenExits = askForBackupWhenExits;
	}

	public boolean isAutomaticRecordMatch() {
		return automaticRecordMatch;
	}

	public void setAutomaticRecordMatch(boolean automaticRecordMatch) {
		this.automaticRecordMatch = automaticRecordMatch;
	}

	public boolean isAutomaticCheckForUpdates() {
		return automaticCheckForUpdates;
	}

	public void setAutomaticCheckForUpdates(boolean automaticCheckForUpdates) {
		this.automaticCheckForUpdates = automaticCheckForUpdates;
	}

	public NameFormat getNameDisplayFormat() {
		return nameDisplayFormat;
	}

	public void setNameDisplayFormat(
			NameFormat nameDisplayFormat) {
		this.nameDisplayFormat = nameDisplayFormat;
	}

	public EmptyNameFormat getEmptyFullName() {
		return emptyFullName;
	}

	public void setEmptyFullName(
			EmptyNameFormat emptyFullName) {
		this.emptyFullName = emptyFullName;
	}

	public EmptyNameFormat getEmptyForename() {
		return emptyForename;
	}

	public void setEmptyForename(
			EmptyNameFormat emptyForename) {
		this.emptyForename = emptyForename;
	}

	public EmptyNameFormat getEmptySurname() {
		return emptySurname;
	}

	public void setEmptySurname(
			EmptyNameFormat emptySurname) {
		this.emptySurname = emptySurname;
	}

	public boolean isShowPrefixes() {
		return showPrefixes;
	}

	public void setShowPrefixes(boolean showPrefixes) {
		this.showPrefixes = showPrefixes;
	}

	public boolean isShowSuffixes() {
		return showSuffixes;
	}

	public void setShowSuffixes(boolean showSuffixes) {
		this.showSuffixes = showSuffixes;
	}

	public Color getCanvasBackgroundColour() {
		return canvasBackgroundColour;
	}

	public void setCanvasBackgroundColour(Color canvasBackgroundColour) {
		this.canvasBackgroundColour = canvasBackgroundColour;
	}

	public Color getIndividualBoxBackgroundColour() {
		return individualBoxBackgroundColour;
	}

	public void setIndividualBoxBackgroundColour(
			Color individualBoxBackgroundColour) {
		this.individualBoxBackgroundColour = individualBoxBackgroundColour;
	}

	public Color getIndividualBoxBorderColour() {
		return individualBoxBorderColour;
	}

	public void setIndividualBoxBorderColour(Color individualBoxBorderColour) {
		this.individualBoxBorderColour = individualBoxBorderColour;
	}

	public Color getConnectionLineColour() {
		return connectionLineColour;
	}

	public void setConnectionLineColour(Color connectionLineColour) {
		this.connectionLineColour = connectionLineColour;
	}

	/**
	 * Maps EMPTY to 0, UNKNOWN to 1, QUESTION to 2 and DASH to 3, the inverse of
	 * getEmptyNameFormatByIndex. Passing null throws NullPointerException at the switch, and -1 is
	 * returned only for a constant that has no case here.
	 */
	public int getEmptyNameFormatIndex(EmptyNameFormat e) {
		int index = -1;

		switch (e) {
		case UNKNOWN:
			index = 1;
			break;

		case EMPTY:
			index = 0;
			break;

		case QUESTION:
			index = 2;
			break;

		case DASH:
			index = 3;
			break;
		}

		return index;
	}

	/**
	 * The inverse of getEmptyNameFormatByIndex: any index outside 0 to 3 gives null, so callers
	 * must handle a null result.
	 */
	public EmptyNameFormat getEmptyNameFormatByIndex(int index) {
		if (index == 1)
			return EmptyNameFormat.UNKNOWN;
		else if (index == 0)
			return EmptyNameFormat.EMPTY;
		else if (index == 2)
			return EmptyNameFormat.QUESTION;
		else if (index == 3)
			return EmptyNameFormat.DASH;
		else
			return null;
	}

	/**
	 * FORENAME_SURNAME maps to 0 and SURNAME_FORENAME to 1; getNameFormatByIndex converts these
	 * back.
	 */
	public int getNameFormatIndex(NameFormat n) {
		int index = -1;

		switch (n) {
		case FORENAME_SURNAME:
			index = 0;
			break;

		case SURNAME_FORENAME:
			index = 1;
			break;
		}

		return index;
	}

	/**
	 * Any index other than 0 or 1 gives null instead of an exception.
	 */
	public NameFormat getNameFormatByIndex(int index) {
		if (index == 0)
			return NameFormat.FORENAME_SURNAME;
		else if (index == 1)
			return NameFormat.SURNAME_FORENAME;
		else
			return null;
	}

	/**
	 * Maps DmY, DMY, mDY and MDY to 0 to 3 in the order they are declared; getDateFormatByIndex
	 * must use the same numbers for a round trip to return the same constant.
	 */
	public int getDateFormatIndex(DateFormat d) {
		int index = -1;

		switch (d) {
		case DmY:
			index = 0;
			break;

		case DMY:
			index = 1;
			break;

		case mDY:
			index = 2;
			break;

		case MDY:
			index = 3;
			break;
		}

		return index;
	}

	/**
	 * Maps DmY to 0, mY to 1 and Y to 2. This enum has its own DmY, separate from DateFormat.DmY.
	 */
	public int getViewDateFormatIndex(ViewDateFormat d) {
		int index = -1;

		switch (d) {
		case DmY:
			index = 0;
			break;

		case mY:
			index = 1;
			break;

		case Y:
			index = 2;
			break;
		}

		return index;
	}

	/**
	 * Example: 3 gives MDY, while 4 or -1 gives null.
	 */
	public DateFormat getDateFormatByIndex(int index) {
		if (index == 0)
			return DateFormat.DmY;
		else if (index == 1)
			return DateFormat.DMY;
		else if (index == 2)
			return DateFormat.mDY;
		else if (index == 3)
			return DateFormat.MDY;
		else
			return null;
	}

	/**
	 * Any index outside 0 to 2 gives null; for example, 3 has no ViewDateFormat even though it is
	 * valid for DateFormat.
	 */
	public ViewDateFormat getViewDateFormatByIndex(int index) {
		if (index == 0)
			return ViewDateFormat.DmY;
		else if (index == 1)
			return ViewDateFormat.mY;
		else if (index == 2)
			return ViewDateFormat.Y;
		else
			return null;
	}

	public DateFormat getDateDisplayFormat() {
		return dateDisplayFormat;
	}

	/**
	 * Stores the value as given; a null set here stays until the next setDefaultSettings call.
	 */
	public void setDateDisplayFormat(
			DateFormat dateDisplayFormat) {
		this.dateDisplayFormat = dateDisplayFormat;
	}

	public ViewDateFormat getViewDateDisplayFormat() {
		return viewDateDisplayFormat;
	}

	public void setViewDateDisplayFormat(
			ViewDateFormat viewDateDisplayFormat) {
		this.viewDateDisplayFormat = viewDateDisplayFormat;
	}

	public boolean isFindUnknownSex() {
		return findUnknownSex;
	}

	public void setFindUnknownSex(boolean findUnknownSex) {
		this.findUnknownSex = findUnknownSex;
	}

	public boolean isFindBirthBeforeParentBirth() {
		return findBirthBeforeParentBirth;
	}

	public void setFindBirthBeforeParentBirth(
			boolean findBirthBeforeParentBirth) {
		this.findBirthBeforeParentBirth = findBirthBeforeParentBirth;
	}

	public boolean isFindBirthAfterFatherDeath() {
		return findBirthAfterFatherDeath;
	}

	public void setFindBirthAfterFatherDeath(
			boolean findBirthAfterFatherDeath) {
		this.findBirthAfterFatherDeath = findBirthAfterFatherDeath;
	}

	public boolean isFindBirthBeforeParentMarriage() {
		return findBirthBeforeParentMarriage;
	}

	public void setFindBirthBeforeParentMarriage(
			boolean findBirthBeforeParentMarriage) {
		this.findBirthBeforeParentMarriage = findBirthBeforeParentMarriage;
	}

	public boolean isFindBirthAfterMotherDeath() {
		return findBirthAfterMotherDeath;
	}

	public void setFindBirthAfterMotherDeath(
			boolean findBirthAfterMotherDeath) {
		this.findBirthAfterMotherDeath = findBirthAfterMotherDeath;
	}

	public boolean isFindInvalidEventOrder() {
		return findInvalidEventOrder;
	}

	public void setFindInvalidEventOrder(boolean findInvalidEventOrder) {
		this.findInvalidEventOrder = findInvalidEventOrder;
	}

	public boolean isFindAgeAtDeath() {
		return findAgeAtDeath;
	}

	public void setFindAgeAtDeath(boolean findAgeAtDeath) {
		this.findAgeAtDeath = findAgeAtDeath;
	}

	public boolean isFindAgeAtMarriage() {
		return findAgeAtMarriage;
	}

	public void setFindAgeAtMarriage(boolean findAgeAtMarriage) {
		this.findAgeAtMarriage = findAgeAtMarriage;
	}

	public boolean isFindFatherAge() {
		return findFatherAge;
	}

	public void setFindFatherAge(boolean findFatherAge) {
		this.findFatherAge = findFatherAge;
	}

	public boolean isFindMotherAge() {
		return findMotherAge;
	}

	public void setFindMotherAge(boolean findMotherAge) {
		this.findMotherAge = findMotherAge;
	}

	/**
	 * Returns the single death-age threshold; unlike the marriage and parent ages, it has no
	 * From/To pair.
	 */
	public int getAgeAtDeath() {
		return ageAtDeath;
	}

	public void setAgeAtDeath(int ageAtDeath) {
		this.ageAtDeath = ageAtDeath;
	}

	public int getAgeAtMarriageFrom() {
		return ageAtMarriageFrom;
	}

	/**
	 * The lower bound of the marriage range, stored separately from its upper bound and without
	 * any cross-check between them.
	 */
	public void setAgeAtMarriageFrom(int ageAtMarriageFrom) {
		this.ageAtMarriageFrom = ageAtMarriageFrom;
	}

	public int getAgeAtMarriageTo() {
		return ageAtMarriageTo;
	}

	public void setAgeAtMarriageTo(int ageAtMarriageTo) {
		this.ageAtMarriageTo = ageAtMarriageTo;
	}

	public int getAgeForFatherFrom() {
		return ageForFatherFrom;
	}

	/**
	 * Changing the lower father bound does not adjust ageForFatherTo, so the two can cross if they
	 * are set independently.
	 */
	public void setAgeForFatherFrom(int ageForFatherFrom) {
		this.ageForFatherFrom = ageForFatherFrom;
	}

	public int getAgeForFatherTo() {
		return ageForFatherTo;
	}

	public void setAgeForFatherTo(int ageForFatherTo) {
		this.ageForFatherTo = ageForFatherTo;
	}

	public int getAgeForMotherFrom() {
		return ageForMotherFrom;
	}

	/**
	 * This is the lower bound of the mother age range, which defaults to 14 through
	 * setDefaultSettings.
	 */
	public void setAgeForMotherFrom(int ageForMotherFrom) {
		this.ageForMotherFrom = ageForMotherFrom;
	}

	public int getAgeForMotherTo() {
		return ageForMotherTo;
	}

	public void setAgeForMotherTo(int ageForMotherTo) {
		this.ageForMotherTo = ageForMotherTo;
	}

	public boolean isShowNews() {
		return showNews;
	}

	/**
	 * Unlike most preferences, showNews is grouped with the startup options in setDefaultSettings
	 * and defaults to true.
	 */
	public void setShowNews(boolean showNews) {
		this.showNews = showNews;
	}

}
