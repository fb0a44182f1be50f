/*
 * Builds fixed, in-memory report models for three report kinds. None of the methods takes input,
 * and each returns its reports in a raw Collection. createIndividualReport fills one
 * IndividualReport with facts, one family, two addresses and two note groups. createFamilyReport
 * fills one FamilyReport with two parents, two children and three note groups.
 * createNarrativeReport returns an ancestor listing and a descendant listing, each split into
 * generations of families. The methods share no state and every call builds fresh objects, so
 * changes a caller makes to one result do not carry into later calls.
 */
package uk.co.milerix.reports;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import uk.co.milerix.reports.models.Address;
import uk.co.milerix.reports.models.Fact;
import uk.co.milerix.reports.models.Family;
import uk.co.milerix.reports.models.FamilyChild;
import uk.co.milerix.reports.models.FamilyNote;
import uk.co.milerix.reports.models.FamilyParent;
import uk.co.milerix.reports.models.FamilyReport;
import uk.co.milerix.reports.models.Generation;
import uk.co.milerix.reports.models.GenerationFamily;
import uk.co.milerix.reports.models.Individual;
import uk.co.milerix.reports.models.IndividualNote;
import uk.co.milerix.reports.models.IndividualReport;
import uk.co.milerix.reports.models.NarrativeReport;
import uk.co.milerix.reports.models.Note;

/**
 * Holds only static factory methods and no fields, so no instance is ever needed to use it.
 */
public class ReportFactory
{
   /**
    * Returns a raw Collection holding exactly one IndividualReport, so callers must cast elements
    * they read. The report is filled top-down: personal details, facts, one family with two
    * children, addresses and then note groups. It is added to the list only after every setter has
    * run.
    */
   public static Collection createIndividualReport()
   {
      // The outer list is a growable ArrayList, unlike the fixed-size lists from Arrays.asList
      // used for the nested fields, so the returned collection itself still accepts more reports.
      java.util.List<IndividualReport> reports = new ArrayList<IndividualReport>();

      IndividualReport stub = new IndividualReport();
      // One File reference is shared by the report and both children; constructing a File only
      // records the path, so a missing image surfaces only when something later reads the file.
      File image = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\male.png");

      //Individual details
      stub.setImage(image);
      // Name, date range and parent entries are plain preformatted strings, not parsed dates or
      // linked records.
      stub.setName("Adrian Smith asdf asdfasdfasdfasdfasdfasdfasdfasdfasdfasdfasdfas dfasdfasd fasdf asdf asdf adf");
      stub.setDate("Feb 1855 - Sep 1894 asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd ");
      stub.setSex("Male");
      stub.setFather("Maud Smith1 ( Dec 1879 - Mar 1934)  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      stub.setMother("Maud Smith2 ( Dec 1879 - Mar 1934)  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");

      //Facts
      Fact birthFact = new Fact();
      birthFact.setName("Birth  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      birthFact.setDate("Feb 1855  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      birthFact.setPlace("Manchester  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");

      Fact baptismFact = new Fact();
      baptismFact.setName("Baptism  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      baptismFact.setDate("Sep 1894  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      baptismFact.setPlace("London  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");



      // Arrays.asList keeps argument order, so birth comes before baptism; the list passed here is
      // fixed-size, and add or remove on it throws UnsupportedOperationException.
      stub.setFacts(Arrays.asList(birthFact, baptismFact));


      // families
      Family family1 = new Family();

      // The spouse is a single display string carrying its own ordinal prefix and life span rather
      // than a linked Individual.
      family1.setSpouseName("1. Alice Little ( Mar 1859 - Jan 1909)  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");

      Fact marriageFamFact = new Fact();
      marriageFamFact.setName("Marriage  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      marriageFamFact.setDate("Feb 1876  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      marriageFamFact.setPlace("Taipei  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");

      Fact adoptiFamFact = new Fact();
      adoptiFamFact.setName("Adoptio  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      adoptiFamFact.setDate("Feb 1245  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      adoptiFamFact.setPlace("Tokyo  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");

      // These family facts belong to the Family object and are kept apart from the person's own
      // facts set above.
      family1.setFamilyFacts(Arrays.asList(marriageFamFact, adoptiFamFact));

      // Children here are plain Individual objects with name, date, sex and image, not the
      // FamilyChild type used in the family report.
      Individual child1 = new Individual();
      child1.setName("Maud Smith  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child1.setDate("Dec 1879 - Mar 1934  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child1.setSex("Female  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child1.setImage(image);

      Individual child2 = new Individual();
      child2.setName("William Smithfasdf asdfas fas fasdf as  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child2.setDate("Oct 1881 - Aug 1968  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child2.setSex("Male  asdf asdf asdffffffffffffffffffffffffffffffffffas dfas dfasdfasdfasdfasdfas dfasd");
      child2.setImage(image);

      family1.setChildren(Arrays.asList(child1, child2));

      // Only one family is attached, so the report holds a single marriage with its two children.
      stub.setFamilies(Arrays.asList(family1));

      // addresses
      Address add1 = new Address();
      // Each of the nine address fields gets a different digit string in setter order, and the
      // second address doubles each digit, so every field value across both addresses is distinct.
      add1.setStreetAddress("1");
      add1.setCity("2");
      add1.setProvince("3");
      add1.setPostcode("4");
      add1.setCountry("5");
      add1.setPhone("6");
      add1.setFax("7");
      add1.setEmail("8");
      add1.setWebsite("9");

      Address add2 = new Address();
      add2.setStreetAddress("11");
      add2.setCity("22");
      add2.setProvince("33");
      add2.setPostcode("44");
      add2.setCountry("55");
      add2.setPhone("66");
      add2.setFax("77");
      add2.setEmail("88");
      add2.setWebsite("99");


      // Addresses are stored in creation order.
      stub.setAddresses(Arrays.asList(add1, add2));

      // notes
      IndividualNote individualNotes = new IndividualNote();

      // A note group pairs a type heading with its own list of Note objects; this first group
      // holds notes about the person.
      individualNotes.setType("Notes: John Smith");

      Note birthNote = new Note();
      birthNote.setTitle("Birth (25 Jan 1888) :");
      birthNote.setText("Use the built in family tree building package, Treeview to add people, notes, images, exhibits and more with automatic linking to the available records available in your subscription.");

      Note generalNote = new Note();
      generalNote.setTitle("General:");
      generalNote.setText("When you first begin your research, you need to talk to any living relatives and try to get as much information from them as possible. Make notes and try to draw out a basic tree with your own knowledge and the information provided by them. Then you're ready to start filling in the gaps and work your way back through your tree.");

      // The stored order puts the general note first even though the birth note was built first;
      // list order, not creation order, is what the group keeps.
      individualNotes.setNotes(Arrays.asList(generalNote, birthNote));

      IndividualNote individualNotes1 = new IndividualNote();

      // The second group holds a note filed under the family rather than under an event of the
      // person.
      individualNotes1.setType("Family #1");

      Note family1Note = new Note();
      family1Note.setTitle("Marriage (23 Aug 1916) :");
      family1Note.setText("That is a family note used as a test.");

      individualNotes1.setNotes(Arrays.asList(family1Note));

      stub.setNotes(Arrays.asList(individualNotes, individualNotes1));

      // The single report is added only after all its nested lists are set.
      reports.add(stub);
      return reports;
   }
   /**
    * Returns a raw Collection with one FamilyReport describing a couple and their children. Each
    * parent and child carries its own Fact list, and note groups for the family, a parent and a
    * child are attached last.
    */
   public static Collection createFamilyReport()
   {
      java.util.List<FamilyReport> reports = new ArrayList<FamilyReport>();

      FamilyReport stub = new FamilyReport();

      // Three images cover male, female and unknown; each person below picks one, and each File
      // only records a path.
      File maleImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\male.png");
      File femaleImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\female.png");
      File unknownImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\unknown.jpg");
      
      //Parents
      //Parent1
      FamilyParent parent1 = new FamilyParent();
      
      // The title labels the parent's role, and the parent's own father and mother are given as
      // preformatted strings.
      parent1.setTitle("Father");
      parent1.setImage(maleImage);
      parent1.setName("Thomas Smith");
      parent1.setFather("Father William Smith ( Oct 1881 - Aug 1968) ");
      parent1.setMother("Mother Anne Hinton ( Sep 1882 - Nov 1971) ");

      Fact birthFact = new Fact();
      birthFact.setName("Birth");
      birthFact.setDate("Feb 1855");
      birthFact.setPlace("Manchester");

      Fact baptismFact = new Fact();
      baptismFact.setName("Baptism");
      baptismFact.setDate("Sep 1894");
      baptismFact.setPlace("London");
      
      Fact marriageFact = new Fact();
      marriageFact.setName("Marriage");
      marriageFact.setDate("Jun 1923");
      marriageFact.setPlace("Scotland");

      // This parent's facts are stored in the order birth, baptism, marriage.
      parent1.setFacts(Arrays.asList(birthFact, baptismFact, marriageFact));
      
      //Parent2
      FamilyParent parent2 = new FamilyParent();
      
      parent2.setTitle("Mother");
      parent2.setImage(femaleImage);
      parent2.setName("Emily Walmsley");
      parent2.setMother("Mother Gerald Burton ( Oct 1881 - Aug 1968) ");
      parent2.setFather("Father  Herbert Daniels ( Sep 1882 - Nov 1971) ");

      // The second parent gets new Fact objects even though their values equal the first parent's,
      // so editing one parent's facts later cannot change the other's.
      Fact birthFact1 = new Fact();
      birthFact1.setName("Birth");
      birthFact1.setDate("Feb 1855");
      birthFact1.setPlace("Manchester");

      Fact baptismFact1 = new Fact();
      baptismFact1.setName("Baptism");
      baptismFact1.setDate("Sep 1894");
      baptismFact1.setPlace("London");
      
      Fact marriageFact1 = new Fact();
      marriageFact1.setName("Marriage");
      marriageFact1.setDate("Jun 1923");
      marriageFact1.setPlace("Scotland");

      parent2.setFacts(Arrays.asList(birthFact1, baptismFact1, marriageFact1));
      
      // The parent list puts the entry titled Father first and the one titled Mother second.
      stub.setParents(Arrays.asList(parent1,parent2));
      
      
      //Children
      //Child1
      FamilyChild child1 = new FamilyChild();
      
      // A child holds an image, a name, its own facts and, optionally, families of its own.
      child1.setImage(femaleImage);
      child1.setName("Emily Walmsley");
      
      Fact fact1 = new Fact();
      fact1.setName("Birth");
      fact1.setDate("Feb 1855");
      fact1.setPlace("Manchester");

      Fact fact2 = new Fact();
      fact2.setName("Baptism");
      fact2.setDate("Sep 1894");
      fact2.setPlace("London");

      child1.setFacts(Arrays.asList(fact1, fact2));
      
      // This Family describes the first child's own marriage: one spouse string and a single
      // marriage fact.
      Family family = new Family();

      family.setSpouseName("Spouse Gerald Burton (1922 - 2002) ");
      
      Fact marriage = new Fact();
      marriage.setName("Marriage");
      marriage.setDate("Jun 1923");
      marriage.setPlace("Scotland");
      
      family.setFamilyFacts(Arrays.asList(marriage));
      
      // Only the first child gets a families list; setFamilies is never called for the second
      // child, so that field keeps whatever FamilyChild starts with.
      child1.setFamilies(Arrays.asList(family));
      
      //Child2
      FamilyChild child2 = new FamilyChild();
      
      // The second child uses the unknown-sex image.
      child2.setImage(unknownImage);
      child2.setName("Jeremy Smith");
      
      Fact fact3 = new Fact();
      fact3.setName("Birth");
      fact3.setDate("Feb 1855");
      fact3.setPlace("Manchester");

      Fact fact4 = new Fact();
      fact4.setName("Baptism");
      fact4.setDate("Sep 1894");
      fact4.setPlace("London");
      
      child2.setFacts(Arrays.asList(fact3, fact4));
      
      stub.setChildren(Arrays.asList(child1,child2));
      
      //Notes
      FamilyNote familyNote = new FamilyNote();
      // Three FamilyNote groups follow, for the family as a whole, for a parent and for a child,
      // each with a type heading and two notes.
      familyNote.setType("Family Notes");
      
      Note note11 = new Note();
      note11.setTitle("Marriage");
      note11.setText("Action speaks louder than words.");
      
      Note note12 = new Note();
      note12.setTitle("Adoption");
      note12.setText("asdfasdf asdfasdfasdfasdfas.");
      
      familyNote.setNotes(Arrays.asList(note11,note12));
      
      FamilyNote fatherNote = new FamilyNote();
      fatherNote.setType("Father Notes - John Smith");
      
      Note note21 = new Note();
      note21.setTitle("Birth");
      note21.setText("Actiondafaf speaks louder than words.");
      
      Note note22 = new Note();
      note22.setTitle("Death");
      note22.setText("asdfasadfasdfasdfdf asdfasdfasdfasdfas.");
      
      fatherNote.setNotes(Arrays.asList(note21,note22));
      
      FamilyNote childNote = new FamilyNote();
      childNote.setType("Child Notes - David Smith");
      
      Note note31 = new Note();
      note31.setTitle("Baptism");
      note31.setText("asdf speaks louder than words.");
      
      Note note32 = new Note();
      note32.setTitle("Burial");
      note32.setText("aaaadddd asdfasdfasdfasdfas.");
      
      childNote.setNotes(Arrays.asList(note31,note32));
      
      // The groups are stored in the order family, father, child.
      stub.setNotes(Arrays.asList(familyNote,fatherNote,childNote));
      
      reports.add(stub);
      return reports;
   }

   /**
    * Returns a raw Collection with two NarrativeReports: an ancestor listing at index 0 and a
    * descendant listing at index 1. Each report holds generations, each generation holds
    * GenerationFamily entries, and each entry holds its numbered individuals, a marriage sentence,
    * a lead-in for the children and the children themselves. Detail strings begin mid-sentence
    * with "was born", following the person's name.
    */
   public static Collection createNarrativeReport()
   {
      java.util.List<NarrativeReport> reports = new ArrayList<NarrativeReport>();

      File maleImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\male.png");
      File femaleImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\female.png");
      File unknownImage = new File("C:\\Users\\devuser\\Dropbox\\projects\\TreeView-core\\src\\uk\\co\\milerix\\reports\\unknown.jpg");
      
      // The report name matches the single individual of the first generation.
      NarrativeReport stub = new NarrativeReport();
      stub.setType("Ancestors");
      stub.setName("Adam Smith Miss");
      
      Generation generation1 = new Generation();
      generation1.setTitle("1st Generation");
      GenerationFamily genFamily1 = new GenerationFamily();
      // Ancestor ids follow a doubling rule in which a person numbered n has father 2n and mother
      // 2n+1, so the subject is 1, the parents 2 and 3, and the grandparents 4 to 7.
      Individual ind1 = new Individual();
      ind1.setId("1.");
      ind1.setName("Adam Smith Miss");
      ind1.setImage(maleImage);
      // The detail text contains a line break before the written text about the event.
      ind1.setDetails("was born in Mar 1966 in Dorchester. The following was written about this fact/event:\nasdfasdf");
      genFamily1.setIndividuals(Arrays.asList(ind1));
      // With one individual and no marriage, the fact text and children lead-in are empty strings,
      // and setChildren is never called for this entry.
      genFamily1.setFactDetails("");
      genFamily1.setChildrenDetails("");
      generation1.setFamilies(Arrays.asList(genFamily1));
      
      Generation generation2 = new Generation();
      generation2.setTitle("2nd Generation");
      GenerationFamily genFamily2 = new GenerationFamily();
      Individual ind2 = new Individual();
      ind2.setId("2.");
      ind2.setName("Barry Smith");
      ind2.setImage(maleImage);
      ind2.setDetails("was born in Dec 1935 in Salisbury. He died Unknown on 07 Oct 1982. He was cremated on 15 Oct 1982 in Sydney Australia.");
      Individual ind3 = new Individual();
      ind3.setId("3.");
      ind3.setName("Joe Wells");
      ind3.setImage(femaleImage);
      ind3.setDetails("was born in Jul 1937. She died Unknown in Sep 1998 in Salisbury.");
      // Both partners go in the individuals list; the ancestor report never calls setSpouse.
      genFamily2.setIndividuals(Arrays.asList(ind2,ind3));
      genFamily2.setFactDetails("Barry Smith and Joe Wells were married in Mar 1962 in Salisbury.");
      genFamily2.setChildrenDetails("They had the following child:");
      Individual ind4 = new Individual();
      // Children take roman-numeral ids restarting at "i." in each family, and the (#1) suffix
      // points to the entry with id "1." in the first generation, where this person appears in
      // full.
      ind4.setId("i.");
      ind4.setName("Adam Smith Miss(#1)");
      ind4.setDetails("was born in Mar 1966 in Dorchester.");
      genFamily2.setChildren(Arrays.asList(ind4));
      generation2.setFamilies(Arrays.asList(genFamily2));
      
      
      Generation generation3 = new Generation();
      generation3.setTitle("3rd Generation");
      // The third generation has two families: ids 4 and 5 are the parents of entry 2, and ids 6
      // and 7 are the parents of entry 3, since 2×2=4, 2×2+1=5, 2×3=6 and 2×3+1=7.
      GenerationFamily genFamily3 = new GenerationFamily();
      Individual ind5 = new Individual();
      ind5.setId("4.");
      ind5.setName("George Smith");
      ind5.setImage(maleImage);
      ind5.setDetails("was born in Jul 1915 in Oxford. He died Unknown in Dec 1979. He was buried in Jan 1980 in Oxford.");
      Individual ind6 = new Individual();
      ind6.setId("5.");
      ind6.setName("Bridget Bedford");
      ind6.setImage(femaleImage);
      ind6.setDetails("was born in Oct 1914 in London. She died Unknown in May 1970. She was buried in Apr 1971.");
      genFamily3.setIndividuals(Arrays.asList(ind5,ind6));
      genFamily3.setFactDetails("George Smith and Bridget Bedford were married in Apr 1934 in Coventry.");
      genFamily3.setChildrenDetails("They had the following children:");
      Individual ind7 = new Individual();
      ind7.setId("i.");
      ind7.setName("Barry Smith(#2)");
      ind7.setDetails("was born in Dec 1935 in Salisbury. He died Unknown on 07 Oct 1982.");
      Individual ind8 = new Individual();
      ind8.setId("ii.");
      ind8.setName("David Smith(#2)");
      ind8.setDetails("was born in Dec 1924 in Salisbury. He died Unknown on 07 Oct 1982.");
      genFamily3.setChildren(Arrays.asList(ind7,ind8));
      GenerationFamily genFamily4 = new GenerationFamily();
      Individual ind9 = new Individual();
      ind9.setId("6.");
      ind9.setName("Ronald Wells");
      ind9.setImage(maleImage);
      ind9.setDetails("was born in Oct 1917. He died Unknown in Apr 1974.");
      Individual ind10 = new Individual();
      ind10.setId("7.");
      ind10.setName("Christa England");
      ind10.setImage(femaleImage);
      ind10.setDetails("was born in Mar 1915. She died Unknown in Feb 1981.");
      genFamily4.setIndividuals(Arrays.asList(ind9,ind10));
      genFamily4.setFactDetails("Ronald Wells and Christa England were married in Dec 1943.");
      genFamily4.setChildrenDetails("They had the following child:");
      Individual ind11 = new Individual();
      ind11.setId("i.");
      ind11.setName("Joe Wells(#3)");
      ind11.setDetails("was born in Jul 1937. She died Unknown in Sep 1998 in Salisbury.");
      genFamily4.setChildren(Arrays.asList(ind11));
      // The families are stored in id order, the 4–5 couple before the 6–7 couple.
      generation3.setFamilies(Arrays.asList(genFamily3,genFamily4));
      
      stub.setGenerations(Arrays.asList(generation1,generation2,generation3));
      // The ancestor report is added before the descendant report is built, so the local variables
      // can then be pointed at new objects without touching it.
      reports.add(stub);
      
      //descendant sample
      NarrativeReport stub1 = new NarrativeReport();
      
      // The second report uses the "Descendants" type and lists a different starting person.
      stub1.setType("Descendants"); 
      stub1.setName("Adrian Smith");
      
      //Generation1
      generation1 = new Generation();
      generation1.setTitle("1st Generation");
      
      // Reassigning these variables to new objects leaves the ancestor report intact, because its
      // lists already hold the earlier references; calling setters on the old objects instead
      // would change the report already added.
      genFamily1 = new GenerationFamily();
      ind1 = new Individual();
      ind1.setId("1.");
      ind1.setName("Adrian Smith");
      ind1.setImage(maleImage);
      ind1.setDetails("was born in Feb 1855 in Manchester. He was baptised in Feb 1855. He died Natural causes in Sep 1894 in London. He was buried in Oct 1894 in Manchester.");
      
      // In the descendant report the partner sits in a separate spouse list with an empty id,
      // while only the descendant is in individuals, so only the descendant line gets numbers.
      Individual spouse1 = new Individual();
      spouse1.setId("");
      spouse1.setName("Alice Little");
      spouse1.setImage(femaleImage);
      spouse1.setDetails("was born in Mar 1859 in Manchester. She was baptised in Jun 1859. She was buried in Jan 1909 in Manchester. She died Natural Causes in Jan 1909 in Manchester.");
      genFamily1.setIndividuals(Arrays.asList(ind1));
      genFamily1.setSpouse(Arrays.asList(spouse1));
      genFamily1.setFactDetails("Adrian Smith and Alice Little were married in Feb 1876.");
      genFamily1.setChildrenDetails("They had the following children:");
      // Descendant ids run in sequence rather than doubling: the suffixes (#2), (#3) and (#4) on
      // these three children match ids "2.", "3." and "4." in the second generation.
      Individual ind12 = new Individual();
      ind12.setId("i.");
      ind12.setName("Maud Smith (#2)");
      ind12.setDetails("was born in Dec 1879. She died Unknown in Mar 1934.");
      Individual ind13 = new Individual();
      ind13.setId("ii.");
      ind13.setName("William Smith (#3)");
      ind13.setDetails("was born in Oct 1881. He died Unknown in Aug 1968.");
      Individual ind14 = new Individual();
      ind14.setId("iii.");
      ind14.setName("Henry Smith (#4)");
      ind14.setDetails("was born in Apr 1892 in London. He died Unknown in Nov 1975 in London.");
      genFamily1.setChildren(Arrays.asList(ind12,ind13,ind14));
      generation1.setFamilies(Arrays.asList(genFamily1));
      
      // Generation2
      generation2 = new Generation();
      generation2.setTitle("2nd Generation");
      genFamily2 = new GenerationFamily();
      ind1 = new Individual();
      ind1.setId("2.");
      ind1.setName("Maud Smith");
      ind1.setImage(femaleImage);
      ind1.setDetails("was born in Dec 1879. She was baptised in Jan 1880. She died Unknown in Mar 1934. She was buried in Mar 1935.");
      // This entry has no spouse and no children: its fact text and lead-in are empty, and
      // setSpouse and setChildren are never called.
      genFamily2.setIndividuals(Arrays.asList(ind1));
      genFamily2.setFactDetails("");
      genFamily2.setChildrenDetails("");
      
      genFamily3 = new GenerationFamily();
      // ind1 is pointed at a new Individual for each family before use; Arrays.asList(ind1) has
      // already captured the previous object, so each family keeps its own person.
      ind1 = new Individual();
      ind1.setId("3.");
      ind1.setName("William Smith");
      ind1.setImage(maleImage);
      ind1.setDetails("was born in Oct 1881. He was baptised in Oct 1881. He was buried in Aug 1968. He died Unknown in Aug 1968.");
      
      spouse1 = new Individual();
      spouse1.setId("");
      spouse1.setName("Anne Hinton");
      spouse1.setImage(femaleImage);
      spouse1.setDetails("was born in Sep 1882. She died Unknown in Nov 1971. She was buried in Dec 1971 in Hampshire.");
      genFamily3.setIndividuals(Arrays.asList(ind1));
      genFamily3.setSpouse(Arrays.asList(spouse1));
      genFamily3.setFactDetails("William Smith and Anne Hinton were married in Nov 1901.");
      genFamily3.setChildrenDetails("They had the following children:");
      ind12 = new Individual();
      ind12.setId("i.");
      ind12.setName("Alexander Smith (#5)");
      ind12.setDetails("was born in Apr 1885. He died Unknown in Mar 1979.");
      ind13 = new Individual();
      ind13.setId("ii.");
      ind13.setName("Georgia Smith (#6)");
      ind13.setDetails("was born in Jan 1888. She died Unknown in Jun 1967.");
      ind14 = new Individual();
      ind14.setId("iii.");
      ind14.setName("Thomas Smith (#7)");
      ind14.setDetails("was born in Mar 1902. He died Unknown in Aug 1967.");
      // The suffixes (#5) to (#7) here and (#8) below continue the sequence past this generation's
      // ids; no third generation is built, so no entry carries those ids.
      genFamily3.setChildren(Arrays.asList(ind12,ind13,ind14));
      
      genFamily4 = new GenerationFamily();
      ind1 = new Individual();
      ind1.setId("4.");
      ind1.setName("Henry Smith");
      ind1.setImage(maleImage);
      ind1.setDetails("was born in Apr 1892 in London. He was baptised in Aug 1892. He died Unknown in Nov 1975 in London. He was buried in Dec 1975 in London.");
      
      spouse1 = new Individual();
      spouse1.setId("");
      spouse1.setName("Audrey Daniels");
      spouse1.setImage(femaleImage);
      spouse1.setDetails("was born in Dec 1894 in Ipswich. She was buried in Mar 1966. She died Unknown in Mar 1966.");
      genFamily4.setIndividuals(Arrays.asList(ind1));
      genFamily4.setSpouse(Arrays.asList(spouse1));
      genFamily4.setFactDetails("Henry Smith and Audrey Daniels were married in Sep 1912.");
      genFamily4.setChildrenDetails("They had the following child:");
      ind12 = new Individual();
      ind12.setId("i.");
      ind12.setName("George Smith (#8)");
      ind12.setDetails("was born in Jul 1915 in Oxford. He died Unknown in Dec 1979.");
      genFamily4.setChildren(Arrays.asList(ind12));
      
      generation2.setFamilies(Arrays.asList(genFamily2,genFamily3,genFamily4));
      
      // The descendant report stops at two generations.
      stub1.setGenerations(Arrays.asList(generation1,generation2));
      reports.add(stub1);

      // The list holds the ancestor report first and the descendant report second, in the order
      // they were added.
      return reports;
   }
}
