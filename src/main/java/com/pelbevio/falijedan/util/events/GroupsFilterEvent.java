/*
 * Carries one query string, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class GroupsFilterEvent {
    private String query;

    public GroupsFilterEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
