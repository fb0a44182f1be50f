/*
 * Describes a citation record from a GED file. It points to a source by sourceId, sourceGuid or an
 * attached Source object, carries page, text, quality, type and details, and is tied to another
 * record by linkId, linkGuid or tempLinkId. It also holds sync fields and a list of Link objects
 * that is created on first use. The no-argument constructor fills the text fields with empty
 * strings and the ids with zero, while the other two constructors set only the values they receive
 * and leave the rest null or zero.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** 
 * Entity class that describe a citation record in a GED file.
 * 
 *
 */
public class Citation implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * tempId starts empty rather than null, unlike tempLinkId, which starts null.
	 */
	private String tempId = "";
	private int sourceId;
	private String sourceGuid;
	private String page;
	private String text;
	private String quality;
	private String citationType;
	private int linkId;
	private String linkGuid;
	private Timestamp timestamp;
	private Timestamp created;
	/**
	 * The full Source object can be carried alongside sourceId and sourceGuid. All three are set
	 * separately, and this class does not keep them in step.
	 */
	private Source source;
	private String details;
	private String tempLinkId;
	
	private String guid = "";
	private Timestamp deleted = null;
	private short syncRequired = 0;
	private int updateSequenceNumber = 0;
	/**
	 * links stays null until addLink or setLinks runs, so getLinks returns null for a citation
	 * that has never been given a link.
	 */
	private List<Link> links;
	
	/**
	 * Sets defaults so that the text getters return "" instead of null. It leaves sourceGuid,
	 * linkGuid, tempLinkId, links and both timestamps null.
	 */
	public Citation() {	
		sourceId = 0;
		page = "";
		text = "";
		quality = "";
		citationType = "";
		linkId = 0;
		source = null;
		details = "";
	}
	
	/**
	 * Sets only the type, the link id and the timestamps. page, text, quality and details stay
	 * null, and sourceId stays 0, unlike with the no-argument constructor.
	 */
	public Citation(String citationType, int linkId, Timestamp timestamp, Timestamp created) {
		this.citationType = citationType;
		this.linkId = linkId;
		this.timestamp = timestamp;
		this.created = created;
	}	

	/**
	 * The parameter called type is stored in citationType.
	 */
	public Citation(int id, int sourceId, String page, String text, String quality, String type, int linkId, Timestamp timestamp, Timestamp created) {
		this.id = id;
		this.sourceId = sourceId;
		this.page = page;
		this.text = text;
		this.quality = quality;
		this.citationType = type;
		this.linkId = linkId;
		this.timestamp = timestamp;
		this.created = created;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getCitationType() {
		return citationType;
	}

	public void setCitationType(String citationType) {
		this.citationType = citationType;
	}

	public int getLinkId() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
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

	public void setSource(Source source) {
		this.source = source;
	}
	
	public Source getSource() {
		return this.source;
	}

	public String getDetails() {
		return details;
	}	

	public void setDetails(String details) {
		this.details = details;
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

	public String getSourceGuid() {
		return sourceGuid;
	}

	public void setSourceGuid(String sourceGuid) {
		this.sourceGuid = sourceGuid;
	}

	public String getLinkGuid() {
		return linkGuid;
	}

	public void setLinkGuid(String linkGuid) {
		this.linkGuid = linkGuid;
	}

	public List<Link> getLinks() {
		return links;
	}
	
	/**
	 * Creates the list on first use, so the first addLink on a new object leaves a list of size 1.
	 * After setLinks, links are added to the caller's own list, so the caller sees them too. After
	 * setLinks(null), the next call starts a new list.
	 */
	public void addLink(Link link) {
		if (links == null) {
			links = new ArrayList<Link>();
		}
		links.add(link);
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
}
