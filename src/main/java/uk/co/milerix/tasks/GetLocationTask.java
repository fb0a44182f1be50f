package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.database.daos.PlaceDao;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.entities.Place;

/**
 * Task to get the location for a place name within a region from the places table.
 * If not found, it looks the location up through the map controller and stores
 * the first result
 */
public class GetLocationTask extends Task<Void, Void> {
  
  private static final Logger logger = Logger.getLogger(GetLocationTask.class.getName());
   
  private List<GeoLocation> locationList = null;
  private String placeName;
  private String region;
  private GeoLocation geoLocation;
  private boolean isSearched = false;

  public GetLocationTask(Application app, String placeName, String region) {
    super(app);
    setUserCanCancel(false);

    this.placeName = placeName;
    this.region = region;
  }

  public GetLocationTask(Application app, GeoLocation geoLocation, String region) {
    super(app);
    setUserCanCancel(false);

    this.geoLocation = geoLocation;
    this.region = region;
  }

  /**
   * Executed in the background processing thread
   */
  @Override
  protected Void doInBackground() {
    MapController mapController = (MapController) Config.controllers.get("MapController");
    ((AppController) Config.controllers.get("AppController")).startLoading();
    
    String searchPlaceName = "";
    
    if (placeName != null) {
      searchPlaceName = placeName;
    }
    else {
      searchPlaceName = geoLocation.getPlaceName();
    }

    //check to see if this already exists in the database
    PlaceDao placeDao = PlaceDao.getInstance();

    Place place = null;

    try {
      place = placeDao.getRecordByName(searchPlaceName + ":" + region);
    }
    catch (SQLException ex) {
      logger.log(Level.WARNING, "sql exception", ex);
    }
    
    if (this.isCancelled()) {
      return null;
    }
    
    if (place == null) {
      //does not exist, so go get the data
      try {
        locationList = mapController.getLatLonFromTreeView(searchPlaceName, region, 30);
        
        if (locationList != null && locationList.size() > 0) {
          place = new Place((searchPlaceName + ":" + region), locationList.get(0).getLatitude(), locationList.get(0).getLongitude());
          placeDao.saveRecord(place);
        }
      }
      catch (Exception ex) {
        logger.log(Level.WARNING, "place location could not be found", ex);
      }
    }
   
    if (this.isCancelled()) {
      return null;
    }
    
    if (place == null) {
      //could not be found anywhere
      geoLocation = null;
      return null;
    }
    
    if (placeName != null) {
      geoLocation = new GeoLocation(searchPlaceName, place.getLatitude(), place.getLongitude());
    }
    else {
      geoLocation.setLatitude(place.getLatitude());
      geoLocation.setLongitude(place.getLongitude());
    }
    
    isSearched = true;
    return null;
  }

  public boolean isSearched() {
    return isSearched;
  }

  public GeoLocation getGeoLocation() {
    return geoLocation;
  }

  public List<GeoLocation> getLocationList() {
    return locationList;
  }

  /**
   * Method to dereference objects to enable garbage collection
   */
  public void destroy() {
    geoLocation = null;
    locationList = null;
  }

  /**
   * Executed in the EDT at the end of the task
   */
  @Override
  protected void finished() {
    this.firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    ((AppController) Config.controllers.get("AppController")).stopLoading();
  }

  /**
   * Executed in the EDT if the task fails
   * @param throwable throwable
   */
  @Override
  protected void failed(Throwable throwable) {
    ((AppController) Config.controllers.get("AppController")).stopLoading();
  }

}
