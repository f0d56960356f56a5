/*
 * Holds positive and negative counts under a name plus an optional myRating, as parsed by Gson and
 * carried by RatingOverallImpression$$Parcelable.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class RatingOverallImpression {

    @SerializedName(value = "positive")
    int positive;

    @SerializedName(value = "negative")
    int negative;

    @SerializedName(value = "name")
    String name;

    /**
     * Integer rather than int, so a missing value stays null instead of 0; the Parcelable writes a
     * flag to keep that difference.
     */
    @SerializedName(value = "my_rating")
    Integer myRating;

    public RatingOverallImpression() {
    }

    /**
     * The argument order differs from the field order, with name first here.
     */
    public RatingOverallImpression(String name, int positive, int negative, Integer myRating) {
        this.name = name;
        this.positive = positive;
        this.negative = negative;
        this.myRating = myRating;
    }

    public Integer getMyRating() {
        return myRating;
    }

    public String getName() {
        return name;
    }

    public int getNegative() {
        return negative;
    }

    public int getPositive() {
        return positive;
    }

    public void setMyRating(Integer myRating) {
        this.myRating = myRating;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNegative(int negative) {
        this.negative = negative;
    }

    public void setPositive(int positive) {
        this.positive = positive;
    }
}
