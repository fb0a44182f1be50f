/*
 * Loads all individuals, plus the facts returned by getBDRecords, into memory for subclasses and
 * reports progress as it goes. loadTreeData reads individuals page by page into the shared
 * individuals list and reads facts page by page into a local list. It then sorts the facts and
 * attaches each individual's first matching fact as its birth or death, and fires the "started"
 * property change at the end. getIndividuals exposes that list, and after clear it returns null.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;

import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;

public abstract class ProjectTask extends ProjectStatusTask {

    private static final Logger LOGGER = Logger.getLogger(ProjectTask.class.getName());

    /**
     * Only loadTreeData fills this list, and it appends to whatever the list already holds; clear
     * sets it to null.
     */
    protected List<Individual> individuals = new ArrayList<>();

    public ProjectTask(Application application) {
        super(application);
    }

    public void loadTreeData() {
        setMessage("Loading data...");
        IndividualDao individualDao = IndividualDao.getInstance();

        try {
            int size = individualDao.getRecordCount();
            setMessage("Loading people...");
            setProgress(0);

            // Pages hold up to 1000 rows, and the index advances by the rows actually returned.
            // With 2500 people the pages read 1000, 1000 and 500, and progress moves 40, 80, 100.
            int limit = 1000;
            int index = 0;
            while (index < size) {
                List<Individual> records = individualDao.getRecords(index, limit);
                individuals.addAll(records);
                index += records.size();
                setProgress((int) ((double) index / size * 100));
            }

            // Id-keyed map used below to find the individual that each fact belongs to.
            Map<Integer, Individual> individualsDictionary = individualDao.getIndividuals();

            setMessage("Loading events...");

            size = FactDao.getInstance().getBDRecordCount();
            setProgress(0);

            List<Fact> facts = new ArrayList<>();
            limit = 1000;
            index = 0;
            while (index < size) {
                List<Fact> records = FactDao.getInstance().getBDRecords(index, limit);
                facts.addAll(records);
                index += records.size();
                setProgress((int) ((double) index / size * 100));
            }

            // Sorting by Fact's own compareTo fixes which fact is seen first. Birth and death are
            // only set while still null, so the earliest fact in this order wins for each
            // individual.
            Collections.sort(facts, new Comparator<Fact>() {
                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }

            });

            setProgress(0);
            // The counter starts at 1 so the last fact reports 100 percent; four facts give 25,
            // 50, 75, 100.
            index = 1;
            size = facts.size();
            for (Fact fact : facts) {
                int indiId = fact.getIndiId();
                // A fact whose individual id is not in the map yields null and is skipped.
                Individual individual = individualsDictionary.containsKey(indiId)
                        ? individualsDictionary.get(indiId)
                        : null;

                if (individual != null) {
                    // Type id 7 fills the birth and 15 fills the death; facts of any other type
                    // are ignored.
                    if (fact.getFactTypeId() == 7) {
                        if (individual.getBirth() == null) {
                            individual.setBirth(fact);
                        }
                    } else if (fact.getFactTypeId() == 15) {
                        if (individual.getDeath() == null) {
                            individual.setDeath(fact);
                        }
                    }
                }
                setProgress((int) ((double) index / size * 100));

                index++;
            }
            setProgress(100);
            facts.clear();
            individualsDictionary = null;
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "sql exception", ex);
            NetworkUtils.reportError(ex, true);
        }
        // Fired whether or not loading succeeded.
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
    }

    public List<Individual> getIndividuals() {
        return individuals;
    }

    public void clear() {
        individuals = null;
    }

}
