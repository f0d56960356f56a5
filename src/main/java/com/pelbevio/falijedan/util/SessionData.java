/*
 * Holds the text, number, location, photo and phone fields of one event draft in a single instance
 * that is created on first use and shared across the process. Values are written through the
 * setters and read back through the getters until clearInstance discards the whole draft, after
 * which the next getInstance returns an empty one.
 */
package com.pelbevio.falijedan.util;

import java.util.ArrayList;

/**
 * Process-wide mutable holder for the draft of the event being created. It is not synchronized, so
 * it should be used from a single thread.
 */
public class SessionData {

    private String title;
    private String photoPath;
    private String address;
    private String description;
    private String pitch;
    /**
     * Numeric fields default to 0, which cannot be told apart from an explicit 0, while latitude
     * and longitude are boxed Doubles that stay null until set, which marks a location as missing.
     */
    private int color;
    private String url;
    private int numberOfParticipants;
    private int price;
    /**
     * The list given to setPhones is stored as is rather than copied, so changes made to it later
     * are visible here; it stays null until set.
     */
    private ArrayList<String> phones;
    private int privacyStatus;
    private Double latitude;
    private Double longitude;
    private boolean photoChanged;
    private String note;
    private String dateTime;

    private static SessionData instance = null;

    /**
     * The first call creates an instance with every reference field null, every number 0 and
     * photoChanged false.
     */
    public static SessionData getInstance() {
        if(instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    private SessionData() {
        // initializable only by way of getInstance()
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPitch() {
        return pitch;
    }

    public int getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public int getNumberOfParticipants() {
        return numberOfParticipants;
    }

    public int getPrice() {
        return price;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isPhotoChanged() {
        return photoChanged;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public String getNote() {
        // Unlike the other string getters, this one turns an unset note into an empty string, so
        // callers can use the result without a null check.
        if(note == null) {
            return "";
        }
        return note;
    }

    public String getDateTime() {
        return dateTime;
    }

    public static void clearInstance() {
        // Only the static reference is cleared; code still holding the old instance keeps seeing
        // its values.
        instance = null;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumberOfParticipants(int numberOfParticipants) {
        this.numberOfParticipants = numberOfParticipants;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPhotoChanged(boolean photoChanged) {
        this.photoChanged = photoChanged;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
