/*
 * Builds and drives the chart screen: a left setup side that shows either a form for generating a
 * new chart or the list of saved charts, a right content side with a toolbar for editing, zooming,
 * page layout and backgrounds, and a bottom status bar. initComponents creates every widget from
 * the resource map, and the constructor then adjusts them, registers the list and mouse listeners
 * and calls updateFormStatus, so no other method can run before construction ends. Most user
 * events are forwarded to the ChartController given to the constructor, while public setters such
 * as setList, setStatus, setTitle, enableChartToolBar and modelPropertyChange let the view be
 * updated from outside. Handlers share the list model, the scene mode held in actionType and the
 * selection state of the toggle buttons.
 */
package uk.co.milerix.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.plaf.basic.BasicSliderUI;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXTitledSeparator;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.custom.CustomListCellRenderer;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBarPanel;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;
import uk.co.milerix.views.popupmenus.ChartPopupMenu;
import uk.co.milerix.views.popupmenus.EditPopupMenu;

/**
 * Implements ListSelectionListener for the chart list's selection model and MouseListener for
 * double-clicks and context menus on that list; the constructor registers both on chartList, not
 * on the panel itself, so these callbacks only ever see list events.
 */
public class ChartsPanel extends AbstractViewPanel implements ListSelectionListener, MouseListener {

    /**
     * Receives nearly every user action; it must be set before initComponents runs, because the
     * undo and redo buttons take their Actions from controller.getAction while the components are
     * being built.
     */
    private ChartController controller;
    /**
     * Current scene mode, either "select" or "pan". It starts as "select" to match
     * selectToggleButton being selected in initComponents, and the pan and select handlers compare
     * against it so the controller is only told when the mode really changes.
     */
    private String actionType = "select";
    /**
     * Selection model of chartList, kept so this panel can listen to it; its events arrive in
     * valueChanged.
     */
    private ListSelectionModel listSelectionModel;
    /**
     * Backing store for chartList. It is created in the constructor before initComponents because
     * the list is built directly on it, and it is changed only through setList, addListItem and
     * removeListItem in this class.
     */
    private DefaultListModel model;

    /**
     * JSlider adapted to sit inside imageMenu; every change of its value, from 0 to 250, is sent
     * to controller.setBackgroundImageOpacity.
     */
    private SliderMenuItem opacitySlider;
    private JPopupMenu addImagePopupMenu;
    private JMenuItem addImagePopupMenuBrowse;
    private JMenuItem addImagePopupMenuSelect;
    private JToggleButton addImageToggleButton;
    private JMenuItem addNewMenuItem;
    private JPopupMenu addPersonPopupMenu;
    private JToggleButton addTextToggleButton;
    /**
     * Count of ancestor generations; updateFormStatus replaces its model depending on the chart
     * type, so its range is 0 upward for most types and 1 to 10 for Fan and Circle.
     */
    private JSpinner ancestorsSpinner;
    private JButton backgroundButton;
    private JPopupMenu backgroundPopupMenu;
    private JLabel blankLabel;
    private JPanel bottomPanel;
    private JMenuItem browseMenuItem;
    /**
     * Makes newToggleButton and savedToggleButton mutually exclusive, so exactly one form mode is
     * pressed once either has been chosen.
     */
    private ButtonGroup buttonGroup;
    /**
     * Makes the pan and select tools mutually exclusive.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Makes the four background image style items mutually exclusive; getImageStyle reads the
     * chosen one back from this group.
     */
    private ButtonGroup buttonGroup2;
    private JCheckBoxMenuItem centreCheckBoxMenuItem;
    /**
     * List of saved chart names shown in existingPanel; its locationToIndex is overridden in
     * initComponents so a point outside every row yields -1.
     */
    private JList chartList;
    /**
     * Chart title entry; generateButtonActionPerformed refuses to generate while it is empty and
     * clears it after a successful generate call.
     */
    private JTextArea chartTitleTextArea;
    /**
     * Chart type choice that drives updateFormStatus; its listener reruns that method on each
     * change.
     */
    private JComboBox chartTypeComboBox;
    /**
     * Two-button panel offering to start a new chart or open a saved one; it is built in
     * initComponents but not added to this panel, and other code reaches it through getChartWizard
     * and setChartWizardVisible.
     */
    private JPanel chartWizard;
    private JMenuItem colorMenuItem;
    /**
     * Viewport content of scrollPane, handed out through getChartContainerPanel; apart from its
     * layout this class puts nothing into it.
     */
    private JPanel containerPanel;
    private JPanel contentPanel;
    private JPanel contentToolbarPanel;
    private JButton createANewChartButton;
    /**
     * Date pattern choice whose position, not text, is returned by getDateDisplayFormat.
     */
    private JComboBox dateDisplayFormatComboBox;
    private JXTitledSeparator dateDisplayFormatSeparator;
    private JButton deleteButton;
    private JSpinner descendantsSpinner;
    private JButton editChartButton;
    /**
     * Holds the saved chart list; it replaces newPanel inside formPanel when the "Saved" toggle is
     * pressed.
     */
    private JPanel existingPanel;
    private JXTitledSeparator factDataSeparator7;
    private JButton fitButton;
    private JCheckBoxMenuItem fitCheckBoxMenuItem;
    /**
     * Slot on the left side whose single CENTER child is swapped between newPanel and
     * existingPanel by chartToggleButtonActionPerformed.
     */
    private JPanel formPanel;
    private JButton fullButton;
    private JButton generateButton;
    /**
     * Generation choice between "All Generations" and "Choose..."; only with "Choose..." do the
     * ancestor and descendant spinners appear for the non-Fan, non-Circle chart types.
     */
    private JComboBox generationComboBox;
    private JToggleButton gridToggleButton;
    private JButton hideButton;
    private JMenu imageMenu;
    private JButton includeButton;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator10;
    private JPopupMenu.Separator jSeparator11;
    private JToolBar.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JToolBar.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JToolBar.Separator jSeparator9;
    private JToolBar leftToolBar;
    private JToggleButton linkToggleButton;
    /**
     * Chart generation form with the start person, title, chart type, generations, ancestor and
     * descendant counts, included facts, date format and the Generate button.
     */
    private JPanel newPanel;
    private JToggleButton newToggleButton;
    private JMenuItem noBackgroundMenuItem;
    private JButton openButton;
    /**
     * Page-break tool; besides telling the controller, its state decides whether scaleComboBox is
     * visible.
     */
    private JToggleButton pageBreakToggleButton;
    private JButton pageSetupButton;
    private JToggleButton panToggleButton;
    private JButton pdfButton;
    /**
     * Add-person tool; selecting it opens addPersonPopupMenu, and cancelling that menu unselects
     * it again.
     */
    private JToggleButton personToggleButton;
    private JToolBar printToolBar;
    private JButton recentChartsToOpenButton;
    private JButton redoButton;
    private JMenuItem restoreMenuItem;
    private JToolBar rightToolBar;
    private JButton saveButton;
    /**
     * Saved-charts mode button; generateButtonActionPerformed and
     * recentChartsToOpenButtonActionPerformed press it through doClick to switch the left side to
     * the list.
     */
    private JToggleButton savedToggleButton;
    /**
     * Print scale choice, visible only while the toolbar is enabled and page breaks are on; see
     * enableChartToolBar and pageBreakToggleButtonActionPerformed.
     */
    private JComboBox scaleComboBox;
    private JScrollPane scrollPane;
    private JButton selectButton;
    private JMenuItem selectMenuItem;
    private JToggleButton selectToggleButton;
    private JPanel setupPanel;
    private JToolBar setupToolBar;
    private JPanel setupToolbarPanel;
    private JButton showButton;
    private JToggleButton snapToGridToggleButton;
    /**
     * Splits setup on the left from chart content on the right; every change of its divider
     * location is reported to the controller, including the ones made by toggleLeftPanel.
     */
    private JSplitPaneWithZeroSizeDivider splitPane;
    /**
     * Read-only name of the start person; setSelectedPerson fills it.
     */
    private JTextField startPersonTextField;
    private JXTitledSeparator startPersonXTitledSeparator;
    private JXTitledSeparator startPersonXTitledSeparator1;
    private JXTitledSeparator startPersonXTitledSeparator2;
    private JXTitledSeparator startPersonXTitledSeparator3;
    private JXTitledSeparator startPersonXTitledSeparator4;
    private JXTitledSeparator startPersonXTitledSeparator5;
    /**
     * Item count in the bottom bar, written by setStatus.
     */
    private JLabel statusLabel;
    private JCheckBoxMenuItem stretchCheckBoxMenuItem;
    private JCheckBoxMenuItem tileCheckBoxMenuItem;
    /**
     * Title of the open chart in the content toolbar, written by setTitle and cleared when the
     * form switches to "New".
     */
    private JLabel titleLabel;
    private JButton undoButton;
    /**
     * Zoom level from -30 to 10, starting at 0; any change, whether dragged, stepped by the zoom
     * buttons or set by modelPropertyChange, is sent to controller.changeZoom.
     */
    private JSlider zoomSlider;
    private JButton zoominButton;
    private JButton zoomoutButton;

    /**
     * Order matters: the controller and list model must exist before initComponents, which uses
     * both, and every later step touches components that only exist once initComponents has run.
     * The closing updateFormStatus call brings the generation form in line with the default chart
     * type and generation choice.
     */
    public ChartsPanel(ChartController controller) {

        this.controller = controller;
        this.model = new DefaultListModel();

        initComponents();
        // Hooks the right-click edit menu onto jPanel1, the panel holding the generation form
        // fields, and everything inside it; jPanel1 only exists after initComponents.
        addGlobalJPanelListen(this.jPanel1);

        applyUndoAction();

        // On the Mac platform the toolbar buttons lose their painted borders and most button and
        // label texts switch to an 11 point plain font in black, replacing the fonts and colours
        // just loaded from the resource map.
        if (Config.isMac) {

            final Font font = new Font("Lucida Grande", Font.PLAIN, 11);

            statusLabel.setFont(font);
            statusLabel.setForeground(Color.BLACK);
            titleLabel.setForeground(Color.BLACK);
            titleLabel.setFont(font);
            showButton.setBorderPainted(false);
            hideButton.setBorderPainted(false);
            pdfButton.setBorderPainted(false);
            pdfButton.setFont(font);
            pdfButton.setForeground(Color.BLACK);
            openButton.setBorderPainted(false);
            deleteButton.setBorderPainted(false);
            saveButton.setBorderPainted(false);
            saveButton.setFont(font);
            saveButton.setForeground(Color.BLACK);
            backgroundButton.setBorderPainted(false);
            backgroundButton.setFont(font);
            backgroundButton.setForeground(Color.BLACK);
            fitButton.setBorderPainted(false);
            fitButton.setFont(font);
            fitButton.setForeground(Color.BLACK);
            fullButton.setBorderPainted(false);
            fullButton.setFont(font);
            fullButton.setForeground(Color.BLACK);
            pageSetupButton.setBorderPainted(false);
            pageSetupButton.setFont(font);
            pageSetupButton.setForeground(Color.BLACK);
            zoominButton.setBorderPainted(false);
            zoominButton.setFont(font);
            zoominButton.setForeground(Color.BLACK);
            zoomoutButton.setBorderPainted(false);
            zoomoutButton.setFont(font);
            zoomoutButton.setForeground(Color.BLACK);
            undoButton.setBorderPainted(false);
            undoButton.setFont(font);
            undoButton.setForeground(Color.BLACK);
            redoButton.setBorderPainted(false);
            redoButton.setFont(font);
            redoButton.setForeground(Color.BLACK);
            editChartButton.setBorderPainted(false);
            editChartButton.setFont(font);
            editChartButton.setForeground(Color.BLACK);
            // Client property read by the Mac look and feel to draw the person Select button in
            // its textured style.
            selectButton.putClientProperty("JButton.buttonType", "textured");
            includeButton.setFont(font);

        }

        // The custom renderer draws each chart name; the list then reports selection changes to
        // valueChanged and mouse events to this class's MouseListener methods.
        CustomListCellRenderer renderer = new CustomListCellRenderer();
        chartList.setCellRenderer(renderer);
        listSelectionModel = chartList.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);
        chartList.addMouseListener(this);

        // Both spinners start disabled; updateFormStatus at the end decides again, and with the
        // defaults "Ancestors" and "All Generations" they stay disabled and hidden.
        ancestorsSpinner.setEnabled(false);
        descendantsSpinner.setEnabled(false);

        // No chart is shown yet, so the content toolbar starts disabled, which also hides
        // scaleComboBox; the scaleComboBox.setVisible call below repeats that.
        enableChartToolBar(false);

        // The left side starts open with its divider at 180 pixels, so only the hide button is
        // shown; toggleShowAndHideButton swaps the two later.
        showButton.setVisible(false);

        // Open, delete and edit act on a selected chart, so they wait until valueChanged sees a
        // settled selection.
        enableListButtons(false);

        // The link tool stays hidden, though enableChartToolBar and deselectAllAddButtons still
        // change its enabled and selected state.
        linkToggleButton.setVisible(false);

        scaleComboBox.setVisible(false);

        // Forwards every divider move to the controller as the new pixel position, e.g. 0 after
        // hideButton collapses the left side and 180 when it is restored from the initial layout;
        // the value arrives boxed as an Integer because the dividerLocation property is an int.
        splitPane.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Integer location = (Integer) evt.getNewValue();
                controller.onDividerDragged(location);
            }
        });

        // Added after initComponents, so the opacity slider comes last in imageMenu, after
        // jSeparator11.
        opacitySlider = new SliderMenuItem();
        imageMenu.add(opacitySlider);

        opacitySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                opacitySliderStateChanged(evt);
            }
        });

        updateFormStatus();

    }

    /**
     * Runs on every slider change, including intermediate values while dragging and moves made
     * through setOpacityValue, so setting the value from outside also reaches
     * controller.setBackgroundImageOpacity.
     */
    private void opacitySliderStateChanged(ChangeEvent evt) {
        controller.setBackgroundImageOpacity(opacitySlider.getValue());
    }

    public int getOpacityValue() {
        return opacitySlider.getValue();
    }

    /**
     * Values outside 0 to 250 are clamped by the slider's range model, e.g. 300 becomes 250; a
     * changed value also notifies the controller through opacitySliderStateChanged.
     */
    public void setOpacityValue(int value) {
        opacitySlider.setValue(value);
    }

    /**
     * Puts keyboard focus on the person Select button; requestFocusInWindow may fail when the
     * panel's window cannot take focus, and then nothing changes.
     */
    public void initFocus() {
        selectButton.requestFocusInWindow();
    }

    /**
     * Must run after initComponents, because chartTitleTextArea does not exist before then.
     */
    private void applyUndoAction() {

        TextUndoManager.applyTo(chartTitleTextArea);
        TextUndoManager.applyTo(chartTitleTextArea);

    }

    /**
     * Exposed so other code can read or listen to the zoom value directly; listeners added there
     * are notified alongside zoomSliderStateChanged.
     */
    public JSlider getZoomSlider() {
        return zoomSlider;
    }

    /**
     * Toggle left panel visibility.
     *
     * @param enable true to collapse the left panel, false to restore it
     */
    public void toggleLeftPanel(boolean enable) {
        // Collapsing sets the divider to 0; restoring uses getLastDividerLocation, the location
        // held before the most recent change, so after collapsing from 180 it returns to 180. Both
        // paths fire the dividerLocation listener and so reach controller.onDividerDragged.
        if (enable) {
            splitPane.setDividerLocation(0);
        } else {
            splitPane.setDividerLocation(splitPane.getLastDividerLocation());
        }
        // The hide button is shown exactly while the left side is open, and the show button
        // exactly while it is collapsed.
        toggleShowAndHideButton(!enable);
    }

    /**
     * Toggle left panel's show and hide buttons visibility.
     *
     * @param enabled true to show 'hide left panel button' and hide 'show left
     * panel button', false to show 'show left panel button' and hide 'hide left
     * panel button'
     */
    public void toggleShowAndHideButton(boolean enabled) {
        hideButton.setVisible(enabled);
        showButton.setVisible(!enabled);
    }

    /**
     * The plural word is used only above 1: 0 gives "0 item", 1 gives "1 item" and 5 gives "5
     * items".
     */
    public void setStatus(int status) {
        statusLabel.setText(status + (status > 1 ? " items" : " item"));
    }

    /**
     * A non-empty title gets a "Title: " prefix, so "Smith" shows as "Title: Smith", while an
     * empty string clears the label; the argument must not be null because isEmpty is called on
     * it.
     */
    public void setTitle(String title) {
        if (!title.isEmpty()) {
            title = "Title: " + title;
        }
        titleLabel.setText(title);
    }

    /**
     * Replaces the whole list: existing names are removed first, and a null array leaves the list
     * empty. Removing the rows drops any selection, and valueChanged then disables the list
     * buttons.
     */
    public void setList(String[] charts) {

        model.removeAllElements();

        if (charts != null) {
            for (int i = 0; i < charts.length; i++) {
                model.add(i, charts[i]);
            }
        }

    }

    /**
     * Appends at the end and selects the new row, e.g. with 3 charts the new one lands at index 3;
     * the selection change enables open, delete and edit through valueChanged.
     */
    public void addListItem(String chart) {
        int pos = chartList.getModel().getSize();
        model.add(pos, chart);
        chartList.setSelectedIndex(pos);
    }

    /**
     * The index must be a valid row; DefaultListModel.remove throws for anything outside 0 to size
     * - 1.
     */
    public void removeListItem(int index) {
        model.remove(index);
    }

    public JList getList() {
        return this.chartList;
    }

    public JPanel getChartContainerPanel() {
        return this.containerPanel;
    }

    /**
     * Enables open, delete and edit only when a row is selected and the selection has settled;
     * while a mouse drag is still adjusting, or after a cleared selection gives -1, the buttons
     * are disabled.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        int index = this.chartList.getSelectedIndex();
        boolean isAdjusting;

        if (!(isAdjusting = e.getValueIsAdjusting()) && index != -1) {
            enableListButtons(true);
        } else {
            enableListButtons(false);
        }

    }

    /**
     * Only the "Zoom" property is handled. The slider moves only when the value differs, because a
     * move triggers zoomSliderStateChanged and so controller.changeZoom; the new value must be a
     * non-null Integer and is clamped to the slider's range of -30 to 10.
     */
    @Override
    public void modelPropertyChange(final PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("Zoom")) {
            final Integer newZoomValue = (Integer) evt.getNewValue();
            if ((int) zoomSlider.getValue() != newZoomValue) {
                zoomSlider.setValue(newZoomValue);
            }
        }

    }

    public JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    public JPanel getChartWizard() {
        return this.chartWizard;
    }

    public void setChartWizardVisible(boolean visible) {
        chartWizard.setVisible(visible);
    }

    /**
     * Shows the chosen start person's name in the read-only field; the individual must not be
     * null.
     */
    public void setSelectedPerson(Individual individual) {
        this.startPersonTextField.setText(individual.getNewName());
    }

    /**
     * Derives the visibility and enabled state of the generation, ancestor, descendant and include
     * controls from the chart type and generation choices, so running it again with the same
     * choices gives the same layout. GroupLayout leaves no room for hidden components, so hidden
     * rows close up the form.
     */
    public void updateFormStatus() {

        String chartTypeItem;
        String generationItem;

        chartTypeItem = (String) chartTypeComboBox.getSelectedItem();

        // All chart types except Fan and Circle
        if (!chartTypeItem.startsWith("Fan") && !chartTypeItem.startsWith("Circle")) {
            startPersonXTitledSeparator3.setVisible(true);

            generationComboBox.setEnabled(true);
            generationComboBox.setVisible(true);

            factDataSeparator7.setVisible(true);

            includeButton.setEnabled(true);
            includeButton.setVisible(true);

            startPersonXTitledSeparator4.setVisible(true);
            // Every run for these types installs a fresh ancestor model starting at 0 with no
            // upper bound, so a count picked earlier, including a Fan or Circle count, is reset to
            // 0 each time either combo changes.
            ancestorsSpinner.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
            ancestorsSpinner.setVisible(true);

            generationItem = (String) generationComboBox.getSelectedItem();
            // With "Choose..." the spinners follow the chart type: Ancestors and Pedigree show
            // only the ancestor count, Descendants shows only the descendant count, and Full Tree
            // or Hourglass show both. For example Hourglass with "Choose..." enables both
            // spinners, while Hourglass with "All Generations" hides both.
            if (!"All Generations".equals(generationItem)) {
                // Ancestors and Pedigree
                if ("Ancestors".equals(chartTypeItem) || "Pedigree".equals(chartTypeItem)) {
                    startPersonXTitledSeparator4.setVisible(true);
                    ancestorsSpinner.setEnabled(true);
                    ancestorsSpinner.setVisible(true);
                    startPersonXTitledSeparator5.setVisible(false);
                    descendantsSpinner.setEnabled(false);
                    descendantsSpinner.setVisible(false);
                // Descendants
                } else if ("Descendants".equals(chartTypeItem)) {
                    startPersonXTitledSeparator4.setVisible(false);
                    ancestorsSpinner.setEnabled(false);
                    ancestorsSpinner.setVisible(false);
                    startPersonXTitledSeparator5.setVisible(true);
                    descendantsSpinner.setEnabled(true);
                    descendantsSpinner.setVisible(true);
                } else {
                    startPersonXTitledSeparator4.setVisible(true);
                    ancestorsSpinner.setEnabled(true);
                    ancestorsSpinner.setVisible(true);
                    startPersonXTitledSeparator5.setVisible(true);
                    descendantsSpinner.setEnabled(true);
                    descendantsSpinner.setVisible(true);
                }
            } else {
                // All generations: hide both the Ancestors and Descendants spinners
                startPersonXTitledSeparator4.setVisible(false);
                ancestorsSpinner.setEnabled(false);
                ancestorsSpinner.setVisible(false);
                startPersonXTitledSeparator5.setVisible(false);
                descendantsSpinner.setEnabled(false);
                descendantsSpinner.setVisible(false);
            }
        // Fan and Circle
        } else {
            // Fan and Circle are matched by prefix; they have no generation choice, heading or
            // include button, only an ancestor count.
            startPersonXTitledSeparator3.setVisible(false);

            generationComboBox.setEnabled(false);
            generationComboBox.setVisible(false);

            factDataSeparator7.setVisible(false);

            includeButton.setEnabled(false);
            includeButton.setVisible(false);

            startPersonXTitledSeparator4.setVisible(true);
            ancestorsSpinner.setEnabled(true);
            ancestorsSpinner.setVisible(true);

            startPersonXTitledSeparator5.setVisible(false);
            descendantsSpinner.setEnabled(false);
            descendantsSpinner.setVisible(false);

            // The ancestor model is limited to 1 to 10 and starts at 1, so switching to Fan or
            // Circle always resets the count to 1 and getSelectedChartAncestors then returns a
            // value in that range.
            ancestorsSpinner.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), new Integer(10), new Integer(1)));
        }

    }

    /**
     * With enable set to true the view, zoom, save, export, edit, background, page and add tools
     * are turned on, and scaleComboBox appears only if page breaks are already on. editChartButton
     * is also switched by enableListButtons, so whichever of the two runs last decides its state.
     */
    public void enableChartToolBar(boolean enable) {

        panToggleButton.setEnabled(enable);
        selectToggleButton.setEnabled(enable);

        fitButton.setEnabled(enable);
        fullButton.setEnabled(enable);

        zoomSlider.setEnabled(enable);
        zoominButton.setEnabled(enable);
        zoomoutButton.setEnabled(enable);

        if (!enable) {
            scaleComboBox.setVisible(enable);
        } else {
            scaleComboBox.setVisible(pageBreakToggleButton.isSelected());
        }

        scaleComboBox.setEditable(enable);
        pdfButton.setEnabled(enable);
        saveButton.setEnabled(enable);

        editChartButton.setEnabled(enable);

        backgroundButton.setEnabled(enable);

        pageSetupButton.setEnabled(enable);
        gridToggleButton.setEnabled(enable);
        pageBreakToggleButton.setEnabled(enable);
        snapToGridToggleButton.setEnabled(enable);

        addTextToggleButton.setEnabled(enable);
        addImageToggleButton.setEnabled(enable);
        personToggleButton.setEnabled(enable);
        linkToggleButton.setEnabled(enable);

        // Undo and redo are only switched off here; setAction ties a button's enabled state to its
        // Action, so the controller's Actions decide when they come back on.
        if (!enable) {
            undoButton.setEnabled(enable);
            redoButton.setEnabled(enable);
        }

    }

    /**
     * setSelectedItem fires an action event, so setting the scale here also reaches
     * controller.contentScale through scaleComboBoxActionPerformed. Because the combo is editable,
     * a text not in the list is still taken as the selection.
     */
    public void setContentScale(String text) {
        scaleComboBox.setSelectedItem(text);
    }

    /**
     * Returns the selected item, which may be typed text because the combo is editable; unlike the
     * handler, this does not trim it.
     */
    public String getContentScale() {
        return (String) scaleComboBox.getSelectedItem();
    }

    /**
     * Clears all four add tools without telling the controller, since setSelected fires no action
     * event.
     */
    public void deselectAllAddButtons() {

        addTextToggleButton.setSelected(false);
        addImageToggleButton.setSelected(false);
        personToggleButton.setSelected(false);
        linkToggleButton.setSelected(false);

    }

    /**
     * Clears one add tool by name, "text", "image", "person" or "link"; any other name changes
     * nothing and null is not accepted. As with deselectAllAddButtons, the controller is not
     * called.
     */
    public void deselectAddButton(String type) {

        if (type.equals("text")) {
            addTextToggleButton.setSelected(false);
        } else if (type.equals("image")) {
            addImageToggleButton.setSelected(false);
        } else if (type.equals("person")) {
            personToggleButton.setSelected(false);
        } else if (type.equals("link")) {
            linkToggleButton.setSelected(false);
        }

    }

    /**
     * Open, delete and edit act on the selected chart, so valueChanged and the constructor switch
     * them with the selection.
     */
    public void enableListButtons(boolean enable) {

        openButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
        editChartButton.setEnabled(enable);

    }

    /**
     * Walks buttonGroup2 and returns the trimmed label of the first selected item, or "" when none
     * is selected. Labels come from the resource map, so they match setImageStyle's names "Tile",
     * "Centre", "Fit" and "Stretch" only if the resource texts trim to those.
     */
    public String getImageStyle() {

        String selectedView = "";
        Enumeration<AbstractButton> group = buttonGroup2.getElements(); // you loop through every element in the group

        while (group.hasMoreElements()) {

            JCheckBoxMenuItem button = (JCheckBoxMenuItem) group.nextElement();

            if (button.isSelected()) {

                selectedView = button.getText();
                break;
            }
        }

        return selectedView.trim();
    }

    /**
     * Selecting one item in buttonGroup2 deselects the others, while an unknown style keeps the
     * current choice. setSelected fires no action event, so this does not call
     * controller.setImageBackgroundStyle.
     */
    public void setImageStyle(String style) {

        if ("Tile".equals(style)) {
            tileCheckBoxMenuItem.setSelected(true);
        } else if ("Centre".equals(style)) {
            centreCheckBoxMenuItem.setSelected(true);
        } else if ("Fit".equals(style)) {
            fitCheckBoxMenuItem.setSelected(true);
        } else if ("Stretch".equals(style)) {
            stretchCheckBoxMenuItem.setSelected(true);
        }

    }

    /**
     * Title text with surrounding whitespace removed, e.g. "  Smith family " gives "Smith family".
     */
    public String getChartTitle() {
        return chartTitleTextArea.getText().trim();
    }

    public String getSelectedChartType() {
        return (String) chartTypeComboBox.getSelectedItem();
    }

    /**
     * Either "All Generations" or "Choose...", the two entries set in initComponents.
     */
    public String getSelectedChartGeneration() {
        return (String) generationComboBox.getSelectedItem();
    }

    /**
     * The spinner holds Integers, so the cast unboxes them; for Fan or Circle the value lies in 1
     * to 10, otherwise it is 0 or more. The value is returned even while the spinner is hidden.
     */
    public int getSelectedChartAncestors() {
        return (Integer) ancestorsSpinner.getValue();
    }

    public int getSelectedChartDescendants() {
        return (Integer) descendantsSpinner.getValue();
    }

    /**
     * Position in the list of four date patterns, e.g. 2 for "Jan 1, 1900"; it starts at 0 and
     * stays in 0 to 3 while one entry is chosen.
     */
    public int getDateDisplayFormat() {
        return dateDisplayFormatComboBox.getSelectedIndex();
    }

    public boolean isPageBreakSelected() {
        return pageBreakToggleButton.isSelected();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the whole component tree in one pass: the popups and the wizard first, then the
        // bottom status bar, the left setup side with its toolbar and form, and the right content
        // side with its toolbar. Texts, icons, colours and fonts come from the resource map for
        // ChartsPanel, so changing a label means editing that resource rather than this code.
        existingPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jSeparator5 = new javax.swing.JSeparator();
        // JList normally maps any point to the nearest row, even in the blank area below the last
        // one; this override returns -1 unless the point lies inside that row's bounds. With 3
        // charts, a click under the third row gives 2 from super but -1 here, and that -1 reaches
        // mouseClicked and showPopup.
        chartList = new javax.swing.JList(model)  {
            // Report -1 when the point lies outside the bounds of the nearest cell.
            public int locationToIndex(java.awt.Point location) {
                int index = super.locationToIndex(location);
                if (index != -1 && !getCellBounds(index, index).contains(location)) {
                    return -1;
                }
                else {
                    return index;
                }
            }
        }
        ;
        buttonGroup = new javax.swing.ButtonGroup();
        buttonGroup1 = new javax.swing.ButtonGroup();
        backgroundPopupMenu = new javax.swing.JPopupMenu();
        colorMenuItem = new javax.swing.JMenuItem();
        imageMenu = new javax.swing.JMenu();
        browseMenuItem = new javax.swing.JMenuItem();
        selectMenuItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        tileCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        centreCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        fitCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        stretchCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        noBackgroundMenuItem = new javax.swing.JMenuItem();
        buttonGroup2 = new javax.swing.ButtonGroup();
        chartWizard = new javax.swing.JPanel();
        createANewChartButton = new javax.swing.JButton();
        recentChartsToOpenButton = new javax.swing.JButton();
        addPersonPopupMenu = new javax.swing.JPopupMenu();
        addNewMenuItem = new javax.swing.JMenuItem();
        restoreMenuItem = new javax.swing.JMenuItem();
        addImagePopupMenu = new javax.swing.JPopupMenu();
        addImagePopupMenuBrowse = new javax.swing.JMenuItem();
        addImagePopupMenuSelect = new javax.swing.JMenuItem();
        bottomPanel = new CustomStatusBarPanel();
        printToolBar = new javax.swing.JToolBar();
        jLabel32 = new javax.swing.JLabel();
        showButton = new javax.swing.JButton();
        hideButton = new javax.swing.JButton();
        jLabel33 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jLabel34 = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        splitPane = new JSplitPaneWithZeroSizeDivider();
        setupPanel = new javax.swing.JPanel();
        setupToolbarPanel = new CustomToolBarPanel();
        setupToolBar = new javax.swing.JToolBar();
        blankLabel = new javax.swing.JLabel();
        newToggleButton = new javax.swing.JToggleButton();
        jLabel4 = new javax.swing.JLabel();
        savedToggleButton = new javax.swing.JToggleButton();
        jLabel5 = new javax.swing.JLabel();
        openButton = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        deleteButton = new javax.swing.JButton();
        jLabel19 = new javax.swing.JLabel();
        editChartButton = new javax.swing.JButton();
        jLabel35 = new javax.swing.JLabel();
        pdfButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        formPanel = new javax.swing.JPanel();
        newPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        descendantsSpinner = new javax.swing.JSpinner();
        startPersonXTitledSeparator5 = new org.jdesktop.swingx.JXTitledSeparator();
        startPersonXTitledSeparator4 = new org.jdesktop.swingx.JXTitledSeparator();
        startPersonXTitledSeparator1 = new org.jdesktop.swingx.JXTitledSeparator();
        ancestorsSpinner = new javax.swing.JSpinner();
        startPersonXTitledSeparator2 = new org.jdesktop.swingx.JXTitledSeparator();
        jScrollPane1 = new javax.swing.JScrollPane();
        chartTitleTextArea = new javax.swing.JTextArea();
        generationComboBox = new javax.swing.JComboBox();
        startPersonXTitledSeparator = new org.jdesktop.swingx.JXTitledSeparator();
        startPersonXTitledSeparator3 = new org.jdesktop.swingx.JXTitledSeparator();
        chartTypeComboBox = new javax.swing.JComboBox();
        startPersonTextField = new javax.swing.JTextField();
        selectButton = new javax.swing.JButton();
        generateButton = new javax.swing.JButton();
        factDataSeparator7 = new org.jdesktop.swingx.JXTitledSeparator();
        includeButton = new javax.swing.JButton();
        dateDisplayFormatSeparator = new org.jdesktop.swingx.JXTitledSeparator();
        dateDisplayFormatComboBox = new javax.swing.JComboBox();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jSeparator6 = new javax.swing.JSeparator();
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        containerPanel = new javax.swing.JPanel();
        contentToolbarPanel = new CustomToolBarPanel();
        rightToolBar = new javax.swing.JToolBar();
        saveButton = new javax.swing.JButton();
        jLabel21 = new javax.swing.JLabel();
        undoButton = new javax.swing.JButton();
        jLabel23 = new javax.swing.JLabel();
        redoButton = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jSeparator10 = new javax.swing.JToolBar.Separator();
        jLabel13 = new javax.swing.JLabel();
        gridToggleButton = new javax.swing.JToggleButton();
        jLabel24 = new javax.swing.JLabel();
        snapToGridToggleButton = new javax.swing.JToggleButton();
        jLabel25 = new javax.swing.JLabel();
        pageBreakToggleButton = new javax.swing.JToggleButton();
        jLabel8 = new javax.swing.JLabel();
        jSeparator9 = new javax.swing.JToolBar.Separator();
        jLabel14 = new javax.swing.JLabel();
        addTextToggleButton = new javax.swing.JToggleButton();
        jLabel26 = new javax.swing.JLabel();
        addImageToggleButton = new javax.swing.JToggleButton();
        jLabel27 = new javax.swing.JLabel();
        personToggleButton = new javax.swing.JToggleButton();
        linkToggleButton = new javax.swing.JToggleButton();
        jLabel28 = new javax.swing.JLabel();
        backgroundButton = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();
        jSeparator7 = new javax.swing.JToolBar.Separator();
        jLabel15 = new javax.swing.JLabel();
        panToggleButton = new javax.swing.JToggleButton();
        jLabel29 = new javax.swing.JLabel();
        selectToggleButton = new javax.swing.JToggleButton();
        jLabel10 = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jLabel16 = new javax.swing.JLabel();
        fitButton = new javax.swing.JButton();
        jLabel30 = new javax.swing.JLabel();
        fullButton = new javax.swing.JButton();
        jLabel11 = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jLabel17 = new javax.swing.JLabel();
        zoomoutButton = new javax.swing.JButton();
        zoomSlider = new javax.swing.JSlider();
        zoominButton = new javax.swing.JButton();
        jLabel12 = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        jLabel18 = new javax.swing.JLabel();
        pageSetupButton = new javax.swing.JButton();
        jLabel31 = new javax.swing.JLabel();
        scaleComboBox = new javax.swing.JComboBox();
        jLabel20 = new javax.swing.JLabel();
        leftToolBar = new javax.swing.JToolBar();
        jLabel1 = new javax.swing.JLabel();
        titleLabel = new javax.swing.JLabel();

        // Resource map for this class; each resource-backed text, icon, colour and font below is
        // looked up from it by the component name and property as key.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ChartsPanel.class);
        existingPanel.setBackground(resourceMap.getColor("existingPanel.background")); // NOI18N
        existingPanel.setName("existingPanel"); // NOI18N
        existingPanel.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel2.add(jLabel2, java.awt.BorderLayout.PAGE_START);

        jSeparator5.setName("jSeparator5"); // NOI18N
        jPanel2.add(jSeparator5, java.awt.BorderLayout.CENTER);

        existingPanel.add(jPanel2, java.awt.BorderLayout.NORTH);

        chartList.setBackground(resourceMap.getColor("chartList.background")); // NOI18N
        chartList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        chartList.setName("chartList"); // NOI18N
        chartList.setOpaque(false);
        existingPanel.add(chartList, java.awt.BorderLayout.CENTER);

        // Background menu with a colour entry, an image submenu holding browse, select, the four
        // exclusive styles and, added later by the constructor, the opacity slider, and a
        // no-background entry; backgroundButtonMouseReleased shows it.
        backgroundPopupMenu.setName("backgroundPopupMenu"); // NOI18N

        colorMenuItem.setText(resourceMap.getString("colorMenuItem.text")); // NOI18N
        colorMenuItem.setName("colorMenuItem"); // NOI18N
        colorMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                colorMenuItemActionPerformed(evt);
            }
        });
        backgroundPopupMenu.add(colorMenuItem);

        imageMenu.setText(resourceMap.getString("imageMenu.text")); // NOI18N
        imageMenu.setName("imageMenu"); // NOI18N

        browseMenuItem.setText(resourceMap.getString("browseMenuItem.text")); // NOI18N
        browseMenuItem.setName("browseMenuItem"); // NOI18N
        browseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(browseMenuItem);

        selectMenuItem.setText(resourceMap.getString("selectMenuItem.text")); // NOI18N
        selectMenuItem.setName("selectMenuItem"); // NOI18N
        selectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(selectMenuItem);

        jSeparator8.setName("jSeparator8"); // NOI18N
        imageMenu.add(jSeparator8);

        // Tile starts selected, so getImageStyle has a selection to report from the outset.
        buttonGroup2.add(tileCheckBoxMenuItem);
        tileCheckBoxMenuItem.setSelected(true);
        tileCheckBoxMenuItem.setText(resourceMap.getString("tileCheckBoxMenuItem.text")); // NOI18N
        tileCheckBoxMenuItem.setName("tileCheckBoxMenuItem"); // NOI18N
        tileCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tileCheckBoxMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(tileCheckBoxMenuItem);

        buttonGroup2.add(centreCheckBoxMenuItem);
        centreCheckBoxMenuItem.setText(resourceMap.getString("centreCheckBoxMenuItem.text")); // NOI18N
        centreCheckBoxMenuItem.setName("centreCheckBoxMenuItem"); // NOI18N
        centreCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                centreCheckBoxMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(centreCheckBoxMenuItem);

        buttonGroup2.add(fitCheckBoxMenuItem);
        fitCheckBoxMenuItem.setText(resourceMap.getString("fitCheckBoxMenuItem.text")); // NOI18N
        fitCheckBoxMenuItem.setName("fitCheckBoxMenuItem"); // NOI18N
        fitCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fitCheckBoxMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(fitCheckBoxMenuItem);

        buttonGroup2.add(stretchCheckBoxMenuItem);
        stretchCheckBoxMenuItem.setText(resourceMap.getString("stretchCheckBoxMenuItem.text")); // NOI18N
        stretchCheckBoxMenuItem.setName("stretchCheckBoxMenuItem"); // NOI18N
        stretchCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stretchCheckBoxMenuItemActionPerformed(evt);
            }
        });
        imageMenu.add(stretchCheckBoxMenuItem);

        jSeparator11.setName("jSeparator11"); // NOI18N
        imageMenu.add(jSeparator11);

        backgroundPopupMenu.add(imageMenu);

        noBackgroundMenuItem.setText(resourceMap.getString("noBackgroundMenuItem.text")); // NOI18N
        noBackgroundMenuItem.setName("noBackgroundMenuItem"); // NOI18N
        noBackgroundMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noBackgroundMenuItemActionPerformed(evt);
            }
        });
        backgroundPopupMenu.add(noBackgroundMenuItem);

        chartWizard.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("chartWizard.border.title"))); // NOI18N
        chartWizard.setName("chartWizard"); // NOI18N
        chartWizard.setOpaque(false);

        createANewChartButton.setIcon(resourceMap.getIcon("createANewChartButton.icon")); // NOI18N
        createANewChartButton.setText(resourceMap.getString("createANewChartButton.text")); // NOI18N
        createANewChartButton.setName("createANewChartButton"); // NOI18N
        createANewChartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createANewChartButtonActionPerformed(evt);
            }
        });

        recentChartsToOpenButton.setIcon(resourceMap.getIcon("recentChartsToOpenButton.icon")); // NOI18N
        recentChartsToOpenButton.setText(resourceMap.getString("recentChartsToOpenButton.text")); // NOI18N
        recentChartsToOpenButton.setName("recentChartsToOpenButton"); // NOI18N
        recentChartsToOpenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recentChartsToOpenButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout chartWizardLayout = new javax.swing.GroupLayout(chartWizard);
        chartWizard.setLayout(chartWizardLayout);
        chartWizardLayout.setHorizontalGroup(
            chartWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(chartWizardLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(createANewChartButton, javax.swing.GroupLayout.PREFERRED_SIZE, 183, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(recentChartsToOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 181, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        chartWizardLayout.setVerticalGroup(
            chartWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(chartWizardLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(chartWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(createANewChartButton, javax.swing.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
                    .addComponent(recentChartsToOpenButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Cancelling the add-person menu, e.g. by clicking elsewhere, unselects the person tool
        // and tells the controller; the other two callbacks do nothing.
        addPersonPopupMenu.setName("addPersonPopupMenu"); // NOI18N
        addPersonPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
                addPersonPopupMenuPopupMenuCanceled(evt);
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
            }
        });

        addNewMenuItem.setText(resourceMap.getString("addNewMenuItem.text")); // NOI18N
        addNewMenuItem.setName("addNewMenuItem"); // NOI18N
        addNewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNewMenuItemActionPerformed(evt);
            }
        });
        addPersonPopupMenu.add(addNewMenuItem);

        restoreMenuItem.setText(resourceMap.getString("restoreMenuItem.text")); // NOI18N
        restoreMenuItem.setName("restoreMenuItem"); // NOI18N
        restoreMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreMenuItemActionPerformed(evt);
            }
        });
        addPersonPopupMenu.add(restoreMenuItem);

        addImagePopupMenu.setName("addImagePopupMenu"); // NOI18N

        addImagePopupMenuBrowse.setText(resourceMap.getString("addImagePopupMenuBrowse.text")); // NOI18N
        addImagePopupMenuBrowse.setName("addImagePopupMenuBrowse"); // NOI18N
        addImagePopupMenuBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addImagePopupMenuBrowseActionPerformed(evt);
            }
        });
        addImagePopupMenu.add(addImagePopupMenuBrowse);

        addImagePopupMenuSelect.setText(resourceMap.getString("addImagePopupMenuSelect.text")); // NOI18N
        addImagePopupMenuSelect.setName("addImagePopupMenuSelect"); // NOI18N
        addImagePopupMenuSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addImagePopupMenuSelectActionPerformed(evt);
            }
        });
        addImagePopupMenu.add(addImagePopupMenuSelect);

        setName("Form"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        bottomPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("bottomPanel.border.matteColor"))); // NOI18N
        bottomPanel.setName("bottomPanel"); // NOI18N
        bottomPanel.setOpaque(false);
        bottomPanel.setPreferredSize(new java.awt.Dimension(244, 25));
        bottomPanel.setLayout(new java.awt.BorderLayout());

        printToolBar.setFloatable(false);
        printToolBar.setRollover(true);
        printToolBar.setName("printToolBar"); // NOI18N
        printToolBar.setOpaque(false);
        printToolBar.setPreferredSize(new java.awt.Dimension(94, 25));

        jLabel32.setText(resourceMap.getString("jLabel32.text")); // NOI18N
        jLabel32.setName("jLabel32"); // NOI18N
        printToolBar.add(jLabel32);

        // showButton and hideButton each get an Action from the application action map as well as
        // their own listener, so a click runs both; the icon and tooltip set afterwards replace
        // those of the Action.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(ChartsPanel.class, this);
        showButton.setAction(actionMap.get("showLeftPanel")); // NOI18N
        showButton.setIcon(resourceMap.getIcon("showButton.icon")); // NOI18N
        showButton.setToolTipText(resourceMap.getString("showButton.toolTipText")); // NOI18N
        showButton.setFocusable(false);
        showButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        showButton.setMaximumSize(new java.awt.Dimension(25, 25));
        showButton.setMinimumSize(new java.awt.Dimension(25, 25));
        showButton.setName("showButton"); // NOI18N
        showButton.setOpaque(false);
        showButton.setPreferredSize(new java.awt.Dimension(25, 25));
        showButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        showButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });
        printToolBar.add(showButton);

        hideButton.setAction(actionMap.get("hideLeftPanel")); // NOI18N
        hideButton.setIcon(resourceMap.getIcon("hideButton.icon")); // NOI18N
        hideButton.setToolTipText(resourceMap.getString("hideButton.toolTipText")); // NOI18N
        hideButton.setFocusable(false);
        hideButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        hideButton.setMaximumSize(new java.awt.Dimension(25, 25));
        hideButton.setMinimumSize(new java.awt.Dimension(25, 25));
        hideButton.setName("hideButton"); // NOI18N
        hideButton.setOpaque(false);
        hideButton.setPreferredSize(new java.awt.Dimension(25, 25));
        hideButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        hideButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideButtonActionPerformed(evt);
            }
        });
        printToolBar.add(hideButton);

        jLabel33.setText(resourceMap.getString("jLabel33.text")); // NOI18N
        jLabel33.setName("jLabel33"); // NOI18N
        printToolBar.add(jLabel33);

        jSeparator1.setName("jSeparator1"); // NOI18N
        printToolBar.add(jSeparator1);

        jLabel34.setText(resourceMap.getString("jLabel34.text")); // NOI18N
        jLabel34.setName("jLabel34"); // NOI18N
        printToolBar.add(jLabel34);

        bottomPanel.add(printToolBar, java.awt.BorderLayout.CENTER);

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N
        statusLabel.setPreferredSize(new java.awt.Dimension(150, 25));
        // statusLabel sits at the right end of the bottom bar with the text written by setStatus.
        bottomPanel.add(statusLabel, java.awt.BorderLayout.EAST);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // Initial width of the left side; after a collapse, toggleLeftPanel restores whatever
        // width was last used.
        splitPane.setDividerLocation(180);
        splitPane.setName("splitPane"); // NOI18N

        setupPanel.setBackground(resourceMap.getColor("setupPanel.background")); // NOI18N
        // A zero minimum width lets the setup side shrink to nothing when the divider moves to 0.
        setupPanel.setMinimumSize(new java.awt.Dimension(0, 47));
        setupPanel.setName("setupPanel"); // NOI18N
        setupPanel.setLayout(new java.awt.BorderLayout());

        setupToolbarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("setupToolbarPanel.border.matteColor"))); // NOI18N
        setupToolbarPanel.setMinimumSize(new java.awt.Dimension(2, 25));
        setupToolbarPanel.setName("setupToolbarPanel"); // NOI18N
        setupToolbarPanel.setOpaque(false);
        setupToolbarPanel.setPreferredSize(new java.awt.Dimension(180, 25));
        setupToolbarPanel.setLayout(new java.awt.BorderLayout());

        setupToolBar.setFloatable(false);
        setupToolBar.setRollover(true);
        setupToolBar.setMinimumSize(new java.awt.Dimension(2, 25));
        setupToolBar.setName("setupToolBar"); // NOI18N
        setupToolBar.setOpaque(false);

        blankLabel.setText(resourceMap.getString("blankLabel.text")); // NOI18N
        blankLabel.setName("blankLabel"); // NOI18N
        setupToolBar.add(blankLabel);

        // New and Saved share one listener that branches on the action command, so the resource
        // values newToggleButton.actionCommand and savedToggleButton.actionCommand must be "New"
        // and "Saved". New starts selected, matching newPanel being the form shown first.
        buttonGroup.add(newToggleButton);
        newToggleButton.setIcon(resourceMap.getIcon("newToggleButton.icon")); // NOI18N
        newToggleButton.setSelected(true);
        newToggleButton.setToolTipText(resourceMap.getString("newToggleButton.toolTipText")); // NOI18N
        newToggleButton.setActionCommand(resourceMap.getString("newToggleButton.actionCommand")); // NOI18N
        newToggleButton.setFocusable(false);
        newToggleButton.setName("newToggleButton"); // NOI18N
        newToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chartToggleButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(newToggleButton);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        setupToolBar.add(jLabel4);

        buttonGroup.add(savedToggleButton);
        savedToggleButton.setIcon(resourceMap.getIcon("savedToggleButton.icon")); // NOI18N
        savedToggleButton.setToolTipText(resourceMap.getString("savedToggleButton.toolTipText")); // NOI18N
        savedToggleButton.setActionCommand(resourceMap.getString("savedToggleButton.actionCommand")); // NOI18N
        savedToggleButton.setFocusable(false);
        savedToggleButton.setName("savedToggleButton"); // NOI18N
        savedToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        savedToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chartToggleButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(savedToggleButton);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        setupToolBar.add(jLabel5);

        openButton.setIcon(resourceMap.getIcon("openButton.icon")); // NOI18N
        openButton.setToolTipText(resourceMap.getString("openButton.toolTipText")); // NOI18N
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openButton.setName("openButton"); // NOI18N
        openButton.setOpaque(false);
        openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(openButton);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        setupToolBar.add(jLabel6);

        deleteButton.setIcon(resourceMap.getIcon("deleteButton.icon")); // NOI18N
        deleteButton.setToolTipText(resourceMap.getString("deleteButton.toolTipText")); // NOI18N
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.setOpaque(false);
        deleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(deleteButton);

        jLabel19.setText(resourceMap.getString("jLabel19.text")); // NOI18N
        jLabel19.setName("jLabel19"); // NOI18N
        setupToolBar.add(jLabel19);

        editChartButton.setIcon(resourceMap.getIcon("editChartButton.icon")); // NOI18N
        editChartButton.setToolTipText(resourceMap.getString("editChartButton.toolTipText")); // NOI18N
        editChartButton.setFocusable(false);
        editChartButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        editChartButton.setName("editChartButton"); // NOI18N
        editChartButton.setOpaque(false);
        editChartButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        editChartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editChartButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(editChartButton);

        jLabel35.setText(resourceMap.getString("jLabel35.text")); // NOI18N
        jLabel35.setName("jLabel35"); // NOI18N
        setupToolBar.add(jLabel35);

        pdfButton.setIcon(resourceMap.getIcon("pdfButton.icon")); // NOI18N
        pdfButton.setToolTipText(resourceMap.getString("pdfButton.toolTipText")); // NOI18N
        pdfButton.setFocusable(false);
        pdfButton.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        pdfButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pdfButton.setName("pdfButton"); // NOI18N
        pdfButton.setOpaque(false);
        pdfButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pdfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pdfButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(pdfButton);

        setupToolbarPanel.add(setupToolBar, java.awt.BorderLayout.WEST);

        setupPanel.add(setupToolbarPanel, java.awt.BorderLayout.NORTH);

        jScrollPane2.setBorder(null);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        formPanel.setBackground(resourceMap.getColor("formPanel.background")); // NOI18N
        formPanel.setName("formPanel"); // NOI18N
        formPanel.setLayout(new java.awt.BorderLayout());

        newPanel.setName("newPanel"); // NOI18N
        newPanel.setOpaque(false);
        newPanel.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new java.awt.Dimension(170, 500));

        // 0 or more in steps of 1 with no upper bound; updateFormStatus never replaces this model,
        // unlike the ancestor one.
        descendantsSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        descendantsSpinner.setName("descendantsSpinner"); // NOI18N

        startPersonXTitledSeparator5.setName("startPersonXTitledSeparator5"); // NOI18N
        startPersonXTitledSeparator5.setTitle(resourceMap.getString("startPersonXTitledSeparator5.title")); // NOI18N

        startPersonXTitledSeparator4.setName("startPersonXTitledSeparator4"); // NOI18N
        startPersonXTitledSeparator4.setTitle(resourceMap.getString("startPersonXTitledSeparator4.title")); // NOI18N

        startPersonXTitledSeparator1.setName("startPersonXTitledSeparator1"); // NOI18N
        startPersonXTitledSeparator1.setTitle(resourceMap.getString("startPersonXTitledSeparator1.title")); // NOI18N

        ancestorsSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, null, 1));
        ancestorsSpinner.setName("ancestorsSpinner"); // NOI18N

        startPersonXTitledSeparator2.setName("startPersonXTitledSeparator2"); // NOI18N
        startPersonXTitledSeparator2.setTitle(resourceMap.getString("startPersonXTitledSeparator2.title")); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        chartTitleTextArea.setColumns(20);
        chartTitleTextArea.setFont(resourceMap.getFont("chartTitleTextArea.font")); // NOI18N
        chartTitleTextArea.setLineWrap(true);
        chartTitleTextArea.setRows(5);
        chartTitleTextArea.setWrapStyleWord(true);
        chartTitleTextArea.setName("chartTitleTextArea"); // NOI18N
        jScrollPane1.setViewportView(chartTitleTextArea);

        // The first entry is the default, and updateFormStatus compares against the literal "All
        // Generations", so renaming it here changes the form logic.
        generationComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "All Generations", "Choose..." }));
        generationComboBox.setFocusable(false);
        generationComboBox.setName("generationComboBox"); // NOI18N
        generationComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                generationComboBoxItemStateChanged(evt);
            }
        });

        startPersonXTitledSeparator.setName("startPersonXTitledSeparator"); // NOI18N
        startPersonXTitledSeparator.setTitle(resourceMap.getString("startPersonXTitledSeparator.title")); // NOI18N

        startPersonXTitledSeparator3.setName("startPersonXTitledSeparator3"); // NOI18N
        startPersonXTitledSeparator3.setTitle(resourceMap.getString("startPersonXTitledSeparator3.title")); // NOI18N

        // The order makes Ancestors the default; updateFormStatus matches Fan and Circle by prefix
        // and the other types by exact name.
        chartTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Ancestors", "Descendants", "Circle", "Fan", "Full Tree", "Hourglass", "Pedigree" }));
        chartTypeComboBox.setFocusable(false);
        chartTypeComboBox.setName("chartTypeComboBox"); // NOI18N
        chartTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chartTypeComboBoxItemStateChanged(evt);
            }
        });

        startPersonTextField.setEditable(false);
        startPersonTextField.setColumns(10);
        startPersonTextField.setName("startPersonTextField"); // NOI18N

        selectButton.setText(resourceMap.getString("selectButton.text")); // NOI18N
        selectButton.setName("selectButton"); // NOI18N
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        generateButton.setText(resourceMap.getString("generateButton.text")); // NOI18N
        generateButton.setName("generateButton"); // NOI18N
        generateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generateButtonActionPerformed(evt);
            }
        });

        factDataSeparator7.setName("factDataSeparator7"); // NOI18N
        factDataSeparator7.setTitle(resourceMap.getString("factDataSeparator7.title")); // NOI18N

        includeButton.setText(resourceMap.getString("includeButton.text")); // NOI18N
        includeButton.setName("includeButton"); // NOI18N
        includeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                includeButtonActionPerformed(evt);
            }
        });

        dateDisplayFormatSeparator.setName("dateDisplayFormatSeparator"); // NOI18N
        dateDisplayFormatSeparator.setTitle(resourceMap.getString("dateDisplayFormatSeparator.title")); // NOI18N

        // Entry order fixes the index returned by getDateDisplayFormat, so reordering these
        // changes what each index stands for to its callers.
        dateDisplayFormatComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 Jan 1900", "1 January 1900", "Jan 1, 1900", "January 1, 1900" }));
        dateDisplayFormatComboBox.setFocusable(false);
        dateDisplayFormatComboBox.setName("dateDisplayFormatComboBox"); // NOI18N

        // Fields stack top to bottom: start person with its Select button, title, chart type,
        // generations, ancestors, descendants, included facts, date format, then Generate aligned
        // right. Every row shares one column, so widening the panel widens all fields together.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(startPersonXTitledSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(startPersonTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(selectButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(startPersonXTitledSeparator1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(descendantsSpinner)
                    .addComponent(startPersonXTitledSeparator5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(ancestorsSpinner)
                    .addComponent(startPersonXTitledSeparator4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(generationComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(startPersonXTitledSeparator3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chartTypeComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(startPersonXTitledSeparator2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(generateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(factDataSeparator7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(includeButton, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(dateDisplayFormatSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dateDisplayFormatComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(startPersonXTitledSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(startPersonTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startPersonXTitledSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startPersonXTitledSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chartTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startPersonXTitledSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(generationComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startPersonXTitledSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ancestorsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startPersonXTitledSeparator5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(descendantsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(factDataSeparator7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(includeButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateDisplayFormatSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateDisplayFormatComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(generateButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        newPanel.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 5, 5));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jLabel3.setName("jLabel3"); // NOI18N
        jPanel3.add(jLabel3, java.awt.BorderLayout.CENTER);

        jSeparator6.setName("jSeparator6"); // NOI18N
        jPanel3.add(jSeparator6, java.awt.BorderLayout.SOUTH);

        newPanel.add(jPanel3, java.awt.BorderLayout.NORTH);

        formPanel.add(newPanel, java.awt.BorderLayout.CENTER);

        jScrollPane2.setViewportView(formPanel);

        setupPanel.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        splitPane.setLeftComponent(setupPanel);

        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setLayout(new java.awt.BorderLayout());

        scrollPane.setBorder(null);
        scrollPane.setName("scrollPane"); // NOI18N
        scrollPane.setOpaque(false);

        containerPanel.setName("containerPanel"); // NOI18N
        // Only ancestorAdded is forwarded, to a handler that does nothing.
        containerPanel.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                containerPanelAncestorAdded(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });

        javax.swing.GroupLayout containerPanelLayout = new javax.swing.GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // The gaps give containerPanel a preferred size of 1037 by 594 pixels that may shrink to 0
        // or grow without limit.
        containerPanelLayout.setHorizontalGroup(
            containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1037, Short.MAX_VALUE)
        );
        containerPanelLayout.setVerticalGroup(
            containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 594, Short.MAX_VALUE)
        );

        scrollPane.setViewportView(containerPanel);

        contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        contentToolbarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("contentToolbarPanel.border.matteColor"))); // NOI18N
        contentToolbarPanel.setMinimumSize(new java.awt.Dimension(10, 25));
        contentToolbarPanel.setName("contentToolbarPanel"); // NOI18N
        contentToolbarPanel.setOpaque(false);
        contentToolbarPanel.setPreferredSize(new java.awt.Dimension(10, 25));
        contentToolbarPanel.setLayout(new java.awt.BorderLayout());

        rightToolBar.setFloatable(false);
        rightToolBar.setRollover(true);
        rightToolBar.setName("rightToolBar"); // NOI18N
        rightToolBar.setOpaque(false);

        saveButton.setIcon(resourceMap.getIcon("saveButton.icon")); // NOI18N
        saveButton.setToolTipText(resourceMap.getString("saveButton.toolTipText")); // NOI18N
        saveButton.setFocusable(false);
        saveButton.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        saveButton.setName("saveButton"); // NOI18N
        saveButton.setOpaque(false);
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(saveButton);

        jLabel21.setText(resourceMap.getString("jLabel21.text")); // NOI18N
        jLabel21.setName("jLabel21"); // NOI18N
        rightToolBar.add(jLabel21);

        // Undo and redo take their Action from the controller, so a click runs that Action and the
        // button's enabled state follows it; the icon, text and tooltip set after it replace the
        // Action's own.
        undoButton.setAction(controller.getAction("Undo"));
        undoButton.setIcon(resourceMap.getIcon("undoButton.icon")); // NOI18N
        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setToolTipText(resourceMap.getString("undoButton.toolTipText")); // NOI18N
        undoButton.setFocusable(false);
        undoButton.setName("undoButton"); // NOI18N
        undoButton.setOpaque(false);
        undoButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        rightToolBar.add(undoButton);

        jLabel23.setText(resourceMap.getString("jLabel23.text")); // NOI18N
        jLabel23.setName("jLabel23"); // NOI18N
        rightToolBar.add(jLabel23);

        redoButton.setAction(controller.getAction("Redo"));
        redoButton.setIcon(resourceMap.getIcon("redoButton.icon")); // NOI18N
        redoButton.setText(resourceMap.getString("redoButton.text")); // NOI18N
        redoButton.setToolTipText(resourceMap.getString("redoButton.toolTipText")); // NOI18N
        redoButton.setFocusable(false);
        redoButton.setName("redoButton"); // NOI18N
        redoButton.setOpaque(false);
        redoButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        rightToolBar.add(redoButton);

        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        rightToolBar.add(jLabel7);

        jSeparator10.setName("jSeparator10"); // NOI18N
        rightToolBar.add(jSeparator10);

        jLabel13.setText(resourceMap.getString("jLabel13.text")); // NOI18N
        jLabel13.setName("jLabel13"); // NOI18N
        rightToolBar.add(jLabel13);

        gridToggleButton.setIcon(resourceMap.getIcon("gridToggleButton.icon")); // NOI18N
        gridToggleButton.setToolTipText(resourceMap.getString("gridToggleButton.toolTipText")); // NOI18N
        gridToggleButton.setFocusable(false);
        gridToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gridToggleButton.setName("gridToggleButton"); // NOI18N
        gridToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        gridToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gridToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(gridToggleButton);

        jLabel24.setText(resourceMap.getString("jLabel24.text")); // NOI18N
        jLabel24.setName("jLabel24"); // NOI18N
        rightToolBar.add(jLabel24);

        snapToGridToggleButton.setIcon(resourceMap.getIcon("snapToGridToggleButton.icon")); // NOI18N
        snapToGridToggleButton.setToolTipText(resourceMap.getString("snapToGridToggleButton.toolTipText")); // NOI18N
        snapToGridToggleButton.setFocusable(false);
        snapToGridToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        snapToGridToggleButton.setName("snapToGridToggleButton"); // NOI18N
        snapToGridToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        snapToGridToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                snapToGridToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(snapToGridToggleButton);

        jLabel25.setText(resourceMap.getString("jLabel25.text")); // NOI18N
        jLabel25.setName("jLabel25"); // NOI18N
        rightToolBar.add(jLabel25);

        pageBreakToggleButton.setIcon(resourceMap.getIcon("pageBreakToggleButton.icon")); // NOI18N
        pageBreakToggleButton.setToolTipText(resourceMap.getString("pageBreakToggleButton.toolTipText")); // NOI18N
        pageBreakToggleButton.setFocusable(false);
        pageBreakToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pageBreakToggleButton.setName("pageBreakToggleButton"); // NOI18N
        pageBreakToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pageBreakToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pageBreakToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(pageBreakToggleButton);

        jLabel8.setText(resourceMap.getString("jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N
        rightToolBar.add(jLabel8);

        jSeparator9.setName("jSeparator9"); // NOI18N
        rightToolBar.add(jSeparator9);

        jLabel14.setText(resourceMap.getString("jLabel14.text")); // NOI18N
        jLabel14.setName("jLabel14"); // NOI18N
        rightToolBar.add(jLabel14);

        addTextToggleButton.setIcon(resourceMap.getIcon("addTextToggleButton.icon")); // NOI18N
        addTextToggleButton.setToolTipText(resourceMap.getString("addTextToggleButton.toolTipText")); // NOI18N
        addTextToggleButton.setFocusable(false);
        addTextToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addTextToggleButton.setName("addTextToggleButton"); // NOI18N
        addTextToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addTextToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTextToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(addTextToggleButton);

        jLabel26.setText(resourceMap.getString("jLabel26.text")); // NOI18N
        jLabel26.setName("jLabel26"); // NOI18N
        rightToolBar.add(jLabel26);

        addImageToggleButton.setIcon(resourceMap.getIcon("addImageToggleButton.icon")); // NOI18N
        addImageToggleButton.setToolTipText(resourceMap.getString("addImageToggleButton.toolTipText")); // NOI18N
        addImageToggleButton.setFocusable(false);
        addImageToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addImageToggleButton.setName("addImageToggleButton"); // NOI18N
        addImageToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addImageToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addImageToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(addImageToggleButton);

        jLabel27.setText(resourceMap.getString("jLabel27.text")); // NOI18N
        jLabel27.setName("jLabel27"); // NOI18N
        rightToolBar.add(jLabel27);

        personToggleButton.setIcon(resourceMap.getIcon("personToggleButton.icon")); // NOI18N
        personToggleButton.setToolTipText(resourceMap.getString("personToggleButton.toolTipText")); // NOI18N
        personToggleButton.setFocusable(false);
        personToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        personToggleButton.setName("personToggleButton"); // NOI18N
        personToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        personToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                personToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(personToggleButton);

        linkToggleButton.setText(resourceMap.getString("linkToggleButton.text")); // NOI18N
        linkToggleButton.setFocusable(false);
        linkToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        linkToggleButton.setName("linkToggleButton"); // NOI18N
        linkToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        linkToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(linkToggleButton);

        jLabel28.setText(resourceMap.getString("jLabel28.text")); // NOI18N
        jLabel28.setName("jLabel28"); // NOI18N
        rightToolBar.add(jLabel28);

        backgroundButton.setIcon(resourceMap.getIcon("backgroundButton.icon")); // NOI18N
        backgroundButton.setToolTipText(resourceMap.getString("backgroundButton.toolTipText")); // NOI18N
        backgroundButton.setFocusable(false);
        backgroundButton.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        backgroundButton.setName("backgroundButton"); // NOI18N
        backgroundButton.setOpaque(false);
        backgroundButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        backgroundButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                backgroundButtonMouseClicked(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                backgroundButtonMouseReleased(evt);
            }
        });
        rightToolBar.add(backgroundButton);

        jLabel9.setText(resourceMap.getString("jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N
        rightToolBar.add(jLabel9);

        jSeparator7.setName("jSeparator7"); // NOI18N
        rightToolBar.add(jSeparator7);

        jLabel15.setText(resourceMap.getString("jLabel15.text")); // NOI18N
        jLabel15.setName("jLabel15"); // NOI18N
        rightToolBar.add(jLabel15);

        // Pan and select are exclusive, and select starts selected to match actionType's initial
        // "select".
        buttonGroup1.add(panToggleButton);
        panToggleButton.setIcon(resourceMap.getIcon("panToggleButton.icon")); // NOI18N
        panToggleButton.setToolTipText(resourceMap.getString("panToggleButton.toolTipText")); // NOI18N
        panToggleButton.setFocusable(false);
        panToggleButton.setName("panToggleButton"); // NOI18N
        panToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        panToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                panToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(panToggleButton);

        jLabel29.setText(resourceMap.getString("jLabel29.text")); // NOI18N
        jLabel29.setName("jLabel29"); // NOI18N
        rightToolBar.add(jLabel29);

        buttonGroup1.add(selectToggleButton);
        selectToggleButton.setIcon(resourceMap.getIcon("selectToggleButton.icon")); // NOI18N
        selectToggleButton.setSelected(true);
        selectToggleButton.setToolTipText(resourceMap.getString("selectToggleButton.toolTipText")); // NOI18N
        selectToggleButton.setFocusable(false);
        selectToggleButton.setName("selectToggleButton"); // NOI18N
        selectToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        selectToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectToggleButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(selectToggleButton);

        jLabel10.setText(resourceMap.getString("jLabel10.text")); // NOI18N
        jLabel10.setName("jLabel10"); // NOI18N
        rightToolBar.add(jLabel10);

        jSeparator2.setName("jSeparator2"); // NOI18N
        rightToolBar.add(jSeparator2);

        jLabel16.setText(resourceMap.getString("jLabel16.text")); // NOI18N
        jLabel16.setName("jLabel16"); // NOI18N
        rightToolBar.add(jLabel16);

        fitButton.setIcon(resourceMap.getIcon("fitButton.icon")); // NOI18N
        fitButton.setToolTipText(resourceMap.getString("fitButton.toolTipText")); // NOI18N
        fitButton.setFocusable(false);
        fitButton.setName("fitButton"); // NOI18N
        fitButton.setOpaque(false);
        fitButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fitButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(fitButton);

        jLabel30.setText(resourceMap.getString("jLabel30.text")); // NOI18N
        jLabel30.setName("jLabel30"); // NOI18N
        rightToolBar.add(jLabel30);

        fullButton.setIcon(resourceMap.getIcon("fullButton.icon")); // NOI18N
        fullButton.setToolTipText(resourceMap.getString("fullButton.toolTipText")); // NOI18N
        fullButton.setFocusable(false);
        fullButton.setName("fullButton"); // NOI18N
        fullButton.setOpaque(false);
        fullButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fullButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fullButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(fullButton);

        jLabel11.setText(resourceMap.getString("jLabel11.text")); // NOI18N
        jLabel11.setName("jLabel11"); // NOI18N
        rightToolBar.add(jLabel11);

        jSeparator3.setName("jSeparator3"); // NOI18N
        rightToolBar.add(jSeparator3);

        jLabel17.setText(resourceMap.getString("jLabel17.text")); // NOI18N
        jLabel17.setName("jLabel17"); // NOI18N
        rightToolBar.add(jLabel17);

        zoomoutButton.setIcon(resourceMap.getIcon("zoomoutButton.icon")); // NOI18N
        zoomoutButton.setFocusable(false);
        zoomoutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        zoomoutButton.setName("zoomoutButton"); // NOI18N
        zoomoutButton.setOpaque(false);
        zoomoutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        zoomoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomoutButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(zoomoutButton);

        // Range -30 to 10 with 0 as the starting value, the same value fullButton sends; the zoom
        // buttons step by 3 within this range.
        zoomSlider.setMaximum(10);
        zoomSlider.setMinimum(-30);
        zoomSlider.setSnapToTicks(true);
        zoomSlider.setValue(0);
        zoomSlider.setMaximumSize(new java.awt.Dimension(100, 23));
        zoomSlider.setName("zoomSlider"); // NOI18N
        zoomSlider.setOpaque(false);
        zoomSlider.setPreferredSize(new java.awt.Dimension(100, 23));
        zoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });
        rightToolBar.add(zoomSlider);

        zoominButton.setIcon(resourceMap.getIcon("zoominButton.icon")); // NOI18N
        zoominButton.setFocusable(false);
        zoominButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        zoominButton.setName("zoominButton"); // NOI18N
        zoominButton.setOpaque(false);
        zoominButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        zoominButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoominButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(zoominButton);

        jLabel12.setText(resourceMap.getString("jLabel12.text")); // NOI18N
        jLabel12.setName("jLabel12"); // NOI18N
        rightToolBar.add(jLabel12);

        jSeparator4.setName("jSeparator4"); // NOI18N
        rightToolBar.add(jSeparator4);

        jLabel18.setText(resourceMap.getString("jLabel18.text")); // NOI18N
        jLabel18.setName("jLabel18"); // NOI18N
        rightToolBar.add(jLabel18);

        pageSetupButton.setIcon(resourceMap.getIcon("pageSetupButton.icon")); // NOI18N
        pageSetupButton.setToolTipText(resourceMap.getString("pageSetupButton.toolTipText")); // NOI18N
        pageSetupButton.setFocusable(false);
        pageSetupButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pageSetupButton.setName("pageSetupButton"); // NOI18N
        pageSetupButton.setOpaque(false);
        pageSetupButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pageSetupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pageSetupButtonActionPerformed(evt);
            }
        });
        rightToolBar.add(pageSetupButton);

        jLabel31.setText(resourceMap.getString("jLabel31.text")); // NOI18N
        jLabel31.setName("jLabel31"); // NOI18N
        rightToolBar.add(jLabel31);

        // Editable, so a typed percentage is possible; it starts at index 9, "100%".
        scaleComboBox.setEditable(true);
        scaleComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "10%", "20%", "25%", "30%", "50%", "60%", "75%", "80%", "90%", "100%", "200%", "Fit to page" }));
        scaleComboBox.setSelectedIndex(9);
        scaleComboBox.setMaximumSize(new java.awt.Dimension(100, 32767));
        scaleComboBox.setName("scaleComboBox"); // NOI18N
        scaleComboBox.setOpaque(false);
        scaleComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleComboBoxActionPerformed(evt);
            }
        });
        rightToolBar.add(scaleComboBox);

        jLabel20.setText(resourceMap.getString("jLabel20.text")); // NOI18N
        jLabel20.setName("jLabel20"); // NOI18N
        rightToolBar.add(jLabel20);

        // rightToolBar holds the tools against the right edge, and leftToolBar in the centre takes
        // the remaining width for titleLabel.
        contentToolbarPanel.add(rightToolBar, java.awt.BorderLayout.EAST);

        leftToolBar.setFloatable(false);
        leftToolBar.setRollover(true);
        leftToolBar.setName("leftToolBar"); // NOI18N
        leftToolBar.setOpaque(false);
        leftToolBar.setPreferredSize(new java.awt.Dimension(2, 25));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setToolTipText(resourceMap.getString("jLabel1.toolTipText")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        leftToolBar.add(jLabel1);

        titleLabel.setFont(resourceMap.getFont("titleLabel.font")); // NOI18N
        titleLabel.setForeground(resourceMap.getColor("titleLabel.foreground")); // NOI18N
        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        titleLabel.setName("titleLabel"); // NOI18N
        leftToolBar.add(titleLabel);

        contentToolbarPanel.add(leftToolBar, java.awt.BorderLayout.CENTER);

        contentPanel.add(contentToolbarPanel, java.awt.BorderLayout.PAGE_START);

        splitPane.setRightComponent(contentPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Swaps the left form between the generation form for "New" and the saved list for "Saved",
     * disables the chart toolbar and passes the command to controller.setPublicationType.
     * formPanel is emptied first, so a command matching neither leaves it empty; updateUI makes
     * the new child appear.
     */
    private void chartToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chartToggleButtonActionPerformed

        String command = evt.getActionCommand();

        formPanel.removeAll();

        // Starting a new chart clears the title label and the open and delete buttons; edit is
        // switched off by the enableChartToolBar call below.
        if ("New".equals(command)) {
            setTitle("");
            openButton.setEnabled(false);
            deleteButton.setEnabled(false);
            formPanel.add(newPanel, BorderLayout.CENTER);
        } else if ("Saved".equals(command)) {

            // Any old selection is dropped, so valueChanged disables the list buttons until a
            // chart is picked.
            chartList.clearSelection();
            formPanel.add(existingPanel, BorderLayout.CENTER);

        }

        enableChartToolBar(false);
        controller.setPublicationType(command);
        formPanel.updateUI();

    }//GEN-LAST:event_chartToggleButtonActionPerformed

    /**
     * An empty title area stops generation with an error dialog. Otherwise generateChart runs
     * before the title area is cleared, so anything read from the form during that call still sees
     * the title; doClick then switches to the saved list by running
     * chartToggleButtonActionPerformed with "Saved".
     */
    private void generateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_generateButtonActionPerformed

        if (chartTitleTextArea.getText().isEmpty()) {
            JOptionPane.showMessageDialog(null, "Please enter a chart title.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        controller.generateChart();
        chartTitleTextArea.setText("");
        savedToggleButton.doClick();

    }//GEN-LAST:event_generateButtonActionPerformed

    /**
     * Item events fire for both the deselected and the selected entry, so updateFormStatus runs
     * twice per change; each run derives the same state from the current selections.
     */
    private void generationComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_generationComboBoxItemStateChanged

        updateFormStatus();

    }//GEN-LAST:event_generationComboBoxItemStateChanged

    private void chartTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chartTypeComboBoxItemStateChanged

        updateFormStatus();

    }//GEN-LAST:event_chartTypeComboBoxItemStateChanged

    /**
     * Clicking pan while already panning changes nothing and does not call the controller.
     */
    private void panToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_panToggleButtonActionPerformed

        if (!"pan".equals(actionType)) {
            actionType = "pan";
            controller.setSceneActionType(actionType);
        }

    }//GEN-LAST:event_panToggleButtonActionPerformed

    /**
     * Also reached through doClick from the text and person tools; the controller hears about it
     * only when the mode was "pan".
     */
    private void selectToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectToggleButtonActionPerformed

        if (!"select".equals(actionType)) {
            actionType = "select";
            controller.setSceneActionType(actionType);
        }

    }//GEN-LAST:event_selectToggleButtonActionPerformed

    private void fitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fitButtonActionPerformed

        controller.setFitToCanvas();

    }//GEN-LAST:event_fitButtonActionPerformed

    /**
     * Sends zoom level 0, the slider's starting value, straight to the controller without moving
     * the slider; the slider follows only if a "Zoom" change then comes back through
     * modelPropertyChange.
     */
    private void fullButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fullButtonActionPerformed

        controller.changeZoom(0, null);

    }//GEN-LAST:event_fullButtonActionPerformed

    private void pdfButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pdfButtonActionPerformed

        controller.exportAsPDF();

    }//GEN-LAST:event_pdfButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed

        controller.saveChartAction();

    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Fires on every value change, from dragging, the zoom buttons or modelPropertyChange; while
     * dragging, every intermediate value is sent.
     */
    private void zoomSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_zoomSliderStateChanged

        controller.changeZoom(zoomSlider.getValue(), null);

    }//GEN-LAST:event_zoomSliderStateChanged

    /**
     * Passes the selected row; valueChanged enables the delete button only while a row is
     * selected.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed

        controller.deleteChart(chartList.getSelectedIndex());

    }//GEN-LAST:event_deleteButtonActionPerformed

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed

        controller.selectIndividual();

    }//GEN-LAST:event_selectButtonActionPerformed

    private void backgroundButtonMouseClicked(MouseEvent evt) {//GEN-FIRST:event_backgroundButtonMouseClicked

    }//GEN-LAST:event_backgroundButtonMouseClicked

    private void colorMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_colorMenuItemActionPerformed

        controller.setBackgroundColour();

    }//GEN-LAST:event_colorMenuItemActionPerformed

    private void browseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseMenuItemActionPerformed

        controller.browseBackgroundImage();

    }//GEN-LAST:event_browseMenuItemActionPerformed

    private void selectMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectMenuItemActionPerformed

        controller.selectExistingImage(ChartController.ExistingImageType.BACKGROUND);

    }//GEN-LAST:event_selectMenuItemActionPerformed

    /**
     * All four style items call the same controller method without an argument; when an item's
     * action fires, buttonGroup2 already holds the new selection, so getImageStyle reports the
     * chosen style.
     */
    private void tileCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tileCheckBoxMenuItemActionPerformed

        controller.setImageBackgroundStyle();

    }//GEN-LAST:event_tileCheckBoxMenuItemActionPerformed

    private void centreCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_centreCheckBoxMenuItemActionPerformed

        controller.setImageBackgroundStyle();

    }//GEN-LAST:event_centreCheckBoxMenuItemActionPerformed

    private void fitCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fitCheckBoxMenuItemActionPerformed

        controller.setImageBackgroundStyle();

    }//GEN-LAST:event_fitCheckBoxMenuItemActionPerformed

    private void stretchCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stretchCheckBoxMenuItemActionPerformed

        controller.setImageBackgroundStyle();

    }//GEN-LAST:event_stretchCheckBoxMenuItemActionPerformed

    /**
     * A disabled button still receives mouse events, so the popup is guarded by isEnabled; it
     * opens directly below the button, at x 0 and y equal to the button's height.
     */
    private void backgroundButtonMouseReleased(MouseEvent evt) {//GEN-FIRST:event_backgroundButtonMouseReleased

        if (backgroundButton.isEnabled()) {
            backgroundPopupMenu.show(evt.getComponent(), 0, backgroundButton.getHeight());
        }

    }//GEN-LAST:event_backgroundButtonMouseReleased

    private void showButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showButtonActionPerformed

        toggleLeftPanel(false);

    }//GEN-LAST:event_showButtonActionPerformed

    private void hideButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hideButtonActionPerformed

        toggleLeftPanel(true);

    }//GEN-LAST:event_hideButtonActionPerformed

    /**
     * Passes the selected row to controller.setSelectedListIndex, the same call a double-click on
     * the list makes.
     */
    private void openButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed

        controller.setSelectedListIndex(chartList.getSelectedIndex());

    }//GEN-LAST:event_openButtonActionPerformed

    private void noBackgroundMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_noBackgroundMenuItemActionPerformed

        controller.clearBackground();

    }//GEN-LAST:event_noBackgroundMenuItemActionPerformed

    /**
     * If the controller says the selected chart cannot be edited as it stands, it is opened first
     * through setSelectedListIndex; the edit dialog is launched in both cases.
     */
    private void editChartButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editChartButtonActionPerformed

        if (!controller.canEditChart(chartList.getSelectedIndex())) {
            controller.setSelectedListIndex(chartList.getSelectedIndex());
        }

        controller.launchEditDialog();

    }//GEN-LAST:event_editChartButtonActionPerformed

    /**
     * Clicking selectToggleButton first puts the scene in select mode, telling the controller only
     * if it was panning; then the text tool's new state is passed on, true when it has just been
     * pressed and false when released.
     */
    private void addTextToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addTextToggleButtonActionPerformed

        selectToggleButton.doClick();

        controller.addText(addTextToggleButton.isSelected());

    }//GEN-LAST:event_addTextToggleButtonActionPerformed

    /**
     * Only opens the browse or select menu under the button; the toggle's selected state is not
     * sent to the controller here.
     */
    private void addImageToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addImageToggleButtonActionPerformed

        addImagePopupMenu.show(addImageToggleButton, 0, addImageToggleButton.getHeight());

    }//GEN-LAST:event_addImageToggleButtonActionPerformed

    /**
     * Runs the "Print Setup" action of the AppController registered in Config.controllers with
     * this event, then sends the current page-break state to the controller again so it is applied
     * after any page setup change.
     */
    private void pageSetupButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pageSetupButtonActionPerformed

        AppController appController = (AppController) Config.controllers.get("AppController");
        appController.getAction("Print Setup").actionPerformed(evt);
        controller.setPageBreakBackground(pageBreakToggleButton.isSelected());

    }//GEN-LAST:event_pageSetupButtonActionPerformed

    private void gridToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gridToggleButtonActionPerformed

        controller.setGridBackground(gridToggleButton.isSelected());

    }//GEN-LAST:event_gridToggleButtonActionPerformed

    /**
     * The scale choice goes with page breaks, so it appears and disappears with this toggle,
     * matching enableChartToolBar.
     */
    private void pageBreakToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pageBreakToggleButtonActionPerformed

        controller.setPageBreakBackground(pageBreakToggleButton.isSelected());
        scaleComboBox.setVisible(pageBreakToggleButton.isSelected());

    }//GEN-LAST:event_pageBreakToggleButtonActionPerformed

    private void snapToGridToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_snapToGridToggleButtonActionPerformed

        controller.setSnapToGrid(snapToGridToggleButton.isSelected());

    }//GEN-LAST:event_snapToGridToggleButtonActionPerformed

    /**
     * If the saved list is already showing, a dialog explains how to open a chart; otherwise the
     * Saved toggle is clicked, switching the left side to the list.
     */
    private void recentChartsToOpenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_recentChartsToOpenButtonActionPerformed

        if (savedToggleButton.isSelected()) {
            JOptionPane.showMessageDialog(null, "Please double click a chart from the list on the left to open it.", "Information", JOptionPane.INFORMATION_MESSAGE);
        } else {
            savedToggleButton.doClick();
        }

    }//GEN-LAST:event_recentChartsToOpenButtonActionPerformed

    /**
     * If the generation form is already showing, a dialog points to it; otherwise the New toggle
     * is clicked, switching the left side to the form.
     */
    private void createANewChartButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createANewChartButtonActionPerformed

        if (newToggleButton.isSelected()) {
            JOptionPane.showMessageDialog(null, "Please generate a chart from the chart setup panel on the left.", "Information", JOptionPane.INFORMATION_MESSAGE);
        } else {
            newToggleButton.doClick();
        }

    }//GEN-LAST:event_createANewChartButtonActionPerformed

    private void includeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_includeButtonActionPerformed

        controller.launchIncludeFactTypeDialog();

    }//GEN-LAST:event_includeButtonActionPerformed

    private void personToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_personToggleButtonActionPerformed

        // If 'Person' gets selected, display popup
        if (personToggleButton.isSelected()) {
            // Switch the scene to select mode before adding the person
            selectToggleButton.doClick();
            controller.addPerson(true);
            addPersonPopupMenu.show(personToggleButton, 0, personToggleButton.getHeight());
        } else {
            // Releasing the tool by clicking it again tells the controller to stop adding a
            // person; cancelling the menu does the same through
            // addPersonPopupMenuPopupMenuCanceled.
            controller.addPerson(false);
        }

    }//GEN-LAST:event_personToggleButtonActionPerformed

    private void linkToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_linkToggleButtonActionPerformed

        controller.addLink(linkToggleButton.isSelected());

    }//GEN-LAST:event_linkToggleButtonActionPerformed

    /**
     * Reverses the start made in personToggleButtonActionPerformed: the tool is unselected and the
     * controller is told to stop adding a person.
     */
    private void addPersonPopupMenuPopupMenuCanceled(PopupMenuEvent evt) {//GEN-FIRST:event_addPersonPopupMenuPopupMenuCanceled

        personToggleButton.setSelected(false);
        controller.addPerson(false);

    }//GEN-LAST:event_addPersonPopupMenuPopupMenuCanceled

    private void addNewMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNewMenuItemActionPerformed

        controller.createEmptyIndividualChartWidget();

    }//GEN-LAST:event_addNewMenuItemActionPerformed

    private void restoreMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreMenuItemActionPerformed

        controller.restore();

    }//GEN-LAST:event_restoreMenuItemActionPerformed

    /**
     * When a value is typed and Enter pressed, the combo selects it, firing "comboBoxChanged", and
     * also fires "comboBoxEdited"; only the first is passed on, so each change reaches
     * controller.contentScale once. The text is trimmed, so " 75% " is sent as "75%".
     */
    private void scaleComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleComboBoxActionPerformed

        if ("comboBoxEdited".equals(evt.getActionCommand())) {
            // Do nothing
        } else {
            controller.contentScale(scaleComboBox.getSelectedItem().toString().trim());
        }

    }//GEN-LAST:event_scaleComboBoxActionPerformed

    /**
     * Steps zoom in by 3 and stops at the maximum of 10: from 5 the slider goes to 8, from 9 it
     * goes to 10 rather than 12, and at 10 nothing happens. The slider change reaches the
     * controller through zoomSliderStateChanged.
     */
    private void zoominButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoominButtonActionPerformed

        if (zoomSlider.getValue() != zoomSlider.getMaximum()) {
            int newValue = zoomSlider.getValue() + 3;
            if (zoomSlider.getMaximum() < newValue) {
                newValue = zoomSlider.getMaximum();
            }
            zoomSlider.setValue(newValue);
        }

    }//GEN-LAST:event_zoominButtonActionPerformed

    /**
     * Mirrors zoominButtonActionPerformed: steps out by 3 down to -30, so -28 becomes -30 rather
     * than -31, and at -30 nothing happens.
     */
    private void zoomoutButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomoutButtonActionPerformed

        if (zoomSlider.getValue() != zoomSlider.getMinimum()) {
            int newValue = zoomSlider.getValue() - 3;
            if (zoomSlider.getMinimum() > newValue) {
                newValue = zoomSlider.getMinimum();
            }
            zoomSlider.setValue(newValue);
        }

    }//GEN-LAST:event_zoomoutButtonActionPerformed

    private void addImagePopupMenuBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addImagePopupMenuBrowseActionPerformed

        controller.setForegroundImage(new Point(0, 0));

    }//GEN-LAST:event_addImagePopupMenuBrowseActionPerformed

    private void addImagePopupMenuSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addImagePopupMenuSelectActionPerformed

        controller.selectExistingImage(ChartController.ExistingImageType.FOREGROUND);

    }//GEN-LAST:event_addImagePopupMenuSelectActionPerformed

    private void containerPanelAncestorAdded(AncestorEvent evt) {//GEN-FIRST:event_containerPanelAncestorAdded
    }//GEN-LAST:event_containerPanelAncestorAdded

    /**
     * A double-click opens the chart under the pointer; because of the locationToIndex override in
     * initComponents, a double-click below the last row passes -1.
     */
    public void mouseClicked(MouseEvent e) {

        if (e.getClickCount() == 2) {
            JList list = (JList) e.getSource();
            int index = list.locationToIndex(e.getPoint());
            controller.setSelectedListIndex(index);
        }

    }

    /**
     * Popup triggers are checked on both press and release because platforms differ on which of
     * the two carries the trigger flag.
     */
    public void mousePressed(MouseEvent e) {

        showPopup(e);

    }

    /**
     * Selects the row under the pointer first, so the list and its buttons reflect the chart the
     * menu acts on, then builds a new ChartPopupMenu for that index and shows it at the click
     * point.
     */
    public void showPopup(MouseEvent e) {

        if (e.isPopupTrigger()) {
            JList list = (JList) e.getSource();
            int index = list.locationToIndex(e.getPoint());
            list.setSelectedIndex(index);
            ChartPopupMenu popup = new ChartPopupMenu(controller, index);
            popup.show(list, e.getX(), e.getY());
        }

    }

    public void mouseReleased(MouseEvent e) {

        showPopup(e);

    }

    public void mouseEntered(MouseEvent e) {
        // Do nothing
    }

    public void mouseExited(MouseEvent e) {
        // Do nothing
    }

    /**
     * A JSlider that can sit in a menu. As a MenuElement it receives mouse events from
     * MenuSelectionManager while the menu is open, and it hands them to the slider UI's own track
     * listener so pressing and dragging move the knob inside the menu.
     */
    private class SliderMenuItem extends JSlider implements MenuElement {

        /**
         * Track listener of the installed slider UI, found in the constructor; it stays null if no
         * listener matched, and then all mouse events are dropped.
         */
        private BasicSliderUI.TrackListener uiListener;

        public SliderMenuItem() {

            super();

            // Frames the slider in an "Opacity" titled border with 10 pixels of padding inside it.
            setBorder(new CompoundBorder(new TitledBorder("Opacity"), new EmptyBorder(10, 10, 10, 10)));

            // Range 0 to 250 with ticks every 10 and snapping, so a release between ticks settles
            // on the nearest multiple of 10, e.g. 137 becomes 140; it starts at 0.
            setMajorTickSpacing(20);
            setMinorTickSpacing(10);
            setMaximum(250);
            setMinimum(0);
            setSnapToTicks(true);
            setValue(0);
            setFocusable(false);

            // The slider stops painting its own background only when Config.os contains "win" and
            // Config.osVersion starts with "5.1"; elsewhere it keeps its default opacity.
            if (Config.os.indexOf("win") >= 0 && Config.osVersion.startsWith("5.1")) {
                setOpaque(false);
            }

            // Find event dispatcher used by JSlider (a BasicSliderUI.TrackListener)
            MouseListener[] ml = this.getMouseListeners();
            // The listener is chosen by a class name containing "Track" and cast to
            // BasicSliderUI.TrackListener, so this relies on the installed slider UI being built
            // on BasicSliderUI; the first match wins.
            for (MouseListener l : ml) {
                if (l.getClass().getName().contains("Track")) {
                    uiListener = (BasicSliderUI.TrackListener) l;
                    break;
                }
            }

        }

        /**
         * Called by MenuSelectionManager while the menu is open; the path and manager are not
         * needed, so it delegates to the single-argument version.
         */
        public void processMouseEvent(MouseEvent e, MenuElement[] path,
                MenuSelectionManager manager) {
            processMouseEvent(e);
        }

        /**
         * Also overrides Component.processMouseEvent, so mouse events delivered to the slider
         * outside menu dispatch take the same route instead of reaching its registered mouse
         * listeners. Press, release and drag go to the matching track listener method; clicks and
         * other ids not listed are dropped.
         */
        public void processMouseEvent(MouseEvent e) {

            if (uiListener == null) {
                return;
            }

            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    uiListener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    uiListener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                case MouseEvent.MOUSE_ENTERED:
                    uiListener.mouseExited(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    uiListener.mouseDragged(e);
                    break;
            }

        }

        public void processKeyEvent(KeyEvent e, MenuElement[] path,
                MenuSelectionManager manager) {
            // Ignore
        }

        public void menuSelectionChanged(boolean isIncluded) {
            // Ignore
        }

        /**
         * No submenu: an empty array tells the menu system that the selection path ends at this
         * element.
         */
        public MenuElement[] getSubElements() {
            return new MenuElement[0];
        }

        /**
         * The slider itself is the component placed in the menu and given to the menu system.
         */
        public Component getComponent() {
            return this;
        }

    }

    /**
     * The toolkit listener sees every mouse press, release, click, enter and exit in the
     * application and keeps only those whose component is the panel or lies inside it; each of
     * those is passed to getEditPopup.
     */
    private void addGlobalJPanelListen(final JPanel panel) {

        // Empty listener so the panel receives mouse events
        panel.addMouseListener(new MouseAdapter() {
        });

        // Global JPanel Listener for Edit Action
        getToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    Component com = me.getComponent();
                    if (SwingUtilities.isDescendingFrom(com, panel)) {
                        getEditPopup(me, com);
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);

    }

    /**
     * Shows the edit menu only for single right-button events that are not flagged as popup
     * triggers, first moving focus to the clicked component; a new EditPopupMenu is built each
     * time and opened at the pointer position.
     */
    private void getEditPopup(MouseEvent evt, Component com) {

        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            if (!evt.isPopupTrigger()) {
                com.requestFocusInWindow();
                EditPopupMenu popup = new EditPopupMenu();
                popup.show(com, evt.getX(), evt.getY());
            }
        }

    }

}
