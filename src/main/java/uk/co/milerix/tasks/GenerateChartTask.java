/*
 * Generates a chart on screen and then saves it to the database, as a background task behind a
 * blocking status dialog. doInBackground turns the chart's type and generation settings into a
 * tree type, a layout direction and ancestor/descendant depths. It then asks the shared
 * ChartController to create the chart and, for tree charts, to work out the nodes. It hands the
 * widget population to process on the event thread by publishing and polling. The volatile
 * taskState coordinates the two threads. Once population succeeds, save writes every widget in one
 * transaction, and isGenerated reports whether that completed.
 */
package uk.co.milerix.tasks;

import java.awt.Font;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.ChartController.Direction;
import uk.co.milerix.controllers.ChartController.TreeType;
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.scenes.widgets.GroupLayerWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.status.StatusBlocker;

/**
 * Task to generate a chart and save it to the database
 */
public class GenerateChartTask extends Task<Void, Void> {

  private static final Logger logger = Logger.getLogger(GenerateChartTask.class.getName());
  /**
   * Pause length in milliseconds, used for the waits at start and end and as the polling interval
   * while doInBackground waits on process.
   */
  private final long period = 300;
  private Chart chart;
  /**
   * Default depths, kept when the generation type is "All Generations"; descendant depths are
   * negative, so a limit of 3 descendant generations becomes -3.
   */
  private int anc = 1000000;
  private int des = -1000000;
  private TreeType treeType = null;
  private String fanType;
  private Direction direction = Direction.VERTICAL;
  /**
   * Shared between the background thread and process on the event thread, hence volatile: 0 before
   * creation, 1 waiting for population, 2 population running, 3 populated and ready to save, 4
   * saved, -1 failed.
   */
  private volatile int taskState = 0;
  private boolean isGenerated = false;

  /**
   * @param app application
   * @param chart chart to generate
   */
  public GenerateChartTask(Application app, Chart chart) {
    super(app);
    // With cancellation disabled, the wait loop ends only through taskState changes or an
    // interrupt.
    setUserCanCancel(false);
    this.chart = chart;
  }

  /**
   * Executed in background thread
   */
  @Override
  protected Void doInBackground() {

    ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
    setMessage("Generating ...");
    // Listeners receive "started" here and again after a successful save.
    firePropertyChange("started", false, true);

    //short pause before processing
    try {
      Thread.sleep(period);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    // With no chart the task ends at once, leaving isGenerated false.
    if (chart == null) {
      return null;
    }

    String chartType = chart.getCustomType();
    String generationType = chart.getGenerationType();
    int ancestorsGeneration = chart.getAncestors();
    int descendantsGeneration = chart.getDescendants();
    
    if ("Pedigree".equals(chartType)) {
      treeType = TreeType.PEDIGREE;
      direction = Direction.HORIZONTAL;
    }
    else if ("Ancestors".equals(chartType)) {
      treeType = TreeType.ANCESTORS;
      direction = Direction.VERTICAL;
    }
    else if ("Descendants".equals(chartType)) {
      treeType = TreeType.DESCENDANTS;
      direction = Direction.VERTICAL;
    }
    else if ("Full Tree".equals(chartType)) {
      treeType = TreeType.FULL;
      direction = Direction.VERTICAL;
    }
    else if ("Hourglass".equals(chartType)) {
      treeType = TreeType.HOURGLASS;
      direction = Direction.VERTICAL;
    }
    else if (chartType.startsWith("Fan")) {
      treeType = TreeType.FAN;
      anc = ancestorsGeneration;
      des = 0;
      fanType = "Half";

      if (anc > 10) {
        anc = 10;
      }
    }
    else if (chartType.startsWith("Circle")) {
      treeType = TreeType.CIRCLE;
      anc = ancestorsGeneration;
      des = 0;
      fanType = "Full";

      if (anc > 10) {
        anc = 10;
      }
    }
    
    //apply generation restriction
    if (!"All Generations".equals(generationType)) {
      // Only the five named tree types are restricted here, and fan and circle already have their
      // depths; for example Hourglass with 4 ancestors and 2 descendants gives anc = 4, des = -2.
      if ("Pedigree".equals(chartType)) {
        anc = ancestorsGeneration;
        des = 0;
      }
      else if ("Ancestors".equals(chartType)) {
        anc = ancestorsGeneration;
        des = 0;
      }
      else if ("Descendants".equals(chartType)) {
        anc = 0;
        des = -descendantsGeneration;
      }
      else if ("Hourglass".equals(chartType)) {
        anc = ancestorsGeneration;
        des = -descendantsGeneration;
      }
      else if ("Full Tree".equals(chartType)) {
        anc = ancestorsGeneration;
        des = -descendantsGeneration;
      }
    }
          
    ChartController controller = (ChartController) Config.controllers.get("ChartController");
    // If creation fails, no nodes are computed, nothing is saved and isGenerated stays false.
    boolean isCreated = controller.createChart();
    
    if (isCreated) {
      // For tree charts, node layout, images and facts are worked out here on the background
      // thread; fan and circle charts are built entirely in process.
      if (treeType != TreeType.FAN && treeType != TreeType.CIRCLE) {
        controller.calculateChartNodes(anc, des, treeType, direction);
        controller.setChartNodeImagesAndFacts();
      }
  
      // From here process does the widget work on the event thread while this thread polls.
      taskState = 1;
      
      // Each publish queues a call to process; the loop ends once process sets 3 or -1, or an
      // interrupt sets -1.
      while (taskState == 1 || taskState == 2) {
        //show the new tab
        this.publish((Void) null);
        
        try {
          Thread.sleep(period);
        }
        catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
            taskState = -1;
        }
      }
      
      // Saving runs on this background thread, only after population has finished on the event
      // thread.
      if (taskState == 3) {
        save();
      }

      if (taskState == 4) {
        isGenerated = true;
      }
      
    }

    return null;
  }

  /**
   * Generate the chart
   * @param ignored currently not used
   */
  @Override
  public void process(List<Void> ignored) {
    // Publish calls can pile up while population runs; moving from 1 to 2 before doing the work
    // makes population happen only once.
    if (taskState == 1) {
      //not started yet
      taskState = 2;

      ChartController controller = (ChartController) Config.controllers.get("ChartController");

      try {
        // Fan and circle charts use the capped ancestor depth and fanType; other types are
        // populated from the nodes computed in doInBackground.
        if (treeType == TreeType.FAN || treeType == TreeType.CIRCLE) {
          controller.createFanChart(chart.getName(), anc, fanType);
        }
        else {
          controller.populateChart(chart.getName(), treeType);
        }

        taskState = 3;
      }
      catch (Exception ex) {
        logger.log(Level.WARNING, "populate chart exception", ex);
        // Any failure here ends the polling loop without saving.
        taskState = -1;
      }

    }
  }

  /**
   * Saves the chart's nodes, texts, rings and connections to the database
   */
  public void save() {
    ChartController controller = (ChartController) Config.controllers.get("ChartController");
    ChartDao chartDao = ChartDao.getInstance();

    try {
      int chartId = this.chart.getId();
      //batch all records into a single transaction
      try {
        // With autocommit off, every record below belongs to one transaction that is committed or
        // rolled back at the end; a failure to switch it off is only logged.
        Config.db.getConnection().setAutoCommit(false);
      }
      catch (SQLException ex) {
        logger.log(Level.WARNING, "failed to set sql autocommit", ex);
      }

      //save nodes
      this.setProgress(0);

      List<Widget> nodeWidgets = controller.getNodeLayerWidgets();
      List<Widget> mainWidgets = controller.getMainLayerWidgets();

      IndividualChartWidget nodeWidget;
      // The progress total is the main widgets plus the node widgets minus one, because the group
      // layer counts once among main widgets but is replaced by one step per node. With 3 main
      // widgets (group, text, ring) and 5 nodes, size is 7: nodes take indexes 1 to 5, text 6 and
      // ring 7, ending at 100.
      int size = mainWidgets.size();

      if (nodeWidgets.size() > 0) {
        size += (nodeWidgets.size() - 1);
      }

      int index = 1;
      int nodeId;
      int imageNodeId;
      int nameNodeId;
      int factNodeId;
      int ringNodeId;
      int ringArcId;
      int textNodeId;
      for (Widget w : mainWidgets) {
       
        if (w instanceof GroupLayerWidget) {

          for (Widget nodeWidget1 : nodeWidgets) {

            if (nodeWidget1 instanceof IndividualChartWidget) {
              nodeWidget = (IndividualChartWidget) nodeWidget1;
              
              nodeWidget.setChartId(chartId);
              // The running index is also stored on each node, text and ring widget through
              // setStatus.
              nodeWidget.setStatus(index);
              
              //save node
              nodeId = chartDao.saveNodeRecord(nodeWidget);
              // The record id is set on the node before its image, name and fact records are saved
              // with it.
              nodeWidget.setRecordId(nodeId);

              //save node image data
              if (nodeWidget.getImageType() == 4) {
                // Image type 4 is saved with the image widget itself; any other type is saved as
                // its number in text form, such as "2".
                imageNodeId = chartDao.saveNodeImageRecord(nodeWidget, nodeWidget.getImageWidget());
              }
              else {
                imageNodeId = chartDao.saveNodeImageRecord(nodeWidget, Integer.toString(nodeWidget.getImageType()));
              }
              // Each child widget takes the chart id, its parent node's id and its own record id.
              nodeWidget.getImageWidget().setChartId(chartId);
              nodeWidget.getImageWidget().setId(nodeWidget.getId());               
              nodeWidget.getImageWidget().setRecordId(imageNodeId);

              //save node name data
              nameNodeId = chartDao.saveNodeNameRecord(nodeWidget, nodeWidget.getNameLabelWidget());
              nodeWidget.getNameLabelWidget().setChartId(chartId);
              nodeWidget.getNameLabelWidget().setId(nodeWidget.getId());               
              nodeWidget.getNameLabelWidget().setRecordId(nameNodeId);

              //save node facts data
              for (IndividualLabelChartWidget factWidget : nodeWidget.getFactsLabelWidget()) {
                factNodeId = chartDao.saveNodeFactRecord(nodeWidget, factWidget);
                factWidget.setChartId(chartId);
                factWidget.setId(nodeWidget.getId());
                factWidget.setRecordId(factNodeId);
              }
            }
            
            // Progress advances for every node widget, individual or not, so that the node steps
            // match the size count.
            this.setProgress((int) (((double) index / (double) size) * 100));
            index++;
          }
          // Skips the shared progress step below, since the node loop has already counted each of
          // its own steps.
          continue;
        }
        
        else if (w instanceof TextChartWidget) {
          TextChartWidget textChartWidget = (TextChartWidget) w;
          
          textChartWidget.setChartId(chartId);
          textChartWidget.setStatus(index);

          //save text node data
          textNodeId = chartDao.saveTextRecord(textChartWidget);
          textChartWidget.setRecordId(textNodeId);
          
          //save font data
          Font font = textChartWidget.getFont();
          // The font is stored as name, style number and point size joined by commas; a bold
          // 12-point Dialog font gives "Dialog,1,12".
          chartDao.saveNodePropRecord(chartId, textNodeId, "font", font.getName() + "," + font.getStyle() + "," + font.getSize());
            
          // Only title texts get a "title" property, set to "true".
          if (textChartWidget.isTitleText()) {
            chartDao.saveNodePropRecord(chartId, textNodeId, "title", Boolean.toString(true));
          }
        }
        
        else if (w instanceof RingChartWidget) {
          RingChartWidget ringChartWidget = (RingChartWidget) w;
          
          ringChartWidget.setChartId(chartId);
          ringChartWidget.setStatus(index);

          ringNodeId = chartDao.saveRingRecord(ringChartWidget);
          ringChartWidget.setRecordId(ringNodeId);
          
          // Only RingArcChartWidget children are saved, each as an arc record plus one property
          // per value.
          for (Widget wi : w.getChildren()) {
            if (wi instanceof RingArcChartWidget) {
              RingArcChartWidget ringArcChartWidget = (RingArcChartWidget) wi;
              
              ringArcId = chartDao.saveRingArcRecord(ringChartWidget, ringArcChartWidget);
              ringArcChartWidget.setChartId(chartId);
              ringArcChartWidget.setRecordId(ringArcId);
              
              RingArc ringArc = ringArcChartWidget.getArc();
              
              // Keys g, r, rw, s and e hold the arc's generation, radius, ring width, start and
              // end, each in string form.
              chartDao.saveNodePropRecord(chartId, ringArcId, "g", Integer.toString(ringArc.getGeneration()));
              chartDao.saveNodePropRecord(chartId, ringArcId, "r", Double.toString(ringArc.getRadius()));
              chartDao.saveNodePropRecord(chartId, ringArcId, "rw", Double.toString(ringArc.getRingwidth()));
              chartDao.saveNodePropRecord(chartId, ringArcId, "s", Double.toString(ringArc.getStart()));
              chartDao.saveNodePropRecord(chartId, ringArcId, "e", Double.toString(ringArc.getEnd()));
              
              if (ringArc.getColor() != null) {
                // getRGB puts alpha in the top byte, so an opaque colour gives eight hex digits,
                // and dropping the first two leaves RRGGBB: opaque red becomes "ffff0000", then
                // "ff0000". An RGB of 0 gives "0", which is stored as an empty string.
                String color = Integer.toHexString(ringArc.getColor().getRGB());
                
                if (color.equals("0")) {
                  color = "";
                }
                else {
                  color = color.substring(2, color.length());
                }
                chartDao.saveNodePropRecord(chartId, ringArcId, "c", color);
              }
            }
          }
        }
        
        this.setProgress((int) (((double) index / (double) size) * 100));
        index++;
      }
      
      //SAVE CONNECTIONS
      this.setProgress(0);

      // Connections get their own progress run from 0; an empty list skips the loop, so there is
      // no division by a zero size.
      List<Widget> connectionWidgets = controller.getConnectionWidgets();

      IndividualConnectionWidget connectionWidget;

      index = 1;
      size = connectionWidgets.size();

      for (Widget w : connectionWidgets) {

        if (w instanceof IndividualConnectionWidget) {
          connectionWidget = (IndividualConnectionWidget) w; 
          connectionWidget.setChartId(chartId);

          chartDao.saveEdgeRecord(connectionWidget);
        }
        
        this.setProgress((int) (((double) index / (double) size) * 100));
        index++;
      }

      //end batch
      Config.db.commit();
      Config.db.autoCommitTrue();
      
      this.firePropertyChange("started", false, true);
      // Tells doInBackground, which called save, to set isGenerated.
      taskState = 4;
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "exception occurred while saving a new chart", ex);
      try {
        // Rollback discards the records written so far in this save; autocommit is restored and -1
        // marks failure whether or not the rollback succeeded.
        Config.db.getConnection().rollback();
      }
      catch (Exception e) {
        logger.log(Level.WARNING, "failed to roll back chart records", e);
      }
      Config.db.autoCommitTrue();
      taskState = -1;
    }
  }

  /**
   * Executed in the EDT at the end of the task
   */
  @Override
  protected void finished() {
    // finished runs on the event thread, so this pause blocks it for 300 ms before the dialog is
    // hidden.
    setMessage("Done");
    try {
      Thread.sleep(period);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    firePropertyChange("done", false, true);
    ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);

    // Listeners on the "state" property receive DONE here; failed does not fire this event.
    this.firePropertyChange("state", false, SwingWorker.StateValue.DONE);
  }

  /**
   * Method to return if the chart has been successfully generated.
   * @return boolean true if the chart was generated, otherwise false
   */
  public boolean isGenerated() {
    // True only after a successful save; false when the chart is null or when creation, population
    // or saving fails.
    return isGenerated;
  }

  /**
   * Method to dereference objects to enable garbage collection
   */
  public void clear() {
    // Call only after the task has ended, since process and save read the chart.
    chart = null;
  }

  /**
   * Executed in the EDT if the task fails
   * @param throwable throwable
   */
  @Override
  protected void failed(Throwable throwable) {
    try {
      // Same pause and dialog teardown as finished, but without the "Done" message or the "state"
      // DONE event.
      Thread.sleep(period);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }
    firePropertyChange("done", false, true);
    ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
  }

}
