/*
 * Declares what a per-class table object offers over a JDO persistence manager: settings for
 * caching, exceptions and table name, and loading, deleting and updating records by filter, ID or
 * JDOQL. DBTableRegistry stores implementations and returns them through this type.
 */
package com.zenbetro.db.jdo;

import java.util.Collection;
import java.util.HashMap;

import javax.jdo.PersistenceManager;

public interface JDODBTableInterface<T> {

    /**
     * DBTableRegistry.addDao stores the table under this class, and getDao and getNewBeanObject
     * look tables up by it.
     */
    Class getObjectClass();

    public void setObjectClass(Class objectClass);

    public PersistenceManager getPm();

    public void setPm(PersistenceManager pm);

    public boolean isUseCache();

    public void setUseCache(boolean useCache);

    public boolean isThrowExceptions();

    public void setThrowExceptions(boolean throwExceptions);

    public String getDBTableName();

    public void setDBTableName(String dbTableName);
        
    public void printJDOFields(Object object);


    public T getFirstLoaded(Collection<T> objects);

    public T loadSingle(String filter);

    public boolean delete(T object);

    public void delete(Collection<T> objects);

    public Collection<T> loadLinkedObjects(JDODBTable linkedTable, String linkField, String field, String filter, String order, String group);

    public boolean updateRecord(int id, HashMap values);

    public boolean updateRecord(int id, String[][] values);

    public Collection getDistinctValues(String field, int limit, String filter);

    public String getJDOTableName(Class objectClass);

    public String getJDOTableName();

    public Collection<T> loadJDOQL(String filter, String order, Object[] params);

    public void deleteJDOQL(String filter, String order, Object[] params);
}
