/*
 * Carries one query string, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class FriendsFilterEvent {
    private String query;

    public FriendsFilterEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
