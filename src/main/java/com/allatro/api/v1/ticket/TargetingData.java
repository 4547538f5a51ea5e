/*
 * Describes one targeting rule as a category, a condition, a value, an include flag, a match and a
 * name, mapped from JSON by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same six fields in the same order,
 * since the parcel carries no field names.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>TargetingData</h1>
 * TargetingData model.
 */
public class TargetingData implements Parcelable {

    /**
     * Parcelled by enum ordinal, with -1 standing for null, so reordering or inserting
     * TargetingCategory constants changes what already-written parcels decode to.
     */
    @SerializedName("category")
    private TargetingCategory category;

    @SerializedName("condition")
    private String condition;

    @SerializedName("value")
    private String value;

    /**
     * A primitive, so it defaults to false when the JSON omits the key or the default constructor
     * is used.
     */
    @SerializedName("include")
    private boolean include;

    @SerializedName("match")
    private String match;

    @SerializedName("name")
    private String name;

    /**
     * Default constructor.
     */
    public TargetingData() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TargetingData(Parcel in) {
        int tmpCategory = in.readInt();
        // Reverses the ordinal encoding: for example DEVICE is written as 1 and values()[1] gives
        // DEVICE back, while -1 restores null.
        this.category = tmpCategory != -1 ? TargetingCategory.values()[tmpCategory] : null;
        this.condition = in.readString();
        this.value = in.readString();
        // Any value other than 1 reads as false; writeToParcel only writes 1 or 0.
        this.include = in.readInt() == 1;
        this.match = in.readString();
        this.name = in.readString();
    }


    public TargetingCategory getCategory() {
        return category;
    }

    public void setCategory(TargetingCategory category) {
        this.category = category;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "TargetingData: {" + '\n' +
                "  category=\"" + category + "\"," + '\n' +
                "  condition=\"" + condition + "\"," + '\n' +
                "  value=\"" + value + "\"," + '\n' +
                "  include=\"" + include + "\"," + '\n' +
                "  match=\"" + match + "\"," + '\n' +
                "  name=\"" + name + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null has no ordinal, so -1 marks it for the reader.
        dest.writeInt(category != null ? category.ordinal() : -1);
        dest.writeString(condition);
        dest.writeString(value);
        dest.writeInt(include ? 1 : 0);
        dest.writeString(match);
        dest.writeString(name);
    }

    public static final Creator<TargetingData> CREATOR = new Creator<TargetingData>() {
        @Override
        public TargetingData createFromParcel(Parcel in) {
            return new TargetingData(in);
        }

        @Override
        public TargetingData[] newArray(int size) {
            return new TargetingData[size];
        }
    };

}
