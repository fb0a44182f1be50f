package uk.co.milerix.controllers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.GroupLayerWidget;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.SaveChartTask;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.JavaFXFileDialog;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;
import uk.co.milerix.views.dialogs.ViewChartDialog;

/**
 * The chart controller.
 * @see AbstractController
 * @see ViewListener
 */
public class ChartController extends AbstractController implements ViewListener{
  private static final Logger logger = Logger.getLogger(ChartController.class.getName());

  //chart view (panel)
  private ChartsPanel view;

  //chart scene object
  private TreeViewScene scene;

  //stores removed widgets until the chart is saved
  private volatile HashSet<Object> removedWidgets = new HashSet<Object>();

  private int selectedChartIndex = -1;

  //selected chart object
  private Chart selectedChart;

  //saved charts within the database
  private List<Chart> savedCharts;

  /**
   * Saves the scene.
   */
  public void saveChart(){
    if(scene.getBackgroundBufferImage()!=null){
      selectedChart.setBackgroundImage(scene.getImageAddress());
      selectedChart.setBackgroundStyle(scene.getBackgroundStyle()+","+view.getOpacityValue());
      selectedChart.setColour("");
    }else{
      Color colour = scene.getBackgroundPaintColour();
      String c = Integer.toHexString(colour.getRGB());

      if(c.equals("0")){
        selectedChart.setColour("");
      }else{
        c = c.substring(2, c.length());
        selectedChart.setColour(c);
      }

      selectedChart.setBackgroundImage("");
      selectedChart.setBackgroundStyle("");
    }

    int chartId = selectedChart.getId();

    ChartDao chartDao = ChartDao.getInstance();
    try {
      chartDao.editRecord(selectedChart);
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    try {
      Config.db.getConnection().setAutoCommit(false);

      List<Widget> nodeWidgets = getNodeLayerWidgets();
      List<Widget> mainWidgets = getMainLayerWidgets();
      int index = 1;

      //order for each main layer widget
      for(Widget w:mainWidgets){
        //node widgets
        if(w instanceof GroupLayerWidget){
          for(Widget nodeWidget:nodeWidgets){
            if(nodeWidget instanceof IndividualChartWidget){
              IndividualChartWidget widget = (IndividualChartWidget)nodeWidget;

              //hidden widgets get status zero
              if(!widget.isVisible()){
                widget.setStatus(0);
              }else{
                widget.setStatus(index);
              }

              if(widget.getRecordId()==0){
                //chart widget
                widget.setChartId(chartId);

                int nodeId = chartDao.saveNodeRecord(widget);
                widget.setRecordId(nodeId);

                //node image widget
                int imageNodeId;
                if(widget.getImageType()==4){
                  imageNodeId = chartDao.saveNodeImageRecord(widget, widget.getImageWidget());
                }else{
                 imageNodeId = chartDao.saveNodeImageRecord(widget, Integer.toString(widget.getImageType()));
                }
                widget.getImageWidget().setChartId(chartId);
                widget.getImageWidget().setId(widget.getId());
                widget.getImageWidget().setRecordId(imageNodeId);

                //node name label widget
                int nameNodeId = chartDao.saveNodeNameRecord(widget, widget.getNameLabelWidget());
                widget.getNameLabelWidget().setChartId(chartId);
                widget.getNameLabelWidget().setId(widget.getId());
                widget.getNameLabelWidget().setRecordId(nameNodeId);

                //node facts label widgets
                for(IndividualLabelChartWidget factWidget:widget.getFactsLabelWidget()){
                  int factNodeId = chartDao.saveNodeFactRecord(widget, factWidget);
                  factWidget.setChartId(chartId);
                  factWidget.setId(widget.getId());
                  factWidget.setRecordId(factNodeId);
                }
              }else{
                //chart widget
                chartDao.editNodeRecord(widget);

                //node image widget
                if(widget.getImageWidget().isRequireUpdate()){
                  if(widget.getImageType()==4){
                    chartDao.editNodeImageRecord(widget.getImageWidget());
                  }else{
                    chartDao.editNodeImageRecord(widget.getImageWidget(), Integer.toString(widget.getImageType()));
                  }
                }

                //node name label widget
                chartDao.editNodeTextRecord(widget.getNameLabelWidget());

                //node facts label widget
                for(IndividualLabelChartWidget factLabel:widget.getFactsLabelWidget()){
                  if(factLabel.getRecordId()==0){
                    int factNodeId = chartDao.saveNodeFactRecord(widget, factLabel);
                    factLabel.setChartId(chartId);
                    factLabel.setId(widget.getId());
                    factLabel.setRecordId(factNodeId);
                  }else{
                    chartDao.editNodeTextRecord(factLabel);
                  }
                }
                //node widget children
                chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);
              }
            }
            index++;
          }
        }else if(w instanceof TextChartWidget){
          TextChartWidget widget = (TextChartWidget)w;
          widget.setStatus(index);

          Font font = widget.getFont();
          
          int recordId;
          if(widget.getRecordId()==0){
            widget.setChartId(chartId);
            recordId = chartDao.saveTextRecord(widget);
            widget.setRecordId(recordId);
          }else{
            chartDao.editTextRecord(widget);
            recordId = widget.getRecordId();
          }

          chartDao.editNodePropRecord(chartId, recordId, "font",
                  font.getName() + "," + font.getStyle() + "," + font.getSize());

          String rgbHex = Integer.toHexString(widget.getForeground().getRGB());
          if(!rgbHex.equals("0")){
            chartDao.editNodePropRecord(chartId, recordId, "colour", rgbHex.substring(2, rgbHex.length()));
          }

          if(widget.isTitleText()){
            chartDao.editNodePropRecord(chartId, recordId, "title", Boolean.toString(true));
          }

        }else if(w instanceof ImageChartWidget){
          ImageChartWidget widget = (ImageChartWidget)w;
          widget.setStatus(index);

          if(widget.getRecordId()==0){
            widget.setChartId(chartId);
            int imageNodeId = chartDao.saveImageRecord(widget);
            widget.setRecordId(imageNodeId);
          }else{
            chartDao.editImageRecord(widget);
          }

        }else if(w instanceof RingChartWidget){
          RingChartWidget widget = (RingChartWidget)w;
          widget.setStatus(index);

          chartDao.editRingRecord(widget);
          chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);
        }

        index++;

      }
      
      //connection widgets
      List<Widget> connectionWidgets = scene.getConnectionLayer().getChildren();
      for(Widget w:connectionWidgets){
        if(w instanceof IndividualConnectionWidget){
          IndividualConnectionWidget widget = (IndividualConnectionWidget)w;
          
          if(widget.getRecordId()==0){
            ((IndividualConnectionWidget)w).setChartId(chartId);
            chartDao.saveEdgeRecord((IndividualConnectionWidget)w);
          }else{
            chartDao.editEdgeRecord((IndividualConnectionWidget)w);
          }


        }
      }

      //deleted widgets
      for(Object w:removedWidgets){
        if(w instanceof IndividualChartWidget){
          IndividualChartWidget widget = (IndividualChartWidget)w;
          if(widget.getRecordId()==0) continue;

          //status should be zero as soon as widget is removed
          widget.setStatus(0);
          chartDao.editNodeRecord(widget);
          chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), 0);
          
        }else if(w instanceof TextChartWidget){
          TextChartWidget widget = (TextChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }else if(w instanceof ImageChartWidget){
          ImageChartWidget widget = (ImageChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }else if(w instanceof RingChartWidget){
          RingChartWidget widget = (RingChartWidget)w;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
          chartDao.deleteNodeChildrenRecords(chartId, widget.getRecordId());

        }else if(w instanceof IndividualLabelChartWidget){
          IndividualLabelChartWidget widget = (IndividualLabelChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }
      }

      Config.db.commit();
    } catch (SQLException ex) {
      try {
        Config.db.getConnection().rollback();
      } catch (SQLException x) {
        logger.log(Level.WARNING, "failed to set sql rollback", x);
      }
      logger.log(Level.WARNING, "sql exception occurred", ex);
    }finally{
        Config.db.autoCommitTrue();
    }

    resetHistory();
  }

  public HashSet<Object> getRemovedWidgets() {
    return removedWidgets;
  }

  /**
   * Gets the widgets from the main layer.
   */
  public List<Widget> getMainLayerWidgets(){
    return scene.getMainLayer().getChildren();
  }

  /**
   * Gets the widgets from the node layer.
   */
  public List<Widget> getNodeLayerWidgets(){
    if(scene.getNodeLayer()==null) return new ArrayList<Widget>();

    return scene.getNodeLayer().getChildren();
  }

  /**
   * Gets the widgets from the connection layer.
   */
  public List<Widget> getConnectionWidgets(){
    if(scene.getEdgeLayer()==null) return new ArrayList<Widget>();

    return scene.getEdgeLayer().getChildren();
  }

  /**
   * Clears the removed widgets and resets the undo and redo history.
   */
  public void resetHistory(){
    removedWidgets.clear();
    resetUndoHistory();
  }

  /**
   * Saves the selected chart.
   * @return true if the the chart is created
   */
  public boolean createChart(){
    ChartDao chartDao = ChartDao.getInstance();
    try {
      int chartId = chartDao.saveRecord(selectedChart);

      savedCharts.add(selectedChart);
      view.addListItem(selectedChart.getName());
      view.setStatus(savedCharts.size());
      selectedChartIndex = savedCharts.size()-1;

      if(chartId!=-1){
        return true;
      }else{
        logger.log(Level.SEVERE, "failed to create chart");
      }
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
    }
    return false;
  }

  /**
   * Saves the chart in a background task.
   */
  public void saveChartAction(){
    if(scene.getBackgroundBufferImage()!=null){
      selectedChart.setBackgroundImage(scene.getImageAddress());
      selectedChart.setBackgroundStyle(scene.getBackgroundStyle()+","+view.getOpacityValue());
      selectedChart.setColour("");
    }else{
      Color colour = scene.getBackgroundPaintColour();
      String c = Integer.toHexString(colour.getRGB());

      if(c.equals("0")){
        selectedChart.setColour("");
      }else{
        c = c.substring(2, c.length());
        selectedChart.setColour(c);
      }

      selectedChart.setBackgroundImage("");
      selectedChart.setBackgroundStyle("");
    }

    SaveChartTask task = new SaveChartTask(Main.getInstance(), selectedChart);
    task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

      @Override
      public void finished(TaskEvent<Void> event) {
        SaveChartTask task = (SaveChartTask)event.getSource();
        if(task.isSaved()){
          sceneRepaint(false, !scene.getView().hasFocus(), null);
        }
        task.clear();
      }
    });

    task.setInputBlocker(new StatusBlocker(task));

    ApplicationContext ctx = Config.app.getContext();
    ctx.getTaskService().execute(task);
  }

  /**
   * Updates a Chart after name modification.
   *
   * Updates the chart in the database.
   * Updates the title.
   * Updates screen (left panel) list.
   * Updates the scene title object.
   *
   * @param chart
   */
  public void editChart(Chart chart){
    selectedChart = chart;

    ChartDao chartDao = ChartDao.getInstance();
    try {
      chartDao.editRecord(selectedChart);
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    String[] charts = new String[savedCharts.size()];
    for(int i=0;i<savedCharts.size();i++){
      charts[i] = savedCharts.get(i).getName();
    }

    String titleName = selectedChart.getName();

    view.setList(charts);
    view.setStatus(savedCharts.size());
    view.setTitle(titleName);

    try {
      TextChartWidget titleWidget = getTitleWidget();

      if(titleWidget!=null){
        titleWidget.setLabel(titleName);
        titleWidget.setPreferredSize(null);
        titleWidget.updateBounds();

        chartDao.editTextRecord(titleWidget);
      }else{
        titleWidget = scene.createChartTitle(titleName);
        updateScene();

        titleWidget.setChartId(selectedChart.getId());
        int textNodeId = chartDao.saveTextRecord(titleWidget);
        titleWidget.setRecordId(textNodeId);

        Font font = titleWidget.getFont();

        chartDao.saveNodePropRecord(selectedChart.getId(), textNodeId, "font",
                font.getName()+ ","+ font.getStyle()+","+font.getSize());

        chartDao.saveNodePropRecord(selectedChart.getId(), textNodeId, "title", Boolean.toString(true));
      }

    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    JOptionPane.showMessageDialog(null, "You have successfully updated your chart.", "Success",
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Gets the saved chart title widget from the main layer.
   * @return the title widget, or null if there is none
   */
  private TextChartWidget getTitleWidget(){
    TextChartWidget titleWidget = null;

    for(Widget w:scene.getMainLayer().getChildren()){
      if(w instanceof TextChartWidget){
        TextChartWidget widget = (TextChartWidget)w;
        if(widget.getRecordId()==0 || !widget.isTitleText()) continue;
        titleWidget = widget;
      }
    }

    return titleWidget;
  }

  /**
   * Launches the edit dialog box for the selected chart.
   */
  public void launchEditDialog(){
    if(selectedChart==null) return;

    JFrame mainFrame = Config.app.getMainFrame();
    ViewChartDialog dialog = new ViewChartDialog(mainFrame, true);
    dialog.setTitle("Edit Chart");
    dialog.setLocationRelativeTo(mainFrame);
    dialog.
        setChart(selectedChart);

    Main.getApplication().show(dialog);

    if(dialog.isDeleted()){
      dialog.destroy();
      dialog.dispose();
      return;
    }

    //title has changed so update list
    if(!dialog.getTitle().equals(selectedChart.getName())){
      selectedChart.setName(dialog.getTitle());
      this.editChart(selectedChart);
    }

    dialog.destroy();
    dialog.dispose();
    sceneRepaint(false, !scene.getView().hasFocus(), null);
  }

  @Override
  public boolean canEditChart(int index) {
    Chart chart = savedCharts.get(index);

    if(selectedChart==null){
      return false;
    }

    return selectedChart==chart;
  }

  /**
   * Deletes the selected chart from the data base and updates the screen list.
   */
  public void deleteChart() {
    if(selectedChartIndex!=-1){
      deleteChart(selectedChartIndex);
    }
  }

  /**
   * Deletes a chart (at the given index) from the data base and updates the screen list.
   * @param index
   */
  @Override
  public void deleteChart(int index){
    int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(),
                                          "Are you sure you wish to delete this chart?",
                                          "Important", JOptionPane.YES_NO_OPTION);

    if(n!=JOptionPane.YES_OPTION){
      return;
    }

    if(n == JOptionPane.CLOSED_OPTION){
      System.out.println("X");
      return;
    }

    ChartDao chartDao = ChartDao.getInstance();
    try {

      if(chartDao.deleteRecord(savedCharts.get(index).getId())){
        if(selectedChartIndex==index){
          cleanUpScene();
          view.setTitle("");
          view.enableChartToolBar(false);

          selectedChart = null;
          selectedChartIndex = -1;
        }

        savedCharts.remove(index);
        view.removeListItem(index);
        view.setStatus(savedCharts.size());
      }

    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
    }
  }

  /**
   * Launches a print dialog with a preview based on the scene to be printed.
   */
  public void print(){
    //reset zoom before printing
    changeZoom(0, null);

    JFrame mainFrame = Config.app.getMainFrame();
    PrintPreviewDialog dialog = new PrintPreviewDialog(mainFrame, true);
    dialog.setTitle("Print Preview");
    dialog.setLocationRelativeTo(mainFrame);
    dialog.setScene(scene);

    if(dialog.getPageSetup()){
      if(view.isPageBreakSelected()){
        String contentScale;
        
        if(view.getContentScale().equals("Fit to page")){
          contentScale = view.getContentScale();
        }else{
          int scale = (int)(scene.getContentScale()*100);
          contentScale = scale +"%";
        }
        
        dialog.setContentScale(contentScale);
      }else{
        dialog.setContentScale("Fit to page");
      }

      //view in print mode
      scene.setInPrintMode(true);

      Main.getApplication().show(dialog);

      //now exit preview mode and revalidate scene
      scene.setInPrintMode(false);

      scene.revalidate();
      scene.repaint();
    }
  }

  /**
   * Opens a dialog box to allow a background image to be selected.
   */
  public void browseBackgroundImage(){
    File file = JavaFXFileDialog.getMedia();

    if(file!=null) setBackgroundImage(file, file.getAbsolutePath());
  }

  /**
   * Sets the background image.
   */
  private void setBackgroundImage(File file, String path){
    BackgroundImageUndoableEdit undoableEdit = new BackgroundImageUndoableEdit(scene.getImageAddress(),
                                                                        view.getImageStyle(),
                                                                        path,
                                                                        view.getImageStyle(),
                                                                        scene.getBackgroundPaintColour());

    scene.setImageAddress(path);

    BufferedImage image;
    if(file.length()>1024*1024*1){
      //images larger than 1 MB are loaded scaled down
      image = FileUtil.getImage(file, new Dimension(1920, 1920));
    }else{
      image = FileUtil.getImage(file, null);
    }
    scene.setBackgroundBufferImage(image);

    scene.setImageBackgroundStyle(view.getImageStyle());

    this.undoableEditHappened(undoableEdit);
  }
}
