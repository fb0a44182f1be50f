/*
 * Describes a child link from a GED file: it ties an individual to a family both by integer ids
 * and by guid strings, and keeps a pedigree value and two timestamps. Three constructors cover a
 * full row with id and timestamps, a link made of ids alone, and a form keyed only by a temporary
 * string id. The remaining members are plain accessors, including the sync fields guid, deleted,
 * syncRequired and updateSequenceNumber. The class is Serializable.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/** 
 * Entity class that describe a child record in a GED file.
 * 
 *
 */
public class Child implements Serializable {
	
	/**
	 * This is the fixed version id for Java serialization. Changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int familyId;
	private String familyGuid;
	private int indiId;	
	private String indiGuid;
	private String tempId;	
	private String pedigree;
	private Timestamp timestamp;
	private Timestamp created;

	/**
	 * The sync fields start as an empty guid, no deleted timestamp, and zero for both syncRequired
	 * and updateSequenceNumber. All other fields start at the Java defaults of 0 or null.
	 */
	private String guid = "";
	private Timestamp deleted = null;
	private short syncRequired = 0;
	private int updateSequenceNumber = 0;
	
	/**
	 * Leaves every field at its default, so callers fill it in through the setters.
	 */
	public Child() {	
	}
	
	public Child(int id, int familyId, int indiId, String pedigree, Timestamp timestamp, Timestamp created) {
		this.id = id;
		this.familyId = familyId;
		this.indiId = indiId;
		this.pedigree = pedigree;
		this.timestamp = timestamp;
		this.created = created;
	}		

	/**
	 * Sets only the two ids and the pedigree. id, tempId, both guids and both timestamps stay 0 or
	 * null.
	 */
	public Child(int familyId, int indiId, String pedigree) {
		this.familyId = familyId;
		this.indiId = indiId;
		this.pedigree = pedigree;
	}	
	
	/**
	 * With this form familyId and indiId stay 0, so only tempId and pedigree describe the link.
	 */
	public Child(String tempId, String pedigree) {
		this.tempId = tempId;
		this.pedigree = pedigree;
	}	
	
	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public int getIndiId() {
		return indiId;
	}

	public void setIndiId(int indiId) {
		this.indiId = indiId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}	
	
	public String getTempId() {
		return tempId;
	}	
	
	public String getPedigree() {
		return pedigree;
	}

	public void setPedigree(String pedigree) {
		this.pedigree = pedigree;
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
}
