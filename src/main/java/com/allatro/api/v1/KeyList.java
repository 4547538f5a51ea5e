package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Container for a list of users keys.
 * <p>
 * Payload type: key-list
 */
@SuppressWarnings("all")
public class KeyList extends MetaResponse implements Parcelable {

  /**
   * List of keys.
   */
  @SerializedName("data")
  private KeyData[] data ;

  /**
   * List of relationships.
   */
  @SerializedName("included")
  private Parcelable[] included ;


  /**
   * KeyList constructor.
   */
  public KeyList() { }


  /**
   * Gets list of keys.
   *
   * @return Value for list of keys.
   */
  public KeyData[] getData() {
    return data;
  }

  /**
   * Sets list of keys.
   *
   * @param data1 Value for list of keys.
   */
  public void setData(KeyData[] data1) {
    data = data1;
  }

  /**
   * Gets list of relationships.
   *
   * @return Value for list of relationships.
   */
  public Parcelable[] getIncluded() {
    return included;
  }

  /**
   * Sets list of relationships.
   *
   * @param included1 Value for list of relationships.
   */
  public void setIncluded(Parcelable[] included1) {
    included = included1;
  }

  /**
   * Returns the string describing the entity.
   *
   * @return The entity's string representation.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("KeyList: {").append('\n');
    b.append("  data=").append("\"");
    b.append(data != null ? Arrays.deepToString(data) : "null").append("\"");
    b.append(',').append('\n');
    b.append("  included=").append("\"");
    b.append(included != null ? Arrays.toString(included) : "null").append("\"");
    b.append(',').append('\n');
    b.append("  @parent = ").append(super.toString()).append('\n');
    b.append('}');
    return b.toString();
  }


  /**
   * Parcel constructor.
   */
  KeyList(Parcel in) {
    super(in);
    // A null data array is kept as null, and an empty array stays empty. Elements are cast to
    // KeyData.
    Parcelable[] tmpData = in.readParcelableArray(getClass().getClassLoader());
    if (tmpData != null) {
      data = new KeyData[tmpData.length];
      for (int i = 0; i < tmpData.length; i++) {
        data[i] = (KeyData) tmpData[i];
      }
    }
    // Included elements stay untyped Parcelables, so the relations may be of mixed types.
    Parcelable[] tmpIncluded = in.readParcelableArray(getClass().getClassLoader());
    if (tmpIncluded != null) {
      included = new Parcelable[tmpIncluded.length];
      for (int i = 0; i < tmpIncluded.length; i++) {
        included[i] = tmpIncluded[i];
      }
    }
  }

  public static final Creator<KeyList> CREATOR = new Creator<KeyList>() {
    @Override
    public KeyList createFromParcel(Parcel in) {
      return new KeyList(in);
    }

    @Override
    public KeyList[] newArray(int size) {
      return new KeyList[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // MetaResponse writes first; after that the data array, then included, in the order the
    // constructor reads them.
    super.writeToParcel(dest, flags);
    dest.writeParcelableArray(data, flags);
    dest.writeParcelableArray(included, flags);
  }
}
