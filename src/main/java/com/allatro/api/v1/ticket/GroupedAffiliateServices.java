/*
 * Holds two arrays read from JSON, affiliate service groups under "groups" and services under
 * "services", and passes both through a Parcel as parcelable arrays, groups before services. The
 * Parcel constructor must read them back in that order, casting each element to its type; a null
 * array on either side stays null.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A combination of a list of affiliate service groups and a list of affiliate services.
 */
public class GroupedAffiliateServices implements Parcelable {

    public GroupedAffiliateServices() {
    }

    GroupedAffiliateServices(Parcel in) {
        // Both reads use this class's loader, and the local array is reused for the second read.
        Parcelable[] tmpEntries = in.readParcelableArray(this.getClass().getClassLoader());
        if (tmpEntries != null) {
            this.groups = new AffiliateServiceGroup[tmpEntries.length];
            for (int i = 0; i < tmpEntries.length; ++i) {
                this.groups[i] = (AffiliateServiceGroup) tmpEntries[i];
            }
        }
        // This read must follow the groups read, matching the order in writeToParcel.
        tmpEntries = in.readParcelableArray(this.getClass().getClassLoader());
        if (tmpEntries != null) {
            this.services = new AffiliateService[tmpEntries.length];
            for (int i = 0; i < tmpEntries.length; ++i) {
                // A parcel written in the other order would land groups here and fail with
                // ClassCastException.
                this.services[i] = (AffiliateService) tmpEntries[i];
            }
        }
    }

    /** @return the affiliate service groups */
    public AffiliateServiceGroup[] getGroups() {
        return this.groups;
    }

    public void setGroups(AffiliateServiceGroup[] groups) {
        this.groups = groups;
    }

    /** @return the affiliate services */
    public AffiliateService[] getServices() {
        return this.services;
    }

    public void setServices(AffiliateService[] services) {
        this.services = services;
    }

    // OBJECT DATA MEMBERS
    @SerializedName("groups")
    private AffiliateServiceGroup[] groups;

    @SerializedName("services")
    private AffiliateService[] services;

    @Override
    public String toString() {
        // Each array prints through deepToString, or as "null" when unset.
        String tmpGroups = (groups != null) ? Arrays.deepToString(groups) : "null";
        String tmpServices = (services != null) ? Arrays.deepToString(services) : "null";

        return "GroupedAffiliateServices: {\n" +
                "  groups=\"" + tmpGroups + "\",\n" +
                "  services=\"" + tmpServices + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order fixes the order in which the Parcel constructor reads.
        out.writeParcelableArray(this.groups, flags);
        out.writeParcelableArray(this.services, flags);
    }

    public static final Parcelable.Creator<GroupedAffiliateServices> CREATOR
            = new Parcelable.Creator<GroupedAffiliateServices>() {
        @Override
        public GroupedAffiliateServices createFromParcel(Parcel in) {
            return new GroupedAffiliateServices(in);
        }

        @Override
        public GroupedAffiliateServices[] newArray(int size) {
            return new GroupedAffiliateServices[size];
        }
    };
}
