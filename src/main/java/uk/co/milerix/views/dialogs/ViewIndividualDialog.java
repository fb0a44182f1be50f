/*
 * Presents and edits one individual's record in a Swing dialog with five tabs. The details tab
 * holds name, sex, email, alias and default-family fields plus a facts table; the other tabs hold
 * citations, addresses, notes and media tables. A caller builds the dialog, then fills it through
 * setIndividual, setDefaultFamilyOptions and the set...ModelData methods. Each table panel reports
 * row events back through the TableListener callbacks, which keep the chosen row entity in one
 * shared field that the tab's buttons cast and pass to PeopleController. Closing the window runs
 * save(), which writes only values that differ from the loaded record, and stores the facts table
 * preference. A toolkit-wide mouse listener shows an edit popup on right clicks inside the details
 * content.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.SQLException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.DefaultFamily;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.AddressPopupMenu;
import uk.co.milerix.views.popupmenus.CitationPopupMenu;
import uk.co.milerix.views.popupmenus.EditPopupMenu;
import uk.co.milerix.views.popupmenus.FactPopupMenu;
import uk.co.milerix.views.popupmenus.MediaPopupMenu;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.tables.AddressTablePanel;
import uk.co.milerix.views.tables.CitationsTablePanel;
import uk.co.milerix.views.tables.EventsTablePanel;
import uk.co.milerix.views.tables.MediaTablePanel;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * The dialog is its own WindowListener, for saving and storing preferences on close. It is its own
 * ComponentListener, for loading preferences and re-registering the mouse listener on show. It is
 * the TableListener for all five table panels, so every row event arrives in one place and is told
 * apart by the entity's type.
 */
public class ViewIndividualDialog extends JDialog implements WindowListener, TableListener, ComponentListener
{

   //~--- fields --------------------------------------------------------------------------------------

   private PeopleController controller;
   /**
    * Record being shown. setIndividual sets it, and destroy() resets it to null. The add, delete,
    * undo and alternate-name handlers read it, and so does save(), which runs on close. It must
    * therefore be set before any of those run.
    */
   private Individual individual;
   /**
    * Default family id captured by setIndividual. save() compares the chosen family with it to
    * decide whether to call reloadView, then overwrites it so that a later save with the same
    * choice does not reload again.
    */
   private int defaultFamilyId;
   /**
    * Sex code captured by setIndividual. save() calls updateIndividualSex only when the radio
    * choice differs from it, then stores the new code. For example, if the record loaded as "M"
    * and the user picks female, save() sends "F" and this becomes "F".
    */
   private String defaultSex;
   /**
    * Entity of the row most recently selected, double-clicked or used for a popup, whichever table
    * reported it. One field serves all five tables. The edit, remove, private and default handlers
    * cast it to the type their own tab holds, relying on their buttons being enabled only while a
    * row of that tab is selected.
    */
   private Object object;
   private JButton addAddressButton;
   private JButton addCitationButton;
   private JButton addExistingMediaButton;
   private JButton addFactButton;
   private JButton addMediaButton;
   private JButton addNoteButton;
   private AddressTablePanel addressTablePanel;
   private JPanel addressesPanel;
   private JLabel aliasLabel;
   private JTextField aliasTextField;
   private JButton altNameButton;
   private JPanel buttonsPanel;
   private JButton cancelButton;
   private JPanel citationsPanel;
   private CitationsTablePanel citationsTablePanel;
   private JPanel contentPanel;
   private JComboBox defaultFamilyComboBox;
   private JLabel defaultFamilyLabel;
   private JButton deleteButton;
   private JPanel detailsPanel;
   private JButton downButton;
   private JButton editAddressButton;
   private JButton editCitationButton;
   private JButton editFactButton;
   private JButton editMediaButton;
   private JButton editNoteButton;
   private JButton editSourceButton;
   private JLabel emailLabel;
   private JTextField emailTextField;
   private EventsTablePanel eventsTablePanel;
   private JRadioButton femaleRadioButton;
   private JLabel firstNameLabel;
   private JTextField firstNameTextField;
   private JPanel formPanel;
   private ButtonGroup genderButtonGroup;
   private JPanel individualPanel;
   private JButton infoButton;
   private JCheckBox jCheckBox1;
   private JScrollPane jScrollPane1;
   private JToolBar jToolBar1;
   private JRadioButton maleRadioButton;
   private JPanel mediaPanel;
   private MediaTablePanel mediaTablePanel;
   private JSeparator nameSeparator;
   private JComboBox namesComboBox;
   private JLabel namesLabel;
   private JLabel nicknameLabel;
   private JTextField nicknameTextField;
   private JPanel notesPanel;
   private NotesTablePanel notesTablePanel;
   private JLabel prefixLabel;
   private JTextField prefixTextField;
   private JButton removeAddressButton;
   private JButton removeAltNameButton;
   private JButton removeCitationButton;
   private JButton removeFactButton;
   private JButton removeMediaButton;
   private JButton removeNoteButton;
   private JButton saveButton;
   private JButton setDefaultMediaButton;
   private JButton setPrivateFactButton;
   private JButton setPrivateNoteButton;
   private JLabel sexLabel;
   private JLabel suffixLabel;
   private JTextField suffixTextField;
   private JLabel surnameLabel;
   private JTextField surnameTextField;
   private JTabbedPane tabbedPanel;
   private JLabel topSpaceLabel;
   private JButton undoButton;
   private JRadioButton unknownRadioButton;
   private JButton unlinkMediaButton;
   private JButton unlinkNoteButton;
   private JButton upButton;
   /**
    * Toolkit-wide mouse listener built by addGlobalJPanelListen. It is kept in a field so that
    * windowClosed can unregister it and componentShown can remove and re-add it without leaving
    * two registrations.
    */
   private AWTEventListener globalMouseListener;

   /**
    * Creates new form ViewIndividualDialog
    *
    * @param controller - PeopleController
    * @param parent     - Frame
    * @param modal      - boolean
    */
   public ViewIndividualDialog(java.awt.Frame parent, boolean modal, PeopleController controller)
   {
      super(parent, modal);
      this.controller = controller;
      // Must run first, because every statement below dereferences components that it creates.
      initComponents();
      // Registers the right-click listener with the toolkit straight away. componentShown removes
      // and re-adds it on each show, so the registration never doubles.
      addGlobalJPanelListen(contentPanel);
      // The viewport paints its own background apart from the scroll pane, so it is made
      // transparent too, letting the details panel colour show through behind the form.
      jScrollPane1.getViewport().setOpaque(false);
      // Needs the text fields already placed in formPanel, because it only walks that panel's
      // direct children.
      applyUndoAction();

      // Mac Specific code
      if (Config.isMac)
      {
         detailsPanel.setOpaque(false);
         contentPanel.setOpaque(false);
         jScrollPane1.setOpaque(false);
         individualPanel.setOpaque(false);
         formPanel.setOpaque(false);
         citationsPanel.setOpaque(false);
         addressesPanel.setOpaque(false);
         notesPanel.setOpaque(false);
         mediaPanel.setOpaque(false);
         // Client property read by the Mac Aqua look and feel, which draws the button as its round
         // help button; other look and feels ignore it.
         infoButton.putClientProperty("JButton.buttonType", "help");
         macButtonLayout();
      }

      // windowClosed and componentShown below depend on these two registrations; without them
      // nothing is saved on close and the table preference is never loaded.
      addWindowListener(this);
      addComponentListener(this);
      // The facts table reports selections, double clicks and popup requests back to this dialog
      // through the TableListener callbacks.
      eventsTablePanel.addTableListener(this);
      // The facts table's note, citation and media buttons each open the edit-fact dialog on the
      // selected fact. They differ only in the third argument: 2 here, 1 and 3 in the next two
      // listeners. The edit button and a double click pass 0.
      eventsTablePanel.setNoteButtonActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Acts only when the last reported row is a Fact; instanceof is false for null, so
            // nothing opens before any row has been selected.
            if ((object != null) && (object instanceof Fact))
            {
               controller.launchEditFactDialog((Fact) object, eventsTablePanel, 2);
            }
         }
      });
      eventsTablePanel.setCitationButtonActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            if ((object != null) && (object instanceof Fact))
            {
               controller.launchEditFactDialog((Fact) object, eventsTablePanel, 1);
            }
         }
      });
      eventsTablePanel.setMediaButtonActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            if ((object != null) && (object instanceof Fact))
            {
               controller.launchEditFactDialog((Fact) object, eventsTablePanel, 3);
            }
         }
      });
      // The remaining four tables use the same callbacks, and the type of the entity each one
      // reports tells them apart.
      citationsTablePanel.addTableListener(this);
      addressTablePanel.addTableListener(this);
      notesTablePanel.addTableListener(this);
      mediaTablePanel.addTableListener(this);
      // Starts collapsed. The names row and family row stay hidden until setIndividualDetails or
      // the down arrow reveal them, and the unlink note, delete, up and save buttons are hidden
      // from the start.
      setAlternativeNamesVisible(false);
      setDefaultFamilyVisible(false);
      unlinkNoteButton.setVisible(false);
      deleteButton.setVisible(false);
      upButton.setVisible(false);
      saveButton.setVisible(false);
      // Hides prefix, suffix, nickname, email and alias, leaving the down arrow as the way to
      // expand them. The family combo box is still empty at this point, so this call skips the
      // family row; the earlier setDefaultFamilyVisible(false) is what hides it.
      setMoreNameOptions(false);
   }

   //~--- methods -------------------------------------------------------------------------------------

   /**
    * Set optional view name details
    *
    * @param visible - boolean
    */
   private void setMoreNameOptions(boolean visible)
   {
      // Toggles the optional rows shown below the separator. The down arrow calls this with true
      // and the up arrow with false.
      prefixLabel.setVisible(visible);
      prefixTextField.setVisible(visible);
      suffixLabel.setVisible(visible);
      suffixTextField.setVisible(visible);
      nicknameLabel.setVisible(visible);
      nicknameTextField.setVisible(visible);
      emailLabel.setVisible(visible);
      emailTextField.setVisible(visible);
      aliasLabel.setVisible(visible);
      aliasTextField.setVisible(visible);

      // The family row is toggled only when family options exist. For example, with no
      // DefaultFamily entries loaded, the row stays hidden even after the down arrow is pressed.
      if (defaultFamilyComboBox.getItemCount() > 0)
      {
         defaultFamilyLabel.setVisible(visible);
         defaultFamilyComboBox.setVisible(visible);
      }
   }

   /**
    * Mac specific button layout; currently nothing to adjust.
    */
   private void macButtonLayout()
   {
   }

   /**
    * Set alternative names visible
    *
    * @param visible - boolean
    */
   private void setAlternativeNamesVisible(boolean visible)
   {
      // setIndividualDetails turns this row on only when the individual has at least one
      // alternative name.
      namesLabel.setVisible(visible);
      namesComboBox.setVisible(visible);
   }

   /**
    * Set default family visible
    *
    * @param visible - boolean
    */
   private void setDefaultFamilyVisible(boolean visible)
   {
      defaultFamilyComboBox.setVisible(visible);
      defaultFamilyLabel.setVisible(visible);
   }

   /**
    * Set the table button enabled
    *
    * @param enabled - boolean
    */
   private void setTableRowButtonsEnabled(boolean enabled)
   {
      // The buttons changed depend on the tab now showing, not on which table fired. Tabs are
      // added in initComponents as 0 details (facts table), 1 citations, 2 addresses, 3 notes and
      // 4 media, so each branch covers the row buttons of one tab.
      int index = tabbedPanel.getSelectedIndex();

      if (index == 0)
      {
         editFactButton.setEnabled(enabled);
         removeFactButton.setEnabled(enabled);
         setPrivateFactButton.setEnabled(enabled);
      }
      else if (index == 1)
      {
         editCitationButton.setEnabled(enabled);
         removeCitationButton.setEnabled(enabled);
         // Edit source is enabled together with the others; onTableRowSelected disables it again
         // afterwards when the chosen citation has no source.
         editSourceButton.setEnabled(enabled);
      }
      else if (index == 2)
      {
         editAddressButton.setEnabled(enabled);
         removeAddressButton.setEnabled(enabled);
      }
      else if (index == 3)
      {
         editNoteButton.setEnabled(enabled);
         removeNoteButton.setEnabled(enabled);
         unlinkNoteButton.setEnabled(enabled);
         setPrivateNoteButton.setEnabled(enabled);
      }
      else if (index == 4)
      {
         editMediaButton.setEnabled(enabled);
         unlinkMediaButton.setEnabled(enabled);
         removeMediaButton.setEnabled(enabled);
         // Set default is enabled here as well; onTableRowSelected turns it back off when the
         // selected media is already the default.
         setDefaultMediaButton.setEnabled(enabled);
      }
   }

   /**
    * Apply the undo manager to the text fields on the form
    */
   private void applyUndoAction()
   {
      // Only direct children of formPanel are visited. That covers all seven name and contact
      // fields because they are added to formPanel itself; a text field nested inside another
      // panel would get no undo support.
      Component[] comps = formPanel.getComponents();

      for (Component comp : comps)
      {
         if (comp instanceof JTextComponent)
         {
            TextUndoManager.applyTo((JTextComponent) comp);
         }
      }
   }

   /**
    * Set the fields to the view individual record
    *
    * @param individual - Individual
    */
   private void setNameDetails(Individual individual)
   {
      // Loads the primary name into the five name fields. It then re-enables the individual-only
      // fields and family selector, reversing what the alternative-name overload disables.
      prefixTextField.setText(individual.getNamePrefix());
      // Moves the caret back to the start so that a long prefix shows from its beginning.
      prefixTextField.setCaretPosition(0);
      firstNameTextField.setText(individual.getGivenName());
      surnameTextField.setText(individual.getSurname());
      suffixTextField.setText(individual.getNameSuffix());
      nicknameTextField.setText(individual.getNickname());
      // The primary name cannot be removed, so the remove button is hidden while it is shown.
      removeAltNameButton.setVisible(false);
      emailTextField.setEnabled(true);
      aliasTextField.setEnabled(true);
      maleRadioButton.setEnabled(true);
      femaleRadioButton.setEnabled(true);
      unknownRadioButton.setEnabled(true);
      defaultFamilyComboBox.setEnabled(true);
   }

   /**
    * Set the fields of the selected IndividualName
    *
    * @param individualName - IndividualName
    */
   private void setNameDetails(IndividualName individualName)
   {
      // Shows an alternative name, changing only the five name parts. Email, alias, sex and family
      // keep showing the individual's values but are disabled, since an IndividualName carries
      // none of them; save() relies on this by writing only name parts for alternative names. The
      // remove button appears because alternative names can be deleted.
      prefixTextField.setText(individualName.getNamePrefix());
      firstNameTextField.setText(individualName.getGivenName());
      surnameTextField.setText(individualName.getSurname());
      suffixTextField.setText(individualName.getNameSuffix());
      nicknameTextField.setText(individualName.getNickname());
      removeAltNameButton.setVisible(true);
      emailTextField.setEnabled(false);
      aliasTextField.setEnabled(false);
      maleRadioButton.setEnabled(false);
      femaleRadioButton.setEnabled(false);
      unknownRadioButton.setEnabled(false);
      defaultFamilyComboBox.setEnabled(false);
   }

   /**
    * Set the individuals additional name details
    *
    * @param individual - Individual
    */
   private void setAdditionalNameDetails(Individual individual)
   {
      // Fills only the fields that belong to the individual alone. It leaves the name fields
      // untouched, so undo can pair it with an alternative name's parts.
      emailTextField.setText(individual.getEmail());
      aliasTextField.setText(individual.getAlias());

      // Maps sex codes to the radios: "M" selects male, "F" selects female, and anything else,
      // including null, selects unknown. Calling equals on the literal keeps a null code from
      // throwing.
      if ("M".equals(individual.getSex()))
      {
         maleRadioButton.setSelected(true);
      }
      else if ("F".equals(individual.getSex()))
      {
         femaleRadioButton.setSelected(true);
      }
      else
      {
         unknownRadioButton.setSelected(true);
      }
   }

   /**
    * Set the Individual details
    *
    * @param individual - Individual object
    */
   public void setIndividual(Individual individual)
   {
      // Captures the baseline sex and family id before filling the fields; save() compares against
      // these to choose its extra controller calls. The field is assigned before
      // setIndividualDetails runs, because the names combo box listener reads it while the
      // selector is rebuilt.
      this.individual = individual;
      defaultSex      = individual.getSex();
      defaultFamilyId = individual.getDefaultFamilyId();
      setIndividualDetails(individual);
   }

   /**
    * Fill in the details of the individual with the selected name
    *
    * @param individual - Individual
    */
   public void setIndividualDetails(Individual individual)
   {
      // Rebuilds the names selector only when alternative names exist. Item 0 is a plain String,
      // "Primary:" plus the new name, and the remaining items are IndividualName objects. The
      // handlers rely on this: a String item or index 0 means the primary name, and any index
      // above 0 means an alternative.
      List<IndividualName> individualNames = individual.getAlternativeNames();

      if ((individualNames != null) &&!individualNames.isEmpty())
      {
         namesComboBox.removeAllItems();
         // The first item added to the emptied combo box becomes its selection. That fires
         // namesComboBoxItemStateChanged with a String item, which shows the individual's own
         // name.
         namesComboBox.addItem("Primary:" + individual.getNewName());

         for (IndividualName individualName : individualNames)
         {
            namesComboBox.addItem(individualName);
         }

         setAlternativeNamesVisible(true);
      }
      else
      {
         // With no alternative names, any earlier entries stay in the combo box, but the whole row
         // is hidden.
         setAlternativeNamesVisible(false);
      }

      // Always finishes on the primary name and the individual's extra fields, whichever entry the
      // selector ends up on.
      setNameDetails(individual);
      setAdditionalNameDetails(individual);
   }

   /**
    * Set default family combo box options
    *
    * @param familyOptions  - List<DefaultFamily>
    * @param selectedFamily - DefaultFamily
    */
   public void setDefaultFamilyOptions(List<DefaultFamily> familyOptions,
                                       DefaultFamily selectedFamily)
   {
      // A null list leaves the combo box and its selection as they were.
      if (familyOptions == null)
      {
         return;
      }

      // Entries are appended, not replaced, so each call adds to whatever options are already
      // present. On an empty box the first entry added becomes the selection.
      for (DefaultFamily family : familyOptions)
      {
         defaultFamilyComboBox.addItem(family);
      }

      // Without a selectedFamily, the first added entry stays selected, so save() will write that
      // family's id on close.
      if (selectedFamily != null)
      {
         defaultFamilyComboBox.setSelectedItem(selectedFamily);
      }
   }

   /**
    * Sets the factModel
    *
    * @param facts - the factModel to set
    */
   public void setFactModelData(List<Fact> facts)
   {
      // Each of the five model setters passes its list straight to one table panel; destroy()
      // calls all five with null.
      eventsTablePanel.setModelData(facts);
   }

   /**
    * Sets the citationModel
    *
    * @param citations - the citationModel to set
    */
   public void setCitationModelData(List<Citation> citations)
   {
      citationsTablePanel.setModelData(citations);
   }

   /**
    * Sets the addressModel
    *
    * @param addresses - the addressModel to set
    */
   public void setAddressModelData(List<Address> addresses)
   {
      addressTablePanel.setModelData(addresses);
   }

   /**
    * Sets the noteModel
    *
    * @param notes - the noteModel to set
    */
   public void setNoteModelData(List<Note> notes)
   {
      notesTablePanel.setModelData(notes);
   }

   /**
    * Sets the mediaModel
    *
    * @param media - the mediaModel to set
    */
   public void setMediaModelData(List<Media> media)
   {
      mediaTablePanel.setModelData(media);
   }

   /**
    * Return the tabbedPanel
    *
    * @return JtabbedPanel
    */
   public JTabbedPane getTabbedPanel()
   {
      return tabbedPanel;
   }

   /**
    * Set the selected panel
    *
    * @param index - int
    */
   public void setSelectedPanel(int index)
   {
      // The index follows the tab order set in initComponents: 0 details, 1 citations, 2
      // addresses, 3 notes, 4 media. Changing it fires tabbedPanelStateChanged, which resets that
      // tab's selection and buttons.
      tabbedPanel.setSelectedIndex(index);
   }

   /**
    * Save the individual details
    */
   private void save()
   {
      // Runs from windowClosed. It reads every field trimmed, so added leading or trailing spaces
      // alone never count as a change. It writes either the selected alternative name or the
      // individual, never both, and only when something differs from the in-memory object.
      String prefix    = prefixTextField.getText().trim();
      String givenName = firstNameTextField.getText().trim();
      String surname   = surnameTextField.getText().trim();
      String suffix    = suffixTextField.getText().trim();
      String nickname  = nicknameTextField.getText().trim();
      String email     = emailTextField.getText().trim();
      String alias     = aliasTextField.getText().trim();
      // The button group keeps exactly one radio selected, so this always yields "M", "F" or "U".
      String sex = maleRadioButton.isSelected()
                   ? "M"
                   : (femaleRadioButton.isSelected()
                      ? "F"
                      : "U");
      // Stays 0 when the family combo box has no options; that 0 then takes part in both the
      // comparison and the write below.
      int familyId = 0;

      if (defaultFamilyComboBox.getItemCount() > 0)
      {
         DefaultFamily defaultFamily = (DefaultFamily) defaultFamilyComboBox.getSelectedItem();

         familyId = defaultFamily.getFamilyId();
      }

      // An index above 0 means an alternative name is shown, so only its five name parts are
      // compared and written. The email, alias, sex and family controls are disabled in that state
      // and cannot have been edited.
      if (namesComboBox.getSelectedIndex() > 0)
      {
         IndividualName individualName = (IndividualName) namesComboBox.getSelectedItem();

         if (individualName.getNamePrefix().equals(prefix)
             && individualName.getGivenName().equals(givenName)
             && individualName.getSurname().equals(surname)
             && individualName.getNameSuffix().equals(suffix)
             && individualName.getNickname().equals(nickname))
         {
            // The alternative name is unchanged, so nothing is written and the individual is not
            // examined.
            return;
         }

         individualName.setNamePrefix(prefix);
         individualName.setGivenName(givenName);
         individualName.setSurname(surname);
         individualName.setNameSuffix(suffix);
         individualName.setNickname(nickname);
         controller.updateIndividualName(individualName);

         return;
      }

      // All nine values must match to skip the write. For example, if only the alias went from ""
      // to "Jack", the alias test fails, all nine setters run and updateIndividual is called once.
      if (individual.getNamePrefix().equals(prefix) && individual.getGivenName().equals(givenName)
          && individual.getSurname().equals(surname) && individual.getNameSuffix().equals(suffix)
          && individual.getNickname().equals(nickname) && individual.getEmail().equals(email)
          && individual.getAlias().equals(alias) && individual.getSex().equals(sex)
          && (individual.getDefaultFamilyId() == familyId))
      {
         return;
      }

      individual.setNamePrefix(prefix);
      individual.setGivenName(givenName);
      individual.setSurname(surname);
      individual.setNameSuffix(suffix);
      individual.setNickname(nickname);
      individual.setEmail(email);
      individual.setAlias(alias);
      individual.setSex(sex);
      individual.setDefaultFamilyId(familyId);
      controller.updateIndividual(individual, true);

      // Compared with the code from setIndividual rather than the one just stored. After the extra
      // update the baseline moves to the new code, so a second save with no further change does
      // not repeat it.
      if (!sex.equals(defaultSex))
      {
         controller.updateIndividualSex(individual);
         defaultSex = sex;
      }

      // A changed family makes the controller reload its view. For example, loaded with family 12
      // and closed with 15: reloadView runs and the baseline becomes 15.
      if (familyId != defaultFamilyId)
      {
         controller.reloadView();
         defaultFamilyId = familyId;
      }
   }

   /**
    * Null all data entities on the dialog and clear the tables
    */
   public void destroy()
   {
      // Drops the record and both baselines and passes null to all five tables. Handlers that read
      // individual must not run again until setIndividual supplies a new record.
      this.individual = null;
      this.defaultFamilyId = 0;
      this.defaultSex = null;
      namesComboBox.removeAll();
      defaultFamilyComboBox.removeAll();
      setFactModelData(null);
      setCitationModelData(null);
      setAddressModelData(null);
      setNoteModelData(null);
      setMediaModelData(null);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      // Builds every component and then lays them out. The details tab is a GridBagLayout form
      // inside a scroll pane, above a bottom bar of buttons. Each of the other four tabs uses a
      // GroupLayout with a table above right-aligned buttons. Texts, icons and colours come from
      // the Swing Application Framework resource map, keyed by component name.
      java.awt.GridBagConstraints gridBagConstraints;
      genderButtonGroup      = new javax.swing.ButtonGroup();
      tabbedPanel            = new javax.swing.JTabbedPane();
      detailsPanel           = new javax.swing.JPanel();
      contentPanel           = new javax.swing.JPanel();
      jScrollPane1           = new javax.swing.JScrollPane();
      individualPanel        = new javax.swing.JPanel();
      formPanel              = new javax.swing.JPanel();
      namesLabel             = new javax.swing.JLabel();
      namesComboBox          = new javax.swing.JComboBox();
      prefixLabel            = new javax.swing.JLabel();
      prefixTextField        = new javax.swing.JTextField();
      firstNameLabel         = new javax.swing.JLabel();
      firstNameTextField     = new javax.swing.JTextField();
      surnameLabel           = new javax.swing.JLabel();
      surnameTextField       = new javax.swing.JTextField();
      suffixLabel            = new javax.swing.JLabel();
      suffixTextField        = new javax.swing.JTextField();
      nicknameLabel          = new javax.swing.JLabel();
      nicknameTextField      = new javax.swing.JTextField();
      nameSeparator          = new javax.swing.JSeparator();
      emailLabel             = new javax.swing.JLabel();
      emailTextField         = new javax.swing.JTextField();
      aliasLabel             = new javax.swing.JLabel();
      aliasTextField         = new javax.swing.JTextField();
      sexLabel               = new javax.swing.JLabel();
      maleRadioButton        = new javax.swing.JRadioButton();
      femaleRadioButton      = new javax.swing.JRadioButton();
      unknownRadioButton     = new javax.swing.JRadioButton();
      removeAltNameButton    = new javax.swing.JButton();
      defaultFamilyLabel     = new javax.swing.JLabel();
      defaultFamilyComboBox  = new javax.swing.JComboBox();
      topSpaceLabel          = new javax.swing.JLabel();
      jCheckBox1             = null;
      jToolBar1              = new javax.swing.JToolBar();
      addFactButton          = new javax.swing.JButton();
      removeFactButton       = new javax.swing.JButton();
      editFactButton         = new javax.swing.JButton();
      setPrivateFactButton   = new javax.swing.JButton();
      eventsTablePanel       = new uk.co.milerix.views.tables.EventsTablePanel();
      downButton             = new javax.swing.JButton();
      upButton               = new javax.swing.JButton();
      buttonsPanel           = new javax.swing.JPanel();
      saveButton             = new javax.swing.JButton();
      cancelButton           = new javax.swing.JButton();
      infoButton             = new javax.swing.JButton();
      deleteButton           = new javax.swing.JButton();
      undoButton             = new javax.swing.JButton();
      altNameButton          = new javax.swing.JButton();
      citationsPanel         = new javax.swing.JPanel();
      citationsTablePanel    = new uk.co.milerix.views.tables.CitationsTablePanel();
      addCitationButton      = new javax.swing.JButton();
      editCitationButton     = new javax.swing.JButton();
      editSourceButton       = new javax.swing.JButton();
      removeCitationButton   = new javax.swing.JButton();
      addressesPanel         = new javax.swing.JPanel();
      addressTablePanel      = new uk.co.milerix.views.tables.AddressTablePanel();
      addAddressButton       = new javax.swing.JButton();
      editAddressButton      = new javax.swing.JButton();
      removeAddressButton    = new javax.swing.JButton();
      notesPanel             = new javax.swing.JPanel();
      notesTablePanel        = new uk.co.milerix.views.tables.NotesTablePanel();
      addNoteButton          = new javax.swing.JButton();
      editNoteButton         = new javax.swing.JButton();
      removeNoteButton       = new javax.swing.JButton();
      unlinkNoteButton       = new javax.swing.JButton();
      setPrivateNoteButton   = new javax.swing.JButton();
      mediaPanel             = new javax.swing.JPanel();
      mediaTablePanel        = new uk.co.milerix.views.tables.MediaTablePanel();
      addMediaButton         = new javax.swing.JButton();
      addExistingMediaButton = new javax.swing.JButton();
      editMediaButton        = new javax.swing.JButton();
      unlinkMediaButton      = new javax.swing.JButton();
      removeMediaButton      = new javax.swing.JButton();
      setDefaultMediaButton  = new javax.swing.JButton();
      // Closing the window disposes it, and disposal delivers windowClosed, where save() and the
      // preference write happen. The cancel button's dispose() takes the same path.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      // Fixed-size dialog: pack() at the end sizes it from the preferred sizes, never below 500 by
      // 400, and the user cannot resize it afterwards.
      setMinimumSize(new java.awt.Dimension(500, 400));
      setName("Form");    // NOI18N
      setResizable(false);
      tabbedPanel.setName("tabbedPanel");    // NOI18N
      // Fires after the selection has moved, so getSelectedIndex inside the handler already names
      // the new tab.
      tabbedPanel.addChangeListener(new javax.swing.event.ChangeListener()
      {
         public void stateChanged(javax.swing.event.ChangeEvent evt)
         {
            tabbedPanelStateChanged(evt);
         }
      });
      // Resources are looked up for this class by key, each key joining a component name and a
      // property, such as "namesLabel.text" or "addFactButton.icon".
      org.jdesktop.application.ResourceMap resourceMap =
         org.jdesktop.application.Application.getInstance().getContext().getResourceMap(
               ViewIndividualDialog.class);
      detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background"));    // NOI18N
      detailsPanel.setName("detailsPanel");    // NOI18N
      detailsPanel.setLayout(new java.awt.BorderLayout());
      contentPanel.setName("contentPanel");    // NOI18N
      contentPanel.setOpaque(false);
      jScrollPane1.setBorder(null);
      jScrollPane1.setName("jScrollPane1");    // NOI18N
      jScrollPane1.setOpaque(false);
      individualPanel.setName("individualPanel");    // NOI18N
      individualPanel.setOpaque(false);
      // A vertical box holds the form. The scroll pane that wraps it lets the whole form scroll
      // when the expanded rows make it taller than the tab.
      individualPanel.setLayout(new javax.swing.BoxLayout(individualPanel,
            javax.swing.BoxLayout.Y_AXIS));
      formPanel.setName("formPanel");    // NOI18N
      formPanel.setOpaque(false);
      // Form rows from top to bottom: 0 spacer, 1 names selector and remove button, 2 given name,
      // 3 surname, 4 sex radios, 5 separator and arrow, 6 prefix, 7 suffix, 8 nickname, 9 email,
      // 10 alias, 11 default family, 13 fact toolbar, 15 facts table. Rows 1 and 6 to 11 start
      // hidden.
      formPanel.setLayout(new java.awt.GridBagLayout());
      namesLabel.setText(resourceMap.getString("namesLabel.text"));    // NOI18N
      namesLabel.setName("namesLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 1;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(namesLabel, gridBagConstraints);
      namesComboBox.setName("namesComboBox");    // NOI18N
      namesComboBox.setOpaque(false);
      // Each selection change in the names selector swaps the name fields between the primary name
      // and an alternative one.
      namesComboBox.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent evt)
         {
            namesComboBoxItemStateChanged(evt);
         }
      });
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 1;
      // Spans columns 1 and 2 only, so column 3 of the same row stays free for the remove button.
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.anchor    = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets    = new java.awt.Insets(0, 0, 5, 0);
      formPanel.add(namesComboBox, gridBagConstraints);
      prefixLabel.setLabelFor(prefixTextField);
      prefixLabel.setText(resourceMap.getString("prefixLabel.text"));    // NOI18N
      prefixLabel.setName("prefixLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 6;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(prefixLabel, gridBagConstraints);
      prefixTextField.setName("prefixTextField");    // NOI18N
      prefixTextField.setPreferredSize(new java.awt.Dimension(300, 20));
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 6;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(prefixTextField, gridBagConstraints);
      firstNameLabel.setLabelFor(firstNameTextField);
      firstNameLabel.setText(resourceMap.getString("firstNameLabel.text"));    // NOI18N
      firstNameLabel.setName("firstNameLabel");    // NOI18N
      gridBagConstraints         = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx   = 0;
      gridBagConstraints.gridy   = 2;
      gridBagConstraints.fill    = java.awt.GridBagConstraints.BOTH;
      // weightx is set only on the given-name row, so the 0.2 here and the 0.8 on its field decide
      // how spare width splits between the label column and the field columns for the whole form.
      gridBagConstraints.weightx = 0.2;
      gridBagConstraints.insets  = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(firstNameLabel, gridBagConstraints);
      firstNameTextField.setName("firstNameTextField");    // NOI18N
      firstNameTextField.setPreferredSize(new java.awt.Dimension(300, 21));
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 2;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.weightx   = 0.8;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(firstNameTextField, gridBagConstraints);
      surnameLabel.setText(resourceMap.getString("surnameLabel.text"));    // NOI18N
      surnameLabel.setName("surnameLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 3;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(surnameLabel, gridBagConstraints);
      surnameTextField.setName("surnameTextField");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 3;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(surnameTextField, gridBagConstraints);
      suffixLabel.setLabelFor(suffixTextField);
      suffixLabel.setText(resourceMap.getString("suffixLabel.text"));    // NOI18N
      suffixLabel.setToolTipText(resourceMap.getString("suffixLabel.toolTipText"));    // NOI18N
      suffixLabel.setName("suffixLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 7;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(suffixLabel, gridBagConstraints);
      suffixTextField.setName("suffixTextField");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 7;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(suffixTextField, gridBagConstraints);
      nicknameLabel.setLabelFor(nicknameTextField);
      nicknameLabel.setText(resourceMap.getString("nicknameLabel.text"));    // NOI18N
      nicknameLabel.setName("nicknameLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 8;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(nicknameLabel, gridBagConstraints);
      nicknameTextField.setName("nicknameTextField");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 8;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(nicknameTextField, gridBagConstraints);
      // A thin coloured line across the field columns that separates the core name and sex rows
      // from the optional rows below it.
      nameSeparator.setForeground(resourceMap.getColor("nameSeparator.foreground"));    // NOI18N
      nameSeparator.setName("nameSeparator");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 5;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(15, 0, 0, 20);
      formPanel.add(nameSeparator, gridBagConstraints);
      emailLabel.setLabelFor(emailTextField);
      emailLabel.setText(resourceMap.getString("emailLabel.text"));    // NOI18N
      emailLabel.setName("emailLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 9;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(emailLabel, gridBagConstraints);
      emailTextField.setName("emailTextField");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 9;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(emailTextField, gridBagConstraints);
      aliasLabel.setLabelFor(aliasTextField);
      aliasLabel.setText(resourceMap.getString("aliasLabel.text"));    // NOI18N
      aliasLabel.setName("aliasLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 10;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(aliasLabel, gridBagConstraints);
      aliasTextField.setName("aliasTextField");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 10;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(aliasTextField, gridBagConstraints);
      sexLabel.setText(resourceMap.getString("sexLabel.text"));    // NOI18N
      sexLabel.setName("sexLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 4;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(sexLabel, gridBagConstraints);
      // Grouping makes the three radios mutually exclusive, so save() always finds one selected.
      // Male is preselected until setAdditionalNameDetails applies the stored code.
      genderButtonGroup.add(maleRadioButton);
      maleRadioButton.setSelected(true);
      maleRadioButton.setText(resourceMap.getString("maleRadioButton.text"));    // NOI18N
      maleRadioButton.setName("maleRadioButton");    // NOI18N
      maleRadioButton.setOpaque(false);
      maleRadioButton.setPreferredSize(new java.awt.Dimension(62, 23));
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 1;
      gridBagConstraints.gridy  = 4;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      // Each radio gets 25 extra pixels of width so that the three spread across columns 1 to 3 of
      // the sex row.
      gridBagConstraints.ipadx  = 25;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
      formPanel.add(maleRadioButton, gridBagConstraints);
      genderButtonGroup.add(femaleRadioButton);
      femaleRadioButton.setText(resourceMap.getString("femaleRadioButton.text"));    // NOI18N
      femaleRadioButton.setName("femaleRadioButton");    // NOI18N
      femaleRadioButton.setOpaque(false);
      femaleRadioButton.setPreferredSize(new java.awt.Dimension(77, 23));
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 2;
      gridBagConstraints.gridy  = 4;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.ipadx  = 25;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
      formPanel.add(femaleRadioButton, gridBagConstraints);
      genderButtonGroup.add(unknownRadioButton);
      unknownRadioButton.setText(resourceMap.getString("unknownRadioButton.text"));    // NOI18N
      unknownRadioButton.setName("unknownRadioButton");    // NOI18N
      unknownRadioButton.setOpaque(false);
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 3;
      gridBagConstraints.gridy  = 4;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.ipadx  = 25;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
      formPanel.add(unknownRadioButton, gridBagConstraints);
      removeAltNameButton.setText(resourceMap.getString("removeAltNameButton.text"));    // NOI18N
      removeAltNameButton.setName("removeAltNameButton");    // NOI18N
      removeAltNameButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeAltNameButtonActionPerformed(evt);
         }
      });
      // Placed in column 3 of the names row and anchored right, beside the selector that spans
      // columns 1 and 2. setNameDetails shows it only while an alternative name is displayed.
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 3;
      gridBagConstraints.gridy  = 1;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 20);
      formPanel.add(removeAltNameButton, gridBagConstraints);
      defaultFamilyLabel.setText(resourceMap.getString("defaultFamilyLabel.text"));    // NOI18N
      defaultFamilyLabel.setName("defaultFamilyLabel");    // NOI18N
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 11;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
      formPanel.add(defaultFamilyLabel, gridBagConstraints);
      defaultFamilyComboBox.setName("defaultFamilyComboBox");    // NOI18N
      defaultFamilyComboBox.addItemListener(new java.awt.event.ItemListener()
      {
         public void itemStateChanged(java.awt.event.ItemEvent evt)
         {
            defaultFamilyComboBoxItemStateChanged(evt);
         }
      });
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 1;
      gridBagConstraints.gridy     = 11;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(5, 0, 0, 20);
      formPanel.add(defaultFamilyComboBox, gridBagConstraints);
      // An empty label spanning all four columns whose 20-pixel top inset gives the form its top
      // margin.
      topSpaceLabel.setName("topSpaceLabel");    // NOI18N
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 0;
      gridBagConstraints.gridy     = 0;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.insets    = new java.awt.Insets(20, 0, 0, 0);
      formPanel.add(topSpaceLabel, gridBagConstraints);
      // A fixed toolbar of icon buttons with tooltips for the facts table. Each button is
      // non-focusable, so clicking one leaves keyboard focus where it was.
      jToolBar1.setFloatable(false);
      jToolBar1.setRollover(true);
      jToolBar1.setName("jToolBar1");    // NOI18N
      addFactButton.setIcon(resourceMap.getIcon("addFactButton.icon"));    // NOI18N
      addFactButton.setToolTipText(resourceMap.getString("addFactButton.toolTipText"));    // NOI18N
      addFactButton.setFocusable(false);
      addFactButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addFactButton.setName("addFactButton");    // NOI18N
      addFactButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      // Each button forwards to a private handler named after it; the same pattern repeats for
      // every button built below.
      addFactButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addFactButtonActionPerformed(evt);
         }
      });
      jToolBar1.add(addFactButton);
      removeFactButton.setIcon(resourceMap.getIcon("removeFactButton.icon"));    // NOI18N
      removeFactButton.setToolTipText(resourceMap.getString("removeFactButton.toolTipText"));    // NOI18N
      removeFactButton.setFocusable(false);
      removeFactButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      removeFactButton.setName("removeFactButton");    // NOI18N
      removeFactButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      removeFactButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeFactButtonActionPerformed(evt);
         }
      });
      jToolBar1.add(removeFactButton);
      editFactButton.setIcon(resourceMap.getIcon("editFactButton.icon"));    // NOI18N
      editFactButton.setToolTipText(resourceMap.getString("editFactButton.toolTipText"));    // NOI18N
      editFactButton.setFocusable(false);
      editFactButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      editFactButton.setName("editFactButton");    // NOI18N
      editFactButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      editFactButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editFactButtonActionPerformed(evt);
         }
      });
      jToolBar1.add(editFactButton);
      setPrivateFactButton.setIcon(resourceMap.getIcon("setPrivateFactButton.icon"));    // NOI18N
      setPrivateFactButton.setToolTipText(resourceMap.getString(
            "setPrivateFactButton.toolTipText"));    // NOI18N
      setPrivateFactButton.setFocusable(false);
      setPrivateFactButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      setPrivateFactButton.setName("setPrivateFactButton");    // NOI18N
      setPrivateFactButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      setPrivateFactButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            setPrivateFactButtonActionPerformed(evt);
         }
      });
      jToolBar1.add(setPrivateFactButton);
      // The toolbar spans all four columns at row 13, directly above the facts table at row 15.
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 0;
      gridBagConstraints.gridy     = 13;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(20, 20, 0, 20);
      formPanel.add(jToolBar1, gridBagConstraints);
      // The facts table spans the full form width with 20-pixel side and bottom margins, and its
      // border colour comes from the resource map.
      eventsTablePanel.setBorder(
         javax.swing.BorderFactory.createLineBorder(resourceMap.getColor(
               "eventsTablePanel.border.lineColor")));    // NOI18N
      eventsTablePanel.setName("eventsTablePanel");    // NOI18N
      eventsTablePanel.setPreferredSize(new java.awt.Dimension(524, 160));
      gridBagConstraints           = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx     = 0;
      gridBagConstraints.gridy     = 15;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.fill      = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets    = new java.awt.Insets(0, 20, 20, 20);
      formPanel.add(eventsTablePanel, gridBagConstraints);
      downButton.setIcon(resourceMap.getIcon("downButton.icon"));    // NOI18N
      downButton.setText(resourceMap.getString("downButton.text"));    // NOI18N
      // A borderless button with no content fill and a hand cursor, so the arrow and its text look
      // like a link beside the separator.
      downButton.setBorder(null);
      downButton.setContentAreaFilled(false);
      downButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
      downButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
      downButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
      downButton.setName("downButton");    // NOI18N
      downButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            downButtonActionPerformed(evt);
         }
      });
      // The down and up arrows share one grid cell, column 0 of row 5. The constructor hides the
      // up arrow and the two handlers swap visibility, so only one of them is shown at a time.
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 5;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 0);
      formPanel.add(downButton, gridBagConstraints);
      upButton.setIcon(resourceMap.getIcon("upButton.icon"));    // NOI18N
      upButton.setText(resourceMap.getString("upButton.text"));    // NOI18N
      upButton.setBorder(null);
      upButton.setContentAreaFilled(false);
      upButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
      upButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
      upButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
      upButton.setName("upButton");    // NOI18N
      upButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            upButtonActionPerformed(evt);
         }
      });
      gridBagConstraints        = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx  = 0;
      gridBagConstraints.gridy  = 5;
      gridBagConstraints.fill   = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints.insets = new java.awt.Insets(5, 20, 5, 0);
      formPanel.add(upButton, gridBagConstraints);
      // The finished form goes into the vertical box, which becomes the scroll pane's view.
      individualPanel.add(formPanel);
      jScrollPane1.setViewportView(individualPanel);
      javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);

      contentPanel.setLayout(contentPanelLayout);
      // The scroll pane fills contentPanel in both directions, starting at 675 by 374 and free to
      // grow.
      contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
               javax.swing.GroupLayout.DEFAULT_SIZE, 675, Short.MAX_VALUE));
      contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(contentPanelLayout
               .createSequentialGroup().addComponent(jScrollPane1,
                  javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE).addGap(
                     0, 0, 0)));
      // The form area takes the centre of the details tab, while the button bar sits in SOUTH
      // outside the scroll pane, so it stays in view while the form scrolls.
      detailsPanel.add(contentPanel, java.awt.BorderLayout.CENTER);
      buttonsPanel.setName("buttonsPanel");    // NOI18N
      buttonsPanel.setOpaque(false);
      saveButton.setText(resourceMap.getString("saveButton.text"));    // NOI18N
      saveButton.setName("saveButton");    // NOI18N
      // The constructor hides this button; the usual save path is save() on window close.
      saveButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            saveButtonActionPerformed(evt);
         }
      });
      cancelButton.setText(resourceMap.getString("cancelButton.text"));    // NOI18N
      cancelButton.setName("cancelButton");    // NOI18N
      cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            cancelButtonActionPerformed(evt);
         }
      });
      infoButton.setText(resourceMap.getString("infoButton.text"));    // NOI18N
      infoButton.setName("infoButton");    // NOI18N
      infoButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            infoButtonActionPerformed(evt);
         }
      });
      // Also hidden by the constructor, so the delete handler runs only if something makes this
      // button visible.
      deleteButton.setText(resourceMap.getString("deleteButton.text"));    // NOI18N
      deleteButton.setName("deleteButton");    // NOI18N
      deleteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            deleteButtonActionPerformed(evt);
         }
      });
      undoButton.setText(resourceMap.getString("undoButton.text"));    // NOI18N
      undoButton.setName("undoButton");    // NOI18N
      undoButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            undoButtonActionPerformed(evt);
         }
      });
      altNameButton.setText(resourceMap.getString("altNameButton.text"));    // NOI18N
      altNameButton.setName("altNameButton");    // NOI18N
      altNameButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            altNameButtonActionPerformed(evt);
         }
      });
      // Bottom bar: help, delete, undo and add-name buttons on the left, then a stretchable gap of
      // at least 230 pixels that pushes save and cancel to the right edge.
      javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);

      buttonsPanel.setLayout(buttonsPanelLayout);
      buttonsPanelLayout.setHorizontalGroup(buttonsPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup().addContainerGap()
               .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 49,
                  javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                     javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        deleteButton).addPreferredGap(
                           javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                              undoButton).addPreferredGap(
                                 javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                    altNameButton).addPreferredGap(
                                       javax.swing.LayoutStyle.ComponentPlacement.RELATED, 230, Short.MAX_VALUE)
               .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 76,
                  javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                     javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 79,
                        javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));
      buttonsPanelLayout.setVerticalGroup(buttonsPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(buttonsPanelLayout
               .createSequentialGroup().addContainerGap().addGroup(buttonsPanelLayout
                  .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                  .addComponent(infoButton).addComponent(cancelButton).addComponent(
                     saveButton).addComponent(deleteButton).addComponent(undoButton)
                        .addComponent(altNameButton)).addContainerGap(
                           javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
      detailsPanel.add(buttonsPanel, java.awt.BorderLayout.SOUTH);
      // First tab, index 0. The order of the addTab calls fixes the indices that
      // setTableRowButtonsEnabled, tabbedPanelStateChanged and setSelectedPanel test.
      tabbedPanel.addTab(resourceMap.getString("detailsPanel.TabConstraints.tabTitle"),
                         detailsPanel);
      citationsPanel.setBackground(resourceMap.getColor("citationsPanel.background"));    // NOI18N
      citationsPanel.setName("citationsPanel");    // NOI18N
      citationsTablePanel.setBorder(
         javax.swing.BorderFactory.createLineBorder(resourceMap.getColor(
               "citationsTablePanel.border.lineColor")));    // NOI18N
      citationsTablePanel.setName("citationsTablePanel");    // NOI18N
      addCitationButton.setText(resourceMap.getString("addCitationButton.text"));    // NOI18N
      addCitationButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addCitationButton.setName("addCitationButton");    // NOI18N
      addCitationButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      addCitationButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addCitationButtonActionPerformed(evt);
         }
      });
      editCitationButton.setText(resourceMap.getString("editCitationButton.text"));    // NOI18N
      editCitationButton.setName("editCitationButton");    // NOI18N
      editCitationButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editCitationButtonActionPerformed(evt);
         }
      });
      editSourceButton.setText(resourceMap.getString("editSourceButton.text"));    // NOI18N
      editSourceButton.setName("editSourceButton");    // NOI18N
      editSourceButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editSourceButtonActionPerformed(evt);
         }
      });
      removeCitationButton.setText(resourceMap.getString("removeCitationButton.text"));    // NOI18N
      removeCitationButton.setName("removeCitationButton");    // NOI18N
      removeCitationButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeCitationButtonActionPerformed(evt);
         }
      });
      javax.swing.GroupLayout citationsPanelLayout = new javax.swing.GroupLayout(citationsPanel);

      citationsPanel.setLayout(citationsPanelLayout);
      // The citation table fills the width, and its buttons sit right-aligned beneath it in the
      // order remove, edit source, edit, add.
      citationsPanelLayout.setHorizontalGroup(citationsPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, citationsPanelLayout.createSequentialGroup()
               .addContainerGap().addGroup(citationsPanelLayout.createParallelGroup(
                  javax.swing.GroupLayout.Alignment.TRAILING).addGroup(citationsPanelLayout
                     .createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(
                        removeCitationButton).addPreferredGap(
                           javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                              editSourceButton).addPreferredGap(
                                 javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                    editCitationButton).addPreferredGap(
                                       javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                          addCitationButton)).addComponent(citationsTablePanel,
                                             javax.swing.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE))
               .addContainerGap()));
      citationsPanelLayout.setVerticalGroup(citationsPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, citationsPanelLayout.createSequentialGroup()
               .addContainerGap().addComponent(citationsTablePanel,
                  javax.swing.GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE).addPreferredGap(
                     javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
                        citationsPanelLayout.createParallelGroup(
                           javax.swing.GroupLayout.Alignment.TRAILING).addComponent(
                              addCitationButton).addGroup(citationsPanelLayout
                                 .createParallelGroup(
                                    javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                                       editCitationButton).addComponent(
                                          editSourceButton).addComponent(
                                             removeCitationButton))).addContainerGap()));
      addCitationButton.getAccessibleContext().setAccessibleName(resourceMap.getString(
            "addSourceButton.AccessibleContext.accessibleName"));    // NOI18N
      // Citations tab, index 1.
      tabbedPanel.addTab(resourceMap.getString("citationsPanel.TabConstraints.tabTitle"),
                         citationsPanel);
      addressesPanel.setBackground(resourceMap.getColor("addressesPanel.background"));    // NOI18N
      addressesPanel.setName("addressesPanel");    // NOI18N
      addressTablePanel.setBorder(
         javax.swing.BorderFactory.createLineBorder(resourceMap.getColor(
               "addressTablePanel.border.lineColor")));    // NOI18N
      addressTablePanel.setName("addressTablePanel");    // NOI18N
      addAddressButton.setText(resourceMap.getString("addAddressButton.text"));    // NOI18N
      addAddressButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addAddressButton.setName("addAddressButton");    // NOI18N
      addAddressButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      addAddressButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addAddressButtonActionPerformed(evt);
         }
      });
      editAddressButton.setText(resourceMap.getString("editAddressButton.text"));    // NOI18N
      editAddressButton.setName("editAddressButton");    // NOI18N
      editAddressButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editAddressButtonActionPerformed(evt);
         }
      });
      removeAddressButton.setText(resourceMap.getString("removeAddressButton.text"));    // NOI18N
      removeAddressButton.setName("removeAddressButton");    // NOI18N
      removeAddressButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeAddressButtonActionPerformed(evt);
         }
      });
      javax.swing.GroupLayout addressesPanelLayout = new javax.swing.GroupLayout(addressesPanel);

      addressesPanel.setLayout(addressesPanelLayout);
      // The address table fills the width, with remove, edit and add right-aligned beneath it.
      addressesPanelLayout.setHorizontalGroup(addressesPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, addressesPanelLayout.createSequentialGroup()
                  .addContainerGap().addGroup(
                     addressesPanelLayout.createParallelGroup(
                        javax.swing.GroupLayout.Alignment.TRAILING).addGroup(
                           addressesPanelLayout.createSequentialGroup().addGap(
                              0, 0, Short.MAX_VALUE).addComponent(
                                 removeAddressButton).addPreferredGap(
                                    javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
         editAddressButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
            addAddressButton)).addComponent(addressTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE,
               655, Short.MAX_VALUE)).addContainerGap()));
      addressesPanelLayout.setVerticalGroup(addressesPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, addressesPanelLayout.createSequentialGroup()
               .addContainerGap().addComponent(addressTablePanel,
                  javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE).addPreferredGap(
                     javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                        addressesPanelLayout.createParallelGroup(
                           javax.swing.GroupLayout.Alignment.TRAILING).addComponent(
                              addAddressButton).addGroup(addressesPanelLayout
                                 .createParallelGroup(
                                    javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                                       editAddressButton).addComponent(
                                          removeAddressButton))).addContainerGap()));
      // Addresses tab, index 2.
      tabbedPanel.addTab(resourceMap.getString("addressesPanel.TabConstraints.tabTitle"),
                         addressesPanel);
      notesPanel.setBackground(resourceMap.getColor("notesPanel.background"));    // NOI18N
      notesPanel.setName("notesPanel");    // NOI18N
      notesTablePanel.setBorder(
         javax.swing.BorderFactory.createLineBorder(resourceMap.getColor(
               "notesTablePanel.border.lineColor")));    // NOI18N
      notesTablePanel.setName("notesTablePanel");    // NOI18N
      addNoteButton.setText(resourceMap.getString("addNoteButton.text"));    // NOI18N
      addNoteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addNoteButton.setName("addNoteButton");    // NOI18N
      addNoteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      addNoteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addNoteButtonActionPerformed(evt);
         }
      });
      editNoteButton.setText(resourceMap.getString("editNoteButton.text"));    // NOI18N
      editNoteButton.setName("editNoteButton");    // NOI18N
      editNoteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editNoteButtonActionPerformed(evt);
         }
      });
      removeNoteButton.setText(resourceMap.getString("removeNoteButton.text"));    // NOI18N
      removeNoteButton.setName("removeNoteButton");    // NOI18N
      removeNoteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeNoteButtonActionPerformed(evt);
         }
      });
      unlinkNoteButton.setText(resourceMap.getString("unlinkNoteButton.text"));    // NOI18N
      unlinkNoteButton.setName("unlinkNoteButton");    // NOI18N
      // The constructor hides this button, although setTableRowButtonsEnabled still enables or
      // disables it with the other note buttons.
      unlinkNoteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            unlinkNoteButtonActionPerformed(evt);
         }
      });
      setPrivateNoteButton.setText(resourceMap.getString("setPrivateNoteButton.text"));    // NOI18N
      setPrivateNoteButton.setName("setPrivateNoteButton");    // NOI18N
      setPrivateNoteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            setPrivateNoteButtonActionPerformed(evt);
         }
      });
      javax.swing.GroupLayout notesPanelLayout = new javax.swing.GroupLayout(notesPanel);

      notesPanel.setLayout(notesPanelLayout);
      // The note table fills the width, with unlink, set private, remove, edit and add
      // right-aligned beneath it.
      notesPanelLayout.setHorizontalGroup(notesPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, notesPanelLayout.createSequentialGroup().addContainerGap()
                  .addGroup(notesPanelLayout.createParallelGroup(
                     javax.swing.GroupLayout.Alignment.TRAILING).addGroup(
                        notesPanelLayout.createSequentialGroup().addGap(
                           0, 0, Short.MAX_VALUE).addComponent(
                              unlinkNoteButton).addPreferredGap(
                                 javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                  setPrivateNoteButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                     removeNoteButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        editNoteButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                           addNoteButton)).addComponent(notesTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                              655, Short.MAX_VALUE)).addContainerGap()));
      notesPanelLayout.setVerticalGroup(notesPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, notesPanelLayout.createSequentialGroup()
               .addContainerGap().addComponent(notesTablePanel,
                  javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE).addPreferredGap(
                     javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                        notesPanelLayout.createParallelGroup(
                           javax.swing.GroupLayout.Alignment.TRAILING).addComponent(
                              addNoteButton).addGroup(notesPanelLayout
                                 .createParallelGroup(
                                    javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                                       editNoteButton).addComponent(
                                          removeNoteButton).addComponent(unlinkNoteButton)
                                             .addComponent(setPrivateNoteButton))).addContainerGap()));
      // Notes tab, index 3.
      tabbedPanel.addTab(resourceMap.getString("notesPanel.TabConstraints.tabTitle"),
                         notesPanel);
      mediaPanel.setBackground(resourceMap.getColor("mediaPanel.background"));    // NOI18N
      mediaPanel.setName("mediaPanel");    // NOI18N
      mediaTablePanel.setBorder(
         javax.swing.BorderFactory.createLineBorder(resourceMap.getColor(
               "mediaTablePanel.border.lineColor")));    // NOI18N
      mediaTablePanel.setName("mediaTablePanel");    // NOI18N
      addMediaButton.setText(resourceMap.getString("addMediaButton.text"));    // NOI18N
      addMediaButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addMediaButton.setName("addMediaButton");    // NOI18N
      addMediaButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      addMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addMediaButtonActionPerformed(evt);
         }
      });
      // Non-focusable like the fact toolbar buttons, so a click leaves keyboard focus where it
      // was.
      addExistingMediaButton.setText(resourceMap.getString("addExistingMediaButton.text"));    // NOI18N
      addExistingMediaButton.setFocusable(false);
      addExistingMediaButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
      addExistingMediaButton.setName("addExistingMediaButton");    // NOI18N
      addExistingMediaButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
      addExistingMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addExistingMediaButtonActionPerformed(evt);
         }
      });
      editMediaButton.setText(resourceMap.getString("editMediaButton.text"));    // NOI18N
      editMediaButton.setName("editMediaButton");    // NOI18N
      editMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editMediaButtonActionPerformed(evt);
         }
      });
      unlinkMediaButton.setText(resourceMap.getString("unlinkMediaButton.text"));    // NOI18N
      unlinkMediaButton.setName("unlinkMediaButton");    // NOI18N
      unlinkMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            unlinkMediaButtonActionPerformed(evt);
         }
      });
      removeMediaButton.setText(resourceMap.getString("removeMediaButton.text"));    // NOI18N
      removeMediaButton.setName("removeMediaButton");    // NOI18N
      removeMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            removeMediaButtonActionPerformed(evt);
         }
      });
      setDefaultMediaButton.setText(resourceMap.getString("setDefaultMediaButton.text"));    // NOI18N
      setDefaultMediaButton.setName("setDefaultMediaButton");    // NOI18N
      setDefaultMediaButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            setDefaultMediaButtonActionPerformed(evt);
         }
      });
      javax.swing.GroupLayout mediaPanelLayout = new javax.swing.GroupLayout(mediaPanel);

      mediaPanel.setLayout(mediaPanelLayout);
      // The media table fills the width, with set default, remove, unlink, edit, add existing and
      // add right-aligned beneath it.
      mediaPanelLayout.setHorizontalGroup(mediaPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, mediaPanelLayout.createSequentialGroup().addContainerGap()
                  .addGroup(mediaPanelLayout.createParallelGroup(
                     javax.swing.GroupLayout.Alignment.TRAILING).addComponent(
                        mediaTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
                           mediaPanelLayout.createSequentialGroup().addGap(
                              0, 0, Short.MAX_VALUE).addComponent(
                                 setDefaultMediaButton).addPreferredGap(
                                    javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                  removeMediaButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                     unlinkMediaButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        editMediaButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                           addExistingMediaButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                              addMediaButton))).addContainerGap()));
      mediaPanelLayout.setVerticalGroup(mediaPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout
               .Alignment.TRAILING, mediaPanelLayout.createSequentialGroup().addContainerGap()
                  .addComponent(mediaTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 363,
                     Short.MAX_VALUE).addPreferredGap(
                        javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                           mediaPanelLayout.createParallelGroup(
                              javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                                 addExistingMediaButton).addComponent(addMediaButton).addGroup(
                                    mediaPanelLayout.createParallelGroup(
                  javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                     editMediaButton).addComponent(unlinkMediaButton).addComponent(
         removeMediaButton).addComponent(setDefaultMediaButton))).addContainerGap()));
      // Media tab, index 4.
      tabbedPanel.addTab(resourceMap.getString("mediaPanel.TabConstraints.tabTitle"),
                         mediaPanel);
      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());

      getContentPane().setLayout(layout);
      // The tabbed pane fills the content pane inside standard container gaps, starting 447 pixels
      // tall.
      layout.setHorizontalGroup(layout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
               .addContainerGap().addComponent(tabbedPanel).addContainerGap()));
      layout.setVerticalGroup(layout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
               .addContainerGap().addComponent(tabbedPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                  447, Short.MAX_VALUE).addContainerGap()));
      // Sizes the dialog from the preferred sizes of all the layouts above, held to the minimum
      // size set earlier.
      pack();
   }

   /**
    * Cancel button
    *
    * @param evt - ActionEvent
    */
   private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
   {
      // dispose() still leads to windowClosed, where save() writes any field that differs from the
      // loaded record.
      dispose();
   }

   /**
    * Save button
    *
    * @param evt - ActionEvent
    */
   private void saveButtonActionPerformed(java.awt.event.ActionEvent evt)
   {
      // Writes the fields without checking for changes. With an alternative name selected, only
      // its five name parts go to the controller, a confirmation message follows, and the dialog
      // stays open.
      if (namesComboBox.getSelectedIndex() > 0)
      {
         IndividualName individualName = (IndividualName) namesComboBox.getSelectedItem();

         individualName.setNamePrefix(prefixTextField.getText().trim());
         individualName.setGivenName(firstNameTextField.getText().trim());
         individualName.setSurname(surnameTextField.getText().trim());
         individualName.setNameSuffix(suffixTextField.getText().trim());
         individualName.setNickname(nicknameTextField.getText().trim());
         controller.updateIndividualName(individualName);
         JOptionPane.showMessageDialog(null, "Alternative name updated.", "Success",
                                       JOptionPane.INFORMATION_MESSAGE);

         return;
      }

      // Primary path: copies all seven text fields, the sex code and, when options exist, the
      // family id into the individual, then makes a single updateIndividual call.
      individual.setNamePrefix(prefixTextField.getText().trim());
      individual.setGivenName(firstNameTextField.getText().trim());
      individual.setSurname(surnameTextField.getText().trim());
      individual.setNameSuffix(suffixTextField.getText().trim());
      individual.setNickname(nicknameTextField.getText().trim());
      individual.setEmail(emailTextField.getText().trim());
      individual.setAlias(aliasTextField.getText().trim());

      if (maleRadioButton.isSelected())
      {
         individual.setSex("M");
      }
      else if (femaleRadioButton.isSelected())
      {
         individual.setSex("F");
      }
      else
      {
         individual.setSex("U");
      }

      // When there are no family options, the individual's existing family id is left as it is.
      if (defaultFamilyComboBox.getItemCount() > 0)
      {
         DefaultFamily defaultFamily = (DefaultFamily) defaultFamilyComboBox.getSelectedItem();

         individual.setDefaultFamilyId(defaultFamily.getFamilyId());
      }

      controller.updateIndividual(individual, true);

      String newDefaultSex = individual.getSex();

      // Compared with the baseline from setIndividual; a different code triggers the extra sex
      // update.
      if (!newDefaultSex.equals(defaultSex))
      {
         controller.updateIndividualSex(individual);
      }

      int newDefaultFamilyId = individual.getDefaultFamilyId();

      // A different family triggers reloadView. The baselines are not updated here, because the
      // dialog is torn down straight after.
      if (newDefaultFamilyId != defaultFamilyId)
      {
         controller.reloadView();
      }

      // destroy() empties the tables and drops the record before dispose() closes the window.
      destroy();
      dispose();
   }

   /**
    * Add Fact button. Launches the dialog to add a new fact.
    *
    * @param evt - ActionEvent
    */
   private void addFactButtonActionPerformed(ActionEvent evt) {

      // Passes this dialog as owner, the "i" marker that the media add handlers also use, the
      // individual's id and the facts table panel.
      controller.launchAddFactDialog(this, "i", individual.getId(), eventsTablePanel);
   }

   /**
    * Add Address button. Launches the dialog to add an address.
    *
    * @param evt - ActionEvent
    */
   private void addAddressButtonActionPerformed(ActionEvent evt) {

      // This handler and several below fetch whatever is registered under "PeopleController" in
      // Config.controllers instead of using the constructor's controller. The cast assumes that
      // entry is a PeopleController.
      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // launchDialog receives a title string, the individual's id and a table panel; the address,
      // note and citation add handlers differ only in those two arguments.
      peopleController.launchDialog("Add Address", individual.getId(), addressTablePanel);
   }

   /**
    * Add addNote button. Launches the dialog to add a new note.
    *
    * @param evt - ActionEvent
    */
   private void addNoteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.launchDialog("Add Note", individual.getId(), notesTablePanel);
   }

   /**
    * Add Media button. Launches the dialog to add new media.
    *
    * @param evt - ActionEvent
    */
   private void addMediaButtonActionPerformed(ActionEvent evt) {

      // The media add handlers use the constructor's controller with the same "i" marker as facts,
      // plus the media table panel.
      controller.launchAddMediaDialog(this, "i", individual.getId(), mediaTablePanel);
   }

   /**
    * Add Citation button. Launches the dialog to add a new Citation for source.
    *
    * @param evt - ActionEvent
    */
   private void addCitationButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.launchDialog("Add Citation", individual.getId(), citationsTablePanel);
   }

   /**
    * Add Existing Media button. Launches the dialog to link existing media.
    *
    * @param evt - ActionEvent
    */
   private void addExistingMediaButtonActionPerformed(ActionEvent evt) {

      ((PeopleController) Config.controllers.get("PeopleController"))
         .launchAddExistingMediaDialog(this, "i", individual.getId(), mediaTablePanel);
   }

   /**
    * Delete button. Deletes the individual and closes the dialog when deleted.
    *
    * @param evt - ActionEvent
    */
   private void deleteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");
      // The second argument is null. The dialog closes only when the controller reports the
      // individual deleted, so a declined or failed delete leaves it open.
      boolean deleted = peopleController.deleteIndividual(individual, null);

      if (deleted) {
         dispose();
      }
   }

   /**
    * Info button
    *
    * @param evt - ActionEvent
    */
   private void infoButtonActionPerformed(ActionEvent evt) {

      // The local variable hides the controller field within this method; it opens the help topic
      // keyed "viewIndividual".
      HelpController controller = HelpController.getInstance();

      controller.goTo("viewIndividual");
   }

   /**
    * Revert button. Sets the dialog to the original values do not commit to database.
    *
    * @param evt - ActionEvent.
    */
   private void undoButtonActionPerformed(ActionEvent evt) {

      // Restores the fields from the in-memory objects without touching the database, which
      // reverts to the values last loaded or saved. For an alternative name it reloads that name's
      // parts plus the individual's extra fields; otherwise setIndividualDetails rebuilds the
      // selector and reloads the primary name.
      if (namesComboBox.getSelectedIndex() > 0)
      {
         IndividualName individualName = (IndividualName) namesComboBox.getSelectedItem();

         setNameDetails(individualName);
         setAdditionalNameDetails(individual);
      }
      else
      {
         setIndividualDetails(individual);
      }
   }

   /**
    * Edit Fact button. Launches the Edit Fact dialog for selected fact.
    *
    * @param evt - ActionEvent
    */
   private void editFactButtonActionPerformed(ActionEvent evt) {

      // Relies on the last row callback having stored a Fact; this button is enabled only while a
      // fact row is selected on tab 0. The 0 passed here is the same third argument a double click
      // uses.
      controller.launchEditFactDialog((Fact) object, eventsTablePanel, 0);
   }

   /**
    * Remove Fact button. Launches the delete dialog for fact.
    *
    * @param evt - ActionEvent
    */
   private void removeFactButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // Hands the selected fact and the facts table panel to the registry controller's deleteFact.
      peopleController.deleteFact((Fact) object, eventsTablePanel);
   }

   /**
    * Edit Citation button.
    *
    * @param evt - ActionEvent
    */
   private void editCitationButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // Relies on the shared field holding a Citation, since these buttons are enabled only while
      // a citation row is selected on tab 1.
      peopleController.launchEditCitationDialog("Edit Citation", (Citation) object,
         citationsTablePanel);
   }

   /**
    * Edit Source button. Launches the Edit Source Dialog.
    *
    * @param evt - ActionEvent
    */
   private void editSourceButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // Opens the source behind the selected citation. onTableRowSelected disables this button
      // when that source is null, so getSource() is not null when the button can be pressed.
      peopleController.launchEditSourceDialog("Edit Source",
                                              ((Citation) object).getSource(), citationsTablePanel);
   }

   /**
    * Remove Citation button
    *
    * @param evt - ActionEvent
    */
   private void removeCitationButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.deleteCitation((Citation) object, citationsTablePanel);
   }

   /**
    * Edit Address button
    *
    * @param evt - ActionEvent
    */
   private void editAddressButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // The address and note handlers below follow the same pattern: cast the shared row entity to
      // the tab's type and pass it, with that tab's table panel, to the registry controller.
      peopleController.launchEditAddressDialog("Edit Address", (Address) object,
                                               addressTablePanel);
   }

   /**
    * Remove Address button
    *
    * @param evt - ActionEvent
    */
   private void removeAddressButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.deleteAddress((Address) object, addressTablePanel);
   }

   /**
    * Edit Note button
    *
    * @param evt - ActionEvent
    */
   private void editNoteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
   }

   /**
    * Remove Note button
    *
    * @param evt - ActionEvent
    */
   private void removeNoteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.deleteNote((Note) object, notesTablePanel);
   }

   /**
    * Edit Media button
    *
    * @param evt - ActionEvent
    */
   private void editMediaButtonActionPerformed(ActionEvent evt) {

      // The four media handlers use the constructor's controller instead of the registry lookup,
      // each passing the selected Media and the media table panel.
      controller.launchEditMediaDialog("Edit Media", (Media) object, mediaTablePanel);
   }

   /**
    * Unlink Media button
    *
    * @param evt - ActionEvent
    */
   private void unlinkMediaButtonActionPerformed(ActionEvent evt) {

      controller.unlinkMedia((Media) object, mediaTablePanel);
   }

   /**
    * Remove Media button
    *
    * @param evt - ActionEvent
    */
   private void removeMediaButtonActionPerformed(ActionEvent evt) {

      controller.deleteMedia((Media) object, mediaTablePanel);
   }

   /**
    * Set Default Media button
    *
    * @param evt - ActionEvent
    */
   private void setDefaultMediaButtonActionPerformed(ActionEvent evt) {

      // onTableRowSelected enables this button only for media whose default flag is 0, so it is
      // never offered for the current default.
      controller.setDefaultMedia((Media) object, mediaTablePanel);
   }

   /**
    * Unlink Note button
    *
    * @param evt - ActionEvent
    */
   private void unlinkNoteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      peopleController.unlinkNote((Note) object, notesTablePanel);
   }

   /**
    * Set Private Note
    *
    * @param evt - ActionEvent
    */
   private void setPrivateNoteButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // The last argument is the new state: true when the note's private flag is currently 0,
      // false otherwise. For example, flag 0 gives true and flag 1 gives false. getPrivate() must
      // not be null, because shortValue() is called on it.
      peopleController.setPrivateNote((Note) object, notesTablePanel,
                                      ((Note) object).getPrivate().shortValue() == 0);
   }

   /**
    * Set Private Fact button
    *
    * @param evt - ActionEvent
    */
   private void setPrivateFactButtonActionPerformed(ActionEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // Same toggle for facts: true when the fact's private flag is 0, so the controller receives
      // the opposite of the current state.
      peopleController.setPrivateFact((Fact) object, eventsTablePanel,
                                      ((Fact) object).getPrivate().shortValue() == 0);
   }

   /**
    * Tabbed panel listener for focus and row clearing.
    *
    * @param evt - ChangeEvent
    */
   private void tabbedPanelStateChanged(javax.swing.event.ChangeEvent evt) {

      // Runs after the switch, so this disables the row buttons of the newly shown tab and then
      // clears that tab's table selection, keeping buttons and selection in step. The shared
      // entity field keeps whatever it last held.
      setTableRowButtonsEnabled(false);

      int index = tabbedPanel.getSelectedIndex();

      if (index == 0)
      {
         eventsTablePanel.clearSelection();
      }
      else if (index == 1)
      {
         citationsTablePanel.clearSelection();
         // On the table-only tabs focus moves to the add button, while the details tab leaves
         // focus where it is.
         addCitationButton.requestFocus();
      }
      else if (index == 2)
      {
         addressTablePanel.clearSelection();
         addAddressButton.requestFocus();
      }
      else if (index == 3)
      {
         notesTablePanel.clearSelection();
         addNoteButton.requestFocus();
      }
      else if (index == 4)
      {
         mediaTablePanel.clearSelection();
         addMediaButton.requestFocus();
      }
   }

   /**
    * Alternative name combo box listener
    *
    * @param evt - ItemEvent
    */
   private void namesComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {

      // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
      // SELECTED is handled. The String item is the "Primary:" entry, so it shows the individual's
      // own name.
      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
         Object item = evt.getItem();

         if (item instanceof String)
         {
            setNameDetails(individual);
         }
         else
         {
            setNameDetails((IndividualName) item);
         }
      }
   }

   /**
    * Add alternate name button
    *
    * @param evt - ActionEvent
    */
   private void altNameButtonActionPerformed(ActionEvent evt) {

      // Opens a modal add-name dialog over the main frame; isSaved is read once the user has
      // closed it.
      JFrame mainFrame = Config.app.getMainFrame();
      AddAltNameDialog dialog = new AddAltNameDialog(mainFrame, true);

      dialog.setTitle("Add Alternate Name");
      dialog.setLocationRelativeTo(mainFrame);
      Main.getApplication().show(dialog);

      if (dialog.isSaved())
      {
         IndividualName individualName = dialog.getIndividualName();

         // Links the new name to this individual before it is written.
         individualName.setIndiId(individual.getId());

         try {
            // Autocommit is turned off so that the save and the commit below form one transaction;
            // the finally block turns it back on along every path.
            Config.db.getConnection().setAutoCommit(false);
            IndividualDao.getInstance().saveAltNameRecord(individualName, true);
            individual.setAlternativeNames(individualName);

            // The list size after the call decides how the selector is updated. Above one, the
            // selector already holds the primary entry and the earlier names, so the new name is
            // appended; for example, two earlier names give three items, which become four.
            // Otherwise this is the first alternative name, and setIndividualDetails builds the
            // selector and shows its row.
            if (individual.getAlternativeNames().size() > 1)
            {
               namesComboBox.addItem(individualName);
            }
            else
            {
               setIndividualDetails(individual);
            }

            // Selecting the last item, the new name, fires the item listener, which loads that
            // name into the fields.
            namesComboBox.setSelectedIndex(namesComboBox.getItemCount() - 1);
            Config.db.commit();
         } catch (SQLException ex) {
            try {
               Config.db.getConnection().rollback();
            } catch (SQLException e) {}

            NetworkUtils.reportError(ex, false);
         } finally {
            Config.db.autoCommitTrue();
         }
      }

      // Runs whether or not a name was saved, releasing the add-name dialog.
      dialog.destroy();
      dialog.dispose();
   }

   /**
    * Remove Alternative Name button.
    *
    * @param evt - ActionEvent
    */
   private void removeAltNameButtonActionPerformed(ActionEvent evt) {

      int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(),
                      "Do you wish to remove this alternative name?",
                      "Confirmation", JOptionPane.YES_NO_OPTION);

      // Only proceed when the user answered yes
      if ((answer > 0) || (answer == -1))
      {
         // JOptionPane answers No with 1 and a closed box with -1, and both end here; only Yes,
         // which is 0, goes on.
         return;
      }

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      // Works only when an IndividualName is selected; the primary entry at index 0 is never
      // deleted here.
      if (namesComboBox.getSelectedIndex() > 0)
      {
         IndividualName individualName = (IndividualName) namesComboBox.getSelectedItem();
         boolean isDeleted = peopleController.deleteIndividualName(individualName);

         // Only a confirmed delete changes the in-memory list and the selector.
         if (isDeleted)
         {
            individual.removeAlternativeName(individualName);
            namesComboBox.removeItem(individualName);

            // More than one remaining item means the primary entry plus at least one name, so
            // selecting index 0 makes the listener show the primary name. Otherwise only the
            // primary entry is left, and setIndividualDetails hides the selector row once the list
            // is empty. For example, with the primary plus one name, removing that name leaves one
            // item and the row is hidden.
            if (namesComboBox.getItemCount() > 1)
            {
               namesComboBox.setSelectedIndex(0);
            }
            else
            {
               setIndividualDetails(individual);

            }
         }
      }
   }

   /**
    * Default family combo box listener; no action taken.
    *
    * @param evt - ItemEvent
    */
   private void defaultFamilyComboBoxItemStateChanged(ItemEvent evt) {
   }

   /**
    * Down arrow - view more name options.
    *
    * @param evt - ActionEvent
    */
   private void downButtonActionPerformed(ActionEvent evt) {

      // Expands the optional rows and swaps the two arrows, which share a single grid cell.
      setMoreNameOptions(true);
      downButton.setVisible(false);
      upButton.setVisible(true);
   }

   /**
    * Up arrow - view less name options.
    *
    * @param evt - ActionEvent
    */
   private void upButtonActionPerformed(ActionEvent evt) {

      // Collapses the optional rows again and brings back the down arrow in the shared cell.
      setMoreNameOptions(false);
      upButton.setVisible(false);
      downButton.setVisible(true);
   }

   private void jCheckBox1ItemStateChanged(ItemEvent evt) {

      PeopleController peopleController =
         (PeopleController) Config.controllers.get("PeopleController");

      if (evt.getStateChange() == ItemEvent.SELECTED)
      {
         peopleController.makeMeIndividual(individual, true);
      }
      else
      {
         peopleController.makeMeIndividual(individual, false);
      }
   }

//  ~ Listened implemented methods
//  ======================================================================================================
   @Override
   public void windowOpened(WindowEvent e)
   {

      // Intentionally left empty
   }

   /**
    * DISPOSE_ON_CLOSE handles the close itself, and the saving work happens afterwards in
    * windowClosed.
    */
   @Override
   public void windowClosing(WindowEvent e)
   {

      // Intentionally left empty
   }

   @Override
   public void windowClosed(WindowEvent e)
   {
      // The listener is removed first so that mouse events are no longer routed to the closed
      // dialog; componentShown adds it back if the dialog is shown again.
      getToolkit().removeAWTEventListener(globalMouseListener);
      // Writes any pending field changes; save() returns without writing when nothing differs.
      save();

      // Preference Save
      Preferences prefs = Preferences.userRoot().node("uk").node("co").node("treeview").node(
                             "views").node("dialogs").node("ViewIndividualDialog");
      // The facts table preference is stored under the key "events" in this node. componentShown
      // reads the same node path and key, so both must stay identical.
      String        pref  = eventsTablePanel.getTablePreference();

      prefs.put("events", pref);
   }

   @Override
   public void windowIconified(WindowEvent e)
   {

      // Intentionally left empty
   }

   @Override
   public void windowDeiconified(WindowEvent e)
   {

      // Intentionally left empty
   }

   @Override
   public void windowActivated(WindowEvent e)
   {

      // Intentionally left empty
   }

   @Override
   public void windowDeactivated(WindowEvent e)
   {

      // Intentionally left empty
   }

   @Override
   public void onTableDataItemChanged(int number) {}

   /**
    * Every table panel calls this on selection changes. The entity is stored and the current tab's
    * row buttons are switched on, followed by type-specific adjustments.
    */
   @Override
   public void onTableRowSelected(int index, Object object) {
      // An index of -1 means the selection was cleared, which resets the stored entity and the
      // current tab's row buttons.
      if (index > -1) {
         this.object = object;
         // Buttons are enabled first, and the type-specific changes below come after, because this
         // call would otherwise overwrite them.
         setTableRowButtonsEnabled(true);
         if (object instanceof Fact) {
            // A private flag of 0 makes the fact tooltip offer "Set Private", and any other value
            // offers "Unset Private". The note branch below changes the note button's text
            // instead.
            if (((Fact) object).getPrivate().shortValue() == 0) {
               setPrivateFactButton.setToolTipText("Set Private");
            } else {
               setPrivateFactButton.setToolTipText("Unset Private");
            }
         } else if (object instanceof Citation) {
            // A citation with no source has no source to edit, so the button enabled a moment
            // earlier is turned off.
            if ( ((Citation) object).getSource() == null) {
               editSourceButton.setEnabled(false);
            }
         } else if (object instanceof Address) {
            ;
         } else if (object instanceof Note) {
            if ( ((Note) object).getPrivate().shortValue() == 0) {
               setPrivateNoteButton.setText("Set Private");
            } else {
               setPrivateNoteButton.setText("Unset Private");
            }
         } else if (object instanceof Media) {
            // Media whose default flag is not 0 is already the default, so the set-default button
            // stays off.
            if ( ((Media) object).getDefault().shortValue() == 0) {
               setDefaultMediaButton.setEnabled(true);
            } else {
               setDefaultMediaButton.setEnabled(false);
            }
         }
      } else {
         this.object = null;
         setTableRowButtonsEnabled(false);
      }
   }

   @Override
   public void onTableRowDoubleClicked(int index, Object object) {
      // A double click stores the entity like a selection but leaves button states alone. It then
      // opens the edit dialog for that entity's type through the constructor's controller.
      if (index > -1) {
         this.object = object;
         if (object instanceof Fact) {
            controller.launchEditFactDialog( (Fact) object, this.eventsTablePanel, 0);
         } else if (object instanceof Citation) {
            controller.launchEditCitationDialog("Edit Citation", (Citation) object,
                                                this.citationsTablePanel);
         } else if (object instanceof Address) {
            controller.launchEditAddressDialog("Edit Address", (Address) object,
                                               this.addressTablePanel);
         } else if (object instanceof Note) {
            controller.launchEditNoteDialog("Edit Note", (Note) object, this.notesTablePanel);
         } else if (object instanceof Media) {
            controller.launchEditMediaDialog("Edit Media", (Media) object, this.mediaTablePanel);
         }
      } else {
         this.object = null;
      }
   }

   @Override
   public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
      // Requires both a position and an entity. The entity is stored so that the tab buttons act
      // on the same row as the menu.
      if (point != null && object != null) {
         JPopupMenu popup = null;
         this.object = object;
         // One popup class per entity type, each built with the table panel the entity came from.
         if (object instanceof Fact) {
            popup = new FactPopupMenu( (Fact) object, this.eventsTablePanel);
         } else if (object instanceof Citation) {
            popup = new CitationPopupMenu( (Citation) object, this.citationsTablePanel);
         } else if (object instanceof Address) {
            popup = new AddressPopupMenu( (Address) object, this.addressTablePanel);
         } else if (object instanceof Note) {
            popup = new NotePopupMenu( (Note) object, this.notesTablePanel);
         } else if (object instanceof Media) {
            popup = new MediaPopupMenu( (Media) object, this.mediaTablePanel);
         }
         popup.show(invoker, point.x, point.y);
      }
   }

   @Override
   public void componentResized(ComponentEvent e) {}

   @Override
   public void componentMoved(ComponentEvent e) {}

   /**
    * Runs each time the dialog becomes visible, restoring the facts table preference and
    * re-registering the global mouse listener.
    */
   @Override
   public void componentShown(ComponentEvent e) {

      // Preference Load
      Preferences prefs = Preferences.userRoot().node("uk").node("co").node("treeview").node(
                             "views").node("dialogs").node("ViewIndividualDialog");
      // A missing preference falls back to an empty string, which is passed to the table panel
      // unchanged.
      String      preferences = prefs.get("events", "");

      eventsTablePanel.setTablePreference(preferences);
      // Removing before adding keeps exactly one registration across repeated shows; Toolkit
      // ignores the removal of a listener it does not hold.
      getToolkit().removeAWTEventListener(globalMouseListener);
      getToolkit().addAWTEventListener(globalMouseListener, AWTEvent.MOUSE_EVENT_MASK);
   }

   @Override
   public void componentHidden(ComponentEvent e) {}

   /**
    * Register a global mouse listener for the components of the given panel.
    *
    * @param panel - JPanel
    */
   private void addGlobalJPanelListen(final JPanel panel)
   {
      panel.addMouseListener(new MouseAdapter() {});
      // The listener receives mouse events from the whole application, so it keeps only those
      // whose component is the given panel or lies inside it.
      globalMouseListener = new AWTEventListener() {
         @Override
         public void eventDispatched(AWTEvent e)
         {
            if (e instanceof MouseEvent)
            {
               MouseEvent me = (MouseEvent) e;

               if (SwingUtilities.isDescendingFrom(me.getComponent(), panel))
               {
                  ViewIndividualDialog.this.getEditPopup(me, me.getComponent());
               }
            }
         }
      };
      // The mouse event mask delivers press, release, click, enter and exit events, but no motion
      // events.
      getToolkit().addAWTEventListener(globalMouseListener, AWTEvent.MOUSE_EVENT_MASK);
   }

   /**
    * Shows the shared edit popup menu on a single right click.
    *
    * @param evt - MousEvent
    * @param com Component
    */
   private void getEditPopup(MouseEvent evt, Component com) {
      // Accepts only single-click right-button events that the platform does not flag as popup
      // triggers, and which of press, release and click pass depends on the platform. Focus moves
      // to the component under the pointer before a new EditPopupMenu appears at the event
      // position.
      if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3 && !evt.isPopupTrigger()) {
         com.requestFocusInWindow();
         EditPopupMenu popup = new EditPopupMenu();
         popup.show(com, evt.getX(), evt.getY());
      }
   }


}
