/*
 * Wraps a service credential as an Entity resource with an attributes object and a relationships
 * object, as Gson reads them from the "attributes" and "relationships" keys. writeToParcel writes
 * the Entity part and then nests both children. The Parcel constructor restores them in the same
 * order, and each child's own CREATOR rebuilds it.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCredentialsData extends Entity implements android.os.Parcelable {

    @SerializedName("attributes")
    private ServiceCredentials attributes;

    @SerializedName("relationships")
    private ServiceCredentialsRelations relationships;

    public ServiceCredentialsData() {
    }

    public ServiceCredentials getAttributes() {
        return this.attributes;
    }

    public void setAttributes(ServiceCredentials attributes) {
        this.attributes = attributes;
    }

    public ServiceCredentialsRelations getRelationships() {
        return this.relationships;
    }

    public void setRelationships(ServiceCredentialsRelations relationships) {
        this.relationships = relationships;
    }

    @Override
    public String toString() {
        return "ServiceCredentialsData: {\n" +
            "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
            "  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\",\n" +
            "  @parent = " + super.toString() +
            "\n}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Entity fields go first because the constructor calls super(in) before it reads attributes
     * and relationships.
     */
    public void writeToParcel(android.os.Parcel _out, int flags) {
        super.writeToParcel(_out, flags);
        _out.writeParcelable(attributes, flags);
        _out.writeParcelable(relationships, flags);
    }

    /**
     * Android reads this field by name when unparcelling. newArray gives empty slots.
     */
    public static final Parcelable.Creator<ServiceCredentialsData> CREATOR =
        new Parcelable.Creator<ServiceCredentialsData>() {
            public ServiceCredentialsData createFromParcel(android.os.Parcel in) {
                return new ServiceCredentialsData(in);
            }

            public ServiceCredentialsData[] newArray(int size) {
                return new ServiceCredentialsData[size];
            }
        };

    ServiceCredentialsData(android.os.Parcel in) {
        super(in);
        // The class loader lets the Parcel resolve the class name stored by writeParcelable. A
        // child written as a null marker reads back as null.
        this.attributes = (ServiceCredentials) in.readParcelable(getClass().getClassLoader());
        this.relationships = (ServiceCredentialsRelations) in.readParcelable(getClass().getClassLoader());
    }
}
