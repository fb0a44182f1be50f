package uk.co.milerix.tasks;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.status.StatusBlocker;

/**
 * This task resolves a list of locations for the given search arguments.
 */
public class ResolveLocationTask extends Task<Void, Void> {

	private static final Logger logger = Logger
			.getLogger(ResolveLocationTask.class.getName());

	/**
	 * Location list which will contain a list of locations that appear on the
	 * map
	 */
	private List<GeoLocation> locationList = null;

	/**
	 * Relevant location under which the locationList can contain a list of
	 * relevant places
	 **/
	private GeoLocation geoLocation;

	/**
	 * Provided country name or code
	 */
	private String region;

	/**
	 * Boolean value to determine whether the location list is found or not
	 */
	private boolean hasLocationList = false;

	/**
	 *
	 * @param application
	 *            - the reference to the application
	 * @param potentialLocation
	 *            - a potential location name that we want to resolve it to a
	 *            list of places
	 * @param cachedLocations
	 *            - already known locations, or null to look them up
	 * @param potentialRegion
	 *            - country name or code to search within
	 */
	public ResolveLocationTask(final Application application,
			final GeoLocation potentialLocation,
			final List<GeoLocation> cachedLocations, final String potentialRegion) {
		super(application);
		setUserCanCancel(false);
		this.geoLocation = potentialLocation;
		this.locationList = cachedLocations;
		this.region = potentialRegion;
	}

	@Override
	protected Void doInBackground() {

		final MapController mapController = (MapController) Config.controllers
				.get("MapController");

		((StatusBlocker) getInputBlocker()).showBlockingDialog(true);

		setMessage("Loading ...");

		firePropertyChange("started", false, true);

		/**
		 * Pause briefly so that user can have a look at the loading
		 * process and it will also move the progress bar to the right time
		 */
		try {
			Thread.sleep(300);
		} catch (InterruptedException ex) {
			logger.log(Level.WARNING, "thread sleep interrupted", ex);
		}

		final String placeName = this.geoLocation.getPlaceName();

		if (this.locationList == null) {

			this.locationList = mapController.getLatLonFromTreeView(placeName,
					this.region, 30);
		}

		if (this.locationList.size() > 0) {
			this.hasLocationList = true;
		}

		return null;
	}

	/**
	 * Returns the list of locations available on the map
	 *
	 * @return - a list of locations in relation to the potential location
	 */
	public List<GeoLocation> getLocationList() {
		return this.locationList;
	}

	/**
	 * Returns whether the location list is found or not
	 *
	 * @return - boolean value to determine whether the location list is found
	 *         or not
	 */
	public boolean hasLocationList() {
		return this.hasLocationList;
	}

	/**
	 * Clears the contents of this task
	 */
	public void destroy() {
		this.locationList = null;
		this.geoLocation = null;
	}

	@Override
	protected void finished() {

		setMessage("Done");

		try {
			Thread.sleep(300);
		} catch (InterruptedException ex) {
			logger.log(Level.WARNING, "thread sleep interrupted", ex);
		}

		firePropertyChange("done", false, true);

		((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
		firePropertyChange("state", false, SwingWorker.StateValue.DONE);
	}

	/**
	 * If the lookup fails, this method is the exception handler
	 */
	@Override
	protected void failed(final Throwable ex) {

		setMessage("Done");

		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "thread sleep interrupted", e);
		}

		firePropertyChange("done", false, true);

		((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
	}

}
