/*
 * Reads and writes PROBLEM rows through the shared Config.connection, and runs a find-and-replace
 * over any table column. Problems that are loaded or saved are kept in a map keyed by id, so each
 * read method returns the cached object for an id it has already seen instead of a fresh copy of
 * the row. The delete methods remove ids from that map as they delete rows. The find-and-replace
 * takes two calls: find builds a LIKE query and a matching regex from the three search flags and
 * returns Replace entries with preview text, and replace writes one entry back. The flags must be
 * set before find, which reads them on each call.
 */
package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.entities.Replace;

/**
 * class SystemDao 
 * Data Access Object to access the system tables
 */
public class SystemDao {
    
    private static final Logger logger = Logger.getLogger(SystemDao.class.getName());
    
    /**
     * Created lazily by getInstance; all callers share one DAO, and so one problem cache.
     */
    private static SystemDao instance = null;
    
    /**
     * Cache of Problem objects keyed by database ID. The read methods and saveRecord fill it, the
     * delete methods empty it id by id, and clearCache empties it at once. Once an id is cached,
     * later reads return that object and ignore the column values of newer rows.
     */
    private Map<Integer, Problem> problems = new HashMap<Integer, Problem>();
     
    // Get all problems
    private static final String getProblems = "SELECT * FROM PROBLEM ORDER BY INDI_ID, ID";
    // Get all problems by Individual Id
    private static final String getProblemsByIndiId = "SELECT * FROM PROBLEM WHERE INDI_ID = ?";
    // Get all problems by Error Code
    private static final String getProblemsByErrorCode = "SELECT * FROM PROBLEM WHERE ERROR_CODE = ?";

    /**
     * Used by getRecords(int, int); parameter 1 binds INDI_ID and parameter 2 binds ERROR_CODE.
     */
    private static final String getProblemsByIndiIdAndErrorCode = "SELECT * FROM PROBLEM WHERE INDI_ID = ? "
            + "AND ERROR_CODE = ?"; 
    
    // Insert statement for creating a new problem record
    private static final String insertProblem = "INSERT INTO PROBLEM " 
            + "(NAME, INDI_ID, ERROR_CODE, DESCRIPTION, CREATED, TIMESTAMP, FLAG) " 
            + "VALUES (?, ?, ?, ?, ?, ?, ?)";
    
    // Update one problem record.
    private static final String updateProblem = "UPDATE PROBLEM SET "
            + "NAME = ?, INDI_ID = ?, ERROR_CODE = ?, DESCRIPTION = ?, TIMESTAMP = ?, FLAG = ? "
            + "WHERE ID = ? ";
    
    // Delete one problem record.
    private static final String deleteProblem = "DELETE FROM PROBLEM WHERE ID = ?";

    // Delete all problems by individual id
    private static final String deleteProblemByIndiId = "DELETE FROM PROBLEM WHERE INDI_ID = ?";
    
    // Delete all problems by error code
    private static final String deleteProblemByErrorCode = "DELETE FROM PROBLEM WHERE ERROR_CODE = ?";

    // Delete all problems by individual id and error code
    private static final String deleteProblemByIndiIdErrorCode = "DELETE FROM PROBLEM WHERE INDI_ID = ? "
            + "AND ERROR_CODE = ?";  
    
    // use wildcard in search term
    private boolean useWildcard = false;
    // match exact text
    private boolean matchExactText = true;
    // match text case
    private boolean matchCase = false;
    
    public static SystemDao getInstance() {
        // The null check and the creation run under the class lock, so two threads calling at once
        // cannot each build an instance.
        synchronized (SystemDao.class) {
            if (instance == null) {
                instance = new SystemDao();
            }
        }
        
        return instance;
    }
    
    public List<Replace> find(String dataType, String table, String column, String find, String replace) throws SQLException {
        // Returns one Replace per matching row, or an empty list when no row matches. The search
        // text is turned into two patterns that have to agree: a LIKE pattern that selects rows in
        // SQL, and a regular expression that computes each row's replaced text in Java.
        List<Replace> listEntries = new ArrayList<Replace>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {
            // The column and the search text are changed in copies, so the plain column name stays
            // available for the SELECT list and the entry label.
            String columnNew = column;
            String findNew = find;

            // Wildcard mode turns the user's wildcards into LIKE wildcards, e.g. Sm*th becomes
            // Sm%th and J?n becomes J_n.
            if (this.useWildcard) {
                // * maps to %
                findNew = findNew.replaceAll("\\*", "%");
                // ? maps to _
                findNew = findNew.replaceAll("\\?", "_");
            }

            // A case-insensitive search upper-cases both sides in SQL, so a search for Smith
            // matches a stored SMITH.
            if (!this.matchCase) {
                columnNew = "UPPER(" + columnNew + ")";
                findNew = findNew.toUpperCase();
            }

            // For whole-word matching the column value is padded with a space on each side, so a
            // word at the start or end of the value still has spaces around it. Combined with the
            // steps above, Sm*th becomes the pattern % SM%TH %, compared against ' ' ||
            // UPPER(SURNAME) || ' '.
            if (this.matchExactText) {
                // match whole words only
                columnNew = "' ' || " + columnNew + " || ' '";
                findNew = "% " + findNew + " %";
            } else {
                // containing text
                findNew = "%" + findNew + "%";
            }

            String getFindResults = "";
            
            // Surname and given-name searches on INDIVIDUAL also fetch the other name part so the
            // preview can show the full name. Any other table and column pair selects only ID and
            // the searched column, aliased as FIND.
            if ("INDIVIDUAL".equals(table) && "SURNAME".equals(column)) {
                getFindResults = "SELECT ID, " + column + " AS FIND, GIVEN_NAME FROM " + table + " " 
                        + "WHERE " + columnNew + " LIKE ?";                
            } else if ("INDIVIDUAL".equals(table) && "GIVEN_NAME".equals(column)) {
                getFindResults = "SELECT ID, " + column + " AS FIND, SURNAME FROM " + table + " " 
                        + "WHERE " + columnNew + " LIKE ?";
            } else {
                getFindResults = "SELECT ID, " + column + " AS FIND FROM " + table + " " 
                        + "WHERE " + columnNew + " LIKE ?";
            }
            
            // Only the search pattern is a bound parameter; table and column become part of the
            // SQL text, so both must be valid identifiers in the connected database.
            queryStatement = Config.connection.prepareStatement(getFindResults);
            queryStatement.clearParameters();
            queryStatement.setString(1, findNew);
            results = queryStatement.executeQuery();        
            
            // Each row's replacement is computed from the FIND value read back from the database,
            // not from the LIKE pattern.
            while (results.next()) {	
                    int id = results.getInt("ID");
                    String findStr = results.getString("FIND");
                    String replaceStr = findStr;
                    String displayReplaceStr;
                    // The regex starts from the raw find text quoted literally, so characters such
                    // as . or + match only themselves.
                    String find1 = Pattern.quote(find);
                    
                    // Each wildcard ends the quoted literal, inserts a word-character pattern and
                    // reopens the quote: Pattern.quote of Sm*th is \QSm*th\E, which becomes
                    // \QSm\E\w*\Qth\E. Unlike LIKE wildcards, \w* and \w match only letters,
                    // digits and underscores.
                    if (this.useWildcard) {
                        find1 = find1.replace("*", "\\E\\w*\\Q");
                        find1 = find1.replace("?", "\\E\\w\\Q");
                    }

                    // The inline (?i) flag makes the rest of the pattern case-insensitive,
                    // matching the UPPER comparison in the SQL.
                    if (!this.matchCase) {
                        find1 = "(?i)" + find1;
                    }
                    
                    // Whole-word mode pads the value with spaces, requires a space on each side of
                    // a match, then trims the padding. For example, Smith with find Sm*th and
                    // replace Smyth gives Smyth, with the preview <b>Smyth</b>. Occurrences
                    // without a space on both sides are left as they are.
                    if (this.matchExactText) {
                        replaceStr = " " + replaceStr + " ";
                        displayReplaceStr = replaceStr;
                        replaceStr = replaceStr.replaceAll(" " + find1 + " ", " " + replace + " ").trim();
                        displayReplaceStr = displayReplaceStr.replaceAll(" " + find1 + " ", " <b>" +  replace  + "</b> ").trim();
                    } else {
                        // Containing mode replaces every occurrence anywhere in the value; e.g.
                        // find ith with replace yth turns Smith into Smyth.
                        displayReplaceStr = replaceStr;
                        replaceStr = replaceStr.replaceAll(find1, replace).trim();
                        displayReplaceStr = displayReplaceStr.replaceAll(find1, "<b>" +  replace  + "</b>").trim();
                    }
                    
                    // The label joins the data type and a readable column name; column GIVEN_NAME,
                    // for example, becomes dataType followed by :given name.
                    Replace entry = new Replace(id, dataType + ":" + column.replaceAll("_", " ").toLowerCase(), replaceStr, table, column);
                    
                    // Previews are HTML with a fixed 200px paragraph width. For INDIVIDUAL names
                    // the other name part is placed, unchanged, around the found and replaced
                    // text: GIVEN_NAME John and SURNAME Smith give John Smith and John
                    // <b>Smyth</b>.
                    if ("INDIVIDUAL".equals(table) && "SURNAME".equals(column)) {
                        String givenName = results.getString("GIVEN_NAME");
                        entry.setDisplayFind("<html><p style=\"width:200px;\">" + givenName + " " + findStr + "</p></html>");
                        entry.setDisplayReplace("<html><p style=\"width:200px;\">" + givenName + " " +  displayReplaceStr  + "</p></html>");
                    } else if ("INDIVIDUAL".equals(table) && "GIVEN_NAME".equals(column)) {
                        String surname = results.getString("SURNAME");
                        entry.setDisplayFind("<html><p style=\"width:200px;\">" + findStr + " " + surname + "</p></html>");
                        entry.setDisplayReplace("<html><p style=\"width:200px;\">" + displayReplaceStr + " " +  surname  + "</p></html>");
                    } else {
                        entry.setDisplayFind("<html><p style=\"width:200px;\">" + findStr + "</p></html>");
                        entry.setDisplayReplace("<html><p style=\"width:200px;\">" + displayReplaceStr + "</p></html>");
                    }

                    listEntries.add(entry);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // Runs on success and on failure, so the statement and result set are released even
            // when the query throws.
            if (queryStatement != null) {
                queryStatement.close();
            }
            
            if (results != null) {
                results.close();
            }
        }
        
        return listEntries;
    }    
    
    public boolean replace(Replace replace, short isSyncRequired) throws SQLException {             
        // Writes the entry's update text into its table and column for row ID, also setting
        // SYNC_REQUIRED to the given flag and TIMESTAMP to the current time. Returns true once the
        // update runs without an exception, even when no row has that ID; a failure propagates as
        // an SQLException rather than a false result.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        
        try {	  	  
            // The target table must have ID, SYNC_REQUIRED and TIMESTAMP columns, otherwise
            // preparing the statement fails.
            String updateQuery =  "UPDATE " + replace.getTable() + " " 
                    + "SET " + replace.getColumn() + " = ?, " 
                    + "SYNC_REQUIRED = ?, "
                    + "TIMESTAMP = ? "
                    + "WHERE ID = ? ";
            
            stmt = Config.connection.prepareStatement(updateQuery);
            stmt.clearParameters();         
            stmt.setString(1, replace.getUpdateStr());
            stmt.setShort(2, isSyncRequired);
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setInt(4, replace.getId());           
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
    
    public void setSearchMethod(boolean useWildcard, boolean matchExactText, boolean matchCase) {
        // Sets all three flags at once; they apply to the next call of find and are not read by
        // replace.
        this.useWildcard = useWildcard;
        this.matchExactText = matchExactText;
        this.matchCase = matchCase;
    }
    
    /**
     * Get all problem records from model Problem table
     * 
     * @return list Problem
     */
    public List<Problem> getRecords() throws SQLException {
        // Rows come ordered by INDI_ID, then ID. For a row already in the cache, the cached object
        // is returned and the row's other columns are not read, so this list can hold values older
        // than the table's.
        List<Problem> listEntries = new ArrayList<Problem>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {
            queryStatement = Config.connection.prepareStatement(getProblems);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                
                // A row not yet cached is built from every column and stored, so later reads
                // return this same object.
                if (!problems.containsKey(id)) {
                    String name = results.getString("NAME");
                    int indiId = results.getInt("INDI_ID");
                    int errorCode = results.getInt("ERROR_CODE");	
                    String description = results.getString("DESCRIPTION");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    int flag = results.getInt("FLAG");

                    Problem problem = new Problem(name, indiId, errorCode, description);
                    problem.setId(id);
                    problem.setCreated(created);
                    problem.setTimestamp(timestamp);
                    problem.setFlag(flag);
                    listEntries.add(problem);
                    problems.put(id, problem);
                } else {
                    listEntries.add(problems.get(id));
                }            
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
        
        return listEntries;
    }
    
    /**
     * Get all problems records for indi id and error code
     * 
     * @param indiId
     * @param errorCode
     * @return list Problem
     */
    public List<Problem> getRecords(int indiId, int errorCode) throws SQLException {
        // The constructor gets the method's indiId and errorCode rather than column values; the
        // WHERE clause makes them equal for every row returned.
        List<Problem> listEntries = new ArrayList<Problem>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {
            queryStatement = Config.connection.prepareStatement(getProblemsByIndiIdAndErrorCode);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            queryStatement.setInt(2, errorCode);
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                
                if (!problems.containsKey(id)) {
                    String name = results.getString("NAME");
                    int flag = results.getInt("FLAG");
                    String description = results.getString("DESCRIPTION");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");

                    Problem problem = new Problem(name, indiId, errorCode, description);
                    problem.setId(id);
                    problem.setCreated(created);
                    problem.setTimestamp(timestamp);
                    problem.setFlag(flag);
                    listEntries.add(problem);
                    problems.put(id, problem);
                } else {
                    listEntries.add(problems.get(id));
                } 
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
        
        return listEntries;
    }
    
    /**
     * Get all problems records for individual id
     * 
     * @param indiId
     * @return list Problem
     */
    public List<Problem> getRecordsByIndiId(int indiId) throws SQLException {
        // Follows the same cache rule as getRecords, but the order is whatever the database
        // returns, because the query has no ORDER BY.
        List<Problem> listEntries = new ArrayList<Problem>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {
            queryStatement = Config.connection.prepareStatement(getProblemsByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                
                if (!problems.containsKey(id)) {
                    String name = results.getString("NAME");
                    int errorCode = results.getInt("ERROR_CODE");	
                    int flag = results.getInt("FLAG");
                    String description = results.getString("DESCRIPTION");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");

                    Problem problem = new Problem(name, indiId, errorCode, description);
                    problem.setId(id);
                    problem.setCreated(created);
                    problem.setTimestamp(timestamp);
                    problem.setFlag(flag);
                    listEntries.add(problem);
                    problems.put(id, problem);
                } else {
                    listEntries.add(problems.get(id));
                } 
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
        
        return listEntries;
    }  
    
    /**
     * Update a problem record
     * 
     * @param problem  
     */
    public boolean editRecord(Problem problem) throws SQLException {     
        // Writes every field except CREATED back to row problem.getId(). The cache map is not
        // touched, so a cached instance for that id reflects this edit only if it is the object
        // passed in. Returns true unless an SQLException is thrown, even when no row has that ID.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        
        try {
            stmt = Config.connection.prepareStatement(SystemDao.updateProblem);	  
            stmt.clearParameters();
            stmt.setString(1, problem.getName());
            stmt.setInt(2, problem.getIndiId());
            stmt.setInt(3, problem.getErrorCode());
            stmt.setString(4, problem.getDescription());
            // TIMESTAMP is written as the problem holds it; unlike saveRecord and replace, no
            // current time is filled in here.
            stmt.setTimestamp(5, problem.getTimestamp());
            stmt.setInt(6, problem.getFlag());
            stmt.setInt(7, problem.getId());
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
    
    /**
     * Add a problem record
     * 
     * @param problem
     * @return the id of problem record
     */
    public int saveRecord(Problem problem) throws SQLException{
        // Returns the generated key, or -1 if the driver returns no key; in the first case the
        // problem itself receives the id and is cached under it.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {
            // One instant serves both defaults, so a new problem with neither time set gets a
            // CREATED equal to its TIMESTAMP; times already set are kept.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            
            if (problem.getTimestamp() == null) {
                problem.setTimestamp(now);
            }
            
            if (problem.getCreated() == null) {
                problem.setCreated(now);
            }
            
            queryStatement = Config.connection.prepareStatement(insertProblem, Statement.RETURN_GENERATED_KEYS); 
            queryStatement.clearParameters();      
            queryStatement.setString(1, problem.getName());
            queryStatement.setInt(2, problem.getIndiId());
            queryStatement.setInt(3, problem.getErrorCode());
            queryStatement.setString(4, problem.getDescription());
            queryStatement.setTimestamp(5, problem.getCreated());
            queryStatement.setTimestamp(6, problem.getTimestamp());
            queryStatement.setInt(7, problem.getFlag());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            
            if (results.next()) {
                id = results.getInt(1);
                problem.setId(id);
                problems.put(id, problem);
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
     * Delete a problem record
     * 
     * @param id - the id of problem to be deleted
     */
    public boolean deleteRecord(int id) throws SQLException {     
        // Returns true once the delete runs, whether or not a row had that id. The cache entry is
        // removed only after the delete has succeeded.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        
        try {
            queryStatement = Config.connection.prepareStatement(deleteProblem);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            
            if (problems.containsKey(id)) {
                problems.remove(id);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }

        return isDeleted;
    }      
    
    /**
     * Delete all problems for an individual
     * 
     * @param indiId
     */
    public boolean deleteRecordByIndiId(int indiId) throws SQLException {     
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {            
            // Reads the matching ids first so their cache entries can be removed, because the bulk
            // DELETE does not report which ids it deleted. The removal happens before the delete,
            // so if the delete throws, the rows stay in the table and are simply rebuilt on the
            // next read.
            queryStatement = Config.connection.prepareStatement(getProblemsByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                
                if (problems.containsKey(id)) {
                    problems.remove(id);
                }
            }

            // The first result set and statement are closed before the variable is reused. The
            // finally block then closes the second statement and calls close again on the closed
            // result set, which JDBC treats as a no-op.
            results.close();
            queryStatement.close();
              
            queryStatement = Config.connection.prepareStatement(deleteProblemByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            queryStatement.executeUpdate();
            isDeleted = true;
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

        return isDeleted;
    }
    
    /**
     * Delete all problems for an error code
     * 
     * @param errorCode
     */
    public boolean deleteRecordByErrorCode(int errorCode) throws SQLException {     
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        try {                        
            // Uses the same two steps as deleteRecordByIndiId, read ids and remove them from the
            // cache, then delete, here keyed on ERROR_CODE.
            queryStatement = Config.connection.prepareStatement(getProblemsByErrorCode);
            queryStatement.clearParameters();
            queryStatement.setInt(1, errorCode);
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                
                if (problems.containsKey(id)) {
                    problems.remove(id);
                }
            }

            results.close();
            queryStatement.close();
              
            queryStatement = Config.connection.prepareStatement(deleteProblemByErrorCode);
            queryStatement.clearParameters();
            queryStatement.setInt(1, errorCode);
            queryStatement.executeUpdate();
            isDeleted = true;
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

        return isDeleted;
    }     
    
    public void clearCache() {
        // Makes later reads rebuild Problem objects from the current rows; objects already handed
        // out keep their values.
        problems.clear();
    }

    /**
     * @return the useWildcard
     */
    public boolean isUseWildcard() {
        return useWildcard;
    }

    /**
     * @param useWildcard the useWildcard to set
     */
    public void setUseWildcard(boolean useWildcard) {
        // Each single setter changes one flag, which takes effect on the next call of find, as
        // with setSearchMethod.
        this.useWildcard = useWildcard;
    }

    /**
     * @return the matchExactText
     */
    public boolean isMatchExactText() {
        return matchExactText;
    }

    /**
     * @param matchExactText the matchExactText to set
     */
    public void setMatchExactText(boolean matchExactText) {
        this.matchExactText = matchExactText;
    }

    /**
     * @return the matchCase
     */
    public boolean isMatchCase() {
        return matchCase;
    }

    /**
     * @param matchCase the matchCase to set
     */
    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }
}
