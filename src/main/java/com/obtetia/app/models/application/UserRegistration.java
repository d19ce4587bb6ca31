package com.obtetia.app.models.application;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.utils.SuperObservable;

import java.io.Serializable;

/**
 * The sign-up form as the user fills it in, kept across the sign-up fragments. Email and password
 * start empty; the location stays null until one is chosen.
 */
public class UserRegistration extends SuperObservable implements Serializable {
    static final long serialVersionUID = 545805L;

    private String email;
    private String password;
    private GPS location;
    private String dateOfBirth;
    private Gender gender;
    private String phoneNumber;

    public UserRegistration() {
        email = "";
        password = "";
    }

    public String getEmail() {
        return email;
    }
    public String getPassword() {
        return password;
    }
    public GPS getLocation() {
        return location;
    }
    /**
     * In the yyyy-MM-dd format.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }
    public Gender getGender() {
        return gender;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setLocation(double latitude, double longitude) {
        this.location = new GPS(latitude, longitude);
    }
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
    public void setGender(Gender gender) {
        this.gender = gender;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Identifiers to tell which part of the registration the observers must refresh.
     */
    public enum UpdateType {
        GLOBAL
    }
}
