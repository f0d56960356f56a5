/*
 * Holds one page of invitations plus its paging numbers and neighbouring page links. Gson fills it
 * from JSON using the @SerializedName keys, and Parceler moves it between Android components
 * through PaginationInvitation$$Parcelable. The fields are package-private so that class can read
 * and write them directly.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * Each annotation names the JSON key for its field, for example "per_page" for perPage and "data"
 * for invitations. A key absent from the JSON leaves its field at 0 or null.
 */
@Parcel
public class PaginationInvitation {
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
    ArrayList<Invitation> invitations;

    /**
     * PaginationInvitation$$Parcelable.read needs this empty constructor: it creates the instance
     * first and then assigns each field from the parcel.
     */
    public PaginationInvitation() {
    }

    /**
     * Stores the arguments as given, list included; nothing is checked, so counts and page numbers
     * are not validated against each other.
     */
    public PaginationInvitation(int total, int perPage, int currentPage, int lastPage, String nextPageUrl, String prevPageUrl, int fromItem, int toItem, ArrayList<Invitation> invitations) {
        this.total = total;
        this.perPage = perPage;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.nextPageUrl = nextPageUrl;
        this.prevPageUrl = prevPageUrl;
        this.fromItem = fromItem;
        this.toItem = toItem;
        this.invitations = invitations;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFromItem() {
        return fromItem;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object; it is
     * null when no "data" key was set.
     */
    public ArrayList<Invitation> getInvitations() {
        return invitations;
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

    public void setInvitations(ArrayList<Invitation> invitations) {
        this.invitations = invitations;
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
