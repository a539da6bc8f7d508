package com.zenbetro.db.jdo;

import java.io.Serializable;

/**
 * A simple interface for JDO records with a numeric ID.
 * 
 */
public interface JdoRecordInterface extends Serializable {

    /**
     * Records are Serializable through this interface, so non-transient fields must be
     * serializable too.
     */
    long getID();

    void setID(long id);
    
}
