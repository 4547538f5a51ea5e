/*
 * Describes one device's attributes as Gson decodes them from JSON, with each field bound to a
 * snake_case key, and flattens them into an Android Parcel and back. A Parcel carries no field
 * names, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and a new field has to go into the same position in both. Enums travel as ordinals, the
 * credentials as a parcelable array, and the nullable Boolean and Instant fields through
 * writeValue.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Instant;

public class Device implements Parcelable
{
  @SerializedName("state")
  private DeviceState state;

  @SerializedName("serial")
  private String serial;

  @SerializedName("device_type")
  private DeviceType deviceType;

  @SerializedName("is_hidden")
  private Boolean isHidden;

  @SerializedName("label")
  private String label;

  @SerializedName("hardware_id")
  private String hardwareId;

  @SerializedName("manufacturer")
  private String manufacturer;

  @SerializedName("certificate")
  private String certificate;

  @SerializedName("certificate_signing_request")
  private String certificateSigningRequest;

  @SerializedName("notification_credentials")
  private NotificationCredentials[] notificationCredentials;

  @SerializedName("created_at")
  private Instant createdAt;

  @SerializedName("modified_at")
  private Instant modifiedAt;


  public Device()
  {
  }


  Device(Parcel source)
  {
    // enums are parcelled as their ordinal, -1 for null
    int stateOrdinal = source.readInt();
    // An ordinal maps back through values(), so it decodes correctly only when writer and reader
    // share the same constant order; PROVISIONED, for example, is written as 1 and read back as
    // values()[1].
    state = stateOrdinal != -1 ? DeviceState.values()[stateOrdinal] : null;
    serial = source.readString();
    int deviceTypeOrdinal = source.readInt();
    // Same scheme for the device type: ASSA_ABLOY_LOCK is written as 4, and -1 restores null.
    deviceType = deviceTypeOrdinal != -1 ? DeviceType.values()[deviceTypeOrdinal] : null;
    // readValue reads the type tag that writeValue put first, so a missing isHidden comes back as
    // null rather than false.
    isHidden = (Boolean) source.readValue(getClass().getClassLoader());
    label = source.readString();
    hardwareId = source.readString();
    manufacturer = source.readString();
    certificate = source.readString();
    certificateSigningRequest = source.readString();
    {
      // readParcelableArray builds a plain Parcelable[], which cannot be cast to
      // NotificationCredentials[] as a whole, so each element is cast into a new typed array; a
      // null array leaves the field null.
      Parcelable[] temp = source.readParcelableArray(getClass().getClassLoader());
      if (temp != null)
      {
        notificationCredentials = new NotificationCredentials[temp.length];
        for (int i = 0; i < temp.length; i++)
          notificationCredentials[i] = (NotificationCredentials) temp[i];
      }
    }
    // Both timestamps are read with readValue, created first and modified second, matching the two
    // writeValue calls at the end of writeToParcel.
    createdAt = (Instant) source.readValue(getClass().getClassLoader());
    modifiedAt = (Instant) source.readValue(getClass().getClassLoader());
  }


  public DeviceState getState()
  {
    return state;
  }

  public void setState(DeviceState state)
  {
    this.state = state;
  }


  public String getSerial()
  {
    return serial;
  }

  public void setSerial(String serial)
  {
    this.serial = serial;
  }


  public DeviceType getDeviceType()
  {
    return deviceType;
  }

  public void setDeviceType(DeviceType deviceType)
  {
    this.deviceType = deviceType;
  }


  public Boolean getIsHidden()
  {
    return isHidden;
  }

  public void setIsHidden(Boolean isHidden)
  {
    this.isHidden = isHidden;
  }


  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }


  public String getHardwareId()
  {
    return hardwareId;
  }

  public void setHardwareId(String hardwareId)
  {
    this.hardwareId = hardwareId;
  }


  public String getManufacturer()
  {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer)
  {
    this.manufacturer = manufacturer;
  }


  public String getCertificate()
  {
    return certificate;
  }

  public void setCertificate(String certificate)
  {
    this.certificate = certificate;
  }


  public String getCertificateSigningRequest()
  {
    return certificateSigningRequest;
  }

  public void setCertificateSigningRequest(String certificateSigningRequest)
  {
    this.certificateSigningRequest = certificateSigningRequest;
  }


  public NotificationCredentials[] getNotificationCredentials()
  {
    return notificationCredentials;
  }

  public void setNotificationCredentials(NotificationCredentials[] notificationCredentials)
  {
    this.notificationCredentials = notificationCredentials;
  }


  public Instant getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt(Instant createdAt)
  {
    this.createdAt = createdAt;
  }


  public Instant getModifiedAt()
  {
    return modifiedAt;
  }

  public void setModifiedAt(Instant modifiedAt)
  {
    this.modifiedAt = modifiedAt;
  }


  @Override
  public String toString()
  {
    // Puts each field on its own quoted line; the credentials array is expanded with
    // Arrays.deepToString, and absent values print as null.
    return "Device: {"
      + "\n  state=\"" + state + "\""
      + ",\n  serial=\"" + serial + "\""
      + ",\n  deviceType=\"" + deviceType + "\""
      + ",\n  isHidden=\"" + isHidden + "\""
      + ",\n  label=\"" + label + "\""
      + ",\n  hardwareId=\"" + hardwareId + "\""
      + ",\n  manufacturer=\"" + manufacturer + "\""
      + ",\n  certificate=\"" + certificate + "\""
      + ",\n  certificateSigningRequest=\"" + certificateSigningRequest + "\""
      + ",\n  notificationCredentials=\"" +(notificationCredentials != null ? Arrays.deepToString(notificationCredentials) : "null")  + "\""
      + ",\n  createdAt=\"" + createdAt + "\""
      + ",\n  modifiedAt=\"" + modifiedAt + "\""
      + "\n}";
  }


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Writes -1 for a null enum so the reader can tell absence apart from the first constant,
    // whose ordinal is 0.
    dest.writeInt(state != null ? state.ordinal() : -1);
    dest.writeString(serial);
    dest.writeInt(deviceType != null ? deviceType.ordinal() : -1);
    dest.writeValue(isHidden);
    dest.writeString(label);
    dest.writeString(hardwareId);
    dest.writeString(manufacturer);
    dest.writeString(certificate);
    dest.writeString(certificateSigningRequest);
    // writeParcelableArray accepts null and records each element's class, so the reading side can
    // rebuild the NotificationCredentials entries.
    dest.writeParcelableArray(notificationCredentials, flags);
    dest.writeValue(createdAt);
    dest.writeValue(modifiedAt);
  }

  /**
   * Parcel uses this when a Device was written with writeParcelable, as DeviceData does for its
   * attributes.
   */
  public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>()
  {
    @Override
    public Device createFromParcel(Parcel source)
    {
      return new Device(source);
    }

    @Override
    public Device[] newArray(int size)
    {
      return new Device[size];
    }
  };
}
