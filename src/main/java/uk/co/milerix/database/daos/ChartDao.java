/*
 * Persists charts and the widgets drawn on them through JDBC, running every statement on the one
 * shared Config.connection. A chart is a CHART row. Each widget kind handled here becomes a
 * CHART_NODE row whose TYPE code tells which save method wrote it, and child parts point back to
 * their parent through PARENT_ID. Connections go to CHART_EDGE and named settings to
 * CHART_NODE_PROP, all keyed by CHART_ID. Save methods insert a row and return the generated key
 * or -1, edit methods rewrite a row found by its record id, and load methods rebuild entity
 * objects for one chart. A parent must be saved, and its record id stored on the widget, before
 * its children are saved, because they take that id as their PARENT_ID.
 */
package uk.co.milerix.database.daos;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.ChartEdge;
import uk.co.milerix.entities.ChartNode;
import uk.co.milerix.entities.ChartNodeProperty;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.utils.Utils;

/**
 * Holds no per-call state apart from the lazily built singleton: every method prepares, runs and
 * closes its own statements, so calls depend on one another only through the record ids they pass
 * around. Each caught SQLException is rethrown unchanged, so callers see every database failure.
 * Boolean methods return true or throw; only editNodePropRecord can return false.
 */
public class ChartDao {

    /**
     * Used only in getNodeRecords, to report image-type text that fails to parse.
     */
    private static final Logger logger = Logger.getLogger(ChartDao.class.getName());

    /**
     * Built on the first getInstance call and reused after that.
     */
    private static ChartDao instance = null;

    private static final String getChart
            = "SELECT * FROM CHART WHERE ID = ?";

    /**
     * Sorts by STATUS first and then by ascending record id, which fixes the order of the list
     * from getNodeRecords.
     */
    private static final String getChartNodes
            = "SELECT * FROM CHART_NODE WHERE CHART_ID = ? ORDER BY STATUS, ID";

    /**
     * Used by deleteNodeChildrenRecords; only rows whose PARENT_ID equals the given record id
     * match, so grandchildren are not reached.
     */
    private static final String getChartNodesByParent
            = "SELECT * FROM CHART_NODE WHERE CHART_ID = ? AND PARENT_ID = ?";

    /**
     * Returns every property of the chart, whatever node it belongs to; the trailing space has no
     * effect on the query.
     */
    private static final String getChartNodeProps
            = "SELECT * FROM CHART_NODE_PROP WHERE CHART_ID = ? ";

    private static final String getChartEdges
            = "SELECT * FROM CHART_EDGE WHERE CHART_ID = ?";

    private static final String getCharts
            = "SELECT * FROM CHART ";

    /**
     * Matches by chart, node and name; if several rows share these, the single-property lookup
     * keeps the last row it reads.
     */
    private static final String getChartNodeProp
            = "SELECT * FROM CHART_NODE_PROP WHERE CHART_ID = ? AND NODE_ID = ? AND NAME = ? ";

    private static final String deleteChart
            = "DELETE FROM CHART WHERE ID = ?";

    private static final String deleteChartNode
            = "DELETE FROM CHART_NODE WHERE CHART_ID = ? AND ID = ? ";

    private static final String deleteChartNodes
            = "DELETE FROM CHART_NODE WHERE CHART_ID = ?";

    private static final String deleteChartNodePropById
            = "DELETE FROM CHART_NODE_PROP WHERE CHART_ID = ? AND ID = ?";

    private static final String deleteChartNodePropByNodeId
            = "DELETE FROM CHART_NODE_PROP WHERE CHART_ID = ? AND NODE_ID = ?";

    private static final String deleteChartNodeProps
            = "DELETE FROM CHART_NODE_PROP WHERE CHART_ID = ?";

    private static final String deleteChartEdges
            = "DELETE FROM CHART_EDGE WHERE CHART_ID = ?";

    /**
     * ID is left out so the database generates it and saveRecord can read it back as a generated
     * key; the eleven placeholders follow the column order exactly.
     */
    private static final String insertChart
            = "INSERT INTO CHART (CUSTOM_TYPE, NAME, START_PERSON, GENERATION_TYPE, ANCESTORS, DESCENDANTS, COLOUR, BACKGROUND_IMAGE, BACKGROUND_STYLE, CREATED, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * One twelve-column insert serves every node kind; the save methods differ only in what they
     * bind for INDI_ID, PARENT_ID, TYPE, DATA and the geometry.
     */
    private static final String insertChartNode
            = "INSERT INTO CHART_NODE "
            + "(CHART_ID, INDI_ID, PARENT_ID, TYPE, DATA, X, Y, HEIGHT, WIDTH, CREATED, TIMESTAMP, STATUS) "
            + "VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String insertChartEdge
            = "INSERT INTO CHART_EDGE "
            + "(CHART_ID, SOURCE_ID, TARGET_ID, SOURCE_ANCHOR_METHOD, SOURCE_ANCHOR_DIRECTION, TARGET_ANCHOR_METHOD, TARGET_ANCHOR_DIRECTION, ROUTER_TYPE, CREATED, TIMESTAMP) "
            + "VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String insertChartNodeProp
            = "INSERT INTO CHART_NODE_PROP "
            + "(CHART_ID, NODE_ID, NAME, VALUE, CREATED, TIMESTAMP) "
            + "VALUES "
            + "(?, ?, ?, ?, ?, ?)";

    /**
     * CREATED is not in the SET list, so the creation time written by saveRecord stays fixed
     * through later edits.
     */
    private static final String updateChart = "UPDATE CHART SET "
            + "CUSTOM_TYPE = ?, "
            + "NAME = ?, "
            + "START_PERSON = ?, "
            + "GENERATION_TYPE = ?, "
            + "ANCESTORS = ?, "
            + "DESCENDANTS = ?, "
            + "COLOUR = ?, "
            + "BACKGROUND_IMAGE = ?, "
            + "BACKGROUND_STYLE = ?, "
            + "TIMESTAMP = ? "
            + "WHERE ID = ? ";

    /**
     * Rewrites a node by record id, including its CHART_ID and DATA; PARENT_ID and TYPE are not in
     * the SET list, so they keep the values given at insert.
     */
    private static final String updateChartNode = "UPDATE CHART_NODE SET "
            + "CHART_ID = ?, "
            + "INDI_ID = ?, "
            + "DATA = ?, "
            + "X = ?, "
            + "Y = ?, "
            + "HEIGHT = ?, "
            + "WIDTH = ?, "
            + "TIMESTAMP = ?, "
            + "STATUS = ? "
            + "WHERE ID = ? ";

    /**
     * Matches on PARENT_ID alone, with no CHART_ID condition, so it changes every node row whose
     * parent id matches.
     */
    private static final String updateChartNodeStatusByParentId = "UPDATE CHART_NODE SET "
            + "STATUS = ?, "
            + "TIMESTAMP = ? "
            + "WHERE PARENT_ID = ? ";

    /**
     * Like updateChartNode but without DATA, so an image node's stored encoded image survives a
     * move or resize.
     */
    private static final String updateChartImage = "UPDATE CHART_NODE SET "
            + "CHART_ID = ?, "
            + "INDI_ID = ?, "
            + "X = ?, "
            + "Y = ?, "
            + "HEIGHT = ?, "
            + "WIDTH = ?, "
            + "TIMESTAMP = ?, "
            + "STATUS = ? "
            + "WHERE ID = ? ";

    /**
     * Same text as updateChartImage, so a ring update also leaves DATA as it is.
     */
    private static final String updateChartRing = "UPDATE CHART_NODE SET "
            + "CHART_ID = ?, "
            + "INDI_ID = ?, "
            + "X = ?, "
            + "Y = ?, "
            + "HEIGHT = ?, "
            + "WIDTH = ?, "
            + "TIMESTAMP = ?, "
            + "STATUS = ? "
            + "WHERE ID = ? ";

    /**
     * Keyed on chart, node and name rather than the property's own id, so every row with that
     * combination gets the new value.
     */
    private static final String updateChartNodeProp = "UPDATE CHART_NODE_PROP SET "
            + "VALUE = ?,"
            + "TIMESTAMP = ? "
            + "WHERE CHART_ID = ? "
            + "AND NODE_ID = ? "
            + "AND NAME = ?";

    /**
     * Updates by the edge's own record id; CREATED is kept.
     */
    private static final String updateChartEdge = "UPDATE CHART_EDGE SET "
            + "CHART_ID = ?, "
            + "SOURCE_ID = ?, "
            + "TARGET_ID = ?, "
            + "SOURCE_ANCHOR_METHOD = ?, "
            + "SOURCE_ANCHOR_DIRECTION = ?, "
            + "TARGET_ANCHOR_METHOD = ?, "
            + "TARGET_ANCHOR_DIRECTION = ?, "
            + "ROUTER_TYPE = ?, "
            + "TIMESTAMP = ? "
            + "WHERE ID = ? ";

    /**
     * Takes the class lock on every call, so two threads cannot both see null and build two
     * instances. The instance holds no state of its own; all callers share Config.connection
     * through it.
     */
    public static ChartDao getInstance() {
        synchronized (ChartDao.class) {
            if (instance == null) {
                instance = new ChartDao();
            }
        }
        return instance;
    }

    /**
     * Stamps both created and timestamp on the passed chart with the same instant before
     * inserting, so the object matches the row. On success the generated key is written back with
     * setId and returned; if the driver returns no key, the result is -1 and the chart's id is
     * left as it was.
     */
    public int saveRecord(Chart chart) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            chart.setCreated(now);
            chart.setTimestamp(now);
            // RETURN_GENERATED_KEYS is required, or getGeneratedKeys below has no key to read.
            queryStatement = Config.connection.prepareStatement(insertChart, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, chart.getCustomType());
            queryStatement.setString(2, chart.getName());
            queryStatement.setInt(3, chart.getStartPerson());
            queryStatement.setString(4, chart.getGenerationType());
            queryStatement.setInt(5, chart.getAncestors());
            queryStatement.setInt(6, chart.getDescendants());
            queryStatement.setString(7, chart.getColour());
            queryStatement.setString(8, chart.getBackgroundImage());
            queryStatement.setString(9, chart.getBackgroundStyle());
            // Both timestamps come from the chart just stamped, so CREATED and TIMESTAMP hold the
            // same instant on insert.
            queryStatement.setTimestamp(10, chart.getCreated());
            queryStatement.setTimestamp(11, chart.getTimestamp());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                chart.setId(id);
            }
        } catch (SQLException ex) {
            // Rethrown unchanged; the finally block still runs and releases the statement.
            throw ex;
        } finally {
            // Under JDBC, closing a statement also closes its result set, so the later
            // results.close() acts on an already closed set and has no effect.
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
     * Inserts the top-level row for an individual widget: INDI_ID is the widget's getId(),
     * PARENT_ID and TYPE are 0, DATA is empty, and the geometry comes from the widget's location
     * and bounds. The new record id is only returned, not stored on the widget, so the caller must
     * set it before saving children that read getRecordId() as their PARENT_ID.
     */
    public int saveNodeRecord(IndividualChartWidget widget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            // The widget must already carry its chart's id; a chart saved by saveRecord gets that
            // id from the generated key.
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, widget.getId());
            queryStatement.setInt(3, 0);
            queryStatement.setInt(4, 0);
            queryStatement.setString(5, "");
            // X and Y come from the location while HEIGHT and WIDTH come from the bounds; the
            // bounds' own x and y are not stored here, though editNodeRecord adds them.
            Rectangle rectangle = widget.getBounds();
            queryStatement.setDouble(6, widget.getLocation().getX());
            queryStatement.setDouble(7, widget.getLocation().getY());
            queryStatement.setDouble(8, rectangle.getHeight());
            queryStatement.setDouble(9, rectangle.getWidth());
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Writes a TYPE 1 child whose DATA is the image encoded to a string by Utils.getEncodedImage;
     * getNodeRecords decodes it back when DATA is two or more characters long.
     */
    public int saveNodeImageRecord(IndividualChartWidget widget, IndividualImageChartWidget image) throws SQLException {
        return saveNodeChildRecord(widget, 1, Utils.getEncodedImage(image.getImage()));
    }

    /**
     * Stores the string as given in a TYPE 1 child. A one-character value is read back by
     * getNodeRecords as an image type number, not an image: "2" loads as image type 2 with no
     * image.
     */
    public int saveNodeImageRecord(IndividualChartWidget widget, String image) throws SQLException {
        return saveNodeChildRecord(widget, 1, image);
    }

    /**
     * TYPE 2 child whose DATA is the label text, later rewritten by editNodeTextRecord.
     */
    public int saveNodeNameRecord(IndividualChartWidget widget, IndividualLabelChartWidget name) throws SQLException {
        return saveNodeChildRecord(widget, 2, name.getLabel());
    }

    /**
     * TYPE 3 child, written the same way as a name but kept apart by its type code.
     */
    public int saveNodeFactRecord(IndividualChartWidget widget, IndividualLabelChartWidget fact) throws SQLException {
        return saveNodeChildRecord(widget, 3, fact.getLabel());
    }

    /**
     * Shared insert for the parts of an individual widget. PARENT_ID is widget.getRecordId(), so
     * the parent row must already exist and its id be set on the widget; otherwise the child is
     * linked to whatever id the widget holds. Geometry is stored as zero, so only the parent row
     * holds position and size. STATUS copies the parent's. Returns the new record id or -1 without
     * storing it anywhere.
     */
    public int saveNodeChildRecord(IndividualChartWidget widget, int type, String data) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, widget.getId());
            queryStatement.setInt(3, widget.getRecordId());
            queryStatement.setInt(4, type);
            queryStatement.setString(5, data);
            queryStatement.setDouble(6, 0);
            queryStatement.setDouble(7, 0);
            queryStatement.setDouble(8, 0);
            queryStatement.setDouble(9, 0);
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Free text node: TYPE 5 with no individual and no parent (both 0), DATA holding the label,
     * and geometry taken from location and bounds as in saveNodeRecord.
     */
    public int saveTextRecord(TextChartWidget widget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, 0);
            queryStatement.setInt(3, 0);
            queryStatement.setInt(4, 5);
            queryStatement.setString(5, widget.getLabel());
            Rectangle rectangle = widget.getBounds();
            queryStatement.setDouble(6, widget.getLocation().getX());
            queryStatement.setDouble(7, widget.getLocation().getY());
            queryStatement.setDouble(8, rectangle.getHeight());
            queryStatement.setDouble(9, rectangle.getWidth());
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Free image node of TYPE 4 with the encoded image in DATA; getNodeRecords decodes TYPE 4 data
     * as an image whatever its length.
     */
    public int saveImageRecord(ImageChartWidget widget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, 0);
            queryStatement.setInt(3, 0);
            queryStatement.setInt(4, 4);
            // The whole encoded image goes into DATA, the same column that holds plain labels for
            // other types.
            queryStatement.setString(5, Utils.getEncodedImage(widget.getImage()));
            Rectangle rectangle = widget.getBounds();
            queryStatement.setDouble(6, widget.getLocation().getX());
            queryStatement.setDouble(7, widget.getLocation().getY());
            queryStatement.setDouble(8, rectangle.getHeight());
            queryStatement.setDouble(9, rectangle.getWidth());
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Ring node of TYPE 6 with empty DATA; its returned record id must be set on the widget before
     * arcs are saved, since saveRingArcRecord reads it as PARENT_ID.
     */
    public int saveRingRecord(RingChartWidget widget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, 0);
            queryStatement.setInt(3, 0);
            queryStatement.setInt(4, 6);
            queryStatement.setString(5, "");
            Rectangle rectangle = widget.getBounds();
            queryStatement.setDouble(6, widget.getLocation().getX());
            queryStatement.setDouble(7, widget.getLocation().getY());
            queryStatement.setDouble(8, rectangle.getHeight());
            queryStatement.setDouble(9, rectangle.getWidth());
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Arc row of TYPE 7 under a saved ring: INDI_ID comes from the arc, PARENT_ID is the ring's
     * record id and DATA is the arc's label. The position is the arc's location, but HEIGHT, WIDTH
     * and STATUS come from the ring, so each arc saved for a ring stores the ring's size at that
     * moment.
     */
    public int saveRingArcRecord(RingChartWidget widget, RingArcChartWidget arcWidget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNode, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, arcWidget.getIndiId());
            queryStatement.setInt(3, widget.getRecordId());
            queryStatement.setInt(4, 7);
            queryStatement.setString(5, arcWidget.getArc().getLabel());
            // The bounds here are the ring's, not the arc's; only X and Y below are read from the
            // arc widget.
            Rectangle bounds = widget.getBounds();
            queryStatement.setDouble(6, arcWidget.getLocation().getX());
            queryStatement.setDouble(7, arcWidget.getLocation().getY());
            queryStatement.setDouble(8, bounds.getHeight());
            queryStatement.setDouble(9, bounds.getWidth());
            queryStatement.setTimestamp(10, now);
            queryStatement.setTimestamp(11, now);
            queryStatement.setInt(12, widget.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Inserts a property without checking for an existing row with the same name.
     * editNodePropRecord makes that check and calls this only when none is found. Returns the
     * generated id or -1.
     */
    public int saveNodePropRecord(int chartId, int nodeId, String name, String value) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartNodeProp, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            queryStatement.setInt(2, nodeId);
            queryStatement.setString(3, name);
            queryStatement.setString(4, value);
            queryStatement.setTimestamp(5, now);
            queryStatement.setTimestamp(6, now);
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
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
     * Inserts a connection between two saved nodes. Unlike the node save methods, it also stores
     * the new id on the widget with setRecordId; editEdgeRecord later uses that id in its WHERE
     * clause.
     */
    public int saveEdgeRecord(IndividualConnectionWidget widget) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            Timestamp now = new Timestamp(System.currentTimeMillis());
            queryStatement = Config.connection.prepareStatement(insertChartEdge, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, widget.getChartId());
            queryStatement.setInt(2, widget.getSourceId());
            queryStatement.setInt(3, widget.getTargetId());
            queryStatement.setString(4, widget.getSourceAnchorMethod());
            queryStatement.setString(5, widget.getSourceAnchorDirection());
            queryStatement.setString(6, widget.getTargetAnchorMethod());
            queryStatement.setString(7, widget.getTargetAnchorDirection());
            queryStatement.setString(8, widget.getRouterType());
            queryStatement.setTimestamp(9, now);
            queryStatement.setTimestamp(10, now);
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                // Writing the id back here is what lets a later editEdgeRecord find this row.
                widget.setRecordId(id);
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
     * Returns null when no CHART row has this id. The id is set from the argument rather than read
     * from the row; it is the same value, since the query matched on it.
     */
    public Chart getRecordById(int id) throws SQLException {
        Chart chart = null;
        PreparedStatement stmt = null;
        ResultSet result = null;

        try {
            stmt = Config.connection.prepareStatement(getChart);
            stmt.clearParameters();
            stmt.setInt(1, id);
            result = stmt.executeQuery();
            if (result.next()) {
                String customType = result.getString("CUSTOM_TYPE");
                String name = result.getString("NAME");
                int startPerson = result.getInt("START_PERSON");
                String generationType = result.getString("GENERATION_TYPE");
                int ancestors = result.getInt("ANCESTORS");
                int descendants = result.getInt("DESCENDANTS");
                String colour = result.getString("COLOUR");
                String backgroundImage = result.getString("BACKGROUND_IMAGE");
                String backgroundStyle = result.getString("BACKGROUND_STYLE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                chart = new Chart(customType, name, startPerson, generationType, ancestors, descendants, colour,
                        backgroundImage, backgroundStyle, created, timestamp);
                chart.setId(id);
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
        return chart;
    }

    /**
     * Loads every chart. The query has no ORDER BY, so the list follows whatever order the
     * database returns; an empty table gives an empty list, never null.
     */
    public List<Chart> getRecords() throws SQLException {
        List<Chart> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getCharts);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                String customType = results.getString("CUSTOM_TYPE");
                String name = results.getString("NAME");
                int startPerson = results.getInt("START_PERSON");
                String generationType = results.getString("GENERATION_TYPE");
                int ancestors = results.getInt("ANCESTORS");
                int descendants = results.getInt("DESCENDANTS");
                String colour = results.getString("COLOUR");
                String backgroundImage = results.getString("BACKGROUND_IMAGE");
                String backgroundStyle = results.getString("BACKGROUND_STYLE");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Chart chart = new Chart(customType, name, startPerson, generationType, ancestors, descendants, colour,
                        backgroundImage, backgroundStyle, created, timestamp);
                chart.setId(id);
                listEntries.add(chart);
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
     * Rebuilds the node rows of one chart in STATUS, ID order. Coordinates are read as doubles and
     * cast to int, dropping the fraction: 12.9 loads as 12 and -3.7 as -3. TYPE 1 and 4 rows turn
     * DATA into image fields, and every other type keeps DATA as text.
     */
    public List<ChartNode> getNodeRecords(int chartId) throws SQLException {
        List<ChartNode> listEntries = new ArrayList();
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getChartNodes);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int recordId = results.getInt("ID");
                int id = results.getInt("INDI_ID");
                int parentId = results.getInt("PARENT_ID");
                int type = results.getInt("TYPE");
                String data = results.getString("DATA");
                int x = (int) results.getDouble("X");
                int y = (int) results.getDouble("Y");
                int width = (int) results.getDouble("WIDTH");
                int height = (int) results.getDouble("HEIGHT");
                int status = results.getInt("STATUS");
                Image image = null;
                // Data starts empty and is filled below only for non-image types, so image nodes
                // never carry their encoded string as data.
                ChartNode chartNode = new ChartNode(recordId, id, parentId, type, "", height, width, x, y, status);

                // A TYPE 1 row with DATA under two characters holds an image type number: "3"
                // gives image type 3 with no image, while "" or "x" fails to parse, is logged and
                // falls back to 3. Longer TYPE 1 data and all TYPE 4 data are decoded to an image
                // and marked image type 4. A TYPE 1 row needs non-null DATA, because its length is
                // read.
                if (type == 1 || type == 4) {
                    if (type == 1 && data.length() < 2) {
                        try {
                            // parseInt accepts a single digit such as "0" but rejects a lone sign
                            // such as "-", which lands in the catch below.
                            chartNode.setImageType(Integer.parseInt(data));
                        } catch (Exception ex) {
                            // The failing text is appended directly to the message, with no
                            // separator.
                            logger.log(Level.SEVERE, "image type parse error" + data, ex);
                            chartNode.setImageType(3);
                        }
                    } else {
                        image = Utils.getDecodedImage(data);
                        chartNode.setImageType(4);
                    }
                    // For short TYPE 1 data, image is still null here, so the node holds only the
                    // type number.
                    chartNode.setImage(image);
                    data = "";
                } else {
                    chartNode.setData(data);
                }
                listEntries.add(chartNode);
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
     * Returns all properties of a chart as one flat list in database order, each entry carrying
     * its node id; an unknown chart gives an empty list.
     */
    public List<ChartNodeProperty> getNodePropertyRecords(int chartId) throws SQLException {
        List<ChartNodeProperty> listEntries = new ArrayList();
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getChartNodeProps);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                int nodeId = results.getInt("NODE_ID");
                String name = results.getString("NAME");
                String value = results.getString("VALUE");
                ChartNodeProperty chartNodeProperty = new ChartNodeProperty(id, chartId, nodeId, name, value);
                listEntries.add(chartNodeProperty);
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
     * Loads every connection of a chart. The ChartEdge constructor takes the source id and its
     * anchors before the target id, so the values are passed in a different order from the table's
     * columns.
     */
    public List<ChartEdge> getEdgeRecords(int chartId) throws SQLException {
        List<ChartEdge> listEntries = new ArrayList();
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getChartEdges);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int recordId = results.getInt("ID");
                int sourceId = results.getInt("SOURCE_ID");
                int targetId = results.getInt("TARGET_ID");
                String sourceAnchorMethod = results.getString("SOURCE_ANCHOR_METHOD");
                String sourceAnchorDirection = results.getString("SOURCE_ANCHOR_DIRECTION");
                String targetAnchorMethod = results.getString("TARGET_ANCHOR_METHOD");
                String targetAnchorDirection = results.getString("TARGET_ANCHOR_DIRECTION");
                String routerType = results.getString("ROUTER_TYPE");
                ChartEdge chartEdge = new ChartEdge(recordId, sourceId, sourceAnchorMethod, sourceAnchorDirection, targetId, targetAnchorMethod, targetAnchorDirection, routerType);
                listEntries.add(chartEdge);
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
     * Returns null when no property matches. If several rows share chart, node and name, each row
     * replaces the previous result and the last one read is returned.
     */
    public ChartNodeProperty getNodePropertyRecords(int chartId, int nodeId, String name) throws SQLException {
        ChartNodeProperty chartNodeProperty = null;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getChartNodeProp);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            queryStatement.setInt(2, nodeId);
            queryStatement.setString(3, name);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                String value = results.getString("VALUE");
                chartNodeProperty = new ChartNodeProperty(id, chartId, nodeId, name, value);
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
        return chartNodeProperty;
    }

    /**
     * Removes a chart, then its nodes, properties and edges by CHART_ID, each with its own
     * statement. If a later statement throws, the earlier deletes have already run; whether they
     * persist depends on the connection's commit mode, which is set outside this class. Returns
     * true or throws.
     */
    public boolean deleteRecord(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement stmtRemoveChart = null;
        PreparedStatement stmtRemoveAllChartNodes = null;
        PreparedStatement stmtRemoveAllChartNodeProps = null;
        PreparedStatement stmtRemoveAllChartEdges = null;

        try {
            // Statement for Query
            stmtRemoveChart = Config.connection.prepareStatement(deleteChart);
            stmtRemoveChart.clearParameters();
            stmtRemoveChart.setInt(1, id);
            // The CHART row goes first, so a chart whose later deletes fail is already missing
            // from getRecords.
            stmtRemoveChart.executeUpdate();

            // Statement for Query
            stmtRemoveAllChartNodes = Config.connection.prepareStatement(deleteChartNodes);
            stmtRemoveAllChartNodes.clearParameters();
            stmtRemoveAllChartNodes.setInt(1, id);
            stmtRemoveAllChartNodes.executeUpdate();

            // Statement for Query
            stmtRemoveAllChartNodeProps = Config.connection.prepareStatement(deleteChartNodeProps);
            stmtRemoveAllChartNodeProps.clearParameters();
            stmtRemoveAllChartNodeProps.setInt(1, id);
            stmtRemoveAllChartNodeProps.executeUpdate();

            // Statement for Query
            stmtRemoveAllChartEdges = Config.connection.prepareStatement(deleteChartEdges);
            stmtRemoveAllChartEdges.clearParameters();
            stmtRemoveAllChartEdges.setInt(1, id);
            stmtRemoveAllChartEdges.executeUpdate();

            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmtRemoveChart != null) {
                stmtRemoveChart.close();
            }
            if (stmtRemoveAllChartNodes != null) {
                stmtRemoveAllChartNodes.close();
            }
            if (stmtRemoveAllChartNodeProps != null) {
                stmtRemoveAllChartNodeProps.close();
            }
            if (stmtRemoveAllChartEdges != null) {
                stmtRemoveAllChartEdges.close();
            }
        }
        return isDeleted;
    }

    /**
     * Deletes one node row by chart and record id, then the properties stored under that id. Rows
     * that name this node as their PARENT_ID are not removed here; deleteNodeChildrenRecords does
     * that.
     */
    public boolean deleteNodeRecord(int chartId, int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement stmtRemoveAllChartNode = null;
        PreparedStatement stmtRemoveAllChartNodeProps = null;

        try {
            // Statement for Query - Remove Node
            stmtRemoveAllChartNode = Config.connection.prepareStatement(deleteChartNode);
            stmtRemoveAllChartNode.clearParameters();
            stmtRemoveAllChartNode.setInt(1, chartId);
            stmtRemoveAllChartNode.setInt(2, id);
            stmtRemoveAllChartNode.executeUpdate();

            // Statement for Query - Remove Node Props
            stmtRemoveAllChartNodeProps = Config.connection.prepareStatement(deleteChartNodePropByNodeId);
            stmtRemoveAllChartNodeProps.clearParameters();
            stmtRemoveAllChartNodeProps.setInt(1, chartId);
            stmtRemoveAllChartNodeProps.setInt(2, id);
            // The same id is used as NODE_ID, so only properties saved under the node's record id
            // are removed.
            stmtRemoveAllChartNodeProps.executeUpdate();

            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmtRemoveAllChartNode != null) {
                stmtRemoveAllChartNode.close();
            }
            if (stmtRemoveAllChartNodeProps != null) {
                stmtRemoveAllChartNodeProps.close();
            }
        }
        return isDeleted;
    }

    /**
     * Deletes the direct children of a node with one deleteNodeRecord call each, so each child's
     * properties go too. The parent row stays, and children of children are not followed. Each
     * delete runs on the shared connection while this result set is still being read.
     */
    public boolean deleteNodeChildrenRecords(int chartId, int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try {
            // Statement for Query
            queryStatement = Config.connection.prepareStatement(getChartNodesByParent);
            queryStatement.clearParameters();
            queryStatement.setInt(1, chartId);
            queryStatement.setInt(2, id);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int recordId = results.getInt("ID");
                deleteNodeRecord(chartId, recordId);
            }
            // Reached even when the node has no children, so zero matches still return true.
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
     * Sets a fresh timestamp on the object before binding, so the caller's chart and the row
     * agree; CREATED is never rewritten. The update is by chart id, so an id that matches no row
     * changes nothing and still returns true.
     */
    public boolean editRecord(Chart chart) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            chart.setTimestamp(now);
            stmt = Config.connection.prepareStatement(updateChart);
            stmt.clearParameters();
            stmt.setString(1, chart.getCustomType());
            stmt.setString(2, chart.getName());
            stmt.setInt(3, chart.getStartPerson());
            stmt.setString(4, chart.getGenerationType());
            stmt.setInt(5, chart.getAncestors());
            stmt.setInt(6, chart.getDescendants());
            stmt.setString(7, chart.getColour());
            stmt.setString(8, chart.getBackgroundImage());
            stmt.setString(9, chart.getBackgroundStyle());
            stmt.setTimestamp(10, chart.getTimestamp());
            stmt.setInt(11, chart.getId());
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
     * Rewrites an individual widget's own row and clears DATA to empty. Unlike saveNodeRecord, X
     * and Y add the bounds offset plus 5: a location of (100, 40) with bounds at (-5, -5) stores
     * (100, 40), while bounds at (10, 0) store (115, 45).
     */
    public boolean editNodeRecord(IndividualChartWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNode);
            stmt.clearParameters();
            Rectangle rectangle = widget.getBounds();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, widget.getId());
            stmt.setString(3, "");
            stmt.setDouble(4, (widget.getLocation().getX() + rectangle.x + 5));
            stmt.setDouble(5, (widget.getLocation().getY() + rectangle.y + 5));
            stmt.setDouble(6, rectangle.getHeight());
            stmt.setDouble(7, rectangle.getWidth());
            stmt.setTimestamp(8, now);
            stmt.setInt(9, widget.getStatus());
            // The WHERE clause uses the record id, so the widget must hold the id returned when
            // its row was saved.
            stmt.setInt(10, widget.getRecordId());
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
     * Updates a name or fact child row by record id with the current label. Geometry is rewritten
     * as zero, INDI_ID comes from widget.getId(), and STATUS is the constant 1 rather than the
     * widget's value.
     */
    public boolean editNodeTextRecord(IndividualLabelChartWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNode);
            stmt.clearParameters();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, widget.getId());
            stmt.setString(3, widget.getLabel());
            stmt.setDouble(4, 0);
            stmt.setDouble(5, 0);
            stmt.setDouble(6, 0);
            stmt.setDouble(7, 0);
            stmt.setTimestamp(8, now);
            // Because STATUS is fixed here, a status set on the child by
            // editNodeChildrenRecordStatus is replaced by 1 on each label edit.
            stmt.setInt(9, 1);
            stmt.setInt(10, widget.getRecordId());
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
     * Encodes the widget's current image and writes it through the overload below.
     */
    public boolean editNodeImageRecord(IndividualImageChartWidget widget) throws SQLException {
        return editNodeImageRecord(widget, Utils.getEncodedImage(widget.getImage()));
    }

    /**
     * Rewrites an image child row's DATA with the given string, with zero geometry and STATUS
     * fixed at 1 as in editNodeTextRecord. A one-character string makes getNodeRecords read the
     * row as an image type number rather than an image.
     */
    public boolean editNodeImageRecord(IndividualImageChartWidget widget, String data) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNode);
            stmt.clearParameters();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, widget.getId());
            stmt.setString(3, data);
            stmt.setDouble(4, 0);
            stmt.setDouble(5, 0);
            stmt.setDouble(6, 0);
            stmt.setDouble(7, 0);
            stmt.setTimestamp(8, now);
            stmt.setInt(9, 1);
            stmt.setInt(10, widget.getRecordId());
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
     * Text node update. X and Y are the plain location with no bounds offset, matching how
     * saveTextRecord stored them, and INDI_ID is written back as 0.
     */
    public boolean editTextRecord(TextChartWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNode);
            stmt.clearParameters();
            Rectangle rectangle = widget.getBounds();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, 0);
            stmt.setString(3, widget.getLabel());
            stmt.setDouble(4, widget.getLocation().getX());
            stmt.setDouble(5, widget.getLocation().getY());
            stmt.setDouble(6, rectangle.getHeight());
            stmt.setDouble(7, rectangle.getWidth());
            stmt.setTimestamp(8, now);
            stmt.setInt(9, widget.getStatus());
            stmt.setInt(10, widget.getRecordId());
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
     * Moves or resizes an image node with updateChartImage, so the encoded image in DATA is kept.
     * X and Y get the same bounds-plus-5 offset as editNodeRecord: location (0, 0) with bounds at
     * (-5, -5) stores (0, 0).
     */
    public boolean editImageRecord(ImageChartWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartImage);
            stmt.clearParameters();
            Rectangle rectangle = widget.getBounds();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, 0);
            stmt.setDouble(3, (widget.getLocation().getX() + rectangle.x + 5));
            stmt.setDouble(4, (widget.getLocation().getY() + rectangle.y + 5));
            stmt.setDouble(5, rectangle.getHeight());
            stmt.setDouble(6, rectangle.getWidth());
            stmt.setTimestamp(7, now);
            stmt.setInt(8, widget.getStatus());
            stmt.setInt(9, widget.getRecordId());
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
     * Binds the same values as editImageRecord on an identical statement. Only the ring's own row
     * changes; its arc rows keep the positions they were saved with.
     */
    public boolean editRingRecord(RingChartWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartRing);
            stmt.clearParameters();
            Rectangle rectangle = widget.getBounds();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, 0);
            stmt.setDouble(3, (widget.getLocation().getX() + rectangle.x + 5));
            stmt.setDouble(4, (widget.getLocation().getY() + rectangle.y + 5));
            stmt.setDouble(5, rectangle.getHeight());
            stmt.setDouble(6, rectangle.getWidth());
            stmt.setTimestamp(7, now);
            stmt.setInt(8, widget.getStatus());
            stmt.setInt(9, widget.getRecordId());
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
     * Sets one status, and one shared timestamp, on every row whose PARENT_ID is the given id.
     * CHART_ID is not in the WHERE clause, so matching rows in any chart are changed. Zero
     * matching rows still returns true.
     */
    public boolean editNodeChildrenRecordStatus(int parentId, int status) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNodeStatusByParentId);
            stmt.clearParameters();
            stmt.setInt(1, status);
            stmt.setTimestamp(2, now);
            stmt.setInt(3, parentId);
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
     * Inserts or updates a property by chart, node and name. With no existing row it inserts and
     * returns whether a key came back. With an equal value it writes nothing and returns false.
     * Otherwise it updates and returns true: a stored "red" with new "red" gives false, with new
     * "blue" gives true.
     */
    public boolean editNodePropRecord(int chartId, int nodeId, String name, String value) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            ChartNodeProperty property = getNodePropertyRecords(chartId, nodeId, name);
            if (property == null) {
                // The finally block still runs on this early return, but stmt is still null, so
                // there is nothing to close.
                return saveNodePropRecord(chartId, nodeId, name, value) != -1;
            } else {
                // equals is called on the stored value, so that value must be non-null; a null new
                // value is simply unequal and leads to an update.
                if (property.getValue().equals(value)) {
                    return isUpdated;
                }
            }
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartNodeProp);
            stmt.clearParameters();
            stmt.setString(1, value);
            stmt.setTimestamp(2, now);
            stmt.setInt(3, chartId);
            stmt.setInt(4, nodeId);
            stmt.setString(5, name);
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
     * Rewrites every column of an edge by the record id that saveEdgeRecord stored on the widget.
     * An id that matches no row changes nothing, yet true is returned.
     */
    public boolean editEdgeRecord(IndividualConnectionWidget widget) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            stmt = Config.connection.prepareStatement(updateChartEdge);
            stmt.clearParameters();
            stmt.setInt(1, widget.getChartId());
            stmt.setInt(2, widget.getSourceId());
            stmt.setInt(3, widget.getTargetId());
            stmt.setString(4, widget.getSourceAnchorMethod());
            stmt.setString(5, widget.getSourceAnchorDirection());
            stmt.setString(6, widget.getTargetAnchorMethod());
            stmt.setString(7, widget.getTargetAnchorDirection());
            stmt.setString(8, widget.getRouterType());
            stmt.setTimestamp(9, now);
            stmt.setInt(10, widget.getRecordId());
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
