/*
 * Tests JDODBTable against the database from jdo.properties, reinitializing the manager before
 * each test. Each test saves rows under its own names, and its filters pick out only those rows,
 * so rows from other tests don't change its results.
 */
package com.zenbetro.db.jdo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.jdo.PersistenceManager;

import org.junit.Before;
import org.junit.Test;

public class JDODBTableTest {

    private JDODBTable<Person> dao = new JDODBTable<Person>();

    @Before
    public void setUp() {
        JDOPersistanceManager.initialize("jdo.properties");
        dao.setObjectClass(Person.class);
        dao.setPm(JDOPersistanceManager.getManager());
    }

    private Person save(String name, int age) {
        // Returns the managed instance so a test can read its generated id.
        return dao.getPm().makePersistent(new Person(name, age));
    }

    private static ArrayList<String> names(Collection<Person> persons) {
        ArrayList<String> names = new ArrayList<String>();
        for (Person person : persons)
            names.add(person.getName());
        return names;
    }

    @Test
    public void loadJDOQLBindsParametersAndOrders() {
        save("jdoql-b", 20);
        save("jdoql-a", 21);
        save("jdoql-c", 5);

        // "jdoql-c" fails age > 10, and the ordering puts "jdoql-a" first although it was saved
        // second.
        Collection<Person> loaded = dao.loadJDOQL("name.startsWith('jdoql-') && age > :min", "name ascending", new Object[] { 10 });
        assertEquals(Arrays.asList("jdoql-a", "jdoql-b"), names(loaded));
    }

    @Test
    public void loadSingleRunsSqlFilter() {
        save("single", 33);

        assertEquals(33, dao.loadSingle("NAME='single'").getAge());
        // No matching row gives an empty collection, which getFirstLoaded turns into null.
        assertNull(dao.loadSingle("NAME='nobody'"));
    }

    @Test
    public void deletesRemoveRecords() {
        Person one = save("delete-1", 1);
        Person two = save("delete-2", 2);
        save("delete-3", 3);
        save("delete-4", 4);

        assertTrue(dao.delete(one));
        dao.delete(Arrays.asList(two));
        // Each of the three delete paths removes one row, leaving only "delete-4".
        dao.deleteJDOQL("name == :name", null, new Object[] { "delete-3" });

        assertEquals(Arrays.asList("delete-4"), names(dao.loadJDOQL("name.startsWith('delete-')", null, null)));
    }

    @Test
    public void updateRecordWritesBothForms() {
        int id = (int) save("update", 1).getID();
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("AGE", 2);

        assertTrue(dao.updateRecord(id, values));
        assertTrue(dao.updateRecord(id, new String[][] { { "NAME", "updated" } }));
        // Id -1 matches no row, so executeUpdate returns 0.
        assertFalse(dao.updateRecord(-1, values));

        PersistenceManager pm = JDOPersistanceManager.getManager();
        // The update evicted the caches, so these values come from the database.
        Person person = pm.getObjectById(Person.class, id);
        assertEquals("updated", person.getName());
        assertEquals(2, person.getAge());
    }

    @Test
    public void distinctValuesKeepsLimit() {
        save("distinct", 7);
        save("distinct", 7);
        save("distinct", 8);

        // Ages 7, 7 and 8 give two distinct values, and a limit of 1 cuts them to one.
        assertEquals(2, dao.getDistinctValues("AGE", 0, "NAME='distinct'").size());
        assertEquals(1, dao.getDistinctValues("AGE", 1, "NAME='distinct'").size());
    }

    @Test
    public void linkedObjectsFollowLink() {
        Person cat = save("linked-cat", 1);
        Person dog = save("linked-dog", 2);
        save("linked-none", 3);
        dao.getPm().makePersistent(new Pet(cat.getID(), "cat"));
        dao.getPm().makePersistent(new Pet(dog.getID(), "dog"));
        JDODBTable<Pet> pets = new JDODBTable<Pet>();
        pets.setObjectClass(Pet.class);
        pets.setPm(dao.getPm());

        assertEquals(Arrays.asList("linked-cat"), names(dao.loadLinkedObjects(pets, "OWNERID", "ID", "KIND='cat'", null, null)));
        // With no filter every pet's owner matches; "linked-none" owns no pet, and NAME DESC puts
        // the dog's owner first.
        assertEquals(Arrays.asList("linked-dog", "linked-cat"), names(dao.loadLinkedObjects(pets, "OWNERID", "ID", null, "NAME DESC", "OWNERID")));
    }

    @Test
    public void tableNamesTakeSchema() {
        // Before setSchema the derived name carries no prefix.
        assertEquals("Person", dao.getDBTableName());

        JDOPersistanceManager.setSchema("app");
        assertEquals("app.Person", dao.getJDOTableName());
        dao.setDBTableName("people");
        assertEquals("people", dao.getDBTableName());
    }

    @Test
    public void printJDOFieldsPrintsPersistentFields() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            dao.printJDOFields(save("print", 9));
        } finally {
            System.setOut(out);
        }
        // Fields added by enhancement are left out, so only id, name and age print, in declared
        // order.
        assertTrue(printed.toString().matches("id: \\d+\\Rname: print\\Rage: 9\\R"));
    }

    @Test
    public void registryKeepsDaosByClass() {
        DBTableRegistry.addDao(dao);

        assertSame(dao, DBTableRegistry.getDao(Person.class));
        // The test expects a new Person for JdoRecordInterface and null for a type with no
        // registered record class.
        assertTrue(DBTableRegistry.getNewBeanObject(JdoRecordInterface.class) instanceof Person);
        assertNull(DBTableRegistry.getNewBeanObject(Runnable.class));
    }

    @Test
    public void badFilterThrowsOnlyWhenAsked() {
        // With throwExceptions off, a failed load gives an empty collection and a failed update
        // gives false.
        assertTrue(dao.loadJDOQL("nosuchfield == 1", null, null).isEmpty());
        assertFalse(dao.updateRecord(1, new String[][] { { "NOSUCHCOLUMN", "x" } }));

        dao.setThrowExceptions(true);
        try {
            dao.loadSingle("NOSUCHCOLUMN=1");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
