package uk.co.milerix.entities;

/**
 * GEDCOM import cross-reference: the record with tempId is linked to the record
 * linkId of type linkType (i, f, fam, n, s, r, m or c).
 */
public class Link {

    private String tempId;
    private String linkType;
    private String linkId;

    public Link(String tempId, String linkType, String linkId) {
        this.tempId = tempId;
        this.linkType = linkType;
        this.linkId = linkId;
    }

    public String getTempId() {
        return tempId;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkId() {
        return linkId;
    }
}
