/*
 * Merges two individuals into the first one as a background task, inside one database transaction.
 * doInBackground first records a spare name for person1 and, depending on the name rule, may
 * overwrite person1's name fields with person2's. It then handles facts, citations, notes, media
 * links and addresses in that order, each under its own three-way rule, and finally deletes
 * person2. The rule setters only take effect if called before doInBackground reads the fields. On
 * success, person1's problem record is refreshed and isSuccessful turns true; finished and failed
 * close the blocking dialog that doInBackground opens.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.status.StatusBlocker;

/**
 * Returns no value and publishes no interim results; callers read the outcome through
 * isSuccessful() after the task ends.
 */
public class MergeTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(MergeTask.class.getName());
    //individuals to merge
    private Individual person1;
    /**
     * person1 is the record that survives and receives data; person2 is deleted once its data has
     * been moved.
     */
    private Individual person2;
    //settings what to save
    private String nameRule = "Person 1";
    private String factRule = "Both";
    private String citationRule = "Both";
    private String noteRule = "Both";
    private String mediaRule = "Both";
    private String addressRule = "Both";
    /**
     * Set to true only at the very end of doInBackground, after the commit and the problem update.
     * It stays false on early return or rollback.
     */
    private boolean isSuccessful = false;

    public MergeTask(Application application, Individual person1, Individual person2) {
        super(application);
        this.person1 = person1;
        this.person2 = person2;
        // The user cannot cancel, so the sequence of writes is never interrupted from the UI once
        // started.
        setUserCanCancel(false);
    }

    @Override
    protected Void doInBackground() {
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Loading ...");
        // The blocking dialog is shown and "started" is fired before the 300 ms pause. An
        // interrupted pause is only logged, and the merge goes on.
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // With either person missing, the method returns before touching the database and
        // isSuccessful stays false. finished() still hides the dialog.
        if (person1 == null || person2 == null) {
            return null;
        }
        // The controller is used for most deletions (facts, citations, notes, addresses, the
        // individual), while the DAOs do the edits and the media link deletions.
        PeopleController controller = (PeopleController) Config.controllers.get("PeopleController");
        // Auto-commit is switched off so that the writes below are committed together at
        // Config.db.commit() or undone by the rollback in the catch.
        try {
            //start transaction
            Config.db.getConnection().setAutoCommit(false);
            //save name to alternative names
            FactDao fd = FactDao.getInstance();
            // Whichever name is not kept is stored as an alternative name on person1, so no name
            // is lost in either branch.
            IndividualName altName = new IndividualName();
            // Keeping person1's name only needs person2's name saved as an alternative; person1's
            // record is not edited.
            if (nameRule.equals("Person 1")) {
                altName.setIndiId(person1.getId());
                altName.setGivenName(person2.getGivenName());
                altName.setNamePrefix(person2.getNamePrefix());
                altName.setNameSuffix(person2.getNameSuffix());
                altName.setSurname(person2.getSurname());
                altName.setSurnPrefix(person2.getSurnPrefix());
                altName.setNickname(person2.getNickname());
                IndividualDao.getInstance().saveAltNameRecord(altName, true);
            } else {
                // Here person1's current name is saved as the alternative first, because the lines
                // below overwrite those same fields on person1.
                altName.setIndiId(person1.getId());
                altName.setGivenName(person1.getGivenName());
                altName.setNamePrefix(person1.getNamePrefix());
                altName.setNameSuffix(person1.getNameSuffix());
                altName.setSurname(person1.getSurname());
                altName.setSurnPrefix(person1.getSurnPrefix());
                altName.setNickname(person1.getNickname());
                IndividualDao.getInstance().saveAltNameRecord(altName, true);
                //update name in Individual record
                person1.setNamePrefix(person2.getNamePrefix());
                // Besides the name, email, alias and sex are also taken from person2, and the
                // record is saved with a fresh timestamp.
                person1.setGivenName(person2.getGivenName());
                person1.setSurname(person2.getSurname());
                person1.setNameSuffix(person2.getNameSuffix());
                person1.setEmail(person2.getEmail());
                person1.setNickname(person2.getNickname());
                person1.setAlias(person2.getAlias());
                person1.setSex(person2.getSex());
                Timestamp ts = new Timestamp(System.currentTimeMillis());
                person1.setTimestamp(ts);
                IndividualDao.getInstance().editRecord(person1, true);
            }
            // Facts are loaded after the name step, so each list reflects only that person's facts
            // before any are moved.
            List<Fact> list1 = fd.getRecordsByIndiId(person1.getId());
            List<Fact> list2 = fd.getRecordsByIndiId(person2.getId());
            //save facts
            if (factRule.equals("Both")) {
                //find exact match facts
                String type1;
                String date1;
                String place1;
                String details1;
                String cause1;
                // Holds person2's facts that duplicate one of person1's. These are the same
                // objects as in list2, so the contains check below finds them.
                Set<Fact> rdSet = new HashSet<>();
                for (Fact f1 : list1) {
                    // The type comes from the fact type when one is set, otherwise from the custom
                    // type. A custom "Census" can therefore match a typed fact whose type string
                    // is "Census".
                    type1 = (f1.getFactType() != null) ? f1.getFactType().getFtype() : f1.getCustomType();
                    // When recognisedDate is 1 the formatted date is compared, otherwise the raw
                    // date text. Two recognised dates that format the same count as equal even if
                    // typed differently.
                    date1 = (f1.getRecognisedDate() == 1) ? f1.getFormattedDate() : f1.getStringDate();
                    place1 = f1.getPlace();
                    details1 = f1.getDetails();
                    cause1 = f1.getCause();
                    for (Fact f2 : list2) {
                        String type2 = (f2.getFactType() != null) ? f2.getFactType().getFtype() : f2.getCustomType();
                        String date2 = (f2.getRecognisedDate() == 1) ? f2.getFormattedDate() : f2.getStringDate();
                        String place2 = f2.getPlace();
                        String details2 = f2.getDetails();
                        String cause2 = f2.getCause();
                        // All five values must match. For example, person1 Birth/1900/London and
                        // person2 Birth/1900/London match, so person2's copy is deleted, while
                        // person2's Death/1950 fact moves to person1.
                        if (type1.equals(type2) && date1.equals(date2) && place1.equals(place2) && details1.equals(details2) && cause1.equals(cause2)) {
                            rdSet.add(f2);
                        }
                    }
                }
                //save missing facts
                for (Fact f : list2) {
                    if (rdSet.contains(f)) {
                        continue;
                    }
                    f.setIndiId(person1.getId());
                    // Moving a fact means re-pointing its individual id to person1 and saving it;
                    // the stored date is written back without being parsed again.
                    fd.editRecordWithoutParsingDate(f, true);
                }
                //delete exact match facts
                for (Fact f : rdSet) {
                    // Duplicates are deleted only after the non-duplicates are moved, so every
                    // person2 fact is either moved or deleted.
                    controller.deleteFact(f);
                }
                rdSet.clear();
            } else if (factRule.equals("Person 1")) {
                // Person 1 rule: all of person2's facts are deleted and person1's stay untouched.
                for (Fact f : list2) {
                    controller.deleteFact(f);
                }
            } else {
                //save all person2's facts
                for (Fact f : list2) {
                    f.setIndiId(person1.getId());
                    fd.editRecordWithoutParsingDate(f, true);
                }
                //delete person1 facts
                for (Fact f : list1) {
                    controller.deleteFact(f);
                }
            }
            list1.clear();
            list2.clear();
            //transfer citations
            CitationDao cd = CitationDao.getInstance();
            // "i" selects citations linked to an individual; the id picks which individual.
            List<Citation> citations1 = cd.getRecordsByTypeId("i", person1.getId());
            List<Citation> citations2 = cd.getRecordsByTypeId("i", person2.getId());
            if (citationRule.equals("Both")) {
                //find exact matches
                int citationSourceId1;
                String citationPage1;
                String citationQuality1;
                String citationText1;
                Set<Citation> citationSet = new HashSet<>();
                for (Citation c1 : citations1) {
                    citationSourceId1 = c1.getSourceId();
                    citationPage1 = c1.getPage();
                    citationQuality1 = c1.getQuality();
                    citationText1 = c1.getText();
                    for (Citation c2 : citations2) {
                        int citationSourceId2 = c2.getSourceId();
                        String citationPage2 = c2.getPage();
                        String citationQuality2 = c2.getQuality();
                        String citationText2 = c2.getText();
                        // Citations match when source id, page, quality and text are all equal.
                        // Matching person2 citations are deleted, and the rest are re-linked to
                        // person1.
                        if (citationSourceId1 == citationSourceId2
                                && citationPage1.equals(citationPage2)
                                && citationQuality1.equals(citationQuality2)
                                && citationText1.equals(citationText2)) {
                            citationSet.add(c2);
                        }
                    }
                }
                //update missing citation records
                for (Citation c : citations2) {
                    if (citationSet.contains(c)) {
                        continue;
                    }
                    c.setLinkId(person1.getId());
                    cd.editRecord(c, true);
                }
                //delete exact match citation records
                for (Citation c : citationSet) {
                    controller.deleteCitation(c);
                }
                citationSet.clear();
            } else if (citationRule.equals("Person 1")) {
                for (Citation c : citations2) {
                    controller.deleteCitation(c);
                }
            } else {
                //transfer all person2's citation records
                for (Citation c : citations2) {
                    c.setLinkId(person1.getId());
                    cd.editRecord(c, true);
                }
                //delete person1's citations
                for (Citation c : citations1) {
                    controller.deleteCitation(c);
                }
            }
            citations1.clear();
            citations2.clear();
            //transfer notes
            NoteDao nd = NoteDao.getInstance();
            List<Note> notes1 = nd.getRecordsByIndiId(person1.getId());
            List<Note> notes2 = nd.getRecordsByIndiId(person2.getId());
            // Notes are compared on their text alone; a person2 note with the same text as any
            // person1 note is deleted instead of moved.
            if (noteRule.equals("Both")) {
                //find matching notes
                String text1, text2;
                Set<Note> nSet = new HashSet<>();
                for (Note n1 : notes1) {
                    text1 = n1.getText();
                    for (Note n2 : notes2) {
                        text2 = n2.getText();
                        if (text1.equals(text2)) {
                            nSet.add(n2);
                        }
                    }
                }
                //update non-exact match notes
                for (Note n : notes2) {
                    if (nSet.contains(n)) {
                        continue;
                    }
                    n.setIndiId(person1.getId());
                    nd.editRecord(n, true);
                }
                //delete exact matches
                for (Note n : nSet) {
                    controller.deleteNote(n);
                }
                nSet.clear();
            } else if (noteRule.equals("Person 1")) {
                for (Note n : notes2) {
                    controller.deleteNote(n);
                }
            } else {
                //transfer notes
                for (Note n : notes2) {
                    n.setIndiId(person1.getId());
                    nd.editRecord(n, true);
                }
                //delete person1's notes
                for (Note n : notes1) {
                    controller.deleteNote(n);
                }
            }
            //transfer media
            MediaDao md = MediaDao.getInstance();
            List<Media> media1 = md.getLinkRecordsByTypeId("i", person1.getId());
            List<Media> media2 = md.getLinkRecordsByTypeId("i", person2.getId());
            if (mediaRule.equals("Both")) {
                // Media links match when both point at the same media id, meaning the same media
                // item is linked to both people.
                int linkid1, linkid2;
                //find exact matches
                Set<Media> rlSet = new HashSet<>();
                for (Media ml1 : media1) {
                    linkid1 = ml1.getId();
                    for (Media ml2 : media2) {
                        linkid2 = ml2.getId();
                        if (linkid1 == linkid2) {
                            rlSet.add(ml2);
                        }
                    }
                }
                //transfer non-matching media links
                for (Media ml : media2) {
                    if (rlSet.contains(ml)) {
                        continue;
                    }
                    ml.setLinkId(person1.getId());
                    // Each transferred link loses its default flag, so person1's own default media
                    // link is left as it was.
                    ml.setDefault((short) 0);
                    md.editLinkRecord(ml, true);
                }
                //delete matching media links
                for (Media ml : rlSet) {
                    // Deletion goes by the link table id, removing only the link row; this code
                    // does not delete the media item itself.
                    md.deleteLinkRecordById(ml.getLinkTableId(), true);
                }
                rlSet.clear();
            } else if (mediaRule.equals("Person 1")) {
                for (Media ml : media2) {
                    md.deleteLinkRecordById(ml.getLinkTableId(), true);
                }
            } else {
                //transfer linked media records
                for (Media ml : media2) {
                    ml.setLinkId(person1.getId());
                    ml.setDefault((short) 0);
                    md.editLinkRecord(ml, true);
                }
                //delete person1's file links
                for (Media ml : media1) {
                    md.deleteLinkRecordById(ml.getLinkTableId(), true);
                }
            }
            //transfer addresses
            AddressDao addd = AddressDao.getInstance();
            List<Address> addresses1 = addd.getRecordsByIndiId(person1.getId());
            List<Address> addresses2 = addd.getRecordsByIndiId(person2.getId());
            // Addresses match only when all nine fields (street, city, province, postcode,
            // country, phone, fax, email, website) are equal.
            if (addressRule.equals("Both")) {
                //find exact matches
                String address1, city1, province1, postcode1, country1, phone1, fax1, email1, website1;
                Set<Address> addSet = new HashSet<>();
                for (Address a1 : addresses1) {
                    address1 = a1.getStreetAddress();
                    city1 = a1.getCity();
                    province1 = a1.getProvince();
                    postcode1 = a1.getPostcode();
                    country1 = a1.getCountry();
                    phone1 = a1.getPhone();
                    fax1 = a1.getFax();
                    email1 = a1.getEmail();
                    website1 = a1.getWebsite();
                    for (Address a2 : addresses2) {
                        String address2 = a2.getStreetAddress();
                        String city2 = a2.getCity();
                        String province2 = a2.getProvince();
                        String postcode2 = a2.getPostcode();
                        String country2 = a2.getCountry();
                        String phone2 = a2.getPhone();
                        String fax2 = a2.getFax();
                        String email2 = a2.getEmail();
                        String website2 = a2.getWebsite();
                        if (address1.equals(address2)
                                && city1.equals(city2)
                                && province1.equals(province2)
                                && postcode1.equals(postcode2)
                                && country1.equals(country2)
                                && phone1.equals(phone2)
                                && fax1.equals(fax2)
                                && email1.equals(email2)
                                && website1.equals(website2)) {
                            addSet.add(a2);
                        }
                    }
                }
                //add non-existing addresses
                for (Address a : addresses2) {
                    if (addSet.contains(a)) {
                        continue;
                    }
                    a.setIndiId(person1.getId());
                    addd.editRecord(a, true);
                }
                //delete existing addresses
                for (Address a : addSet) {
                    controller.deleteAddress(a);
                }
                addSet.clear();
            } else if (addressRule.equals("Person 1")) {
                for (Address a : addresses2) {
                    controller.deleteAddress(a);
                }
            } else {
                //update address records
                for (Address a : addresses2) {
                    a.setIndiId(person1.getId());
                    addd.editRecord(a, true);
                }
                //delete person1's address records
                for (Address a : addresses1) {
                    controller.deleteAddress(a);
                }
            }
            //now that person2's information has been transferred delete person2's Individual record
            if (controller.deleteIndividual(person2)) {
                controller.removeFromIndividualList(person2);
            }
            // Everything since auto-commit was switched off is committed here as one unit.
            Config.db.commit();
        } catch (SQLException | RuntimeException ex) {
            // Any SQLException or RuntimeException rolls back the whole merge. A failure of the
            // rollback itself is swallowed, and the original exception is what gets logged.
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException ex1) {
                //ignore
            }
            logger.log(Level.SEVERE, "sql exception while merging people.", ex);
            // Returning here leaves isSuccessful false and skips the problem update, but the
            // finally block still runs first.
            return null;
        } finally {
            // Auto-commit is restored on every path out of the try, including the rollback path.
            Config.db.autoCommitTrue();
        }
        //set problem record
        ProblemController pc = ProblemController.getInstance();
        // Runs only after a successful commit, so person1's problem record is rebuilt from the
        // merged data.
        pc.update(person1);
        isSuccessful = true;
        return null;
    }

    /**
     * The rule setters only store the string. Callers pass "Person 1", "Both" or another choice
     * meaning person 2, following the field rules above.
     */
    public void setNameRule(String nameRule) {
        this.nameRule = nameRule;
    }

    public void setFactRule(String factRule) {
        this.factRule = factRule;
    }

    public void setCitationRule(String citationRule) {
        this.citationRule = citationRule;
    }

    public void setNoteRule(String noteRule) {
        this.noteRule = noteRule;
    }

    public void setMediaRule(String mediaRule) {
        this.mediaRule = mediaRule;
    }

    public void setAddressRule(String addressRule) {
        this.addressRule = addressRule;
    }

    /**
     * Only meaningful once the task has ended; it is true only if the commit and the problem
     * update both completed.
     */
    public boolean isSuccessful() {
        return isSuccessful;
    }

    /**
     * Drops the references to both people; running the task afterwards would return early at the
     * null check.
     */
    public void destroy() {
        person1 = null;
        person2 = null;
    }

    @Override
    protected void finished() {
        // Shows "Done" and pauses 300 ms before firing "done", hiding the blocking dialog and
        // announcing the DONE state.
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
