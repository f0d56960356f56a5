/*
 * Carries the single user passed at construction.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.User;

public class UserAddedEvent {
    private User user;

    public UserAddedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
