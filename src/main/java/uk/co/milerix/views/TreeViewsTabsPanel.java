/*
 * Swing panel that shows nine tree views as tabs, plus a bottom status bar with buttons to hide or
 * show a left panel, a zoom slider and a generation slider. Each tab holds a CardLayout panel
 * wrapping one scroll pane. User input goes out to the TreeViewTabController: tab changes, zoom
 * changes and released generation drags. Model changes come back through modelPropertyChange,
 * which syncs slider values and visibility and calls controller.index(). getScrollPane,
 * getViewPanel and triggerView all depend on the tab order built in initComponents, so changing
 * that order means changing all three.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.TreeViewController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.views.custom.CustomStatusBar;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;
import uk.co.milerix.views.custom.SpacedTabbedPaneUI;

public class TreeViewsTabsPanel extends AbstractViewPanel {

    /**
     * Receives view, zoom and generation changes from this panel, and is asked to re-index after
     * Generation or View model changes.
     */
    private TreeViewTabController controller;
    private ButtonGroup buttonGroup;
    private JLabel generationLabel;
    private JSlider generationSlider;
    private JLabel generationValueLabel;
    private JButton hideButton;
    private JLabel jLabel10;
    private JLabel jLabel3;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JToolBar.Separator jSeparator1;
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    private JToolBar sceneToolBar;
    private JScrollPane scrollPanel;
    private JScrollPane scrollPanel1;
    private JScrollPane scrollPanel2;
    private JScrollPane scrollPanel3;
    private JScrollPane scrollPanel4;
    private JScrollPane scrollPanel5;
    private JScrollPane scrollPanel6;
    private JScrollPane scrollPanel7;
    private JScrollPane scrollPanel8;
    private JButton showButton;
    private JLabel spaceLabel;
    private JSplitPaneWithZeroSizeDivider splitPanel;
    private JPanel viewPanel;
    private JPanel viewPanel1;
    private JPanel viewPanel2;
    private JPanel viewPanel3;
    private JPanel viewPanel4;
    private JPanel viewPanel5;
    private JPanel viewPanel6;
    private JPanel viewPanel7;
    private JPanel viewPanel8;
    private JLabel zoomLabel;
    private JSlider zoomSlider;

    /**
     * initComponents must run first, because every widget field is null until it has built them.
     */
    public TreeViewsTabsPanel(TreeViewTabController controller) {
        this.controller = controller;
        initComponents();

        // On Mac the button borders are dropped and both slider labels get a small black Lucida
        // Grande font, replacing the font and colour set from the resource map.
        if (Config.isMac) {
            Font font = new Font("Lucida Grande", Font.PLAIN, 11);
            hideButton.setBorderPainted(false);
            showButton.setBorderPainted(false);
            zoomLabel.setFont(font);
            zoomLabel.setForeground(Color.black);
            generationLabel.setFont(font);
            generationLabel.setForeground(Color.black);
        }

        // Starts with only the hide button showing. toggleShowAndHideButton keeps exactly one of
        // the two buttons visible after that.
        showButton.setVisible(false);
    }

    public void initFocus() {
    }

    /**
     * Shows or hides both slider groups together, each with its label. The generation group also
     * includes its value label.
     */
    private void setSlidersVisible(boolean enable) {
        setGenerationVisible(enable);
        setZoomVisible(enable);
    }

    private void setZoomVisible(boolean enable) {
        zoomSlider.setVisible(enable);
        zoomLabel.setVisible(enable);
    }

    private void setGenerationVisible(boolean enable) {
        generationSlider.setVisible(enable);
        generationLabel.setVisible(enable);
        generationValueLabel.setVisible(enable);
    }

    /**
     * Resets to the defaults: zoom 0, generation 4, both sliders shown. A changed zoom value fires
     * zoomSliderStateChanged and so reaches controller.changeZoom. A changed generation value only
     * refreshes its label, because the controller hears about generation on mouse release only.
     */
    public void init() {
        setSlidersVisible(true);
        zoomSlider.setValue(0);
        generationSlider.setValue(4);
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        // The slider is set only when it differs from the model. Setting it updates
        // generationValueLabel through the change listener but does not call changeGeneration, so
        // this does not feed back into the model.
        if (evt.getPropertyName().equals("Generation")) {
            int newIntegerValue = ((Integer) evt.getNewValue()).intValue();
            if (Integer.valueOf(generationSlider.getValue()).intValue() != newIntegerValue) {
                generationSlider.setValue(newIntegerValue);
            }
            controller.index();
        } else if (evt.getPropertyName().equals("View")) {
            // Family hides both sliders. Relationship and Full keep zoom but hide the generation
            // controls. Every other view shows both, for example Pedigree or Fan.
            String newViewValue = (String) evt.getNewValue();
            if (!"Family".equals(newViewValue)) {
                setSlidersVisible(true);
                if ("Relationship".equals(newViewValue) || "Full".equals(newViewValue)) {
                    setGenerationVisible(false);
                }
            } else {
                setSlidersVisible(false);
            }
            controller.index();
        } else if (evt.getPropertyName().equals("Zoom")) {
            Integer newZoomValue = (Integer) evt.getNewValue();
            if (Integer.valueOf(zoomSlider.getValue()) != newZoomValue) {
                zoomSlider.setValue(newZoomValue.intValue());
            }
        }
    }

    /**
     * Maps the selected tab index to its scroll pane, in the tab order from initComponents. The
     * default branch covers index 8 (Circle) and also -1 when no tab is selected.
     */
    public JScrollPane getScrollPane() {
        JScrollPane scrollPane;
        int panel = jTabbedPane1.getSelectedIndex();
        switch (panel) {
            case 0:
                scrollPane = scrollPanel;
                break;
            case 1:
                scrollPane = scrollPanel1;
                break;
            case 2:
                scrollPane = scrollPanel2;
                break;
            case 3:
                scrollPane = scrollPanel3;
                break;
            case 4:
                scrollPane = scrollPanel4;
                break;
            case 5:
                scrollPane = scrollPanel5;
                break;
            case 6:
                scrollPane = scrollPanel6;
                break;
            case 7:
                scrollPane = scrollPanel7;
                break;
            default:
                scrollPane = scrollPanel8;
                break;
        }
        return scrollPane;
    }

    /**
     * Same index-to-component mapping as getScrollPane, returning the CardLayout panel that holds
     * that scroll pane. An index of -1 also falls to viewPanel8.
     */
    public JPanel getViewPanel() {
        JPanel viewPanelTmp;
        int panel = jTabbedPane1.getSelectedIndex();
        switch (panel) {
            case 0:
                viewPanelTmp = viewPanel;
                break;
            case 1:
                viewPanelTmp = viewPanel1;
                break;
            case 2:
                viewPanelTmp = viewPanel2;
                break;
            case 3:
                viewPanelTmp = viewPanel3;
                break;
            case 4:
                viewPanelTmp = viewPanel4;
                break;
            case 5:
                viewPanelTmp = viewPanel5;
                break;
            case 6:
                viewPanelTmp = viewPanel6;
                break;
            case 7:
                viewPanelTmp = viewPanel7;
                break;
            default:
                viewPanelTmp = viewPanel8;
                break;
        }
        return viewPanelTmp;
    }

    /**
     * Returns the selected tab's title trimmed, or an empty string when the index is -1 (no tab
     * selected).
     */
    public String getSelectedView() {
        String selectedView = "";
        int index = jTabbedPane1.getSelectedIndex();
        if (index != -1) {
            selectedView = jTabbedPane1.getTitleAt(index);
        }
        return selectedView.trim();
    }

    /**
     * Matches the name case-insensitively to a tab index. Any unrecognised name selects index 8
     * (Circle), and a null type throws NullPointerException. Changing the selection fires
     * jTabbedPane1StateChanged, which sends the tab title to changeView. The explicit changeView
     * call below still notifies the controller when the tab was already selected and no change
     * event fires. It also means the controller can receive two calls: first the title
     * ("Pedigree"), then the trimmed argument as given (for example "pedigree").
     */
    public void triggerView(String type) {

        if (type.equalsIgnoreCase("pedigree")) {
            jTabbedPane1.setSelectedIndex(0);
        } else if (type.equalsIgnoreCase("family")) {
            jTabbedPane1.setSelectedIndex(1);
        } else if (type.equalsIgnoreCase("hourglass")) {
            jTabbedPane1.setSelectedIndex(2);
        } else if (type.equalsIgnoreCase("ancestors")) {
            jTabbedPane1.setSelectedIndex(3);
        } else if (type.equalsIgnoreCase("descendants")) {
            jTabbedPane1.setSelectedIndex(4);
        } else if (type.equalsIgnoreCase("relationship")) {
            jTabbedPane1.setSelectedIndex(5);
        } else if (type.equalsIgnoreCase("full")) {
            jTabbedPane1.setSelectedIndex(6);
        } else if (type.equalsIgnoreCase("fan")) {
            jTabbedPane1.setSelectedIndex(7);
        } else {
            jTabbedPane1.setSelectedIndex(8);
        }
        controller.changeView(type.trim());
        getViewPanel().requestFocus();
    }

    /**
     * Builds and wires every widget. Texts, fonts, colours and icons come from the resource map
     * under keys of the form componentName.property.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        jLabel3 = new JLabel();
        splitPanel = new JSplitPaneWithZeroSizeDivider();
        sceneToolBar = new CustomStatusBar();
        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        jLabel9 = new JLabel();
        hideButton = new JButton();
        showButton = new JButton();
        jLabel8 = new JLabel();
        jSeparator1 = new JToolBar.Separator();
        jToolBar2 = new JToolBar();
        spaceLabel = new JLabel();
        zoomLabel = new JLabel();
        zoomSlider = new JSlider();
        jLabel10 = new JLabel();
        generationLabel = new JLabel();
        generationSlider = new JSlider();
        jPanel2 = new JPanel();
        generationValueLabel = new JLabel();
        jTabbedPane1 = new JTabbedPane();
        viewPanel = new JPanel();
        scrollPanel = new JScrollPane();
        viewPanel1 = new JPanel();
        scrollPanel1 = new JScrollPane();
        viewPanel2 = new JPanel();
        scrollPanel2 = new JScrollPane();
        viewPanel3 = new JPanel();
        scrollPanel3 = new JScrollPane();
        viewPanel4 = new JPanel();
        scrollPanel4 = new JScrollPane();
        viewPanel5 = new JPanel();
        scrollPanel5 = new JScrollPane();
        viewPanel6 = new JPanel();
        scrollPanel6 = new JScrollPane();
        viewPanel7 = new JPanel();
        scrollPanel7 = new JScrollPane();
        viewPanel8 = new JPanel();
        scrollPanel8 = new JScrollPane();

        // The resource map is resolved for this class through the application framework's context.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(TreeViewsTabsPanel.class);
        jLabel3.setText(resourceMap.getString("jLabel3.text"));
        jLabel3.setName("jLabel3");
        splitPanel.setBackground(resourceMap.getColor("splitPanel.background"));
        splitPanel.setBorder(null);
        splitPanel.setName("splitPanel");
        setName("Form");
        setOpaque(false);
        setLayout(new BorderLayout());

        // Draws a one-pixel line along the top edge only, separating the status bar from the tabs
        // above it.
        sceneToolBar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("sceneToolBar.border.matteColor")));
        sceneToolBar.setFloatable(false);
        sceneToolBar.setRollover(true);
        sceneToolBar.setMaximumSize(new Dimension(100, 25));
        sceneToolBar.setMinimumSize(new Dimension(100, 25));
        sceneToolBar.setName("sceneToolBar");
        sceneToolBar.setPreferredSize(new Dimension(100, 25));
        jPanel1.setName("jPanel1");
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new BorderLayout());
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1");
        jToolBar1.setOpaque(false);
        jLabel9.setText(resourceMap.getString("jLabel9.text"));
        jLabel9.setName("jLabel9");
        jToolBar1.add(jLabel9);
        // The framework builds this action map from this class's @Action methods. The keys
        // "hideLeftPanel" and "showLeftPanel" must match those method names, otherwise the buttons
        // get no action.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(TreeViewsTabsPanel.class, this);
        hideButton.setAction(actionMap.get("hideLeftPanel"));
        hideButton.setFont(resourceMap.getFont("hideButton.font"));
        hideButton.setIcon(resourceMap.getIcon("hideButton.icon"));
        hideButton.setToolTipText(resourceMap.getString("hideButton.toolTipText"));
        hideButton.setFocusable(false);
        // 0 is SwingConstants.CENTER and 3 is SwingConstants.BOTTOM, so any text is centred
        // horizontally below the icon.
        hideButton.setHorizontalTextPosition(0);
        hideButton.setMaximumSize(new Dimension(25, 25));
        hideButton.setMinimumSize(new Dimension(25, 25));
        hideButton.setName("hideButton");
        hideButton.setOpaque(false);
        hideButton.setPreferredSize(new Dimension(25, 25));
        hideButton.setVerticalTextPosition(3);
        jToolBar1.add(hideButton);
        showButton.setAction(actionMap.get("showLeftPanel"));
        showButton.setIcon(resourceMap.getIcon("showButton.icon"));
        showButton.setToolTipText(resourceMap.getString("showButton.toolTipText"));
        showButton.setFocusable(false);
        showButton.setHorizontalTextPosition(0);
        showButton.setMaximumSize(new Dimension(25, 25));
        showButton.setMinimumSize(new Dimension(25, 25));
        showButton.setName("showButton");
        showButton.setOpaque(false);
        showButton.setPreferredSize(new Dimension(25, 25));
        showButton.setVerticalTextPosition(3);
        jToolBar1.add(showButton);
        jLabel8.setText(resourceMap.getString("jLabel8.text"));
        jLabel8.setName("jLabel8");
        jToolBar1.add(jLabel8);
        jSeparator1.setName("jSeparator1");
        jToolBar1.add(jSeparator1);
        // "West" and "East" are BorderLayout constraint strings, placing the button toolbar on the
        // left and the slider toolbar on the right.
        jPanel1.add(jToolBar1, "West");
        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        jToolBar2.setName("jToolBar2");
        jToolBar2.setOpaque(false);
        spaceLabel.setText(resourceMap.getString("spaceLabel.text"));
        spaceLabel.setName("spaceLabel");
        jToolBar2.add(spaceLabel);
        zoomLabel.setFont(resourceMap.getFont("zoomLabel.font"));
        zoomLabel.setForeground(resourceMap.getColor("zoomLabel.foreground"));
        // 11 is SwingConstants.TRAILING, aligning the zoom label's text toward the slider that
        // follows it.
        zoomLabel.setHorizontalAlignment(11);
        zoomLabel.setText(resourceMap.getString("zoomLabel.text"));
        zoomLabel.setName("zoomLabel");
        jToolBar2.add(zoomLabel);
        // Zoom runs from -10 to 10 in whole steps, with 0 as the neutral starting value that
        // init() restores.
        zoomSlider.setMaximum(10);
        zoomSlider.setMinimum(-10);
        zoomSlider.setMinorTickSpacing(1);
        zoomSlider.setSnapToTicks(true);
        zoomSlider.setValue(0);
        zoomSlider.setFocusable(false);
        zoomSlider.setMaximumSize(new Dimension(200, 20));
        zoomSlider.setMinimumSize(new Dimension(200, 20));
        zoomSlider.setName("zoomSlider");
        zoomSlider.setOpaque(false);
        zoomSlider.setPreferredSize(new Dimension(200, 20));
        // Mouse release is routed to an empty handler. Zoom reaches the controller through the
        // change listener instead.
        zoomSlider.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent evt) {
                zoomSliderMouseReleased(evt);
            }
        });
        zoomSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                zoomSliderStateChanged(evt);
            }
        });
        jToolBar2.add(zoomSlider);
        jLabel10.setText(resourceMap.getString("jLabel10.text"));
        jLabel10.setName("jLabel10");
        jToolBar2.add(jLabel10);
        generationLabel.setFont(resourceMap.getFont("generationLabel.font"));
        generationLabel.setForeground(resourceMap.getColor("generationLabel.foreground"));
        generationLabel.setText(resourceMap.getString("generationLabel.text"));
        generationLabel.setName("generationLabel");
        jToolBar2.add(generationLabel);
        // Generation runs from 2 to 10 in whole steps, starting at 4, which init() also restores.
        generationSlider.setMaximum(10);
        generationSlider.setMinimum(2);
        generationSlider.setMinorTickSpacing(1);
        generationSlider.setSnapToTicks(true);
        generationSlider.setValue(4);
        generationSlider.setFocusable(false);
        generationSlider.setMaximumSize(new Dimension(100, 25));
        generationSlider.setMinimumSize(new Dimension(100, 25));
        generationSlider.setName("generationSlider");
        generationSlider.setOpaque(false);
        generationSlider.setPreferredSize(new Dimension(100, 25));
        // Generation reaches the controller only on mouse release. A drag from 4 to 7 therefore
        // sends a single changeGeneration(7) rather than one call per step.
        generationSlider.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent evt) {
                generationSliderMouseReleased(evt);
            }
        });
        generationSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                generationSliderStateChanged(evt);
            }
        });
        jToolBar2.add(generationSlider);
        jPanel2.setName("jPanel2");
        jPanel2.setOpaque(false);
        // The value label sits in a panel with a fixed 20x15 preferred size, so the toolbar layout
        // does not shift as the number changes.
        jPanel2.setPreferredSize(new Dimension(20, 15));
        jPanel2.setLayout(new BorderLayout());
        generationValueLabel.setText(resourceMap.getString("generationValueLabel.text"));
        generationValueLabel.setName("generationValueLabel");
        jPanel2.add(generationValueLabel, "Center");
        jToolBar2.add(jPanel2);
        jPanel1.add(jToolBar2, "East");
        sceneToolBar.add(jPanel1);
        add(sceneToolBar, "South");
        jTabbedPane1.setName("jTabbedPane1");
        jTabbedPane1.setUI(new SpacedTabbedPaneUI());
        // Fires on every selection change, including selections made by triggerView.
        jTabbedPane1.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });
        // Each tab holds a CardLayout panel with a single card named "viewCard" containing that
        // tab's scroll pane. The same pattern repeats for all nine tabs.
        viewPanel.setName("viewPanel");
        viewPanel.setLayout(new CardLayout());
        scrollPanel.setBorder(null);
        scrollPanel.setName("scrollPanel");
        scrollPanel.setOpaque(false);
        viewPanel.add(scrollPanel, "viewCard");
        // Tabs are added in a fixed order, giving indices 0 to 8 from Pedigree to Circle.
        // getScrollPane, getViewPanel and triggerView rely on these indices. The titles themselves
        // are what the controller receives, and modelPropertyChange compares "Family",
        // "Relationship" and "Full" against them.
        jTabbedPane1.addTab("Pedigree", viewPanel);
        viewPanel1.setName("viewPanel1");
        viewPanel1.setLayout(new CardLayout());
        scrollPanel1.setBorder(null);
        scrollPanel1.setName("scrollPanel1");
        scrollPanel1.setOpaque(false);
        viewPanel1.add(scrollPanel1, "viewCard");
        jTabbedPane1.addTab("Family", viewPanel1);
        viewPanel2.setName("viewPanel2");
        viewPanel2.setLayout(new CardLayout());
        scrollPanel2.setBorder(null);
        scrollPanel2.setName("scrollPanel2");
        scrollPanel2.setOpaque(false);
        viewPanel2.add(scrollPanel2, "viewCard");
        jTabbedPane1.addTab("Hourglass", viewPanel2);
        viewPanel3.setName("viewPanel3");
        viewPanel3.setLayout(new CardLayout());
        scrollPanel3.setBorder(null);
        scrollPanel3.setName("scrollPanel3");
        scrollPanel3.setOpaque(false);
        viewPanel3.add(scrollPanel3, "viewCard");
        jTabbedPane1.addTab("Ancestors", viewPanel3);
        viewPanel4.setName("viewPanel4");
        viewPanel4.setLayout(new CardLayout());
        scrollPanel4.setBorder(null);
        scrollPanel4.setName("scrollPanel4");
        scrollPanel4.setOpaque(false);
        viewPanel4.add(scrollPanel4, "viewCard");
        jTabbedPane1.addTab("Descendants", viewPanel4);
        viewPanel5.setName("viewPanel5");
        viewPanel5.setLayout(new CardLayout());
        scrollPanel5.setBorder(null);
        scrollPanel5.setName("scrollPanel5");
        scrollPanel5.setOpaque(false);
        viewPanel5.add(scrollPanel5, "viewCard");
        jTabbedPane1.addTab("Relationship", viewPanel5);
        viewPanel6.setName("viewPanel6");
        viewPanel6.setLayout(new CardLayout());
        scrollPanel6.setBorder(null);
        scrollPanel6.setName("scrollPanel6");
        scrollPanel6.setOpaque(false);
        viewPanel6.add(scrollPanel6, "viewCard");
        jTabbedPane1.addTab("Full", viewPanel6);
        viewPanel7.setName("viewPanel7");
        viewPanel7.setLayout(new CardLayout());
        scrollPanel7.setBorder(null);
        scrollPanel7.setName("scrollPanel7");
        scrollPanel7.setOpaque(false);
        viewPanel7.add(scrollPanel7, "viewCard");
        jTabbedPane1.addTab("Fan", viewPanel7);
        viewPanel8.setName("viewPanel8");
        viewPanel8.setLayout(new CardLayout());
        scrollPanel8.setBorder(null);
        scrollPanel8.setName("scrollPanel8");
        scrollPanel8.setOpaque(false);
        viewPanel8.add(scrollPanel8, "viewCard");
        jTabbedPane1.addTab("Circle", viewPanel8);
        add(jTabbedPane1, "Center");
    }

    private void generationSliderStateChanged(ChangeEvent evt) {
        // Pads single-digit values with two spaces to keep the label roughly the same width: 4
        // becomes "4  " and 10 stays "10".
        generationValueLabel.setText(Integer.toString(generationSlider.getValue()) + (generationSlider.getValue() < 10 ? "  " : ""));
    }

    private void generationSliderMouseReleased(MouseEvent evt) {
        controller.changeGeneration(generationSlider.getValue());
    }

    private void zoomSliderMouseReleased(MouseEvent evt) {
    }

    private void zoomSliderStateChanged(ChangeEvent evt) {
        // Called on every change, including each step of a drag and every programmatic setValue.
        // The second argument is always null from here.
        controller.changeZoom(zoomSlider.getValue(), null);
    }

    private void jTabbedPane1StateChanged(ChangeEvent evt) {
        // Sends the selected tab's trimmed title, or an empty string when no tab is selected, then
        // focuses the newly selected view panel.
        String command = "";
        int index = jTabbedPane1.getSelectedIndex();
        if (index != -1) {
            command = jTabbedPane1.getTitleAt(index);
        }
        controller.changeView(command.trim());
        getViewPanel().requestFocus();
    }

    @Action
    public void toggleLeftPanel(boolean enabled) {
        // Looks the tree controller up by key in the Config.controllers registry. It must be
        // registered under "TreeViewController" before this runs, or the call below throws
        // NullPointerException.
        TreeViewController treeViewController = (TreeViewController) Config.controllers.get("TreeViewController");
        treeViewController.toggleLeftPanel(enabled);
        // Swaps the buttons so that the one offered is the opposite of the panel's new state.
        toggleShowAndHideButton(enabled);
    }

    public void toggleShowAndHideButton(boolean enabled) {
        // Exactly one button is visible: hide while the left panel is shown, show while it is
        // hidden.
        hideButton.setVisible(enabled);
        showButton.setVisible(!enabled);
    }

    /**
     * Bound to hideButton through the action map; passes false to collapse the left panel.
     */
    @Action
    public void hideLeftPanel() {
        toggleLeftPanel(false);
    }

    /**
     * Bound to showButton through the action map; passes true to restore the left panel.
     */
    @Action
    public void showLeftPanel() {
        toggleLeftPanel(true);
    }
}
