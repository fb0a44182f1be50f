/*
 * Holds one note's text and the identifiers of the record it belongs to, each kept both as an int
 * id and as a guid string, along with timestamps and synchronisation bookkeeping (guid, deleted,
 * syncRequired, updateSequenceNumber). getType reads the int ids, not the guids, to name the kind
 * of record the note is attached to. Links are gathered in a list that stays null until addLink or
 * setLinks is called. The three constructors set different defaults: only the no-argument one sets
 * text to an empty string and isPrivate to 0, while the others take them from arguments or leave
 * them null.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Note implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Zero means no database id has been assigned yet; tempId and guid start as empty strings
     * rather than null.
     */
    private int id = 0;
    private String tempId = "";
    private int linkId;
    private int indiId;
    private int factId;
    private int familyId;
    private int sourceId;
    private int repositoryId;
    private int citationId;
    private int addressId;
    private int mediaId;
    /**
     * The guid fields start null, unlike guid itself, and this class never derives them from the
     * matching int ids.
     */
    private String indiGuid;
    private String factGuid;
    private String familyGuid;
    private String sourceGuid;
    private String repositoryGuid;
    private String citationGuid;
    private String addressGuid;
    private String mediaGuid;
    private String text;
    private Timestamp timestamp;
    private Timestamp created;
    private String linkType = "";
    /**
     * Boxed so it can be null; the nine-argument constructor leaves it null, while the no-argument
     * constructor sets 0.
     */
    private Short isPrivate;
    private String guid = "";
    /**
     * Starts null; only setDeleted changes it.
     */
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;
    private boolean isReferenced = false;
    /**
     * Null until the first addLink or setLinks call, so callers of getLinks must handle null.
     */
    private List<Link> links;

    /**
     * Java already zeroes the int ids; the assignments that matter here are text and isPrivate,
     * which would otherwise be null.
     */
    public Note() {
        indiId = 0;
        factId = 0;
        familyId = 0;
        sourceId = 0;
        repositoryId = 0;
        citationId = 0;
        addressId = 0;
        mediaId = 0;
        text = "";
        isPrivate = 0;
    }

    /**
     * Leaves id and mediaId at 0, and text and isPrivate null, so getText and getPrivate return
     * null for notes built this way.
     */
    public Note(int indi_id, int fact_id, int family_id, int source_id, int repo_id, int citation_id, int address_id, Timestamp timestamp, Timestamp created) {
        this.indiId = indi_id;
        this.factId = fact_id;
        this.familyId = family_id;
        this.sourceId = source_id;
        this.repositoryId = repo_id;
        this.citationId = citation_id;
        this.addressId = address_id;
        this.timestamp = timestamp;
        this.created = created;
    }

    /**
     * Sets every field the other constructors touch, including id and mediaId; fi_text and
     * isPrivate are stored as given, null included.
     */
    public Note(int fi_id, int indi_id, int fact_id, int family_id, int source_id, int repo_id, int citation_id, int address_id, int media_id,
            String fi_text, Short isPrivate, Timestamp timestamp, Timestamp created) {
        this.id = fi_id;
        this.indiId = indi_id;
        this.factId = fact_id;
        this.familyId = family_id;
        this.sourceId = source_id;
        this.repositoryId = repo_id;
        this.citationId = citation_id;
        this.addressId = address_id;
        this.mediaId = media_id;
        this.text = fi_text;
        this.isPrivate = isPrivate;
        this.timestamp = timestamp;
        this.created = created;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it to short without a check throws
     * NullPointerException.
     */
    public Short getPrivate() {
        return isPrivate;

    }

    public void setPrivate(Short isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getId() {
        return id;
    }

    public void setId(int fi_id) {
        this.id = fi_id;
    }
        
    public void setTempId(String tempId) {
        this.tempId = tempId;
    }  
 
    public String getTempId() {
        return tempId;
    }

    public int getIndiId() {
        return indiId;
    }

    public void setIndiId(int indi_id) {
        this.indiId = indi_id;
    }

    public int getFactId() {
        return factId;
    }

    public void setFactId(int fact_id) {
        this.factId = fact_id;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int family_id) {
        this.familyId = family_id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int source_id) {
        this.sourceId = source_id;
    }

    public int getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(int repo_id) {
        this.repositoryId = repo_id;
    }

    public int getCitationId() {
        return citationId;
    }

    public void setCitationId(int citation_id) {
        this.citationId = citation_id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int address_id) {
        this.addressId = address_id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int media_id) {
        this.mediaId = media_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String fi_notes) {
        this.text = fi_notes;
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

    public void setLinkId(int id) {
        this.linkId = id;
    }

    /**
     * linkType starts empty; getType does not read it and takes its answer from the int ids
     * instead.
     */
    public void setLinkType(String type) {
        this.linkType = type;
    }
    
        public String getLinkType() {
        return this.linkType;
    }

    /**
     * Checks the ids in a fixed order and returns the kind of the first nonzero one, so a note
     * with indiId 0, factId 5 and familyId 3 reports Fact. If all eight ids are 0 it returns an
     * empty string, and negative ids count as nonzero.
     */
    public String getType() {
        if (indiId != 0) {
            return "Individual";
        }
        if (factId != 0) {
            return "Fact";
        }
        if (familyId != 0) {
            return "Family";
        }
        if (sourceId != 0) {
            return "Source";
        }
        if (repositoryId != 0) {
            return "Repository";
        }
        if (citationId != 0) {
            return "Citation";
        }
        if (addressId != 0) {
            return "Address";
        }
        if (mediaId != 0) {
            return "Media";
        }
        return "";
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

    public String getIndiGuid() {
        return indiGuid;
    }

    public void setIndiGuid(String indiGuid) {
        this.indiGuid = indiGuid;
    }

    public String getFactGuid() {
        return factGuid;
    }

    public void setFactGuid(String factGuid) {
        this.factGuid = factGuid;
    }

    public String getFamilyGuid() {
        return familyGuid;
    }

    public void setFamilyGuid(String familyGuid) {
        this.familyGuid = familyGuid;
    }

    public String getSourceGuid() {
        return sourceGuid;
    }

    public void setSourceGuid(String sourceGuid) {
        this.sourceGuid = sourceGuid;
    }

    public String getRepositoryGuid() {
        return repositoryGuid;
    }

    public void setRepositoryGuid(String repositoryGuid) {
        this.repositoryGuid = repositoryGuid;
    }

    public String getCitationGuid() {
        return citationGuid;
    }

    public void setCitationGuid(String citationGuid) {
        this.citationGuid = citationGuid;
    }

    public String getAddressGuid() {
        return addressGuid;
    }

    public void setAddressGuid(String addressGuid) {
        this.addressGuid = addressGuid;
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
     * Creates the list on first use; if setLinks supplied a list, the link is appended to that
     * same list object, so the caller's list changes too.
     */
    public void addLink(Link link) {
        if (this.links == null) {
            this.links = new ArrayList<>();
        }
        this.links.add(link);
    }

    /**
     * Stores the reference as given, replacing any list built by addLink; passing null returns the
     * note to its no-links state.
     */
    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public boolean isReferenced() {
        return isReferenced;
    }

    /**
     * Only changes the flag; nothing in this class sets it to true by itself.
     */
    public void setIsReferenced(boolean isReferenced) {
        this.isReferenced = isReferenced;
    }
}
