/*
 * Carries the group passed at construction.
 */
package com.pelbevio.falijedan.util.events;

import com.pelbevio.falijedan.model.Group;

public class GroupSelectedEvent {

    private Group group;

    public GroupSelectedEvent(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

}
