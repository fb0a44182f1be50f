package uk.co.milerix.entities;

/**
 * A record changed both on the server and locally since the last sync.
 * choice: 0 = keep the server data, 1 = keep the local data.
 */
public class Conflict {

    private String guid;
    private String type;
    private Object serverData;
    private Object localData;
    private int choice = 0;

    public Conflict(String guid, String type, Object serverData, Object localData) {
        this.guid = guid;
        this.type = type;
        this.serverData = serverData;
        this.localData = localData;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public Object getServerData() {
        return serverData;
    }

    public Object getLocalData() {
        return localData;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }
}
