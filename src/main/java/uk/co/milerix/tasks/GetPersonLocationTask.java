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
import uk.co.milerix.entities.PersonGeoLocation;
import uk.co.milerix.entities.PersonLocation;
import uk.co.milerix.entities.Place;

/**
 * Task to get the location for all place names within the person location supplied
 * from the places table.  If not found, it looks each location up through the map
 * controller and stores the first result
 */
public class GetPersonLocationTask extends Task<Void, Void> {
  
  private static final Logger logger = Logger.getLogger(GetPersonLocationTask.class.getName());
  
  private PersonLocation personLocation;
  private String region;
  private boolean isSearched = false;

  public GetPersonLocationTask(Application app, PersonLocation personLocation, String region) {
    super(app);
    setUserCanCancel(false);

    this.personLocation = personLocation;
    this.region = region;
  }

  @Override
  protected Void doInBackground() {
    ((AppController) Config.controllers.get("AppController")).startLoading();

    MapController mapController = (MapController) Config.controllers.get("MapController");
    
    //check to see if this already exists in the database
    PlaceDao placeDao = PlaceDao.getInstance();
    
    List<PersonGeoLocation> personGeoLocations = personLocation.getLocations();

    for (PersonGeoLocation personGeoLocation : personGeoLocations) {

      if (this.isCancelled()) {
        return null;
      }
      
      String searchPlaceName = personGeoLocation.getPlaceName();
       
      Place place = null;
      
      try {
        place = placeDao.getRecordByName(searchPlaceName + ":" + region);
      }
      catch (SQLException ex) {
        logger.log(Level.WARNING, "sql exception", ex);
      }

      if (place == null) {
        //does not exist, so go get the data
        try {
          List<GeoLocation> locationList = mapController.getLatLonFromTreeView(searchPlaceName, region, 30);

          if (locationList.size() > 0) {
            place = new Place((searchPlaceName + ":" + region), locationList.get(0).getLatitude(), locationList.get(0).getLongitude());
            placeDao.saveRecord(place);
          }
        }
        catch (Exception ex){
          //could not be found in region
          logger.log(Level.WARNING, "place location could not be found", ex);
        }
      }
      
      if (place == null) {
        //could not be found anywhere
        continue;
      }
    
      //update person geo location
      personGeoLocation.setLatitude(place.getLatitude());
      personGeoLocation.setLongitude(place.getLongitude());
    }

    isSearched = true;

    return null;
  }

  public boolean isSearched() {
    return isSearched;
  }

  public PersonLocation getPersonLocation() {
    return personLocation;
  }

  /**
   * Method to dereference objects to enable garbage collection
   */
  public void destroy() {
    personLocation = null;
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
