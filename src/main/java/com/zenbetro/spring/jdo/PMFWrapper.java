/*
 * Implements PersistenceManagerFactory by forwarding every call unchanged to a factory held in a
 * field, so the wrapper can be passed to code that expects a factory while the real one is set or
 * swapped later through setPmf. No method adds logic of its own: each result, side effect and
 * exception comes from the wrapped factory. All interface methods dereference the field, which
 * starts null, so setPmf must run before any of them.
 */
package com.zenbetro.spring.jdo;

import java.util.Collection;
import java.util.Properties;
import java.util.Set;

import javax.jdo.FetchGroup;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.datastore.DataStoreCache;
import javax.jdo.listener.InstanceLifecycleListener;
import javax.jdo.metadata.JDOMetadata;
import javax.jdo.metadata.TypeMetadata;

public class PMFWrapper implements PersistenceManagerFactory {

    /**
     * Null until setPmf runs; replacing it redirects every later call, while managers already
     * handed out still belong to the old factory.
     */
    private PersistenceManagerFactory pmf = null;

    public PersistenceManagerFactory getPmf() {
        return pmf;
    }

    /**
     * Does not close the previous factory, so whoever created it stays responsible for closing it.
     */
    public void setPmf(PersistenceManagerFactory pmf) {
        this.pmf = pmf;
    }

    @Override
    public void addInstanceLifecycleListener(InstanceLifecycleListener listener, Class[] classes) {
        pmf.addInstanceLifecycleListener(listener, classes);
    }

    /**
     * Closes the wrapped factory itself, not just the wrapper, so any other code holding that same
     * factory loses it too.
     */
    @Override
    public void close() {
        pmf.close();
    }

    @Override
    public String getConnectionDriverName() {
        return pmf.getConnectionDriverName();
    }

    @Override
    public Object getConnectionFactory() {
        return pmf.getConnectionFactory();
    }

    @Override
    public Object getConnectionFactory2() {
        return pmf.getConnectionFactory2();
    }

    @Override
    public String getConnectionFactory2Name() {
        return pmf.getConnectionFactory2Name();
    }

    @Override
    public String getConnectionFactoryName() {
        return pmf.getConnectionFactoryName();
    }

    @Override
    public String getConnectionURL() {
        return pmf.getConnectionURL();
    }

    @Override
    public String getConnectionUserName() {
        return pmf.getConnectionUserName();
    }

    @Override
    public DataStoreCache getDataStoreCache() {
        return pmf.getDataStoreCache();
    }

    @Override
    public boolean getDetachAllOnCommit() {
        return pmf.getDetachAllOnCommit();
    }

    @Override
    public boolean getIgnoreCache() {
        return pmf.getIgnoreCache();
    }

    @Override
    public String getMapping() {
        return pmf.getMapping();
    }

    @Override
    public boolean getMultithreaded() {
        return pmf.getMultithreaded();
    }

    @Override
    public boolean getNontransactionalRead() {
        return pmf.getNontransactionalRead();
    }

    @Override
    public boolean getNontransactionalWrite() {
        return pmf.getNontransactionalWrite();
    }

    @Override
    public boolean getOptimistic() {
        return pmf.getOptimistic();
    }

    /**
     * Under JDO, the first manager a factory hands out freezes its configuration, after which the
     * setters below throw from the wrapped factory.
     */
    @Override
    public PersistenceManager getPersistenceManager() {
        return pmf.getPersistenceManager();
    }

    /**
     * Credentials pass through untouched; the wrapper neither checks nor keeps them.
     */
    @Override
    public PersistenceManager getPersistenceManager(String userName, String password) {
        return pmf.getPersistenceManager(userName, password);
    }

    @Override
    public Properties getProperties() {
        return pmf.getProperties();
    }

    @Override
    public boolean getRestoreValues() {
        return pmf.getRestoreValues();
    }

    @Override
    public boolean getRetainValues() {
        return pmf.getRetainValues();
    }

    @Override
    public boolean isClosed() {
        return pmf.isClosed();
    }

    @Override
    public void removeInstanceLifecycleListener(InstanceLifecycleListener listener) {
        pmf.removeInstanceLifecycleListener(listener);
    }

    /**
     * This and the following setters change only the wrapped factory, and the wrapper keeps no
     * copy, so a factory swapped in through setPmf starts with its own settings, not these.
     */
    @Override
    public void setConnectionDriverName(String driverName) {
        pmf.setConnectionDriverName(driverName);
    }

    @Override
    public void setConnectionFactory(Object factory) {
        pmf.setConnectionFactory(factory);
    }

    @Override
    public void setConnectionFactory2(Object factory) {
        pmf.setConnectionFactory2(factory);
    }

    @Override
    public void setConnectionFactory2Name(String name) {
        pmf.setConnectionFactory2Name(name);
    }

    @Override
    public void setConnectionFactoryName(String name) {
        pmf.setConnectionFactoryName(name);
    }

    /**
     * The interface this class implements has no matching getter, so a password set here cannot be
     * read back through the wrapper.
     */
    @Override
    public void setConnectionPassword(String password) {
        pmf.setConnectionPassword(password);
    }

    @Override
    public void setConnectionURL(String url) {
        pmf.setConnectionURL(url);
    }

    @Override
    public void setConnectionUserName(String userName) {
        pmf.setConnectionUserName(userName);
    }

    @Override
    public void setDetachAllOnCommit(boolean detachAllOnCommit) {
        pmf.setDetachAllOnCommit(detachAllOnCommit);
    }

    @Override
    public void setIgnoreCache(boolean ignoreCache) {
        pmf.setIgnoreCache(ignoreCache);
    }

    @Override
    public void setMapping(String mapping) {
        pmf.setMapping(mapping);
    }

    @Override
    public void setMultithreaded(boolean multithreaded) {
        pmf.setMultithreaded(multithreaded);
    }

    @Override
    public void setNontransactionalRead(boolean nontransactionalRead) {
        pmf.setNontransactionalRead(nontransactionalRead);
    }

    @Override
    public void setNontransactionalWrite(boolean nontransactionalWrite) {
        pmf.setNontransactionalWrite(nontransactionalWrite);
    }

    @Override
    public void setOptimistic(boolean optimistic) {
        pmf.setOptimistic(optimistic);
    }

    @Override
    public void setRestoreValues(boolean restoreValues) {
        pmf.setRestoreValues(restoreValues);
    }

    @Override
    public void setRetainValues(boolean retainValues) {
        pmf.setRetainValues(retainValues);
    }

    @Override
    public Collection supportedOptions() {
        return pmf.supportedOptions();
    }

    /**
     * The proxy comes from the factory wrapped at call time, so swapping the field later does not
     * redirect a proxy already handed out.
     */
    @Override
    public PersistenceManager getPersistenceManagerProxy() {
        return pmf.getPersistenceManagerProxy();
    }

    @Override
    public boolean getCopyOnAttach() {
        return pmf.getCopyOnAttach();
    }

    @Override
    public void setCopyOnAttach(boolean copyOnAttach) {
        pmf.setCopyOnAttach(copyOnAttach);
    }

    @Override
    public String getName() {
        return pmf.getName();
    }

    @Override
    public void setName(String name) {
        pmf.setName(name);
    }

    @Override
    public String getPersistenceUnitName() {
        return pmf.getPersistenceUnitName();
    }

    @Override
    public void setPersistenceUnitName(String name) {
        pmf.setPersistenceUnitName(name);
    }

    @Override
    public String getServerTimeZoneID() {
        return pmf.getServerTimeZoneID();
    }

    @Override
    public void setServerTimeZoneID(String timezoneid) {
        pmf.setServerTimeZoneID(timezoneid);
    }

    @Override
    public String getTransactionType() {
        return pmf.getTransactionType();
    }

    @Override
    public void setTransactionType(String name) {
        pmf.setTransactionType(name);
    }

    @Override
    public boolean getReadOnly() {
        return pmf.getReadOnly();
    }

    @Override
    public void setReadOnly(boolean flag) {
        pmf.setReadOnly(flag);
    }

    @Override
    public String getTransactionIsolationLevel() {
        return pmf.getTransactionIsolationLevel();
    }

    @Override
    public void setTransactionIsolationLevel(String level) {
        pmf.setTransactionIsolationLevel(level);
    }

    @Override
    public Integer getDatastoreReadTimeoutMillis() {
        return pmf.getDatastoreReadTimeoutMillis();
    }

    @Override
    public void setDatastoreReadTimeoutMillis(Integer interval) {
        pmf.setDatastoreReadTimeoutMillis(interval);
    }

    @Override
    public Integer getDatastoreWriteTimeoutMillis() {
        return pmf.getDatastoreWriteTimeoutMillis();
    }

    @Override
    public void setDatastoreWriteTimeoutMillis(Integer interval) {
        pmf.setDatastoreWriteTimeoutMillis(interval);
    }

    /**
     * Fetch groups live on the wrapped factory, not on the wrapper, so setPmf to another factory
     * hides them from later calls here.
     */
    @Override
    public void addFetchGroups(FetchGroup... groups) {
        pmf.addFetchGroups(groups);
    }

    @Override
    public void removeFetchGroups(FetchGroup... groups) {
        pmf.removeFetchGroups(groups);
    }

    @Override
    public void removeAllFetchGroups() {
        pmf.removeAllFetchGroups();
    }

    @Override
    public FetchGroup getFetchGroup(Class cls, String name) {
        return pmf.getFetchGroup(cls, name);
    }

    @Override
    public Set getFetchGroups() {
        return pmf.getFetchGroups();
    }

    /**
     * Metadata is registered with the wrapped factory, and newMetadata and getMetadata below also
     * work against whichever factory is current.
     */
    @Override
    public void registerMetadata(JDOMetadata metadata) {
        pmf.registerMetadata(metadata);
    }

    @Override
    public JDOMetadata newMetadata() {
        return pmf.newMetadata();
    }

    @Override
    public TypeMetadata getMetadata(String className) {
        return pmf.getMetadata(className);
    }

    /**
     * The answer follows the currently wrapped factory, so it can change after setPmf.
     */
    @Override
    public Collection<Class> getManagedClasses() {
        return pmf.getManagedClasses();
    }
}
