/*
 * Carries the reply to one web service call. Which fields hold data depends on the call: account
 * data (access token, client token, tree list, tree guid) for account and tree operations, or me,
 * rootIndi and the record lists for a tree download. As with the other sync replies there are only
 * getters, so values arrive through direct field writes. Unfilled fields keep their defaults: 0,
 * null, or "" for the four String fields.
 */
package uk.co.milerix.entities;

import java.util.List;

/**
 * Reply of the TreeView web service (sign-in, tree list, create, rename, download...):
 * status 0 = failure, 1 = OK, > 1 = refused with msg. A tree download also carries all records of the tree.
 */
public class SyncResponse {

    private int status;
    /**
     * msg, accessToken, clientToken and treeGuid start as "", so their getters return an empty
     * string rather than null unless a null is written into them.
     */
    private String msg = "";
    private String accessToken = "";
    private List<Tree> treeList;
    private String clientToken = "";
    private String treeGuid = "";
    private long currentTime;
    /**
     * A short, so only values from -32768 to 32767 can be held.
     */
    private short level;
    /**
     * me and rootIndi are int ids that stay 0 when the reply does not fill them.
     */
    private int me;
    private int rootIndi;
    /**
     * Record lists stay null when not filled. Unlike SyncChunk, this reply has no submitter list.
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
    private List<Media> mediaLinks;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<Tree> getTreeList() {
        return treeList;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getTreeGuid() {
        return treeGuid;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public short getLevel() {
        return level;
    }

    public int getMe() {
        return me;
    }

    public int getRootIndi() {
        return rootIndi;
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
}
