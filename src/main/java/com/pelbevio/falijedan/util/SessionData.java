package com.pelbevio.falijedan.util;

import java.util.ArrayList;

/**
 * Process-wide mutable holder for one screen's worth of display values. It is not synchronized, so
 * it should be used from a single thread.
 */
public class SessionData {

    private String title;
    private String subtitle;
    private String message;
    private String buttonText;
    private String hint;
    private int color;
    private String url;
    private int count;
    private int price;
    private ArrayList<String> tags;
    private int type;
    private Double latitude;
    private Double longitude;
    private boolean enabled;
    private String note;
    private String dateTime;

    private static SessionData instance = null;

    /**
     * Lazily created. After clearInstance the next call returns a fresh object with every field
     * reset to its default.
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

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHint() {
        return hint;
    }

    public int getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Never returns null; an unset note reads as "".
     */
    public String getNote() {
        if(note == null) {
            return "";
        }
        return note;
    }

    public String getDateTime() {
        return dateTime;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
