/*
 * Holds the display state of one tree view tab: the view name, the current and second individual
 * ids, the generation count and the zoom. It also holds layout sizes for nodes, padding and
 * generation gaps. The layout sizes are set only by init and have no setters. setView,
 * setGeneration and setZoom fire "View", "Generation" and "Zoom" with the old and new values. The
 * two id setters change state without firing anything.
 */
package uk.co.milerix.models;

public class TreeViewTabModel extends  AbstractModel {

    private int currentId;
    private int secondId;
    private String view;
    private Integer generation;
    private Integer zoom;
    private int generationGap;
    private int nodeWidth;
    private int nodeHeight;
    private int padding;
    
    public TreeViewTabModel() {
        init();
    }

    /**
     * Defaults are the "Pedigree" view, 4 generations and zoom 0, with 200x40 nodes, padding 30
     * and a generation gap of 40. Calling init again resets every field without firing events.
     */
    public void init() {
        this.view = "Pedigree";
        this.currentId = 0;
        this.secondId = 0;
        this.generation = 4;
        this.nodeWidth = 200;
        this.nodeHeight = 40;
        this.padding = 30;
        this.generationGap = 40;
        this.zoom = 0;
    }

    public void setView(String viewName) {
        String oldView = this.view;
        this.view = viewName;
        this.firePropertyChange("View", oldView, viewName);
    }

    public void setGeneration(Integer generation) {
        Integer oldGeneration = null;
        oldGeneration = this.generation;
        this.generation = generation;
        this.firePropertyChange("Generation", oldGeneration, generation);
    }

    public void setZoom(Integer zoom) {
        Integer oldZoom = null;
        oldZoom = this.zoom;
        this.zoom = zoom;
        this.firePropertyChange("Zoom", oldZoom, zoom);
    }
    
    public int getCurentId() {
		return currentId;
	}

	public int getSecondId() {
		return secondId;
	}

	public void setCurrentId(int id) {
		this.currentId = id;
	}
    
    public void setSecondId(int id) {
		this.secondId = id;
	}

	/**
	 * Unboxes the Integer field, so a prior setGeneration(null) makes this call throw
	 * NullPointerException.
	 */
	public int getGeneration() {
        return this.generation;
    }

    public int getNodeWidth() {
		return nodeWidth;
	}

	public int getNodeHeight() {
		return nodeHeight;
	}

	public int getPadding() {
		return padding;
	}

	public int getGenerationGap() {
		return generationGap;
	}

	public Integer getZoom() {
		return zoom;
	}

}
