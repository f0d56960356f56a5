/*
 * Carries one label string, fixed at construction.
 */
package com.pelbevio.falijedan.util.events;

public class FriendsFilterEvent {
    private String label;

    public FriendsFilterEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
