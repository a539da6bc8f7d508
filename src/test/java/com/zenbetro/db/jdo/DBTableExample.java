/*
 * Walks through the DAO from end to end against the database named in jdo.properties. It registers
 * a Person DAO and takes it back from DBTableRegistry, saves three people in one transaction,
 * queries them with JDOQL, changes Ann's age through SQL, lists the distinct ages, prints Ann's
 * row, then deletes her and counts the rows left.
 */
package com.zenbetro.db.jdo;

import java.util.HashMap;

import javax.jdo.PersistenceManager;

/**
 * The README's example: a DAO for Person on the database that jdo.properties names.
 */
public class DBTableExample {

    public static void main(String[] args) {
        System.out.println("initialize: " + JDOPersistanceManager.initialize("jdo.properties"));

        JDODBTable<Person> persons = new JDODBTable<Person>();
        persons.setObjectClass(Person.class);
        persons.setPm(JDOPersistanceManager.getManager());
        DBTableRegistry.addDao(persons);
        JDODBTableInterface<Person> dao = DBTableRegistry.getDao(Person.class);

        PersistenceManager pm = dao.getPm();
        pm.currentTransaction().begin();
        // makePersistent returns the managed instance, kept to read Ann's generated id later.
        Person ann = pm.makePersistent(new Person("Ann", 31));
        pm.makePersistent(new Person("Bob", 42));
        pm.makePersistent(new Person("Cid", 42));
        pm.currentTransaction().commit();

        // :min is bound to 40, so Bob and Cid come back, ordered by name.
        for (Person person : dao.loadJDOQL("age > :min", "name ascending", new Object[] { 40 }))
            System.out.println("loadJDOQL: " + person.getName());

        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("AGE", 32);
        // updateRecord takes an int id, so the generated long is narrowed.
        System.out.println("updateRecord: " + dao.updateRecord((int) ann.getID(), values));
        System.out.println("getDistinctValues: " + dao.getDistinctValues("AGE", 0, null));

        // The row is reread by SQL after the update evicted cached Person instances.
        dao.printJDOFields(dao.loadSingle("NAME='Ann'"));
        System.out.println("delete: " + dao.delete(ann));
        // Null filter, order and params load every Person row still in the table.
        System.out.println("left: " + dao.loadJDOQL(null, null, null).size());
        pm.close();
    }
}
