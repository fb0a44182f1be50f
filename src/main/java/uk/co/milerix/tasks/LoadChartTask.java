/*
 * Loads a chart's nodes, node properties and edges from the database on a worker thread and hands
 * them to the chart controller on the Swing event thread. The int taskState drives the handoff.
 * doInBackground reads the records, sets it to 1, and keeps publishing every period while it is 1
 * or 2. process, on the event thread, moves 1 to 2, calls setChart, and sets 3 on success or -1 on
 * failure, either of which ends the loop. finished and failed both hide the blocking dialog and
 * fire "done", and only finished also fires a DONE state change.
 */
package uk.co.milerix.tasks;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.ChartEdge;
import uk.co.milerix.entities.ChartNode;
import uk.co.milerix.entities.ChartNodeProperty;
import uk.co.milerix.status.StatusBlocker;

public class LoadChartTask extends Task<Void, Void>{

    private static final Logger logger = Logger.getLogger(LoadChartTask.class.getName());

    private boolean isLoaded = false;

    /**
     * Written by process on the event thread and read by the worker loop, hence volatile. 0 means
     * not read, 1 records read, 2 populating, 3 populated, and -1 failed or interrupted.
     */
    private volatile int taskState = 0;

    /**
     * Milliseconds slept between publishes and at the start and end of the task.
     */
    private final long period = 300;

    private Chart chart;

    private List<ChartNode> chartNodes;
    private List<ChartNodeProperty> chartNodeProperties;
    private List<ChartEdge> chartEdges;

    public LoadChartTask(Application app, Chart chart) {
        super(app);
        setUserCanCancel(false);
        this.chart = chart;
    }

    /**
     * The cast below requires the input blocker set on this task to be a StatusBlocker.
     */
    @Override
    protected Void doInBackground() {
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);
        try{
            setMessage("Loading ...");
            firePropertyChange("started", false, true);
            Thread.sleep(period);
        } catch (Exception ex){
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // A null chart returns before any database work, leaving taskState at 0 and isLoaded
        // false.
        if (this.chart == null ) return null;
        // database reading
        try {
            ChartDao chartDao = ChartDao.getInstance();
            this.chartNodes = chartDao.getNodeRecords(chart.getId());
            this.chartNodeProperties = chartDao.getNodePropertyRecords(chart.getId());
            this.chartEdges = chartDao.getEdgeRecords(chart.getId());
            // Set only after all three reads succeed; if any of them throws, taskState stays 0 and
            // the loop below never runs.
            this.taskState = 1;
        } catch (Exception ex){
            logger.log(Level.WARNING, "database exception", ex);
        }
        // keep publishing until the chart has been populated on the EDT
        while(this.taskState == 1 || this.taskState == 2){
            publish((Void) null);
            try {
                Thread.sleep(period);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
                this.taskState = -1;
            }
        }
        return null;
    }

    @Override
    public void process(List<Void> chunks){
        long dt = getExecutionDuration(TimeUnit.MILLISECONDS);
        System.out.println("Elapsed time: " + dt);
        // Publishes can be coalesced or repeated, so checking for 1 and moving at once to 2 makes
        // setChart run a single time.
        if (this.taskState == 1){
            this.taskState = 2;
            ChartController controller = (ChartController) Config.controllers.get("ChartController");
            try{
                controller.setChart(this.chart,
                        this.chartNodes,
                        this.chartNodeProperties,
                        this.chartEdges);
                this.isLoaded = true;
                this.taskState = 3;
                Thread.sleep(period);
            } catch (Exception ex){
                logger.log(Level.WARNING, "populate chart exception", ex);
                this.taskState = -1;
            }
        }
    }

    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(period);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, StateValue.DONE);
    }

    public boolean isLoaded(){
        return this.isLoaded;
    }

    public void clear(){
        chart = null;
        chartNodes.clear();
        chartNodeProperties.clear();
        chartEdges.clear();
        chartNodes = null;
        chartNodeProperties = null;
        chartEdges = null;
    }

    @Override
    protected void failed(Throwable cause) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
    }

}
