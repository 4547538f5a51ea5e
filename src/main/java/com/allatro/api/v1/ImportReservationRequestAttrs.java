/*
 * Carries the two values that identify a reservation to import, an import code and a last name,
 * mapped to JSON keys by Gson and written to an Android Parcel as two strings.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImportReservationRequestAttrs implements Parcelable
{
    @SerializedName("import_code")
    private String importCode;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Lets an instance start empty and be filled through the setters.
     */
    public ImportReservationRequestAttrs() {}

    public String getImportCode() {
        return importCode;
    }

    public void setImportCode(final String importCode) {
        this.importCode = importCode;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        return "ImportReservationRequestAttrs: {\n" +
                "  importCode=\"" + importCode + "\",\n" +
                "  lastName=\"" + lastName + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings are written in a fixed order, and the Parcel constructor reads them back
        // in that same order, so reordering only one side would swap the import code and the last
        // name.
        dest.writeString(this.importCode);
        dest.writeString(this.lastName);
    }

    ImportReservationRequestAttrs(Parcel in) {
        this.importCode = in.readString();
        this.lastName = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * empty typed array.
     */
    public static final Parcelable.Creator<ImportReservationRequestAttrs> CREATOR
            = new Parcelable.Creator<ImportReservationRequestAttrs>() {

        @Override
        public ImportReservationRequestAttrs createFromParcel(Parcel source) {
            return new ImportReservationRequestAttrs(source);
        }

        @Override
        public ImportReservationRequestAttrs[] newArray(int size) {
            return new ImportReservationRequestAttrs[size];
        }
    };
}
