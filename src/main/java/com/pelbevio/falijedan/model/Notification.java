/*
 * One notification as Gson maps it from JSON. Plain numeric ids and flat fields sit beside nested
 * objects: an invitation, a public event, a notification type, and owner and target users.
 * Notification$$Parcelable copies all of them, including the nested graph, through a Parcel. Each
 * field is read and written independently; no method keeps an id in step with its related object.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Notification {

    @SerializedName("id")
    int id;

    /**
     * Stored separately from publicEvent. setPublicEvent does not change this value, and
     * setEventId does not change the event.
     */
    @SerializedName("event_id")
    int eventId;

    @SerializedName("user_id")
    int userId;

    @SerializedName("notification_type_id")
    int notificationTypeId;

    /**
     * Held independently of targetUser, which a caller must update on its own.
     */
    @SerializedName("target_user_id")
    int targetUserId;

    /**
     * A plain boolean that the parcel wrapper stores as 1 or 0.
     */
    @SerializedName("read")
    boolean read;

    /**
     * Kept as the raw string from JSON; nothing here parses it.
     */
    @SerializedName("created_at")
    String createdAt;

    @SerializedName("message")
    String message;

    @SerializedName("survey")
    String survey;

    /**
     * Parceled through Invitation$$Parcelable, so its nested Event travels with it.
     */
    @SerializedName("event_invitation")
    Invitation eventInvitation;

    @SerializedName("public_event")
    EventPublic publicEvent;

    @SerializedName("notification_type")
    NotificationType notificationType;

    @SerializedName("target_user")
    User targetUser;

    /**
     * The Java name differs from the JSON key owner, so renaming the field leaves the JSON mapping
     * unchanged.
     */
    @SerializedName("owner")
    User ownerUser;


    /**
     * Parceler's read starts from this empty instance and assigns every field directly.
     */
    public Notification() {
    }

    /**
     * Assigns each argument as given, storing nested objects by reference rather than copying
     * them. There is no equals override, so notifications compare by reference.
     */
    public Notification(int id, int eventId, int userId, int notificationTypeId, int targetUserId, boolean read, String createdAt, String message, String survey, Invitation eventInvitation, EventPublic publicEvent, NotificationType notificationType, User targetUser, User ownerUser) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.notificationTypeId = notificationTypeId;
        this.targetUserId = targetUserId;
        this.read = read;
        this.createdAt = createdAt;
        this.message = message;
        this.survey = survey;
        this.eventInvitation = eventInvitation;
        this.publicEvent = publicEvent;
        this.notificationType = notificationType;
        this.targetUser = targetUser;
        this.ownerUser = ownerUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNotificationTypeId() {
        return notificationTypeId;
    }

    public void setNotificationTypeId(int notificationTypeId) {
        this.notificationTypeId = notificationTypeId;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public Invitation getEventInvitation() {
        return eventInvitation;
    }

    public void setEventInvitation(Invitation eventInvitation) {
        this.eventInvitation = eventInvitation;
    }

    public EventPublic getPublicEvent() {
        return publicEvent;
    }

    public void setPublicEvent(EventPublic publicEvent) {
        this.publicEvent = publicEvent;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Returns the same User instance that was set; two notifications built with one User object
     * share it.
     */
    public User getOwnerUser() {
        return ownerUser;
    }

    public void setOwnerUser(User ownerUser) {
        this.ownerUser = ownerUser;
    }
}
