/*
 * Holds one process-wide JDO factory, one manager built from it, and the properties it was loaded
 * from, all in static fields. initialize closes any earlier manager, then loads a properties file
 * into a new factory and manager. getManager dereferences the factory without a check, so
 * initialize or setPmf must run first. getManager returns a new manager on each call, separate
 * from the one kept here.
 */
package com.zenbetro.db.jdo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import org.apache.commons.io.IOUtils;

public class JDOPersistanceManager {

    private static PersistenceManager pm;

    /**
     * Replaced by each call to getPersistenceManagerFactory. setPmf leaves it unchanged, so schema
     * lookups then use whatever was loaded before.
     */
    private static Properties properties = new Properties();

    private static PersistenceManagerFactory pmf;


    public static boolean initialize(String aFile) {
        return initialize(aFile, null);
    }

    public static boolean initialize(String aFile, ClassLoader classLoader) {

        if (pm != null) {
            try {
                pm.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        pmf = getPersistenceManagerFactory(aFile, classLoader);
        if (pmf == null)
            return false;

        pm = pmf.getPersistenceManager();
        if (pm == null)
            return false;

        return true;
    }


    /**
     * Also replaces the shared properties with those just loaded, even when called without
     * initialize. Returns null if the file cannot be opened or read, and a null class loader
     * selects JDOHelper's overload that takes none.
     */
    public static PersistenceManagerFactory getPersistenceManagerFactory(String file, ClassLoader classLoader) {
        InputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Properties props = new Properties();
        try {
            props.load(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(input);
        }

        PersistenceManagerFactory pmf = null;
        if (classLoader == null)
            pmf = JDOHelper.getPersistenceManagerFactory(props);
        else
            pmf = JDOHelper.getPersistenceManagerFactory(props, classLoader);

        properties = props;

        return pmf;
    }


    public static boolean isAvailable() {
        if (JDOPersistanceManager.pmf != null)
            return true;
        return false;
    }


    /**
     * Ignores its argument and returns the shared, mutable properties object itself.
     */
    public static Properties getProperties(PersistenceManagerFactory pmf) {
        return properties;
    }
    

    /**
     * Returns null while no manager is held, even if the schema property is set, so after close it
     * returns null.
     */
    public static String getSchema(PersistenceManagerFactory pmf) {
        Properties props = getProperties(pmf);

        if (pm == null)
            return null;

        return props.getProperty("javax.jdo.mapping.Schema");
    }
    

    /**
     * Writes only into the shared properties, so an already built factory is not rebuilt, while
     * getSchema and getFullTableName see the new name at once.
     */
    public static void setSchema(String schemaName) {
        Properties props = getProperties(pmf);

        props.setProperty("javax.jdo.mapping.Schema", schemaName);
    }


    /**
     * For example, schema "app" and table "users" give "app.users"; with no schema the table name
     * comes back unchanged.
     */
    public static String getFullTableName(PersistenceManagerFactory pmf, String tableName) {

        String schemaName = getSchema(pmf);

        if (schemaName != null)
            return schemaName + "." + tableName;

        return tableName;
    }


    /**
     * Closes the previous manager but not the previous factory.
     */
    public static void setPmf(PersistenceManagerFactory pmf) {
        close();
        JDOPersistanceManager.pmf = pmf;

        JDOPersistanceManager.pm = pmf.getPersistenceManager();
    }


    public static void close() {

        if (JDOPersistanceManager.pm != null)
            JDOPersistanceManager.pm.close();
        JDOPersistanceManager.pm = null;
    }
    

    public static PersistenceManager getManager() {
        return JDOPersistanceManager.pmf.getPersistenceManager();
    }
    

    public static PersistenceManagerFactory getPmf() {
        return JDOPersistanceManager.pmf;
    }

}
