/*
 * Builds a printable JasperReports page for one person by collecting their name, sex, dates,
 * parents, addresses, notes, facts and spouse families from DAO singletons into one
 * IndividualReport bean, then filling a compiled template with it. The superclass generate runs
 * first, and the method then reads inherited fields such as citations, includeMedia, includeNotes,
 * includeAddresses, excludedFactTypes and dateFormat. A SQLException stops data collection
 * partway, but the template is still filled with whatever was gathered. The result is null when
 * filling fails.
 */
package uk.co.milerix.reports;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Note;
import uk.co.milerix.reports.models.IndividualNote;
import uk.co.milerix.reports.models.IndividualReport;
import uk.co.milerix.utils.NetworkUtils;

public class IndividualReportGenerator extends AbstractReport {

    private static final Logger logger = Logger.getLogger(IndividualReportGenerator.class.getName());
    
    /**
     * Returned by toString, so a list of report types shows this label.
     */
    private String name = "Individual Report";
    private String path = "uk/co/milerix/reports/templates/individual.jasper";
    private String pathWithoutMedia = "uk/co/milerix/reports/templates/individualWithoutMedia.jasper";
    
    @Override
    public JasperPrint generate(Individual entity) {
        // Runs before any inherited field such as citations is read below.
        super.generate(entity);
        
        IndividualReport report = new IndividualReport();
        report.setCitations(citations);
        report.setFreeTrial(getFreeTrialText());
        try {
            report.setName(entity.getNewName());
            // Only the exact codes "M" and "F" map to a named sex; any other code becomes
            // "Unknown".
            report.setSex(entity.getSex().equals("M") ? "Male" : (entity.getSex().equals("F") ? "Female" : "Unknown"));
            report.setDate(getDate(entity));
            if(includeMedia) report.setImage(getImage(entity));

            List<Individual> parents = IndividualDao.getInstance().getParents(entity);

            // Birth and death are filled in on each parent before getDate formats them for the
            // father and mother lines.
            for(Individual parent : parents) {
                IndividualDao.getInstance().setBirthAndDeath(parent);
            }

            Individual mother = null;
            Individual father = null;

            // The first parent takes the father slot if its sex is "M", otherwise the mother slot;
            // the second parent takes whichever slot is left, whatever its sex. For example [F, M]
            // gives mother first and father second, and [M, M] makes the second man the mother.
            // Any parents beyond two are ignored.
            if(!parents.isEmpty() && parents.size() > 0) {
                if("M".equals(parents.get(0).getSex())) {
                    father = parents.get(0);
                }
                else {
                    mother = parents.get(0);
                }
            }
            if(!parents.isEmpty() && parents.size() > 1) {
                if(father != null) {
                    mother = parents.get(1);
                }
                else {
                    father = parents.get(1);
                }
            }

            // Each line reads as "name (date)", or is empty when that parent was not found.
            report.setFather(father != null ? father.getNewName()+" ("+getDate(father)+")" : "");
            report.setMother(mother != null ? mother.getNewName()+" ("+getDate(mother)+")" : "");

            if(includeAddresses) { 
                // Each entity address is copied field by field into the report's own Address
                // model, because the template binds to that type.
                List<Address> addresses = AddressDao.getInstance().getRecordsByIndiId(entity.getId());
                for(Address addr : addresses) {
                    uk.co.milerix.reports.models.Address address = new uk.co.milerix.reports.models.Address();
                    address.setStreetAddress(addr.getStreetAddress());
                    address.setCity(addr.getCity());
                    address.setProvince(addr.getProvince());
                    address.setPostcode(addr.getPostcode());
                    address.setCountry(addr.getCountry());
                    address.setPhone(addr.getPhone());
                    address.setFax(addr.getFax());
                    address.setEmail(addr.getEmail());
                    address.setWebsite(addr.getWebsite());
                    report.getAddresses().add(address);
                } 
            }

            IndividualNote individualNote = new IndividualNote();
            if(includeNotes) {
                individualNote.setType("");
                List<Note> notes = NoteDao.getInstance().getRecordsByIndiId(entity.getId());
                for(Note n : notes) {
                    uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
                    note.setTitle("General:");
                    note.setText(n.getText());
                    individualNote.getNotes().add(note);
                }
            }

            List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(entity.getId());
            // Facts are ordered by Fact's own compareTo before being listed.
            Collections.sort(facts, new Comparator<Fact>() {
                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });

            for(Fact f : facts) {
                // A fact with type id 0 is always kept, because the exclusion set is checked only
                // for non-zero ids.
                if(f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) continue;
                uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
                // The label is the fact type's name when the fact has a type, and the custom type
                // text otherwise.
                String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
                // A recognised date (flag 1) is formatted with the chosen dateFormat; otherwise
                // the raw date string is kept. The citation superscript is then appended, so note
                // titles built from this date carry it too.
                String date = f.getRecognisedDate().shortValue() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
                date += getFactCitationSuperscript(f);
                fact.setName(name);
                fact.setDate(date);
                fact.setPlace(f.getPlace());
                if(includeNotes) {
                    List<Note> factNotes = NoteDao.getInstance().getRecordsByFactId(f.getId());
                    for(Note n : factNotes) {
                        uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
                        // The title ties the note to its fact, for example a birth fact gives
                        // "Birth (date):".
                        note.setTitle(name+" ("+date+"):");
                        note.setText(n.getText());
                        individualNote.getNotes().add(note);
                    }
                }
                report.getFacts().add(fact);
            }

            if(includeNotes && individualNote.getNotes().size() > 0) {
                report.getNotes().add(individualNote);
            }

            List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(entity.getId());
            // Starts at 1 and goes up once per family, so spouse line "2. ..." matches note group
            // "Family #2".
            int familyIndex = 1;

            for(Family fam : families) {
                uk.co.milerix.reports.models.Family family = new uk.co.milerix.reports.models.Family();
                // Whichever spouse id is not this person's is the partner to look up.
                int spouseId = fam.getSpouse1() == entity.getId() ? fam.getSpouse2() : fam.getSpouse1();
                Individual spouse = IndividualDao.getInstance().getRecordById(spouseId);
                if(spouse != null) {
                    IndividualDao.getInstance().setBirthAndDeath(spouse);
                    family.setSpouseName(familyIndex +". "+spouse.getNewName()+" ("+getDate(spouse)+")");
                }
                else {
                    family.setSpouseName(familyIndex+".  Unknown spouse");
                }
                List<Child> children = ChildDao.getInstance().getRecordsByFamilyId(fam.getId());
                for(Child c : children) {
                    Individual ch = IndividualDao.getInstance().getRecordById(c.getIndiId());
                    // Child links whose person record is not found are skipped.
                    if(ch != null) {
                        IndividualDao.getInstance().setBirthAndDeath(ch);
                        uk.co.milerix.reports.models.Individual child = new uk.co.milerix.reports.models.Individual();
                        child.setName(ch.getNewName());
                        child.setDate(getDate(ch));
                        family.getChildren().add(child);
                    }
                }
                
                // A separate note group per family keeps its fact notes apart from the person's
                // own notes.
                IndividualNote individualFamilyNote = new IndividualNote();
                
                if(includeNotes) {
                    individualFamilyNote.setType("Family #"+familyIndex);
                }
                
                List<Fact> familyFacts = FactDao.getInstance().getRecordsByFamilyId(fam.getId());
                
                Collections.sort(familyFacts, new Comparator<Fact>() {
                    @Override
                    public int compare(Fact f1, Fact f2) {
                        return f1.compareTo(f2);
                    }
                });

                for(Fact f : familyFacts) {
                    // Same exclusion and labelling rules as the person's own facts above.
                    if(f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) continue;
                    uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
                    String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
                    String date = f.getRecognisedDate().shortValue() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
                    date += getFactCitationSuperscript(f);
                    fact.setName(name);
                    fact.setDate(date);
                    fact.setPlace(f.getPlace());
                    List<Note> factNotes = NoteDao.getInstance().getRecordsByFactId(f.getId());
                    for(Note n : factNotes) {
                        uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
                        note.setTitle(name+" ("+date+"):");
                        note.setText(n.getText());
                        // Each family fact's notes are added to the group only when notes are
                        // included; the fact itself is listed either way.
                        if(includeNotes) individualFamilyNote.getNotes().add(note);
                    }
                    family.getFamilyFacts().add(fact);
                }

                if(includeNotes && individualFamilyNote.getNotes().size() > 0) {
                    report.getNotes().add(individualFamilyNote);
                }

                report.getFamilies().add(family);
                familyIndex++;
            }
        }
        catch(SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // The flag passed here is true, while a fill failure below passes false.
            NetworkUtils.reportError(ex, true);
        }

        JasperPrint jp = null;
        InputStream is = getClass().getClassLoader().getResourceAsStream(
                includeMedia ? path : pathWithoutMedia
        );
        try {
            // The report bean is the data source's only record, and no extra parameters are passed
            // to the fill.
            jp = JasperFillManager.fillReport(is, null, new JRBeanCollectionDataSource(Arrays.asList(report)));
        } 
        catch (JRException ex) {
            // On a fill error, jp stays null.
            logger.log(Level.SEVERE, "fill report exception", ex);
            NetworkUtils.reportError(ex, false);
        }
        
        // This is null when the template could not be filled.
        return jp;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
