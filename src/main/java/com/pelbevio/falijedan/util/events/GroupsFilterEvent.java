/*
 * Carries one message string, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class GroupsFilterEvent {
    private String message;

    public GroupsFilterEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
