/*
 * A persistent record of an id generated by the database, a name and an age, used by the tests and
 * the example.
 */
package com.zenbetro.db.jdo;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A record of the tests and the example: an id, a name and an age.
 */
@PersistenceCapable
public class Person implements JdoRecordInterface {

    /**
     * IDENTITY lets the database column generate the key on insert, so getID is read only after
     * makePersistent.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private long id;

    private String name;

    private int age;

    /**
     * Used when JDO builds instances from rows.
     */
    public Person() {
    }

    public Person(String name, int age) {
        this.name = name;
        this.age = age;
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }
}
