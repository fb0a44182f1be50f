/*
 * Saves the chart shown in the ChartController to the database while a blocking status dialog is
 * up. doInBackground writes the chart row, switches autocommit off, then makes three passes that
 * each drive progress from 0 to 100: the main layer widgets, with the group layer expanded into
 * its node widgets; the connection widgets; and the removed widgets. A widget whose record id is 0
 * is inserted and given its new id, and any other widget is edited. The work then commits and
 * resets the controller history. On any exception it rolls back, restores autocommit and leaves
 * isSaved false, which callers read once the task has ended.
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
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.scenes.widgets.GroupLayerWidget;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.status.StatusBlocker;

/**
 * Save current chart data
 */
public class SaveChartTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SaveChartTask.class.getName());

    /**
     * Current chart reference
     */
    private Chart chart;

    /**
     * Boolean value to determine whether the task is finished successfully or not
     */
    private boolean isSaved = false;

    /**
     * The chart must already carry its database id, because doInBackground edits its record and
     * uses getId as the chart id for every new widget record. Cancelling is turned off so the save
     * cannot stop partway.
     */
    public SaveChartTask(final Application app, final Chart chart){

        super(app);
        setUserCanCancel(false);
        this.chart = chart;

    }

    /**
     * Returns null in every case, so the only sign of success is isSaved.
     */
    @Override
    protected Void doInBackground() {

        /**
         * Set status blocker
         */
        ((StatusBlocker)getInputBlocker()).showBlockingDialog(true);

        /**
         * Set preloader message
         */
        setMessage("Saving data...");

        /**
         * Tell the application that we have started getting data.
         */
        firePropertyChange("started", false, true);

        /**
         * Pause briefly so that user can have a look at the loading process
         * and it will also move the progress bar to the right time
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        final ChartController controller = (ChartController)Config.controllers.get("ChartController");
        final ChartDao chartDao = ChartDao.getInstance();

        int chartId;

        try {
            // The chart row is written before autocommit is switched off below.
            chartDao.editRecord(this.chart);
            chartId = this.chart.getId();

            try {
                // If switching autocommit off fails, the failure is only logged and the save goes
                // on.
                Config.db.getConnection().setAutoCommit(false);
            } catch (SQLException ex) {
                logger.log(Level.WARNING, "failed to set sql autocommit", ex);
            }


            setProgress(0);

            final List<Widget> nodeWidgets = controller.getNodeLayerWidgets();
            final List<Widget> mainWidgets = controller.getMainLayerWidgets();

            int index = 1;
            // The group layer is replaced by its node widgets, so it adds nodes minus one: 3 main
            // widgets (one a group) and 4 nodes give 3 + 3 = 6 steps, and the last step reaches
            // 100.
            int size = mainWidgets.size();

            if (nodeWidgets.size() > 0){
                size = size + (nodeWidgets.size() - 1);
            }

            // index is both the progress step and the saved order: each visible node and each
            // text, image and ring widget gets the current index as its status, so the stored
            // order follows layer order.
            for (Widget w : mainWidgets){

                if (w instanceof GroupLayerWidget){

                    for (Widget nodeWidget : nodeWidgets){

                        if (nodeWidget instanceof IndividualChartWidget){

                            IndividualChartWidget widget = (IndividualChartWidget)nodeWidget;

                            // Hidden nodes are stored with status 0, the same value removed nodes
                            // get in the last pass, while visible nodes store their position.
                            if (!widget.isVisible()){
                                widget.setStatus(0);
                            } else {
                                widget.setStatus(index);
                            }

                            // Record id 0 marks a node not yet stored. The node and its image,
                            // name label and fact labels are inserted, and each child widget takes
                            // the chart id, the node's id and its new record id, so the next save
                            // edits them.
                            if (widget.getRecordId() == 0){

                                widget.setChartId(chartId);
                                final int nodeId = chartDao.saveNodeRecord(widget);
                                widget.setRecordId(nodeId);

                                int imageNodeId;

                                // Image type 4 saves the image widget itself, and any other type
                                // saves just the type number as a string.
                                if (widget.getImageType() == 4){
                                    imageNodeId = chartDao.saveNodeImageRecord(widget, widget.getImageWidget());
                                } else {
                                    imageNodeId = chartDao.saveNodeImageRecord(widget, Integer.toString(widget.getImageType()));
                                }

                                widget.getImageWidget().setChartId(chartId);
                                widget.getImageWidget().setId(widget.getId());
                                widget.getImageWidget().setRecordId(imageNodeId);

                                final int nameNodeId = chartDao.saveNodeNameRecord(widget, widget.getNameLabelWidget());
                                widget.getNameLabelWidget().setChartId(chartId);
                                widget.getNameLabelWidget().setId(widget.getId());
                                widget.getNameLabelWidget().setRecordId(nameNodeId);

                                for (IndividualLabelChartWidget factWidget : widget.getFactsLabelWidget()){

                                    final int factNodeId = chartDao.saveNodeFactRecord(widget, factWidget);
                                    factWidget.setChartId(chartId);
                                    factWidget.setId(widget.getId());
                                    factWidget.setRecordId(factNodeId);

                                }

                            } else {

                                // A stored node is edited. Its image record is rewritten only when
                                // the image widget reports that it needs an update, but its name
                                // label is rewritten every time.
                                chartDao.editNodeRecord(widget);

                                if (widget.getImageWidget().isRequireUpdate()){
                                    if (widget.getImageType() == 4){
                                        chartDao.editNodeImageRecord(widget.getImageWidget());
                                    } else {
                                        chartDao.editNodeImageRecord(widget.getImageWidget(), Integer.toString(widget.getImageType()));
                                    }
                                }

                                chartDao.editNodeTextRecord(widget.getNameLabelWidget());

                                for (IndividualLabelChartWidget factWidget : widget.getFactsLabelWidget()){

                                    // Facts added since the last save still have record id 0 and
                                    // are inserted the same way as a new node's facts.
                                    if (factWidget.getRecordId() == 0){

                                        final int factNodeId = chartDao.saveNodeFactRecord(widget, factWidget);
                                        factWidget.setChartId(chartId);
                                        factWidget.setId(widget.getId());
                                        factWidget.setRecordId(factNodeId);

                                    } else {
                                        chartDao.editNodeTextRecord(factWidget);
                                    }
                                }

                                // Passes the node's current index down to its child records as
                                // their status.
                                chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);

                            }

                        }

                        // The cast to double avoids integer division: index 2 and size 6 give 33
                        // here, while int division would give 0.
                        setProgress((int)(((double)index/(double)size)*100));
                        index++;

                    }
                    // Skips the shared increment below, so the group layer takes no index of its
                    // own and only its nodes do.
                    continue;

                } else if (w instanceof TextChartWidget){
                    TextChartWidget widget = (TextChartWidget)w;
                    widget.setStatus(index);
                    final Font font = widget.getFont();
                    int recordId;
                    if (widget.getRecordId() == 0){
                        widget.setChartId(chartId);
                        recordId = chartDao.saveTextRecord(widget);
                        widget.setRecordId(recordId);
                    } else {
                        chartDao.editTextRecord(widget);
                        recordId = widget.getRecordId();
                    }

                    // Font is stored as name,style,size, so a bold 12 point Dialog font gives
                    // "Dialog,1,12".
                    chartDao.editNodePropRecord(chartId, recordId, "font", font.getName()+","+
                                                                           font.getStyle()+","+
                                                                           font.getSize());
                    // getRGB puts alpha in the top byte, so an opaque colour gives eight hex
                    // digits and substring(2) keeps RRGGBB: opaque red 0xFFFF0000 gives "ffff0000"
                    // and then "ff0000". An RGB value of zero gives "0", and then no colour is
                    // stored.
                    final String rgbHex = Integer.toHexString(widget.getForeground().getRGB());

                    if (!rgbHex.equals("0")){
                        chartDao.editNodePropRecord(chartId, recordId, "colour", rgbHex.substring(2, rgbHex.length()));
                    }

                    // The title flag is written only when it is true.
                    if (widget.isTitleText()){
                        chartDao.editNodePropRecord(chartId, recordId, "title", Boolean.toString(true));
                    }

                } else if (w instanceof ImageChartWidget) {
                    ImageChartWidget widget = (ImageChartWidget)w;
                    widget.setStatus(index);

                    if (widget.getRecordId() == 0){
                        widget.setChartId(chartId);
                        final int imageNodeId = chartDao.saveImageRecord(widget);
                        widget.setRecordId(imageNodeId);
                    } else {
                        chartDao.editImageRecord(widget);
                    }
                } else if (w instanceof RingChartWidget) {
                    // Ring widgets are always edited and never inserted. They also pass their
                    // index down to their child records.
                    RingChartWidget widget = (RingChartWidget)w;
                    widget.setStatus(index);
                    chartDao.editRingRecord(widget);
                    chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);
                }

                setProgress((int)(((double)index/(double)size)*100));
                index++;
            }

            /**
             * Save widget edges
             */
            setProgress(0);
            final List<Widget> connectionWidgets = controller.getConnectionWidgets();
            // Edges get their own pass from 0 to 100. An empty list skips the loop, so a size of 0
            // never reaches the division.
            index = 1;

            size = connectionWidgets.size();

            for (Widget w : connectionWidgets){

                if (w instanceof IndividualConnectionWidget){

                    IndividualConnectionWidget widget = (IndividualConnectionWidget)w;
                    // A new edge gets the chart id before it is inserted, and a stored edge is
                    // edited.
                    if (widget.getRecordId() == 0){
                        ((IndividualConnectionWidget)w).setChartId(chartId);
                        chartDao.saveEdgeRecord((IndividualConnectionWidget)w);
                    } else {
                        chartDao.editEdgeRecord((IndividualConnectionWidget)w);
                    }
                }

                setProgress((int)(((double)index/(double)size)*100));
                index++;
            }

            setProgress(0);

            index = 1;

            size = controller.getRemovedWidgets().size();

            for (Object w : controller.getRemovedWidgets()){
                // Removed nodes stay in the database with status 0 on the node and its children,
                // while text, image and label records are deleted. A widget with record id 0 was
                // never stored, so it is skipped.
                if (w instanceof IndividualChartWidget){
                    IndividualChartWidget widget = (IndividualChartWidget)w;
                    if (widget.getRecordId() != 0){
                        widget.setStatus(0);
                        chartDao.editNodeRecord(widget);
                        chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), 0);
                    }
                } else if (w instanceof TextChartWidget){
                    TextChartWidget widget = (TextChartWidget)w;
                    if (widget.getRecordId() != 0){
                        chartDao.deleteNodeRecord(chartId, widget.getRecordId());
                    }
                } else if (w instanceof ImageChartWidget){
                    ImageChartWidget widget = (ImageChartWidget)w;
                    if (widget.getRecordId() != 0){
                        chartDao.deleteNodeRecord(chartId, widget.getRecordId());
                    }
                } else if (w instanceof RingChartWidget){
                    RingChartWidget widget = (RingChartWidget)w;
                    // Ring removal deletes the ring record and its child records without checking
                    // the record id.
                    chartDao.deleteNodeRecord(chartId, widget.getRecordId());
                    chartDao.deleteNodeChildrenRecords(chartId, widget.getRecordId());
                } else if (w instanceof IndividualLabelChartWidget){
                    IndividualLabelChartWidget widget = (IndividualLabelChartWidget)w;
                    if (widget.getRecordId() != 0){
                        chartDao.deleteNodeRecord(chartId, widget.getRecordId());
                    }
                }

                setProgress((int)(((double)index/(double)size)*100));
                index++;
            }


            /**
             * Tell the application that we have started getting data.
             */
            firePropertyChange("started", false, true);

            // The commit is reached only after all three passes finish. Autocommit is then
            // restored, and resetHistory runs only on this path.
            Config.db.commit();
            Config.db.autoCommitTrue();

            controller.resetHistory();

            /**
             * Project status updated
             */
            this.isSaved = true;

        } catch (final Exception ex){
            // Any exception from the passes lands here. It is caught, so the task still ends
            // without calling failed, and isSaved stays false.
            logger.log(Level.WARNING,"failed to complete saving chart", ex);
            try {
                Config.db.getConnection().rollback();
            } catch (final Exception e) {
                logger.log(Level.WARNING, "failed to roll back chart changes", e);
            }
            // Autocommit is restored whether or not the rollback succeeded.
            Config.db.autoCommitTrue();
        }

        return null;
    }

    /**
     * Runs once the background work is over. It pauses, fires done, hides the dialog shown at the
     * start and fires a state property set to DONE for listeners waiting on this task.
     */
    @Override
    protected void finished() {

        /**
         * Set status message
         */
        setMessage("Done");

        /**
         * Pause briefly
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        /**
         * Tell the application that we have finished getting data
         */
        firePropertyChange("done", false, true);

        ((StatusBlocker)getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);

    }

    /**
     * Determines whether the task was finished successfully or not
     * @return boolean - true if success, false if failed
     */
    public boolean isSaved(){
        // True only when the commit path was reached, so read it after the task has ended.
        return this.isSaved;
    }

    /**
     * Nullifies the parameters
     */
    public void clear(){
        // Drops the chart reference. Call it only after the task has run, because doInBackground
        // reads the chart.
        this.chart = null;
    }

    /**
     * Handles an exception that escapes doInBackground. Unlike finished, it sets no Done message
     * and fires no state event.
     */
    @Override
    protected void failed(final Throwable ex) {
        /**
         * Pause briefly
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "thread sleep interrupted", e);
        }

        firePropertyChange("done", false, true);

        ((StatusBlocker)getInputBlocker()).showBlockingDialog(false);

    }

}
