package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.tables.ProblemTablePanel;

/**
 * A dialog for displaying problems for an Individual or for all Individuals
 */
public class ProblemFinderDialog extends JDialog implements TableListener {    
    private final static Logger LOGGER = Logger.getLogger(ProblemFinderDialog.class.getName());
    
    private int indiId = 0;
    private Problem problem;
    private boolean isUpdated = false;
    
    private JPanel buttonsPanel;
    private JPanel centrePanel;
    private JButton editButton;
    private JButton goToButton;
    private JButton infoButton;
    private JButton markButton;
    private JButton okButton;
    private JLabel problemLabel;
    private ProblemTablePanel problemTablePanel;
    private JButton removeProblemButton;

    /**
     * Creates new form ProblemFinderDialog
     */
    public ProblemFinderDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        setIconImage(Utils.IMAGE_FRAME);
        
        initComponents();

        problemTablePanel.addTableListener(this);
        
        setProblemRowControlEnabled(false);
        
        okButton.requestFocus();

        getRootPane().setDefaultButton(okButton);
    }
    
    /**
     * Set the model table data with a list of problems
     * @param problems a List of problems
     */     
    public void setProblems(List<Problem> problems) {
        // bind table component to problem collection
        problemTablePanel.setModelData(problems);
    }
    
    /**
     * Enable or disable the edit, remove, go to and mark as buttons
     * @param enabled a boolean indicating the new state
     */     
    public void setProblemRowControlEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
        removeProblemButton.setEnabled(enabled);
        goToButton.setEnabled(enabled);
        markButton.setEnabled(enabled);
    }

    public int getIndiId() {
        return indiId;
    }

    /**
     * Set the id of an Individual
     * @param indiId an int being the id of an Individual
     */         
    public void setIndiId(int indiId) {
        this.indiId = indiId;
    }
    
    public boolean isUpdated() {
        return isUpdated;
    }
    
    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }     
   
    /**
     * Clean up the instance variables
     */ 
    public void destroy() {
        problem = null;
        setProblems(null);
    }
    
    /**
     * Initialise the swing form components with layout
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        centrePanel = new JPanel();
        problemLabel = new JLabel();
        problemTablePanel = new ProblemTablePanel();
        buttonsPanel = new JPanel();
        okButton = new JButton();
        infoButton = new JButton();
        editButton = new JButton();
        removeProblemButton = new JButton();
        goToButton = new JButton();
        markButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(650, 350));
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(650, 350));

        centrePanel.setBackground(new java.awt.Color(255, 255, 255));
        centrePanel.setName("centrePanel"); // NOI18N

        problemLabel.setFont(problemLabel.getFont().deriveFont(problemLabel.getFont().getStyle() | Font.BOLD));
        problemLabel.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.problemLabel.text")); // NOI18N
        problemLabel.setName("problemLabel"); // NOI18N

        problemTablePanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
        problemTablePanel.setName("problemTablePanel"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(problemTablePanel, GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE)
                .addGap(10, 10, 10))
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(problemLabel))
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(problemLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(problemTablePanel, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(109, 109, 109)));
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        okButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        infoButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        editButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.editButton.text")); // NOI18N
        editButton.setName("editButton"); // NOI18N
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        removeProblemButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.removeProblemButton.text")); // NOI18N
        removeProblemButton.setName("removeProblemButton"); // NOI18N
        removeProblemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeProblemButtonActionPerformed(evt);
            }
        });

        goToButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.goToButton.text")); // NOI18N
        goToButton.setName("goToButton"); // NOI18N
        goToButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                goToButtonActionPerformed(evt);
            }
        });

        markButton.setText(org.openide.util.NbBundle.getMessage(ProblemFinderDialog.class, "ProblemFinderDialog.markButton.text")); // NOI18N
        markButton.setName("markButton"); // NOI18N
        markButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                markButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(goToButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeProblemButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(markButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(infoButton)
                    .addComponent(editButton)
                    .addComponent(removeProblemButton)
                    .addComponent(goToButton)
                    .addComponent(markButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Info button clicked - show the help for the problem finder
     * @param evt ActionEvent
     */
    private void infoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        HelpController controller = HelpController.getInstance();
        controller.goTo("problemFinder");
    }//GEN-LAST:event_infoButtonActionPerformed

    /**
     * Edit button clicked - launch edit individual dialog
     * @param evt ActionEvent
     */
    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        launchEditIndividualDialog();
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * Remove problem button clicked - delete the problem
     * @param evt ActionEvent
     */
    private void removeProblemButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeProblemButtonActionPerformed
        ProblemController.getInstance().removeProblemById(problem.getId());
        problemTablePanel.fireModelDataDeleted(problem);
        
        problem = null;
        
        if (indiId != 0) {
           if (problemTablePanel.getModelData() == null || problemTablePanel.getModelData().size() < 1)
                isUpdated = true; 
        }
    }//GEN-LAST:event_removeProblemButtonActionPerformed

    /**
     * Ok button clicked - hide the dialog
     * @param evt ActionEvent
     */     
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed
 
    /**
     * Go To button clicked - go to the individual and select them
     * @param evt ActionEvent
     */
    private void goToButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_goToButtonActionPerformed
        TreeViewTabController treeViewTabController = (TreeViewTabController)Config.controllers.get("TreeViewTabController");
        treeViewTabController.setCurrentId(problem.getIndiId());
        Individual individual = null;
        try {
            individual = IndividualDao.getInstance().getRecordById(problem.getIndiId());            
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }
        
        PeopleController peopleController = (PeopleController)Config.controllers.get("PeopleController");
        peopleController.setSelectedPerson(individual);

        AppController appController = (AppController)Config.controllers.get("AppController");
        if (!"TreeViews".equals(appController.getView())) {
            appController.triggerView("TreeViews");
        }
        treeViewTabController.triggerView("Pedigree");
    }//GEN-LAST:event_goToButtonActionPerformed

    /**
     * Mark as button clicked - update the mark on the problem
     * @param evt ActionEvent
     */
    private void markButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_markButtonActionPerformed
        problem.setFlag((problem.getFlag() == 1 ? 0 : 1));
        ProblemController.getInstance().editProblem(problem);
        problemTablePanel.fireModelDataChanged();
        problem = null;
        isUpdated = true;
    }//GEN-LAST:event_markButtonActionPerformed

    /**
     * Launch the dialog for editing an individual
     */ 
    public void launchEditIndividualDialog() {
        // request to edit the selected individual using controller
        PeopleController peopleController = (PeopleController)Config.controllers.get("PeopleController");
        if (problem.getErrorCode() == 1) {
            peopleController.launchEditIndividualDialog(problem.getIndiId(), 0);
        } else {
            peopleController.launchEditIndividualDialog(problem.getIndiId(), 0);
        }
    
        // check if data was updated before refreshing table columns
        if (ProblemController.getInstance().isProblemDataUpdated()) {
            isUpdated = true;
            
            if (indiId != 0) {
                try {
                    setProblems(ProblemController.getInstance().getProblemsByIndiId(indiId));                 
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
            } else {
                try {
                    setProblems(ProblemController.getInstance().getProblems());              
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "SQLException", ex);
                    NetworkUtils.reportError(ex, false);                
                }          
            }
        }
    }
    
    /**
     * TableListener callback.
     *
     * Triggered when data was changed in a table
     * @param number an int being the record id
     */  
    @Override
    public void onTableDataItemChanged(int number) {
        // not used
    }
 
    /**
     * TableListener callback.
     *
     * Triggered when a table row is selected via a single mouse click
     * @param index an int being the row index
     * @param object the row selected
     */      
    @Override
    public void onTableRowSelected(int index, Object object) {
        if (index > -1) {
            problem = (Problem)object;
            if (problem.getFlag() == 1) {
                markButton.setText("Mark as a problem");
            } else {
                markButton.setText("Mark as not a problem");
            }
            setProblemRowControlEnabled(true);
        } else {                  
            setProblemRowControlEnabled(false);
            problem = null;
        }
    }
    
    /**
     * TableListener callback.
     *
     * Triggered when a table row is selected via a double mouse click
     * @param index an int being the row index
     * @param object the row selected
     */ 
    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        if (index > -1) {
            problem = (Problem)object;
            setProblemRowControlEnabled(true);
            
            launchEditIndividualDialog();
        } else { 
            setProblemRowControlEnabled(false);
            problem = null;
        }
    }
    
    /**
     * TableListener callback.
     *
     * Triggered when a popup menu is selected for a table selection
     * @param invoker a Component representing the invoker
     * @param point a Point representing a location in pixels within the invoker  
     * @param object the row selected
     */ 
    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        // not used
    }  
}
