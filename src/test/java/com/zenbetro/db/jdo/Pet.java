package com.zenbetro.db.jdo;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * A record linked to a Person by ownerId, for the linked-records test.
 */
@PersistenceCapable
public class Pet {

    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private long id;

    /**
     * Holds a Person id; the linked-records test reads it as column OWNERID.
     */
    private long ownerId;

    /**
     * Column KIND, filtered on in the linked-records test.
     */
    private String kind;

    public Pet(long ownerId, String kind) {
        this.ownerId = ownerId;
        this.kind = kind;
    }
}
