package uk.co.milerix.entities;

/**
 * One match of a find/replace search: the row id and column of a table, the label of the
 * data type and column, the text after replacing, and the HTML shown in the result table.
 */
public class Replace {

    private int id;
    private String type;
    private String updateStr;
    private String table;
    private String column;
    private String displayFind = "";
    private String displayReplace = "";
    private boolean selected = false;

    public Replace(int id, String type, String updateStr, String table, String column) {
        this.id = id;
        this.type = type;
        this.updateStr = updateStr;
        this.table = table;
        this.column = column;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUpdateStr() {
        return updateStr;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public String getDisplayFind() {
        return displayFind;
    }

    public void setDisplayFind(String displayFind) {
        this.displayFind = displayFind;
    }

    public String getDisplayReplace() {
        return displayReplace;
    }

    public void setDisplayReplace(String displayReplace) {
        this.displayReplace = displayReplace;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
