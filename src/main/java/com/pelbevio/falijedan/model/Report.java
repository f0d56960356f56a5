/*
 * Holds one report record: its id, the id and type name of the reported item, a user id, the
 * comment text and the creation time as a string. SerializedName maps Gson's snake_case JSON keys,
 * such as "reportable_id", onto these fields. Report$$Parcelable reads and writes the
 * package-private fields directly rather than through the accessors.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Report {
    @SerializedName(value = "id")
    int id;
    @SerializedName(value = "reportable_id")
    int reportableId;
    @SerializedName(value = "reportable_type")
    String reportableType;
    @SerializedName(value = "user_id")
    int userId;
    @SerializedName(value = "comment")
    String comment;
    @SerializedName(value = "created_at")
    String createdAt;

    /**
     * Report$$Parcelable.read creates each instance with this constructor and assigns the fields
     * afterwards, so it must stay. Until then, ints are 0 and strings are null.
     */
    public Report(){

    }

    public Report(int id, int reportableId, String reportableType, int userId, String comment, String createdAt) {
        this.id = id;
        this.reportableId = reportableId;
        this.reportableType = reportableType;
        this.userId = userId;
        this.comment = comment;
        this.createdAt = createdAt;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public int getReportableId() {
        return reportableId;
    }

    public String getReportableType() {
        return reportableType;
    }

    public int getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReportableId(int reportableId) {
        this.reportableId = reportableId;
    }

    public void setReportableType(String reportableType) {
        this.reportableType = reportableType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
