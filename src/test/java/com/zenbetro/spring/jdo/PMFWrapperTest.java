/*
 * Checks that a PMFWrapper created empty and given its factory afterward hands out managers from
 * it: a Person saved through one manager is read back by id through a second.
 */
package com.zenbetro.spring.jdo;

import static org.junit.Assert.*;

import javax.jdo.PersistenceManager;

import org.junit.Test;

import com.zenbetro.db.jdo.JDOPersistanceManager;
import com.zenbetro.db.jdo.Person;

public class PMFWrapperTest {

    @Test
    public void wrapperHandsOnToFactorySetLater() {
        PMFWrapper wrapper = new PMFWrapper();
        wrapper.setPmf(JDOPersistanceManager.getPersistenceManagerFactory("jdo.properties", null));

        PersistenceManager pm = wrapper.getPersistenceManager();
        long id = pm.makePersistent(new Person("wrapper", 50)).getID();
        pm.close();

        pm = wrapper.getPersistenceManager();
        assertEquals("wrapper", pm.getObjectById(Person.class, id).getName());
        pm.close();
    }
}
