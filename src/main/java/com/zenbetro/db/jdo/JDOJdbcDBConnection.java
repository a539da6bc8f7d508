/*
 * Hands out JDO persistence managers from one of three sources, which getPm checks in order: a
 * manager bound to the current thread in a shared static map, a new one from the factory, or a
 * single fixed manager. closePm closes the given manager only when the thread has none bound and a
 * factory is set. getJDOConnection wraps a datastore connection so that closing it also passes its
 * manager to closePm. A manager bound with setThreadPm stays in the map until removeThreadPm runs
 * on that thread, and getPm keeps returning it until then.
 */
package com.zenbetro.db.jdo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.datastore.JDOConnection;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class JDOJdbcDBConnection {

    private javax.jdo.PersistenceManager persistenceManager;
    protected javax.jdo.PersistenceManagerFactory pmf;
    
    /**
     * Shared by every instance and keyed by Thread.getId, so a manager bound on one thread is not
     * seen by others; the synchronized map lets threads bind and unbind at the same time.
     */
    protected static Map<Long, javax.jdo.PersistenceManager> threadPMs = Collections.synchronizedMap(new HashMap<Long, javax.jdo.PersistenceManager>());
    private static Logger log = Logger.getLogger(JDOJdbcDBConnection.class);


    /**
     * The relative path is resolved against the process working directory by FileInputStream.
     */
    private JDOJdbcDBConnection() {
        this("jdo.properties");
    }

    public JDOJdbcDBConnection(String path) {
        this.init(path);
    }

    public JDOJdbcDBConnection(PersistenceManager pm) {
        this.persistenceManager = pm;
    }

    public JDOJdbcDBConnection(javax.jdo.PersistenceManagerFactory pmf) {
        this.pmf = pmf;
    }

    public String getDefaultPort() {
        return "";
    }


    public String getDefaultPrefix() {
        return "";
    }


    /**
     * Builds both the factory and one manager from the properties file. It returns false and
     * leaves both null if the file cannot be opened or read.
     */
    private boolean init(String aFile) {
        InputStream input = null;
        try {
            input = new FileInputStream(aFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Properties props = new Properties();
        try {
            props.load(input);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths of load, so the stream is closed either
            // way.
            IOUtils.closeQuietly(input);
        }

        this.pmf = JDOHelper.getPersistenceManagerFactory(props);

        this.persistenceManager = this.pmf.getPersistenceManager();
        if (this.persistenceManager == null) {
            return false;
        }

        return true;
    }


    /**
     * The factory branch comes before the fixed manager, so an instance built from a properties
     * file returns a fresh manager on every call, never the one init created. Each such manager
     * should be released through closePm.
     */
    public javax.jdo.PersistenceManager getPm() {
        
        Long threadID=Thread.currentThread().getId();
        if (threadPMs.containsKey(threadID)) {
            log.debug("Using thread PM.");
            return threadPMs.get(threadID);
        }
        
        if (this.pmf != null) {
            
            log.debug("Using new PM.");
            return this.pmf.getPersistenceManager();
        }

        if (this.persistenceManager != null) {

            log.debug("Using existing PM.");

            return persistenceManager;
        }
        return null;
    }
    
    public static void setThreadPm(PersistenceManager pm){
        Long threadID=Thread.currentThread().getId();
        threadPMs.put(threadID,pm);
    }
    
    public static void removeThreadPm(){
        Long threadID=Thread.currentThread().getId();
        removeThreadPm(threadID);
    }
    
    public static void removeThreadPm(Long threadID){     
        threadPMs.remove(threadID);
    }


    public javax.jdo.PersistenceManagerFactory getPmf() {
        if (this.pmf != null) {
            return this.pmf;
        }

        if (this.persistenceManager != null) {
            return this.persistenceManager.getPersistenceManagerFactory();
        }

        return null;
    }


    public void setPm(javax.jdo.PersistenceManager pm) {
        this.persistenceManager = pm;
    }
    
    /**
     * Returns false without closing while the current thread has a bound manager, so that manager
     * outlives single operations. With no factory it also returns false, which leaves a manager
     * given through the constructor or setPm open. A failed close is printed and still reported as
     * closed.
     */
    public boolean closePm(javax.jdo.PersistenceManager pm){
        
        Long threadID=Thread.currentThread().getId();
        if (threadPMs.containsKey(threadID))
            return false;
        
        if (this.pmf != null) {
            try{
                pm.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            log.debug("Closed PM.");
            return true;
        }
        
        return false;
    }
    

    public void setPmf(javax.jdo.PersistenceManagerFactory pmf) {
        this.pmf = pmf;
    }

    /**
     * Closing the returned connection also hands its PM to closePm, so a PM that getPm opened
     * for it is closed with it.
     */
    public JDOConnection getJDOConnection(){
        // Captured so the proxy later closes the same manager the connection came from, even if
        // the thread binding changes in between.
        final javax.jdo.PersistenceManager pm = getPm();
        final JDOConnection connection = pm.getDataStoreConnection();
        // getInterfaces lists only the interfaces the connection's own class declares, so
        // JDOConnection is added to make the cast below always valid.
        Set<Class<?>> types = new LinkedHashSet<Class<?>>(Arrays.asList(connection.getClass().getInterfaces()));
        types.add(JDOConnection.class);
        return (JDOConnection) Proxy.newProxyInstance(connection.getClass().getClassLoader(), types.toArray(new Class<?>[0]), new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(connection, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so callers see the connection's own
                    // exception.
                    throw e.getCause();
                } finally {
                    // Placed in finally, so the manager still goes to closePm when close itself
                    // throws.
                    if (method.getName().equals("close"))
                        closePm(pm);
                }
            }
        });
    }

}
