package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * Attributes of one app install. Enums are parcelled as ordinals with -1 for null, so reordering
 * or inserting enum constants breaks parcels written by another build.
 */
public class AppInstall implements Parcelable {

   /**
    * Constructs a new instance.
    */
   public AppInstall() {
   }

   AppInstall(Parcel in) {

      this.certificateSigningRequest = in.readString();
      this.certificate = in.readString();

      // -1 marks a null deviceType; any other value indexes values() and throws
      // ArrayIndexOutOfBoundsException if it is out of range.
      int ordinal = in.readInt();
      this.deviceType = ordinal == -1 ? null : AppInstallPlatform.values()[ordinal];

      this.applicationId = in.readString();
      // Boolean fields use readValue so that null, true and false all survive; a readInt encoding
      // would lose null.
      this.isHidden = (Boolean)in.readValue(this.getClass().getClassLoader());

      ordinal = in.readInt();
      // Same ordinal scheme as deviceType, for example ANDROID is written as 1 and read back
      // through values()[1].
      this.applicationType = ordinal == -1 ? null : OAuthAppType.values()[ordinal];
      this.activated = (Boolean)in.readValue(this.getClass().getClassLoader());

      ordinal = in.readInt();
      this.messagePlatform = ordinal == -1 ? null : PushMessagePlatform.values()[ordinal];
      this.messagePlatformId = in.readString();

      // The three Instants are read last, in the order createdAt, modifiedAt, dormakabaExpiration,
      // matching writeToParcel.
      this.createdAt = (Instant)in.readValue(this.getClass().getClassLoader());
      this.modifiedAt = (Instant)in.readValue(this.getClass().getClassLoader());
      this.dormakabaExpiration = (Instant)in.readValue(this.getClass().getClassLoader());

   }

   @SerializedName("certificate_signing_request")
   private String certificateSigningRequest;

   @SerializedName("certificate")
   private String certificate;

   @SerializedName("device_type")
   private AppInstallPlatform deviceType;

   @SerializedName("application_id")
   private String applicationId;

   @SerializedName("is_hidden")
   private Boolean isHidden;

   @SerializedName("application_type")
   private OAuthAppType applicationType;

   @SerializedName("activated")
   private Boolean activated;

   @SerializedName("message_platform")
   private PushMessagePlatform messagePlatform;

   @SerializedName("message_platform_id")
   private String messagePlatformId;

   @SerializedName("created_at")
   private Instant createdAt;

   @SerializedName("modified_at")
   private Instant modifiedAt;

   @SerializedName("dormakaba_expiration")
   private Instant dormakabaExpiration;

   /**
    * Gets the certificateSigningRequest value for this object.
    *
    * @return The certificateSigningRequest value.
    */
   public String getCertificateSigningRequest() {
         return this.certificateSigningRequest;
   }

   /**
    * Sets the certificateSigningRequest value for this object.
    *
    * @param value A new certificateSigningRequest value.
    */
   public void setCertificateSigningRequest(String value) {
      this.certificateSigningRequest = value;
   }

   /**
    * Gets the certificate value for this object.
    *
    * @return The certificate value.
    */
   public String getCertificate() {
         return this.certificate;
   }

   /**
    * Sets the certificate value for this object.
    *
    * @param value A new certificate value.
    */
   public void setCertificate(String value) {
      this.certificate = value;
   }

   /**
    * Gets the deviceType value for this object.
    *
    * @return The deviceType value.
    */
   public AppInstallPlatform getDeviceType() {
      return this.deviceType;
   }

   /**
    * Sets the deviceType value for this object.
    *
    * @param value A new deviceType value.
    */
   public void setDeviceType(AppInstallPlatform value) {
      this.deviceType = value;
   }

   /**
    * Gets the applicationId value for this object.
    *
    * @return The applicationId value.
    */
   public String getApplicationId() {
      return this.applicationId;
   }

   /**
    * Sets the applicationId value for this object.
    *
    * @param value A new applicationId value.
    */
   public void setApplicationId(String value) {
      this.applicationId = value;
   }

   /**
    * Gets the isHidden value for this object.
    *
    * @return The isHidden value.
    */
   public Boolean getIsHidden() {
         return this.isHidden;
   }

   /**
    * Sets the isHidden value for this object.
    *
    * @param value A new isHidden value.
    */
   public void setIsHidden(Boolean value) {
      this.isHidden = value;
   }

   /**
    * Gets the applicationType value for this object.
    *
    * @return The applicationType value.
    */
   public OAuthAppType getApplicationType() {
         return this.applicationType;
   }

   /**
    * Sets the applicationType value for this object.
    *
    * @param value A new applicationType value.
    */
   public void setApplicationType(OAuthAppType value) {
      this.applicationType = value;
   }

   /**
    * Gets the activated value for this object.
    *
    * @return The activated value.
    */
   public Boolean getActivated() {
      return this.activated;
   }

   /**
    * Sets the activated value for this object.
    *
    * @param value A new activated value.
    */
   public void setActivated(Boolean value) {
      this.activated = value;
   }

   /**
    * Gets the messagePlatform value for this object.
    *
    * @return The messagePlatform value.
    */
   public PushMessagePlatform getMessagePlatform() {
         return this.messagePlatform;
   }

   /**
    * Sets the messagePlatform value for this object.
    *
    * @param value A new messagePlatform value.
    */
   public void setMessagePlatform(PushMessagePlatform value) {
      this.messagePlatform = value;
   }

   /**
    * Gets the messagePlatformId value for this object.
    *
    * @return The messagePlatformId value.
    */
   public String getMessagePlatformId() {
         return this.messagePlatformId;
   }

   /**
    * Sets the messagePlatformId value for this object.
    *
    * @param value A new messagePlatformId value.
    */
   public void setMessagePlatformId(String value) {
      this.messagePlatformId = value;
   }

   /**
    * Gets the createdAt value for this object.
    *
    * @return The createdAt value.
    */
   public Instant getCreatedAt() {
         return this.createdAt;
   }

   /**
    * Sets the createdAt value for this object.
    *
    * @param value A new createdAt value.
    */
   public void setCreatedAt(Instant value) {
      this.createdAt = value;
   }

   /**
    * Gets the modifiedAt value for this object.
    *
    * @return The modifiedAt value.
    */
   public Instant getModifiedAt() {
         return this.modifiedAt;
   }

   /**
    * Sets the modifiedAt value for this object.
    *
    * @param value A new modifiedAt value.
    */
   public void setModifiedAt(Instant value) {
      this.modifiedAt = value;
   }

   /**
    * Gets the dormakabaExpiration value for this object.
    *
    * @return The dormakabaExpiration value.
    */
   public Instant getDormakabaExpiration() {
      return this.dormakabaExpiration;
   }

   /**
    * Sets the dormakabaExpiration value for this object.
    *
    * @param value A new dormakabaExpiration value.
    */
   public void setDormakabaExpiration(Instant value) {
      this.dormakabaExpiration = value;
   }

   @Override
   public String toString() {
      return "AppInstall: {\n  certificateSigningRequest=\"" + this.certificateSigningRequest
         + "\",\n  certificate=\"" + this.certificate
         + "\",\n  deviceType=\"" + this.deviceType
         + "\",\n  applicationId=\"" + this.applicationId
         + "\",\n  isHidden=\"" + this.isHidden
         + "\",\n  applicationType=\"" + this.applicationType
         + "\",\n  activated=\"" + this.activated
         + "\",\n  messagePlatform=\"" + this.messagePlatform
         + "\",\n  messagePlatformId=\"" + this.messagePlatformId
         + "\",\n  createdAt=\"" + this.createdAt
         + "\",\n  modifiedAt=\"" + this.modifiedAt
         + "\",\n  dormakabaExpiration=\"" + this.dormakabaExpiration
         + "\"\n}";
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      out.writeString(this.certificateSigningRequest);

      out.writeString(this.certificate);

      // Writes -1 for a null enum so the reader can tell it apart from the first constant, ordinal
      // 0.
      out.writeInt(this.deviceType != null ? this.deviceType.ordinal() : -1);

      out.writeString(this.applicationId);
      // writeValue keeps a null Boolean distinct from false.
      out.writeValue(this.isHidden);

      out.writeInt(this.applicationType != null ? this.applicationType.ordinal() : -1);
      out.writeValue(this.activated);

      out.writeInt(this.messagePlatform != null ? this.messagePlatform.ordinal() : -1);
      out.writeString(this.messagePlatformId);

      // Instants go through writeValue, which also records nulls.
      out.writeValue(this.createdAt);
      out.writeValue(this.modifiedAt);
      out.writeValue(this.dormakabaExpiration);
   }

   public static final Parcelable.Creator<AppInstall> CREATOR
      = new Parcelable.Creator<AppInstall>() {
      @Override
      public AppInstall createFromParcel(Parcel in) {
         return new AppInstall(in);
      }

      @Override
      public AppInstall[] newArray(int size) {
         return new AppInstall[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }
}
