/*
 * Holds one page of notifications with its paging numbers and neighbouring page links. Gson fills
 * it from JSON using the @SerializedName keys, and Parceler passes it between Android components
 * through PaginationNotification$$Parcelable. The fields are package-private so that class can set
 * them directly.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * Each annotation gives the JSON key for its field, for example "from" for fromItem and "data" for
 * notifications. A key missing from the JSON leaves its field at 0 or null.
 */
@Parcel
public class PaginationNotification {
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
    ArrayList<Notification> notifications;

    /**
     * PaginationNotification$$Parcelable.read calls this empty constructor, then assigns every
     * field from the parcel.
     */
    public PaginationNotification() {

    }

    /**
     * Stores the arguments unchanged, list included; it does not check that page numbers or item
     * counts agree.
     */
    public PaginationNotification(int total, int perPage, int currentPage, int lastPage, String nextPageUrl, String prevPageUrl, int fromItem, int toItem, ArrayList<Notification> notifications) {
        this.total = total;
        this.perPage = perPage;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.nextPageUrl = nextPageUrl;
        this.prevPageUrl = prevPageUrl;
        this.fromItem = fromItem;
        this.toItem = toItem;
        this.notifications = notifications;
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

    /**
     * Returns the stored list itself, not a copy, so the caller's edits change this object; the
     * value may be null.
     */
    public ArrayList<Notification> getNotifications() {
        return notifications;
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

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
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
