/*
 * A plain mutable bean with one getter and one setter per field and no logic. Every field starts
 * as null. Nothing here validates or combines the values, so each getter returns exactly what the
 * last matching setter stored, or null.
 */
package com.lorsavex.entities;

/**
 * The profile a Facebook or LinkedIn login hands back, kept until the social sign-up or login is sent.
 */
public class SocialModel {

    private String socialID;
    private String socialPlatform;
    /**
     * Kept apart from firstName and lastName; nothing here derives one from the others.
     */
    private String userName;
    private String firstName;
    private String lastName;
    private String emailAddress;
    /**
     * The urls are plain strings and are not checked for form.
     */
    private String imageUrl;
    private String publicProfilUrl;

    public String getSocialID() {
        return socialID;
    }

    public void setSocialID(String socialID) {
        this.socialID = socialID;
    }

    public String getSocialPlatform() {
        return socialPlatform;
    }

    public void setSocialPlatform(String socialPlatform) {
        this.socialPlatform = socialPlatform;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPublicProfilUrl() {
        return publicProfilUrl;
    }

    public void setPublicProfilUrl(String publicProfilUrl) {
        this.publicProfilUrl = publicProfilUrl;
    }
}
