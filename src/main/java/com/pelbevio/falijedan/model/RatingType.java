/*
 * Wraps a single RatingOverallImpression, read by Gson from the JSON member named "1" and carried
 * by RatingType$$Parcelable.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class RatingType {

    @SerializedName(value = "1")
    RatingOverallImpression ratingOverallImpression;

    public RatingType() {
    }

    /**
     * Stores the given impression by reference, null included.
     */
    public RatingType(RatingOverallImpression ratingOverallImpression) {
        this.ratingOverallImpression = ratingOverallImpression;
    }

    public RatingOverallImpression getRatingOverallImpression() {
        return ratingOverallImpression;
    }

    public void setRatingOverallImpression(RatingOverallImpression ratingOverallImpression) {
        this.ratingOverallImpression = ratingOverallImpression;
    }

}
