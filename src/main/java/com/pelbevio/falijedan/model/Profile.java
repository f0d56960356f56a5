/*
 * Holds a user's public profile as parsed by Gson, plus two derived display strings, and is
 * carried across Android components by Profile$$Parcelable. The JSON-named fields come from the
 * parsed data. initials and fullName have no JSON name and are filled from firstName and lastName
 * by their getters, or by their setters. getFullName caches its first result while getInitials
 * recomputes on each call, so the two respond differently after a name changes.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Profile {

    @SerializedName("first_name")
    String firstName;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("photo_url")
    String photoUrl;

    @SerializedName("nb_created_events")
    int numberOfCreatedEvents;

    @SerializedName("nb_participated_events")
    int numberOfParticipatedEvents;

    @SerializedName("favorite_sport")
    String favoriteSport;

    @SerializedName("activation_status")
    int activationStatus;

    /**
     * Holds the nested rating block read from the JSON member "rating".
     */
    @SerializedName(value = "rating")
    RatingType ratingType;

    /**
     * Derived fields that stay null until a getter computes them or a setter fills them; the
     * Parcelable copies them as they are.
     */
    String initials;
    String fullName;

    public Profile() {
    }

    /**
     * Leaves initials and fullName null, so they are derived on first access.
     */
    public Profile(String firstName, String lastName, String photoUrl, int numberOfCreatedEvents, int numberOfParticipatedEvents, String favoriteSport, int activationStatus, RatingType ratingType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.photoUrl = photoUrl;
        this.numberOfCreatedEvents = numberOfCreatedEvents;
        this.numberOfParticipatedEvents = numberOfParticipatedEvents;
        this.favoriteSport = favoriteSport;
        this.activationStatus = activationStatus;
        this.ratingType = ratingType;
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public String getFavoriteSport() {
        return favoriteSport;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // Computes only once: after fullName is set, later changes to either name leave it
        // unchanged. Example: "Ana" and "Lee" give "Ana Lee". If either name is null, fullName
        // stays null, and a value from setFullName takes precedence.
        if (fullName == null) {
            if (getFirstName() != null && getLastName() != null)
                fullName = getFirstName() + " " + getLastName();
        }
        return fullName;
    }

    /**
     * Recomputed on each call while both names are set. Example: "Ana" and "Lee" give "AL".
     * offsetByCodePoints keeps a surrogate pair whole, and an empty name adds nothing.
     */
    public String getInitials() {
        if (getFirstName() != null && getLastName() != null)
            initials = getFirstName().substring(0, getFirstName().isEmpty() ? 0 : getFirstName().offsetByCodePoints(0, 1)) + getLastName().substring(0, getLastName().isEmpty() ? 0 : getLastName().offsetByCodePoints(0, 1));
        return initials;
    }

    public String getLastName() {
        return lastName;
    }

    public int getNumberOfCreatedEvents() {
        return numberOfCreatedEvents;
    }

    public int getNumberOfParticipatedEvents() {
        return numberOfParticipatedEvents;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Returned by reference, so changes made through it affect this profile.
     */
    public RatingType getRating() {
        return ratingType;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    public void setFavoriteSport(String favoriteSport) {
        this.favoriteSport = favoriteSport;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Overrides the derived name; getFullName returns this value while it is not null.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The next getInitials call overwrites this value whenever both names are set.
     */
    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNumberOfCreatedEvents(int numberOfCreatedEvents) {
        this.numberOfCreatedEvents = numberOfCreatedEvents;
    }

    public void setNumberOfParticipatedEvents(int numberOfParticipatedEvents) {
        this.numberOfParticipatedEvents = numberOfParticipatedEvents;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRating(RatingType ratingType) {
        this.ratingType = ratingType;
    }
}
