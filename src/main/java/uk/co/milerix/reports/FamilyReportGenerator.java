/*
 * Builds the data for a family report about one individual and fills a compiled JasperReports
 * template with it. generate makes one FamilyReport per family in which the individual is a
 * spouse. Each report lists the individual and the spouse as parents, along with their facts, and
 * lists every child of that family with the child's own facts and marriages. When notes are on, it
 * also gathers general notes and fact notes for each person. The get* helpers each turn one
 * Individual into a report model, reading facts, notes and relatives through the DAO singletons.
 */
package uk.co.milerix.reports;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Note;
import uk.co.milerix.reports.models.FamilyChild;
import uk.co.milerix.reports.models.FamilyNote;
import uk.co.milerix.reports.models.FamilyParent;
import uk.co.milerix.reports.models.FamilyReport;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Report generator whose beans feed a Jasper template; toString supplies its display label, and
 * media, notes, excluded fact types, citations and the date format come from inherited fields.
 */
public class FamilyReportGenerator extends AbstractReport {

    private static final Logger logger = Logger.getLogger(FamilyReportGenerator.class.getName());
    
    /**
     * Display label returned by toString.
     */
    private String name = "Family Report";
    /**
     * Classpath resource of the compiled template used when includeMedia is set; pathWithoutMedia
     * is used otherwise.
     */
    private String path = "uk/co/milerix/reports/templates/family.jasper";
    private String pathWithoutMedia = "uk/co/milerix/reports/templates/familyWithoutMedia.jasper";

    /**
     * Sex "M" gives the title Father, "F" gives Mother, and any other value gives Parent; facts
     * are listed only when includeFact is true.
     */
    public FamilyParent getFamilyParent(Individual individual, boolean includeFact) throws SQLException {
        FamilyParent familyParent = new FamilyParent();
        familyParent.setTitle(individual.getSex().equals("M") ? 
                "Father" : individual.getSex().equals("F") ? "Mother" : "Parent");
        familyParent.setName(individual.getNewName());
        if (includeMedia) {
            familyParent.setImage(getImage(individual));
        }

        List<Individual> parents = IndividualDao.getInstance().getParents(individual);
        // Birth and death are loaded onto each parent so that getDate has them when the father and
        // mother lines below are built.
        for(Individual parent : parents)
            IndividualDao.getInstance().setBirthAndDeath(parent);
        // At most the first two parents returned are used; any others are ignored.
        Individual mother = null, father = null;
        
        // The first parent takes the father slot if its sex is "M" and the mother slot otherwise.
        if (!parents.isEmpty() && parents.size() > 0) {
            if ("M".equals(parents.get(0).getSex())) {
                father = parents.get(0);
            }
            else {
                mother = parents.get(0);
            }            
        }
        
        // The second parent fills whichever slot the first left empty, whatever its own sex; for
        // example, parents [F, M] give mother = first and father = second.
        if (!parents.isEmpty() && parents.size() > 1) {
            if (father != null) {
                mother = parents.get(1);
            } else {
                father = parents.get(1);
            }
        }
        
        // A missing parent gives an empty string rather than a label with no name.
        familyParent.setFather(father != null ? "Father: " + father.getNewName() + " (" + getDate(father) + ")" : "");
        familyParent.setMother(mother != null ? "Mother: " + mother.getNewName() + " (" + getDate(mother) + ")" : "");
        
        if (includeFact) {
            List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
            // Facts are ordered by Fact's own compareTo so that the report lists them in that
            // natural order.
            Collections.sort(facts, new Comparator<Fact>() {
                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });
            
            for (Fact f : facts) {
                // A fact type id of 0 is never excluded, even if 0 is in excludedFactTypes; only
                // nonzero ids are checked against the set.
                if (f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) {
                    continue;
                }
                
                uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
                // get fact name from custom type or fact type or an empty string
                String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
                // get fact date or string date
                String date = f.getRecognisedDate() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
                // The citation superscript is appended to the date text, so the template shows it
                // next to the date.
                date = date + getFactCitationSuperscript(f);

                fact.setName(name);
                fact.setDate(date);
                fact.setPlace(f.getPlace());
                familyParent.getFacts().add(fact);
            }
        }
        
        return familyParent;
    }
    
    /**
     * Uses the person's name as the heading, lists all of the person's general notes titled
     * "General:", then adds notes attached to each non-excluded fact, in sorted fact order.
     */
    public FamilyNote getFamilyNote(Individual individual) throws SQLException {
        FamilyNote familyNote = new FamilyNote();
        familyNote.setType(individual.getNewName());
        List<Note> notes = NoteDao.getInstance().getRecordsByIndiId(individual.getId());
        for (Note n : notes) {                    
            uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
            note.setTitle("General:");
            note.setText(n.getText());
            familyNote.getNotes().add(note);
        }
            
        List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
        Collections.sort(facts, new Comparator<Fact>() {
            @Override
            public int compare(Fact f1, Fact f2) {
                return f1.compareTo(f2);
            }
        });

        for (Fact f : facts) {
            if (f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) {
                continue;
            }
                   
            // get fact name from custom type or fact type or an empty string
            String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
            // get fact date or string date
            String date = f.getRecognisedDate() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
            date = date + getFactCitationSuperscript(f);
            
            // One note query is run per fact, and an excluded fact adds none of its notes because
            // the loop has already skipped it.
            List<Note> factNotes = NoteDao.getInstance().getRecordsByFactId(f.getId());
            for (Note n : factNotes) {                        
                uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
                // Fact notes are titled with the fact name and date, for example "Birth (date plus
                // superscript):".
                note.setTitle(name + " (" + date + "):");
                note.setText(n.getText());
                familyNote.getNotes().add(note);
            }
        }
        
        return familyNote;
    }

    /**
     * Builds a child entry from the child's own facts and then one numbered entry for each family
     * in which the child is a spouse, with that family's facts.
     */
    public FamilyChild getFamilyChild(Individual individual) throws SQLException {
        FamilyChild familyChild = new FamilyChild();
        familyChild.setName(individual.getNewName());
        if (includeMedia) {
            familyChild.setImage(getImage(individual));
        }
        List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
        Collections.sort(facts, new Comparator<Fact>() {
            @Override
            public int compare(Fact f1, Fact f2) {
                return f1.compareTo(f2);
            }
        });
        for (Fact f : facts) {
            if (f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) {
                continue;
            }
            
            uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
            // get fact name from custom type or fact type or an empty string
            String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
            // get fact date or string date
            String date = f.getRecognisedDate() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
            date = date + getFactCitationSuperscript(f);
            
            fact.setName(name);
            fact.setDate(date);
            fact.setPlace(f.getPlace());
            familyChild.getFacts().add(fact);
        }
        
        List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(individual.getId());
        // Numbering starts at 1 and rises once per family, so a second marriage reads "2. Name
        // (dates)".
        int familyIndex = 1;
        for (Family fam : families) {
        
            uk.co.milerix.reports.models.Family family = new uk.co.milerix.reports.models.Family();
            // The spouse is whichever side of the family is not this individual.
            int spouseId = fam.getSpouse1() == individual.getId() ? fam.getSpouse2() : fam.getSpouse1();
            Individual spouse = IndividualDao.getInstance().getRecordById(spouseId);
            if(spouse != null){
                IndividualDao.getInstance().setBirthAndDeath(spouse);
                family.setSpouseName(familyIndex + ". " + spouse.getNewName() + " (" + getDate(spouse) + ")");
            }
            else{
                // If no spouse record is found, the entry still takes its number, e.g. "1.
                // Unknown spouse".
                family.setSpouseName(familyIndex + ".  Unknown spouse");
            }
            
            // Family facts come from the family record, not from either spouse, and go through the
            // same sorting and exclusion as personal facts.
            List<Fact> familyFacts = FactDao.getInstance().getRecordsByFamilyId(fam.getId());
            Collections.sort(familyFacts, new Comparator<Fact>() {
                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });
            
            for (Fact f : familyFacts) {
                if (f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) {
                    continue;
                }
                
                uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
                // get fact name from custom type or fact type or an empty string
                String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
                // get fact date or string date
                String date = f.getRecognisedDate() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
                date = date + getFactCitationSuperscript(f);
                
                fact.setName(name);
                fact.setDate(date);
                fact.setPlace(f.getPlace());
                family.getFamilyFacts().add(fact);
            }
                
            familyChild.getFamilies().add(family);
            familyIndex++;
        }
        
        return familyChild;
    }

    @Override
    public JasperPrint generate(Individual individual) {
        
        super.generate(individual);
        
        List<FamilyReport> reports = new ArrayList<>();
        
        try {
            List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(individual.getId());
            for (Family fam : families) {
                FamilyReport report = new FamilyReport();
                report.setCitations(citations);
                report.setFreeTrial(this.getFreeTrialText());
                // add parents
                FamilyParent familyParent = getFamilyParent(individual, false);
                FamilyNote familyNote = new FamilyNote();
                // The "Family -" heading is set only when notes are included; otherwise familyNote
                // is never added.
                if(this.includeNotes)
                {
                    familyNote.setType("Family -");
                }
                
                List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
                // Personal facts and this family's facts are sorted together, so marriage events
                // fall among the individual's own events in order.
                facts.addAll(FactDao.getInstance().getRecordsByFamilyId(fam.getId()));
                Collections.sort(facts, new Comparator<Fact>() {
                    @Override
                    public int compare(Fact f1, Fact f2) {
                        return f1.compareTo(f2);
                    }
                });
                
                for (Fact f : facts) {
                    if (f.getFactTypeId() != 0 && excludedFactTypes.contains(f.getFactTypeId())) {
                        continue;
                    }
                
                    uk.co.milerix.reports.models.Fact fact = new uk.co.milerix.reports.models.Fact();
                    // get fact name from custom type or fact type or an empty string
                    String name = f.getFactType() != null ? f.getFactType().getFtype() : f.getCustomType();
                    // get fact date or string date
                    String date = f.getRecognisedDate() == 1 ? f.getChartFormattedDate(dateFormat) : f.getStringDate();
                    date = date + getFactCitationSuperscript(f);
                    
                    fact.setName(name);
                    fact.setDate(date);
                    fact.setPlace(f.getPlace());
                    familyParent.getFacts().add(fact);
                    
                    // Notes for facts with a positive individual id are left to getFamilyNote
                    // below, so only the remaining facts add notes here, and only when notes are
                    // on.
                    if(f.getIndiId() > 0 || !this.includeNotes ) continue;
                    
                    List<Note> factNotes = NoteDao.getInstance().getRecordsByFactId(f.getId());
                    for (Note n : factNotes) {                        
                        uk.co.milerix.reports.models.Note note = new uk.co.milerix.reports.models.Note();
                        note.setTitle(name + " (" + date + "):");
                        note.setText(n.getText());
                        familyNote.getNotes().add(note);
                    }
                }
                
                // Notes are added in this order: family notes, the individual's notes, the
                // spouse's notes, then each child's notes; an empty group is left out.
                if(includeNotes && familyNote.getNotes().size() > 0)
                    report.getNotes().add(familyNote);
                
                if(this.includeNotes)
                {
                    FamilyNote familyIndividualNote = getFamilyNote(individual);
                    if(familyIndividualNote.getNotes().size() > 0)
                        report.getNotes().add(familyIndividualNote);
                }
                
                // The individual is always the first parent; the spouse follows only when the
                // spouse record exists.
                report.getParents().add(familyParent);
                
                //Family spouse parent
                int spouseId = fam.getSpouse1() == individual.getId() ? fam.getSpouse2() : fam.getSpouse1();
                Individual spouse = IndividualDao.getInstance().getRecordById(spouseId);
                if(spouse != null)
                {
                    IndividualDao.getInstance().setBirthAndDeath(spouse);
                    // The spouse's facts are fetched by getFamilyParent itself (true), as only the
                    // individual's facts were merged above.
                    FamilyParent spouseParent = getFamilyParent(spouse, true);
                    
                    if(this.includeNotes)
                    {
                        FamilyNote familySpouseIndividualNote = getFamilyNote(spouse);
                        if(familySpouseIndividualNote.getNotes().size() > 0)
                            report.getNotes().add(familySpouseIndividualNote);
                    }
                    report.getParents().add(spouseParent);
                }
                
                //children
                List<Child> children = ChildDao.getInstance().getRecordsByFamilyId(fam.getId());
                for (Child c : children) {
                    // A child link with no matching individual record is skipped entirely, notes
                    // included.
                    Individual child = IndividualDao.getInstance().getRecordById(c.getIndiId());
                    if(child != null)
                    {
                        IndividualDao.getInstance().setBirthAndDeath(child);
                        FamilyChild familyChild = getFamilyChild(child);
                        report.getChildren().add(familyChild);
                        
                        if(this.includeNotes)
                        {
                            FamilyNote familyChildIndividualNote = getFamilyNote(child);
                            if(familyChildIndividualNote.getNotes().size() > 0)
                                report.getNotes().add(familyChildIndividualNote);
                        }
                    }
                }

                // A report is kept only once it is fully built; an SQLException partway through
                // drops the current family and any later ones.
                reports.add(report);
            }
            

        } catch (SQLException ex) {
            // After logging and reporting, the template is still filled with the reports completed
            // before the error.
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        JasperPrint jp = null;

        // The template is chosen by includeMedia, so images set by the helpers are used only by
        // the media template.
        InputStream is = getClass().getClassLoader().getResourceAsStream(this.includeMedia ? path : pathWithoutMedia);
        try {
            // No report parameters are passed; each FamilyReport in the list becomes one record of
            // the bean data source.
            jp = JasperFillManager.fillReport(is, null, new JRBeanCollectionDataSource(reports));            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "fill report exception", ex);
            NetworkUtils.reportError(ex, false);
        }

        // The result is null if filling the template failed.
        return jp;
    }
    
    @Override
    public String toString(){
        return name;
    }
}
