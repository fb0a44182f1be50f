package uk.co.milerix.controllers;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.SystemDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.NetworkUtils;

/**
 * The Problem Controller. This is used for searching problems, such as invalid
 * dates or events order. Problem error codes are: 1- sex not set or unknown 2-
 * birth event happened before parents' birth 3- birth event happened after DEAT
 * event of the father 5- BIRT event happened before parents' marriage 6- birth
 * event happens after DEAT event of the mother 7- invalid events order, such as
 * events before birth or after death 9- age at death is invalid 10- age at
 * marriage is invalid 11- father's age is invalid 12- mother's age is invalid
 *
 */
public class ProblemController {

    private static final Logger LOGGER = Logger.getLogger(ProblemController.class.getName());
    private static ProblemController instance = null;
    private boolean isProblemDataUpdated = false;
    private Set<Integer> individuals;
    private List<Fact> births = new ArrayList<>();
    private List<Fact> deaths = new ArrayList<>();
    private List<Fact> marriages = new ArrayList<>();
    public static final int UNKNOWN_SEX = 1;
    public static final int BIRTH_BEFORE_PARENT_BIRTH = 2;
    public static final int BIRTH_AFTER_FATHER_DEATH = 3;
    public static final int BIRTH_BEFORE_PARENT_MARRIAGE = 5;
    public static final int BIRTH_AFTER_MOTHER_DEATH = 6;
    public static final int INVALID_EVENTS_ORDER = 7;
    public static final int AGE_AT_DEATH = 9;
    public static final int AGE_AT_MARRIAGE = 10;
    public static final int FATHER_AGE = 11;
    public static final int MOTHER_AGE = 12;

    public static ProblemController getInstance() {
        synchronized (ProblemController.class) {
            if (instance == null) {
                instance = new ProblemController();
            }
        }
        return instance;
    }

    public ProblemController() {
        individuals = new HashSet<>();
    }

    /**
     * Search for an individual's problems such as invalid dates or unknown sex.
     *
     * @param individual individual instance.
     * @return list of problems if found, or an empty list.
     */
    public List<Problem> search(Individual individual) {
        births.clear();
        deaths.clear();
        marriages.clear();
        List<Problem> problems = new ArrayList<>();
        IndividualDao individualDao = IndividualDao.getInstance();
        List<Fact> personFacts = getIndiFacts(individual.getId());
        for (Fact personFact : personFacts) {
            if (personFact.getRecognisedDate() != (short) 0) {
                if (!isRecognisable(personFact)) {
                    continue;
                }
            } else {
                continue;
            }
            if (personFact.getFactTypeId() == 7) {
                births.add(personFact);
            } else if (personFact.getFactTypeId() == 15) {
                deaths.add(personFact);
            } else if (personFact.getFactTypeId() == 26) {
                marriages.add(personFact);
            }
        }
        //
        // Checking sex
        //
        Problem problem = checkSex(individual);
        if (problem != null) {
            problems.add(problem);
        }
        boolean eventAfterDeath = false, deathAfterBurial = false, deathAfterCremation = false, eventsBeforeBirth = false;
        List<String> eventAfterDeathErrors = new ArrayList<>();
        List<String> eventBeforeBirthErrors = new ArrayList<>();
        for (Fact personFact : personFacts) {
            if (personFact.getRecognisedDate() != (short) 0) {
                if (!isRecognisable(personFact)) {
                    continue;
                }
            } else {
                continue;
            }
            if (personFact.getFactTypeId() != 7 && personFact.getFactTypeId() != 8) {
                for (Fact fact : births) {
                    int result = personFact.compareTo(fact);/*fact1 is before fact2*/
                    if (result == -1) {
                        eventsBeforeBirth = true;
                        if (personFact.getFactType() != null) {
                            eventBeforeBirthErrors.add(personFact.getFactType().getFtype() + " before birth");
                        } else {
                            eventBeforeBirthErrors.add(personFact.getCustomType() + " before birth");
                        }
                    }
                }
            }
            if (personFact.getFactTypeId() == 15 || personFact.getFactTypeId() == 15) {
                continue;
            }
            for (Fact fact : deaths) {
                int result = personFact.compareTo(fact);
                if (result >= 0) {/*check if other facts are after death*/
                    if (personFact.getFactTypeId() != 9 && personFact.getFactTypeId() != 14 && personFact.getFactTypeId() != 35) {
                        eventAfterDeath = true;
                        if (personFact.getFactType() != null) {
                            eventAfterDeathErrors.add(personFact.getFactType().getFtype() + " after death");
                        } else {
                            eventAfterDeathErrors.add(personFact.getCustomType() + " after death");
                        }
                    }
                } else {/*check if burial or cremation is before death*/
                    if (personFact.getFactTypeId() == 9) {
                        deathAfterBurial = true;
                    }
                    if (personFact.getFactTypeId() == 14) {
                        deathAfterCremation = true;
                    }
                }
            }
        }
        if (eventAfterDeath == true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < eventAfterDeathErrors.size(); i++) {
                sb.append(eventAfterDeathErrors.get(i));
                if (i != eventAfterDeathErrors.size() - 1) {
                    sb.append(";");
                }
            }
            problems.add(new Problem(individual.getNewName(), individual.getId(), INVALID_EVENTS_ORDER, "Event(s) happened after death - " + sb.toString()));
        }
        if (deathAfterBurial == true) {
            problems.add(new Problem(individual.getNewName(), individual.getId(), INVALID_EVENTS_ORDER, "Burial before death"));
        }
        if (deathAfterCremation == true) {
            problems.add(new Problem(individual.getNewName(), individual.getId(), INVALID_EVENTS_ORDER, "Death happened after cremation"));
        }
        if (eventsBeforeBirth == true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < eventBeforeBirthErrors.size(); i++) {
                sb.append(eventBeforeBirthErrors.get(i));
                if (i != eventBeforeBirthErrors.size() - 1) {
                    sb.append(";");
                }
            }
            problems.add(new Problem(individual.getNewName(), individual.getId(), INVALID_EVENTS_ORDER, "Event(s) happened before birth - " + sb.toString()));
        }
        /*
         * Check ages at death and marriage
         */

        boolean ageAtDeath = false, ageAtMarriage = false;
        for (Fact birth : births) {
            for (Fact death : deaths) {
                int age = calculateYearDifference(birth.getStringDate(), death.getStringDate());
                if (age != -1) {
                    if (age >= Config.settings.getAgeAtDeath()) {
                        ageAtDeath = true;
                    }
                }
            }
            for (Fact marriage : marriages) {
                int age = calculateYearDifference(birth.getStringDate(), marriage.getStringDate());
                if (age != -1) {
                    if (Config.settings.getAgeAtMarriageFrom() > age || Config.settings.getAgeAtMarriageTo() < age) {
                        ageAtMarriage = true;
                    }
                }
            }
        }

        if (ageAtDeath == true) {
            problems.add(new Problem(individual.getNewName(), individual.getId(), AGE_AT_DEATH, "Age at death is invalid"));
        }
        if (ageAtMarriage == true) {
            problems.add(new Problem(individual.getNewName(), individual.getId(), AGE_AT_MARRIAGE, "Age at marriage is invalid"));
        }
        /*
         * Checking parents with child
         */
        if (!births.isEmpty()) {
            List<Individual> parents = individualDao.getParents(individual);
            boolean birthBeforeParentBirth = false, birthAfterFatherDeath = false, birthAfterMotherDeath = false, birthBeforeParentMarriage = false;
            boolean fatherAge = false, motherAge = false;
            for (Individual parent : parents) {
                boolean isFather = parent.getSex().equals("M");
                boolean isMother = parent.getSex().equals("F");
                int familyId = parent.getFamilyId();
                List<Fact> parentFacts = getIndiFacts(parent.getId(), familyId);
                for (Fact parentFact : parentFacts) {
                    if (parentFact.getRecognisedDate() != (short) 0) {
                        if (!isRecognisable(parentFact)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    if (parentFact.getFactTypeId() == 7) {
                        for (Fact fact : births) {
                            int result = parentFact.compareTo(fact);/*parent before child*/
                            if (result >= 0) {/*birth event happened before parent's birth*/
                                birthBeforeParentBirth = true;
                            }
                            int age = calculateYearDifference(parentFact.getStringDate(), fact.getStringDate());
                            if (age != -1) {
                                if (isFather) {
                                    if (Config.settings.getAgeForFatherFrom() > age || Config.settings.getAgeForFatherTo() < age) {
                                        fatherAge = true;
                                    }
                                }
                                if (isMother) {
                                    if (Config.settings.getAgeForMotherFrom() > age || Config.settings.getAgeForMotherTo() < age) {
                                        motherAge = true;
                                    }
                                }
                            }
                        }
                    } else if (parentFact.getFactTypeId() == 15) {
                        for (Fact fact : births) {
                            int result = parentFact.compareTo(fact);/*parent is before child*/
                            if (result == -1) {/*birth event happened after parent's death*/
                                if (isFather) {
                                    birthAfterFatherDeath = true;
                                }
                                if (isMother) {
                                    birthAfterMotherDeath = true;
                                }
                            }
                        }
                    } else if (parentFact.getFactTypeId() == 26 && parentFact.getFamilyId() != 0) {
                        for (Fact fact : births) {
                            int result = parentFact.compareTo(fact);
                            if (result >= 0) {
                                birthBeforeParentMarriage = true;
                            }
                        }
                    }
                }
            }
            if (birthBeforeParentBirth == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), BIRTH_BEFORE_PARENT_BIRTH, "Birth happened before parents' birth"));
            }
            if (birthAfterFatherDeath == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), BIRTH_AFTER_FATHER_DEATH, "Birth happened after the father's death"));
            }
            if (birthAfterMotherDeath == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), BIRTH_AFTER_MOTHER_DEATH, "Birth happened after the mother's death"));
            }
            if (birthBeforeParentMarriage == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), BIRTH_BEFORE_PARENT_MARRIAGE, "Birth happened before parents' marriage"));
            }

            if (fatherAge == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), FATHER_AGE, "Father's age is invalid"));
            }
            if (motherAge == true) {
                problems.add(new Problem(individual.getNewName(), individual.getId(), MOTHER_AGE, "Mother's age is invalid"));
            }
        }
        return problems;
    }

    /**
     * Check if a fact date is recognised or not.
     *
     * @param fact fact instance.
     * @return true if the date is a recognised date or false if not.
     */
    private boolean isRecognisable(Fact fact) {
        if (fact.getRecognisedDate() != (short) 0) {
            if (fact.getStringDate().startsWith("0000")) {
                return false;
            } else {
                return true;
            }
        } else {
            if (fact.getStringDate().matches("(?i)(.*)(around|ca|about|abt|before|after|between|bet|on)(.*)")) {
                DateHandler.getInstance().parse(fact.getStringDate().replaceAll("(?i)(around|ca|about|abt|before|after|between|bet|on)", ""));
                if (DateHandler.getInstance().getIsRecognised() == 1) {
                    if (DateHandler.getInstance().getFactDate().startsWith("0000")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Check if the individual sex is known or not.
     *
     * @param individual individual instance.
     * @return a problem instance if unknown or null.
     */
    public Problem checkSex(Individual individual) {
        if (individual.getSex().equals("U")) {
            return new Problem(individual.getNewName(), individual.getId(), UNKNOWN_SEX, "sex is not set or unknown");
        } else {
            return null;
        }
    }

    /**
     * Get individual facts as a list including facts found in the families the
     * individual belongs to.
     *
     * @param indiId individual ID.
     * @return a list of facts or an empty list if none is found.
     */
    public List<Fact> getIndiFacts(int indiId) {
        FactDao factDao = FactDao.getInstance();
        List<Fact> facts = new ArrayList<>();
        try {
            List<Fact> individualFacts = factDao.getRecordsByIndiId(indiId);
            facts.addAll(individualFacts);
            FamilyDao familyDao = FamilyDao.getInstance();
            List<Family> families = familyDao.getRecordsBySpouseId(indiId);
            if (!families.isEmpty()) {
                for (Family family : families) {
                    int familyId = family.getId();
                    List<Fact> familyFacts = factDao.getRecordsByFamilyId(familyId);
                    facts.addAll(familyFacts);
                }
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
        }
        return facts;
    }

    /**
     * Get individual facts as a list including only specific family facts if
     * there are more than one family that belong to the individual.
     *
     * @param indiId individual ID.
     * @param familyId family id.
     * @return a list of facts or an empty list if none is found.
     */
    public List<Fact> getIndiFacts(int indiId, int familyId) {
        FactDao factDao = FactDao.getInstance();
        List<Fact> facts = new ArrayList<>();
        try {
            List<Fact> individualFacts = factDao.getRecordsByIndiId(indiId);
            facts.addAll(individualFacts);
            FamilyDao familyDao = FamilyDao.getInstance();
            List<Family> families = familyDao.getRecordsBySpouseId(indiId);
            if (!families.isEmpty()) {
                for (Family family : families) {
                    int fId = family.getId();
                    if (fId == familyId) {
                        List<Fact> familyFacts = factDao.getRecordsByFamilyId(familyId);
                        facts.addAll(familyFacts);
                    } else {
                        continue;
                    }
                }
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
        }
        return facts;
    }

    /**
     * Calculate the difference between two dates.
     *
     * @param date1 first date.
     * @param date2 second date.
     * @return the difference in years.
     */
    public int calculateYearDifference(String date1, String date2) {
        // Unknown month or day ("00") is replaced with "01"
        if (date1.endsWith("0000")) {
            StringBuilder temp = new StringBuilder(date1);
            temp.setCharAt(date1.length() - 3, '1');
            temp.setCharAt(date1.length() - 1, '1');
            date1 = temp.toString();
        } else if (date1.endsWith("00")) {
            StringBuilder temp = new StringBuilder(date1);
            temp.setCharAt(date1.length() - 1, '1');
            date1 = temp.toString();
        }
        if (date2.endsWith("0000")) {
            StringBuilder temp = new StringBuilder(date2);
            temp.setCharAt(date2.length() - 3, '1');
            temp.setCharAt(date2.length() - 1, '1');
            date2 = temp.toString();
        } else if (date2.endsWith("00")) {
            StringBuilder temp = new StringBuilder(date2);
            temp.setCharAt(date2.length() - 1, '1');
            date2 = temp.toString();
        }
        int age = -1;
        String format = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date1Object, date2Object;
        try {
            date1Object = sdf.parse(date1);
            date2Object = sdf.parse(date2);
        } catch (ParseException ex) {
            return age;
        }
        //
        // Getting difference between date1 and date2
        //
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1Object);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        LocalDate from = new LocalDate(year, month, day);
        cal.setTime(date2Object);
        int year1 = cal.get(Calendar.YEAR);
        int month1 = cal.get(Calendar.MONTH) + 1;
        int day1 = cal.get(Calendar.DAY_OF_MONTH);
        LocalDate to = new LocalDate(year1, month1, day1);
        Period p = new Period(from, to, PeriodType.yearMonthDay());
        age = p.getYears();
        return age;
    }

    /**
     * Filter problems to match user preferences and to remove problems flagged
     * as "not a problem".
     *
     * @param problems list of problems.
     * @param showNotAProblem whether problems flagged as "not a problem" are kept.
     * @return a list of problems filtered by user preferences
     */
    public List<Problem> normaliseProblems(List<Problem> problems, boolean showNotAProblem) {
        Iterator<Problem> i = problems.iterator();
        while (i.hasNext()) {
            Problem problem = i.next();
            if (showNotAProblem == false && problem.getFlag() == 1) {
                i.remove();
            } else if (problem.getErrorCode() == UNKNOWN_SEX && !Config.settings.isFindUnknownSex()) {
                i.remove();
            } else if (problem.getErrorCode() == INVALID_EVENTS_ORDER && !Config.settings.isFindInvalidEventOrder()) {
                i.remove();
            } else if (problem.getErrorCode() == AGE_AT_DEATH && !Config.settings.isFindAgeAtDeath()) {
                i.remove();
            } else if (problem.getErrorCode() == AGE_AT_MARRIAGE && !Config.settings.isFindAgeAtMarriage()) {
                i.remove();
            } else if (problem.getErrorCode() == BIRTH_BEFORE_PARENT_BIRTH && !Config.settings.isFindBirthBeforeParentBirth()) {
                i.remove();
            } else if (problem.getErrorCode() == BIRTH_AFTER_FATHER_DEATH && !Config.settings.isFindBirthAfterFatherDeath()) {
                i.remove();
            } else if (problem.getErrorCode() == BIRTH_AFTER_MOTHER_DEATH && !Config.settings.isFindBirthAfterMotherDeath()) {
                i.remove();
            } else if (problem.getErrorCode() == BIRTH_BEFORE_PARENT_MARRIAGE && !Config.settings.isFindBirthBeforeParentMarriage()) {
                i.remove();
            } else if (problem.getErrorCode() == FATHER_AGE && !Config.settings.isFindFatherAge()) {
                i.remove();
            } else if (problem.getErrorCode() == MOTHER_AGE && !Config.settings.isFindMotherAge()) {
                i.remove();
            }
        }
        return problems;
    }

    /**
     * Update problems by scanning the individual supplied.
     *
     * @param individual individual instance.
     */
    public void update(Individual individual) {
        if (individual == null) {
            return;
        }
        try {
            SystemDao systemDao = SystemDao.getInstance();
            List<Problem> oldProblems = systemDao.getRecordsByIndiId(individual.getId());
            List<Problem> problems = search(individual);
            List<Problem> removed = new ArrayList<>();/*problems that exists in oldProblems and not in problems*/
            for (Problem oldProblem : oldProblems) {/*Making sure no problem with same description saved*/
                boolean isFound = false;
                if (oldProblem.getErrorCode() == INVALID_EVENTS_ORDER) {
                    for (Problem problem : problems) {
                        if (problem.getErrorCode() == INVALID_EVENTS_ORDER) {
                            if (oldProblem.getDescription().startsWith("Event(s) happened after death") && problem.getDescription().startsWith("Event(s) happened after death")
                                    && oldProblem.getDescription().equals(problem.getDescription())) {
                                isFound = true;
                            } else if (oldProblem.getDescription().equals("Burial before death") && problem.getDescription().equals("Burial before death")) {
                                isFound = true;
                            } else if (oldProblem.getDescription().equals("Death happened after cremation") && problem.getDescription().equals("Death happened after cremation")) {
                                isFound = true;
                            } else if (oldProblem.getDescription().startsWith("Event(s) happened before birth") && problem.getDescription().startsWith("Event(s) happened before birth")
                                    && oldProblem.getDescription().equals(problem.getDescription())) {
                                isFound = true;
                            }
                            if (isFound == true) {
                                problems.remove(problem);
                                break;
                            }
                        }
                    }
                } else {
                    for (Problem problem : problems) {
                        if (oldProblem.getErrorCode() == problem.getErrorCode()) {
                            isFound = true;
                            problems.remove(problem);/*remove duplicated problems*/
                            break;/*exit loop after*/
                        }
                    }
                }
                if (!isFound) {
                    removed.add(oldProblem);
                }
            }
            for (Problem r : removed) {
                systemDao.deleteRecord(r.getId());
            }
            for (Problem problem : problems) {
                systemDao.saveRecord(problem);
            }
            oldProblems.clear();
            problems.clear();
            removed.clear();
            oldProblems = null;
            problems = null;
            removed = null;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
        individuals.add(individual.getId());
        setProblemDataUpdated(true);
    }

    /**
     * Save a flag against the problem if the user marked it as "not a problem".
     *
     * @param problem problem instance.
     */
    public void editProblem(Problem problem) {
        try {
            SystemDao systemDao = SystemDao.getInstance();
            systemDao.editRecord(problem);
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Remove problem by individual ID.
     *
     * @param indiId individual ID
     */
    public void removeProblemsByIndiId(int indiId) {
        try {
            SystemDao systemDao = SystemDao.getInstance();
            systemDao.deleteRecordByIndiId(indiId);
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Remove problem by problem ID.
     *
     * @param id problem ID
     */
    public void removeProblemById(int id) {
        try {
            SystemDao systemDao = SystemDao.getInstance();
            systemDao.deleteRecord(id);
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Remove all problems for specific problem type.
     *
     * @param errorCode problem error code
     */
    public void removeProblemsByError(int errorCode) {
        try {
            SystemDao systemDao = SystemDao.getInstance();
            systemDao.deleteRecordByErrorCode(errorCode);
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Update problems by scanning the individual with the supplied ID.
     *
     * @param indiId individual ID
     */
    public void updateByIndiId(int indiId) {
        try {
            update(IndividualDao.getInstance().getRecordById(indiId));
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Update problems by scanning all individuals in the family with the
     * supplied ID.
     *
     * @param familyId family ID
     */
    public void updateByFamilyId(int familyId) {
        try {
            List<Integer> members = new ArrayList<>();
            Family family = FamilyDao.getInstance().getRecordById(familyId);
            if (family == null) {
                return;
            }
            if (family.getSpouse1() != 0) {
                members.add(family.getSpouse1());
            }
            if (family.getSpouse2() != 0) {
                members.add(family.getSpouse2());
            }
            List<Child> children = ChildDao.getInstance().getRecordsByFamilyId(familyId);
            for (Child child : children) {
                members.add(child.getIndiId());
            }
            for (Integer integer : members) {
                updateByIndiId(integer);
            }
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Update problems by fact instance.
     *
     * @param fact fact instance
     */
    public void updateByFact(Fact fact) {
        try {
            if (fact.getIndiId() > 0) {
                int indiId = fact.getIndiId();
                List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(indiId);
                for (Family family : families) {
                    updateByFamilyId(family.getId());
                }
                if (families.isEmpty()) {
                    updateByIndiId(fact.getIndiId());
                }
            } else if (fact.getFamilyId() > 0) {
                updateByFamilyId(fact.getFamilyId());
            }
            setProblemDataUpdated(true);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Get all problems as a list.
     *
     * @return a list of problems
     * @throws java.sql.SQLException If a database access error occurs
     */
    public List<Problem> getProblems() throws SQLException {
        List<Problem> problems = SystemDao.getInstance().getRecords();
        setProblemDataUpdated(false);
        return normaliseProblems(problems, true);
    }

    /**
     * Get problem by individual ID.
     *
     * @param indiId individual ID
     * @return a list of problems
     * @throws java.sql.SQLException If a database access error occurs
     */
    public List<Problem> getProblemsByIndiId(int indiId) throws SQLException {
        List<Problem> problems = SystemDao.getInstance().getRecordsByIndiId(indiId);
        setProblemDataUpdated(false);
        return normaliseProblems(problems, true);
    }

    /**
     * Check if the individual has problems or not.
     *
     * @param indiId individual ID
     * @return true if problem is found or false if not.
     * @throws java.sql.SQLException If a database access error occurs
     */
    public boolean hasProblems(int indiId) throws SQLException {
        List<Problem> problems = SystemDao.getInstance().getRecordsByIndiId(indiId);
        setProblemDataUpdated(false);
        return !normaliseProblems(problems, false).isEmpty();
    }

    /**
     * Check if problems were updated or not.
     *
     * @return true if problems were updated or false if not.
     */
    public boolean isProblemDataUpdated() {
        return isProblemDataUpdated;
    }

    /**
     * Set if problems were updated or not.
     *
     * @param problemDataUpdated boolean status
     */
    public void setProblemDataUpdated(boolean problemDataUpdated) {
        if (!problemDataUpdated) {
            individuals.clear();
        }
        this.isProblemDataUpdated = problemDataUpdated;
    }

    /**
     * Get individual IDs associated with the problems.
     *
     * @return a set of individual IDs
     */
    public Set<Integer> getProblemIndividuals() {
        return individuals;
    }
}
