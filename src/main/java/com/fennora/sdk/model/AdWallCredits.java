package com.fennora.sdk.model;

/**
 * Credit counts are kept as strings, "0" until set. name and id start null.
 */
public class AdWallCredits {

    private String name;
    private String credits = "0";
    private String totalCredits = "0";
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(String totalCredits) {
        this.totalCredits = totalCredits;
    }

    public String getId() {
        return id;
    }
}
