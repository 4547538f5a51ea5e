/*
 * Holds a user's first name, last name and email as Gson maps them, with setters for building one.
 * It parcels the three strings in that order, and the Parcel constructor reads them back in the
 * same order. Adding a field therefore means appending it to both methods.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Attributes of a user.
 */
public class User implements Parcelable {
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    public User() {
    }

    /**
     * Order must mirror writeToParcel; because all three are strings, a mismatch swaps values
     * instead of failing.
     */
    protected User(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "User: {\n" +
                "  firstName=\"" + firstName + "\",\n" +
                "  lastName=\"" + lastName + "\",\n" +
                "  email=\"" + email + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    /**
     * Android rebuilds a User from a Parcel through this field; newArray makes an empty array of
     * the given size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
