/*
 * Holds one page of a server reply when pulling changes: a status and message, the page's high
 * update sequence number, totals of created, updated and deleted records, a current time value,
 * and one list per record kind. The class has getters only, with no setters or constructor taking
 * values. Its fields therefore get values only from code that writes private fields directly, for
 * example by reflection. Any field that is not filled stays at its default: 0, null, or "" for
 * msg.
 */
package uk.co.milerix.entities;

import java.util.List;

/**
 * One page of server changes since a given update sequence number:
 * counts of created, updated and deleted records, the highest sequence number in the page and the records.
 */
public class SyncChunk {

    private int status;
    /**
     * Starts as "", so getMsg returns an empty string rather than null when no message was filled
     * in.
     */
    private String msg = "";
    private int chunkHighUSN;
    private int updateCount;
    private int created;
    private int updated;
    private int deleted;
    private long currentTime;
    /**
     * These lists are null, not empty, when the reply leaves them out, so iterating one without a
     * null check throws NullPointerException.
     */
    private List<Individual> individuals;
    private List<IndividualName> individualNames;
    private List<Family> families;
    private List<Child> children;
    private List<FactType> factTypes;
    private List<Fact> facts;
    private List<Source> sources;
    private List<Citation> citations;
    private List<Repository> repositories;
    private List<RepositoryLink> repositoryLinks;
    private List<Note> notes;
    private List<Address> addresses;
    private List<Media> medias;
    /**
     * Uses the same Media type as medias, so links and media items are told apart only by which
     * list holds them.
     */
    private List<Media> mediaLinks;
    private List<Submitter> submitters;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getChunkHighUSN() {
        return chunkHighUSN;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public int getCreated() {
        return created;
    }

    public int getUpdated() {
        return updated;
    }

    public int getDeleted() {
        return deleted;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Individual> getIndividuals() {
        return individuals;
    }

    public List<IndividualName> getIndividualNames() {
        return individualNames;
    }

    public List<Family> getFamilies() {
        return families;
    }

    public List<Child> getChildren() {
        return children;
    }

    public List<FactType> getFactTypes() {
        return factTypes;
    }

    public List<Fact> getFacts() {
        return facts;
    }

    public List<Source> getSources() {
        return sources;
    }

    public List<Citation> getCitations() {
        return citations;
    }

    public List<Repository> getRepositories() {
        return repositories;
    }

    public List<RepositoryLink> getRepositoryLinks() {
        return repositoryLinks;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public List<Media> getMediaLinks() {
        return mediaLinks;
    }

    public List<Submitter> getSubmitters() {
        return submitters;
    }
}
