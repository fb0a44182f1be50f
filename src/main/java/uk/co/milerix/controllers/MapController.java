/*
 * Drives the map screen: it loads the people and place trees, gathers the facts tied to a chosen
 * place or person, geocodes place names through a remote lookup, and lets the user rename or
 * resolve place names in the fact store. Tree loading runs in SwingWorkers and the per-node and
 * geocoding work runs as application framework tasks; each one brackets its work with the
 * AppController's startLoading and stopLoading. A single searchTask field is shared by the node
 * loaders and the setLocation overloads, so starting any of them cancels the one still running and
 * clears the map point. The last geocoding result list is kept in locationList so the resolve
 * dialog can offer it later, and renaming a place rebuilds both trees.
 */
package uk.co.milerix.controllers;

import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.PlaceDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.GeoData;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.entities.GeoResult;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualLocation;
import uk.co.milerix.entities.PersonGeoLocation;
import uk.co.milerix.entities.PersonLocation;
import uk.co.milerix.entities.Place;
import uk.co.milerix.entities.PlaceName;
import uk.co.milerix.models.MapModel;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.GetLocationTask;
import uk.co.milerix.tasks.GetPersonLocationTask;
import uk.co.milerix.tasks.ResolveLocationTask;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.MapsPanel;
import uk.co.milerix.views.dialogs.EditPlaceNameDialog;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;
import uk.co.milerix.views.dialogs.ResolvePlaceNameDialog;

public class MapController extends AbstractController {
    private static final Logger logger = Logger.getLogger(MapController.class.getName());

    /**
     * Registered with the base controller in the constructor, before the view is created.
     */
    private MapModel model = new MapModel();
    private MapsPanel view;

    private static final String GOOGLE_USER = "";
    /**
     * Candidate locations from the last place or GeoLocation search; null after clear() or when a
     * new search starts, and passed as-is to ResolveLocationTask.
     */
    private List<GeoLocation> locationList;
	/**
	 * Display name to region code, filled by initRegions(); the view's selected display name is
	 * looked up here to get the code sent with every geocoding request.
	 */
	private Map<String, String> regions;
    
    /**
     * The one running node or location search; each new search cancels it first so a late result
     * cannot overwrite the newer one.
     */
    private Task<Void, Void> searchTask;

    private Individual selectedIndividual;
    private PlaceName selectedPlaceName;

    public MapController() {
        addModel(model);

        /* Initialize view and add to view array */
        view = new MapsPanel(this);
        addView(view);

		this.initRegions();
		// Reads the same preference node that setSelectedRegion writes, so the last chosen region
		// is restored, falling back to "UK" on first run.
		Preferences preferences = Preferences.userRoot().node("uk").node("co").node("treeview").node("controllers"); 
		String selectedRegion = preferences.get("region", "UK");
		// Copies the keys so the view gets a plain list in the map's insertion order.
		List<String> regs = new ArrayList<>();
		regs.addAll(regions.keySet());
		view.setRegionList(regs, selectedRegion);
	}

	private void initRegions() {
		/* Create regions */
		regions = new LinkedMap();
		regions.put("Australia", "au");
		regions.put("Canada", "ca");
		regions.put("New Zealand", "nz");
		regions.put("UK", "uk");
		regions.put("USA", "us");
	}

	/**
	 * Only persists the choice; the current region is always read back from the view when a search
	 * starts.
	 */
	public void setSelectedRegion(String selectedRegion) {
		Preferences preferences = Preferences.userRoot().node("uk").node("co").node("treeview").node("controllers");
		preferences.put("region", selectedRegion);
	}

    public synchronized void index() {
        view.initFocus();
        setTreeNodes();
        onViewReady();
    }

    /**
     * Clears the map first, then starts two independent workers, so the people and place trees may
     * finish in either order.
     */
    public void setTreeNodes() {
        clear();
        setPeopleNodes(null);
        setPlaceNodes(null);
    }

    public void onViewReady() {
        AppController appController = (AppController) Config.controllers.get("AppController");
        appController.setPrintButtonEnabled(true);
    }

    /**
     * The given individual is passed through to the view to be selected once the tree is built;
     * null selects nothing.
     */
    public void setPeopleNodes(final Individual selectedIndividual) {
        new SwingWorker<Void, Void>() {
            private List<Individual> individuals;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                // Called on the worker thread; every start is matched by the stopLoading in
                // done(), which runs on the event thread even if loading failed.
                appController.startLoading();
                individuals = appController.getIndividuals();
                return null;
            }

            @Override
            public void done() {
                view.setPeopleNodes(individuals, selectedIndividual);

                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.stopLoading();
            }
        }.execute();
    }

    /**
     * The selected place is given as a plain name; saveEditedPlaceName uses this to reselect a
     * renamed place.
     */
    public void setPlaceNodes(final String selectedPlaceName) {
        new SwingWorker<Void, Void>() {
            private List<PlaceName> placeNames;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();

                // Created before the query so that on a SQL error done() still gets a list,
                // holding whatever names were read before the failure.
                placeNames = new ArrayList<>();
                try {
                    FactDao factDao = FactDao.getInstance();
                    List<String> places = factDao.getAllPlaces();
                    for (String place : places) {
                        placeNames.add(new PlaceName(place));
                    }
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }

                return null;
            }

            @Override
            public void done() {
                view.setPlaceNodes(placeNames, selectedPlaceName);

                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.stopLoading();
            }
        }.execute();
    }

    /**
     * Collects every individual linked to one place name and hands the result to the view's
     * callback; any earlier search is cancelled first.
     */
    public void loadPlaceNode(final PlaceName placeName, final MapsPanel.LoadGeoLocationCallback callback) {
        if (searchTask != null) {
            searchTask.cancel(true);
            view.clearPoint();
        }

        searchTask = new Task<Void, Void>(Main.getInstance()) {
            private GeoLocation geoLocation;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();

                // A new GeoLocation named after the place collects one IndividualLocation per
                // person found.
                geoLocation = new GeoLocation(placeName.getName());

                IndividualDao individualDao = IndividualDao.getInstance();
                FamilyDao familyDao = FamilyDao.getInstance();
                try {
                    FactDao factDao = FactDao.getInstance();
                    List<Fact> facts = factDao.getRecordsByPlaceName(placeName.getName());
                    List<Integer> ids = new ArrayList<>();
                    for (Fact fact : facts) {
                        IndividualLocation individualLocation;
                        Individual individual;
                        // The id list is reused and emptied for each fact, so ids from one fact
                        // never carry over to the next.
                        ids.clear();

                        int indiId = fact.getIndiId();
                        int familyId = fact.getFamilyId();
                        // An id of 0 means the fact has no individual or family; a family fact
                        // contributes both spouses instead, skipping any spouse id of 0.
                        if (indiId != 0) {
                            ids.add(indiId);
                        }

                        if (familyId != 0) {
                            Family family = familyDao.getRecordById(familyId);
                            if (family != null) {
                                if (family.getSpouse1() != 0) {
                                    ids.add(family.getSpouse1());
                                }
                                if (family.getSpouse2() != 0) {
                                    ids.add(family.getSpouse2());
                                }
                            }
                        }


                        // For example a fact with individual 5 and family 9 whose spouses are 5
                        // and 7 gives ids [5, 5, 7]; person 5 gets one IndividualLocation with
                        // addFact called twice, and person 7 gets a new one.
                        for (Integer id : ids) {
                            individual = individualDao.getRecordById(id);
                            if (individual != null) {
                                // Reuses the existing entry when the person already appeared in an
                                // earlier fact, so each person gathers all their facts at this
                                // place.
                                individualLocation = geoLocation.hasAssociatedIndividual(individual);
                                if (individualLocation == null) {
                                    individualLocation = new IndividualLocation(individual, placeName.getName());
                                    geoLocation.addAssociatedIndividualLocation(individualLocation);
                                }

                                individualLocation.addFact(fact);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                return null;
            }

            @Override
            public void finished() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.stopLoading();

                // stopLoading runs before this check so a cancelled task still balances the
                // loading indicator, but it never reaches the callback.
                if (isCancelled()) {
                    return;
                }

                callback.setGeoLocation(geoLocation);
                callback.run();
            }
        };

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(searchTask);
    }

    /**
     * Groups all facts of one individual, their own and those of families where they are a spouse,
     * by place, and hands the result to the view's callback.
     */
    public void loadPersonNode(final Individual individual, final MapsPanel.LoadPersonLocationCallback callback) {
        if (searchTask != null) {
            searchTask.cancel(true);
            view.clearPoint();
        }

        searchTask = new Task<Void, Void>(Main.getInstance()) {
            private PersonLocation personLocation;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();

                personLocation = new PersonLocation(individual);
                try {
                    FamilyDao familyDao = FamilyDao.getInstance();
                    List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
                    List<Family> families = familyDao.getRecordsBySpouseId(individual.getId());
                    for (Family family : families) {
                        // Family facts are appended to the individual's own list, so facts are
                        // processed personal first, then family by family.
                        List<Fact> fs = FactDao.getInstance().getRecordsByFamilyId(family.getId());
                        facts.addAll(fs);
                    }

                    PersonGeoLocation location;
                    Map<String, PersonGeoLocation> locations = new HashMap<>();
                    for (Fact fact : facts) {
                        // Places are grouped by their trimmed text exactly, so "London" and
                        // "london" become two separate locations; blank places are skipped.
                        String place = fact.getPlace().trim();
                        if (place.isEmpty()) {
                            continue;
                        }

                        if (locations.containsKey(place)) {
                            location = locations.get(place);
                        } else {
                            // A location is added to personLocation only on its first occurrence,
                            // so locations appear in the order their first fact was met.
                            location = new PersonGeoLocation(place);
                            locations.put(place, location);
                            personLocation.addLocation(location);
                        }
                        location.addFact(fact);
                    }
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }

                return null;
            }

            @Override
            public void finished() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.stopLoading();

                if (isCancelled()) {
                    return;
                }

                callback.setPersonLocation(personLocation);
                callback.run();
            }
        };

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(searchTask);
    }

    /**
     * Capitalises the first letter of each space-separated word and leaves the rest unchanged.
     * Empty words from repeated spaces throw on charAt(0) and are dropped by the catch, so "new
     * york" becomes "New york" with a single space.
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim(); // Remove trailing space
    }

    /**
     * Resets the map and both selections when the user leaves this view.
     */
    public void beforeViewChanges() {
        clear();
        selectedIndividual = null;
        selectedPlaceName = null;
    }

    /**
     * Each GeoLocation is cleared and destroyed before the list is dropped, then the view's
     * markers and current point are removed.
     */
    public void clear() {
        if (locationList != null) {
            for (GeoLocation geoLocation : locationList) {
                geoLocation.clear();
                geoLocation.destroy();
            }
            locationList.clear();
            locationList = null;
        }
        view.clear();
        view.clearPoint();
    }

    /**
     * Geocodes a typed place name for the selected region and, on success, stores the candidate
     * list and plots the chosen location.
     */
    public void setLocation(final String placeName) {
        if (locationList != null) {
            locationList.clear();
            locationList = null;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
            view.clearPoint();
        }

        // The region display name from the view is mapped to its code here; a name missing from
        // regions yields null.
        searchTask = new GetLocationTask(Main.getInstance(), placeName, regions.get(view.getSelectedRegion()));
        searchTask.addTaskListener(
                new TaskListener.Adapter<Void, Void>() {
                    @Override
                    public void finished(TaskEvent<Void> e) {
                        GetLocationTask task = (GetLocationTask) e.getSource();
                        if (task.isSearched()) {
                            setLocationList(task.getLocationList());
                            view.addLocationPoint(task.getGeoLocation());
                        } else {
                            // Only this overload tells the user that nothing was found; the
                            // GeoLocation and person overloads stay silent.
                            JOptionPane.showMessageDialog(null, "Sorry, no place data can be found.", "Try again", JOptionPane.YES_OPTION);
                        }
                        task.destroy();
                    }
                });

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(searchTask);
    }

    /**
     * Same flow as the name-based overload but starts from an existing GeoLocation.
     */
    public void setLocation(final GeoLocation geoLocation) {
        if (locationList != null) {
            locationList.clear();
            locationList = null;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
            view.clearPoint();
        }

        searchTask = new GetLocationTask(Main.getInstance(), geoLocation, regions.get(view.getSelectedRegion()));
        searchTask.addTaskListener(
                new TaskListener.Adapter<Void, Void>() {
                    @Override
                    public void finished(TaskEvent<Void> e) {
                        GetLocationTask task = (GetLocationTask) e.getSource();
                        if (task.isSearched()) {
                            setLocationList(task.getLocationList());
                            view.addLocationPoint(task.getGeoLocation());
                        }
                        task.destroy();
                    }
                });

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(searchTask);
    }

    /**
     * Plots every place of one person; unlike the other overloads it leaves locationList null, so
     * a later resolve dialog gets no stored candidates.
     */
    public void setLocation(final PersonLocation personLocation) {
        if (locationList != null) {
            locationList.clear();
            locationList = null;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
            view.clearPoint();
        }

        searchTask = new GetPersonLocationTask(Main.getInstance(), personLocation, regions.get(view.getSelectedRegion()));
        searchTask.addTaskListener(
                new TaskListener.Adapter<Void, Void>() {
                    @Override
                    public void finished(TaskEvent<Void> e) {
                        GetPersonLocationTask task = (GetPersonLocationTask) e.getSource();
                        if (task.isSearched()) {
                            view.addPersonLocationPoint(task.getPersonLocation());
                        }
                        task.destroy();
                    }
                });

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(searchTask);
    }

    public void setLocationList(List<GeoLocation> locationList) {
        this.locationList = locationList;
    }

    /**
     * Sends a geocoding request and returns up to maxRow matches. The reply is parsed as JSON into
     * GeoData; results are used only when the status is above 0. An empty reply, a non-positive
     * status or any exception, including a parse failure, gives an empty list, never null.
     */
    public List<GeoLocation> getLatLonFromTreeView(String location, String region, int maxRow) {
        List<GeoLocation> latLon = new ArrayList<>();

        // Build the geocoding request parameters
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "geo"));
        nameValuePairs.add(new BasicNameValuePair("action", "location"));
        nameValuePairs.add(new BasicNameValuePair("address", location));
        nameValuePairs.add(new BasicNameValuePair("region", region));
        nameValuePairs.add(new BasicNameValuePair("max", Integer.toString(maxRow)));

        String responseString;
        try {
            responseString = NetworkUtils.sendPost(nameValuePairs, null);

            GeoData geoData = null;
            if (!responseString.isEmpty()) {
                Gson gson = new Gson();
                geoData = gson.fromJson(responseString, GeoData.class);
            }

            if (geoData != null && geoData.getStatus() > 0) {
                for (GeoResult result : geoData.getResults()) {
                    latLon.add(new GeoLocation(
                            result.formattedAddress, Double.valueOf(result.lat), Double.valueOf(result.lng)));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "failed to send out get tree list request ", ex);
        }

        return latLon;
    }

    /**
     * Asks ResolveLocationTask for alternative names using the stored locationList, and if it
     * finds any shows a modal dialog to pick one.
     */
    public void launchResolvePlaceNameDialog(final GeoLocation geoLocation) {
        ResolveLocationTask task = new ResolveLocationTask(Main.getInstance(), geoLocation, locationList, regions.get(view.getSelectedRegion()));
        task.addTaskListener(
                new TaskListener.Adapter<Void, Void>() {
                    @Override
                    public void finished(TaskEvent<Void> e) {
                        ResolveLocationTask task = (ResolveLocationTask) e.getSource();
                        if (task.hasLocationList()) {
                            JFrame mainFrame = Config.app.getMainFrame();
                            ResolvePlaceNameDialog dialog = new ResolvePlaceNameDialog(mainFrame, true);
                            dialog.setTitle("Resolve Place Name");
                            dialog.setLocationRelativeTo(mainFrame);
                            dialog.setCurrentPlaceName(geoLocation.getPlaceName());
                            dialog.setReplaceList(task.getLocationList());
                            // The dialog is modal, so show returns only after it closes and
                            // isResolved reflects the user's choice.
                            Main.getApplication().show(dialog);
                            if (dialog.isResolved()) {
                                saveReplacedPlaceName(geoLocation, dialog.getSelectedGeolocation());
                            }

                            dialog.destroy();
                            dialog.dispose();
                        } else {
                            JOptionPane.showMessageDialog(null, "Sorry, no suggested place name.", "Try again", JOptionPane.YES_OPTION);
                        }
                        task.destroy();
                    }
                });
        // Blocks input while the lookup runs, through a StatusBlocker tied to this task.
        task.setInputBlocker(new StatusBlocker(task));

        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(task);
    }

    /**
     * Stores the chosen place with its coordinates, then renames every fact using the old name; if
     * saving the place fails the rename is skipped.
     */
    public void saveReplacedPlaceName(GeoLocation geoLocation, GeoLocation replacedGeoLocation) {
        try {
            PlaceDao placeDao = PlaceDao.getInstance();
            placeDao.saveRecord(new Place(replacedGeoLocation.getPlaceName(), replacedGeoLocation.getLatitude(), replacedGeoLocation.getLongitude()));
            saveEditedPlaceName(geoLocation, replacedGeoLocation.getPlaceName());
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Both the current and replacement fields start with the same name, so accepting without
     * typing leaves nothing to save.
     */
    public void launchEditPlaceNameDialog(String title, GeoLocation geoLocation) {
        JFrame mainFrame = Config.app.getMainFrame();
        EditPlaceNameDialog dialog = new EditPlaceNameDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);

        String placeName = geoLocation.getPlaceName();
        dialog.setCurrentPlaceName(placeName);
        dialog.setReplacedPlaceName(placeName);
        Main.getApplication().show(dialog);
        if (dialog.isEdited()) {
            saveEditedPlaceName(geoLocation, dialog.getReplacedPlaceName());
        }

        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Renames the place on all matching facts, then rebuilds both trees with the new name
     * selected.
     */
    public void saveEditedPlaceName(GeoLocation geoLocation, String editedPlaceName) {
        AppController appController = (AppController) Config.controllers.get("AppController");
        FactDao factDao = FactDao.getInstance();
        try {
            // The comparison ignores case, so a rename that only changes case, such as "london" to
            // "London", is never written.
            if (!geoLocation.getPlaceName().toLowerCase().equals(editedPlaceName.toLowerCase())) {
                // The sync flag from AppController is passed through; the trees are rebuilt only
                // when the DAO reports the edit succeeded.
                if (factDao.editFactRecordByPlace(geoLocation.getPlaceName(), editedPlaceName, appController.isSyncRequired())) {
                    clear();
                    setPeopleNodes(null);
                    setPlaceNodes(editedPlaceName);
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Shows a print preview of the map viewer scaled to fit the page; if the page setup step
     * returns false, nothing is shown.
     */
    public void print() {
        JFrame mainFrame = Config.app.getMainFrame();
        PrintPreviewDialog dialog = new PrintPreviewDialog(mainFrame, true);
        dialog.setTitle("Print Preview");
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setComponent(view.getMapViewer());
        if (dialog.getPageSetup()) {
            dialog.setContentScale("Fit to page");
            Main.getApplication().show(dialog);

        }
    }

    /**
     * Data may differ after sync, so both trees are reloaded from scratch.
     */
    public void onSyncChanged() {
        setTreeNodes();
    }

    public void filter(String searchText) {
    }

    public void search(String searchText) {
        view.search(searchText);
    }

    /**
     * Rebuilds the trees with the changed individual selected in the people tree.
     */
    public void onIndividualChanged(Individual individual) {
        clear();
        setPeopleNodes(individual);
        setPlaceNodes(null);
    }

    /**
     * Rebuilds the trees, keeping the current people selection if there is one.
     */
    public void onFactChanged(Fact fact) {
        clear();
        setPeopleNodes(selectedIndividual != null ? selectedIndividual : null);
        setPlaceNodes(null);
    }

    public Individual getSelectedIndividual() {
        return selectedIndividual;
    }

    public void setSelectedIndividual(Individual selectedIndividual) {
        this.selectedIndividual = selectedIndividual;
    }

    /**
     * Does nothing when no person is selected; otherwise opens the people editor for that person's
     * id.
     */
    public void editSelectedIndividual() {
        if (selectedIndividual == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditIndividualDialog(selectedIndividual.getId(), 0);
    }

    public PlaceName getSelectedPlaceName() {
        return selectedPlaceName;
    }

    public void setSelectedPlaceName(PlaceName selectedPlaceName) {
        this.selectedPlaceName = selectedPlaceName;
    }
}
