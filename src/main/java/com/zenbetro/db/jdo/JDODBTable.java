/*
 * Gives load, update and delete operations for one persistent class over a JDO PersistenceManager,
 * so objectClass and pm must be set before any other call. JDOQL methods build their query in
 * newJDOQLQuery on objectClass, while the SQL methods assemble text from getDBTableName and clause
 * and run it through newSQLQuery, with loadSQL mapping rows back to records. Deletes run through
 * inTransaction, which joins a caller's active transaction or runs its own. updateRecord skips JDO
 * and writes through the native JDBC connection, then evicts cached instances. Every failure goes
 * to fail, which either throws or prints and lets the method return an empty collection, false or
 * null.
 */
package com.zenbetro.db.jdo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.datastore.JDOConnection;
import javax.jdo.metadata.ClassMetadata;
import javax.jdo.metadata.TypeMetadata;

/**
 * DAO for one table whose records have type T, set up through its setters. JDOQL methods query
 * the object class; the others run SQL on getDBTableName().
 */
public class JDODBTable<T> implements JDODBTableInterface<T> {

    /**
     * Candidate class of every load, class whose cached instances updateRecord evicts, and source
     * of the derived table name.
     */
    private Class objectClass;

    /**
     * Every query, transaction, metadata lookup and datastore connection goes through this
     * manager.
     */
    private PersistenceManager pm;

    /**
     * When false, each query gets the IgnoreCache hint.
     */
    private boolean useCache;

    /**
     * Read only by fail, to choose between throwing and printing.
     */
    private boolean throwExceptions;

    /**
     * Null until set, which makes getDBTableName derive the name from JDO metadata.
     */
    private String dbTableName;

    public Class getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    public PersistenceManager getPm() {
        return pm;
    }

    public void setPm(PersistenceManager pm) {
        this.pm = pm;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isThrowExceptions() {
        return throwExceptions;
    }

    public void setThrowExceptions(boolean throwExceptions) {
        this.throwExceptions = throwExceptions;
    }

    /**
     * The name set, else the table JDO maps the object class to.
     */
    public String getDBTableName() {
        if (dbTableName != null)
            return dbTableName;

        return getJDOTableName();
    }

    public void setDBTableName(String dbTableName) {
        this.dbTableName = dbTableName;
    }

    /**
     * Prints each non-static, non-transient field as "name: value"; the fields that enhancement
     * adds are transient or static and so left out. A hollow record is loaded first.
     */
    public void printJDOFields(Object object) {
        PersistenceManager owner = JDOHelper.getPersistenceManager(object);
        if (owner != null)
            owner.retrieve(object);
        for (Field field : object.getClass().getDeclaredFields()) {
            // The bit mask skips a field carrying either modifier.
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
                continue;
            try {
                // Record fields are private, so access must be opened before get.
                field.setAccessible(true);
                System.out.println(field.getName() + ": " + field.get(object));
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
    }

    public T getFirstLoaded(Collection<T> objects) {
        if (objects == null || objects.isEmpty())
            return null;

        return objects.iterator().next();
    }

    public T loadSingle(String filter) {
        // A null filter drops the WHERE, so the first row of the whole table comes back; a filter
        // matching nothing gives an empty result and so null.
        return getFirstLoaded(loadSQL("SELECT * FROM " + getDBTableName() + clause(" WHERE ", filter)));
    }

    public boolean delete(T object) {
        // False only when the delete or commit failed and fail did not throw.
        return inTransaction(() -> pm.deletePersistent(object));
    }

    public void delete(Collection<T> objects) {
        // The result of inTransaction is dropped, so a failure shows only through fail.
        inTransaction(() -> pm.deletePersistentAll(objects));
    }

    /**
     * Records whose field is among the linkField values of the linked table's rows that match
     * filter.
     */
    public Collection<T> loadLinkedObjects(JDODBTable linkedTable, String linkField, String field, String filter, String order, String group) {
        // For the test's call with pets, "OWNERID", "ID", null filter, order "NAME DESC" and group
        // "OWNERID", this gives SELECT * FROM Person WHERE ID IN (SELECT OWNERID FROM Pet GROUP BY
        // OWNERID) ORDER BY NAME DESC; GROUP BY belongs to the subquery and ORDER BY to the outer
        // query.
        return loadSQL("SELECT * FROM " + getDBTableName() + " WHERE " + field + " IN (SELECT " + linkField + " FROM "
                + linkedTable.getDBTableName() + clause(" WHERE ", filter) + clause(" GROUP BY ", group) + ")"
                + clause(" ORDER BY ", order));
    }

    public boolean updateRecord(int id, HashMap values) {
        // Copying the entries into a list fixes one order, so the column names written into SET
        // and the values bound below line up.
        ArrayList<Map.Entry> entries = new ArrayList<Map.Entry>(values.entrySet());
        StringBuilder sql = new StringBuilder("UPDATE " + getDBTableName() + " SET ");
        for (int i = 0; i < entries.size(); i++)
            sql.append(i > 0 ? ", " : "").append(entries.get(i).getKey()).append("=?");
        sql.append(" WHERE ID=?");

        JDOConnection jdoConnection = null;
        try {
            jdoConnection = pm.getDataStoreConnection();
            PreparedStatement statement = ((Connection) jdoConnection.getNativeConnection()).prepareStatement(sql.toString());
            try {
                for (int i = 0; i < entries.size(); i++)
                    statement.setObject(i + 1, entries.get(i).getValue());
                // With n values in SET, the id takes placeholder n+1, the one after WHERE ID.
                statement.setInt(entries.size() + 1, id);
                // No row with that id, such as -1, updates nothing and gives false; the finally
                // blocks still close the statement and connection.
                if (statement.executeUpdate() == 0)
                    return false;
            } finally {
                statement.close();
            }
            // The row changed behind JDO's back, so cached records of the class are dropped.
            pm.evictAll(false, objectClass);
            // The factory's second-level cache is cleared as well, so a later getObjectById
            // rereads the row instead of an older copy.
            pm.getPersistenceManagerFactory().getDataStoreCache().evictAll(false, objectClass);
            return true;
        } catch (Exception e) {
            // If fail throws, the finally below still closes the datastore connection.
            fail(e);
            return false;
        } finally {
            if (jdoConnection != null)
                jdoConnection.close();
        }
    }

    public boolean updateRecord(int id, String[][] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Each row is a column name and a value; a later row with the same name overwrites an
        // earlier one, and a row with fewer than two entries throws here before any SQL runs.
        for (String[] value : values)
            map.put(value[0], value[1]);

        return updateRecord(id, map);
    }

    /**
     * At most limit values when limit is above 0.
     */
    public Collection getDistinctValues(String field, int limit, String filter) {
        try {
            Query query = newSQLQuery("SELECT DISTINCT " + field + " FROM " + getDBTableName() + clause(" WHERE ", filter));
            // A limit of 0 or below leaves the result unbounded.
            if (limit > 0)
                query.setRange(0, limit);
            return (Collection) query.execute();
        } catch (Exception e) {
            fail(e);
            return new ArrayList();
        }
    }

    /**
     * The table the factory's metadata names for objectClass, else its simple name, prefixed by
     * the configured schema.
     */
    public String getJDOTableName(Class objectClass) {
        PersistenceManagerFactory factory = pm.getPersistenceManagerFactory();
        TypeMetadata metadata = factory.getMetadata(objectClass.getName());
        String table = null;
        // Metadata that is null or not class metadata leaves table null, so the simple class name
        // is used, such as Person.
        if (metadata instanceof ClassMetadata)
            table = ((ClassMetadata) metadata).getTable();
        if (table == null)
            table = objectClass.getSimpleName();

        // The tests expect "Person" with no schema and "app.Person" after setSchema("app").
        return JDOPersistanceManager.getFullTableName(factory, table);
    }

    public String getJDOTableName() {
        return getJDOTableName(objectClass);
    }

    public Collection<T> loadJDOQL(String filter, String order, Object[] params) {
        try {
            // executeWithArray needs an array, so null params become an empty one; implicit
            // parameters such as :min are bound by position.
            return (Collection<T>) newJDOQLQuery(filter, order).executeWithArray(params == null ? new Object[0] : params);
        } catch (Exception e) {
            fail(e);
            return new ArrayList<T>();
        }
    }

    public void deleteJDOQL(String filter, String order, Object[] params) {
        // Deletion inside a transaction lets the removal commit or roll back as a whole.
        inTransaction(() -> newJDOQLQuery(filter, order).deletePersistentAll(params == null ? new Object[0] : params));
    }

    private Query newJDOQLQuery(String filter, String order) {
        Query query = pm.newQuery(objectClass);
        query.setIgnoreCache(!useCache);
        if (filter != null)
            query.setFilter(filter);
        if (order != null)
            query.setOrdering(order);
        return query;
    }

    private Query newSQLQuery(String sql) {
        Query query = pm.newQuery(Query.SQL, sql);
        query.setIgnoreCache(!useCache);
        return query;
    }

    /**
     * Runs sql with objectClass as its candidate class, so the rows come back as records.
     */
    private Collection<T> loadSQL(String sql) {
        try {
            Query query = newSQLQuery(sql);
            query.setClass(objectClass);
            return (Collection<T>) query.execute();
        } catch (Exception e) {
            fail(e);
            return new ArrayList<T>();
        }
    }

    /**
     * Runs work in a transaction begun and committed here, unless one is already active.
     */
    private boolean inTransaction(Runnable work) {
        Transaction transaction = pm.currentTransaction();
        // When the caller already has a transaction running, the work joins it and the caller
        // keeps the commit.
        boolean own = !transaction.isActive();
        try {
            if (own)
                transaction.begin();
            work.run();
            if (own)
                transaction.commit();
            return true;
        } catch (Exception e) {
            fail(e);
            return false;
        } finally {
            // A committed transaction is no longer active, so only a run that threw before or
            // during commit is rolled back, and a caller's transaction is never touched.
            if (own && transaction.isActive())
                transaction.rollback();
        }
    }

    private static String clause(String keyword, String part) {
        // A null part yields nothing; clause(" WHERE ", "NAME='x'") yields " WHERE NAME='x'".
        return part == null ? "" : keyword + part;
    }

    /**
     * Throws when throwExceptions is set, wrapping a checked exception; else prints the stack
     * trace.
     */
    private void fail(Exception e) {
        if (!throwExceptions) {
            e.printStackTrace();
            return;
        }
        // Unchecked exceptions keep their own type; checked ones are wrapped because callers
        // declare no checked exceptions.
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        throw new RuntimeException(e);
    }
}
