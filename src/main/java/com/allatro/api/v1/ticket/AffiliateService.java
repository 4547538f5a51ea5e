/*
 * Holds one affiliate service, filled by Gson from the snake_case JSON keys in the SerializedName
 * annotations, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in one fixed order, so the two must always change together.
 * The nested FormField and TargetingData arrays travel as parcelable arrays. The two LocalTime
 * values go through the generic value encoding instead.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.LocalTime;

/**
 * A JSON representation of an affiliate service.
 */
public class AffiliateService implements Parcelable {
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("service_label")
    private String serviceLabel;
    @SerializedName("service_icon")
    private String serviceIcon;
    @SerializedName("channel")
    private String channel;
    @SerializedName("service_window")
    private int serviceWindow;
    @SerializedName("availability")
    private String[] availability;
    @SerializedName("locale")
    private String locale;
    @SerializedName("display")
    private boolean display;
    @SerializedName("form")
    private FormField[] form;
    @SerializedName("department")
    private String department;
    @SerializedName("description_long")
    private String descriptionLong;
    @SerializedName("description_short")
    private String descriptionShort;
    @SerializedName("service_start")
    private LocalTime serviceStart;
    @SerializedName("service_stop")
    private LocalTime serviceStop;
    @SerializedName("targeting")
    private TargetingData[] targeting;
    @SerializedName("weight")
    private int weight;
    @SerializedName("allow_comments")
    private boolean allowComments;
    @SerializedName("max_comments")
    private int maxComments;
    @SerializedName("enabled")
    private boolean enabled;

    /**
     * No-argument constructor used by Gson and plain construction; every field starts at null, 0
     * or false until a setter or Gson fills it.
     */
    public AffiliateService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceLabel() {
        return serviceLabel;
    }

    public void setServiceLabel(String serviceLabel) {
        this.serviceLabel = serviceLabel;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getServiceWindow() {
        return serviceWindow;
    }

    public void setServiceWindow(int serviceWindow) {
        this.serviceWindow = serviceWindow;
    }

    public String[] getAvailability() {
        return availability;
    }

    public void setAvailability(String[] availability) {
        this.availability = availability;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public FormField[] getForm() {
        return form;
    }

    public void setForm(FormField[] form) {
        this.form = form;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public LocalTime getServiceStart() {
        return serviceStart;
    }

    public void setServiceStart(LocalTime serviceStart) {
        this.serviceStart = serviceStart;
    }

    public LocalTime getServiceStop() {
        return serviceStop;
    }

    public void setServiceStop(LocalTime serviceStop) {
        this.serviceStop = serviceStop;
    }

    public TargetingData[] getTargeting() {
        return targeting;
    }

    public void setTargeting(TargetingData[] targeting) {
        this.targeting = targeting;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public int getMaxComments() {
        return maxComments;
    }

    public void setMaxComments(int maxComments) {
        this.maxComments = maxComments;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds a multi-line debug dump with every value quoted, numbers and booleans included.
     * Arrays are expanded element by element, so availability {"a","b"} shows as availability="[a,
     * b]". form and targeting use deepToString so each element prints its own toString, and a null
     * array prints as the text null.
     */
    @Override
    public String toString() {
        return "AffiliateService: {\n" +
                "  serviceName=\"" + serviceName + "\",\n" +
                "  serviceLabel=\"" + serviceLabel + "\",\n" +
                "  serviceIcon=\"" + serviceIcon + "\",\n" +
                "  channel=\"" + channel + "\",\n" +
                "  serviceWindow=\"" + serviceWindow + "\",\n" +
                "  availability=\"" + (availability != null ? Arrays.toString(availability) : "null") + "\",\n" +
                "  locale=\"" + locale + "\",\n" +
                "  display=\"" + display + "\",\n" +
                "  form=\"" + (form != null ? Arrays.deepToString(form) : "null") + "\",\n" +
                "  department=\"" + department + "\",\n" +
                "  descriptionLong=\"" + descriptionLong + "\",\n" +
                "  descriptionShort=\"" + descriptionShort + "\",\n" +
                "  serviceStart=\"" + serviceStart + "\",\n" +
                "  serviceStop=\"" + serviceStop + "\",\n" +
                "  targeting=\"" + (targeting != null ? Arrays.deepToString(targeting) : "null") + "\",\n" +
                "  weight=\"" + weight + "\",\n" +
                "  allowComments=\"" + allowComments + "\",\n" +
                "  maxComments=\"" + maxComments + "\",\n" +
                "  enabled=\"" + enabled + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AffiliateService> CREATOR =
            new Parcelable.Creator<AffiliateService>() {
                // Android looks up this public static CREATOR field to rebuild instances;
                // createFromParcel hands off to the Parcel constructor, which reads in the exact
                // order writeToParcel wrote.
                @Override
                public AffiliateService createFromParcel(Parcel in) {
                    return new AffiliateService(in);
                }

                // Used when a typed array of services is rebuilt; every slot starts as null until
                // filled.
                @Override
                public AffiliateService[] newArray(int size) {
                    return new AffiliateService[size];
                }
            };

    /**
     * Reads fields back in the same sequence writeToParcel writes them. Reading any one out of
     * order shifts every later value, giving wrong data or a failed read.
     */
    AffiliateService(Parcel in) {
        serviceName = in.readString();
        serviceLabel = in.readString();
        serviceIcon = in.readString();
        channel = in.readString();
        serviceWindow = in.readInt();
        availability = in.createStringArray();
        locale = in.readString();
        // Booleans travel as ints; only 1 reads back as true, matching the 1 or 0 that
        // writeToParcel writes.
        display = in.readInt() == 1;

        // readParcelableArray returns a plain Parcelable[], which cannot be cast to FormField[] as
        // a whole, so each element is cast into a new typed array of the same length. A null array
        // written out comes back null, and form then stays null.
        Parcelable[] parcels = in.readParcelableArray(getClass().getClassLoader());
        if (parcels != null) {
            form = new FormField[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                form[i] = (FormField) parcels[i];
            }
        }

        department = in.readString();
        descriptionLong = in.readString();
        descriptionShort = in.readString();
        // The class loader lets readValue resolve the stored value's class on the receiving side;
        // a null time written by writeValue reads back as null.
        serviceStart = (LocalTime) in.readValue(getClass().getClassLoader());
        serviceStop = (LocalTime) in.readValue(getClass().getClassLoader());

        // Reuses the local for the second array, with the same per-element cast copy as form, this
        // time into targeting.
        parcels = in.readParcelableArray(getClass().getClassLoader());
        if (parcels != null) {
            targeting = new TargetingData[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                targeting[i] = (TargetingData) parcels[i];
            }
        }

        // The last four reads mirror the last four writes: weight, allowComments, maxComments,
        // then enabled.
        weight = in.readInt();
        allowComments = in.readInt() == 1;
        maxComments = in.readInt();
        enabled = in.readInt() == 1;
    }

    /**
     * Zero signals that the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor reads; flags are passed on to
     * the nested FormField and TargetingData writes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serviceName);
        out.writeString(serviceLabel);
        out.writeString(serviceIcon);
        out.writeString(channel);
        out.writeInt(serviceWindow);
        out.writeStringArray(availability);
        out.writeString(locale);
        // Encodes the boolean as 1 or 0 because the constructor decodes it by comparing with 1.
        out.writeInt(display ? 1 : 0);
        // A null form is written as a null array and reads back as null rather than as an empty
        // array.
        out.writeParcelableArray(form, flags);
        out.writeString(department);
        out.writeString(descriptionLong);
        out.writeString(descriptionShort);
        // writeValue tags each LocalTime with its encoding kind so readValue can restore it; the
        // order of start then stop must match the reads.
        out.writeValue(serviceStart);
        out.writeValue(serviceStop);
        out.writeParcelableArray(targeting, flags);
        out.writeInt(weight);
        out.writeInt(allowComments ? 1 : 0);
        out.writeInt(maxComments);
        out.writeInt(enabled ? 1 : 0);
    }
}
