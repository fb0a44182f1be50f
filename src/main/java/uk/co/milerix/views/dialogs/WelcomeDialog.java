/*
 * Shows a fixed-size dialog with a bold message header above three stacked buttons for full
 * activation, a free trial or a purchase. The constructor builds every component from the resource
 * map for this class, then registers the dialog as listener on all three buttons, so
 * actionPerformed dispatches on each button's action command. Full hides the dialog only when the
 * controller reports activation succeeded, trial always hides it, and purchase leaves it open.
 * Callers may rewrite the trial and purchase button text to show remaining days, and destroy drops
 * the controller, so it belongs after the buttons are no longer in use.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

public class WelcomeDialog extends JDialog implements ActionListener {

    /**
     * Controller asked to show activation and to purchase; set to null by destroy.
     */
    private AppController controller;
    private JPanel centrePanel;
    private JButton fullButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel messagePanel;
    private JButton purchaseButton;
    private JButton trialButton;

    public WelcomeDialog(Frame parent, boolean modal, AppController controller) {
        super(parent, modal);
        this.controller = controller;
        // Components must exist before the Mac tweak and listener registration below touch
        // centrePanel and the buttons.
        initComponents();

        // On Mac the centre panel stops painting its own background, so whatever lies behind it
        // shows through.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            macButtonLayout();
        }

        applyUndoAction();

        // The handler matches the commands full, trial and purchase, so the resource map's action
        // commands for these buttons must use exactly those strings.
        fullButton.addActionListener(this);
        trialButton.addActionListener(this);
        purchaseButton.addActionListener(this);

    }

    /**
     * Change the welcome screen text for the free trial to reflect how many days
     * are left inside the trial period.
     *
     * @param dayLeft The text string to display how many days left inside the free trial
     */
    public void setFreeTrialDayLeft(String dayLeft) {
        // dayLeft is inserted verbatim into the HTML and followed by the word left, so passing "12
        // days" renders as Free Trial (12 days left).
        trialButton.setText("<html><b>Free Trial ("
                + dayLeft + " left)</b><br> Try out TreeView's premium features for "
                + "30 days.<br> After which, you'll still have access to all basic<br> features.");
    }

    /**
     * Change the welcome screen text for the purchase button to reflect how much of
     * the offer time is left inside the trial period.
     *
     * @param dayLeft The text string to display how many days left in the special offer period
     */
    public void changePurchaseText(String dayLeft) {
        // Here the word days is appended after dayLeft, so only the number should be passed: "5"
        // renders as Order within 5 days.
        purchaseButton.setText("<html><b>Purchase TreeView</b><br>Click here to purchase TreeView.<br>"
                + "Order within <b>" + dayLeft + "</b> days and claim a special discount!");
    }

    /**
     * Mac OS X specific button layout; currently does nothing.
     */
    private void macButtonLayout() {
    }

    // Currently does nothing
    private void applyUndoAction() {
    }

    /**
     * Clears the reference to the controller
     */
    public void destroy() {
        // Any button press after this would call into a null controller, so call it only once the
        // dialog is finished with.
        controller = null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        centrePanel = new JPanel();
        jPanel1 = new JPanel();
        fullButton = new JButton();
        trialButton = new JButton();
        purchaseButton = new JButton();
        messagePanel = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Disposing on close frees the window; closing this way fires no button action, so no
        // choice reaches the controller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setName("Form"); // NOI18N
        setResizable(false);

        centrePanel.setName("centrePanel"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        // Three rows and zero columns make GridLayout stack the buttons vertically, one per row,
        // each given the same size.
        jPanel1.setLayout(new GridLayout(3, 0));

        // Icons, texts, colours and action commands are all looked up by key, so renaming a key
        // here needs a matching resource entry.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(WelcomeDialog.class);
        fullButton.setIcon(resourceMap.getIcon("fullButton.icon")); // NOI18N
        fullButton.setText(resourceMap.getString("fullButton.text")); // NOI18N
        fullButton.setActionCommand(resourceMap.getString("fullButton.actionCommand")); // NOI18N
        // Not focusable, so a click does not take keyboard focus or draw a focus ring on the
        // button.
        fullButton.setFocusable(false);
        fullButton.setHorizontalAlignment(SwingConstants.LEFT);
        fullButton.setName("fullButton"); // NOI18N
        jPanel1.add(fullButton);

        trialButton.setBackground(resourceMap.getColor("trialButton.background")); // NOI18N
        trialButton.setIcon(resourceMap.getIcon("trialButton.icon")); // NOI18N
        trialButton.setText(resourceMap.getString("trialButton.text")); // NOI18N
        trialButton.setActionCommand(resourceMap.getString("trialButton.actionCommand")); // NOI18N
        trialButton.setFocusable(false);
        trialButton.setHorizontalAlignment(SwingConstants.LEFT);
        trialButton.setName("trialButton"); // NOI18N
        jPanel1.add(trialButton);

        purchaseButton.setIcon(resourceMap.getIcon("purchaseButton.icon")); // NOI18N
        purchaseButton.setText(resourceMap.getString("purchaseButton.text")); // NOI18N
        purchaseButton.setActionCommand(resourceMap.getString("purchaseButton.actionCommand")); // NOI18N
        purchaseButton.setFocusable(false);
        purchaseButton.setHorizontalAlignment(SwingConstants.LEFT);
        purchaseButton.setName("purchaseButton"); // NOI18N
        jPanel1.add(purchaseButton);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // Container gaps on each side plus a maximum of Short.MAX_VALUE let the button grid
        // stretch to fill the centre panel in both directions.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The content pane uses BorderLayout, so the buttons take the centre and the message panel
        // added later sits above them in the north.
        getContentPane().add(centrePanel, BorderLayout.CENTER);

        messagePanel.setBackground(resourceMap.getColor("messagePanel.background")); // NOI18N
        // A matte border one pixel thick on the bottom edge only draws a dividing line under the
        // message.
        messagePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("messagePanel.border.matteColor"))); // NOI18N
        messagePanel.setName("messagePanel"); // NOI18N

        // ORing Font.BOLD into the existing style keeps any italic bit while making the title
        // bold.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setForeground(resourceMap.getColor("jLabel2.foreground")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        // Both labels start 20 pixels from the left edge; jLabel1 prefers 460 pixels and keeps a
        // 20 pixel right gap, which largely fixes the packed width of the dialog.
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(messagePanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(messagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(messagePanelLayout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(messagePanelLayout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                        .addGap(20, 20, 20))))
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(messagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(messagePanel, BorderLayout.NORTH);

        // pack sizes the window from the preferred sizes above, and since resizing is disabled
        // this stays its size.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if ("full".equals(command)) {
            // The dialog stays visible when activation does not succeed, so the user can pick
            // another option.
            if (controller.showActivationDialog()) {
                setVisible(false);
            }
        } else if ("trial".equals(command)) {
            setVisible(false);
        } else if ("purchase".equals(command)) {
            // Purchase leaves the dialog open, so the user can still activate or choose the trial
            // afterwards.
            controller.purchase();
        }
    }
}
