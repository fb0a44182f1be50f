/*
 * Holds one difference between the server's copy and the local copy of a record: the data column's
 * name and the two values, both as strings. The constructor sets all three, and the setters can
 * replace them.
 */
package uk.co.milerix.entities;

public class ConflictItem {
	
	private String dataColumnName;
	private String serverItem;
	private String localItem;
	
	/**
	 * There is no no-argument constructor, so every instance is built with all three values,
	 * though any of them may be null.
	 */
	public ConflictItem(String dataColumnName, String serverItem, String localItem) {
		this.dataColumnName = dataColumnName;
		this.serverItem = serverItem;
		this.localItem = localItem;
	}

	public String getDataColumnName() {
		return dataColumnName;
	}
	
	public void setDataColumnName(String dataColumnName) {
		this.dataColumnName = dataColumnName;
	}
	
	public String getServerItem() {
		return serverItem;
	}
	
	public void setServerItem(String serverItem) {
		this.serverItem = serverItem;
	}
	
	public String getLocalItem() {
		return localItem;
	}
	
	public void setLocalItem(String localItem) {
		this.localItem = localItem;
	}
}
