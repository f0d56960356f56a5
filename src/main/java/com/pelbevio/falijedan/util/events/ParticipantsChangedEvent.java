/*
 * Carries a list of users and a selected flag describing a change to participants. The list starts
 * as an empty ArrayList rather than null, and setUsers replaces it with whatever reference the
 * caller passes, null included.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.User;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsChangedEvent {
    private List<User> users;
    private boolean selected;

    public ParticipantsChangedEvent() {
        users = new ArrayList<>();
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
