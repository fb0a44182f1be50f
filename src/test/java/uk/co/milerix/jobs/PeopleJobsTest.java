/*
 * Drives the running program through its people actions as a user would. Each test opens a new
 * tree through TestApp, fires menu actions by name, and fills the dialog that appears by writing
 * into its private fields, found by reflection. It then clicks save and checks the tree's database
 * file with SQL and the people list on screen. The helpers keep no state of their own and reach
 * the program only through TestApp's controllers and windows. So every step that depends on the
 * program having finished polls with TestApp.waitFor before the next step reads the database or
 * the screen.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.models.PeopleModel;
import uk.co.milerix.views.DatePickerPanel;
import uk.co.milerix.views.dialogs.AddAltNameDialog;
import uk.co.milerix.views.dialogs.AddChildDialog;
import uk.co.milerix.views.dialogs.AddIndividualDialog;
import uk.co.milerix.views.dialogs.AddParentDialog;
import uk.co.milerix.views.dialogs.AddSpouseDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;
import uk.co.milerix.views.dialogs.UnlinkDialog;
import uk.co.milerix.views.dialogs.ViewIndividualDialog;
import uk.co.milerix.views.popupmenus.IndividualPopupMenu;
import uk.co.milerix.views.tables.PeopleTablePanel;

/** People are added, edited, linked, unlinked, deleted, merged and navigated to. */
class PeopleJobsTest {

    /**
     * Adding Mary makes her the current person. Go Default must then bring back John, the tree's
     * first person, before a row click can move forward to Mary again.
     */
    @Test
    void goToPersonAndBackHome() throws Exception {
        File tvdb = tree("tcNav", "John Smith");
        int john = id(tvdb, "John");
        int mary = addIndividual(tvdb, "Mary", "Jones", "", "");
        waitCurrent(mary);
        fire("Go Default");
        waitCurrent(john);
        // The people list must also show John's row as selected, not only the tab controller
        // report him as current.
        TestApp.waitFor(() -> selectedRow() == john, 10);
        // a click on Mary's row in the people list
        JTable table = peopleTable().getTable();
        Individual maryRow = IndividualDao.getInstance().getRecordById(mary);
        // getIndividualIndex gives a model index. The list may be sorted, so the index is turned
        // into a view row before changeSelection, which acts as a mouse click on column 0.
        TestApp.onEdt(() -> table.changeSelection(table.convertRowIndexToView(peopleTable().getIndividualIndex(maryRow)), 0, false, false));
        waitCurrent(mary);
    }

    @Test
    void filterPeopleAndTreesFromToolbarField() throws Exception {
        File tvdb = tree("tcFilter", "John Smith");
        addIndividual(tvdb, "Mary", "Jones", "", "");
        JTable table = peopleTable().getTable();
        // One row for John and one for Mary; the filter is checked against this count.
        TestApp.waitFor(() -> table.getRowCount() == 2, 10);
        // The toolbar search field is a private field of the frame view, so it is read by
        // reflection.
        JTextComponent field = (JTextComponent) get(TestApp.app().getAppFrameView(), "searchTextField");
        TestApp.onEdt(() -> field.setText("Jones"));
        TestApp.waitFor(() -> table.getRowCount() == 1, 10);
        // Jones matches only Mary's surname, so one row is left; its view row 0 is mapped to the
        // model to read the person shown.
        assertEquals("Mary", peopleTable().getIndividual(table.convertRowIndexToModel(0)).getGivenName());
        TestApp.onEdt(() -> field.setText(""));
        TestApp.waitFor(() -> table.getRowCount() == 2, 10);
        // the Trees view lists the trees
        TestApp.onEdt(() -> TestApp.app().triggerView("Trees"));
        // The trees table lies two private fields deep: the TreesPanel view's treeTablePanel, then
        // that panel's table.
        JTable trees = (JTable) get(get(((TreeController) TestApp.controller("TreeController")).getView("TreesPanel"), "treeTablePanel"), "table");
        TestApp.waitFor(() -> trees.getRowCount() > 0, 10);
        TestApp.onEdt(() -> field.setText("no such tree"));
        TestApp.waitFor(() -> trees.getRowCount() == 0, 10);
        // Each test names its tree differently, so the name tcFilter leaves exactly one tree row.
        TestApp.onEdt(() -> field.setText("tcFilter"));
        TestApp.waitFor(() -> trees.getRowCount() == 1, 10);
        TestApp.onEdt(() -> TestApp.app().triggerView("TreeViews"));
    }

    @Test
    void addUnrelatedIndividual() throws Exception {
        File tvdb = tree("tcAdd", "John Smith");
        fire("Add Individual");
        AddIndividualDialog dialog = dialog(AddIndividualDialog.class);
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", "Mary");
            set(dialog, "surnameTextField", "Jones");
            set(dialog, "femaleRadioButton", true);
            set(dialog, "birthDatePicker", "3 MAR 1901");
            set(dialog, "birthPlaceTextField", "Leeds");
            click(dialog, "saveButton");
        });
        int mary = id(tvdb, "Mary");
        // F comes from the female radio button ticked in the dialog.
        assertEquals("[Jones|F]", TestApp.rows(tvdb, "SELECT SURNAME, SEX FROM INDIVIDUAL WHERE ID = " + mary).toString());
        // The typed date 3 MAR 1901 is stored as the digits 19010303, year then month then day,
        // with RECOGNISED_DATE 1. The one FACT row also carries the birth place.
        assertEquals("[7|19010303|1|Leeds]", TestApp.rows(tvdb, "SELECT FACT_TYPE_ID, STRING_DATE, RECOGNISED_DATE, PLACE FROM FACT WHERE INDI_ID = " + mary).toString());
        waitCurrent(mary);
        // Two rows: John and the new Mary.
        TestApp.waitFor(() -> peopleTable().getTable().getRowCount() == 2, 10);
    }

    @Test
    void addFatherThenMotherIntoOneFamily() throws Exception {
        File tvdb = tree("tcParents", "John Smith");
        int john = id(tvdb, "John");
        fire("Add Father");
        AddParentDialog father = dialog(AddParentDialog.class);
        // The father dialog opens with the child's surname, Smith, already filled in, so only the
        // given name is typed.
        assertEquals("Smith", ((JTextComponent) get(father, "surnameTextField")).getText());
        TestApp.onEdt(() -> {
            set(father, "firstNameTextField", "George");
            click(father, "saveButton");
        });
        int george = id(tvdb, "George");
        // The first parent makes a family with George as SPOUSE1, 0 in SPOUSE2, and John as its
        // child with pedigree birth.
        assertEquals("[" + george + "|0|" + john + "|birth]", TestApp.rows(tvdb,
                "SELECT SPOUSE1, SPOUSE2, INDI_ID, PEDIGREE FROM FAMILY JOIN CHILD ON CHILD.FAMILY_ID = FAMILY.ID").toString());
        // The next action is fired only once John is current again after the father was added.
        waitCurrent(john);
        fire("Add Mother");
        AddParentDialog mother = dialog(AddParentDialog.class);
        TestApp.onEdt(() -> {
            set(mother, "firstNameTextField", "Ann");
            set(mother, "surnameTextField", "Brown");
            click(mother, "saveButton");
        });
        int ann = id(tvdb, "Ann");
        // No sex button is ticked, yet Ann is stored as F.
        assertEquals("[F]", TestApp.rows(tvdb, "SELECT SEX FROM INDIVIDUAL WHERE ID = " + ann).toString());
        // Ann fills SPOUSE2 of the same family instead of starting a new one, so the join still
        // gives one row.
        assertEquals("[" + george + "|" + ann + "|" + john + "]", TestApp.rows(tvdb,
                "SELECT SPOUSE1, SPOUSE2, INDI_ID FROM FAMILY JOIN CHILD ON CHILD.FAMILY_ID = FAMILY.ID").toString());
    }

    @Test
    void addSpouseWithMarriage() throws Exception {
        File tvdb = tree("tcSpouse", "John Smith");
        int john = id(tvdb, "John");
        fire("Add Spouse");
        AddSpouseDialog dialog = dialog(AddSpouseDialog.class);
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", "Mary");
            set(dialog, "surnameTextField", "Brown");
            set(dialog, "femaleRadioButton", true);
            set(dialog, "relationshipComboBox", 4);
            set(dialog, "datePicker", "1 JUN 1925");
            set(dialog, "placeTextField", "York");
            click(dialog, "saveButton");
        });
        int mary = id(tvdb, "Mary");
        assertEquals("[F]", TestApp.rows(tvdb, "SELECT SEX FROM INDIVIDUAL WHERE ID = " + mary).toString());
        // Mary, the new spouse, is SPOUSE1 and John is SPOUSE2. The family's one fact holds the
        // typed date as 19250601 and the place York.
        assertEquals("[" + mary + "|" + john + "|26|19250601|York]", TestApp.rows(tvdb, "SELECT SPOUSE1, SPOUSE2, "
                + "FACT_TYPE_ID, STRING_DATE, PLACE FROM FAMILY JOIN FACT ON FACT.FAMILY_ID = FAMILY.ID").toString());
    }

    @Test
    void addChild() throws Exception {
        File tvdb = tree("tcChild", "John Smith");
        int john = id(tvdb, "John");
        fire("Add Child");
        AddChildDialog dialog = dialog(AddChildDialog.class);
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", "Tom");
            set(dialog, "surnameTextField", "Smith");
            click(dialog, "saveButton");
        });
        int tom = id(tvdb, "Tom");
        // The child goes into a new family with John as SPOUSE1 and no second spouse.
        assertEquals("[" + john + "|0|" + tom + "]", TestApp.rows(tvdb,
                "SELECT SPOUSE1, SPOUSE2, INDI_ID FROM FAMILY JOIN CHILD ON CHILD.FAMILY_ID = FAMILY.ID").toString());
        assertEquals("[Tom|Smith]", TestApp.rows(tvdb, "SELECT GIVEN_NAME, SURNAME FROM INDIVIDUAL WHERE ID = " + tom).toString());
    }

    @Test
    void editIndividualNameAndSex() throws Exception {
        File tvdb = tree("tcEdit", "John Smith");
        int john = id(tvdb, "John");
        fire("Edit Individual");
        ViewIndividualDialog dialog = dialog(ViewIndividualDialog.class);
        // The dialog opens on the current person, John.
        assertEquals("John", ((JTextComponent) get(dialog, "firstNameTextField")).getText());
        // Ticking the unknown button is what turns the stored sex into U.
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", "Jonathan");
            set(dialog, "unknownRadioButton", true);
            dialog.dispose();
        });
        // the dialog saves when it is closed
        TestApp.waitFor(() -> rows(tvdb, "SELECT GIVEN_NAME, SURNAME, SEX FROM INDIVIDUAL WHERE ID = " + john).equals("[Jonathan|Smith|U]"), 10);
        // Model row 0 is John, the only person in the tree.
        TestApp.waitFor(() -> "Jonathan".equals(peopleTable().getIndividual(0).getGivenName()), 10);
    }

    @Test
    void addAndRemoveAlternativeName() throws Exception {
        File tvdb = tree("tcAlt", "John Smith");
        int john = id(tvdb, "John");
        fire("Edit Individual");
        ViewIndividualDialog dialog = dialog(ViewIndividualDialog.class);
        // The alt name button opens a second dialog over the open one. The click is therefore
        // queued with invokeLater, and the test thread then waits for that dialog.
        SwingUtilities.invokeLater(() -> click(dialog, "altNameButton"));
        AddAltNameDialog altName = dialog(AddAltNameDialog.class);
        TestApp.onEdt(() -> {
            set(altName, "firstNameTextField", "Johnny");
            set(altName, "surnameTextField", "Smyth");
            click(altName, "saveButton");
        });
        // rows() is used inside the poll, not TestApp.rows, because it turns a failed query into
        // text that never matches, so the poll keeps going.
        TestApp.waitFor(() -> rows(tvdb, "SELECT INDI_ID, GIVEN_NAME, SURNAME FROM ALT_NAME").equals("[" + john + "|Johnny|Smyth]"), 10);
        // With one alternative name listed, the remove button takes it away without a row being
        // picked here.
        TestApp.onEdt(() -> click(dialog, "removeAltNameButton"));
        assertEquals(0, TestApp.rows(tvdb, "SELECT ID FROM ALT_NAME").size());
        TestApp.onEdt(dialog::dispose);
        // Closing the dialog leaves John's own name as it was.
        assertEquals("[John|Smith]", TestApp.rows(tvdb, "SELECT GIVEN_NAME, SURNAME FROM INDIVIDUAL").toString());
    }

    @Test
    void deleteIndividualWithLinks() throws Exception {
        File tvdb = tree("tcDelete", "John Smith");
        int john = id(tvdb, "John");
        fire("Add Child");
        AddChildDialog dialog = dialog(AddChildDialog.class);
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", "Tom");
            click(dialog, "saveButton");
        });
        int tom = id(tvdb, "Tom");
        // Zed is a third person with no links.
        int zed = addIndividual(tvdb, "Zed", "Smith", "", "");
        // Zed, picked second in the Relationship view, is merged into John, then Tom, picked in the people list, is deleted
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        TestApp.onEdt(() -> tabs.triggerView("Relationship"));
        // relationshipView is a private flag of the people view that turns true once the
        // Relationship view shows its second list.
        TestApp.waitFor(() -> (Boolean) get(people().getView(), "relationshipView") && peopleTable().getTable().getRowCount() == 3, 10);
        TestApp.onEdt(() -> {
            pick(peopleTable(), john);
            pick((PeopleTablePanel) get(people().getView(), "secondPeopleTablePanel"), zed);
        });
        // With one person picked in each list, Merge runs without the selection dialog that
        // mergeTwoIndividuals has to answer.
        fire("Merge");
        TestApp.waitFor(() -> rows(tvdb, "SELECT GIVEN_NAME FROM INDIVIDUAL").equals("[John, Tom]"), 20);
        // The status label counts the people: 2 people here, 1 person after the delete.
        TestApp.waitFor(() -> "2 people".equals(((JLabel) get(people().getView(), "statusLabel")).getText()), 10);
        TestApp.onEdt(() -> pick(peopleTable(), tom));
        waitCurrent(tom);
        fire("Delete Individual");
        TestApp.waitFor(() -> rows(tvdb, "SELECT GIVEN_NAME FROM INDIVIDUAL").equals("[John]"), 10);
        // Deleting Tom also removes the family he was a child in, so FAMILY and CHILD are both
        // empty.
        assertEquals("[0|0]", TestApp.rows(tvdb, "SELECT (SELECT COUNT(*) FROM FAMILY), COUNT(*) FROM CHILD").toString());
        TestApp.waitFor(() -> "1 person".equals(((JLabel) get(people().getView(), "statusLabel")).getText())
                && peopleTable().getTable().getRowCount() == 1, 10);
        // the last person stays
        fire("Delete Individual");
        // TestApp.messages records the messages the program shows; the refusal text is matched in
        // full.
        TestApp.waitFor(() -> TestApp.messages.contains("Sorry, the last individual cannot be removed from the tree."), 10);
        assertEquals("[John]", TestApp.rows(tvdb, "SELECT GIVEN_NAME FROM INDIVIDUAL").toString());
    }

    @Test
    void unlinkFromParentsAndSpouse() throws Exception {
        File tvdb = tree("tcUnlink", "John Smith");
        int john = id(tvdb, "John");
        fire("Add Father");
        AddParentDialog father = dialog(AddParentDialog.class);
        TestApp.onEdt(() -> {
            set(father, "firstNameTextField", "George");
            click(father, "saveButton");
        });
        waitCurrent(john);
        fire("Add Spouse");
        AddSpouseDialog spouse = dialog(AddSpouseDialog.class);
        TestApp.onEdt(() -> {
            set(spouse, "firstNameTextField", "Mary");
            click(spouse, "saveButton");
        });
        // One family has George as John's parent, and one is John with Mary.
        assertEquals(2, TestApp.rows(tvdb, "SELECT ID FROM FAMILY").size());
        waitCurrent(john);
        fire("Unlink Parents");
        UnlinkDialog parents = dialog(UnlinkDialog.class);
        TestApp.onEdt(() -> click(parents, "saveButton"));
        // Unlinking the parents removes John's CHILD row and George's family with it, so only the
        // couple's family is left.
        assertEquals(0, TestApp.rows(tvdb, "SELECT ID FROM CHILD").size());
        assertEquals("[" + id(tvdb, "Mary") + "|" + john + "]", TestApp.rows(tvdb, "SELECT SPOUSE1, SPOUSE2 FROM FAMILY").toString());
        fire("Unlink Spouse");
        UnlinkDialog spouses = dialog(UnlinkDialog.class);
        TestApp.onEdt(() -> click(spouses, "saveButton"));
        assertEquals(0, TestApp.rows(tvdb, "SELECT ID FROM FAMILY").size());
        // Unlinking removes families only: all three people stay.
        assertEquals(3, TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL").size());
    }

    @Test
    void makeHomePersonAndMe() throws Exception {
        File tvdb = tree("tcHome", "John Smith");
        int john = id(tvdb, "John");
        int mary = addIndividual(tvdb, "Mary", "Jones", "", "");
        people().goToIndividual(john);
        waitCurrent(john);
        Individual maryIndividual = IndividualDao.getInstance().getRecordById(mary);
        // The popup menu is built straight for Mary, with a null second argument, and its Make
        // Default command is run as a menu choice would run it.
        TestApp.onEdt(() -> new IndividualPopupMenu(maryIndividual, null).actionPerformed(new ActionEvent(this, 0, "Make Default")));
        // Make Default writes Mary's id to the tree's ROOT_INDI, which Go Default then follows.
        assertEquals("[" + mary + "]", TestApp.rows(tvdb, "SELECT ROOT_INDI FROM TREE").toString());
        people().goToIndividual(john);
        waitCurrent(john);
        fire("Go Default");
        waitCurrent(mary);
        // makeMeIndividual stores John's id in the tree's ME column.
        people().makeMeIndividual(IndividualDao.getInstance().getRecordById(john), true);
        assertEquals("[" + john + "]", TestApp.rows(tvdb, "SELECT ME FROM TREE").toString());
    }

    @Test
    void mergeTwoIndividuals() throws Exception {
        File tvdb = tree("tcMerge", "John Smith");
        // Jon and Johnny share the birth place Leeds; only Jon has a death place.
        int jon = addIndividual(tvdb, "Jon", "Smith", "Leeds", "York");
        int johnny = addIndividual(tvdb, "Johnny", "Smyth", "Leeds", "");
        people().goToIndividual(jon);
        waitCurrent(jon);
        fire("Merge");
        // Merge from the menu asks for the second person in a selection dialog.
        SelectIndividualDialog select = dialog(SelectIndividualDialog.class);
        Individual second = IndividualDao.getInstance().getRecordById(johnny);
        TestApp.onEdt(() -> {
            ((PeopleTablePanel) get(select, "peopleTablePanel")).changeSelectedRow(second);
            click(select, "saveButton");
        });
        TestApp.waitFor(() -> rows(tvdb, "SELECT COUNT(*) FROM INDIVIDUAL").equals("[2]"), 20);
        // Jon keeps his record and given name, and Johnny's record goes; John from the new tree is
        // untouched.
        assertEquals("[John, Jon]", TestApp.rows(tvdb, "SELECT GIVEN_NAME FROM INDIVIDUAL ORDER BY ID").toString());
        // Johnny's name is kept as an alternative name of Jon.
        assertEquals("[" + jon + "|Johnny|Smyth]", TestApp.rows(tvdb, "SELECT INDI_ID, GIVEN_NAME, SURNAME FROM ALT_NAME").toString());
        // the same birth is kept once
        assertEquals("[" + jon + "|7|Leeds, " + jon + "|15|York]", TestApp.rows(tvdb, "SELECT INDI_ID, FACT_TYPE_ID, PLACE FROM FACT ORDER BY FACT_TYPE_ID").toString());
        waitCurrent(jon);
    }

    // ------------------------------------------------------------------ helpers

    /** A new tree with its first person, once the people list shows that person. */
    private static File tree(String name, String firstPerson) throws Exception {
        TestApp.start();
        // The model's list is captured first. The wait compares by reference, so it passes only
        // once the model holds a new list with one row for the new tree, not the list of the tree
        // open before.
        PeopleModel model = (PeopleModel) get(people(), "model");
        List<Individual> before = model.getIndividualList();
        File tvdb = TestApp.newTree(name, firstPerson);
        TestApp.waitFor(() -> model.getIndividualList() != null && model.getIndividualList() != before
                && peopleTable().getTable().getRowCount() == 1, 20);
        return tvdb;
    }

    /** Adds a person born and died in the places through Individual > Add Individual and returns the new id. */
    private static int addIndividual(File tvdb, String given, String surname, String birthPlace, String deathPlace) throws Exception {
        fire("Add Individual");
        AddIndividualDialog dialog = dialog(AddIndividualDialog.class);
        TestApp.onEdt(() -> {
            set(dialog, "firstNameTextField", given);
            set(dialog, "surnameTextField", surname);
            set(dialog, "birthPlaceTextField", birthPlace);
            set(dialog, "deathPlaceTextField", deathPlace);
            click(dialog, "saveButton");
        });
        // id fails the test unless exactly one person has that given name, so callers must use
        // distinct names.
        return id(tvdb, given);
    }

    /** Fires a menu action later on the event thread, as a click does (its dialog may be modal). */
    private static void fire(String name) {
        SwingUtilities.invokeLater(() -> TestApp.app().getAction(name).actionPerformed(new ActionEvent(TestApp.app(), 0, name)));
    }

    private static <T extends Window> T dialog(Class<T> type) throws Exception {
        // Polls until a window of the type is showing, then asks for it again; that second call
        // can return null if the window closed in between.
        TestApp.waitFor(() -> TestApp.showing(type) != null, 20);
        return TestApp.showing(type);
    }

    private static int id(File tvdb, String given) throws Exception {
        // Each result row comes back as a string. The one ID is parsed to an int, and a failed
        // count check names the person and the rows found.
        List<String> ids = TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL WHERE GIVEN_NAME = '" + given + "'");
        assertEquals(1, ids.size(), given + ": " + ids);
        return Integer.parseInt(ids.get(0));
    }

    private static String rows(File tvdb, String sql) {
        try {
            // A failed query is returned as its exception text, so a caller inside a waitFor poll
            // gets a non-matching string instead of an exception.
            return TestApp.rows(tvdb, sql).toString();
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    private static PeopleController people() {
        return TestApp.controller("PeopleController");
    }

    private static void waitCurrent(int id) throws Exception {
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        // getCurrentId is null until some person is current, hence the null check before reading
        // its id.
        TestApp.waitFor(() -> tabs.getCurrentId() != null && tabs.getCurrentId().getId() == id, 10);
    }

    private static PeopleTablePanel peopleTable() {
        // firstPeopleTablePanel is the main list; the Relationship view adds
        // secondPeopleTablePanel beside it.
        return (PeopleTablePanel) get(people().getView(), "firstPeopleTablePanel");
    }

    /** Clicks the person's row in a people list. */
    private static void pick(PeopleTablePanel list, int id) {
        JTable table = list.getTable();
        // Rows are read in view order and mapped to the model to find the person. A match selects
        // that view row, and with no match the selection is left as it was.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (list.getIndividual(table.convertRowIndexToModel(row)).getId() == id) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }

    private static int selectedRow() {
        Individual selected = peopleTable().getSelectedIndividual();
        // -1 stands for no selection, so a comparison with a person's id fails until a row is
        // picked.
        return selected == null ? -1 : selected.getId();
    }

    private static Object get(Object owner, String name) {
        // getDeclaredField sees only one class's own fields, so the runtime class and then each
        // superclass are searched, and setAccessible opens private ones. The first class that
        // declares the name wins; when none does, IllegalArgumentException carries the name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ex) {
                // look in the super class
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Types a text, picks a combo box row, ticks a radio button or sets a date, as the user does. */
    private static void set(Object owner, String name, Object value) {
        Object component = get(owner, name);
        // The value is cast to the type each component needs, so a wrong value type fails with
        // ClassCastException. For any other component the value is not read: the component is
        // taken as a button and clicked, which selects a radio button.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText((String) value);
        } else if (component instanceof DatePickerPanel) {
            ((DatePickerPanel) component).setDateValue((String) value);
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).setSelectedIndex((Integer) value);
        } else {
            ((AbstractButton) component).doClick();
        }
    }

    private static void click(Object owner, String name) {
        ((AbstractButton) get(owner, name)).doClick();
    }
}
