package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Tree;

/**
 * Class to perform database transactions on the tree table.
 * 
 *
 */
public class TreeDao {
	
	private final static Logger logger = Logger.getLogger(TreeDao.class.getName());
	
	private static TreeDao instance = null;

	private static final String getTree = "SELECT * FROM TREE WHERE ID = ?";
	private static final String deleteTree = "DELETE FROM TREE WHERE ID = ?";
	/**
	 * ID, CLIENT_TOKEN, UPDATE_SEQUENCE_NUMBER, LAST_SEQUENCE_DATE and SYNC_REQUIRED are not
	 * written on insert; the ID is read back from the generated keys.
	 */
	private static final String insertTree = "INSERT INTO TREE " +
			"(TREE_NAME, ROOT_INDI, ME, ROOT, LEVEL, CREATED, TIMESTAMP, GUID)" +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String updateTree = 
			"UPDATE TREE " +
			"SET TREE_NAME = ?, " +
			"ROOT_INDI = ?, " +
			"ME = ?, " +
			"ROOT = ?, " + 
			"LEVEL = ?, " + 
			"CREATED = ?, " + 
			"TIMESTAMP = ?, " +
			"GUID = ?, " +
			"CLIENT_TOKEN = ?, " +
			"UPDATE_SEQUENCE_NUMBER = ?, " +		
			"LAST_SEQUENCE_DATE = ?, " +		
			"SYNC_REQUIRED = ? " +
			"WHERE ID = ? "; 
	
	/**
	 * Function gets an instance of the TreeDao
	 * 
	 * @return A TreeDao object.
	 */
	public static TreeDao getInstance() {
		// The null check and creation sit inside the lock, so concurrent callers share a single
		// instance.
		synchronized (TreeDao.class) {
			if (instance == null) {
				instance = new TreeDao();
			}
		}
		return instance;
	}

	/**
	 * Function to insert a tree record into the database.
	 * 
	 * @param tree
	 * @return The id of the inserted tree, or -1 if none was returned.
	 * @throws SQLException 
	 */
	public int saveRecord(Tree tree) throws SQLException {
		// Stays -1, and the tree's id is left unchanged, when the driver returns no generated key.
		int id = -1;
    	PreparedStatement queryStatement = null;
		ResultSet results = null;
		try {
			// Set now date time stamp on insert.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Any created or timestamp values already on the tree are overwritten with the same
			// insert instant.
			tree.setCreated(now);
			tree.setTimestamp(now);		
			
			// Prepare the query.
			queryStatement = Config.connection.prepareStatement(insertTree, Statement.RETURN_GENERATED_KEYS);
			queryStatement.clearParameters(); //clear values from last statement
	        queryStatement.setString(1, tree.getTreeName());
	        queryStatement.setInt(2, tree.getRootIndi());
	        queryStatement.setInt(3, tree.getMe());
	        queryStatement.setShort(4, tree.getRoot());
	        queryStatement.setShort(5, tree.getLevel());
	        queryStatement.setTimestamp(6, tree.getCreated());
	        queryStatement.setTimestamp(7, tree.getTimestamp());	        
	        queryStatement.setString(8, tree.getGuid());
	        
			// Execute the query.
	        queryStatement.executeUpdate();
			results = queryStatement.getGeneratedKeys();
			
			// Get the inserted tree id from the database.
			if (results.next()) {
				id = results.getInt(1);
				tree.setId(id);
			}
			
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (queryStatement != null) {
				queryStatement.close();
			}
			if (results != null) {
				results.close();
			}
		}
		return id;
	}
	
	/**
	 * Function to get the default tree record from the database.
	 * 
	 * @returns A Tree object.
	 * @throws SQLException 
	 */
	public Tree getRecord() throws SQLException {
		// The default tree is the row with ID 1.
		return getRecordById(1);
	}
	
	/**
	 * Function to get the a tree record from the database.
	 * 
	 * @returns A Tree object.
	 * @throws SQLException 
	 */
	public Tree getRecordById(int id) throws SQLException {
		// Stays null when no row has the given id.
		Tree tree = null;
    	PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			// Create the prepared statement
			stmt = Config.connection.prepareStatement(getTree);
			stmt.clearParameters(); //clear values from last statement
			stmt.setInt(1, id);
			
			// Execute the query.
			result = stmt.executeQuery();
			if (result.next()) {
				// Fetch the individual data.
				String treeName = result.getString("TREE_NAME");
				int rootIndi = result.getInt("ROOT_INDI"); 
				int me = result.getInt("ME"); 
				short root = result.getShort("ROOT"); 				
				short level = result.getShort("LEVEL"); 
				Timestamp created = result.getTimestamp("CREATED");
				Timestamp timestamp = result.getTimestamp("TIMESTAMP");
				String guid = result.getString("guid");
				String clientToken = result.getString("CLIENT_TOKEN");
				int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
				// For SQL NULL, getInt and getLong return 0, so missing sequence values load as 0.
				long lastSequenceDate = result.getLong("LAST_SEQUENCE_DATE");
				// SYNC_REQUIRED is stored as a short, so any non-zero value reads as true;
				// editRecord only ever writes 1 or 0.
				boolean syncRequired = result.getShort("SYNC_REQUIRED") != 0;
				
				// The id comes from the argument rather than the row, which matched it in the
				// WHERE clause.
				tree = new Tree(id, treeName, rootIndi, me, root, level, created, timestamp);
				tree.setGuid(guid);
				// A NULL CLIENT_TOKEN comes back as an empty string, so a tree loaded here never
				// carries a null token.
				tree.setClientToken(clientToken == null ? "" : clientToken);
				tree.setUpdateSequenceNumber(updateSequenceNumber);
				tree.setLastSequenceDate(lastSequenceDate);
				tree.setSyncRequired(syncRequired);
			}
			
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (result != null) {
				result.close();
			}
		}
		return tree;	
	}	
	
	/**
	 * Function to delete an a tree record from the database.
	 * 
	 * @param id The id of the Tree.
	 * @returns A true if successful.
	 * @throws SQLException 
	 */
	public boolean deleteRecord(int id) throws SQLException {
		boolean isDeleted = false;
    	PreparedStatement stmt = null;
		try {
			// Create the prepared statement
			stmt = Config.connection.prepareStatement(deleteTree);
			stmt.clearParameters(); //clear values from last statement
			stmt.setInt(1, id);
			
			// Execute the query.
			stmt.executeUpdate();
			// True whenever the statement runs without an exception, even if no row had that id.
			isDeleted = true;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return isDeleted;		
	}
	
	/**
	 * Function to edit a tree record.
	 * 
	 * @param tree The Tree.
	 * @return A true if successful.
	 * @throws SQLException 
	 */
	public boolean editRecord(Tree tree) throws SQLException {
		boolean isUpdated = false;
    	PreparedStatement stmt = null;
		try {
			// Set now date time stamp on update.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			tree.setTimestamp(now);
			// CREATED is only filled in when missing, so an update keeps the original creation
			// time while TIMESTAMP is always moved to now.
			if (tree.getCreated() == null)
				tree.setCreated(now);
						
			// Create the prepared statement
			stmt = Config.connection.prepareStatement(updateTree);
			stmt.clearParameters(); //clear values from last statement
			stmt.setString(1, tree.getTreeName());
	        stmt.setInt(2, tree.getRootIndi());
	        stmt.setInt(3, tree.getMe());
	        stmt.setShort(4, tree.getRoot());
	        stmt.setShort(5, tree.getLevel());
	        stmt.setTimestamp(6, tree.getCreated());
	        stmt.setTimestamp(7, tree.getTimestamp());            
	        stmt.setString(8, tree.getGuid());
	        stmt.setString(9, tree.getClientToken());
	        stmt.setInt(10, tree.getUpdateSequenceNumber());             
	        stmt.setLong(11, tree.getLastSequenceDate());             
	        stmt.setShort(12, tree.isSyncRequired() ? (short)1 : (short)0);
	        // Parameter 13 binds the WHERE ID, so the setter order must match the placeholder
	        // order in updateTree.
	        stmt.setInt(13, tree.getId());
			
			// Execute the query.
			stmt.executeUpdate();
			isUpdated = true;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return isUpdated;
	}
}
