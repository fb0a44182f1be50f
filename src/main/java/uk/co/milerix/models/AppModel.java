/*
 * Holds the current project address and the view name, both starting as "". Unlike the other
 * models, its setters store the value without firing any property change.
 */
package uk.co.milerix.models;

public class AppModel extends AbstractModel {

    private String currentProjectAddress;
    private String view;

    public AppModel() {
        this.currentProjectAddress = "";
        this.view = "";
    }

    public String getCurrentProjectAddress() {
        return this.currentProjectAddress;
    }

    public void setProjectAddress(String path) {
        this.currentProjectAddress = path;
    }

    public void setView(String view) {
        this.view = view;
    }
    
    public String getView() {
		return view;
	}
}
