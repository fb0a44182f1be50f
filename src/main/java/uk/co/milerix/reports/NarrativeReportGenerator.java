/*
 * Builds a narrative genealogy report for one individual and fills a Jasper template with it.
 * generate first loads every fact-type sentence fragment into factTypes, then walks either
 * ancestors (parents upward) or descendants (spouse families downward) breadth-first through a
 * queue of GenerationFamily entries, grouping them into Generation objects keyed by generation
 * number. Each person's prose comes from getIndividualFactDetails and each couple's from
 * getFamilyFactDetails, and both hand sorted facts to getFactDetails to become sentences. The
 * factTypes lookup must be filled before any prose method runs. Flags such as includeNotes,
 * includeMedia, excludedFactTypes and dateFormat, and the citations list, are inherited from
 * AbstractReport.
 */
package uk.co.milerix.reports;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Note;
import uk.co.milerix.reports.models.Generation;
import uk.co.milerix.reports.models.GenerationFamily;
import uk.co.milerix.reports.models.NarrativeReport;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Roman;

public class NarrativeReportGenerator extends AbstractReport {

    private static final Logger logger = Logger.getLogger(NarrativeReportGenerator.class.getName());
    /**
     * Returned by toString as the generator's display text.
     */
    private String name = "Narrative Report";
    /**
     * Classpath resource of the compiled template; generate picks this one when includeMedia is
     * set and pathWithoutMedia otherwise.
     */
    private String path = "uk/co/milerix/reports/templates/narrative.jasper";
    private String pathWithoutMedia = "uk/co/milerix/reports/templates/narrativeWithoutMedia.jasper";
    /**
     * Maps a fact type id to its sentence fragment, with an empty string standing in for a null
     * sentence; filled in generate.
     */
    private Map<Integer, String> factTypes;

    public NarrativeReportGenerator() {
        init();
    }

    /**
     * Resets the inherited citations list; the reports built later receive this same list
     * reference through setCitations.
     */
    private void init() {
        factTypes = new HashMap<>();
        citations = new ArrayList<>();
    }

    /**
     * Appends the English ordinal suffix by checking the teens first: 112 % 100 = 12 gives
     * "112th", 22 gives "22nd", 103 gives "103rd" and 0 gives just "0". A negative value such as
     * -1 has -1 % 10 = -1 and falls to "th".
     */
    public String ordinalSuffix(int number) {
        String os;
        if (number % 100 > 10 && number % 100 < 14) {
            os = "th";
        } else if (number == 0) {
            os = "";
        } else {
            int last = number % 10;
            switch (last) {
                case 1: {
                    os = "st";
                    break;
                }
                case 2: {
                    os = "nd";
                    break;
                }
                case 3: {
                    os = "rd";
                    break;
                }
                default: {
                    os = "th";
                    break;
                }
            }
        }

        return number + os;
    }

    /**
     * Fetches the individual's facts, sorts them by Fact's natural order, and turns them into
     * sentences with an empty name, so the first sentence starts straight with the fact fragment
     * and later ones start with the pronoun. Fact notes appear only when both includeNotes and
     * showFactNote are true; individual notes follow, each with newlines turned into <br> and a
     * trailing <br>.
     */
    public String getIndividualFactDetails(Individual individual, boolean showOnlyBirthAndDeath, boolean showFactNote) throws SQLException {
        String details = "";
        List<Fact> facts = FactDao.getInstance().getRecordsByIndiId(individual.getId());
        Collections.sort(facts, new Comparator<Fact>() {
            @Override
            public int compare(Fact f1, Fact f2) {
                return f1.compareTo(f2);
            }
        });

        // "M" gives "He", "F" gives "She", and any other value, including null, gives "He/She".
        String subject = "M".equals(individual.getSex()) ? "He" : "F".equals(individual.getSex()) ? "She" : "He/She";
        details = getFactDetails(facts, "", subject, showOnlyBirthAndDeath, includeNotes ? showFactNote : false);

        if (includeNotes) {
            List<Note> notes = NoteDao.getInstance().getRecordsByIndiId(individual.getId());
            for (Note note : notes) {
                // Keeps the fact prose and the first note from running together, since
                // getFactDetails trims its trailing space.
                if (details.length() > 0 && details.charAt(details.length() - 1) != ' ') {
                    details += " ";
                }

                details += note.getText().replace("\n", "<br>") + "<br>";
            }

        }

        return details;
    }

    /**
     * Returns "" without building prose when the family has no facts, which callers test to choose
     * between "They" and the parent names. Unlike individuals, fact notes here depend on
     * includeNotes alone.
     */
    public String getFamilyFactDetails(int familyId, String parentName) throws SQLException {
        String details = "";
        List<Fact> facts = FactDao.getInstance().getRecordsByFamilyId(familyId);
        if (!facts.isEmpty()) {
            Collections.sort(facts, new Comparator<Fact>() {
                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });

            details = getFactDetails(facts, parentName, "They", false, includeNotes);
        }

        return details;
    }

    /**
     * Joins the kept facts into sentences: the first follows name, each later one starts with
     * subject. Each sentence is the type's fragment, then cause, details, date with citation,
     * place and a full stop, optionally followed by the fact's notes.
     */
    public String getFactDetails(List<Fact> facts, String name, String subject, boolean showOnlyBirthAndDeath, boolean showFactNote) throws SQLException {
        String output = name + " ";
        int index = 0;
        for (Fact fact : facts) {
            // Type id 0 is never filtered by excludedFactTypes; when showOnlyBirthAndDeath is set
            // only ids 7 and 15 pass, so id 0 is dropped then.
            if (!(fact.getFactTypeId() != 0 && excludedFactTypes.contains(fact.getFactTypeId()))
                    && !(showOnlyBirthAndDeath && fact.getFactTypeId() != 7 && fact.getFactTypeId() != 15)) {
                if (index > 0) {
                    output += subject + " ";
                }
                // Ids 1 to 41 without a custom type use their stored fragment as is.
                if (fact.getFactTypeId() != 0 && fact.getFactTypeId() < 42 && fact.getCustomType().isEmpty()) {
                    String sentence = factTypes.get(fact.getFactTypeId());
                    // subject is compared by reference; the "They" literal passed by
                    // getFamilyFactDetails is the same interned string, so it matches. replace
                    // changes every "was" in the fragment to "were".
                    output += subject == "They" ? sentence.replace("was", "were") : sentence;
                } else if (fact.getFactTypeId() != 0) {
                    String sentence = factTypes.get(fact.getFactTypeId());
                    if (!sentence.isEmpty()) {
                        output += subject == "They" ? sentence.replace("was", "were") : sentence;
                    } else {
                        output += (subject == "They" ? "were" : "was") + " associated with the custom fact/event of " + (fact.getFactType() != null ? fact.getFactType().getFtype() : fact.getCustomType());
                    }
                } else {
                    // Type id 0 always takes the generic custom-fact wording.
                    output += (subject == "They" ? "were" : "was") + " associated with the custom fact/event of " + (fact.getFactType() != null ? fact.getFactType().getFtype() : fact.getCustomType());
                }

                // Only type id 15 carries a cause, added as " of <cause>".
                if (fact.getFactTypeId() == 15) {
                    output += (!fact.getCause().isEmpty() ? " of " + fact.getCause() : "");
                }

                if (fact.getFactTypeId() == 38) {
                    output += (!fact.getDetails().isEmpty() ? " " + fact.getDetails() : "");
                } else {
                    output += (!fact.getDetails().isEmpty() ? " " + fact.getDetails() : "");
                }

                // A recognised-date flag of 1 formats the date with dateFormat; anything else
                // shows the stored text.
                String factDate = fact.getRecognisedDate().shortValue() == 1 ? fact.getChartFormattedDate(dateFormat) : fact.getStringDate();
                if (!factDate.isEmpty()) {
                    // The pattern matches these words anywhere in the text, case-insensitively, so
                    // "abt 1850" is appended as is. Otherwise an 11-character value such as "12
                    // Mar 1850" gets " on" and anything else, such as "1850", gets " in".
                    if (factDate.matches("(?i)(.*)(around|ca|about|abt|before|after|between|bet|on)(.*)")) {
                        output += " " + factDate;
                    } else {
                        if (factDate.length() == 11) {
                            output += " on " + factDate.replace("\n", "<br />");
                        } else {
                            output += " in " + factDate.replace("\n", "<br />");
                        }
                    }
                    // The citation superscript is only added when a date was written.
                    output += getFactCitationSuperscript(fact);
                }

                if (!fact.getPlace().isEmpty()) {
                    output += " in " + fact.getPlace();

                }

                // Adds a full stop unless the text already ends with one, for example when details
                // end in a period.
                if (!output.isEmpty() && output.charAt(output.length() - 1) != '.') {
                    output += ". ";
                } else {
                    output += " ";
                }

                // Fact notes come after the sentence's full stop.
                if (showFactNote) {
                    List<Note> notes = NoteDao.getInstance().getRecordsByFactId(fact.getId());
                    if (!notes.isEmpty()) {

                    }
                    for (Note note : notes) {
                        output += note.getText().replace("\n", "<br>") + "<br>";
                    }
                } else {
                    output += " ";
                }
                index++;
            }
        }

        if (index == 0 && !subject.equals("They")) {
        }

        // Drops the leading space left by an empty name and the trailing spaces from the last
        // sentence.
        output = output.trim();

        // For the short birth-and-death summaries without notes, adds a full stop when the trimmed
        // text lacks one.
        if (showOnlyBirthAndDeath && !showFactNote && !output.isEmpty() && output.charAt(output.length() - 1) != '.') {
            output += ". ";
        }

        return output;
    }

    /**
     * Numbers the subject 1 and walks upward breadth-first: each dequeued family's individuals get
     * their parents looked up, and the parents form a new family one generation higher, numbered
     * in the order they are reached, father before mother. idDictionary records
     * "generation-individualId" to number so a child who is also a numbered person can be
     * cross-referenced.
     */
    public NarrativeReport getAncestors(Individual individual, int maxGeneration) throws SQLException {
        NarrativeReport report = new NarrativeReport();
        report.setType(getType());
        report.setName(individual.getNewName());
        report.setCitations(citations);
        report.setFreeTrial(getFreeTrialText());

        Map<Integer, Generation> generationDictionary = new HashMap<>();
        Map<String, Integer> idDictionary = new HashMap<>();
        int id = 1;
        Queue<GenerationFamily> queue = new LinkedList<>();

        Generation generation = new Generation();
        generation.setTitle(ordinalSuffix(1) + " Generation");
        generationDictionary.put(1, generation);

        //add ancestor details
        GenerationFamily family = new GenerationFamily();
        uk.co.milerix.reports.models.Individual person = new uk.co.milerix.reports.models.Individual();
        person.setIndividual(individual);
        person.setId(id + ".");
        person.setName(individual.getNewName());
        if (includeMedia) {
            person.setImage(getImage(individual));
        }
        person.setDetails(getIndividualFactDetails(individual, false, true));
        // Key "1-<id>" lets the subject be recognised later as a child of the second-generation
        // couple.
        idDictionary.put("1-" + individual.getId(), id);

        family.setGeneration(1);
        family.setIndividuals(Arrays.asList(person));
        family.setFactDetails("");
        family.setChildrenDetails("");
        generation.getFamilies().add(family);

        report.getGenerations().add(generation);
        queue.add(family);
        // Breadth-first order means generations are added to the report in ascending order.
        while (!queue.isEmpty()) {
            GenerationFamily generationFamily = queue.remove();

            //get current generation and increment it
            int currentGenerationIndex = generationFamily.getGeneration();
            int nextGenerationIndex = currentGenerationIndex + 1;

            // Families at maxGeneration are still dequeued but not expanded, so maxGeneration 1
            // gives only the subject.
            if (nextGenerationIndex > maxGeneration) {
                continue;
            }

            for (uk.co.milerix.reports.models.Individual indi2 : generationFamily.getIndividuals()) {
                List<Individual> parents = IndividualDao.getInstance().getParents(indi2.getIndividual());
                Individual mother = null;
                Individual father = null;
                // The first parent is placed by sex ("M" as father, anything else as mother); a
                // second parent fills whichever slot is still empty, whatever its own sex.
                if (!parents.isEmpty() && parents.size() > 0) {
                    if ("M".equals(parents.get(0).getSex())) {
                        father = parents.get(0);
                    } else {
                        mother = parents.get(0);
                    }
                }

                if (!parents.isEmpty() && parents.size() > 1) {
                    if (father != null) {
                        mother = parents.get(1);
                    } else {
                        father = parents.get(1);
                    }
                }

                // An individual with no recorded parents adds no family.
                if (parents.isEmpty()) {
                    continue;
                }

                family = new GenerationFamily();
                family.setGeneration(nextGenerationIndex);

                int familyId = 0;
                String parentName = "";
                if (father != null) {
                    id++;
                    person = new uk.co.milerix.reports.models.Individual();
                    person.setIndividual(father);
                    person.setId(id + ".");
                    person.setName(father.getNewName());
                    if (includeMedia) {
                        person.setImage(getImage(father));
                    }
                    person.setDetails(getIndividualFactDetails(father, false, true));
                    family.getIndividuals().add(person);
                    // When both parents exist, the mother's getFamilyId overwrites the father's
                    // value.
                    familyId = father.getFamilyId();
                    idDictionary.put(nextGenerationIndex + "-" + father.getId(), id);
                }

                if (mother != null) {
                    id++;
                    person = new uk.co.milerix.reports.models.Individual();
                    person.setIndividual(mother);
                    person.setId(id + ".");
                    person.setName(mother.getNewName());
                    if (includeMedia) {
                        person.setImage(getImage(mother));
                    }
                    person.setDetails(getIndividualFactDetails(mother, false, true));
                    family.getIndividuals().add(person);
                    familyId = mother.getFamilyId();
                    idDictionary.put(nextGenerationIndex + "-" + mother.getId(), id);
                }

                // Builds the couple's subject phrase, e.g. "John Smith and his spouse" when only
                // the father is known.
                if (father != null && mother == null) {
                    parentName = father.getNewName() + " and his spouse";
                } else if (father == null && mother != null) {
                    parentName = mother.getNewName() + " and her spouse";
                } else {
                    parentName = father.getNewName() + " and " + mother.getNewName();
                }

                String even1 = getFamilyFactDetails(familyId, parentName);
                family.setFactDetails(even1);
                List<Child> children = ChildDao.getInstance().getRecordsByFamilyId(familyId);
                if (!children.isEmpty()) {
                    // Family prose already starts with the parent names, so the children line then
                    // opens with "They".
                    family.setChildrenDetails((!even1.isEmpty() ? "They" : parentName) + " had the following " + (children.size() > 1 ? "children" : "child") + ":");
                } else {
                    family.setChildrenDetails("");
                }

                int childIndex = 1;
                for (Child c : children) {
                    Individual child = IndividualDao.getInstance().getRecordById(c.getIndiId());
                    if (child == null) {
                        continue;
                    }
                    person = new uk.co.milerix.reports.models.Individual();

                    person.setId(Roman.int2roman(childIndex) + ".");
                    // A child numbered in the generation below is shown with a cross-reference,
                    // e.g. the subject appears as "Name (#1)" under couple 2 and 3.
                    if (idDictionary.containsKey(currentGenerationIndex + "-" + child.getId())) {
                        person.setName(child.getNewName() + " (#" + idDictionary.get(currentGenerationIndex + "-" + child.getId()) + ")");
                    } else {
                        person.setName(child.getNewName());
                    }

                    // Children get only the short summary without fact notes.
                    person.setDetails(getIndividualFactDetails(child, true, false));
                    family.getChildren().add(person);
                    childIndex++;
                }

                // Each Generation is created the first time a family reaches that number and is
                // kept in generationDictionary for later families.
                if (!generationDictionary.containsKey(nextGenerationIndex)) {
                    generation = new Generation();
                    generation.setTitle(ordinalSuffix(nextGenerationIndex) + " Generation");
                    generationDictionary.put(nextGenerationIndex, generation);

                    report.getGenerations().add(generation);
                } else {
                    generation = generationDictionary.get(nextGenerationIndex);
                }

                generation.getFamilies().add(family);
                // Queued so its parents are looked up when the next generation is processed.
                queue.add(family);
            }

        }
        return report;
    }

    /**
     * Walks downward breadth-first from a seed family holding the subject as its only child. Each
     * dequeued family's children become new families one generation down: one family per spouse
     * family, or a single entry when the child has none. A person with several spouses shares one
     * number across all their families, and children are labelled "(#n)" from a report-wide
     * counter.
     */
    public NarrativeReport getDescendants(Individual individual, int maxGeneration) throws SQLException {
        NarrativeReport report = new NarrativeReport();
        report.setType(getType());
        report.setName(individual.getNewName());
        report.setCitations(citations);
        report.setFreeTrial(getFreeTrialText());

        Map<Integer, Generation> generationDictionary = new HashMap<>();
        Queue<GenerationFamily> queue = new LinkedList<>();

        GenerationFamily family = new GenerationFamily();
        // Seeding at generation 0 puts the subject's own entry in generation 1.
        family.setGeneration(0);
        uk.co.milerix.reports.models.Individual person = new uk.co.milerix.reports.models.Individual();
        person.setIndividual(individual);
        // The subject goes into children because the loop below expands only getChildren.
        family.getChildren().add(person);
        queue.add(family);

        int id = 0, totalChildIndex = 1;
        while (!queue.isEmpty()) {
            GenerationFamily generationFamily = queue.remove();

            //get current generation and increment it
            int currentGenerationIndex = generationFamily.getGeneration();
            int nextGenerationIndex = currentGenerationIndex + 1;

            if (nextGenerationIndex > maxGeneration) {
                continue;
            }

            for (uk.co.milerix.reports.models.Individual indi2 : generationFamily.getChildren()) {
                Individual childIndividual = indi2.getIndividual();
                List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(childIndividual.getId());
                // The lone entry is queued but has no children, so it expands into nothing.
                if (families.isEmpty()) {
                    //no families means no spouse or children, so show the individual alone
                    id++;
                    family = new GenerationFamily();
                    family.setGeneration(nextGenerationIndex);
                    person = new uk.co.milerix.reports.models.Individual();
                    person.setId(id + ".");
                    person.setName(childIndividual.getNewName());
                    if (includeMedia) {
                        person.setImage(getImage(childIndividual));
                    }
                    person.setDetails(getIndividualFactDetails(childIndividual, false, true));
                    family.setIndividuals(Arrays.asList(person));
                    family.setFactDetails("");
                    family.setChildrenDetails("");

                    Generation generation;
                    if (!generationDictionary.containsKey(nextGenerationIndex)) {
                        generation = new Generation();
                        generation.setTitle(ordinalSuffix(nextGenerationIndex) + " Generation");
                        generationDictionary.put(nextGenerationIndex, generation);

                        report.getGenerations().add(generation);
                    } else {
                        generation = generationDictionary.get(nextGenerationIndex);
                    }

                    generation.getFamilies().add(family);
                    queue.add(family);
                } else {
                    int spouseId, famIndex = 0;
                    for (Family fam : families) {
                        // The number is raised only for the first spouse family, so every family
                        // of this person shows the same id.
                        if (famIndex < 1) {
                            id++;
                        }

                        famIndex++;
                        family = new GenerationFamily();
                        family.setGeneration(nextGenerationIndex);
                        person = new uk.co.milerix.reports.models.Individual();
                        person.setId(id + ".");
                        person.setName(childIndividual.getNewName());
                        if (includeMedia) {
                            person.setImage(getImage(childIndividual));
                        }
                        person.setDetails(getIndividualFactDetails(childIndividual, false, true));
                        family.setIndividuals(Arrays.asList(person));

                        // The spouse is whichever of the two spouse ids is not the current person.
                        spouseId = fam.getSpouse1() == childIndividual.getId() ? fam.getSpouse2() : fam.getSpouse1();
                        Individual spouse = IndividualDao.getInstance().getRecordById(spouseId);
                        if (spouse != null) {
                            person = new uk.co.milerix.reports.models.Individual();
                            person.setId("");
                            person.setName(spouse.getNewName());
                            if (includeMedia) {
                                person.setImage(getImage(spouse));
                            }
                            person.setDetails(getIndividualFactDetails(spouse, false, true));
                            family.setSpouse(Arrays.asList(person));
                        }

                        String even1 = "";
                        String parentName = "";
                        // A missing spouse record produces a phrase with a pronoun chosen by sex,
                        // e.g. "Mary Jones and her spouse".
                        if (childIndividual != null && spouse == null) {
                            parentName = childIndividual.getNewName() + " and " + ("M".equals(childIndividual.getSex()) ? "his" : ("F".equals(childIndividual.getSex()) ? "her" : "his/her")) + " spouse";
                        } else {
                            parentName = childIndividual.getNewName() + " and " + spouse.getNewName();
                        }
                        even1 = getFamilyFactDetails(fam.getId(), parentName);
                        family.setFactDetails(even1);

                        List<Child> children = ChildDao.getInstance().getRecordsByFamilyId(fam.getId());
                        if (!children.isEmpty()) {
                            family.setChildrenDetails((!even1.isEmpty() ? "They" : parentName) + " had the following " + (children.size() > 1 ? "children" : "child") + ":");
                        } else {
                            family.setChildrenDetails("");
                        }

                        int childIndex = 1;
                        for (Child c : children) {
                            Individual child = IndividualDao.getInstance().getRecordById(c.getIndiId());
                            if (child == null) {
                                continue;
                            }

                            // Incremented before use, so the first child listed in the report is
                            // labelled "(#2)".
                            totalChildIndex++;
                            person = new uk.co.milerix.reports.models.Individual();
                            // The entity is set so this child is expanded into its own families in
                            // the next generation.
                            person.setIndividual(child);
                            person.setId(Roman.int2roman(childIndex) + ".");
                            person.setName(child.getNewName() + " (#" + totalChildIndex + ")");
                            person.setDetails(getIndividualFactDetails(child, true, false));
                            family.getChildren().add(person);
                            childIndex++;
                        }

                        Generation generation;
                        if (!generationDictionary.containsKey(nextGenerationIndex)) {
                            generation = new Generation();
                            generation.setTitle(ordinalSuffix(nextGenerationIndex) + " Generation");
                            generationDictionary.put(nextGenerationIndex, generation);

                            report.getGenerations().add(generation);
                        } else {
                            generation = generationDictionary.get(nextGenerationIndex);
                        }

                        generation.getFamilies().add(family);
                        queue.add(family);
                    }
                }
            }

        }
        return report;
    }

    /**
     * Runs the inherited setup, loads fact-type sentences, builds an ancestor report when
     * getType() is "Ancestors" and a descendant report otherwise, then fills the template. An
     * SQLException is logged and reported and leaves report null; a fill failure is logged and
     * reported and the method returns null.
     */
    @Override
    public JasperPrint generate(Individual individual) {
        super.generate(individual);
        NarrativeReport report = null;
        try {
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            for (FactType factType : factTypeDao.getFactTypeRecords()) {
                // A null sentence is stored as "" so getFactDetails can test isEmpty and fall back
                // to the generic custom-fact wording.
                factTypes.put(factType.getId(), factType.getSentence() == null ? "" : factType.getSentence());
            }

            if (getType().equals("Ancestors")) {
                report = getAncestors(individual, getGeneration());
            } else {
                report = getDescendants(individual, getGeneration());
            }

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        JasperPrint jp = null;
        InputStream is = getClass().getClassLoader().getResourceAsStream(includeMedia ? path : pathWithoutMedia);
        try {
            // The whole report is a single bean in the data source, and no parameter map is
            // passed.
            jp = JasperFillManager.fillReport(is, null, new JRBeanCollectionDataSource(Arrays.asList(report)));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "fill report exception", ex);
            NetworkUtils.reportError(ex, false);
        }

        return jp;
    }

    @Override
    public String toString() {
        return name;
    }

}
