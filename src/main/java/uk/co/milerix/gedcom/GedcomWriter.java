/*
 * Exports the genealogy database as a GEDCOM text file, either in full or only the part reachable
 * from a chosen set of individuals. write first builds every output line in memory: the header,
 * then individual, family, source, repository, media, note and submitter records, then the
 * trailer. Only then does it stream the buffer to disk, firing a currentLine property change per
 * written line so listeners can follow progress. In selected-individuals mode the id sets act as a
 * filter: earlier passes record the families, sources, repositories, notes and media they
 * reference, and later record passes emit only those ids, so the pass order in setRecords matters.
 * Tag values mostly go through splitLine, which turns multi-line and over-long text into CONT and
 * CONC lines.
 */
package uk.co.milerix.gedcom;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.database.daos.SubmitterDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.utils.NetworkUtils;

/**
 * A GEDCOM writer class.
 */
public class GedcomWriter {
    private static final Logger logger = Logger.getLogger(GedcomWriter.class.getName());
    private String version;
    private String form;
    private List<Individual> selectedIndividuals;
    /**
     * Output buffer in which each entry is one complete GEDCOM line without a terminator; the set
     * methods fill it and write drains it to the file.
     */
    private List<String> lines;
    /**
     * Set to the buffer size once all lines are built; getProgress divides by it.
     */
    private int totalLine;
    /**
     * Counts lines already written to the file; each increment fires a currentLine event.
     */
    private int currentLine;
    /**
     * Length above which splitLine cuts a line into CONC continuations; splitPoint never cuts at
     * or below half of it.
     */
    private final int maxLineLength = 70;
    private String fileName;
    /**
     * Character set label exactly as written on the header CHAR line; write maps ANSI and ASCII to
     * Java charset names separately for the stream.
     */
    private String character;
    private int progress;

    /**
     * Sends the currentLine events fired from write; listeners added through the two methods below
     * receive one event per output line.
     */
    private PropertyChangeSupport mPcs = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        mPcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        mPcs.removePropertyChangeListener(listener);
    }

    private boolean includePrivateFacts;
    private boolean includePrivateNotes;
    private boolean includeMultimediaLinks;
    private boolean setIndividualPrivate;
    /**
     * Becomes true only in setSelectedIndividuals and switches every record pass into filtered
     * mode.
     */
    private boolean isSelectedIndividuals;

    /**
     * Ids reached from the selected individuals, one set per record type, used only in filtered
     * mode. individualDictionary holds the selection itself. The others are filled as references
     * are emitted and read back by the matching record pass, so each set must be complete before
     * its pass runs.
     */
    private Set<Integer> individualDictionary;
    private Set<Integer> familyDictionary;
    private Set<Integer> sourceDictionary;
    private Set<Integer> repositoryDictionary;
    private Set<Integer> noteDictionary;
    private Set<Integer> mediaDictionary;

    /**
     * Defaults export everything: private facts, private notes and media links are included,
     * living individuals are not masked, and no selection is applied. fileName and character are
     * replaced on each write.
     */
    public GedcomWriter() {
        version = "5.5";
        form = "LINEAGE-LINKED";
        includePrivateFacts = true;
        includePrivateNotes = true;
        includeMultimediaLinks = true;
        setIndividualPrivate = false;
        isSelectedIndividuals = false;
        lines = new ArrayList<>();
        currentLine = 0;
        totalLine = 0;
        fileName = "TreeView Export";
        character = "ANSI";

        initDictionaries();
    }

    private void initDictionaries() {
        individualDictionary = new HashSet<>();
        familyDictionary = new HashSet<>();
        sourceDictionary = new HashSet<>();
        repositoryDictionary = new HashSet<>();
        noteDictionary = new HashSet<>();
        mediaDictionary = new HashSet<>();
    }

    public int getProgress() {
        // Integer percentage of lines written, e.g. 350 of 700 lines gives 35000 / 700 = 50.
        // totalLine is only set inside write after the buffer is built, so this result is
        // meaningful once write has reached its output loop.
        progress = (currentLine * 100) / totalLine;
        return progress;
    }

    public void write(File file, String characterSet) throws SQLException {
        fileName = file.getName();
        character = characterSet;
        // The header keeps the caller's label while the stream uses the mapped name. Any other
        // label is passed to OutputStreamWriter as given, which throws
        // UnsupportedEncodingException, an IOException, for a name it does not know.
        String cha = characterSet;
        if ("ANSI".equals(cha)) {
            cha = "Windows-1252";
        } else if ("ASCII".equals(cha)) {
            cha = "ISO-8859-1";
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, cha));
            /* get gedcom header */
            setHeader();
            setRecords();
            /* get gedcom trailer */
            setTrailer();
            /* set total lines */
            totalLine = lines.size();

            // Each line ends with the platform line separator from newLine, and each fires one
            // event carrying the previous and new count.
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
                int oldLine = currentLine;
                currentLine++;
                mPcs.firePropertyChange("currentLine", oldLine, currentLine);
            }
            // Closing the BufferedWriter pushes its buffered text through to the file stream.
            writer.close();
            out.flush();
            out.close();
            // Buffers and id sets are emptied only after a successful write. On IOException the
            // method logs, reports the error and returns with them still filled, while an
            // SQLException from the record passes propagates to the caller.
            clear();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "failed to write a gedcom file", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Empty all the collections.
     */
    public void clear() {
        // Also empties individualDictionary, so the ids seeded by setSelectedIndividuals are
        // dropped; selectedIndividuals and isSelectedIndividuals keep their values.
        lines.clear();
        individualDictionary.clear();
        familyDictionary.clear();
        sourceDictionary.clear();
        repositoryDictionary.clear();
        noteDictionary.clear();
        mediaDictionary.clear();
    }

    /**
     * Write all the records as GEDCOM lines to the List.
     *
     * @throws SQLException
     */
    private void setRecords() throws SQLException {
        // Order matters in selected mode. Individuals fill the family, source, note and media
        // sets; families and sources add further source, repository, note and media ids;
        // repositories and media add note ids. Each pass therefore runs after every pass that
        // feeds its set.
        setIndividualRecords();
        setFamilyRecords();
        setSourceRecords();
        setRepositoryRecords();

        // When links are excluded no media records are written, and setMedia also writes no OBJE
        // pointers.
        if (includeMultimediaLinks) {
            setMediaRecords();
        }
        setNoteRecords();
        setSubmitterRecords();
    }

    /**
     * retrieve all the Individual records and write them as GEDCOM lines to the
     * List.
     *
     * @throws SQLException
     */
    private void setIndividualRecords() throws SQLException {
        IndividualDao individualDao = IndividualDao.getInstance();
        List<Individual> individuals;
        // With a selection only the selected list is exported, in its given order; otherwise every
        // individual in the database is.
        if (selectedIndividuals != null) {
            individuals = selectedIndividuals;
        } else {
            individuals = individualDao.getRecordsWithoutOrder();
        }

        FactDao factDao = FactDao.getInstance();
        AddressDao addressDao = AddressDao.getInstance();
        CitationDao citationDao = CitationDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        MediaDao mediaDao = MediaDao.getInstance();

        for (Individual individual : individuals) {
            lines.add("0 @I" + individual.getId() + "@ INDI");
            boolean setPrivate = false;
            // Masking applies only when enabled and isLiving agrees. A masked individual gets a
            // placeholder NAME with the real surname and a SEX line, and no facts, addresses,
            // citations, notes or media. Its family links below are still written.
            if (setIndividualPrivate && isLiving(individual.getId())) {
                setPrivate = true;
            }
            if (setPrivate) {
                lines.add("1 NAME Living /" + individual.getSurname() + "/");
                splitLine(1, "SEX", individual.getSex());
            } else {
                // Alternative names are attached to the entity only when some exist, so that
                // setIndividualNames writes them after the primary name.
                List<IndividualName> individualNames = individualDao.getAltNameRecordsByIndiId(individual.getId());
                if (!individualNames.isEmpty()) {
                    individual.setAlternativeNames(individualNames);
                }
                setIndividualNames(1, individual);
                setFacts(1, factDao.getRecordsByIndiId(individual.getId()));
                setAddresses(1, addressDao.getRecordsByIndiId(individual.getId()));
                setCitations(1, citationDao.getRecordsByTypeId("i", individual.getId()));
                setNotes(1, noteDao.getRecordsByIndiId(individual.getId()));
                if (includeMultimediaLinks) {
                    setMedia(1, mediaDao.getLinkRecordsByTypeId("i", individual.getId()));
                }
            }
            // Runs for masked and unmasked individuals alike, and in selected mode it is what
            // fills familyDictionary for the family pass.
            setIndividualFamily(1, individual);
        }
    }

    /**
     * It is considered as living whether the individual has no Death Fact and
     * has no birth date or has 130 year or younger birth date.
     *
     * @param id individual id to check living or not
     * @return the result whether indicated individual is living or not
     * @throws SQLException
     */
    private boolean isLiving(int id) throws SQLException {
        FactDao factDao = FactDao.getInstance();
        // Only facts from getBDRecordsByIndiId are scanned; if several share a type id, the last
        // one in the list is the one kept.
        List<Fact> facts = factDao.getBDRecordsByIndiId(id);
        Fact birth = null;
        Fact death = null;
        for (Fact fact : facts) {
            if (fact.getFactTypeId() == 7) {
                birth = fact;
            } else if (fact.getFactTypeId() == 15) {
                death = fact;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Today as a yyyyMMdd integer minus 1300000 lowers only the year part by 130 and keeps
        // month and day, giving the cutoff 130 years back in the same numeric form.
        int oldestBirthDate = Integer.parseInt(format.format(new Date())) - 1300000;
        int birthDate = 0;

        // A birth date counts only when the fact is marked recognised and its string date parses
        // as an integer. Otherwise birthDate stays 0 and age plays no part in the result.
        if (birth != null && birth.getRecognisedDate()==1) {
            try {
                birthDate = Integer.parseInt(birth.getStringDate());
            } catch (NumberFormatException ex) {
                logger.log(Level.WARNING, "parse birth date number format exception", ex);
                birthDate = 0;
            }
        }
        // Not living when a death fact exists with a non-empty date, or when a parsed birth date
        // is at or before the cutoff. Everything else, including an individual with no birth or
        // death facts at all, counts as living.
        if (death != null && (death == null || !death.getStringDate().isEmpty()) || (birthDate != 0 && birthDate <= oldestBirthDate)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * retrieve all the Family records and write them as GEDCOM lines to the
     * List.
     *
     * @throws SQLException
     */
    private void setFamilyRecords() throws SQLException {
        FamilyDao familyDao = FamilyDao.getInstance();
        IndividualDao individualDao = IndividualDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();
        FactDao factDao = FactDao.getInstance();
        List<Family> families = familyDao.getRecords();
        for (Family family : families) {
            // A family with no spouse on either side is never written. In selected mode a family
            // must also have been put into familyDictionary by setIndividualFamily during the
            // individual pass.
            if ((family.getSpouse1() == 0 && family.getSpouse2() == 0) || (isSelectedIndividuals && !familyDictionary.contains(family.getId()))) {
                continue;
            }

            //<familyRec>→0[n] @[Fxxx]@ FAM {1:1}
            lines.add("0 @F" + family.getId() + "@ FAM");

            // In selected mode only spouses that are themselves selected are referenced, so a
            // family may be written with just one partner.
            if (isSelectedIndividuals) {
                if (family.getSpouse1() != 0 && individualDictionary.contains(family.getSpouse1())) {
                    Individual spouse1 = individualDao.getRecordById(family.getSpouse1());
                    Individual spouse2 = null;
                    if (family.getSpouse2() != 0 && individualDictionary.contains(family.getSpouse2())) {
                        spouse2 = individualDao.getRecordById(family.getSpouse2());
                    }
                    // Placement follows sex. A male first spouse is HUSB and the other WIFE; a
                    // female first spouse is WIFE and the other HUSB. With any other sex value the
                    // first spouse is HUSB and the second, if present, WIFE.
                    if ("M".equals(spouse1.getSex())) {
                        lines.add("1 HUSB @I" + spouse1.getId() + "@");
                        if (spouse2 != null) {
                            lines.add("1 WIFE @I" + spouse2.getId() + "@");
                        }
                    } else if ("F".equals(spouse1.getSex())) {
                        if (spouse2 != null) {
                            lines.add("1 HUSB @I" + spouse2.getId() + "@");
                        }
                        lines.add("1 WIFE @I" + spouse1.getId() + "@");
                    } else if (family.getSpouse2() == 0) {
                        lines.add("1 HUSB @I" + spouse1.getId() + "@");
                    } else {
                        lines.add("1 HUSB @I" + spouse1.getId() + "@");
                        if (spouse2 != null) {
                            lines.add("1 WIFE @I" + spouse2.getId() + "@");
                        }
                    }
                } else if (family.getSpouse2() != 0 && individualDictionary.contains(family.getSpouse2())) {
                    // Only the second spouse is kept here, and it becomes HUSB unless its sex is
                    // F.
                    Individual spouse2 = individualDao.getRecordById(family.getSpouse2());
                    if ("M".equals(spouse2.getSex())) {
                        lines.add("1 HUSB @I" + spouse2.getId() + "@");
                    } else if ("F".equals(spouse2.getSex())) {
                        lines.add("1 WIFE @I" + spouse2.getId() + "@");
                    } else {
                        lines.add("1 HUSB @I" + spouse2.getId() + "@");
                    }
                }
            } else if (family.getSpouse1() != 0) {
                // Unfiltered mode uses the same sex-based placement as the branch above, with no
                // selection check.
                Individual spouse1 = individualDao.getRecordById(family.getSpouse1());
                Individual spouse2 = null;
                if (family.getSpouse2() != 0) {
                    spouse2 = individualDao.getRecordById(family.getSpouse2());
                }
                if ("M".equals(spouse1.getSex())) {
                    lines.add("1 HUSB @I" + spouse1.getId() + "@");
                    if (spouse2 != null) {
                        lines.add("1 WIFE @I" + spouse2.getId() + "@");
                    }
                } else if ("F".equals(spouse1.getSex())) {
                    if (spouse2 != null) {
                        lines.add("1 HUSB @I" + spouse2.getId() + "@");
                    }
                    lines.add("1 WIFE @I" + spouse1.getId() + "@");
                } else if (family.getSpouse2() == 0) {
                    lines.add("1 HUSB @I" + spouse1.getId() + "@");
                } else {
                    lines.add("1 HUSB @I" + spouse1.getId() + "@");
                    lines.add("1 WIFE @I" + spouse2.getId() + "@");
                }
            } else if (family.getSpouse2() != 0) {
                Individual spouse2 = individualDao.getRecordById(family.getSpouse2());
                if ("M".equals(spouse2.getSex())) {
                    lines.add("1 HUSB @I" + spouse2.getId() + "@");
                } else if ("F".equals(spouse2.getSex())) {
                    lines.add("1 WIFE @I" + spouse2.getId() + "@");
                } else {
                    lines.add("1 HUSB @I" + spouse2.getId() + "@");
                }
            }
            // Children are listed in the order the dao returns them; in selected mode unselected
            // children are left out.
            List<Child> children = childDao.getRecordsByFamilyId(family.getId());
            for (Child child : children) {
                if (isSelectedIndividuals && !individualDictionary.contains(child.getIndiId())) {
                    continue;
                }
                //○→1 CHIL @[Ixxx]@ {0:M}
                lines.add("1 CHIL @I" + child.getIndiId() + "@");
            }
            // Family facts follow the child links and pass through the same private-fact filter as
            // individual facts.
            setFacts(1, factDao.getRecordsByFamilyId(family.getId()));
        }
    }

    /**
     * retrieve all the Source records and write them as GEDCOM lines to the
     * List.
     *
     * @throws SQLException
     */
    private void setSourceRecords() throws SQLException {
        SourceDao sourceDao = SourceDao.getInstance();
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        MediaDao mediaDao = MediaDao.getInstance();
        List<Source> sources = sourceDao.getRecords();
        for (Source source : sources) {
            // In selected mode a source is written only if a citation in an earlier pass put its
            // id into sourceDictionary.
            if (isSelectedIndividuals && !sourceDictionary.contains(source.getId())) {
                continue;
            }
            //<sourceRec> → 0[n] @[Sxxx]@ SOUR {1:1}
            lines.add("0 @S" + source.getId() + "@ SOUR");
            //○→1 REFN {0:1}
            if (source.getReferenceNumber() != null && !source.getReferenceNumber().isEmpty()) {
                splitLine(1, "REFN", source.getReferenceNumber());
            }
            //○→1 AUTH {0:M}
            if (source.getAuthor() != null && !source.getAuthor().isEmpty()) {
                splitLine(1, "AUTH", source.getAuthor());
            }
            //○→1 TITL {0:1}
            if (source.getTitle() != null && !source.getTitle().isEmpty()) {
                splitLine(1, "TITL", source.getTitle());
            }
            //○→1 ABBR {0:1}
            if (source.getAbbreviation() != null && !source.getAbbreviation().isEmpty()) {
                splitLine(1, "ABBR", source.getAbbreviation());
            }
            //○→1 PUBL {0:1}
            if (source.getPublication() != null && !source.getPublication().isEmpty()) {
                splitLine(1, "PUBL", source.getPublication());
            }
            //○→1 TEXT {0:1}
            if (source.getText() != null && !source.getText().isEmpty()) {
                splitLine(1, "TEXT", source.getText());
            }
            //○→1 REPO @[Rxxx]@ {0:M}
            List<Repository> repositories = repositoryDao.getRecordsBySourceId(source.getId());
            for (Repository repository : repositories) {
                if (isSelectedIndividuals) {
                    repositoryDictionary.add(repository.getId());
                }
                lines.add("1 REPO @R" + repository.getId() + "@");
            }
            setNotes(1, noteDao.getRecordsBySourceId(source.getId()));
            if (includeMultimediaLinks) {
                setMedia(1, mediaDao.getLinkRecordsByTypeId("s", source.getId()));
            }
        }
    }

    /**
     * retrieve all the Repository records and write them as GEDCOM lines to the
     * List.
     *
     * @throws SQLException
     */
    private void setRepositoryRecords() throws SQLException {
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        AddressDao addressDao = AddressDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        List<Repository> repositories = repositoryDao.getRecords();
        for (Repository repository : repositories) {
            if (isSelectedIndividuals && !repositoryDictionary.contains(repository.getId())) {
                continue;
            }
            //<repositoryRec> → 0[n] @[Rxxx]@ REPO {1:1}
            lines.add("0 @R" + repository.getId() + "@ REPO");
            //○→1 NAME {1:1}
            splitLine(1, "NAME", repository.getName());
            //○→1 <addressStructure> {0:1}
            if (repository.getAddressId() != 0) {
                Address address = addressDao.getRecordById(repository.getAddressId());
                if (address != null) {
                    List<Address> addresses = new ArrayList<>();
                    addresses.add(address);
                    setAddresses(1, addresses);
                }
            }
            setNotes(1, noteDao.getRecordsByRepositoryId(repository.getId()));
        }
    }

    /**
     * retrieve all the Note records and write them as GEDCOM lines to the List.
     *
     * @throws SQLException
     */
    private void setNoteRecords() throws SQLException {
        NoteDao noteDao = NoteDao.getInstance();
        CitationDao citationDao = CitationDao.getInstance();
        List<Note> notes = noteDao.getRecords();
        for (Note note : notes) {
            // Private notes are dropped when excluded, matching setNotes, which writes no pointers
            // to them either. In selected mode only notes referenced earlier are written.
            if ((!isIncludePrivateNotes() && note.getPrivate().shortValue() == 1) || (isSelectedIndividuals && !noteDictionary.contains(note.getId()))) {
                continue;
            }
            //<notRec> → 0[n] @[Nxxx]@ NOTE {1:1}
            splitLine(0, "@N" + note.getId() + "@ NOTE", note.getText());
            setCitations(1, citationDao.getRecordsByTypeId("n", note.getId()));
        }
    }

    /**
     * retrieve all the Multimedia records and write them as GEDCOM lines to the
     * List.
     *
     * @throws SQLException
     */
    private void setMediaRecords() throws SQLException {
        MediaDao mediaDao = MediaDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        List<Media> medias = mediaDao.getRecords();
        for (Media media : medias) {
            if (isSelectedIndividuals && !mediaDictionary.contains(media.getId())) {
                continue;
            }
            //<multimediaRec> → 0[n] @[Mxxx]@ OBJE {1:1}
            lines.add("0 @M" + media.getId() + "@ OBJE");
            //○→1 FORM[format] {1:1}
            if (!media.getFormat().isEmpty()) {
                lines.add("1 FORM " + media.getFormat());
            }
            //○→1 TITL {0:1}
            if (media.getTitle() != null && !media.getTitle().isEmpty()) {
                splitLine(1, "TITL", media.getTitle());
            }
            //○→1 FILE [Multimedia Filename] {1:1}
            if (media.getAddress() != null && !media.getAddress().isEmpty()) {
                // The stored address becomes the FILE value without splitting, so a long path
                // stays on one line.
                lines.add("1 FILE " + media.getAddress());
            }
            setNotes(1, noteDao.getRecordsByMediaId(media.getId()));
        }
    }

    /**
     * retrieve the Submitter record(the first record id=1) and write them as
     * GEDCOM lines to the List.
     *
     * @throws SQLException
     */
    private void setSubmitterRecords() throws SQLException {
        SubmitterDao submitterDao = SubmitterDao.getInstance();
        AddressDao addressDao = AddressDao.getInstance();
        // Only the submitter with id 1 is exported, under the fixed xref @1@, which matches the
        // SUBM pointer setHeader writes under the same lookup.
        Submitter submitter = submitterDao.getRecordById(1);//get the first Submitter record
        if (submitter != null) {
            //<submitterRec> → 0[1:1] @[Ixxx]@ SUBM {1:1}
            lines.add("0 @1@ SUBM");
            //○→1 NAME[Submitter’s Name] {1:1}
            lines.add("1 NAME " + submitter.getName());
            //○→1 <addressStructure> {0:1}
            if (submitter.getAddressId() != 0) {
                Address address = addressDao.getRecordById(submitter.getAddressId());
                if (address != null) {
                    List<Address> addresses = new ArrayList<>();
                    addresses.add(address);
                    setAddresses(1, addresses);
                }
            }
        }
    }

    /**
     * Individual Name line in GEDCOM format.
     *
     * @param level
     * @param individualName
     */
    private void setIndividualName(int level, IndividualName individualName) {
        // Writes one alternative name block, a NAME line at level with its parts one level deeper;
        // unlike setIndividualNames it writes no SEX or DESC.
        int nextLevel = level + 1;
        //○→1 NAME[Given Name Text] {1:1}
        lines.add(level + " NAME " + individualName.getGivenName() + " /" + individualName.getSurname() + "/");

        //○→2 NPFX[Name Prefix Text] {0:1}
        if (individualName.getNamePrefix() != null && !individualName.getNamePrefix().isEmpty()) {
            splitLine(nextLevel, "NPFX", individualName.getNamePrefix());
        }
        //○→2 GIVN[Given Name Text] {0:1}
        if (individualName.getGivenName() != null && !individualName.getGivenName().isEmpty()) {
            splitLine(nextLevel, "GIVN", individualName.getGivenName());
        }
        //○→2 NICK[Nickname Text] {0:1}
        if (individualName.getNickname() != null && !individualName.getNickname().isEmpty()) {
            splitLine(nextLevel, "NICK", individualName.getNickname());
        }
        //○→2 SPFX[Surname Prefix Text] {0:1}
        if (individualName.getSurnPrefix() != null && !individualName.getSurnPrefix().isEmpty()) {
            splitLine(nextLevel, "SPFX", individualName.getSurnPrefix());
        }
        //○→2 SURN[Surname Text] {0:1}
        if (individualName.getSurname() != null && !individualName.getSurname().isEmpty()) {
            splitLine(nextLevel, "SURN", individualName.getSurname());
        }
        //○→2 NSFX[Name Suffix Text] {0:1}
        if (individualName.getNameSuffix() != null && !individualName.getNameSuffix().isEmpty()) {
            splitLine(nextLevel, "NSFX", individualName.getNameSuffix());
        }
    }

    /**
     * Individual Name lines in GEDCOM format.
     *
     * @param level
     * @param individual
     */
    private void setIndividualNames(int level, Individual individual) {
        int nextLevel = level + 1;
        //○→1 NAME[Given Name Text] {1:1}
        lines.add(level + " NAME " + individual.getGivenName() + " /" + individual.getSurname() + "/");
        //○→2 NPFX[Name Prefix Text] {0:1}
        if (individual.getNamePrefix() != null && !individual.getNamePrefix().isEmpty()) {
            splitLine(nextLevel, "NPFX", individual.getNamePrefix());
        }
        //○→2 GIVN[Given Name Text] {0:1}
        if (individual.getGivenName() != null && !individual.getGivenName().isEmpty()) {
            splitLine(nextLevel, "GIVN", individual.getGivenName());
        }
        //○→2 NICK[Nickname Text] {0:1}
        if (individual.getNickname() != null && !individual.getNickname().isEmpty()) {
            splitLine(nextLevel, "NICK", individual.getNickname());
        }
        //○→2 SPFX[Surname Prefix Text] {0:1}
        if (individual.getSurnPrefix() != null && !individual.getSurnPrefix().isEmpty()) {
            splitLine(nextLevel, "SPFX", individual.getSurnPrefix());
        }
        //○→2 SURN[Surname Text] {0:1}
        if (individual.getSurname() != null && !individual.getSurname().isEmpty()) {
            splitLine(nextLevel, "SURN", individual.getSurname());
        }
        //○→2 NSFX[Name Suffix Text] {0:1}
        if (individual.getNameSuffix() != null && !individual.getNameSuffix().isEmpty()) {
            splitLine(nextLevel, "NSFX", individual.getNameSuffix());
        }

        //Alternative Names
        List<IndividualName> individualNames = individual.getAlternativeNames();
        if (individualNames != null && !individualNames.isEmpty()) {
            for (IndividualName individualName : individualNames) {
                setIndividualName(level, individualName);
            }
        }

        //○→1 SEX[Sex Value] {0:1} :value={M,F,U}
        if (individual.getSex() != null && !individual.getSex().isEmpty()) {
            splitLine(level, "SEX", individual.getSex());
        }

        //○→1 DESC[Phy_description Text] {0:1}
        if (individual.getPhyDescription() != null && !individual.getPhyDescription().isEmpty()) {
            // DESC is added directly, so a multi-line or long description is not split into CONT
            // or CONC lines.
            lines.add(level + " DESC " + individual.getPhyDescription());
        }
    }

    /**
     * Fact lines in GEDCOM format.
     *
     * @param level
     * @param facts
     * @throws SQLException
     */
    private void setFacts(int level, List<Fact> facts) throws SQLException {
        CitationDao citationDao = CitationDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        MediaDao mediaDao = MediaDao.getInstance();
        for (Fact fact : facts) {
            // A fact is skipped only when private facts are excluded and its private flag is 1.
            if (includePrivateFacts || fact.getPrivate().shortValue() != 1) {
                // A fact type with a GEDCOM tag is written under that tag in upper case; otherwise
                // it becomes a generic EVEN with the upper-cased custom type as TYPE.
                if (fact.getFactType() != null && fact.getFactType().getGedcomTag() != null && !fact.getFactType().getGedcomTag().equals("")) {
                    lines.add(level + " " + fact.getFactType().getGedcomTag().toUpperCase());
                    // Recognised dates (flag 1) use the formatted form and others the raw string;
                    // a null value writes no DATE line.
                    splitLine(level + 1, "DATE", ((fact.getRecognisedDate()==1) ? fact.getFormattedDate() : fact.getStringDate()));
                } else {
                    lines.add(level + " EVEN");
                    lines.add((level + 1) + " TYPE " + fact.getCustomType().toUpperCase());
                    splitLine(level + 1, "DATE", ((fact.getRecognisedDate()==1) ? fact.getFormattedDate() : fact.getStringDate()));
                }
                splitLine(level + 1, "PLAC", fact.getPlace());
                // CAUS is written for a non-empty cause unless the fact type id is one of those
                // listed here.
                if (fact.getCause() != null && !fact.getCause().isEmpty() && fact.getFactTypeId() != 0 && fact.getFactTypeId() != 3 && fact.getFactTypeId() != 13 && fact.getFactTypeId() != 19 && fact.getFactTypeId() != 33 && fact.getFactTypeId() != 34) {
                    splitLine(level + 1, "CAUS", fact.getCause());
                }
                // Citations, media links and notes sit one level under the fact, and in selected
                // mode they register their source, media and note ids.
                setCitations(level + 1, citationDao.getRecordsByTypeId("f", fact.getId()));
                if (includeMultimediaLinks) {
                    setMedia(level + 1, mediaDao.getLinkRecordsByTypeId("f", fact.getId()));
                }
                setNotes(level + 1, noteDao.getRecordsByFactId(fact.getId()));
            }
        }
    }

    /**
     * Address lines in GEDCOM format.
     *
     * @param level
     * @param addresses
     * @throws SQLException
     */
    private void setAddresses(int level, List<Address> addresses) throws SQLException {
        NoteDao noteDao = NoteDao.getInstance();

        for (Address address : addresses) {
            // <addressStructure> → n ADDR[Address_Line1 Text] {1:1}
            lines.add(level + " ADDR " + address.getStreetAddress());
            lines.add((level + 1) + " CONT " + address.getCity() + ", " + address.getProvince() + ", " + address.getPostcode());
            lines.add((level + 1) + " CONT " + address.getCountry());

            // set detail addresses
            // +1 ADR1
            splitLine(level + 1, "ADR1", address.getStreetAddress());
            // +1 CITY
            splitLine(level + 1, "CITY", address.getCity());
            // +1 STAE
            splitLine(level + 1, "STAE", address.getProvince());
            // +1 POST
            splitLine(level + 1, "POST", address.getPostcode());
            // +1 CTRY
            splitLine(level + 1, "CTRY", address.getCountry());

            setNotes(level + 1, noteDao.getRecordsByAddressId(address.getId()));

            // non-standard tags
            // +0 PHON
            splitLine(level, "PHON", address.getPhone());
            // +0 FAX
            splitLine(level, "FAX", address.getFax());
            // +0 EMAIL
            splitLine(level, "EMAIL", address.getEmail());
            // +0 WWW
            splitLine(level, "WWW", address.getWebsite());
        }
    }

    /**
     * Citation lines in GEDCOM format.
     *
     * @param level
     * @param citations
     * @throws SQLException
     */
    private void setCitations(int level, List<Citation> citations) throws SQLException {
        NoteDao noteDao = NoteDao.getInstance();
        for (Citation citation : citations) {
            // Registers the cited source so that the source pass writes it in selected mode.
            if (isSelectedIndividuals) {
                sourceDictionary.add(citation.getSourceId());
            }
            //○→1 SOUR @[Sxxx]@ {1:1} :source xref_id
            lines.add(level + " SOUR @S" + citation.getSourceId() + "@");
            //○→2 PAGE[Where_within_Source Text] {0:1} :value xref_id
            splitLine(level + 1, "PAGE", citation.getPage());
            //○→2 DATA {0:1}
            lines.add((level + 1) + " DATA");
            //○→3 TEXT {0:1} {0:M}
            splitLine(level + 2, "TEXT", citation.getText());
            //○→2 QUAY {0:1} :value={0,1,2,3}
            splitLine(level + 1, "QUAY", citation.getQuality());
            //○→2 NOTE {0:M}
            setNotes(level + 1, noteDao.getRecordsByCitationId(citation.getId()));
        }
    }

    /**
     * Note lines in GEDCOM format.
     *
     * @param level
     * @param notes
     */
    private void setNotes(int level, List<Note> notes) {
        CitationDao.getInstance();
        for (Note note : notes) {
            // Writes only a NOTE pointer; the text itself goes into the note record, and in
            // selected mode the id is recorded for the note pass.
            if (!includePrivateNotes && note.getPrivate().shortValue() == 1) {
                continue;
            }
            if (isSelectedIndividuals) {
                noteDictionary.add(note.getId());
            }
            //○→1 NOTE @[Nxxx]@ {0:M} :note Note_Record with Xref_ID
            lines.add(level + " NOTE @N" + note.getId() + "@");
        }
    }

    /**
     * Media lines in GEDCOM format.
     *
     * @param level
     * @param medias
     */
    private void setMedia(int level, List<Media> medias) {
        // Returns early when links are excluded, so no OBJE pointer is written whatever the caller
        // checked.
        if (!includeMultimediaLinks) {
            return;
        }
        NoteDao.getInstance();
        for (Media media : medias) {
            if (isSelectedIndividuals) {
                mediaDictionary.add(media.getId());
            }
            //○→1 OBJE @[Mxxx]@ {0:M} :multimedia Multimedia_Record with Xref_ID
            lines.add(level + " OBJE @M" + media.getId() + "@");
        }
    }

    /**
     * Creates the list of strings of GEDCOM lines corresponding to links to
     * parent and spouses and write them to the List.
     *
     * @throws SQLException
     */
    private void setIndividualFamily(int level, Individual individual) throws SQLException {
        FamilyDao familyDao = FamilyDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();

        // Emits FAMS links for families where this individual is a spouse.
        List<Family> families = familyDao.getRecordsBySpouseId(individual.getId());
        for (Family family : families) {
            if (isSelectedIndividuals) {
                boolean allowed = false;
                // The partner is whichever spouse slot is not this individual. The family is kept
                // if that partner is selected, or otherwise if any of its children is selected,
                // and kept ids go into familyDictionary.
                int spouseId = (family.getSpouse1() == individual.getId()) ? family.getSpouse2() : family.getSpouse1();
                if (spouseId != 0 && individualDictionary.contains(spouseId)) {
                    familyDictionary.add(family.getId());
                    allowed = true;
                } else {
                    List<Child> cs = childDao.getRecordsByFamilyId(family.getId());
                    for (Child child : cs) {
                        int childId = child.getIndiId();
                        if (individualDictionary.contains(childId)) {
                            familyDictionary.add(family.getId());
                            allowed = true;
                            break;
                        }
                    }
                }
                if (!allowed) {
                    continue;
                }
            }
            //○→1 FAMS @[Fxxx]@ {0:M}
            lines.add(level + " FAMS @F" + family.getId() + "@");
        }

        // Emits FAMC links for families where this individual is a child. In selected mode such a
        // family is kept only when one of its spouses is selected, and its id is then added to
        // familyDictionary so the family pass writes it.
        List<Child> children = childDao.getRecordsByIndiId(individual.getId());
        for (Child child : children) {
            if (isSelectedIndividuals) {
                boolean allowed = false;
                Family family = familyDao.getRecordById(child.getFamilyId());
                if (family.getSpouse1() != 0 && individualDictionary.contains(family.getSpouse1())) {
                    familyDictionary.add(child.getFamilyId());
                    allowed = true;
                } else if (family.getSpouse2() != 0 && individualDictionary.contains(family.getSpouse2())) {
                    familyDictionary.add(child.getFamilyId());
                    allowed = true;
                }
                if (!allowed) {
                    continue;
                }
            }
            //○→1 FAMC @[Fxxx]@ {0:M} :family xref_id
            lines.add(level + " FAMC @F" + child.getFamilyId() + "@");
            //○→2 PEDI[pedigree Text] {0:1} :value=birth, adopted or foster
            if (child.getPedigree() != null && !child.getPedigree().isEmpty()) {
                splitLine(level + 1, "PEDI", child.getPedigree());
            }
        }
    }

    /**
     * Write the Header to the List.
     *
     * @throws SQLException
     */
    private void setHeader() throws SQLException {
        // Header lines are fixed text apart from the date, submitter pointer, file name, GEDCOM
        // version, form and character label, which come from fields set before this runs.
        Date date;
        SimpleDateFormat dateFormat;

        //<gedcomHeader> → 0 HEAD {1:1}
        lines.add("0 HEAD");
        lines.add("1 SOUR TreeView");
        //+1 VERS[TreeView_Version] {0:1}
        lines.add("2 VERS 1.3.12");
        //+1 NAME[TreeView_Product_Name] {0:1}
        lines.add("2 NAME TreeView");
        //+1 CORP[product’s_producer] {0:1}
        lines.add("2 CORP Example Heritage Software");
        lines.add("3 ADDR Unit 1");
        lines.add("4 CONT Example House");
        lines.add("4 CONT Exampleton");
        lines.add("4 CONT Example County");
        lines.add("4 CONT UK");
        lines.add("4 CONT AB1 2CD");
        lines.add("3 PHON 01632 960000");
        lines.add("3 WWW www.heritage-software.example");
        //+1 DEST TreeView
        lines.add("1 DEST TreeView");
        //+1 DATE[transmission_date] {0:1}
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        date = new Date();
        lines.add("1 DATE " + dateFormat.format(date));

        //+1 SUBM @[Ixxx]@ {0:1}
        SubmitterDao submitterDao = SubmitterDao.getInstance();
        // Same lookup as setSubmitterRecords, so the pointer appears exactly when the record is
        // written.
        Submitter submitter = submitterDao.getRecordById(1);
        if (submitter != null) {
            lines.add("1 SUBM @1@");
        }
        //+1 FILE[file_name] {0:1}
        lines.add("1 FILE " + fileName);
        //+1 GEDC {1:1}
        lines.add("1 GEDC");
        //+2 VERS[GEDCOM_Version] {1:1}
        lines.add("2 VERS " + version);
        //+2 FORM[GEDCOM_Form (LINEAGE-LINKED)] {1:1}
        lines.add("2 FORM " + form);
        //+1 CHAR[character_set_code] {1:1}
        lines.add("1 CHAR " + character);
    }

    /**
     * Write the Trailer to the List.
     */
    private void setTrailer() {
        //<gedcomTrailer> → 0 TRLR {1:1}
        lines.add("0 TRLR");
    }

    /**
     * Get text line by line by the bypassing String array.
     *
     * @param text
     * @return List&lt;String&gt;
     */
    private List<String> getTextLines(String text) {
        List<String> tempLines = new ArrayList<>();
        // The alternation tries CRLF before LF and CR, so a Windows line break splits once rather
        // than twice.
        String separator = "\\r\\n|\\n|\\r";
        // String.split drops trailing empty pieces, and an empty text yields a single empty piece.
        String[] tempString = text.split(separator);
        for (String tempLine : tempString) tempLines.add(tempLine);
        return tempLines;
    }

    /**
     * split a long line into 70 character length lines and add them to the
     * List.
     *
     * @param level
     * @param tag
     * @param text
     */
    private void splitLine(int level, String tag, String text) {
        // Null text writes nothing, which is why many callers pass fields unchecked; empty text
        // still writes a bare tag line.
        if (text == null) return;
        List<String> tempLines = getTextLines(text);
        int index = 0;
        for (String temp : tempLines) {
            // create a new string builder
            StringBuilder str = new StringBuilder();
            // append levels and tags
            if (index == 0) {
                str.append(level);
                if(tag.length()>0) str.append(" ");
                str.append(tag).append(" ").append(temp);
            } else {
                str.append(level + 1).append(" CONT ").append(temp);
            }
            // Longer lines are cut. For example, a 100 character line with no spaces around
            // position 70 gives its first 70 characters, then a level+1 CONC line holding the
            // remaining 30.
            if (str.toString().length() <= maxLineLength) {
                lines.add(str.toString());
            } else {
                String tempStr = str.toString();
                int cut = splitPoint(tempStr);
                lines.add(tempStr.substring(0, cut));
                tempStr = tempStr.substring(cut);
                // Each CONC line takes up to maxLineLength characters of remaining text after its
                // prefix, so a CONC line can be longer than maxLineLength by the prefix length.
                while (tempStr.length() > 0) {
                    String s = (level + 1) + " CONC ";
                    if (tempStr.length() > maxLineLength) {
                        cut = splitPoint(tempStr);
                        s += tempStr.substring(0, cut);
                        tempStr = tempStr.substring(cut);
                    } else {
                        s += tempStr;
                        tempStr = "";
                    }
                    lines.add(s);
                }
            }
            ++index;
        }
    }

    /**
     * Where to split a line longer than maxLineLength: never next to a space, which readers trim from CONC lines.
     */
    private int splitPoint(String text) {
        // Callers pass only text longer than maxLineLength, so charAt(cut) is in range. The cut
        // moves left while a space touches it, but not down to half the limit; e.g. with a space
        // at index 69 and none at 67 or 68, cut goes 70, 69, 68 and stops, so the next piece
        // starts with a non-space.
        int cut = maxLineLength;
        while (cut > maxLineLength / 2 && (text.charAt(cut - 1) == ' ' || text.charAt(cut) == ' ')) {
            cut--;
        }
        // If every position from 70 down to 36 touches a space, it falls back to cutting at 70.
        return cut > maxLineLength / 2 ? cut : maxLineLength;
    }

    /**
     * set selected individuals.<br>
     * if you set selected individuals, then the writer only contains for the
     * selected individuals.
     *
     * @param selectedIndividuals
     */
    public void setSelectedIndividuals(List<Individual> selectedIndividuals) {
        // Turns on filtered mode and adds the ids to whatever individualDictionary already holds;
        // call before write, since every record pass reads these ids.
        isSelectedIndividuals = true;
        this.selectedIndividuals = selectedIndividuals;
        for (Individual individual : selectedIndividuals) {
            individualDictionary.add(individual.getId());
        }
    }

    /**
     * set include private facts
     *
     * @param includePrivateFacts
     */
    public void setIncludePrivateFacts(boolean includePrivateFacts) {
        this.includePrivateFacts = includePrivateFacts;
    }

    /**
     * Read by setNoteRecords; setNotes reads the field directly.
     */
    public boolean isIncludePrivateNotes() {
        return includePrivateNotes;
    }

    /**
     * set include private Notes
     *
     * @param includePrivateNotes
     */
    public void setIncludePrivateNotes(boolean includePrivateNotes) {
        this.includePrivateNotes = includePrivateNotes;
    }

    /**
     * set include multimedia
     *
     * @param includeMultimediaLinks
     */
    public void setIncludeMultimediaLinks(boolean includeMultimediaLinks) {
        // Governs both media records and every OBJE pointer, so set it before write.
        this.includeMultimediaLinks = includeMultimediaLinks;
    }

    /**
     * If you set individual's data as private to living persons.
     *
     * @param setIndividualPrivate
     */
    public void setSetIndividualPrivate(boolean setIndividualPrivate) {
        // Enables living-person masking in setIndividualRecords; isLiving is consulted only while
        // this is true.
        this.setIndividualPrivate = setIndividualPrivate;
    }

}
