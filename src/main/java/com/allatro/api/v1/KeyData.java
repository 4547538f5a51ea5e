package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Key data container.
 * <p>
 * Payload type: key-data
 */
@SuppressWarnings("all")
public class KeyData extends Entity  implements Parcelable {

  /**
   * Key details payload.
   */
  @SerializedName("attributes")
  private Key attributes ;

  /**
   * Key from list relationships payload.
   */
  @SerializedName("relationships")
  private KeyRelationships relationships ;


  /**
   * KeyData constructor.
   */
  public KeyData() { }


  /**
   * Gets key details payload.
   *
   * @return Value for key details payload.
   */
  public Key getAttributes() {
    return attributes;
  }

  /**
   * Sets key details payload.
   *
   * @param attributes1 Value for key details payload.
   */
  public void setAttributes(Key attributes1) {
    attributes = attributes1;
  }

  /**
   * Gets key from list relationships payload.
   *
   * @return Value for key from list relationships payload.
   */
  public KeyRelationships getRelationships() {
    return relationships;
  }

  /**
   * Sets key from list relationships payload.
   *
   * @param relationships1 Value for key from list relationships payload.
   */
  public void setRelationships(KeyRelationships relationships1) {
    relationships = relationships1;
  }

  /**
   * Returns the string describing the entity.
   *
   * @return The entity's string representation.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("KeyData: {").append('\n');
    b.append("  attributes=").append("\"");
    b.append(attributes != null ? attributes.toString() : "null").append("\"");
    b.append(',').append('\n');
    b.append("  relationships=").append("\"");
    b.append(relationships != null ? relationships.toString() : "null").append("\"");
    b.append(',').append('\n');
    b.append("  @parent = ").append(super.toString()).append('\n');
    b.append('}');
    return b.toString();
  }


  /**
   * Parcel constructor.
   */
  KeyData(Parcel in) {
    // Entity state is read first, matching writeToParcel, which calls super before writing its own
    // fields.
    super(in);
    // Each read can return null when null was written; the class loader is needed to find the
    // concrete classes.
    attributes = in.readParcelable(getClass().getClassLoader());
    relationships = in.readParcelable(getClass().getClassLoader());
  }

  public static final Creator<KeyData> CREATOR = new Creator<KeyData>() {
    @Override
    public KeyData createFromParcel(Parcel in) {
      return new KeyData(in);
    }

    @Override
    public KeyData[] newArray(int size) {
      return new KeyData[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order is parent fields, then attributes, then relationships; the constructor reads in this
    // same sequence.
    super.writeToParcel(dest, flags);
    dest.writeParcelable(attributes, flags);
    dest.writeParcelable(relationships, flags);
  }
}
