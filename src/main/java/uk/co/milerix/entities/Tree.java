/*
 * Holds one family tree's record: its name, file address, the rootIndi and me ids, root and level,
 * its created and changed timestamps, and sync state (guid, client token, sequence number and
 * dates). createdDate, toString and getLastOpenTimeString turn the stored times into day-first
 * text. getStatus and toString ask the AppController registered under "AppController" in
 * Config.controllers whether a project is open. If that project's address equals this tree's
 * fileAddress, they mark the tree as open. isLinked treats any non-empty client token as a link.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

public class Tree implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int id;
	private String treeName;
	private String fileAddress;
	private int rootIndi;
	private int me;
	private short root;
	private short level;
	private java.sql.Timestamp created;
	private java.sql.Timestamp timestamp;
	/**
	 * Text form of created; createdDate fills and reuses it on Mac, and setDateCreated can preset
	 * it.
	 */
	private String dateCreated;
	private String dateTimestamp;
	private Date lastOpenTime;
	private String firstIndi;
	/**
	 * Sync fields start empty or zero, so a new tree is unlinked and has no sequence history.
	 */
	private String guid = "";
	private boolean syncRequired = false;
	private int updateSequenceNumber = 0;
	private long lastSequenceDate = 0;
	private String clientToken = "";
	private int lastSyncDate = 0;
	
	public Tree() { }

	/**
	 * Id-only form with an empty address; with id 0 its toString is null, like the placeholder
	 * TreeModel sends when a tree is removed.
	 */
	public Tree(int id) {
		this.id = id;
		fileAddress = "";
	}
	
	/**
	 * Sets the numeric fields to 0 by hand; the other constructors leave unset fields at Java's
	 * default of 0 or null.
	 */
	public Tree(String treeName, String fileAddress, String firstIndi) {
		this.treeName = treeName;
		this.fileAddress = fileAddress;
		this.firstIndi = firstIndi;
		rootIndi = 0;
		me = 0;
		level = 0;
	}

	public Tree(String treeName, String fileAddress) {
		this.treeName = treeName;
		this.fileAddress = fileAddress;
	}
	
	public Tree(int id, String treeName, String fileAddress, int rootIndi, int me, short root, short level, Timestamp created, 
			Timestamp timestamp) {
		this.id = id;
		this.treeName = treeName;
		this.fileAddress = fileAddress;
		this.rootIndi = rootIndi;
		this.me = me;
		this.root = root;
		this.level = level;
		this.created = created;
		this.timestamp = timestamp;
	}
	
	public Tree(int id, String treeName, int rootIndi, int me, short root, short level, Timestamp created, Timestamp timestamp) {
		this.id = id;
		this.treeName = treeName;
		this.rootIndi = rootIndi;
		this.me = me;
		this.root = root;
		this.level = level;
		this.created = created;
		this.timestamp = timestamp;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getTreeName() {
		return treeName;
	}

	public String getFileAddress() {
		return fileAddress;
	}
	
	public String getFirstIndi() {
		return firstIndi;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	public void setFileAddress(String fileAddress) {
		this.fileAddress = fileAddress;
	}

	public int getRootIndi() {
		return rootIndi;
	}

	public void setRootIndi(int rootIndi) {
		this.rootIndi = rootIndi;
	}

	public int getMe() {
		return me;
	}

	public void setMe(int me) {
		this.me = me;
	}

	public short getRoot() {
		return root;
	}

	public void setRoot(short root) {
		this.root = root;
	}

	public short getLevel() {
		return level;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public Timestamp getCreated() {
		return created;
	}
	
	public void setCreated(java.sql.Timestamp created) {
        this.created = created;
	}
	
	public void setDateCreated(String created) {
        this.dateCreated = created;
	}
	
	public String getDateCreated() {
        return dateCreated;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setDateTimestamp(String timestamp) {
		this.dateTimestamp = timestamp;
	}
	
	public String getDateTimestamp() {
		return dateTimestamp;
	}
	
	/**
	 * Needs an AppController in Config.controllers, because a missing entry leaves controller null
	 * before the call. Returns "Opened" only when a project is open and its address equals
	 * fileAddress, and null in every other case.
	 */
	public String getStatus(){
		AppController controller = (AppController)Config.controllers.get("AppController");
		if(controller.isCurrentProjectOpen()) {
			if(controller.getCurrentProjectAddress().equals(this.fileAddress)) {
				return "Opened";
			}
		}
		return null;
	}

	public boolean isSyncRequired() {
		return syncRequired;
	}

	public void setSyncRequired(boolean syncRequired) {
		this.syncRequired = syncRequired;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Returns "" when created is null. On Mac the first call formats created and caches the result
	 * in dateCreated, so later calls return that text even after setCreated. On other platforms
	 * created is formatted on every call.
	 */
	public String createdDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String createdStr = "";
		if(created == null)
			return createdStr;
		if(Config.isMac) {
			if(dateCreated == null) {
				dateCreated = sdf.format(new java.util.Date(created.getTime()));
			}
			createdStr = dateCreated;
		} else {
			createdStr = sdf.format(created);
		}
		return createdStr;
	}
	
	/**
	 * Returns null for id 0. Otherwise it gives "name (dd/MM/yyyy)", or "name (Now open)" when
	 * fileAddress matches the open project, or "name ()" when created is null.
	 */
	@Override
	public String toString() {
		if(id == 0)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String createdDate = "";
		if(created != null) {
			createdDate = sdf.format(created);
		}
		AppController controller = (AppController)Config.controllers.get("AppController");
		if(controller.isCurrentProjectOpen()) {
			if(controller.getCurrentProjectAddress().equals(this.fileAddress)) {
				createdDate = "Now open";
			}
		}
		return this.treeName + " ("+createdDate+")"; 
	}

	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public int getUpdateSequenceNumber() {
		return updateSequenceNumber;
	}

	public void setUpdateSequenceNumber(int updateSequenceNumber) {
		this.updateSequenceNumber = updateSequenceNumber;
	}

	public long getLastSequenceDate() {
		return lastSequenceDate;
	}

	public void setLastSequenceDate(long lastSequenceDate) {
		this.lastSequenceDate = lastSequenceDate;
	}

	/**
	 * True only for a non-null, non-empty token; the default "" counts as unlinked.
	 */
	public boolean isLinked() {
		return clientToken == null ? false : clientToken.isEmpty() ? false : true;
	}

	public Date getLastOpenTime() {
		return lastOpenTime;
	}
	
	/**
	 * Uses 24-hour time after the day-first date, and returns "" when no open time is set.
	 */
	public String getLastOpenTimeString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String lastOpenStr = "";
		if(lastOpenTime == null)
			return lastOpenStr;
		lastOpenStr = sdf.format(lastOpenTime);
		return lastOpenStr;
	}

	public void setLastOpenTime(Date lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}

	public int getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(int lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

}
