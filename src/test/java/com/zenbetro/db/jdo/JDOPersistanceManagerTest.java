/*
 * Tests the static JDOPersistanceManager. A good properties file makes initialize succeed and
 * gives managers that save and read back a record, while a missing file makes both initialize and
 * isAvailable false. getFullTableName adds the schema once setSchema is called, and close closes
 * the manager it holds.
 */
package com.zenbetro.db.jdo;

import static org.junit.Assert.*;

import javax.jdo.PersistenceManager;

import org.junit.Test;

public class JDOPersistanceManagerTest {

    @Test
    public void initializeGivesManagerThatSavesAndReads() {
        assertTrue(JDOPersistanceManager.initialize("jdo.properties"));
        assertTrue(JDOPersistanceManager.isAvailable());

        PersistenceManager pm = JDOPersistanceManager.getManager();
        long id = pm.makePersistent(new Person("manager", 30)).getID();
        pm.close();

        pm = JDOPersistanceManager.getManager();
        assertEquals("manager", pm.getObjectById(Person.class, id).getName());
        pm.close();
    }

    @Test
    public void initializeFromMissingFileFails() {
        assertFalse(JDOPersistanceManager.initialize("missing.properties"));
        assertFalse(JDOPersistanceManager.isAvailable());
    }

    @Test
    public void fullTableNameTakesSchema() {
        assertTrue(JDOPersistanceManager.initialize("jdo.properties"));
        // No schema is set yet, so the name is unchanged.
        assertEquals("users", JDOPersistanceManager.getFullTableName(JDOPersistanceManager.getPmf(), "users"));

        JDOPersistanceManager.setSchema("app");
        assertEquals("app.users", JDOPersistanceManager.getFullTableName(JDOPersistanceManager.getPmf(), "users"));
    }

    @Test
    public void closeClosesTheHeldManager() {
        RecordingPmf pmf = new RecordingPmf(JDOPersistanceManager.getPersistenceManagerFactory("jdo.properties", null));
        JDOPersistanceManager.setPmf(pmf);
        JDOPersistanceManager.close();

        // Exactly one manager was taken from the factory, and close closed it.
        assertEquals(1, pmf.opened.size());
        assertTrue(pmf.opened.get(0).isClosed());
    }
}
