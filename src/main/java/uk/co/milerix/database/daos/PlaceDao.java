package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Place;

public class PlaceDao
{
    private final static Logger logger = Logger.getLogger(PlaceDao.class.getName());
    private static PlaceDao instance = null;

    public static PlaceDao getInstance()
    {
        synchronized (PlaceDao.class)
        {
            if(instance == null)
            {
                instance = new PlaceDao();
            }
        }
        
        return instance;
    }

    /**
     * Saves record to database.
     * Returns invalid id if insert fails, otherwise
     * returns the insert record's auto generated id.
     * @param place Record to be inserted.
     * @return Invalid id if insert fails, otherwise inserted record's auto generated id.
     * @throws java.sql.SQLException
     */
    public int saveRecord(Place place) throws SQLException
    {
        int id = -1;

        PreparedStatement queryStatement = null;
        ResultSet results = null;

        final String insertPlace = "INSERT INTO PLACE (PLACE, LATITUDE, LONGITUDE, CREATED, TIMESTAMP) VALUES (?, ?, ?, ?, ?)";

        try
        {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            place.setCreated(now);
            place.setTimestamp(now);

            queryStatement = Config.connection.prepareStatement(
                    insertPlace,Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1,place.getPlace());
            queryStatement.setDouble(2,place.getLatitude());
            queryStatement.setDouble(3,place.getLongitude());
            queryStatement.setTimestamp(4,place.getCreated());
            queryStatement.setTimestamp(5,place.getTimestamp());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if(results.next())
            {
                id = results.getInt(1);
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(results != null)
            {
                results.close();
            }
        }

        return id;
    }

    /**
     * Returns record by name if it exists, otherwise null
     * is returned.
     * @param placeName Place name.
     * @return Record if it exists, otherwise null.
     * @throws java.sql.SQLException
     */
    public Place getRecordByName(String placeName) throws SQLException
    {
        final String getPlaceByName = "SELECT * FROM PLACE WHERE PLACE = ?";
        Place place = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try
        {
            stmt = Config.connection.prepareStatement(getPlaceByName);
            stmt.clearParameters();
            stmt.setString(1,placeName);
            result = stmt.executeQuery();

            if(result.next())
            {
                Double latitude = result.getDouble("LATITUDE");
                Double longitude = result.getDouble("LONGITUDE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");

                place = new Place(placeName,latitude,longitude,created,timestamp);
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(stmt !=null)
            {
                stmt.close();
            }

            if(result != null)
            {
                result.close();
            }
        }

        return place;
    }

    /**
     * Deletes record from database and returns
     * true if record was deleted, otherwise false.
     * @param placeId Place id.
     * @return True if record deleted, otherwise false.
     * @throws java.sql.SQLException
     */
    public boolean deleteRecord(int placeId) throws SQLException
    {
        final String deletePlace = "DELETE FROM PLACE WHERE ID = ?";
        boolean isDeleted = false;
        PreparedStatement stmt = null;

        try
        {
            stmt = Config.connection.prepareStatement(deletePlace);
            stmt.clearParameters();
            stmt.setInt(1,placeId);
            stmt.executeUpdate();
            isDeleted = true;
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(stmt !=null)
            {
                stmt.close();
            }
        }

        return isDeleted;
    }
}
