/*
 * Holds one page of public events as Gson parses it from a paged JSON reply: totals, page numbers,
 * neighbour page URLs, item range and the items. Only the events and the next page URL have
 * getters; the other fields are parsed but not read through this class.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * One page of EventPublic items; nextPageUrl is null on the last page.
 */
@Parcel
public class PaginationEventPublic {
    @SerializedName("total")
    int total;
    @SerializedName("per_page")
    int perPage;
    @SerializedName("current_page")
    int currentPage;
    @SerializedName("last_page")
    int lastPage;
    @SerializedName("next_page_url")
    String nextPageUrl;
    @SerializedName("prev_page_url")
    String prevPageUrl;
    @SerializedName("from")
    int fromItem;
    @SerializedName("to")
    int toItem;
    /**
     * The JSON key data is mapped onto publicEvents.
     */
    @SerializedName("data")
    ArrayList<EventPublic> publicEvents;

    public PaginationEventPublic() {
    }

    public ArrayList<EventPublic> getPublicEvents() {
        return publicEvents;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }
}
