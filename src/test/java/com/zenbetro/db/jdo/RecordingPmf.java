package com.zenbetro.db.jdo;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import com.zenbetro.spring.jdo.PMFWrapper;

/**
 * A factory that keeps every persistence manager it opens, so a test can see which were closed.
 */
public class RecordingPmf extends PMFWrapper {

    /**
     * Kept in opening order; tests read index 0 as the first manager opened.
     */
    public final List<PersistenceManager> opened = new ArrayList<PersistenceManager>();

    public RecordingPmf(PersistenceManagerFactory pmf) {
        setPmf(pmf);
    }

    @Override
    public PersistenceManager getPersistenceManager() {
        // The wrapped factory opens the manager; it is recorded before being returned.
        PersistenceManager pm = super.getPersistenceManager();
        opened.add(pm);
        return pm;
    }
}
