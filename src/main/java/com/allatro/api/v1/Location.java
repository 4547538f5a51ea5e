package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * The base data structure for all location resources
 * These are the updatable (or input) attributes of a resource
 */
public class Location implements Parcelable {

    /**
     * All fields are boxed or nullable so an attribute absent from the JSON stays null instead of
     * taking a default value.
     */
    @SerializedName("name")
    private String name;

    @SerializedName ("description")
    private String description;

    /**
     * Gson fills this field from either "external_id" or "pms_name", but always writes it back out
     * as "external_id".
     */
    @SerializedName(value = "external_id", alternate = { "pms_name" })
    private String externalId;

    @SerializedName("floor_number")
    private String floorNumber;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("max_occupancy")
    private Integer maxOccupancy;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("altitude_m")
    private Float altitudeM;

    @SerializedName("radius_m")
    private Float radiusM;

    @SerializedName("is_smoking_allowed")
    private Boolean isSmokingAllowed;

    @SerializedName("is_hidden")
    private Boolean isHidden;

    @SerializedName("is_occupied")
    private Boolean isOccupied;

    @SerializedName("is_locked")
    private Boolean isLocked;

    @SerializedName("location_status")
    private LocationStatus locationStatus;

    @SerializedName("housekeeping_status")
    private HousekeepingStatus housekeepingStatus;

    @SerializedName("guest_service_status")
    private GuestServiceStatus guestServiceStatus;

    @SerializedName("lock_type")
    private LockType lockType;

    @SerializedName("created_at")
    private Instant createdAt;

    @SerializedName("modified_at")
    private Instant modifiedAt;

    @SerializedName("affiliate")
    private Entity affiliate;

    @SerializedName("location_type")
    private Entity locationType;

    /**
     * Instantiates a new Location object
     */
    public Location() {
        // Automatically initialized to null
    }

    /**
     * Internal constructor for Parcelable support
     *
     * @param parcel Parcel source
     */
    Location( Parcel parcel ) {
        // The read order here must match writeToParcel field for field, because a Parcel holds no
        // field names; moving or adding a field on one side only shifts every later value.
        name = parcel.readString();
        description = parcel.readString();
        externalId = parcel.readString();
        floorNumber = parcel.readString();
        phoneNumber = parcel.readString();
        // readValue is used for the boxed numbers and flags so a null written by writeValue comes
        // back as null rather than zero or false.
        maxOccupancy = (Integer)parcel.readValue( getClass().getClassLoader() );
        latitude = (Double) parcel.readValue( getClass().getClassLoader() );
        longitude = (Double) parcel.readValue( getClass().getClassLoader() );
        altitudeM = (Float) parcel.readValue( getClass().getClassLoader() );
        radiusM = (Float) parcel.readValue( getClass().getClassLoader() );
        isSmokingAllowed = (Boolean)parcel.readValue( getClass().getClassLoader() );
        isHidden = (Boolean)parcel.readValue( getClass().getClassLoader() );
        isOccupied = (Boolean)parcel.readValue( getClass().getClassLoader() );
        isLocked = (Boolean)parcel.readValue( getClass().getClassLoader() );
        // Enums travel as their ordinal, with -1 standing for null, so reordering or inserting
        // constants in LocationStatus, HousekeepingStatus, GuestServiceStatus or LockType changes
        // what an already written Parcel decodes to.
        int ordinal = parcel.readInt();
        // An ordinal at or beyond the current number of constants throws
        // ArrayIndexOutOfBoundsException here; nothing catches it.
        locationStatus = ordinal != -1 ? LocationStatus.values()[ ordinal ] : null;
        ordinal = parcel.readInt();
        housekeepingStatus = ordinal != -1 ? HousekeepingStatus.values()[ ordinal ] : null;
        ordinal = parcel.readInt();
        guestServiceStatus = ordinal != -1 ? GuestServiceStatus.values()[ ordinal ] : null;
        ordinal = parcel.readInt();
        lockType = ordinal != -1 ? LockType.values()[ ordinal ] : null;
        // The Instant values go through readValue, so they rely on whatever writeValue did with
        // them on the write side; the cast must match that type.
        createdAt = (Instant)parcel.readValue( getClass().getClassLoader() );
        modifiedAt = (Instant)parcel.readValue( getClass().getClassLoader() );
        // Entity values are nested Parcelables and come back as null when null was written.
        affiliate = parcel.readParcelable( getClass().getClassLoader() );
        locationType = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets the name of the resource
     *
     * @return a String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the resource
     *
     * @param name a String
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Gets the description of the resource
     *
     * @return a String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the resource
     *
     * @param description a String
     */
    public void setDescription( String description ) {
        this.description = description;
    }

    /**
     * Gets the external identifier of the location resource
     *
     * @return a String
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Sets the external identifier of the location resource
     *
     * @param externalId a String
     */
    public void setExternalId( String externalId ) {
        this.externalId = externalId;
    }

    /**
     * Gets the floor number of the location resource
     *
     * @return a String
     */
    public String getFloorNumber() {
        return floorNumber;
    }

    /**
     * Sets the floor number of the location resource
     *
     * @param floorNumber a String
     */
    public void setFloorNumber( String floorNumber ) {
        this.floorNumber = floorNumber;
    }

    /**
     * Gets the phone number of the location resource
     *
     * @return a String
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets the phone number of the location resource
     *
     * @param phoneNumber a String
     */
    public void setPhoneNumber( String phoneNumber ) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Gets maximum occupancy for the location resource
     *
     * @return an Integer
     */
    public Integer getMaxOccupancy() {
        return maxOccupancy;
    }

    /**
     * Sets maximum occupancy for the location resource
     *
     * @param maxOccupancy an Integer
     */
    public void setMaxOccupancy( Integer maxOccupancy ) {
        this.maxOccupancy = maxOccupancy;
    }

    /**
     * Gets the latitude of the location resource
     *
     * @return a Double
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude of the location resource
     *
     * @param latitude a Double
     */
    public void setLatitude( Double latitude ) {
        this.latitude = latitude;
    }

    /**
     * Gets the longitude of the location resource
     *
     * @return a Double
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude of the location resource
     *
     * @param longitude a Double
     */
    public void setLongitude( Double longitude ) {
        this.longitude = longitude;
    }

    /**
     * Gets the altitude in meters of the location resource
     *
     * @return a Float
     */
    public Float getAltitudeM() {
        return altitudeM;
    }

    /**
     * Sets the altitude in meters of the location resource
     *
     * @param altitudeM a Float
     */
    public void setAltitudeM( Float altitudeM ) {
        this.altitudeM = altitudeM;
    }

    /**
     * Gets the radius of the location resource in meters
     *
     * @return a Float
     */
    public Float getRadiusM() {
        return radiusM;
    }

    /**
     * Sets the radius of the location resource in meters
     *
     * @param radiusM a Float
     */
    public void setRadiusM( Float radiusM ) {
        this.radiusM = radiusM;
    }

    /**
     * Gets if the location resource is in a smoking area
     *
     * @return a Boolean
     */
    public Boolean getIsSmokingAllowed() {
        return isSmokingAllowed;
    }

    /**
     * Sets if the location resource is in a smoking area
     *
     * @param isSmokingAllowed a Boolean
     */
    public void setIsSmokingAllowed( Boolean isSmokingAllowed ) {
        this.isSmokingAllowed = isSmokingAllowed;
    }

    /**
     * Gets if the location resource is hidden
     *
     * @return a Boolean
     */
    public Boolean getIsHidden() {
        return isHidden;
    }

    /**
     * Sets if the location resource is hidden
     *
     * @param isHidden a Boolean
     */
    public void setIsHidden( Boolean isHidden ) {
        this.isHidden = isHidden;
    }

    /**
     * Gets if the location resource is currently occupied
     *
     * @return a Boolean
     */
    public Boolean getIsOccupied() {
        return isOccupied;
    }

    /**
     * Sets if the location resource is currently occupied
     *
     * @param isOccupied a Boolean
     */
    public void setIsOccupied( Boolean isOccupied ) {
        this.isOccupied = isOccupied;
    }

    /**
     * Gets if the location resource is currently locked
     *
     * @return a Boolean
     */
    public Boolean getIsLocked() {
        return isLocked;
    }

    /**
     * Sets if the location resource is currently locked
     *
     * @param isLocked a Boolean
     */
    public void setIsLocked( Boolean isLocked ) {
        this.isLocked = isLocked;
    }

    /**
     * Gets the current location status
     *
     * @return a LocationStatus
     */
    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    /**
     * Sets the current location status
     *
     * @param locationStatus a LocationStatus
     */
    public void setLocationStatus( LocationStatus locationStatus ) {
        this.locationStatus = locationStatus;
    }

    /**
     * Gets the current housekeeping status for the location resource
     *
     * @return a HousekeepingStatus
     */
    public HousekeepingStatus getHousekeepingStatus() {
        return housekeepingStatus;
    }

    /**
     * Sets the current housekeeping status for the location resource
     *
     * @param housekeepingStatus a HousekeepingStatus
     */
    public void setHousekeepingStatus( HousekeepingStatus housekeepingStatus ) {
        this.housekeepingStatus = housekeepingStatus;
    }

    /**
     * Gets the current guest service status for the location resource
     *
     * @return a GuestServiceStatus
     */
    public GuestServiceStatus getGuestServiceStatus() {
        return guestServiceStatus;
    }

    /**
     * Sets the current guest service status for the location resource
     *
     * @param guestServiceStatus a GuestServiceStatus
     */
    public void setGuestServiceStatus( GuestServiceStatus guestServiceStatus ) {
        this.guestServiceStatus = guestServiceStatus;
    }

    /**
     * Gets the type of lock on the location
     *
     * @return a LockType
     */
    public LockType getLockType() {
        return lockType;
    }

    /**
     * Sets the type of lock on the location
     *
     * @param lockType a LockType
     */
    public void setLockType( LockType lockType ) {
        this.lockType = lockType;
    }

    /**
     * Gets the date/time at which the resource was created
     *
     * @return an Instant
     */
    public Instant getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the date/time at which the resource was created
     *
     * @param createdAt an Instant
     */
    public void setCreatedAt( Instant createdAt ) {
        this.createdAt = createdAt;
    }

    /**
     * Gets the date/time at which the resource was last modified
     *
     * @return an Instant
     */
    public Instant getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Sets the date/time at which the resource was last modified
     *
     * @param modifiedAt an Instant
     */
    public void setModifiedAt( Instant modifiedAt ) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Gets the affiliate to which the resource belongs, and links to it
     *
     * @return an Entity
     */
    public Entity getAffiliate() {
        return affiliate;
    }

    /**
     * Sets the affiliate to which the resource belongs, and links to it
     *
     * @param affiliate an Entity
     */
    public void setAffiliate( Entity affiliate ) {
        this.affiliate = affiliate;
    }

    /**
     * Gets the type of location
     *
     * @return an Entity
     */
    public Entity getLocationType() {
        return locationType;
    }

    /**
     * Sets the type of location
     *
     * @param locationType an Entity
     */
    public void setLocationType( Entity locationType ) {
        this.locationType = locationType;
    }

    @Override
    public String toString() {
        // Each value is quoted as is, so a null field prints as "null" inside the quotes, the same
        // as the string "null" would.
        return "Location: {" +
                "\n  name=\"" + name + "\"" +
                ",\n  description=\"" + description + "\"" +
                ",\n  externalId=\"" + externalId + "\"" +
                ",\n  floorNumber=\"" + floorNumber + "\"" +
                ",\n  phoneNumber=\"" + phoneNumber + "\"" +
                ",\n  maxOccupancy=\"" + maxOccupancy + "\"" +
                ",\n  latitude=\"" + latitude + "\"" +
                ",\n  longitude=\"" + longitude + "\"" +
                ",\n  altitudeM=\"" + altitudeM + "\"" +
                ",\n  radiusM=\"" + radiusM + "\"" +
                ",\n  isSmokingAllowed=\"" + isSmokingAllowed + "\"" +
                ",\n  isHidden=\"" + isHidden + "\"" +
                ",\n  isOccupied=\"" + isOccupied + "\"" +
                ",\n  isLocked=\"" + isLocked + "\"" +
                ",\n  locationStatus=\"" + locationStatus + "\"" +
                ",\n  housekeepingStatus=\"" + housekeepingStatus + "\"" +
                ",\n  guestServiceStatus=\"" + guestServiceStatus + "\"" +
                ",\n  lockType=\"" + lockType + "\"" +
                ",\n  createdAt=\"" + createdAt + "\"" +
                ",\n  modifiedAt=\"" + modifiedAt + "\"" +
                ",\n  affiliate=\"" + ( null == affiliate ? "null" : affiliate.toString() ) + "\"" +
                ",\n  locationType=\"" + ( null == locationType ? "null" : locationType.toString() ) + "\"" +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with Location(Parcel); see the constructor for the enum
     * and null encoding.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( name );
        dest.writeString( description );
        dest.writeString( externalId );
        dest.writeString( floorNumber );
        dest.writeString( phoneNumber );
        dest.writeValue( maxOccupancy );
        dest.writeValue( latitude );
        dest.writeValue( longitude );
        dest.writeValue( altitudeM );
        dest.writeValue( radiusM );
        dest.writeValue( isSmokingAllowed );
        dest.writeValue( isHidden );
        dest.writeValue( isOccupied );
        dest.writeValue( isLocked );
        // An absent enum is written as -1, the marker the Parcel constructor checks for.
        dest.writeInt( locationStatus != null ? locationStatus.ordinal() : -1 );
        dest.writeInt( housekeepingStatus != null ? housekeepingStatus.ordinal() : -1 );
        dest.writeInt( guestServiceStatus != null ? guestServiceStatus.ordinal() : -1 );
        dest.writeInt( lockType != null ? lockType.ordinal() : -1 );
        dest.writeValue( createdAt );
        dest.writeValue( modifiedAt );
        // flags are passed through so nested Parcelables see the same write context as this
        // object.
        dest.writeParcelable( affiliate, flags );
        dest.writeParcelable( locationType, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        /**
         * Create a new instance of the Location class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Location#writeToParcel Location.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a Location
         */
        @Override
        public Location createFromParcel( Parcel source ) {
            return new Location( source );
        }

        /**
         * Create a new array of the Location class.
         *
         * @param size Size of the array.
         * @return an Location Array object with given size filled with null
         */
        @Override
        public Location[] newArray( int size ) {
            return new Location[ size ];
        }
    };

}
