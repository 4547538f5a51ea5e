/*
 * Holds one named group of affiliate services, filled by Gson from the JSON keys in
 * SerializedName. Each member service is kept as an AffiliateServiceReference carrying its own
 * weight. It also implements Parcelable: writeToParcel and the Parcel constructor handle the same
 * eight fields in the same order, with the reference array last. Both must therefore change
 * together.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A JSON representation of a group of affiliate services.
 */
public class AffiliateServiceGroup implements Parcelable {
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("weight")
    private int weight;
    @SerializedName("locale")
    private String locale;
    @SerializedName("group_label")
    private String groupLabel;
    @SerializedName("group_icon")
    private String groupIcon;
    @SerializedName("description_short")
    private String descriptionShort;
    @SerializedName("description_long")
    private String descriptionLong;
    @SerializedName("services")
    private AffiliateServiceReference[] services;

    /**
     * No-argument constructor used by Gson; fields start at null or 0 until set.
     */
    public AffiliateServiceGroup() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public AffiliateServiceReference[] getServices() {
        return services;
    }

    public void setServices(AffiliateServiceReference[] services) {
        this.services = services;
    }

    /**
     * Debug dump with every value quoted. services is expanded with deepToString so each reference
     * prints its own multi-line form, or the text null when the array is absent.
     */
    @Override
    public String toString() {
        return "AffiliateServiceGroup: {\n" +
                "  groupName=\"" + groupName + "\",\n" +
                "  weight=\"" + weight + "\",\n" +
                "  locale=\"" + locale + "\",\n" +
                "  groupLabel=\"" + groupLabel + "\",\n" +
                "  groupIcon=\"" + groupIcon + "\",\n" +
                "  descriptionShort=\"" + descriptionShort + "\",\n" +
                "  descriptionLong=\"" + descriptionLong + "\",\n" +
                "  services=\"" + (services != null ? Arrays.deepToString(services) : "null") + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AffiliateServiceGroup> CREATOR =
            new Parcelable.Creator<AffiliateServiceGroup>() {
                // Android finds this public static CREATOR to rebuild groups from a parcel;
                // newArray gives null slots for typed array reads.
                @Override
                public AffiliateServiceGroup createFromParcel(Parcel in) {
                    return new AffiliateServiceGroup(in);
                }

                @Override
                public AffiliateServiceGroup[] newArray(int size) {
                    return new AffiliateServiceGroup[size];
                }
            };

    /**
     * Reads the seven scalar fields in write order, then the reference array.
     */
    AffiliateServiceGroup(Parcel in) {
        groupName = in.readString();
        weight = in.readInt();
        locale = in.readString();
        groupLabel = in.readString();
        groupIcon = in.readString();
        descriptionShort = in.readString();
        descriptionLong = in.readString();

        // The generic Parcelable[] from the parcel is copied element by element into a typed
        // array, since the whole array cannot be cast. A null array leaves services null.
        Parcelable[] parcels = in.readParcelableArray(getClass().getClassLoader());
        if (parcels != null) {
            services = new AffiliateServiceReference[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                services[i] = (AffiliateServiceReference) parcels[i];
            }
        }
    }

    /**
     * Zero: the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly; flags are passed to each
     * reference's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(groupName);
        out.writeInt(weight);
        out.writeString(locale);
        out.writeString(groupLabel);
        out.writeString(groupIcon);
        out.writeString(descriptionShort);
        out.writeString(descriptionLong);
        // A null services array is written as a null marker and read back as null.
        out.writeParcelableArray(services, flags);
    }
}
