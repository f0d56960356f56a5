/*
 * Holds one rating record, with the ids of the rater, the rated user and the rating type plus its
 * int value, as parsed by Gson; the fields are package-private so Rating$$Parcelable can copy them
 * directly.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Rating {

    @SerializedName(value = "id")
    int id;

    @SerializedName(value = "rater_id")
    int raterId;

    @SerializedName(value = "rated_user_id")
    int ratedUserId;

    @SerializedName(value = "rating_type_id")
    int ratingTypeId;

    @SerializedName(value = "rating")
    int rating;

    /**
     * Lets the Parcelable reader create an empty instance and then fill each field.
     */
    public Rating() {
    }

    /**
     * All five values are stored unchecked, and no range is enforced on rating.
     */
    public Rating(int id, int raterId, int ratedUserId, int ratingTypeId, int rating) {
        this.id = id;
        this.raterId = raterId;
        this.ratedUserId = ratedUserId;
        this.ratingTypeId = ratingTypeId;
        this.rating = rating;
    }

    public int getId() {
        return id;
    }

    public int getRatedUserId() {
        return ratedUserId;
    }

    public int getRaterId() {
        return raterId;
    }

    public int getRating() {
        return rating;
    }

    public int getRatingTypeId() {
        return ratingTypeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRatedUserId(int ratedUserId) {
        this.ratedUserId = ratedUserId;
    }

    public void setRaterId(int raterId) {
        this.raterId = raterId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRatingTypeId(int ratingTypeId) {
        this.ratingTypeId = ratingTypeId;
    }
}
