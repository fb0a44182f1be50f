/*
 * Builds and drives the application's main window on top of the Swing Application Framework's
 * FrameView. The window has a menu bar, a toolbar of view toggle buttons and sync controls, a
 * search field, and a CardLayout panel that hosts the views. Nearly every menu item and button is
 * bound to an Action fetched by name from AppController, and a menu item and a toolbar button that
 * ask for the same name share one Action. Two ButtonGroups, one of toolbar toggle buttons and one
 * of View-menu check boxes, each keep a single view selected, and a DESELECTED event from either
 * tells the controller a view is about to change. Search-field edits, Enter, frame resizes and
 * focus changes are forwarded to the controller, while syncStart and syncStop run a Swing Timer
 * that animates the sync button through fourteen resource icons.
 */
package uk.co.milerix.views;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXSearchField;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.popupmenus.RecentItemsMenu;

/**
 * AppFrameView is the main view (main window) of TreeView application.
 *
 * @category uk.co.milerix
 *
 */
public class AppFrameView extends FrameView implements ComponentListener, WindowFocusListener {

    /**
     * Source of every Action bound in initComponents and receiver of search, filter, resize,
     * focus, view-change and cancel-sync calls; set once in the constructor.
     */
    private AppController controller;
    /**
     * Built in createSearchField after the toolbar exists; it is either a JXSearchField or a plain
     * JTextField depending on the platform check there, and the rest of the class only uses it
     * through the JTextField API.
     */
    private JTextField searchTextField;
    /**
     * Icon shown on the sync button whenever no sync animation is running; syncStop puts it back.
     */
    private Icon syncIdle;
    /**
     * Final because it is created once in the constructor; it drives the busy animation and is
     * started only by syncStart and stopped only by syncStop.
     */
    private final Timer busyIconTimer;
    /**
     * Holds the animation frames; its length of 14 fixes both how many resource keys the
     * constructor loads and the modulus the timer wraps on.
     */
    private final Icon[] busyIcons = new Icon[14];
    /**
     * Index of the frame currently shown, shared between the timer callback, which advances it,
     * and syncStart, which resets it to 0.
     */
    private int busyIconIndex = 0;
    private JMenu ListMenu;
    private JMenuItem aboutMenuItem;
    private JMenuItem addChildMenuItem;
    private JMenuItem addFatherMenuItem;
    private JMenuItem addMotherMenuItem;
    private JMenuItem addSpouseMenuItem;
    private JMenuItem addUnrelatedIndividualMenuItem;
    private JMenuItem authorInformationMenuItem;
    private JMenuItem backMenuItem;
    private JMenuItem backupMenuItem;
    /**
     * Created and added to the toolbar but hidden by the constructor; this class never shows it
     * again, it is handed out through getBusyLabel.
     */
    private JXBusyLabel busyLabel;
    /**
     * Icon-only button placed after the progress bar; clicking it calls controller.cancelSyncTask,
     * but this class only ever hides it.
     */
    private JButton cancelButton;
    private JCheckBoxMenuItem chartsCheckBoxMenuItem;
    private JToggleButton chartsToggleButton;
    private JMenuItem checkForUpdatesMenuItem;
    private JMenuItem closeMenuItem;
    private JMenuItem copyMenuItem;
    private JMenuItem cutMenuItem;
    private JMenuItem deleteIndividualMenuItem;
    private JMenu editMenu;
    private JMenuItem editMenuItem;
    private JMenuItem exitMenuItem;
    private JMenuItem exportMenuItem;
    private JMenuItem fAQMenuItem;
    private JPopupMenu.Separator fileSeparator1;
    private JPopupMenu.Separator fileSeparator2;
    private JPopupMenu.Separator fileSeparator3;
    private JPopupMenu.Separator fileSeparator4;
    /**
     * Zero-size strut that may grow without limit in width, placed last in initComponents so the
     * search field appended afterwards ends up at the far end of the toolbar.
     */
    private Box.Filler filler1;
    private JMenuItem findAndReplaceMenuItem;
    private JMenuItem findMenuItem;
    private JMenuItem forwardMenuItem;
    private JMenuItem goHomePersonMenuItem;
    private JButton helpButton;
    private JPopupMenu.Separator helpSeparator;
    private JMenuItem importMenuItem;
    private JMenu individualMenu;
    /**
     * Reassigned in createSearchField, so after construction it refers to the spacer after the
     * search field rather than the label placed after the sync button.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JToggleButton listsToggleButton;
    private JPanel mainPanel;
    private JCheckBoxMenuItem mapsCheckBoxMenuItem;
    private JToggleButton mapsToggleButton;
    private JCheckBoxMenuItem mediaCheckBoxMenuItem;
    private JMenuBar menuBar;
    private JButton newTreeButton;
    private JMenuItem newTreeMenuItem;
    private JMenuItem newsMenuItem;
    private JCheckBoxMenuItem noteCheckBoxMenuItem;
    /**
     * Declared as JMenu but always instantiated as RecentItemsMenu, which the casts in
     * setOpenRecentItems and setSelectedRecentItem rely on.
     */
    private JMenu openRecentMenu;
    private JButton openTreeButton;
    private JMenuItem openTreeMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem preferencesMenuItem;
    private JButton printButton;
    private JMenuItem printMenuItem;
    private JMenuItem printSetupMenuItem;
    private JMenuItem registerMenuItem;
    private JMenuItem relationshipCalculatorMenuItem;
    private JCheckBoxMenuItem reportsCheckBoxMenuItem;
    private JToggleButton reportsToggleButton;
    private JCheckBoxMenuItem repositoryCheckBoxMenuItem;
    private JCheckBoxMenuItem researchCheckBoxMenuItem;
    private JToggleButton researchToggleButton;
    private JMenuItem restoreMenuItem1;
    private JMenuItem searchIndividualMenuItem;
    private JMenuItem soundexMenuItem;
    private JCheckBoxMenuItem sourceCheckBoxMenuItem;
    /**
     * Central area of mainPanel with a CardLayout; views are added to it by callers of
     * getSubMainPanel.
     */
    private JPanel subMainPanel;
    private JMenuItem supportMenuItem;
    private JButton syncButton;
    /**
     * Shown by syncStart and hidden by syncStop; its value is set by whoever fetches it through
     * getSyncProgressBar.
     */
    private JProgressBar syncProgressBar;
    private JToolBar toolBar;
    private JToolBar.Separator toolBarSeparator1;
    private JToolBar.Separator toolBarSeparator3;
    private JToolBar.Separator toolBarSeparator4;
    /**
     * Groups the seven toolbar toggle buttons so exactly one stays selected; every member is a
     * JToggleButton, which the casts in setToolBarToggleButtonSelected and triggerView depend on.
     */
    private ButtonGroup toolbarButtonGroup;
    private JMenu toolsMenu;
    private JCheckBoxMenuItem treeViewsCheckBoxMenuItem;
    private JCheckBoxMenuItem treesCheckBoxMenuItem;
    private JToggleButton treesToggleButton;
    private JToggleButton treeviewsToggleButton;
    private JMenu unlinkMenu;
    private JMenuItem unlinkParentsMenuItem;
    private JMenuItem unlinkSpouseMenuItem;
    private JMenuItem userGuideMenuItem;
    /**
     * Groups the ten View-menu check box items, including the four inside the list submenu; every
     * member is a JCheckBoxMenuItem, which the casts in setMenuBarToggleButtonSelected and
     * triggerToggleButton depend on.
     */
    private ButtonGroup viewButtonGroup;
    private JMenu viewMenu;

    /**
     * Constructor. Initializes the main frame
     *
     * @param app a reference to the application
     * @param controller AppController instance
     */
    public AppFrameView(SingleFrameApplication app, AppController controller) {
        // FrameView needs the application instance; getFrame used just below returns the frame
        // that the application supplies through it.
        super(app);

        // Must be assigned before initComponents, because that method calls controller.getAction
        // for almost every menu item and toolbar button; moving this line later would make those
        // calls throw a NullPointerException.
        this.controller = controller;

        getFrame().setIconImage(Utils.IMAGE_FRAME);
        // The listener is registered on the frame itself, so componentResized reports the outer
        // window size, including borders and title bar, to the controller.
        getFrame().addComponentListener(this);
        getFrame().addWindowFocusListener(this);

        // Creates the menu bar, toolbar and panels; it must run before createSearchField, which
        // appends to toolBar, and before any of the Mac tweaks or listener setup below that touch
        // its components.
        initComponents();

        // Must precede applyUndoAction and the listener registrations below, which all dereference
        // searchTextField.
        createSearchField();

        applyUndoAction();

        // On Mac every toolbar button gets an 11-point plain Lucida Grande font, and the plain
        // JButtons lose their painted border; the toggle buttons keep theirs.
        if (Config.isMac) {
            Font font = new Font("Lucida Grande", Font.PLAIN, 11);
            newTreeButton.setBorderPainted(false);
            newTreeButton.setFont(font);
            helpButton.setBorderPainted(false);
            helpButton.setFont(font);
            openTreeButton.setBorderPainted(false);
            openTreeButton.setFont(font);
            treesToggleButton.setFont(font);
            treeviewsToggleButton.setFont(font);
            listsToggleButton.setFont(font);
            chartsToggleButton.setFont(font);
            reportsToggleButton.setFont(font);
            mapsToggleButton.setFont(font);
            researchToggleButton.setFont(font);
            syncButton.setBorderPainted(false);
            syncButton.setFont(font);
            printButton.setBorderPainted(false);
            printButton.setFont(font);
            // Preferences, Exit and About are hidden together with the separator placed just
            // before each one, so the Tools, File and Help menus do not end with an orphaned
            // separator; jSeparator8 before Logout stays visible.
            preferencesMenuItem.setVisible(false);
            exitMenuItem.setVisible(false);
            aboutMenuItem.setVisible(false);            
            helpSeparator.setVisible(false);
            fileSeparator4.setVisible(false);
            jSeparator2.setVisible(false);
        }

        // set document listener for the SearchField.
        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            // Attribute changes are routed to filter as well, so any kind of document event
            // re-filters with the unchanged text.
            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            // Deleting characters filters again with the shorter text; clearing the field ends
            // with filter being called with an empty string.
            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }
        });
        // set a key listener for Enter event
        searchTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter triggers a full controller.search with the current text on top of the
                // filtering typing already caused; the check runs on key release, so a single
                // press of Enter calls search once.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    search();
                }
            }
        });

        // Hidden from the start; only a caller holding getBusyLabel can show it again.
        busyLabel.setVisible(false);

        // Both stay hidden until a sync starts; syncStart reveals the progress bar only, and
        // nothing in this class ever shows the cancel button.
        syncProgressBar.setVisible(false);
        cancelButton.setVisible(false);

        // Hides the toolbar Open button while leaving its Action reachable from the File menu item
        // and its shortcut.
        openTreeButton.setVisible(false);

        // Same resource map that initComponents loads for this class, used here for the sync icons
        // and the animation speed.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AppFrameView.class);

        // Same key initComponents uses for the sync button's initial icon, so syncStop restores
        // exactly the look the button started with.
        syncIdle = resourceMap.getIcon("sync.icon");
        // The value is unboxed into an int, so the resource bundle has to define
        // sync.busyAnimationRate; it becomes the timer delay in milliseconds.
        int busyAnimationRate = resourceMap.getInteger("sync.busyAnimationRate");
        // assign and load the busy icons into an array
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("sync.activeIcons[" + (i + 1) + "]");
        }
        // javax.swing.Timer fires on the event dispatch thread, so the callback may change the
        // button icon directly; the timer is only created here, not started.
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Advances one frame per tick and wraps with the modulus: from 12 it goes to 13,
                // and from 13 to (13 + 1) % 14 = 0, so the animation loops indefinitely.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                syncButton.setIcon(busyIcons[busyIconIndex]);
            }
        });

        // Puts the window into its idle sync state, with the timer stopped, the idle icon shown
        // and the progress bar and cancel button hidden; it must follow the timer assignment
        // because it calls busyIconTimer.stop.
        syncStop();
    } // end constructor

    /**
     * Creates a search field in the tool bar
     */
    private void createSearchField() {

        // Config.isMac10 decides the component type: when it is false a SwingX JXSearchField is
        // used, when it is true a plain JTextField.
        if (!Config.isMac10()) {
            searchTextField = new JXSearchField();
        } else {
            searchTextField = new JTextField();
        }

        // On Mac the field, whichever type it is, gets ten columns, empty text and the search
        // variant client property; setText here runs before the document listener is attached, so
        // it does not call filter.
        if (Config.isMac) {
            searchTextField.setColumns(10);
            searchTextField.setText("");
            // Client property read by the macOS Aqua look and feel to draw the field as a rounded
            // search box; other look and feels ignore it.
            searchTextField.putClientProperty("JTextField.variant", "search");
        }

        // Width is held between 100 and 200 pixels with a preferred 200, and height is fixed at
        // 30, so the field does not stretch across the toolbar.
        searchTextField.setMaximumSize(new Dimension(200, 30));
        searchTextField.setPreferredSize(new Dimension(200, 30));
        searchTextField.setMinimumSize(new Dimension(100, 30));

        // Appended after filler1, which can grow to any width, so the filler absorbs the spare
        // space and the field sits at the right end of the toolbar.
        toolBar.add(searchTextField);
        // Replaces the field's reference with a new one-space label used as padding after the
        // search field; the label created in initComponents stays in the toolbar but is no longer
        // reachable through jLabel1.
        jLabel1 = new JLabel();

        jLabel1.setText(" ");
        toolBar.add(jLabel1);
    }

    /**
     * Applies an undo action on the search field
     */
    private void applyUndoAction() {
        // Relies on createSearchField having already assigned searchTextField; the undo behaviour
        // itself comes from TextUndoManager.
        TextUndoManager.applyTo(searchTextField);
    }

    /**
     * Searches for a value entered in the search textfield.
     */
    private void search() {
        // Passes the raw text, which may be empty; any trimming or validation is up to the
        // controller.
        controller.search(searchTextField.getText());
    }

    /**
     * Filters the current view according to the entered string in the
     * search text field.
     *
     */
    private void filter() {
        // Called from the document listener for every change, so the controller sees each
        // intermediate value while the user types.
        controller.filter(searchTextField.getText());
    }

    /**
     * Sets a text to the search field
     *
     * @param text
     */
    public void setSearch(String text) {
        // Replacing the text fires document events, so filter runs as a side effect: changing
        // "abc" to "x" first calls filter("") for the removal and then filter("x") for the
        // insertion.
        searchTextField.setText(text);
    }

    /**
     * Sets the search field enabled or disabled
     *
     * @param enabled
     */
    public void setSearchEnabled(boolean enabled) {
        // Disabling also hides the field, so a disabled search box never stays on screen.
        searchTextField.setEnabled(enabled);
        searchTextField.setVisible(enabled);
    }

    /**
     * Stops the sync animation
     *
     */
    public void syncStop() {
        // Safe to call when no sync is running: stopping an idle Timer has no effect, and the
        // other calls only reset icon and visibility.
        cancelButton.setVisible(false);
        busyIconTimer.stop();
        syncButton.setIcon(syncIdle);
        syncProgressBar.setVisible(false);
    }

    /**
     * Starts the sync animation
     *
     */
    public void syncStart() {
        // Only acts when the timer is idle, so repeated calls during a running sync neither
        // restart the animation nor reset the frame index.
        if (busyIconTimer.isRunning() == false) {
            // Shows the first frame at once and resets the index, so the first tick moves on to
            // busyIcons[1] instead of continuing from where the last sync stopped.
            syncButton.setIcon(busyIcons[0]);
            busyIconIndex = 0;
            busyIconTimer.start();
            // Reveals only the progress bar; the cancel button stays hidden, as this method does
            // not touch it.
            syncProgressBar.setVisible(true);
        }
    }

    /**
     * Exposes the toolbar progress bar so the code running a sync can set its value; syncStart and
     * syncStop only control its visibility.
     */
    public JProgressBar getSyncProgressBar() {
        return syncProgressBar;
    }

    /**
     * The button already calls controller.cancelSyncTask when clicked; this class never makes it
     * visible, so showing it is up to the holder of this reference.
     */
    public JButton getSyncCancelButton() {
        return cancelButton;
    }

    /**
     * set the selected button of the ToolBar
     *
     * @param type the type of the button
     */
    public void setToolBarToggleButtonSelected(String type) {
        // Selects the first toolbar button whose action command equals type; getActionCommand
        // falls back to the button text when no command is set, and nothing changes if no button
        // matches.
        Enumeration<AbstractButton> buttons = toolbarButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            JToggleButton button = (JToggleButton) buttons.nextElement();
            if (button.getActionCommand().equals(type)) {
                // Selecting within the ButtonGroup deselects the previously selected button, whose
                // DESELECTED event reaches toggleButtonItemStateChanged and so
                // controller.beforeViewChanges, but the button's Action is not run.
                button.setSelected(true);
                break;
            }
        }
    }

    /**
     * set the selected button of the MenuBar
     *
     * @param type the command of the button
     */
    public void setMenuBarToggleButtonSelected(String type) {
        // Same lookup as setToolBarToggleButtonSelected, applied to the View-menu check boxes;
        // mirroring one selection into both groups therefore makes each group report its own
        // DESELECTED event to the controller.
        Enumeration<AbstractButton> buttons = viewButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            JCheckBoxMenuItem button = (JCheckBoxMenuItem) buttons.nextElement();
            if (button.getActionCommand().equals(type)) {
                button.setSelected(true);
                break;
            }
        }
    }

    /**
     *  Triggers the toggle button of a given view
     * 
     * @param command represents the view type
     */
    public void triggerToggleButton(String command) {
        // Unlike the set...Selected methods this simulates a full click on the matching View-menu
        // item, so selection changes, the deselected item notifies the controller, and then the
        // item's Action runs.
        Enumeration<AbstractButton> buttons = viewButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            JCheckBoxMenuItem button = (JCheckBoxMenuItem) buttons.nextElement();
            if (button.getActionCommand().equals(command)) {                
                // doClick fires the Action even when the item is already selected; inside a
                // ButtonGroup a selected item cannot be clicked off, so it stays selected and the
                // Action runs again.
                button.doClick();
                break;
            }
        }
    }

    /**
     * Toolbar counterpart of triggerToggleButton: finds the first toggle button with the given
     * action command and clicks it, running its Action after any selection change; an unmatched
     * command does nothing.
     */
    public void triggerView(String command) {
        Enumeration<AbstractButton> buttons = toolbarButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            JToggleButton button = (JToggleButton) buttons.nextElement();
            if (button.getActionCommand().equals(command)) {
                button.doClick();
                break;
            }
        }
    }

    /**
     * Returns the sub main panel where the view components are added on
     *
     * @return the sub main panel
     */
    public JPanel getSubMainPanel() {
        // Returns the CardLayout panel in the centre of the window; components added here are
        // stacked as cards and shown one at a time.
        return subMainPanel;
    }

    /**
     * 
     * @return Returns the main busy label
     */
    public JXBusyLabel getBusyLabel() {
        // Hands out the toolbar busy label that the constructor hides; callers decide when to show
        // and animate it.
        return busyLabel;
    }

    /**
     * Sets a list of opened recent items to a list in the file menu
     *
     * @param trees
     */
    public void setOpenRecentItems(List<Tree> trees) {
        ((RecentItemsMenu) openRecentMenu).setOpenRecentItems(trees);
    }

    /**
     * Sets as selected the recent tree opened in menu
     *
     * @param tree The recent tree opened
     */
    public void setSelectedRecentItem(Tree tree) {
        ((RecentItemsMenu) openRecentMenu).setSelectedItem(tree);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created first and then configured in menu and toolbar order; for each
        // one setAction comes before setText and setIcon, because setAction copies the Action's
        // name and icon onto the component and the resource values must override them.
        mainPanel = new javax.swing.JPanel();
        subMainPanel = new javax.swing.JPanel();
        menuBar = new javax.swing.JMenuBar();
        JMenu fileMenu = new javax.swing.JMenu();
        newTreeMenuItem = new javax.swing.JMenuItem();
        openTreeMenuItem = new javax.swing.JMenuItem();
        // Created as RecentItemsMenu so the casts in setOpenRecentItems and setSelectedRecentItem
        // hold; its entries are filled by those methods, not here.
        openRecentMenu = new RecentItemsMenu();
        closeMenuItem = new javax.swing.JMenuItem();
        fileSeparator1 = new javax.swing.JPopupMenu.Separator();
        backupMenuItem = new javax.swing.JMenuItem();
        restoreMenuItem1 = new javax.swing.JMenuItem();
        fileSeparator2 = new javax.swing.JPopupMenu.Separator();
        importMenuItem = new javax.swing.JMenuItem();
        exportMenuItem = new javax.swing.JMenuItem();
        fileSeparator3 = new javax.swing.JPopupMenu.Separator();
        printMenuItem = new javax.swing.JMenuItem();
        printSetupMenuItem = new javax.swing.JMenuItem();
        fileSeparator4 = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        cutMenuItem = new javax.swing.JMenuItem();
        copyMenuItem = new javax.swing.JMenuItem();
        pasteMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        searchIndividualMenuItem = new javax.swing.JMenuItem();
        findMenuItem = new javax.swing.JMenuItem();
        findAndReplaceMenuItem = new javax.swing.JMenuItem();
        viewMenu = new javax.swing.JMenu();
        backMenuItem = new javax.swing.JMenuItem();
        forwardMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        treesCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        treeViewsCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        ListMenu = new javax.swing.JMenu();
        sourceCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        repositoryCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        noteCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        mediaCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        chartsCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        reportsCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        mapsCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        researchCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        individualMenu = new javax.swing.JMenu();
        addUnrelatedIndividualMenuItem = new javax.swing.JMenuItem();
        addFatherMenuItem = new javax.swing.JMenuItem();
        addMotherMenuItem = new javax.swing.JMenuItem();
        addSpouseMenuItem = new javax.swing.JMenuItem();
        addChildMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        unlinkMenu = new javax.swing.JMenu();
        unlinkSpouseMenuItem = new javax.swing.JMenuItem();
        unlinkParentsMenuItem = new javax.swing.JMenuItem();
        deleteIndividualMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        editMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        goHomePersonMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        relationshipCalculatorMenuItem = new javax.swing.JMenuItem();
        soundexMenuItem = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        authorInformationMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        preferencesMenuItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        jMenuItem1 = new javax.swing.JMenuItem();
        JMenu helpMenu = new javax.swing.JMenu();
        userGuideMenuItem = new javax.swing.JMenuItem();
        newsMenuItem = new javax.swing.JMenuItem();
        checkForUpdatesMenuItem = new javax.swing.JMenuItem();
        fAQMenuItem = new javax.swing.JMenuItem();
        supportMenuItem = new javax.swing.JMenuItem();
        registerMenuItem = new javax.swing.JMenuItem();
        helpSeparator = new javax.swing.JPopupMenu.Separator();
        aboutMenuItem = new javax.swing.JMenuItem();
        // Created before the menu check boxes are added to it, and kept separate from
        // toolbarButtonGroup, so menu and toolbar selections are tracked independently.
        viewButtonGroup = new javax.swing.ButtonGroup();
        // The anonymous subclass replaces toolbar background painting: on an OS whose name starts
        // with "mac os x" it defers to the normal painting, elsewhere it draws a vertical grey
        // gradient.
        toolBar = new javax.swing.JToolBar(){
            protected void paintComponent(java.awt.Graphics g){
                // Lower-casing first lets the prefix check match however the os string is
                // capitalised.
                if ( Config.os.toLowerCase().startsWith("mac os x") == true ) {
                    super.paintComponent(g);
                    return;
                }
                // Paints on a copy of the Graphics so the gradient paint set below does not leak
                // to the toolbar's children; the copy is disposed once filled.
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
                // Gradient runs from light grey (231, 231, 231) at the top edge to darker grey
                // (191, 191, 191) at the bottom, following getHeight, so it rescales when the
                // toolbar height changes.
                g2.setPaint(new java.awt.GradientPaint(0, 0,
                new java.awt.Color(231, 231,231),
                0, getHeight(),
                new java.awt.Color(191, 191, 191)));
                // Fills the whole toolbar area; super.paintComponent is not called on this path,
                // so the gradient is the only background drawn.
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.dispose();
            }
        }
        ;
        newTreeButton = new javax.swing.JButton();
        openTreeButton = new javax.swing.JButton();
        toolBarSeparator1 = new javax.swing.JToolBar.Separator();
        treesToggleButton = new javax.swing.JToggleButton();
        treeviewsToggleButton = new javax.swing.JToggleButton();
        listsToggleButton = new javax.swing.JToggleButton();
        chartsToggleButton = new javax.swing.JToggleButton();
        reportsToggleButton = new javax.swing.JToggleButton();
        mapsToggleButton = new javax.swing.JToggleButton();
        researchToggleButton = new javax.swing.JToggleButton();
        toolBarSeparator3 = new javax.swing.JToolBar.Separator();
        printButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        toolBarSeparator4 = new javax.swing.JToolBar.Separator();
        syncButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        syncProgressBar = new javax.swing.JProgressBar();
        jLabel3 = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        busyLabel = new org.jdesktop.swingx.JXBusyLabel();
        // Minimum and preferred size are zero and maximum width is 32767, so it takes no space by
        // itself but expands to absorb any free toolbar width.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        toolbarButtonGroup = new javax.swing.ButtonGroup();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        // Every visible string, colour and icon below is read from this map by a key of the form
        // componentName.property, for example fileMenu.text.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(AppFrameView.class);
        subMainPanel.setBackground(resourceMap.getColor("subMainPanel.background")); // NOI18N
        subMainPanel.setName("subMainPanel"); // NOI18N
        // CardLayout lets the views added through getSubMainPanel share the central area, with one
        // card visible at a time.
        subMainPanel.setLayout(new java.awt.CardLayout());
        mainPanel.add(subMainPanel, java.awt.BorderLayout.CENTER);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setBackground(resourceMap.getColor("fileMenu.background")); // NOI18N
        fileMenu.setForeground(resourceMap.getColor("fileMenu.foreground")); // NOI18N
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Only the File menu gets this listener, which is why fileMenuMouseEntered can cast the
        // event source to JMenu.
        fileMenu.addMouseListener(new java.awt.event.MouseAdapter() {

        public void mouseEntered(java.awt.event.MouseEvent evt) {
            fileMenuMouseEntered(evt);
        }
        });

        // getMenuShortcutKeyMask picks the platform shortcut modifier, so this is Ctrl+N on
        // Windows and Linux and Cmd+N on macOS; the same New Action is bound to newTreeButton, so
        // both share its enabled state.
        newTreeMenuItem.setAction(controller.getAction("New"));
        newTreeMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        newTreeMenuItem.setText(resourceMap.getString("newTreeMenuItem.text")); // NOI18N
        newTreeMenuItem.setName("newTreeMenuItem"); // NOI18N
        newTreeMenuItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                newTreeMenuItemMouseEntered(evt);
            }
        });
        fileMenu.add(newTreeMenuItem);

        // Shares the Open Action with openTreeButton; because the constructor hides that button,
        // this item and its shortcut are the visible way to open a tree.
        openTreeMenuItem.setAction(controller.getAction("Open"));
        openTreeMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        openTreeMenuItem.setText(resourceMap.getString("openTreeMenuItem.text")); // NOI18N
        openTreeMenuItem.setName("openTreeMenuItem"); // NOI18N
        fileMenu.add(openTreeMenuItem);

        // Only the title is set here; the recent trees themselves are supplied later through
        // setOpenRecentItems.
        openRecentMenu.setText(resourceMap.getString("openRecentMenu.text")); // NOI18N
        openRecentMenu.setName("openRecentMenu"); // NOI18N
        fileMenu.add(openRecentMenu);

        // Close, Backup, Restore, Import and Export get no accelerator, so they are reached only
        // through the menu.
        closeMenuItem.setAction(controller.getAction("Close"));
        closeMenuItem.setText(resourceMap.getString("closeMenuItem.text")); // NOI18N
        closeMenuItem.setName("closeMenuItem"); // NOI18N
        fileMenu.add(closeMenuItem);

        fileSeparator1.setName("fileSeparator1"); // NOI18N
        fileMenu.add(fileSeparator1);

        backupMenuItem.setAction(controller.getAction("Backup") );
        backupMenuItem.setText(resourceMap.getString("backupMenuItem.text")); // NOI18N
        backupMenuItem.setName("backupMenuItem"); // NOI18N
        fileMenu.add(backupMenuItem);

        restoreMenuItem1.setAction(controller.getAction("Restore"));
        restoreMenuItem1.setText(resourceMap.getString("restoreMenuItem1.text")); // NOI18N
        restoreMenuItem1.setName("restoreMenuItem1"); // NOI18N
        fileMenu.add(restoreMenuItem1);

        fileSeparator2.setName("fileSeparator2"); // NOI18N
        fileMenu.add(fileSeparator2);

        importMenuItem.setAction(controller.getAction("Import"));
        importMenuItem.setText(resourceMap.getString("importMenuItem.text")); // NOI18N
        importMenuItem.setName("importMenuItem"); // NOI18N
        fileMenu.add(importMenuItem);

        exportMenuItem.setAction(controller.getAction("Export"));
        exportMenuItem.setText(resourceMap.getString("exportMenuItem.text")); // NOI18N
        exportMenuItem.setName("exportMenuItem"); // NOI18N
        fileMenu.add(exportMenuItem);

        fileSeparator3.setName("fileSeparator3"); // NOI18N
        fileMenu.add(fileSeparator3);

        // Print Report is a separate Action from the Print Action bound to the toolbar print
        // button, so the two can behave and be enabled differently.
        printMenuItem.setAction(controller.getAction("Print Report"));
        printMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        printMenuItem.setText(resourceMap.getString("printMenuItem.text")); // NOI18N
        printMenuItem.setName("printMenuItem"); // NOI18N
        fileMenu.add(printMenuItem);

        printSetupMenuItem.setAction(controller.getAction("Print Setup"));
        printSetupMenuItem.setText(resourceMap.getString("printSetupMenuItem.text")); // NOI18N
        printSetupMenuItem.setName("printSetupMenuItem"); // NOI18N
        fileMenu.add(printSetupMenuItem);

        fileSeparator4.setName("fileSeparator4"); // NOI18N
        fileMenu.add(fileSeparator4);

        // Hidden on Mac by the constructor together with fileSeparator4 just above it.
        exitMenuItem.setAction(controller.getAction("Exit"));
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setText(resourceMap.getString("editMenu.text")); // NOI18N
        editMenu.setName("editMenu"); // NOI18N

        // Cut, Copy and Paste use the platform shortcut with X, C and V; they run the controller's
        // Actions rather than the default text actions of a focused field.
        cutMenuItem.setAction(controller.getAction("Cut") );
        cutMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        cutMenuItem.setText(resourceMap.getString("cutMenuItem.text")); // NOI18N
        cutMenuItem.setName("cutMenuItem"); // NOI18N
        editMenu.add(cutMenuItem);

        copyMenuItem.setAction(controller.getAction("Copy"));
        copyMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        copyMenuItem.setText(resourceMap.getString("copyMenuItem.text")); // NOI18N
        copyMenuItem.setName("copyMenuItem"); // NOI18N
        copyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(copyMenuItem);

        pasteMenuItem.setAction(controller.getAction("Paste") );
        pasteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        pasteMenuItem.setText(resourceMap.getString("pasteMenuItem.text")); // NOI18N
        pasteMenuItem.setName("pasteMenuItem"); // NOI18N
        editMenu.add(pasteMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        editMenu.add(jSeparator1);

        // Menu Search runs the controller's Search Action with the platform shortcut plus I; it is
        // separate from the toolbar search field, which calls controller.search directly on Enter.
        searchIndividualMenuItem.setAction(controller.getAction("Search"));
        searchIndividualMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        searchIndividualMenuItem.setText(resourceMap.getString("searchIndividualMenuItem.text")); // NOI18N
        searchIndividualMenuItem.setName("searchIndividualMenuItem"); // NOI18N
        editMenu.add(searchIndividualMenuItem);

        findMenuItem.setAction(controller.getAction("Find"));
        findMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        findMenuItem.setText(resourceMap.getString("findMenuItem.text")); // NOI18N
        findMenuItem.setName("findMenuItem"); // NOI18N
        editMenu.add(findMenuItem);

        // Find and Replace uses the platform shortcut plus H.
        findAndReplaceMenuItem.setAction(controller.getAction("Find Replace") );
        findAndReplaceMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        findAndReplaceMenuItem.setText(resourceMap.getString("findAndReplaceMenuItem.text")); // NOI18N
        findAndReplaceMenuItem.setName("findAndReplaceMenuItem"); // NOI18N
        editMenu.add(findAndReplaceMenuItem);

        menuBar.add(editMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N
        viewMenu.setName("viewMenu"); // NOI18N

        // Back and Forward are bound to the platform modifier with the Left and Right arrow keys.
        backMenuItem.setAction(controller.getAction("Back"));
        backMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        backMenuItem.setText(resourceMap.getString("backMenuItem.text")); // NOI18N
        backMenuItem.setName("backMenuItem"); // NOI18N
        viewMenu.add(backMenuItem);

        forwardMenuItem.setAction(controller.getAction("Forward"));
        forwardMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        forwardMenuItem.setText(resourceMap.getString("forwardMenuItem.text")); // NOI18N
        forwardMenuItem.setName("forwardMenuItem"); // NOI18N
        viewMenu.add(forwardMenuItem);

        jSeparator3.setName("jSeparator3"); // NOI18N
        viewMenu.add(jSeparator3);

        // Each View-menu check box uses the same Action name as its toolbar counterpart, joins
        // viewButtonGroup and forwards item events to toggleButtonItemStateChanged, so leaving a
        // view from the menu notifies the controller just as the toolbar does.
        treesCheckBoxMenuItem.setAction(controller.getAction("Trees" ) );
        viewButtonGroup.add(treesCheckBoxMenuItem);
        treesCheckBoxMenuItem.setText(resourceMap.getString("treesCheckBoxMenuItem.text")); // NOI18N
        treesCheckBoxMenuItem.setName("treesCheckBoxMenuItem"); // NOI18N
        treesCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(treesCheckBoxMenuItem);

        treeViewsCheckBoxMenuItem.setAction(controller.getAction(    "TreeViews" ) );
        viewButtonGroup.add(treeViewsCheckBoxMenuItem);
        treeViewsCheckBoxMenuItem.setText(resourceMap.getString("treeViewsCheckBoxMenuItem.text")); // NOI18N
        treeViewsCheckBoxMenuItem.setName("treeViewsCheckBoxMenuItem"); // NOI18N
        treeViewsCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(treeViewsCheckBoxMenuItem);

        // The submenu's four list items belong to the same viewButtonGroup as the top-level View
        // items, so choosing one of them deselects whatever view was checked elsewhere in the View
        // menu.
        ListMenu.setText(resourceMap.getString("ListMenu.text")); // NOI18N
        ListMenu.setName("ListMenu"); // NOI18N

        // Each list item has its own Action; the toolbar has a single Lists button bound to a
        // different Action name, so menu and toolbar do not map one to one here.
        sourceCheckBoxMenuItem.setAction(controller.getAction(    "ListSource" ) );
        viewButtonGroup.add(sourceCheckBoxMenuItem);
        sourceCheckBoxMenuItem.setText(resourceMap.getString("sourceCheckBoxMenuItem.text")); // NOI18N
        sourceCheckBoxMenuItem.setName("sourceCheckBoxMenuItem"); // NOI18N
        sourceCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        ListMenu.add(sourceCheckBoxMenuItem);

        repositoryCheckBoxMenuItem.setAction(controller.getAction(    "ListRepository" ) );
        viewButtonGroup.add(repositoryCheckBoxMenuItem);
        repositoryCheckBoxMenuItem.setText(resourceMap.getString("repositoryCheckBoxMenuItem.text")); // NOI18N
        repositoryCheckBoxMenuItem.setName("repositoryCheckBoxMenuItem"); // NOI18N
        repositoryCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        ListMenu.add(repositoryCheckBoxMenuItem);

        noteCheckBoxMenuItem.setAction(controller.getAction(    "ListNote" ) );
        viewButtonGroup.add(noteCheckBoxMenuItem);
        noteCheckBoxMenuItem.setText(resourceMap.getString("noteCheckBoxMenuItem.text")); // NOI18N
        noteCheckBoxMenuItem.setName("noteCheckBoxMenuItem"); // NOI18N
        noteCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        ListMenu.add(noteCheckBoxMenuItem);

        mediaCheckBoxMenuItem.setAction(controller.getAction(    "ListMedia" ) );
        viewButtonGroup.add(mediaCheckBoxMenuItem);
        mediaCheckBoxMenuItem.setText(resourceMap.getString("mediaCheckBoxMenuItem.text")); // NOI18N
        mediaCheckBoxMenuItem.setName("mediaCheckBoxMenuItem"); // NOI18N
        mediaCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        ListMenu.add(mediaCheckBoxMenuItem);

        viewMenu.add(ListMenu);

        chartsCheckBoxMenuItem.setAction(controller.getAction(    "Charts" ) );
        viewButtonGroup.add(chartsCheckBoxMenuItem);
        chartsCheckBoxMenuItem.setText(resourceMap.getString("chartsCheckBoxMenuItem.text")); // NOI18N
        chartsCheckBoxMenuItem.setName("chartsCheckBoxMenuItem"); // NOI18N
        chartsCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(chartsCheckBoxMenuItem);

        reportsCheckBoxMenuItem.setAction(controller.getAction(    "Reports" ) );
        viewButtonGroup.add(reportsCheckBoxMenuItem);
        reportsCheckBoxMenuItem.setText(resourceMap.getString("reportsCheckBoxMenuItem.text")); // NOI18N
        reportsCheckBoxMenuItem.setName("reportsCheckBoxMenuItem"); // NOI18N
        reportsCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(reportsCheckBoxMenuItem);

        mapsCheckBoxMenuItem.setAction(controller.getAction(    "Maps" ) );
        viewButtonGroup.add(mapsCheckBoxMenuItem);
        mapsCheckBoxMenuItem.setText(resourceMap.getString("mapsCheckBoxMenuItem.text")); // NOI18N
        mapsCheckBoxMenuItem.setName("mapsCheckBoxMenuItem"); // NOI18N
        mapsCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(mapsCheckBoxMenuItem);

        researchCheckBoxMenuItem.setAction(controller.getAction(    "Research" ) );
        viewButtonGroup.add(researchCheckBoxMenuItem);
        researchCheckBoxMenuItem.setText(resourceMap.getString("researchCheckBoxMenuItem.text")); // NOI18N
        researchCheckBoxMenuItem.setName("researchCheckBoxMenuItem"); // NOI18N
        researchCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        viewMenu.add(researchCheckBoxMenuItem);

        menuBar.add(viewMenu);

        // Individual menu entries all go through controller Actions, so their enabled state
        // follows whatever the controller sets on those Actions.
        individualMenu.setText(resourceMap.getString("individualMenu.text")); // NOI18N
        individualMenu.setName("individualMenu"); // NOI18N

        addUnrelatedIndividualMenuItem.setAction(controller.getAction("Add Individual") );
        addUnrelatedIndividualMenuItem.setText(resourceMap.getString("addUnrelatedIndividualMenuItem.text")); // NOI18N
        addUnrelatedIndividualMenuItem.setName("addUnrelatedIndividualMenuItem"); // NOI18N
        individualMenu.add(addUnrelatedIndividualMenuItem);

        addFatherMenuItem.setAction(controller.getAction("Add Father" ) );
        addFatherMenuItem.setText(resourceMap.getString("addFatherMenuItem.text")); // NOI18N
        addFatherMenuItem.setName("addFatherMenuItem"); // NOI18N
        individualMenu.add(addFatherMenuItem);

        addMotherMenuItem.setAction(controller.getAction("Add Mother" ) );
        addMotherMenuItem.setText(resourceMap.getString("addMotherMenuItem.text")); // NOI18N
        addMotherMenuItem.setName("addMotherMenuItem"); // NOI18N
        individualMenu.add(addMotherMenuItem);

        addSpouseMenuItem.setAction(controller.getAction("Add Spouse" ) );
        addSpouseMenuItem.setText(resourceMap.getString("addSpouseMenuItem.text")); // NOI18N
        addSpouseMenuItem.setName("addSpouseMenuItem"); // NOI18N
        individualMenu.add(addSpouseMenuItem);

        addChildMenuItem.setAction(controller.getAction("Add Child" ) );
        addChildMenuItem.setText(resourceMap.getString("addChildMenuItem.text")); // NOI18N
        addChildMenuItem.setName("addChildMenuItem"); // NOI18N
        individualMenu.add(addChildMenuItem);

        jSeparator4.setName("jSeparator4"); // NOI18N
        individualMenu.add(jSeparator4);

        // Binding an Action to the submenu ties its enabled state to that Action, so disabling
        // Unlink From greys out the whole submenu along with the items below.
        unlinkMenu.setAction(controller.getAction("Unlink From") );
        unlinkMenu.setText(resourceMap.getString("unlinkMenu.text")); // NOI18N
        unlinkMenu.setName("unlinkMenu"); // NOI18N

        unlinkSpouseMenuItem.setAction(controller.getAction("Unlink Spouse") );
        unlinkSpouseMenuItem.setText(resourceMap.getString("unlinkSpouseMenuItem.text")); // NOI18N
        unlinkSpouseMenuItem.setName("unlinkSpouseMenuItem"); // NOI18N
        unlinkMenu.add(unlinkSpouseMenuItem);

        unlinkParentsMenuItem.setAction(controller.getAction("Unlink Parents") );
        unlinkParentsMenuItem.setText(resourceMap.getString("unlinkParentsMenuItem.text")); // NOI18N
        unlinkParentsMenuItem.setName("unlinkParentsMenuItem"); // NOI18N
        unlinkMenu.add(unlinkParentsMenuItem);

        individualMenu.add(unlinkMenu);

        deleteIndividualMenuItem.setAction(controller.getAction("Delete Individual") );
        deleteIndividualMenuItem.setText(resourceMap.getString("deleteIndividualMenuItem.text")); // NOI18N
        deleteIndividualMenuItem.setName("deleteIndividualMenuItem"); // NOI18N
        individualMenu.add(deleteIndividualMenuItem);

        jSeparator5.setName("jSeparator5"); // NOI18N
        individualMenu.add(jSeparator5);

        editMenuItem.setAction(controller.getAction("Edit Individual") );
        editMenuItem.setText(resourceMap.getString("editMenuItem.text")); // NOI18N
        editMenuItem.setName("editMenuItem"); // NOI18N
        individualMenu.add(editMenuItem);

        jSeparator6.setName("jSeparator6"); // NOI18N
        individualMenu.add(jSeparator6);

        // Go Default is bound to the platform modifier plus Home.
        goHomePersonMenuItem.setAction(controller.getAction("Go Default") );
        goHomePersonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_HOME, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        goHomePersonMenuItem.setText(resourceMap.getString("goHomePersonMenuItem.text")); // NOI18N
        goHomePersonMenuItem.setName("goHomePersonMenuItem"); // NOI18N
        individualMenu.add(goHomePersonMenuItem);

        menuBar.add(individualMenu);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        // Tools menu items are bound by Action name only, with no accelerators.
        jMenuItem2.setAction(controller.getAction("Merge") );
        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        toolsMenu.add(jMenuItem2);

        jMenuItem3.setAction(controller.getAction("Problem") );
        jMenuItem3.setText(resourceMap.getString("jMenuItem3.text")); // NOI18N
        jMenuItem3.setName("jMenuItem3"); // NOI18N
        toolsMenu.add(jMenuItem3);

        relationshipCalculatorMenuItem.setAction(controller.getAction("Relationship") );
        relationshipCalculatorMenuItem.setText(resourceMap.getString("relationshipCalculatorMenuItem.text")); // NOI18N
        relationshipCalculatorMenuItem.setName("relationshipCalculatorMenuItem"); // NOI18N
        toolsMenu.add(relationshipCalculatorMenuItem);

        soundexMenuItem.setAction(controller.getAction("Soundex") );
        soundexMenuItem.setText(resourceMap.getString("soundexMenuItem.text")); // NOI18N
        soundexMenuItem.setName("soundexMenuItem"); // NOI18N
        toolsMenu.add(soundexMenuItem);

        jSeparator7.setName("jSeparator7"); // NOI18N
        toolsMenu.add(jSeparator7);

        authorInformationMenuItem.setAction(controller.getAction("Author") );
        authorInformationMenuItem.setText(resourceMap.getString("authorInformationMenuItem.text")); // NOI18N
        authorInformationMenuItem.setName("authorInformationMenuItem"); // NOI18N
        toolsMenu.add(authorInformationMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        toolsMenu.add(jSeparator2);

        // Hidden on Mac by the constructor together with jSeparator2 just above it, which leaves
        // jSeparator8 directly after the author item.
        preferencesMenuItem.setAction(controller.getAction("Preferences") );
        preferencesMenuItem.setText(resourceMap.getString("preferencesMenuItem.text")); // NOI18N
        preferencesMenuItem.setName("preferencesMenuItem"); // NOI18N
        toolsMenu.add(preferencesMenuItem);

        jSeparator8.setName("jSeparator8"); // NOI18N
        toolsMenu.add(jSeparator8);

        jMenuItem1.setAction(controller.getAction("Logout") );
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        toolsMenu.add(jMenuItem1);

        menuBar.add(toolsMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // Shares the Guide Action with the toolbar help button.
        userGuideMenuItem.setAction(controller.getAction("Guide"));
        userGuideMenuItem.setText(resourceMap.getString("userGuideMenuItem.text")); // NOI18N
        userGuideMenuItem.setName("userGuideMenuItem"); // NOI18N
        helpMenu.add(userGuideMenuItem);

        newsMenuItem.setAction(controller.getAction("News") );
        newsMenuItem.setText(resourceMap.getString("newsMenuItem.text")); // NOI18N
        newsMenuItem.setName("newsMenuItem"); // NOI18N
        helpMenu.add(newsMenuItem);

        checkForUpdatesMenuItem.setAction(controller.getAction("Updates") );
        checkForUpdatesMenuItem.setText(resourceMap.getString("checkForUpdatesMenuItem.text")); // NOI18N
        checkForUpdatesMenuItem.setName("checkForUpdatesMenuItem"); // NOI18N
        helpMenu.add(checkForUpdatesMenuItem);

        fAQMenuItem.setAction(controller.getAction("FAQ"));
        fAQMenuItem.setText(resourceMap.getString("fAQMenuItem.text")); // NOI18N
        fAQMenuItem.setName("fAQMenuItem"); // NOI18N
        helpMenu.add(fAQMenuItem);

        supportMenuItem.setAction(controller.getAction("Support") );
        supportMenuItem.setText(resourceMap.getString("supportMenuItem.text")); // NOI18N
        supportMenuItem.setName("supportMenuItem"); // NOI18N
        helpMenu.add(supportMenuItem);

        registerMenuItem.setAction(controller.getAction( "Register")    );
        registerMenuItem.setText(resourceMap.getString("registerMenuItem.text")); // NOI18N
        registerMenuItem.setName("registerMenuItem"); // NOI18N
        helpMenu.add(registerMenuItem);

        helpSeparator.setName("helpSeparator"); // NOI18N
        helpMenu.add(helpSeparator);

        // Hidden on Mac by the constructor together with helpSeparator just above it, so Help ends
        // with the register item.
        aboutMenuItem.setAction(controller.getAction("About"));
        aboutMenuItem.setText(resourceMap.getString("aboutMenuItem.text")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // A matte border of one pixel on the bottom edge only draws a dividing line between the
        // toolbar and the content below.
        toolBar.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("toolbar.border.matteColor"))); // NOI18N
        // Not floatable, so the toolbar cannot be dragged out of the frame; rollover highlights
        // buttons under the pointer.
        toolBar.setFloatable(false);
        toolBar.setForeground(resourceMap.getColor("toolbar.foreground")); // NOI18N
        toolBar.setRollover(true);
        // Height is held at 51 for minimum and maximum but 55 preferred; the 156 width applies
        // only to minimum and maximum, while the buttons and the filler set the actual layout
        // width.
        toolBar.setMaximumSize(new java.awt.Dimension(156, 51));
        toolBar.setMinimumSize(new java.awt.Dimension(156, 51));
        toolBar.setName("toolbar"); // NOI18N
        toolBar.setPreferredSize(new java.awt.Dimension(156, 55));

        // The icon is set after setAction so the resource icon overrides any icon the Action
        // carries; text sits centred under the icon.
        newTreeButton.setAction(controller.getAction("New") );
        newTreeButton.setIcon(resourceMap.getIcon("newTreeButton.icon")); // NOI18N
        newTreeButton.setText(resourceMap.getString("newTreeButton.text")); // NOI18N
        newTreeButton.setFocusable(false);
        newTreeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newTreeButton.setName("newTreeButton"); // NOI18N
        newTreeButton.setOpaque(false);
        newTreeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(newTreeButton);

        openTreeButton.setAction(controller.getAction("Open") );
        openTreeButton.setIcon(resourceMap.getIcon("openTreeButton.icon")); // NOI18N
        openTreeButton.setText(resourceMap.getString("openTreeButton.text")); // NOI18N
        openTreeButton.setFocusable(false);
        openTreeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openTreeButton.setName("openTreeButton"); // NOI18N
        openTreeButton.setOpaque(false);
        openTreeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(openTreeButton);

        toolBarSeparator1.setName("toolBarSeparator1"); // NOI18N
        toolBar.add(toolBarSeparator1);

        // Trees is the only toggle button selected at start-up; no View-menu check box is selected
        // initially.
        treesToggleButton.setAction(controller.getAction("Trees" ) );
        treesToggleButton.setBackground(resourceMap.getColor("treesToggleButton.background")); // NOI18N
        toolbarButtonGroup.add(treesToggleButton);
        treesToggleButton.setIcon(resourceMap.getIcon("treesToggleButton.icon")); // NOI18N
        // Selected before the item listener is attached a few lines below, so no DESELECTED event
        // or beforeViewChanges call happens during construction.
        treesToggleButton.setSelected(true);
        treesToggleButton.setText(resourceMap.getString("treesToggleButton.text")); // NOI18N
        treesToggleButton.setFocusable(false);
        treesToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        treesToggleButton.setName("treesToggleButton"); // NOI18N
        treesToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        treesToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(treesToggleButton);

        // The Trees and TreeViews toggle buttons take a background colour from the resources; the
        // other toggle buttons keep the look-and-feel default.
        treeviewsToggleButton.setAction(controller.getAction(    "TreeViews" ) );
        treeviewsToggleButton.setBackground(resourceMap.getColor("treeviewsToggleButton.background")); // NOI18N
        toolbarButtonGroup.add(treeviewsToggleButton);
        treeviewsToggleButton.setIcon(resourceMap.getIcon("treeviewsToggleButton.icon")); // NOI18N
        treeviewsToggleButton.setText(resourceMap.getString("treeviewsToggleButton.text")); // NOI18N
        treeviewsToggleButton.setFocusable(false);
        treeviewsToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        treeviewsToggleButton.setName("treeviewsToggleButton"); // NOI18N
        treeviewsToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        treeviewsToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(treeviewsToggleButton);

        // Lists has no matching View-menu check box; the menu offers the four individual list
        // views in its submenu instead.
        listsToggleButton.setAction(controller.getAction("Lists" ) );
        toolbarButtonGroup.add(listsToggleButton);
        listsToggleButton.setIcon(resourceMap.getIcon("listsToggleButton.icon")); // NOI18N
        listsToggleButton.setText(resourceMap.getString("listsToggleButton.text")); // NOI18N
        listsToggleButton.setFocusable(false);
        listsToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        listsToggleButton.setName("listsToggleButton"); // NOI18N
        listsToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        listsToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(listsToggleButton);

        chartsToggleButton.setAction(controller.getAction(    "Charts" ) );
        toolbarButtonGroup.add(chartsToggleButton);
        chartsToggleButton.setIcon(resourceMap.getIcon("chartsToggleButton.icon")); // NOI18N
        chartsToggleButton.setText(resourceMap.getString("chartsToggleButton.text")); // NOI18N
        chartsToggleButton.setFocusable(false);
        chartsToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        chartsToggleButton.setName("chartsToggleButton"); // NOI18N
        chartsToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        chartsToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(chartsToggleButton);

        reportsToggleButton.setAction(controller.getAction(    "Reports" ) );
        toolbarButtonGroup.add(reportsToggleButton);
        reportsToggleButton.setIcon(resourceMap.getIcon("reportsToggleButton.icon")); // NOI18N
        reportsToggleButton.setText(resourceMap.getString("reportsToggleButton.text")); // NOI18N
        reportsToggleButton.setFocusable(false);
        reportsToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        reportsToggleButton.setName("reportsToggleButton"); // NOI18N
        reportsToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        reportsToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(reportsToggleButton);

        mapsToggleButton.setAction(controller.getAction(    "Maps" ) );
        toolbarButtonGroup.add(mapsToggleButton);
        mapsToggleButton.setIcon(resourceMap.getIcon("mapsToggleButton.icon")); // NOI18N
        mapsToggleButton.setText(resourceMap.getString("mapsToggleButton.text")); // NOI18N
        mapsToggleButton.setFocusable(false);
        mapsToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        mapsToggleButton.setName("mapsToggleButton"); // NOI18N
        mapsToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        mapsToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(mapsToggleButton);

        researchToggleButton.setAction(controller.getAction(    "Research" ) );
        toolbarButtonGroup.add(researchToggleButton);
        researchToggleButton.setIcon(resourceMap.getIcon("researchToggleButton.icon")); // NOI18N
        researchToggleButton.setText(resourceMap.getString("researchToggleButton.text")); // NOI18N
        researchToggleButton.setFocusable(false);
        researchToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        researchToggleButton.setName("researchToggleButton"); // NOI18N
        researchToggleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        researchToggleButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                toggleButtonItemStateChanged(evt);
            }
        });
        toolBar.add(researchToggleButton);

        toolBarSeparator3.setName("toolBarSeparator3"); // NOI18N
        toolBar.add(toolBarSeparator3);

        // Bound to the Print Action, which differs from the Print Report Action of the File menu
        // item.
        printButton.setAction(controller.getAction("Print" ) );
        printButton.setIcon(resourceMap.getIcon("printButton.icon")); // NOI18N
        printButton.setText(resourceMap.getString("printButton.text")); // NOI18N
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setName("printButton"); // NOI18N
        printButton.setOpaque(false);
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(printButton);

        helpButton.setAction(controller.getAction("Guide") );
        helpButton.setIcon(resourceMap.getIcon("helpButton.icon")); // NOI18N
        helpButton.setText(resourceMap.getString("helpButton.text")); // NOI18N
        helpButton.setFocusable(false);
        helpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        helpButton.setName("helpButton"); // NOI18N
        helpButton.setOpaque(false);
        helpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(helpButton);

        toolBarSeparator4.setName("toolBarSeparator4"); // NOI18N
        toolBar.add(toolBarSeparator4);

        // Starts with the sync.icon image that syncStop restores; the Action is what runs a sync,
        // while the animation is driven by syncStart and syncStop.
        syncButton.setAction(controller.getAction("Sync" ) );
        syncButton.setIcon(resourceMap.getIcon("sync.icon")); // NOI18N
        syncButton.setText(resourceMap.getString("sync.text")); // NOI18N
        syncButton.setFocusable(false);
        syncButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // Minimum, preferred and maximum size are all 39x55, so the button keeps one size
        // whichever busy frame it is showing.
        syncButton.setMaximumSize(new java.awt.Dimension(39, 55));
        syncButton.setMinimumSize(new java.awt.Dimension(39, 55));
        syncButton.setName("sync"); // NOI18N
        syncButton.setOpaque(false);
        syncButton.setPreferredSize(new java.awt.Dimension(39, 55));
        syncButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(syncButton);

        // Spacer label between the sync button and the progress bar, with text from the resources;
        // createSearchField later points jLabel1 at a different label.
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        toolBar.add(jLabel1);

        // Kept small at 50x20 preferred and maximum so it fits inline in the toolbar while a sync
        // runs.
        syncProgressBar.setMaximumSize(new java.awt.Dimension(50, 20));
        syncProgressBar.setName("syncProgressBar"); // NOI18N
        syncProgressBar.setPreferredSize(new java.awt.Dimension(50, 20));
        toolBar.add(syncProgressBar);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        toolBar.add(jLabel3);

        // Drawn borderless and icon-only with a tooltip, so it reads as a small inline control
        // next to the progress bar.
        cancelButton.setIcon(resourceMap.getIcon("cancelButton.icon")); // NOI18N
        cancelButton.setToolTipText(resourceMap.getString("cancelButton.toolTipText")); // NOI18N
        cancelButton.setBorder(null);
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setOpaque(false);
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Clicking forwards to controller.cancelSyncTask; stopping the animation is not done here
        // and is left to a later syncStop call.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        toolBar.add(cancelButton);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        toolBar.add(jLabel2);

        busyLabel.setName("busyLabel"); // NOI18N
        toolBar.add(busyLabel);

        filler1.setName("filler1"); // NOI18N
        toolBar.add(filler1);

        // Hands the built panel, menu bar and toolbar to FrameView, which places them in the
        // application frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setToolBar(toolBar);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shared item listener of every toggle button and View-menu check box; it only reports the
     * view being left, taking the label text of the component that lost selection.
     */
    private void toggleButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_toggleButtonItemStateChanged
        // Only DESELECTED events are acted on. A ButtonGroup deselects the old button before the
        // new one reports SELECTED, and a click's Action fires after both item events, so the
        // controller is told of the outgoing view before the new view's Action runs.
        if ( evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED ) {
            // If the item is neither a JToggleButton nor a JCheckBoxMenuItem, the controller
            // receives an empty string.
            String itemView = "";
            if ( evt.getItem() instanceof JToggleButton) {
               itemView = ((JToggleButton)evt.getItem()).getText();
            } else if ( evt.getItem() instanceof JCheckBoxMenuItem) {
                itemView = ((JCheckBoxMenuItem)evt.getItem()).getText();
            }
            // Receives the displayed text from the resources, not the action command, so the same
            // view may arrive under different labels from the menu and the toolbar if their
            // resource texts differ.
            controller.beforeViewChanges(itemView);
        }
    }//GEN-LAST:event_toggleButtonItemStateChanged

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only asks the controller to cancel; the progress bar and animation stay as they are
        // until syncStop is called.
        controller.cancelSyncTask();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    private void fileMenuMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fileMenuMouseEntered
        // The cast holds because this handler is registered on the File menu alone; hovering marks
        // that menu as selected.
        JMenu fileMenu = (JMenu) evt.getComponent();
        fileMenu.setSelected(true);
    }//GEN-LAST:event_fileMenuMouseEntered

    private void newTreeMenuItemMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_newTreeMenuItemMouseEntered
    }//GEN-LAST:event_newTreeMenuItemMouseEntered

    private void copyMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyMenuItemActionPerformed
    }//GEN-LAST:event_copyMenuItemActionPerformed

    @Override
    public void componentResized(ComponentEvent e) {
        // Reports the frame's current outer width and height in pixels on every resize event.
        controller.onResize(e.getComponent().getWidth(), e.getComponent().getHeight());
    }

    /**
     * ComponentListener requires these methods; moves, shows and hides of the frame are not
     * reported to the controller.
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Focus changes of the whole frame are passed through to the controller without any
        // information from the event.
        controller.windowGainedFocus();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        controller.windowLostFocus();
    }
}
