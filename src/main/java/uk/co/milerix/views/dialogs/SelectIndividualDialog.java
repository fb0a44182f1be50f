/*
 * Shows a searchable table of people and confirms one of them, then passes the pick to a target
 * chosen by type. The caller fills the table with fillTable and sets setType. For types 1, 2 and 5
 * it must also call setParent before showing the dialog. Each change to the search text refilters
 * the table. Save takes the panel's selected row, and a double-click takes the clicked row; both
 * go through select(), which stores the person, routes it and disposes the dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXSearchField;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.tables.PeopleTablePanel;

/**
 * A searchable list of people to pick one from. What happens with the pick depends on the type:
 * 1/2 first/second person of the RelationshipCalculatorDialog, 3 the start person of a chart,
 * 5 the person picked in an AddChildDialog, AddSpouseDialog or AddParentDialog,
 * 6 kept for the caller (getSelectedIndividual()).
 */
public class SelectIndividualDialog extends JDialog implements TableListener {

    /**
     * Chooses where select() sends the pick: 1 and 2 go to a relationship calculator parent, 3 to
     * the chart controller, 5 to an add-relative parent. Any other value only stores the pick.
     */
    private int type;
    /**
     * Cast in select() to the class its type expects, so a parent of another class throws
     * ClassCastException there.
     */
    private JDialog parent;
    /**
     * The last confirmed pick; it is null until select succeeds, and again after fillTable or
     * destroy.
     */
    private Individual individual;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private PeopleTablePanel peopleTablePanel;
    private JButton saveButton;
    private JXSearchField searchField;

    public SelectIndividualDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Registers for table events so that double-clicks reach onTableRowDoubleClicked.
        peopleTablePanel.addTableListener(this);
        // Enter triggers Save.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * @param individuals the people to choose from, null to empty the table
     */
    public void fillTable(List<Individual> individuals) {
        // Clears any earlier pick. Clearing a non-empty search field fires the document listener,
        // which resets the table filter to "" before the new rows are loaded.
        individual = null;
        searchField.setText("");
        peopleTablePanel.setModelData(individuals);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Needed for types 1, 2 and 5, whose routing casts this dialog.
     */
    public void setParent(JDialog dialog) {
        parent = dialog;
    }

    /**
     * True only after a pick is confirmed; a row that is merely highlighted does not count.
     */
    public boolean isTableRowSelected() {
        return individual != null;
    }

    public Individual getSelectedIndividual() {
        return individual;
    }

    /**
     * Drops the references to the parent dialog and the pick, so isTableRowSelected becomes false.
     */
    public void destroy() {
        parent = null;
        individual = null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        // The string passed to the constructor is the field's prompt text.
        searchField = new JXSearchField("Search");
        peopleTablePanel = new PeopleTablePanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(SelectIndividualDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        searchField.setName("searchField"); // NOI18N
        // Each insert, removal or attribute change refilters the table with the full current text,
        // so the filter follows every keystroke.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                peopleTablePanel.newFilter(searchField.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                peopleTablePanel.newFilter(searchField.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                peopleTablePanel.newFilter(searchField.getText());
            }
        });

        peopleTablePanel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("peopleTablePanel.border.lineColor"))); // NOI18N
        peopleTablePanel.setName("peopleTablePanel"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The search field keeps a fixed width of 200 and is aligned to the trailing edge above
        // the table. The table has a preferred size of 500 by 350 and grows with the dialog.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(searchField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                    .addComponent(peopleTablePanel, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE))
                .addContainerGap()
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(peopleTablePanel, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addContainerGap()
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Uses the panel's selected row; with no row selected this passes null, and
                // select() reports the error.
                select(peopleTablePanel.getSelectedIndividual());
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel disposes without touching individual, so after fillTable the caller sees
                // no pick.
                dispose();
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("selectIndividual");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The gap of 250 that can stretch keeps the info button apart from Save and Cancel.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap()
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap()
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hand the picked person on as the type says, and close.
     */
    private void select(Individual selected) {
        // With a null owner the error box is not tied to this dialog. The dialog stays open for
        // another try.
        if (selected == null) {
            JOptionPane.showMessageDialog(null, "Sorry, please select a row first.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stored before routing, so getSelectedIndividual returns the pick for every type,
        // including the ones that only store it.
        individual = selected;
        if (type == 1) {
            ((RelationshipCalculatorDialog) parent).setSelectedId1(selected);
        } else if (type == 2) {
            ((RelationshipCalculatorDialog) parent).setSelectedId2(selected);
        } else if (type == 3) {
            ((ChartController) Config.controllers.get("ChartController")).setSelectedIndividual(selected);
        } else if (type == 5) {
            // Type 5 picks the receiving dialog by its runtime class; any parent that is neither
            // of the first two is treated as an AddParentDialog.
            if (parent instanceof AddChildDialog) {
                ((AddChildDialog) parent).setSelectedIndividual(selected);
            } else if (parent instanceof AddSpouseDialog) {
                ((AddSpouseDialog) parent).setSelectedIndividual(selected);
            } else {
                ((AddParentDialog) parent).setSelectedIndividual(selected);
            }
        }
        // The dialog closes after every successful pick; the stored person is still readable from
        // the object afterwards.
        dispose();
    }

    @Override
    public void onTableDataItemChanged(int number) {
    }

    /**
     * A single click does nothing here, because Save reads the panel's selection when it is
     * pressed.
     */
    @Override
    public void onTableRowSelected(int index, Object object) {
    }

    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        // A double-click that does not hit a row (index -1) is ignored.
        if (index > -1) {
            select((Individual) object);
        }
    }

    /**
     * No popup menu is offered in this dialog.
     */
    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
    }
}
