/*
 * Holds one event as it comes from a JSON API: Gson fills the package-private fields through their
 * @SerializedName keys. The @Parcel annotation lets EventPublic$$Parcelable copy the same fields
 * directly when the object moves between Android components. Besides getters and setters there is
 * a no-argument constructor, which the parcel reader uses, and two all-field constructors.
 * Equality and hash code rest on id alone, so two copies of one event from different responses
 * match in sets and maps even if their other fields differ.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class EventPublic {

    /**
     * Fields stay package-private, not private, because EventPublic$$Parcelable in the same
     * package reads and assigns them directly.
     */
    @SerializedName("id")
    int id;
    @SerializedName("address")
    String address;
    @SerializedName("pitch")
    String pitch;
    @SerializedName("number_of_participants")
    int numberOfParticipants;
    @SerializedName("price")
    int price;
    @SerializedName("sport")
    String sport;
    @SerializedName("description")
    String description;
    @SerializedName("user_id")
    int userId;
    @SerializedName("status")
    int status;
    @SerializedName("privacy_status")
    int privacyStatus;
    /**
     * Unlike the snake_case keys around it, this field maps from the camel-case JSON key dateTime.
     */
    @SerializedName("dateTime")
    String dateTime;
    /**
     * Boxed Double so a missing coordinate stays null; the parcel wrapper writes a marker int in
     * front of it.
     */
    @SerializedName("latitude")
    Double latitude;
    @SerializedName("longitude")
    Double longitude;
    @SerializedName("photo_url")
    String photoUrl;
    @SerializedName("user_status")
    int userStatus;
    /**
     * Null and empty are kept apart: a null list travels through the parcel as -1, an empty one as
     * 0.
     */
    @SerializedName("mutual_contacts")
    ArrayList<User> mutualContacts;
    /**
     * Filled from the JSON key accepted_invitations_nb.
     */
    @SerializedName("accepted_invitations_nb")
    int acceptedInvitationsNumber;
    @SerializedName("user")
    User user;

    /**
     * createdAt, updatedAt and deletedAt are kept as plain strings; nothing in this class parses
     * them.
     */
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("updated_at")
    String updatedAt;
    @SerializedName("deleted_at")
    String deletedAt;

    /**
     * Filled from event_invitation_id and kept separate from id.
     */
    @SerializedName("event_invitation_id")
    int invitationId;


    /**
     * Leaves every int at 0 and every reference null, ready to be filled field by field as the
     * parcel reader does.
     */
    public EventPublic() {

    }

    /**
     * Sets the same fields as the longer constructor except createdAt, updatedAt, deletedAt and
     * invitationId, which stay null, null, null and 0.
     */
    public EventPublic(int id, String address, String pitch, int numberOfParticipants, int price, String sport, String description, int userId, int status, int privacyStatus, String dateTime, Double latitude, Double longitude, String photoUrl, int userStatus, ArrayList<User> mutualContacts, int acceptedInvitationsNumber, User user) {
        this.id = id;
        this.address = address;
        this.pitch = pitch;
        this.numberOfParticipants = numberOfParticipants;
        this.price = price;
        this.sport = sport;
        this.description = description;
        this.userId = userId;
        this.status = status;
        this.privacyStatus = privacyStatus;
        this.dateTime = dateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.photoUrl = photoUrl;
        this.userStatus = userStatus;
        this.mutualContacts = mutualContacts;
        this.acceptedInvitationsNumber = acceptedInvitationsNumber;
        this.user = user;
    }

    /**
     * Also takes the three timestamps and invitationId. The timestamps sit between dateTime and
     * latitude, and all four are Strings, so callers must keep the argument positions straight.
     */
    public EventPublic(int id, String address, String pitch, int numberOfParticipants, int price, String sport, String description, int userId, int status, int privacyStatus, String dateTime, String createdAt, String updatedAt, String deletedAt, Double latitude, Double longitude, String photoUrl, int userStatus, ArrayList<User> mutualContacts, int acceptedInvitationsNumber, int invitationId, User user) {
        this.id = id;
        this.address = address;
        this.pitch = pitch;
        this.numberOfParticipants = numberOfParticipants;
        this.price = price;
        this.sport = sport;
        this.description = description;
        this.userId = userId;
        this.status = status;
        this.privacyStatus = privacyStatus;
        this.dateTime = dateTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
        this.latitude = latitude;
        this.longitude = longitude;
        this.photoUrl = photoUrl;
        this.userStatus = userStatus;
        this.mutualContacts = mutualContacts;
        this.acceptedInvitationsNumber = acceptedInvitationsNumber;
        this.invitationId = invitationId;
        this.user = user;
    }

    public int getAcceptedInvitationsNumber() {
        return acceptedInvitationsNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns the list itself, so changes made by the caller alter this event.
     */
    public ArrayList<User> getMutualContacts() {
        return mutualContacts;
    }

    public int getNumberOfParticipants() {
        return numberOfParticipants;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPitch() {
        return pitch;
    }

    public int getPrice() {
        return price;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public String getSport() {
        return sport;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setAcceptedInvitationsNumber(int acceptedInvitationsNumber) {
        this.acceptedInvitationsNumber = acceptedInvitationsNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvitationId(int invitationId) {
        this.invitationId = invitationId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMutualContacts(ArrayList<User> mutualContacts) {
        this.mutualContacts = mutualContacts;
    }

    public void setNumberOfParticipants(int numberOfParticipants) {
        this.numberOfParticipants = numberOfParticipants;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Only id is compared; the getClass check means a subclass instance never equals a plain
     * EventPublic.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventPublic that = (EventPublic) o;

        return getId() == that.getId();

    }

    /**
     * Returns id itself, which keeps it consistent with equals: equal ids give equal hashes, e.g.
     * id 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
