package com.zendavia.persistence.entities.users;

import com.zendavia.persistence.managers.ManagerException;

import javax.persistence.PrePersist;

/**
 * Session entity is used to maintain user access. In most of the cases it is
 * ordinary authentificated sessions (saved logon attempts). In some cases it
 * can be cookie-session, protocol session etc.*
 * <br>
 * <br>
 **/
 public class TransientSession extends Session {

     /**
      * Persisting always throws before insert, so these sessions exist only in memory; store a
      * plain Session to keep one.
      */
     @PrePersist
     public void prePersists() throws ManagerException {
         throw new ManagerException(
                 "You mustn't store transient sessions. "
                         + "Use com.zendavia.persistence.entities.users.Session instead");
     }

 }
