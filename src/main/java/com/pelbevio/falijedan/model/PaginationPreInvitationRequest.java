/*
 * Holds one page of pre-invitation requests with its paging numbers and neighbouring page links.
 * Gson fills it from JSON using the @SerializedName keys, and Parceler moves it between Android
 * components through PaginationPreInvitationRequest$$Parcelable. The fields are package-private so
 * that class can access them directly.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * Each annotation gives the JSON key for its field, for example "last_page" for lastPage and
 * "data" for preInvitationRequests. A key absent from the JSON leaves its field at 0 or null.
 */
@Parcel
public class PaginationPreInvitationRequest {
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
    @SerializedName("data")
    ArrayList<PreInvitationRequest> preInvitationRequests;

    /**
     * PaginationPreInvitationRequest$$Parcelable.read uses this empty constructor and then sets
     * every field from the parcel.
     */
    public PaginationPreInvitationRequest() {
    }

    /**
     * Keeps the arguments as given, list included; nothing checks that counts and page numbers are
     * consistent.
     */
    public PaginationPreInvitationRequest(int total, int perPage, int currentPage, int lastPage, String nextPageUrl, String prevPageUrl, int fromItem, int toItem, ArrayList<PreInvitationRequest> preInvitationRequests) {
        this.total = total;
        this.perPage = perPage;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.nextPageUrl = nextPageUrl;
        this.prevPageUrl = prevPageUrl;
        this.fromItem = fromItem;
        this.toItem = toItem;
        this.preInvitationRequests = preInvitationRequests;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFromItem() {
        return fromItem;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public int getPerPage() {
        return perPage;
    }

    /**
     * Returns the stored list itself, not a copy, so the caller's edits show up here; it may be
     * null.
     */
    public ArrayList<PreInvitationRequest> getPreInvitationRequests() {
        return preInvitationRequests;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public int getToItem() {
        return toItem;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFromItem(int fromItem) {
        this.fromItem = fromItem;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setPreInvitationRequests(ArrayList<PreInvitationRequest> preInvitationRequests) {
        this.preInvitationRequests = preInvitationRequests;
    }

    public void setPrevPageUrl(String prevPageUrl) {
        this.prevPageUrl = prevPageUrl;
    }

    public void setToItem(int toItem) {
        this.toItem = toItem;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
