/*
 * Reports the server outcome of one uploaded change, which is matched back to the local queue
 * through usn. Besides status and message it carries the record's guid, its new update sequence
 * number, a time value and an upload-required value. It has getters only, and msg and guid default
 * to "".
 */
package uk.co.milerix.entities;

/**
 * Server result of one uploaded change; usn is the SYNC_DATA id that was sent.
 */
public class SyncResult {

    private int usn;
    private int status;
    private String msg = "";
    private String guid = "";
    private int updateSequenceNumber;
    private long currentTime;
    private int uploadRequired;

    public int getUsn() {
        return usn;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getGuid() {
        return guid;
    }

    public int getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getUploadRequired() {
        return uploadRequired;
    }
}
