/*
 * Holds the loaded individuals, a first and a second selected individual, and a view name. Each
 * setter stores the new value, then fires a change named "IndividualList", "SelectedPerson",
 * "SecondSelectedPerson" or "View" with the old and new values. Listeners can read the stored
 * value from the getters as soon as they are notified.
 */
package uk.co.milerix.models;

import java.util.List;

import uk.co.milerix.entities.Individual;

public class PeopleModel extends AbstractModel {

    private List<Individual> individuals;
    private Individual selectedIndividual;
    private Individual secondSelectedIndividual;
    private String view;

    public PeopleModel() {
        init();
    }

    /**
     * Nulls each field before calling its setter, so the reset events carry null as both the old
     * and new value. The view is reset to "" directly, without an event.
     */
    public void init() {
        individuals = null;
        setIndividualList(null);
        selectedIndividual = null;
        setSelectedPerson(null);
        secondSelectedIndividual = null;
        setSecondSelectedPerson(null);
        view = "";
    }

	public void setIndividualList(List<Individual> individuals) {
		List<Individual> oldIndividualList = this.individuals;
    	this.individuals = individuals;
    	firePropertyChange("IndividualList", oldIndividualList, individuals);
        
	}

	public List<Individual> getIndividualList() {
		return individuals;
	}

	public void setSelectedPerson(Individual individual) {
		Individual oldSelectedIndividual = this.selectedIndividual;
    	this.selectedIndividual = individual;
    	firePropertyChange("SelectedPerson", oldSelectedIndividual, this.selectedIndividual);
	}   	
	
	public void setSecondSelectedPerson(Individual individual) {
		Individual oldSelectedIndividual = this.secondSelectedIndividual;
    	this.secondSelectedIndividual = individual;
    	firePropertyChange("SecondSelectedPerson", oldSelectedIndividual, this.secondSelectedIndividual);
	}    
	
	public void setView(String view) {
		String oldView = this.view;
    	this.view = view;
    	firePropertyChange("View", oldView, view);
	}   	
	
	public Individual getSelectedIndividual() {
		return this.selectedIndividual;
	}
	
	public Individual getSecondSelectedIndividual() {
		return this.secondSelectedIndividual;
	}

}
