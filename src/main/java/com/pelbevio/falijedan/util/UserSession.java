/*
 * Holds a user list and three status flags in one process-wide instance that getInstance creates
 * lazily. reset drops that instance, so the next getInstance starts with a null list and all flags
 * false.
 */
package com.pelbevio.falijedan.util;

import com.pelbevio.falijedan.model.User;

import java.util.List;

public class UserSession {

    private List<User> users;

    private boolean loaded;
    private boolean synced;
    private boolean pending;

    private static UserSession instance = null;

    private UserSession() {

    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setUsers(List<User> users) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // through getUsers.
        this.users = users;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSynced() {
        return synced;
    }

    public List<User> getUsers() {
        return users;
    }

    public boolean isPending() {
        return pending;
    }
}
