/*
 * Holds a user profile decoded by Gson, with @SerializedName tying each snake_case JSON key to a
 * field, and marked @Parcel for UserDetails$$Parcelable. Most members are plain getters and
 * setters, but the two derived values differ: getFullName builds fullName once from the names
 * while it is null and then keeps it, while getInitials rebuilds initials on each call whenever
 * both names are set. initials and fullName have no @SerializedName, so Gson matches them by field
 * name.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class UserDetails {

    /**
     * Fields stay package-private because UserDetails$$Parcelable in this package reads and writes
     * them directly; making them private breaks that class.
     */
    @SerializedName("id")
    int id;

    @SerializedName("first_name")
    String firstName;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("email")
    String email;

    @SerializedName("phone")
    String phone;

    @SerializedName("role_id")
    int roleId;

    /**
     * The JSON key speaks of created events while the field and its accessors say organized.
     */
    @SerializedName("nb_created_events")
    int numberOfOrganizedEvents;

    @SerializedName("nb_participated_events")
    int numberOfParticipatedEvents;

    @SerializedName("favorite_sport")
    String favoriteSport;

    String initials;

    String fullName;

    @SerializedName("activation_status")
    int activationStatus;

    @SerializedName("photo_url")
    String photoUrl;

    /**
     * Null when absent; UserDetails$$Parcelable keeps null distinct from an empty list.
     */
    @SerializedName("my_events")
    ArrayList<Event> myEvents;

    /**
     * UserDetails$$Parcelable.read creates the object through this constructor and then assigns
     * each field.
     */
    public UserDetails() {

    }

    /**
     * Parameter order differs from the field declarations, and many neighbours share a type (int
     * or String), so swapped arguments still compile.
     */
    public UserDetails(int id, String firstName, String lastName, String email, String phone,
                       int roleId, int numberOfOrganizedEvents, int numberOfParticipatedEvents, String favoriteSport,
                       String initials, String fullName, int activationStatus, String photoUrl, ArrayList<Event> myEvents) {
        this.id                         = id;
        this.firstName                  = firstName;
        this.lastName                   = lastName;
        this.email                      = email;
        this.phone                      = phone;
        this.roleId                     = roleId;
        this.numberOfOrganizedEvents    = numberOfOrganizedEvents;
        this.numberOfParticipatedEvents = numberOfParticipatedEvents;
        this.favoriteSport              = favoriteSport;
        this.initials                   = initials;
        this.fullName                   = fullName;
        this.activationStatus           = activationStatus;
        this.photoUrl                   = photoUrl;
        this.myEvents                   = myEvents;
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getFavoriteSport() {
        return favoriteSport;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // Builds "first last" only while fullName is null and both names are set, then keeps it,
        // so later name changes do not update it. Example: "Jo" and "Lee" give "Jo Lee"; a null
        // lastName leaves fullName null and returns it.
        if (fullName == null && getFirstName() != null && getLastName() != null) {
            this.fullName = getFirstName() + " " + getLastName();
        }

        return fullName;
    }

    public int getId() {
        return id;
    }

    public String getInitials() {
        // Recomputed on every call and overwrites any value from setInitials whenever both names
        // are present. offsetByCodePoints takes the whole first code point, so a surrogate pair is
        // not split. An empty first or last name adds no letter. Example: "Ana"
        // and "Petrovic" give "AP".
        if (getFirstName() != null && getLastName() != null) {
            this.initials = getFirstName().substring(0, getFirstName().isEmpty() ? 0 : getFirstName().offsetByCodePoints(0, 1)) +
                    getLastName().substring(0, getLastName().isEmpty() ? 0 : getLastName().offsetByCodePoints(0, 1));
        }

        // With either name null, the last stored value from setInitials, Gson or the parcel is
        // returned unchanged.
        return initials;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object.
     */
    public ArrayList<Event> getMyEvents() {
        return myEvents;
    }

    public int getNumberOfOrganizedEvents() {
        return numberOfOrganizedEvents;
    }

    public int getNumberOfParticipatedEvents() {
        return numberOfParticipatedEvents;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoriteSport(String favoriteSport) {
        this.favoriteSport = favoriteSport;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * A non-null value set here is kept, since getFullName only derives one while fullName is
     * null.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMyEvents(ArrayList<Event> myEvents) {
        this.myEvents = myEvents;
    }

    public void setNumberOfOrganizedEvents(int numberOfOrganizedEvents) {
        this.numberOfOrganizedEvents = numberOfOrganizedEvents;
    }

    public void setNumberOfParticipatedEvents(int numberOfParticipatedEvents) {
        this.numberOfParticipatedEvents = numberOfParticipatedEvents;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
