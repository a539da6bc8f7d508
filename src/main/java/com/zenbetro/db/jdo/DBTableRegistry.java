/*
 * Keeps a static map from each persisted object class to its table object, so callers can find a
 * table by class or build an instance of a registered class that implements a given interface.
 */
package com.zenbetro.db.jdo;

import java.util.HashMap;
import java.util.Iterator;

public class DBTableRegistry {

    public static HashMap<Class,JDODBTable> daos=new HashMap<Class,JDODBTable>();

    public static void addDao(JDODBTable dao) {
        daos.put(dao.getObjectClass(),dao);
    }

    public static JDODBTableInterface getDao(Class objectClass) {
        return daos.get(objectClass);
    }

    public static Object getNewBeanObject(Class beanInterface) {
        Iterator<Class> itr=daos.keySet().iterator();

        while (itr.hasNext()) {
            Class c=itr.next();
            
            // HashMap order is unspecified, so with several matching classes any one may be built;
            // if instantiation fails, the loop tries the next match.
            if (beanInterface.isAssignableFrom(c)) {
                try {
                    return c.newInstance();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

}
