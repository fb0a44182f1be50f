/*
 * Lets the user pick two individuals from the current tree, asks the tree-view controller for the
 * relationship between them, and can switch the main window to a relationship chart of the pair.
 * Every button except info goes through one actionPerformed, which dispatches on the action
 * command string. The two picks arrive through setSelectedId1 and setSelectedId2, which store an
 * id and show a name. The ids stay 0 until set, and Calculate refuses to run while either is 0.
 * One SelectIndividualDialog is created on first use and reused for both picks; setType tells it
 * which slot it fills, and destroy releases it when this dialog closes.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Relationship Calculator
 */
public class RelationshipCalculatorDialog extends JDialog implements ActionListener {

   private static final Logger logger = Logger.getLogger(RelationshipCalculatorDialog.class.getName());
   /**
    * Id of the first chosen individual. 0 means none chosen: Calculate treats it as missing, and
    * clear resets to it.
    */
   private int selectedId1 = 0;
   /**
    * Id of the second chosen individual, with the same 0 meaning as the first.
    */
   private int selectedId2 = 0;
   private JPanel buttonsPanel;
   private JButton calculateButton;
   private JButton cancelButton;
   private JPanel centrePanel;
   private JButton clearButton;
   private JLabel firstPersonLabel;
   private JTextField firstPersonTextField;
   private ButtonGroup genderButtonGroup;
   private JButton infoButton;
   private JScrollPane jScrollPane1;
   private JLabel relationshipResultLabel;
   private JTextArea resultTextArea;
   private JButton saveButton;
   private JLabel secondPersonLabel;
   private JTextField secondPersonTextField;
   private JButton selectButton1;
   private JButton selectButton2;
   /**
    * Picker shared by both select buttons. It is created lazily in actionPerformed and nulled by
    * destroy.
    */
   private SelectIndividualDialog dialog;
   private JButton viewRelationshipButton;

   /**
    * Builds the components first, because every listener registration below needs the buttons that
    * initComponents creates. All buttons but infoButton report to this object's actionPerformed;
    * infoButton has its own listener, set up in initComponents.
    */
   public RelationshipCalculatorDialog(java.awt.Frame parent, boolean modal) {

      super(parent, modal);
      initComponents();

      // On macOS the centre panel is made transparent and the info button gets the platform
      // help-button look via a client property. The button row is then laid out again in Mac
      // order, replacing the layout that initComponents installed.
      if (Config.isMac) {

         centrePanel.setOpaque(false);
         infoButton.putClientProperty("JButton.buttonType", "help");

         macButtonLayout();
      }

      cancelButton.addActionListener(this);
      saveButton.addActionListener(this);
      selectButton1.addActionListener(this);
      selectButton2.addActionListener(this);
      calculateButton.addActionListener(this);
      viewRelationshipButton.addActionListener(this);
      // View Chart stays disabled until a Calculate completes, so the chart cannot be opened
      // before a relationship has been computed.
      viewRelationshipButton.setEnabled(false);
      clearButton.addActionListener(this);
      saveButton.requestFocus();
      // Pressing Enter fires the save button, which sends the "OK" command and closes the dialog.
      getRootPane().setDefaultButton(saveButton);
   }

   /**
    * Replaces the button row's GroupLayout with one where Cancel sits before Calculate and Save
    * comes last, and the flexible gap after Clear starts at 28 instead of 14. The vertical group
    * is the same single baseline row as in initComponents. Each width is fixed to the number
    * given, because min and max are both set to the preferred size.
    */
   private void macButtonLayout() {

      GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
      buttonsPanel.setLayout(buttonsPanelLayout);
      buttonsPanelLayout.setHorizontalGroup(

              buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup().addContainerGap().addComponent(
                                      infoButton,
                                      GroupLayout.PREFERRED_SIZE,
                                      46,
                                      GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      clearButton,
                                      GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE).addComponent(
                                      cancelButton,
                                      GroupLayout.PREFERRED_SIZE,
                                      73,
                                      GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      calculateButton,
                                      GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      viewRelationshipButton,
                                      GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      saveButton,
                                      GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE).addContainerGap()));


      buttonsPanelLayout.setVerticalGroup(

              buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup().addContainerGap(
                                      GroupLayout.DEFAULT_SIZE,
                                      Short.MAX_VALUE).addGroup(
                                      buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                              infoButton).addComponent(cancelButton).addComponent(saveButton).addComponent(
                                              viewRelationshipButton).addComponent(calculateButton).addComponent(
                                              clearButton)).addContainerGap()));

   }

   /**
    * Passes null to the picker's fillTable and drops the reference, so the next select builds a
    * new picker. When no picker was ever created, only the assignment runs.
    */
   private void destroy() {
      if(dialog != null) dialog.fillTable(null);
      this.dialog = null;
   }

   /**
    * Public entry for storing the first pick: keeps the id for Calculate and View Chart and shows
    * the name from getNewName in the read-only field. A null argument throws NullPointerException
    * at getId.
    */
   public void setSelectedId1(Individual i) {
      selectedId1 = i.getId();
      firstPersonTextField.setText(i.getNewName());
   }

   /**
    * Does the same for the second slot. Neither setter disables View Chart, so after a Calculate a
    * new pick leaves the button enabled. View Chart then uses whatever ids are current when it is
    * clicked.
    */
   public void setSelectedId2(Individual i) {
      selectedId2 = i.getId();
      secondPersonTextField.setText(i.getNewName());
   }

   /**
    * Returns the dialog to its opening state: both ids back to 0, the fields emptied and View
    * Chart disabled again. It leaves the picker alone; the branches that close the dialog also
    * call destroy.
    */
   private void clear() {

      selectedId1 = 0;
      selectedId2 = 0;

      firstPersonTextField.setText("");
      secondPersonTextField.setText("");
      resultTextArea.setText("");

      viewRelationshipButton.setEnabled(false);
   }

   @SuppressWarnings("unchecked")
   private void initComponents() {

      genderButtonGroup = new ButtonGroup();
      centrePanel = new JPanel();
      firstPersonLabel = new JLabel();
      firstPersonTextField = new JTextField();
      secondPersonLabel = new JLabel();
      secondPersonTextField = new JTextField();
      relationshipResultLabel = new JLabel();
      jScrollPane1 = new JScrollPane();
      resultTextArea = new JTextArea();
      selectButton1 = new JButton();
      selectButton2 = new JButton();
      buttonsPanel = new JPanel();
      saveButton = new JButton();
      cancelButton = new JButton();
      infoButton = new JButton();
      viewRelationshipButton = new JButton();
      calculateButton = new JButton();
      clearButton = new JButton();

      // Closing through the window frame disposes the dialog without passing through destroy or
      // clear.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setIconImage(null);
      setName("Form");
      setResizable(false);

      ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().
              getContext().getResourceMap(RelationshipCalculatorDialog.class);
      centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
      centrePanel.setName("centrePanel"); // NOI18N

      firstPersonLabel.setText(resourceMap.getString("firstPersonLabel.text")); // NOI18N
      firstPersonLabel.setName("firstPersonLabel"); // NOI18N

      // Both name fields are read-only, so they can only be filled through setSelectedId1 or
      // setSelectedId2.
      firstPersonTextField.setEditable(false);
      firstPersonTextField.setName("firstPersonTextField"); // NOI18N

      secondPersonLabel.setText(resourceMap.getString("secondPersonLabel.text")); // NOI18N
      secondPersonLabel.setName("secondPersonLabel"); // NOI18N

      secondPersonTextField.setEditable(false);
      secondPersonTextField.setName("secondPersonTextField"); // NOI18N

      relationshipResultLabel.setText(resourceMap.getString("relationshipResultLabel.text")); // NOI18N
      relationshipResultLabel.setName("relationshipResultLabel"); // NOI18N

      jScrollPane1.setName("jScrollPane1"); // NOI18N

      resultTextArea.setColumns(20);
      resultTextArea.setRows(3);
      resultTextArea.setWrapStyleWord(true);
      resultTextArea.setName("resultTextArea"); // NOI18N
      jScrollPane1.setViewportView(resultTextArea);

      selectButton1.setText(resourceMap.getString("selectButton1.text")); // NOI18N
      // The select buttons take their action command from resources. That command must read
      // "Select1" here and "Select2" below for actionPerformed to react.
      selectButton1.setActionCommand(resourceMap.getString("selectButton1.actionCommand")); // NOI18N
      selectButton1.setName("selectButton1"); // NOI18N

      selectButton2.setText(resourceMap.getString("selectButton2.text")); // NOI18N
      selectButton2.setActionCommand(resourceMap.getString("selectButton2.actionCommand")); // NOI18N
      selectButton2.setName("selectButton2"); // NOI18N

      GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
      centrePanel.setLayout(centrePanelLayout);
      // Horizontally, the scroll pane and labels span the full width. Each name field starts at
      // 360 and grows beside its select button.
      centrePanelLayout.setHorizontalGroup(

              centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      GroupLayout.Alignment.TRAILING, centrePanelLayout.createSequentialGroup().addContainerGap().addGroup(
                                      centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                                              jScrollPane1,
                                              GroupLayout.Alignment.LEADING,
                                              GroupLayout.DEFAULT_SIZE,
                                              450,
                                              Short.MAX_VALUE).addComponent(
                                              firstPersonLabel,
                                              GroupLayout.Alignment.LEADING).addComponent(
                                              secondPersonLabel,
                                              GroupLayout.Alignment.LEADING).addComponent(
                                              relationshipResultLabel,
                                              GroupLayout.Alignment.LEADING).
                              addGroup(GroupLayout.Alignment.LEADING, centrePanelLayout.createSequentialGroup().addGroup(
                                                      centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                                                              secondPersonTextField,
                                                              GroupLayout.DEFAULT_SIZE, 360,
                                                              Short.MAX_VALUE).addComponent(
                                                              firstPersonTextField,
                                                              GroupLayout.Alignment.TRAILING,
                                                              GroupLayout.DEFAULT_SIZE,
                                                              360,
                                                              Short.MAX_VALUE)).addPreferredGap(
                                                      LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                                      centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
                                                              selectButton1).
                                                      addComponent(selectButton2)))).addContainerGap()));


      // Vertically the rows run: label, then field and button on one baseline, then second label,
      // then second row, then result label. Last comes the result area, which starts at 136 and
      // takes any extra height.
      centrePanelLayout.setVerticalGroup(

              centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      centrePanelLayout.createSequentialGroup().addContainerGap().addComponent(
                                      firstPersonLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                      centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                              firstPersonTextField,
                                              GroupLayout.PREFERRED_SIZE,
                                              GroupLayout.DEFAULT_SIZE,
                                              GroupLayout.PREFERRED_SIZE).addComponent(
                                              selectButton1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                              addComponent(secondPersonLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                      centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                              secondPersonTextField,
                                              GroupLayout.PREFERRED_SIZE,
                                              GroupLayout.DEFAULT_SIZE,
                                              GroupLayout.PREFERRED_SIZE).addComponent(
                                              selectButton2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                              addComponent(relationshipResultLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      jScrollPane1,
                                      GroupLayout.DEFAULT_SIZE,
                                      136,
                                      Short.MAX_VALUE).addContainerGap()));


      getContentPane().add(centrePanel, BorderLayout.CENTER);

      // Only the top edge of the button row gets a one-pixel matte line, separating it from the
      // centre panel.
      buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0,
              resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
      buttonsPanel.setName("buttonsPanel"); // NOI18N

      saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
      saveButton.setName("saveButton"); // NOI18N

      cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
      cancelButton.setName("cancelButton"); // NOI18N

      infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
      infoButton.setName("infoButton"); // NOI18N
      // The info button is the one button not wired to actionPerformed; clicking it opens help
      // directly.
      infoButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            infoButtonActionPerformed(evt);
         }
      });

      viewRelationshipButton.setText(resourceMap.getString("viewRelationshipButton.text")); // NOI18N
      viewRelationshipButton.setName("viewRelationshipButton"); // NOI18N

      calculateButton.setText(resourceMap.getString("calculateButton.text")); // NOI18N
      calculateButton.setName("calculateButton"); // NOI18N

      clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
      clearButton.setName("clearButton"); // NOI18N

      GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
      buttonsPanel.setLayout(buttonsPanelLayout);
      // Default order is info, Clear, a flexible gap starting at 14, Calculate, View Chart, Save,
      // then Cancel. On macOS the constructor calls macButtonLayout, which replaces this order.
      buttonsPanelLayout.setHorizontalGroup(

              buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup().addContainerGap().addComponent(
                                      infoButton,
                                      GroupLayout.PREFERRED_SIZE,
                                      46,
                                      GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      clearButton,
                                      GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE).addComponent(
                                      calculateButton,
                                      GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      viewRelationshipButton,
                                      GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      saveButton,
                                      GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE).
                              addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                      cancelButton,
                                      GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE).addContainerGap()));


      buttonsPanelLayout.setVerticalGroup(

              buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                      GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup().addContainerGap(
                                      GroupLayout.DEFAULT_SIZE,
                                      Short.MAX_VALUE).addGroup(
                                      buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                              infoButton).addComponent(cancelButton).addComponent(saveButton).addComponent(
                                              viewRelationshipButton).addComponent(calculateButton).addComponent(
                                              clearButton)).addContainerGap()));


      getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
      // pack sizes the dialog from preferred sizes, and setResizable(false) keeps that size.
      pack();
   }

   /**
    * Sends the help controller to the relationshipCalculator topic.
    */
   private void infoButtonActionPerformed(ActionEvent evt) {

      HelpController controller = HelpController.getInstance();
      controller.goTo("relationshipCalculator");
   }

   @Override
   public void actionPerformed(ActionEvent e) {

      String command = e.getActionCommand();

      if ("Cancel".equals(command)) {
         destroy();
         this.dispose();
      } else if ("OK".equals(command)) {
         destroy();
         this.dispose();
      } else if ("Select1".equals(command)) {

         // Fetches the individuals of the current tree from the registered AppController on each
         // click, so the picker is filled from a fresh list. An empty list stops here with an
         // error message and no picker is opened.
         List<Individual> list = ((AppController) Config.controllers.get("AppController")).getIndividuals();

         if (list.size() < 1) {

            JOptionPane.showMessageDialog(
                    null,
                    "Sorry, there is no individual in this tree.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);
            return;
         }

         javax.swing.JFrame mainFrame = Config.app.getMainFrame();
         // The picker is reused across picks. Its title, table, parent and type are set again each
         // time, because a previous pick for the other slot leaves its own values behind.
         if (dialog == null) {
            dialog = new SelectIndividualDialog(mainFrame, true);
         }

         dialog.setTitle("Select First Individual");
         dialog.setLocationRelativeTo(mainFrame);
         dialog.fillTable(list);
         dialog.setParent(this);
         // Type 1 marks the first slot; the Select2 branch passes 2 for the same picker.
         dialog.setType(1);
         Main.getApplication().show(dialog);

      } else if ("Select2".equals(command)) {

         // Repeats the Select1 steps for the second slot, with a different title and type 2.
         List<Individual> list = ((AppController) Config.controllers.get("AppController")).getIndividuals();

         if (list.size() < 1) {

            JOptionPane.showMessageDialog(
                    null,
                    "Sorry, there is no individual in this tree.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);
            return;
         }

         JFrame mainFrame = Config.app.getMainFrame();

         if (dialog == null) {
            dialog = new SelectIndividualDialog(mainFrame, true);
         }

         dialog.setTitle("Select Second Individual");
         dialog.setLocationRelativeTo(mainFrame);
         dialog.fillTable(list);
         dialog.setParent(this);
         dialog.setType(2);
         Main.getApplication().show(dialog);
      } else if ("Calculate".equals(command)) {

         // 0 marks an empty slot, so both picks are required. Choosing the same individual for
         // both slots still passes this check.
         if (selectedId1 == 0 || selectedId2 == 0) {

            JOptionPane.showMessageDialog(
                    null,
                    "Sorry, please select individuals to proceed.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);

            return;
         }

         TreeViewTabController controller = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
         // The relationship text comes from TreeViewTabController; this dialog only displays it
         // and then enables View Chart.
         String relationship = controller.calculateRelationship(selectedId1, selectedId2);

         resultTextArea.setText(relationship);
         viewRelationshipButton.setEnabled(true);
      } else if ("View Chart".equals(command)) {

         TreeViewTabController controller = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
         // The chart controller receives both ids before any view switch below, so they are in
         // place when the Relationship view is triggered.
         controller.setCurrentId(selectedId1);
         controller.setSecondId(selectedId2);

         IndividualDao individualDao = IndividualDao.getInstance();
         PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

         // Loads both full records by id for PeopleController. On a database error it logs,
         // reports the error and still goes on to switch views.
         try {

            peopleController.setSelectedPerson(individualDao.getRecordById(selectedId1));
            peopleController.setSecondSelectedPerson(individualDao.getRecordById(selectedId2));
         } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
         }

         AppController appController = (AppController) Config.controllers.get("AppController");

         // The main view changes only when it is not already the tree views. In either case the
         // tree views are then told to show the Relationship chart.
         if (!"TreeViews".equals(appController.getView())) {
            appController.triggerView("TreeViews");
         }

         controller.triggerView("Relationship");
         // Resets both picks and the result, releases the picker and closes, in that order.
         clear();
         destroy();
         this.dispose();

      } else if ("Clear".equals(command)) {
         // Clear resets only the picks and the result; the dialog stays open and keeps its picker.
         clear();
      }
   }
}
