/*
 * Turns a GEDCOM genealogy text file into a tree of Line nodes, then into keyed entity maps and
 * lists of Link records that connect notes, citations, media and repositories to what owns them.
 * The tree is built either in one pass from the path with buildTreeByPath, or by readFile followed
 * by buildTree. Both hang each line under the most recent line one level above it, starting from a
 * root sentinel at level -1. parseTree must run after the tree exists: it sends each level-0
 * record to a load method, and those methods call each other for nested records. All of them write
 * into the shared maps, link lists, errors and warnings, which callers then read through the
 * getters.
 */
package uk.co.milerix.gedcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;

import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Line;
import uk.co.milerix.entities.Link;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

/**
 * One reader holds the state of one import: the line tree, the entity maps and the diagnostics all
 * accumulate in instance fields, and nothing is reset between files except by clearUp.
 */
public class GedcomReader {

  private static final Logger logger = Logger.getLogger(GedcomReader.class.getName());
  /**
   * Charset name from the last getEncoding call, or null when detection failed; buildTreeByPath
   * hands it to Charsets.toCharset, which falls back to the platform default charset for null.
   */
  private String encoding = null;
  /**
   * Raw text lines filled by readFile and consumed by buildTree, which replaces blank entries with
   * null; removeLines discards the list.
   */
  private List<String> lines;
  /**
   * Count of physical lines read, blanks included; buildTreeByPath sets it to 0 when reading
   * fails.
   */
  private int numberOfLines = 0;
  /**
   * Only lines whose first token is not an integer level are recorded here; every unknown tag goes
   * to warnings instead.
   */
  private List<String> errors = new ArrayList<String>();
  private List<String> warnings = new ArrayList<String>();
  /**
   * One-based number of the line being processed, stored in each Line and reused as the map key
   * for records that have no xref. buildTreeByPath resets it, while buildTree carries on from
   * whatever value it holds.
   */
  private int lineNumber = 0;
  /**
   * Maps a tag to its numeric fact type id, kept as a string. containsKey on this map is what
   * decides whether a child line of an individual or family becomes a Fact, and id "0" marks a
   * generic or custom type.
   */
  private Map<String, String> factTypes;
  /**
   * Custom fact types whose type name and sentence are copied into each Fact whose tag matches and
   * whose id is 0.
   */
  private Map<String, FactType> newFactTypes;
  /**
   * The header fields stay as empty strings until loadHeader sees the matching HEAD child lines.
   */
  private String headerSourceName = "";
  private String headerSourceVersion = "";
  private String headerSourceCorp = "";
  private String headerDate = "";
  private String headerChar = "";
  private String headerFile = "";
  private String headerLang = "";
  /**
   * LinkedMap keeps insertion order, so iteration follows file order. Keys are either the @...@
   * xref taken from the file or a line number turned into a string.
   */
  private Map<String, Individual> individuals = new LinkedMap();
  private Map<String, Family> families = new LinkedMap();
  private Map<String, Fact> facts = new LinkedMap();
  private Map<String, Note> notes = new LinkedMap();
  private Map<String, Source> sources = new LinkedMap();
  private Map<String, Repository> repositories = new LinkedMap();
  private Map<String, Media> medias = new LinkedMap();
  private Map<String, Address> addresses = new LinkedMap();
  private Map<String, Citation> citations = new LinkedMap();
  private Map<String, Submitter> submitters = new LinkedMap();
  /**
   * Each Link records the target's temp id, a short code for the owner kind ("i", "f", "m", "n",
   * "c", "fam", "s", "r") and the owner's id.
   */
  private List<Link> noteLinks = new ArrayList<Link>();
  private List<Link> citationLinks = new ArrayList<Link>();
  private List<Link> mediaLinks = new ArrayList<Link>();
  private List<Link> repositoryLinks = new ArrayList<Link>();
  /**
   * Sentinel parent whose children are the level-0 records; findParent stops on it whenever a
   * level-0 line asks for level -1.
   */
  private Line root;

  /**
   * The fact type table has to exist before parseTree, because loadIndividual and loadFamily test
   * tags against it; root gets level -1 so that findParent(root, -1) returns it for every level-0
   * line.
   */
  public GedcomReader() {
    initialiseFactTypes();
    root = new Line();
    root.setLevel(-1);
  }

  /**
   * The custom keys are given id "0" before the fixed list is written, so a fixed entry with the
   * same tag would overwrite it. RESI is not in the fixed list, so it keeps "0" and picks up the
   * custom type "Residence", while BIRT, for example, maps to "7".
   */
  private void initialiseFactTypes() {
    //[0]ekey, [1]etype, [2]default sentence
    if (factTypes == null)
      factTypes = new HashMap<String, String>();

    if (newFactTypes == null) {
      newFactTypes = new HashMap<String, FactType>();
      newFactTypes.put("RESI", new FactType("RESI", "Residence", "resided"));

    }
    factTypes.put("EVEN", "0");
    factTypes.put("_ATTR", "0");
    for (String key : newFactTypes.keySet()) {
      factTypes.put(key, "0");
    }
    factTypes.put("ADOP", "1");
    factTypes.put("ANUL", "2");
    factTypes.put("BAPL", "3");
    factTypes.put("BAPM", "4");
    factTypes.put("BARM", "5");
    factTypes.put("BASM", "6");
    factTypes.put("BIRT", "7");
    factTypes.put("BLES", "8");
    factTypes.put("BURI", "9");
    factTypes.put("CHR", "10");
    factTypes.put("CHRA", "11");
    factTypes.put("CONF", "12");
    factTypes.put("CONL", "13");
    factTypes.put("CREM", "14");
    factTypes.put("DEAT", "15");
    factTypes.put("DIV", "16");
    factTypes.put("DIVF", "17");
    factTypes.put("EMIG", "18");
    factTypes.put("ENDL", "19");
    factTypes.put("FCOM", "20");
    factTypes.put("GRAD", "21");
    factTypes.put("IMMI", "22");
    factTypes.put("MARB", "23");
    factTypes.put("MARC", "24");
    factTypes.put("MARL", "25");
    factTypes.put("MARR", "26");
    factTypes.put("MARS", "27");
    factTypes.put("NATU", "28");
    factTypes.put("ORDI", "29");
    factTypes.put("ORDN", "30");
    factTypes.put("PROB", "31");
    factTypes.put("RETI", "32");
    factTypes.put("SLGC", "33");
    factTypes.put("SLGS", "34");
    factTypes.put("WILL", "35");
    factTypes.put("EDUC", "36");
    factTypes.put("NATI", "37");
    factTypes.put("OCCU", "38");
    factTypes.put("PROP", "39");
    factTypes.put("RELI", "40");
    factTypes.put("CENS", "41");

  }

  /**
   * Detects the charset from the file's bytes and then reads the whole file again by path as text
   * lines in that charset. The local encoding hides the field, so the field is left unchanged. On
   * IOException the error is logged and reported, and the empty list created at the start is
   * returned.
   */
  private List<String> getLines(String path) {
    byte[] buf = new byte[4096];
    FileInputStream fis = null;
    java.util.List<String> readLines = new ArrayList<String>();
    try {
      fis = new FileInputStream(path);
      UniversalDetector detector = new UniversalDetector(null);

      int nread;
      // Bytes are fed in 4096-byte chunks until the detector says it is done or the stream ends,
      // so a confident detector may see only the first part of the file.
      while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
        detector.handleData(buf, 0, nread);
      }
      detector.dataEnd();

      String encoding = detector.getDetectedCharset();
      if (encoding != null) {
        System.out.println("Detected encoding = " + encoding);
      } else {
        System.out.println("No encoding detected.");
      }

      detector.reset();

      // When no charset was detected, encoding is null and FileUtils.readLines uses the platform
      // default charset.
      readLines = FileUtils.readLines(new File(path), encoding);
    } catch (IOException ex) {
      logger.log(Level.SEVERE, "Failed to read lines", ex);
      // Report to server
      NetworkUtils.reportError(ex, false);
    } finally {
      IOUtils.closeQuietly(fis);
    }

    return readLines;

  }

  /**
   * Stores the detected charset name in the field for buildTreeByPath; the field stays null when
   * detection fails or an IOException occurs.
   */
  public void getEncoding(String path) {
    // Cleared first so that a failed detection cannot leave the previous file's charset in place.
    encoding = null;
    byte[] buf = new byte[4096];
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(path);
      UniversalDetector detector = new UniversalDetector(null);

      int nread;
      while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
        detector.handleData(buf, 0, nread);
      }
      detector.dataEnd();

      encoding = detector.getDetectedCharset();
      if (encoding != null) {
        System.out.println("Detected encoding = " + encoding);
      } else {
        System.out.println("No encoding detected.");
      }

      detector.reset();
    } catch (IOException ex) {
      logger.log(Level.SEVERE, "Failed to get encoding", ex);

    } finally {
      IOUtils.closeQuietly(fis);
    }
  }

  /**
   * Must run before buildTree, which walks the lines list; the count includes blank lines.
   */
  public void readFile(String path) {
    lines = getLines(path);
    numberOfLines = lines.size();
  }

  /**
   * Streaming alternative to readFile plus buildTree: it reads line by line with the detected
   * charset and never keeps the whole file as a list.
   */
  public void buildTreeByPath(String path) {
    getEncoding(path);
    lineNumber = 0;
    File file = new File(path);
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      // A null encoding from failed detection turns into the platform default charset here.
      InputStreamReader streamReader = new InputStreamReader(in, Charsets.toCharset(encoding));
      BufferedReader reader = new BufferedReader(streamReader);
      String line = reader.readLine(); // Read first line.
      while (line != null) {
        lineNumber++;
        // Trim whitespace, line feed, carrage return, and tabs and BOM hack
        line = line.trim().replaceAll("[\n\r]", "").replace("\uFEFF", "");
        if (!line.isEmpty() && !line.matches("^\\s*$")) {

          String tag = "";
          String id = "";
          String data = "";
          // tokenize on space characters
          String[] tokens = line.split(" ");
          // extract level (first token must be an int)
          int level;
          try {
            // The next line has to be read before continue, because the while loop only advances
            // at its bottom; without that read the same bad line would be retried forever.
            level = Integer.parseInt(tokens[0]);
          } catch (NumberFormatException nfe) {
            logger.log(Level.WARNING, "Line " + lineNumber + ": Cannot handle line level", nfe);
            errors.add("Line " + lineNumber + ": Cannot handle line level");
            line = reader.readLine(); // Read next line.
            continue;
          }
          // A line with only a level token leaves tag, id and data empty, while two tokens give a
          // tag with no data.
          if (tokens.length == 2) {
            tag = tokens[1];
          } else if (tokens.length >= 3) {
            //[1]@123@ [2]INDI or [1]REFN [2]123
            if (tokens[1].startsWith("@") && tokens[1].endsWith("@")) {
              tag = tokens[2];
              id = tokens[1];
              // Data is whatever remains after the leading tokens are stripped, so inner spacing
              // in the value is kept; for "0 @N1@ NOTE Some text" it becomes "Some text".
              data = line.replaceAll("^" + tokens[0] + " " + tokens[1] + " " + tokens[2], "");
              data = data.replaceAll("^\\s+", ""); // Remove leading space
            } else {
              tag = tokens[1];
              data = line.replaceAll("^" + tokens[0] + " " + tag, "");
              data = data.replaceAll("^\\s+", "");
            }
          }

          // PHON, FAX, etc. a child of the previous line, so increase the level if need 
          if (!Utils.pregMatch(" " + tag + " ", " PHON FAX EMAIL WWW ").isEmpty()) {
            // Moves the line one level deeper, so "1 PHON 123" that follows "1 ADDR ..." becomes
            // level 2 and attaches to the most recent level-1 line, where loadAddress reads it.
            level++;
          }
          Line child = new Line(lineNumber, level, tag, data, id);
          // The parent is always the most recent line one level up, which follows from findParent
          // walking only last children.
          Line parent = findParent(root, level - 1);
          // Links run both ways: load methods walk children, and unknownTag climbs parents to
          // describe where a tag sits.
          parent.getChildren().add(child);
          child.setParent(parent);
        }
        line = reader.readLine(); // Read next line.      
      }
      // Counts every physical line read, including blank ones.
      numberOfLines = lineNumber;
    } catch (Exception ex) {
      // Any failure sets the count to zero, but lines already attached stay under root.
      numberOfLines = 0;
      logger.log(Level.SEVERE, "Failed to read lines", ex);
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

  /**
   * Same tokenising and attaching as buildTreeByPath, but over the list from readFile, which must
   * have run first. Blank entries are set to null in that list.
   */
  public void buildTree() {
    for (int index = 0; index < lines.size(); index++) {
      String line = lines.get(index);
      lineNumber++;
      // Trim whitespace, line feed, carrage return, and tabs and BOM hack
      line = line.trim().replaceAll("[\n\r]", "").replace("\uFEFF", "");
      if (!line.isEmpty() && !line.matches("^\\s*$")) {
        String tag = "";
        String id = "";
        String data = "";
        // tokenize on space characters
        String[] tokens = line.split(" ");
        // extract level (first token must be an int)
        int level;
        try {
          level = Integer.parseInt(tokens[0]);
        } catch (NumberFormatException nfe) {
          logger.log(Level.WARNING, "Line " + lineNumber + ": Cannot handle line level", nfe);
          errors.add("Line " + lineNumber + ": Cannot handle line level");
          // Inside the indexed for loop, continue moves on to the next entry, so no explicit read
          // is needed here.
          continue;
        }
        if (tokens.length == 2) {
          tag = tokens[1];
        } else if (tokens.length >= 3) {
          //[1]@123@ [2]INDI or [1]REFN [2]123
          if (tokens[1].startsWith("@") && tokens[1].endsWith("@")) {
            tag = tokens[2];
            id = tokens[1];
            data = line.replaceAll("^" + tokens[0] + " " + tokens[1] + " " + tokens[2], "");
            data = data.replaceAll("^\\s+", ""); // Remove leading space
          } else {
            tag = tokens[1];
            data = line.replaceAll("^" + tokens[0] + " " + tag, "");
            data = data.replaceAll("^\\s+", "");
          }
        }

        // PHON, FAX, etc. a child of the previous line, so increase the level if need 
        if (!Utils.pregMatch(" " + tag + " ", " PHON FAX EMAIL WWW ").isEmpty()) {
          level++;
        }
        Line child = new Line(lineNumber, level, tag, data, id);
        Line parent = findParent(root, level - 1);
        parent.getChildren().add(child);
        child.setParent(parent);
        if (index % 100000 == 0) {
        }
      } else {
        // A blank line leaves a null slot in lines rather than being removed, so indexes still
        // match the file.
        line = null;
        lines.set(index, null);
      }
    }
  }

  /**
   * Descends only through each node's last child until it reaches a node at the requested level.
   * With root, "0 INDI" and "1 BIRT", a level-2 line asks for level 1: root and INDI do not match,
   * the descent reaches BIRT, and BIRT is returned. If no node at that level exists, such as "3 X"
   * right after "0 INDI", the deepest last node is returned, here INDI.
   */
  private Line findParent(Line line, int level) {
    if (line.getLevel() == level) {
      return line;
    }

    Line lastChild = null;
    List<Line> children = line.getChildren();
    int size = children.size();
    if (size == 0) {
      return line;
    } else {
      lastChild = children.get(size - 1);
      if (lastChild.getLevel() == level) {
        return lastChild;
      }
      return findParent(lastChild, level);
    }
  }

  /**
   * Handles each level-0 record in file order; TRLR is accepted silently and any other unlisted
   * top-level tag becomes a warning.
   */
  public void parseTree() {
    for (Line child : root.getChildren()) {
      String tag = child.getTag();

      if ("HEAD".equals(tag)) {
        loadHeader(child);
      } else if ("SUBM".equals(tag)) {
        loadSubmitter(child);
      } else if ("INDI".equals(tag)) {
        loadIndividual(child);
      } else if ("FAM".equals(tag)) {
        loadFamily(child);
      } else if ("NOTE".equals(tag)) {
        loadNote(child);
      } else if ("SOUR".equals(tag)) {
        loadSource(child);
      } else if ("REPO".equals(tag)) {
        loadRepository(child);
      } else if ("OBJE".equals(tag)) {
        loadMultimedia(child);
      } else if ("TRLR".equals(tag)) {
      } else {
        unknownTag(child);
      }
      child.removeAll();
    }

  }

  /**
   * Copies the header values into fields. GEDC and DEST children are accepted without being
   * stored, and a SUBM pointer goes through loadSubmitter, so it shares the Submitter with the
   * top-level record of the same xref.
   */
  private void loadHeader(Line line) {
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("SOUR".equals(tag)) {
        for (Line c : child.getChildren()) {
          if ("VERS".equals(c.getTag())) {
            headerSourceVersion = c.getData();
          } else if ("NAME".equals(c.getTag())) {
            headerSourceName = c.getData();
          } else if ("CORP".equals(c.getTag())) {
            headerSourceCorp = c.getData();
          }
        }
      } else if ("DATE".equals(tag)) {
        headerDate = child.getData();
      } else if ("CHAR".equals(tag)) {
        headerChar = child.getData();
      } else if ("FILE".equals(tag)) {
        headerFile = child.getData();
      } else if ("LANG".equals(tag)) {
        headerLang = child.getData();
      } else if ("GEDC".equals(tag)) {
        for (Line c : child.getChildren()) {
          if ("VERS".equals(c.getTag())) {
          } else if ("FORM".equals(c.getTag())) {
          }
        }
      } else if ("DEST".equals(tag)) {
      } else if ("SUBM".equals(tag)) {
        loadSubmitter(child);
      } else {
        unknownTag(child);
      }
    }
  }

  private Submitter loadSubmitter(Line line) {
    Submitter submitter = null;
    String tempId;
    if (!line.getData().isEmpty() && line.getData().matches("\\@.*\\@")) {
      if (submitters.containsKey(line.getData())) {
        submitter = submitters.get(line.getData());
      } else {
        submitter = new Submitter();
        submitters.put(line.getData(), submitter);
      }
      tempId = line.getData();
    } else {
      if (line.getId() != null && !line.getId().isEmpty()) {
        if (submitters.containsKey(line.getId())) {
          submitter = submitters.get(line.getId());
        } else {
          submitter = new Submitter();
          submitters.put(line.getId(), submitter);
        }
        tempId = line.getId();
      } else {
        submitter = new Submitter();
        submitters.put(Integer.toString(line.getLineNumber()), submitter);
        tempId = Integer.toString(line.getLineNumber());
      }
    }
    submitter.setTempId(tempId);
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("NAME".equals(tag)) {
        submitter.setName(child.getData());
      } else if ("ADDR".equals(tag)) {
        // The address goes into the addresses map, and the submitter keeps only its key.
        Address address = loadAddress(child);
        submitter.setTempAddressId(address.getTempId());
      } else {
        unknownTag(child);
      }
    }
    return submitter;
  }

  private void loadSubmission(Line line) {
  }

  /**
   * The first NAME line fills the Individual itself, and each later NAME line builds an
   * IndividualName that is passed on as an alternative name. The individual is stored under its
   * xref only after all its child lines are handled.
   */
  private void loadIndividual(Line line) {
    Individual individual = new Individual();
    int numberOfName = 0;
    for (Line child : line.getChildren()) {
      String tag = child.getTag();

      if ("NAME".equals(tag)) {
        IndividualName individualName = null;
        // An IndividualName exists only from the second name onward, so every setter below is
        // chosen by numberOfName to avoid touching a null object.
        if (numberOfName > 0) {
          individualName = new IndividualName();
        }
        String surname = "";
        String givenName = "";
        String nameSuffix = "";
        for (Line c : child.getChildren()) {
          tag = c.getTag();
          if ("NPFX".equals(tag)) {
            if (numberOfName > 0) {
              individualName.setNamePrefix(c.getData());
            } else {
              individual.setNamePrefix(c.getData());
            }
          } else if ("GIVN".equals(tag)) {
            givenName = c.getData();
            if (numberOfName > 0) {
              individualName.setGivenName(c.getData());
            } else {
              individual.setGivenName(c.getData());
            }
          } else if ("NICK".equals(tag)) {
            if (numberOfName > 0) {
              individualName.setNickname(c.getData());
            } else {
              individual.setNickname(c.getData());
            }
          } else if ("SPFX".equals(tag)) {
            if (numberOfName > 0) {
              individualName.setSurnPrefix(c.getData());
            } else {
              individual.setSurnPrefix(c.getData());
            }
          } else if ("SURN".equals(tag)) {
            surname = c.getData();
            if (numberOfName > 0) {
              individualName.setSurname(c.getData());
            } else {
              individual.setSurname(c.getData());
            }
          } else if ("NSFX".equals(tag)) {
            nameSuffix = c.getData();
            if (numberOfName > 0) {
              individualName.setNameSuffix(c.getData());
            } else {
              individual.setNameSuffix(c.getData());
            }
          } else {
            unknownTag(c);
          }
        }

        // If no GIVN child was given, the text before the first "/" is used: "John /Smith/ Jr"
        // gives "John", while "/Smith/" gives an empty given name.
        if (givenName.isEmpty()) {
          String[] parts = child.getData().split("/");
          if (parts.length > 0) {
            givenName = parts[0].trim();
            if (numberOfName > 0) {
              individualName.setGivenName(givenName);
            } else {
              individual.setGivenName(givenName);
            }
          }
        }

        // If no SURN child was given, the surname is taken from the slash-delimited part of the
        // NAME value, with any slashes removed.
        if (surname.isEmpty()) {
          List<String> result = Utils.pregMatch("/(.*)/", child.getData().trim());
          if (!result.isEmpty()) {
            surname = result.get(0).replaceAll("/", "");
            if (numberOfName > 0) {
              individualName.setSurname(surname);
            } else {
              individual.setSurname(surname);
            }
          }
        }

        // A suffix is derived only when the value splits into exactly three parts: "John /Smith/
        // Jr" gives "Jr", but "John /Smith/" splits into two parts and gives none.
        if (nameSuffix.isEmpty()) {
          String[] parts = child.getData().split("/");
          if (parts.length == 3) {
            nameSuffix = parts[2].trim();
            if (numberOfName > 0) {
              individualName.setNameSuffix(nameSuffix);
            } else {
              individual.setNameSuffix(nameSuffix);
            }
          }
        }
        if (numberOfName > 0) {
          individualName.setName(child.getData());
          individual.setAlternativeNames(individualName);
        } else {
          individual.setName(child.getData());
        }
        numberOfName++;
      } else if ("SEX".equals(tag)) {
        individual.setSex(child.getData());
      } else if ("ADDR".equals(tag)) {
        Address address = loadAddress(child);
        // The address is stored under its line number and linked back to this individual through
        // the individual's xref.
        address.setTempIndiId(line.getId());
      } else if (factTypes.containsKey(tag)) {
        // Any tag in factTypes becomes a Fact, including EVEN, _ATTR and RESI. The Fact's temp id
        // is then replaced by the owner's xref, while the facts map and the "f" links still use
        // the event's line number.
        Fact fact = loadEvent(child);
        fact.setLinkType("i");
        fact.setTempId(line.getId());
      } else if ("NOTE".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "i", line.getId()));
      } else if ("OBJE".equals(tag)) {
        Media media = loadMultimedia(child);
        mediaLinks.add(new Link(media.getTempId(), "i", line.getId()));
      } else if ("SOUR".equals(tag)) {
        Citation citation = loadCitation(child);
        citationLinks.add(new Link(citation.getTempId(), "i", line.getId()));
      } else if ("ALIA".equals(tag)) {
        // Several ALIA lines are joined with ", ".
        individual.setAlias(!individual.getAlias().isEmpty() ? individual.getAlias() + ", " + child.getData() : child.getData());
      } else if ("FAMS".equals(tag)) {
        // A placeholder Family is created when this individual points to a family not seen yet, so
        // FAMS and FAMC work in any record order; the individual's xref is added as a parent.
        if (!families.containsKey(child.getData())) {
          families.put(child.getData(), new Family());
        }
        Family family = families.get(child.getData());
        family.addParent(line.getId());

      } else if ("FAMC".equals(tag)) {
        if (!families.containsKey(child.getData())) {
          families.put(child.getData(), new Family());
        }
        Family family = families.get(child.getData());
        // A child starts with pedigree "birth", and a PEDI line under FAMC replaces it.
        Child ch = new Child(line.getId(), "birth");
        for (Line c : child.getChildren()) {
          tag = c.getTag();
          if ("PEDI".equals(tag)) {
            ch.setPedigree(c.getData());
          } else {
            unknownTag(c);
          }
        }

        family.addChild(ch);

      } else {
        unknownTag(child);
      }

    }
    individuals.put(line.getId(), individual);
  }

  /**
   * Each ADDR line gives a new Address keyed by its own line number, so repeated addresses are
   * never merged. ADR1 replaces the street text, ADR2 is appended only when the street is already
   * non-empty, CONC joins without a separator and CONT joins with a newline: "1 ADDR 1 High St"
   * with "2 CONT Town" gives "1 High St\nTown".
   */
  private Address loadAddress(Line line) {
    String tempId = Integer.toString(line.getLineNumber());
    Address address = new Address();
    address.setStreetAddress(line.getData());
    for (Line child : line.getChildren()) {
      String tag = child.getTag();

      if ("ADR1".equals(tag)) {
        address.setStreetAddress(child.getData());
      } else if ("ADR2".equals(tag)) {
        if (!address.getStreetAddress().isEmpty()) {
          address.setStreetAddress(address.getStreetAddress() + " " + child.getData());
        }
      } else if ("CITY".equals(tag)) {
        address.setCity(child.getData());
      } else if ("STAE".equals(tag)) {
        address.setProvince(child.getData());
      } else if ("POST".equals(tag)) {
        address.setPostcode(child.getData());
      } else if ("CTRY".equals(tag)) {
        address.setCountry(child.getData());
      } else if ("PHON".equals(tag)) {
        address.setPhone(child.getData());
      } else if ("FAX".equals(tag)) {
        address.setFax(child.getData());
      } else if ("EMAIL".equals(tag)) {
        address.setEmail(child.getData());
      } else if ("WWW".equals(tag)) {
        address.setWebsite(child.getData());
      } else if ("CONC".equals(tag)) {
        if (address.getStreetAddress().isEmpty()) {
          address.setStreetAddress(child.getData());
        } else {
          address.setStreetAddress(address.getStreetAddress() + "" + child.getData());
        }
      } else if ("CONT".equals(tag)) {
        if (address.getStreetAddress().isEmpty()) {
          address.setStreetAddress(child.getData());
        } else {
          address.setStreetAddress(address.getStreetAddress() + "\n" + child.getData());
        }
      } else {
        unknownTag(child);
      }

    }
    address.setTempId(tempId);
    addresses.put(tempId, address);
    return address;
  }

  /**
   * Callers check factTypes.containsKey first, so the parse here always finds an entry. The fact
   * is keyed by its line number, and that same key is what the "f" links of its notes, media and
   * citations carry.
   */
  private Fact loadEvent(Line line) {
    String tempFactId = Integer.toString(line.getLineNumber());
    Fact fact = new Fact();
    String gedTag = line.getTag();
    int factTypeId = Integer.parseInt(factTypes.get(gedTag));
    fact.setFactTypeId(factTypeId);

    // Only a tag that maps to id 0 and is also in newFactTypes gets the default type and sentence.
    // EVEN and _ATTR get id 0 but no defaults, and a later TYPE child replaces the type in every
    // case.
    if (factTypeId == 0 && newFactTypes.containsKey(gedTag)) {
      FactType factType = newFactTypes.get(gedTag);
      fact.setCustomTag(gedTag);
      fact.setCustomType(factType.getFtype());
      fact.setCustomSentence(factType.getSentence());
    }
    fact.setDetails(line.getData());
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("TYPE".equals(tag)) {
        fact.setCustomType(child.getData());
      } else if ("DATE".equals(tag)) {
        fact.setStringDate(child.getData());
      } else if ("PLAC".equals(tag) || "ADDR".equals(tag)) {

        if ("ADDR".equals(tag)) {
          Address address = loadAddress(child);
          // Address text goes before any place already gathered and PLAC text goes after it, so "2
          // PLAC London" followed by "2 ADDR 1 High St" gives "1 High St, London".
          fact.setPlace(address.getStreetAddress() + (fact.getPlace() != null && !fact.getPlace().isEmpty() ? ", " + fact.getPlace() : ""));
        } else {
          fact.setPlace((fact.getPlace() != null && !fact.getPlace().isEmpty() ? fact.getPlace() + ", " : "") + child.getData());
        }
      } else if ("OBJE".equals(tag)) {
        Media media = loadMultimedia(child);
        mediaLinks.add(new Link(media.getTempId(), "f", tempFactId));
      } else if ("NOTE".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "f", tempFactId));
      } else if ("SOUR".equals(tag)) {
        Citation citation = loadCitation(child);
        citationLinks.add(new Link(citation.getTempId(), "f", tempFactId));
      } else if ("CAUS".equals(tag)) {
        fact.setCause(child.getData());
      } else if ("CONC".equals(tag)) {
        if (fact.getDetails().isEmpty()) {
          fact.setDetails(child.getData());
        } else {
          fact.setDetails(fact.getDetails() + "" + child.getData());
        }
      } else if ("CONT".equals(tag)) {
        if (fact.getDetails().isEmpty()) {
          fact.setDetails(child.getData());
        } else {
          fact.setDetails(fact.getDetails() + "\n" + child.getData());
        }
      } else {
        unknownTag(child);
      }
    }
    facts.put(tempFactId, fact);
    return fact;
  }

  /**
   * Uses the same pointer, xref or line-number key choice as loadSubmitter. TITL, FORM and note or
   * date lines are read both directly under the media line and under FILE or _FILE, and the later
   * value wins. Formats are lower-cased.
   */
  private Media loadMultimedia(Line line) {
    Media media = null;
    String tempId;
    if (!line.getData().isEmpty() && line.getData().matches("\\@.*\\@")) {
      if (medias.containsKey(line.getData())) {
        media = medias.get(line.getData());
      } else {
        media = new Media();
        medias.put(line.getData(), media);
      }
      tempId = line.getData();
    } else {
      if (line.getId() != null && !line.getId().isEmpty()) {
        if (medias.containsKey(line.getId())) {
          media = medias.get(line.getId());
        } else {
          media = new Media();
          medias.put(line.getId(), media);
        }
        tempId = line.getId();
      } else {
        media = new Media();
        medias.put(Integer.toString(line.getLineNumber()), media);
        tempId = Integer.toString(line.getLineNumber());
      }
    }
    media.setTempId(tempId);
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("FORM".equals(tag)) {
        media.setFormat(child.getData().toLowerCase());
      } else if ("TITL".equals(tag)) {
        media.setTitle(child.getData());
      } else if ("FILE".equals(tag) || "_FILE".equals(tag)) {
        media.setAddress(child.getData());
        for (Line c : child.getChildren()) {
          tag = c.getTag();
          if ("TITL".equals(tag)) {
            media.setTitle(c.getData());
          } else if ("FORM".equals(tag)) {
            media.setFormat(c.getData().toLowerCase());
          } else if ("NOTE".equals(tag) || "_NOTE".equals(tag) || "TEXT".equals(tag)) {
            Note note = loadNote(c);
            note.setIsReferenced(true);
            noteLinks.add(new Link(note.getTempId(), "m", tempId));
          } else if ("DATE".equals(tag) || "_DATE".equals(tag)) {
            media.setStringDate(c.getData());
          } else {
            unknownTag(c);
          }
        }
      } else if ("NOTE".equals(tag) || "_NOTE".equals(tag) || "TEXT".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "m", tempId));
      } else if ("DATE".equals(tag) || "_DATE".equals(tag)) {
        media.setStringDate(child.getData());
      } else {
        unknownTag(child);
      }
    }

    return media;
  }

  private Note loadNote(Line line) {
    Note note = null;
    String tempNoteId;
    if (!line.getData().isEmpty() && line.getData().matches("\\@.*\\@")) {
      if (notes.containsKey(line.getData())) {
        note = notes.get(line.getData());
      } else {
        note = new Note();
        notes.put(line.getData(), note);
      }
      tempNoteId = line.getData();
    } else {
      if (line.getId() != null && !line.getId().isEmpty()) {
        if (notes.containsKey(line.getId())) {
          note = notes.get(line.getId());
        } else {
          note = new Note();
          notes.put(line.getId(), note);
        }
        tempNoteId = line.getId();

        note.setText(line.getData());
      } else {
        note = new Note();
        notes.put(Integer.toString(line.getLineNumber()), note);
        tempNoteId = Integer.toString(line.getLineNumber());
        note.setText(line.getData());
      }
    }
    note.setTempId(tempNoteId);
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("CONC".equals(tag)) {
        if (note.getText().isEmpty()) {
          note.setText(child.getData());
        } else {
          note.setText(note.getText() + "" + child.getData());
        }
      } else if ("CONT".equals(tag)) {
        if (note.getText().isEmpty()) {
          note.setText(child.getData());
        } else {
          note.setText(note.getText() + "\n" + child.getData());
        }
      } else if ("SOUR".equals(tag)) {
        Citation citation = loadCitation(child);
        citationLinks.add(new Link(citation.getTempId(), "n", tempNoteId));
      } else {
        unknownTag(child);
      }
    }

    return note;
  }

  /**
   * Every SOUR line gives a new Citation keyed by its line number. A pointer value shares the
   * Source of that xref, with PAGE, QUAY, DATA/TEXT and NOTE read. An inline value instead creates
   * a Source titled "Unlinked" under the same line-number key, with CONC, CONT, TEXT and NOTE
   * read.
   */
  private Citation loadCitation(Line line) {
    String tempId = Integer.toString(line.getLineNumber());
    Citation citation = new Citation();
    Source source = null;
    if (!line.getData().isEmpty() && line.getData().matches("\\@.*\\@")) {
      if (sources.containsKey(line.getData())) {
        source = sources.get(line.getData());
      } else {
        source = new Source();
        sources.put(line.getData(), source);
      }
      source.setTempId(line.getData());
      citation.setSource(source);
      for (Line child : line.getChildren()) {
        String tag = child.getTag();
        if ("PAGE".equals(tag)) {
          citation.setPage(child.getData());
        } else if ("QUAY".equals(tag)) {
          citation.setQuality(child.getData());
        } else if ("DATA".equals(tag)) {
          for (Line c : child.getChildren()) {
            tag = c.getTag();
            if ("TEXT".equals(tag)) {
              citation.setText(c.getData());
              for (Line c2 : c.getChildren()) {
                tag = c2.getTag();
                if ("CONC".equals(tag)) {
                  if (citation.getText().isEmpty()) {
                    citation.setText(c2.getData());
                  } else {
                    citation.setText(citation.getText() + "" + c2.getData());
                  }
                } else if ("CONT".equals(tag)) {
                  if (citation.getText().isEmpty()) {
                    citation.setText(c2.getData());
                  } else {
                    citation.setText(citation.getText() + "\n" + c2.getData());
                  }
                } else {
                  unknownTag(c2);
                }
              }
            } else {
              unknownTag(c);
            }
          }
        } else if ("NOTE".equals(tag)) {
          Note note = loadNote(child);
          note.setIsReferenced(true);
          noteLinks.add(new Link(note.getTempId(), "c", tempId));
        } else {
          unknownTag(child);
        }
      }

    } else {
      source = new Source();
      source.setTitle("Unlinked");
      sources.put(tempId, source);
      source.setTempId(tempId);
      citation.setSource(source);
      citation.setDetails(line.getData());
      for (Line child : line.getChildren()) {
        String tag = child.getTag();
        if ("CONC".equals(tag)) {
          if (citation.getDetails().isEmpty()) {
            citation.setDetails(child.getData());
          } else {
            citation.setDetails(citation.getDetails() + "" + child.getData());
          }
        } else if ("CONT".equals(tag)) {
          if (citation.getDetails().isEmpty()) {
            citation.setDetails(child.getData());
          } else {
            citation.setDetails(citation.getDetails() + "\n" + child.getData());
          }
        } else if ("TEXT".equals(tag)) {
          citation.setText(child.getData());
          for (Line c : child.getChildren()) {
            tag = c.getTag();
            if ("CONC".equals(tag)) {
              if (citation.getText().isEmpty()) {
                citation.setText(c.getData());
              } else {
                citation.setText(citation.getText() + "" + c.getData());
              }
            } else if ("CONT".equals(tag)) {
              if (citation.getText().isEmpty()) {
                citation.setText(c.getData());
              } else {
                citation.setText(citation.getText() + "\n" + c.getData());
              }
            } else {
              unknownTag(c);
            }
          }
        } else if ("NOTE".equals(tag)) {
          Note note = loadNote(child);
          note.setIsReferenced(true);
          noteLinks.add(new Link(note.getTempId(), "c", tempId));
        } else {
          unknownTag(child);
        }
      }
      // Set after the loop so that the source text includes every CONC and CONT continuation of
      // the inline citation.
      source.setText(citation.getDetails());
    }
    citation.setTempId(tempId);
    citations.put(tempId, citation);
    return citation;
  }

  /**
   * Joins the line's value with its continuations, CONC with no separator and CONT with a newline.
   * "1 TITL Parish" with "2 CONC  records" gives "Parish records".
   */
  private String loadText(Line line) {
    String text = "";
    text = line.getData();
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("CONC".equals(tag)) {
        if (text.isEmpty()) {
          text = child.getData();
        } else {
          text = text + "" + child.getData();
        }
      } else if ("CONT".equals(tag)) {
        if (text.isEmpty()) {
          text = child.getData();
        } else {
          text = text + "\n" + child.getData();
        }
      } else {
        unknownTag(child);
      }
    }
    return text;
  }

  /**
   * Reuses a Family already created by an individual's FAMS or FAMC, or registers a new one under
   * this record's xref. Events, citations and notes are attached with owner code "fam".
   */
  private void loadFamily(Line line) {
    boolean isNew = false;
    Family family = null;
    if (families.containsKey(line.getId())) {
      family = families.get(line.getId());
    } else {
      isNew = true;
      family = new Family();
      families.put(line.getId(), family);
    }
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("HUSB".equals(tag) || "WIFE".equals(tag)) {
        // Members are taken from HUSB, WIFE and CHIL only for a family first seen here, and only
        // for individuals already loaded. A family that already exists got its members from the
        // individuals' FAMS and FAMC lines, so skipping here prevents adding them twice.
        if (isNew && individuals.containsKey(child.getData())) {
          family.addParent(child.getData());
        }
      } else if ("CHIL".equals(tag)) {
        if (isNew && individuals.containsKey(child.getData())) {
          Child ch = new Child(child.getData(), "birth");
          family.addChild(ch);
        }
      } else if ("SOUR".equals(tag)) {
        Citation citation = loadCitation(child);
        citationLinks.add(new Link(citation.getTempId(), "fam", line.getId()));
      } else if ("NOTE".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "fam", line.getId()));
      } else if (factTypes.containsKey(tag)) {
        Fact fact = loadEvent(child);
        fact.setLinkType("fam");
        fact.setTempId(line.getId());
      } else {
        unknownTag(child);
      }
    }
  }

  /**
   * Called only for level-0 records, so there is no pointer branch. A Source already created by a
   * citation pointer with the same xref gets its fields filled in place, and the title defaults to
   * the xref until a TITL line replaces it.
   */
  private void loadSource(Line line) {
    Source source = null;
    String tempId;
    if (line.getId() != null && !line.getId().isEmpty()) {
      if (sources.containsKey(line.getId())) {
        source = sources.get(line.getId());
      } else {
        source = new Source();
        sources.put(line.getId(), source);
      }
      tempId = line.getId();
      source.setTitle(tempId);
    } else {
      source = new Source();
      sources.put(Integer.toString(line.getLineNumber()), source);
      tempId = Integer.toString(line.getLineNumber());
    }
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("TITL".equals(tag)) {
        source.setTitle(loadText(child));
      } else if ("PUBL".equals(tag)) {
        source.setPublication(loadText(child));
      } else if ("TEXT".equals(tag)) {
        source.setText(loadText(child));
      } else if ("ABBR".equals(tag)) {
        source.setAbbreviation(child.getData());
      } else if ("AUTH".equals(tag)) {
        source.setAuthor(loadText(child));
      } else if ("REFN".equals(tag)) {
        source.setReferenceNumber(child.getData());

      } else if ("REPO".equals(tag)) {
        Repository repository = loadRepository(child);
        repositoryLinks.add(new Link(repository.getTempId(), "s", tempId));
      } else if ("NOTE".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "s", tempId));
      } else {
        unknownTag(child);
      }
    }
  }

  /**
   * Reached both from a top-level REPO record and from a REPO pointer under a source, and uses the
   * same three-way key choice so that both resolve to one Repository.
   */
  private Repository loadRepository(Line line) {
    Repository repository = null;
    String tempId;
    if (!line.getData().isEmpty() && line.getData().matches("\\@.*\\@")) {
      if (repositories.containsKey(line.getData())) {
        repository = repositories.get(line.getData());
      } else {
        repository = new Repository();
        repositories.put(line.getData(), repository);
      }
      tempId = line.getData();
    } else {
      if (line.getId() != null && !line.getId().isEmpty()) {
        if (repositories.containsKey(line.getId())) {
          repository = repositories.get(line.getId());
        } else {
          repository = new Repository();
          repositories.put(line.getId(), repository);
        }
        tempId = line.getId();
      } else {
        repository = new Repository();
        repositories.put(Integer.toString(line.getLineNumber()), repository);
        tempId = Integer.toString(line.getLineNumber());
      }
    }
    repository.setTempId(tempId);
    for (Line child : line.getChildren()) {
      String tag = child.getTag();
      if ("NAME".equals(tag)) {
        repository.setName(child.getData());
      } else if ("ADDR".equals(tag)) {
        Address address = loadAddress(child);
        repository.setTempAddressId(address.getTempId());
      } else if ("NOTE".equals(tag)) {
        Note note = loadNote(child);
        note.setIsReferenced(true);
        noteLinks.add(new Link(note.getTempId(), "r", tempId));
      } else {
        unknownTag(child);
      }
    }
    return repository;
  }

  private void unknownTag(Line line) {
    StringBuilder sb = new StringBuilder("Line " + line.getLineNumber() + ": Cannot handle tag ");
    sb.append(line.getTag());
    Line temp = line;
    while (temp.getParent() != null) {
      temp = temp.getParent();
      if (temp.getTag() == null) {
        continue;
      }
      sb.append(", child of ").append(temp.getTag());
      if (temp.getId() != null) {
        sb.append(" ").append(temp.getId());
      }
      sb.append(" on line ").append(temp.getLineNumber());
    }
    if (line.getTag().startsWith("_")) // warning
    {
      warnings.add(sb.toString());
    } else {
      warnings.add(sb.toString());
    }
  }

  /**
   * Requires readFile to have run; System.gc is only a request to the JVM.
   */
  public void removeLines() {
    this.lines.clear();
    this.lines = null;
    System.gc();
  }

  public void removeRoot() {
    root.removeAll();
    System.gc();
  }

  public int getNumberOfLines() {
    return numberOfLines;
  }

  /**
   * Each getter returns the live field, so callers share and can change the reader's own
   * collections.
   */
  public Map<String, Individual> getIndividuals() {
    return individuals;
  }

  public Map<String, Family> getFamilies() {
    return families;
  }

  public Map<String, Note> getNotes() {
    return notes;
  }

  public Map<String, Source> getSources() {
    return sources;
  }

  public Map<String, Repository> getRepositories() {
    return repositories;
  }

  public Map<String, Media> getMedias() {
    return medias;
  }

  public Map<String, Fact> getFacts() {
    return facts;
  }

  public Map<String, Address> getAddresses() {
    return addresses;
  }

  public Map<String, Citation> getCitations() {
    return citations;
  }

  public Map<String, Submitter> getSubmitters() {
    return submitters;
  }

  public List<Link> getNoteLinks() {
    return noteLinks;
  }

  public List<Link> getCitationLinks() {
    return citationLinks;
  }

  public List<Link> getMediaLinks() {
    return mediaLinks;
  }

  public List<Link> getRepositoryLinks() {
    return repositoryLinks;
  }

  public List<String> getErrors() {
    return errors;
  }

  public List<String> getWarnings() {
    return warnings;
  }

  public String getHeaderSourceName() {
    return headerSourceName;
  }

  public String getHeaderSourceVersion() {
    return headerSourceVersion;
  }

  public String getHeaderSourceCorp() {
    return headerSourceCorp;
  }

  public String getHeaderDate() {
    return headerDate;
  }

  public String getHeaderChar() {
    return headerChar;
  }

  public String getHeaderLang() {
    return headerLang;
  }

  public String getHeaderFile() {
    return headerFile;
  }

  /**
   * Clears the diagnostics, fact types and entity maps, but keeps the link lists, submitters and
   * header values. Root is left null, so this instance cannot build or parse another tree
   * afterwards.
   */
  public void clearUp() {
    errors.clear();
    warnings.clear();
    factTypes.clear();
    individuals.clear();
    families.clear();
    notes.clear();
    sources.clear();
    repositories.clear();
    medias.clear();
    facts.clear();
    addresses.clear();
    citations.clear();
    root = null;
    System.gc();
  }
}
