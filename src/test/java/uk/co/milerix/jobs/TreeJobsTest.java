/*
 * Checks a new tree file directly in SQLite: its user_version, a single TREE row, and its first
 * person.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;

/** Trees are created, opened, closed and listed. */
class TreeJobsTest {

    @Test
    void newTreeHoldsItsFirstPerson() throws Exception {
        File tvdb = TestApp.newTree("Smiths", "John Smith");
        // TestApp.rows returns one row per result, printed as a list, so a single value of 2 shows
        // as [2].
        assertEquals("[2]", TestApp.rows(tvdb, "PRAGMA user_version").toString());
        assertEquals(1, TestApp.rows(tvdb, "SELECT ID FROM TREE").size());
        assertTrue(TestApp.rows(tvdb, "SELECT GIVEN_NAME || ' ' || SURNAME FROM INDIVIDUAL").contains("John Smith"));
    }
}
