/*
 * Carries a user list and an active flag set once at construction; only the flag can be read back.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.User;

import java.util.List;

public class GroupsClearedEvent {
    private List<User> users;
    private boolean active;

    public GroupsClearedEvent(List<User> users, boolean active) {
        this.users = users;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
