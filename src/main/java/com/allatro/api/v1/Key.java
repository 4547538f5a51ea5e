package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * A key (physical or digital) to allow guest unlocking access to rooms, elevator, spa etc.
 * <p>
 * Payload type: key
 */
@SuppressWarnings("all")
public class Key  implements Parcelable {

  /**
   * Key external id.
   */
  @SerializedName("external_id")
  private String externalId ;

  /**
   * Key status.
   */
  @SerializedName("status")
  private KeyStatus status ;

  /**
   * Url for key.
   */
  @SerializedName("key_retrieval_url")
  private String keyRetrievalUrl ;

  /**
   * App install id.
   */
  @SerializedName("app_install_id")
  private String appInstallId ;

  /**
   * Date/time key was created.
   */
  @SerializedName("created_at")
  private Instant createdAt ;

  /**
   * Date/time key was updated.
   */
  @SerializedName("modified_at")
  private Instant modifiedAt ;

  /**
   * Lock type.
   */
  @SerializedName("lock_type")
  private LockType lockType ;

  /**
   * Key expiration.
   */
  @SerializedName("expires_at")
  private Instant expiresAt ;


  /**
   * Key constructor.
   */
  public Key() { }


  /**
   * Gets key external id.
   *
   * @return Value for key external id.
   */
  public String getExternalId() {
    return externalId;
  }

  /**
   * Sets key external id.
   *
   * @param externalId1 Value for key external id.
   */
  public void setExternalId(String externalId1) {
    externalId = externalId1;
  }

  /**
   * Gets key status.
   *
   * @return Value for key status.
   */
  public KeyStatus getStatus() {
    return status;
  }

  /**
   * Sets key status.
   *
   * @param status1 Value for key status.
   */
  public void setStatus(KeyStatus status1) {
    status = status1;
  }

  /**
   * Gets url for key.
   *
   * @return Value for url for key.
   */
  public String getKeyRetrievalUrl() {
    return keyRetrievalUrl;
  }

  /**
   * Sets url for key.
   *
   * @param keyRetrievalUrl1 Value for url for key.
   */
  public void setKeyRetrievalUrl(String keyRetrievalUrl1) {
    keyRetrievalUrl = keyRetrievalUrl1;
  }

  /**
   * Gets app install id.
   *
   * @return Value for app install id.
   */
  public String getAppInstallId() {
    return appInstallId;
  }

  /**
   * Sets app install id.
   *
   * @param appInstallId1 Value for app install id.
   */
  public void setAppInstallId(String appInstallId1) {
    appInstallId = appInstallId1;
  }

  /**
   * Gets date/time key was created.
   *
   * @return Value for date/time key was created.
   */
  public Instant getCreatedAt() {
    return createdAt;
  }

  /**
   * Sets date/time key was created.
   *
   * @param createdAt1 Value for date/time key was created.
   */
  public void setCreatedAt(Instant createdAt1) {
    createdAt = createdAt1;
  }

  /**
   * Gets date/time key was updated.
   *
   * @return Value for date/time key was updated.
   */
  public Instant getModifiedAt() {
    return modifiedAt;
  }

  /**
   * Sets date/time key was updated.
   *
   * @param modifiedAt1 Value for date/time key was updated.
   */
  public void setModifiedAt(Instant modifiedAt1) {
    modifiedAt = modifiedAt1;
  }

  /**
   * Gets lock type.
   *
   * @return Value for lock type.
   */
  public LockType getLockType() {
    return lockType;
  }

  /**
   * Sets lock type.
   *
   * @param lockType1 Value for lock type.
   */
  public void setLockType(LockType lockType1) {
    lockType = lockType1;
  }

  /**
   * Sets key expiration.
   *
   * @param expiresAt1 Value for key expiration.
   */
  public void setExpiresAt(Instant expiresAt1) {
    expiresAt = expiresAt1;
  }

  /**
   * Gets key expiration.
   *
   * @return Value for key expiration.
   */
  public Instant getExpiresAt() {
    return expiresAt;
  }





  /**
   * Returns the string describing the entity.
   *
   * @return The entity's string representation.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Key: {").append('\n');
    b.append("  externalId=\"").append(externalId).append('"').append(',').append('\n');
    b.append("  status=\"").append(status).append('"').append(',').append('\n');
    b.append("  keyRetrievalUrl=\"").append(keyRetrievalUrl).append('"').append(',').append('\n');
    b.append("  appInstallId=\"").append(appInstallId).append('"').append(',').append('\n');
    b.append("  createdAt=\"").append(createdAt).append('"').append(',').append('\n');
    b.append("  modifiedAt=\"").append(modifiedAt).append('"').append(',').append('\n');
    b.append("  lockType=\"").append(lockType).append('"').append(',').append('\n');
    b.append("  expiresAt=\"").append(expiresAt).append('"').append('\n');
    b.append('}');
    return b.toString();
  }


  /**
   * Parcel constructor.
   */
  Key(Parcel in) {
    // Fields must be read in exactly the order writeToParcel writes them; any change to one side
    // must be made to the other.
    externalId = in.readString();
    int tmpStatus = in.readInt();
    // -1 stands for a null status. Enums travel by ordinal, so reordering or inserting KeyStatus
    // constants changes what a parcel written earlier decodes to.
    status = tmpStatus == -1 ? null : KeyStatus.values()[tmpStatus];
    keyRetrievalUrl = in.readString();
    appInstallId = in.readString();
    // The Instant is read back with readValue, so it must match the writeValue call that stored
    // it.
    createdAt = (Instant) in.readValue(getClass().getClassLoader());
    modifiedAt = (Instant) in.readValue(getClass().getClassLoader());
    int tmpLockType = in.readInt();
    lockType = tmpLockType == -1 ? null : LockType.values()[tmpLockType];
    expiresAt = (Instant) in.readValue(getClass().getClassLoader());
  }

  public static final Creator<Key> CREATOR = new Creator<Key>() {
    @Override
    public Key createFromParcel(Parcel in) {
      return new Key(in);
    }

    @Override
    public Key[] newArray(int size) {
      return new Key[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(externalId);
    // Writes -1 for null, matching the check in the Parcel constructor.
    dest.writeInt(status == null ? -1 : status.ordinal());
    dest.writeString(keyRetrievalUrl);
    dest.writeString(appInstallId);
    dest.writeValue(createdAt);
    dest.writeValue(modifiedAt);
    // LockType is encoded the same way as status: ordinal, or -1 for null.
    dest.writeInt(lockType == null ? -1 : lockType.ordinal());
    dest.writeValue(expiresAt);
  }
}
