/*
 * Holds a named group: its id, a user_id and a list of participant Users. Gson fills it through
 * the @SerializedName keys, and Group$$Parcelable copies it through the package-private fields.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class Group {

    @SerializedName("id")
    int groupId;
    @SerializedName("user_id")
    int userId;
    @SerializedName("name")
    String name;
    @SerializedName("participants")
    ArrayList<User> participants;

    public Group() {
    }

    /**
     * Stores the given list as is; a null list stays null and is parcelled as -1.
     */
    public Group(int groupId, int userId, String name, ArrayList<User> participants) {
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.participants = participants;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers alter the group.
     */
    public ArrayList<User> getParticipants() {
        return participants;
    }

    public int getUserId() {
        return userId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipants(ArrayList<User> participants) {
        this.participants = participants;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
