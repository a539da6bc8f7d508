/*
 * Tests JDOJdbcDBConnection. getPm opens a new manager, which closePm closes and reports with
 * true, unless a manager was bound to the thread with setThreadPm; then getPm returns that one and
 * closePm leaves it open and returns false. getJDOConnection gives a JDBC connection whose close
 * also closes the manager opened for it, checked through RecordingPmf.
 */
package com.zenbetro.db.jdo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.jdo.PersistenceManager;
import javax.jdo.datastore.JDOConnection;

import org.junit.Test;

public class JDOJdbcDBConnectionTest {

    private JDOJdbcDBConnection connection = new JDOJdbcDBConnection("jdo.properties");

    @Test
    public void pmSavesAndReads() {
        PersistenceManager pm = connection.getPm();
        long id = pm.makePersistent(new Person("connection", 40)).getID();
        // True means closePm closed the manager itself; the record is reread through a second
        // manager.
        assertTrue(connection.closePm(pm));

        pm = connection.getPm();
        assertEquals(40, pm.getObjectById(Person.class, id).getAge());
        connection.closePm(pm);
    }

    @Test
    public void threadPmIsUsedAndKeptOpen() {
        PersistenceManager pm = connection.getPmf().getPersistenceManager();
        JDOJdbcDBConnection.setThreadPm(pm);
        try {
            assertSame(pm, connection.getPm());
            assertFalse(connection.closePm(pm));
            assertFalse(pm.isClosed());
        } finally {
            JDOJdbcDBConnection.removeThreadPm();
        }
        // Once the binding is removed, getPm opens a new manager again.
        assertNotSame(pm, connection.getPm());
        // The manager that was bound is now treated like any other and closed.
        assertTrue(connection.closePm(pm));
        assertTrue(pm.isClosed());
    }

    @Test
    public void jdoConnectionRunsSqlAndReleasesItsManager() throws Exception {
        RecordingPmf pmf = new RecordingPmf(connection.getPmf());
        JDOConnection jdoConnection = new JDOJdbcDBConnection(pmf).getJDOConnection();
        try {
            ResultSet result = ((Connection) jdoConnection.getNativeConnection()).createStatement().executeQuery("SELECT 6*7");
            assertTrue(result.next());
            assertEquals(42, result.getInt(1));
        } finally {
            jdoConnection.close();
        }
        // The single manager RecordingPmf saw is the one getJDOConnection opened.
        assertTrue(pmf.opened.get(0).isClosed());
    }
}
