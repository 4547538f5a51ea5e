package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Instant;

/**
 * Ticket record read from JSON and parcelled field by field; writeToParcel and the Parcel
 * constructor must list fields in the same order.
 */
public class ServiceRequest implements Parcelable {

    // constants

    /**
     *  ServiceRequest objects parcelable creator
     */
    public static final Creator<ServiceRequest> CREATOR = new Creator<ServiceRequest>() {
        @Override
        public ServiceRequest createFromParcel(Parcel _parcel) {
            return new ServiceRequest(_parcel);
        }

        @Override
        public ServiceRequest[] newArray(int _size) {
            return new ServiceRequest[_size];
        }
    };

    // properties

    @SerializedName("id")
    private String id;

    @SerializedName("affiliate_id")
    private String affiliateId;

    @SerializedName("floor")
    private String floor;

    @SerializedName("room")
    private String room;

    @SerializedName("reservation_id")
    private String reservationId;

    @SerializedName("reservation_state")
    private String reservationState;

    @SerializedName("guest_name")
    private String guestName;

    @SerializedName("label")
    private String label;

    @SerializedName("type_id")
    private String typeId;

    @SerializedName("type")
    private String type;

    @SerializedName("notify")
    private boolean notify;

    @SerializedName("severity")
    private RequestSeverity severity;

    @SerializedName("is_immediate")
    private boolean isImmediate;

    @SerializedName("submission_type")
    private String submissionType;

    @SerializedName("channel")
    private ServiceRequestChannel channel;

    @SerializedName("source")
    private String source;

    @SerializedName("assigned")
    private String assigned;

    @SerializedName("status")
    private RequestStatus status;

    @SerializedName("user_comment")
    private String userComment;

    @SerializedName("epochs")
    private ServiceRequestEpoch[] epochs;

    @SerializedName("created")
    private Instant created;

    /**
     * Create an empty ServiceRequest object.
     */
    public ServiceRequest() {
	}

    /**
     * Create a ServiceRequest object and load from a parcel.
     *
     * @param _parcel Parcelable of a ServiceRequest object
     */
    ServiceRequest(Parcel _parcel) {
        id = _parcel.readString();
        affiliateId = _parcel.readString();
        floor = _parcel.readString();
        room = _parcel.readString();
        reservationId = _parcel.readString();
        reservationState = _parcel.readString();
        guestName = _parcel.readString();
        label = _parcel.readString();
        typeId = _parcel.readString();
        type = _parcel.readString();
        // Booleans travel as ints: 1 is true and any other value is false.
        notify = _parcel.readInt() == 1;

        // Enums are stored by ordinal, with -1 meaning null; e.g. CRITICAL is written as 2 and
        // read back as values()[2].
        final int _ORDINALSeverity = _parcel.readInt();
        // An ordinal outside the enum range, such as one from a reordered enum, throws
        // ArrayIndexOutOfBoundsException here.
        severity = _ORDINALSeverity != -1 ? RequestSeverity.values()[_ORDINALSeverity] : null;

        isImmediate = _parcel.readInt() == 1;
        submissionType = _parcel.readString();
        // channel is nested as a Parcelable and may be null.
        channel = _parcel.readParcelable(getClass().getClassLoader());
        source = _parcel.readString();
        assigned = _parcel.readString();

        // Same ordinal scheme as severity: -1 is null, otherwise an index into
        // RequestStatus.values().
        final int _ORDINALStatus = _parcel.readInt();
        status = _ORDINALStatus != -1 ? RequestStatus.values()[_ORDINALStatus] : null;

        userComment = _parcel.readString();

        // readParcelableArray returns Parcelable[], which cannot be cast to ServiceRequestEpoch[]
        // directly, so each element is cast into a new typed array.
        Parcelable[] _parcelablesEpochs = _parcel.readParcelableArray(getClass().getClassLoader());
        // A null array was written as null, so epochs stays null instead of becoming an empty
        // array.
        if (null != _parcelablesEpochs) {
            epochs = new ServiceRequestEpoch[_parcelablesEpochs.length];

            for (int i = 0; i < _parcelablesEpochs.length; i += 1) {
                epochs[i] = (ServiceRequestEpoch)_parcelablesEpochs[i];
            }
        }

        // created is read last because writeToParcel writes it last; Instant is not Parcelable and
        // goes through writeValue.
        created = (Instant)_parcel.readValue(getClass().getClassLoader());
    }

    /**
     * Get id
     *
     * @return the value of id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Set id
     *
     * @param _value to set
     */
    public void setId(String _value) {
        id = _value;
    }

    /**
     * Get affiliateId
     *
     * @return the value of affiliateId
     */
    public String getAffiliateId() {
        return this.affiliateId;
    }

    /**
     * Set affiliateId
     *
     * @param _value to set
     */
    public void setAffiliateId(String _value) {
        affiliateId = _value;
    }

    /**
     * Get floor
     *
     * @return the value of floor
     */
    public String getFloor() {
        return this.floor;
    }

    /**
     * Set floor
     *
     * @param _value to set
     */
    public void setFloor(String _value) {
        floor = _value;
    }

    /**
     * Get room
     *
     * @return the value of room
     */
    public String getRoom() {
        return this.room;
    }

    /**
     * Set room
     *
     * @param _value to set
     */
    public void setRoom(String _value) {
        room = _value;
    }

    /**
     * Get reservationId
     *
     * @return the value of reservationId
     */
    public String getReservationId() {
        return this.reservationId;
    }

    /**
     * Set reservationId
     *
     * @param _value to set
     */
    public void setReservationId(String _value) {
        reservationId = _value;
    }

    /**
     * Get reservationState
     *
     * @return the value of reservationState
     */
    public String getReservationState() {
        return this.reservationState;
    }

    /**
     * Set reservationState
     *
     * @param _value to set
     */
    public void setReservationState(String _value) {
        reservationState = _value;
    }

    /**
     * Get guestName
     *
     * @return the value of guestName
     */
    public String getGuestName() {
        return this.guestName;
    }

    /**
     * Set guestName
     *
     * @param _value to set
     */
    public void setGuestName(String _value) {
        guestName = _value;
    }

    /**
     * Get label
     *
     * @return the value of label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Set label
     *
     * @param _value to set
     */
    public void setLabel(String _value) {
        label = _value;
    }

    /**
     * Get typeId
     *
     * @return the value of typeId
     */
    public String getTypeId() {
        return this.typeId;
    }

    /**
     * Set typeId
     *
     * @param _value to set
     */
    public void setTypeId(String _value) {
        typeId = _value;
    }

    /**
     * Get type
     *
     * @return the value of type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Set type
     *
     * @param _value to set
     */
    public void setType(String _value) {
        type = _value;
    }

    /**
     * Get notify
     *
     * @return the value of notify
     */
    public boolean getNotify() {
        return this.notify;
    }

    /**
     * Set notify
     *
     * @param _value to set
     */
    public void setNotify(boolean _value) {
        notify = _value;
    }

    /**
     * Get severity
     *
     * @return the value of severity
     */
    public RequestSeverity getSeverity() {
        return this.severity;
    }

    /**
     * Set severity
     *
     * @param _value to set
     */
    public void setSeverity(RequestSeverity _value) {
        severity = _value;
    }

    /**
     * Get isImmediate
     *
     * @return the value of isImmediate
     */
    public boolean getIsImmediate() {
        return this.isImmediate;
    }

    /**
     * Set isImmediate
     *
     * @param _value to set
     */
    public void setIsImmediate(boolean _value) {
        isImmediate = _value;
    }

    /**
     * Get submissionType
     *
     * @return the value of submissionType
     */
    public String getSubmissionType() {
        return this.submissionType;
    }

    /**
     * Set submissionType
     *
     * @param _value to set
     */
    public void setSubmissionType(String _value) {
        submissionType = _value;
    }

    /**
     * Get channel
     *
     * @return the value of channel
     */
    public ServiceRequestChannel getChannel() {
        return this.channel;
    }

    /**
     * Set channel
     *
     * @param _value to set
     */
    public void setChannel(ServiceRequestChannel _value) {
        channel = _value;
    }

    /**
     * Get source
     *
     * @return the value of source
     */
    public String getSource() {
        return this.source;
    }

    /**
     * Set source
     *
     * @param _value to set
     */
    public void setSource(String _value) {
        source = _value;
    }

    /**
     * Get assigned
     *
     * @return the value of assigned
     */
    public String getAssigned() {
        return this.assigned;
    }

    /**
     * Set assigned
     *
     * @param _value to set
     */
    public void setAssigned(String _value) {
        assigned = _value;
    }

    /**
     * Get status
     *
     * @return the value of status
     */
    public RequestStatus getStatus() {
        return this.status;
    }

    /**
     * Set status
     *
     * @param _value to set
     */
    public void setStatus(RequestStatus _value) {
        status = _value;
    }

    /**
     * Get userComment
     *
     * @return the value of userComment
     */
    public String getUserComment() {
        return this.userComment;
    }

    /**
     * Set userComment
     *
     * @param _value to set
     */
    public void setUserComment(String _value) {
        userComment = _value;
    }

    /**
     * Get epochs
     *
     * @return the value of epochs
     */
    public ServiceRequestEpoch[] getEpochs() {
        return this.epochs;
    }

    /**
     * Set epochs
     *
     * @param _value to set
     */
    public void setEpochs(ServiceRequestEpoch[] _value) {
        epochs = _value;
    }

    /**
     * Get created
     *
     * @return the value of created
     */
    public Instant getCreated() {
        return this.created;
    }

    /**
     * Set created
     *
     * @param _value to set
     */
    public void setCreated(Instant _value) {
        created = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ServiceRequest: {\n  id=\"");
	    strBuilder.append(id);
	    strBuilder.append("\",\n  affiliateId=\"");
	    strBuilder.append(affiliateId);
	    strBuilder.append("\",\n  floor=\"");
	    strBuilder.append(floor);
	    strBuilder.append("\",\n  room=\"");
	    strBuilder.append(room);
	    strBuilder.append("\",\n  reservationId=\"");
	    strBuilder.append(reservationId);
	    strBuilder.append("\",\n  reservationState=\"");
	    strBuilder.append(reservationState);
	    strBuilder.append("\",\n  guestName=\"");
	    strBuilder.append(guestName);
        strBuilder.append("\",\n  label=\"");
        strBuilder.append(label);
        strBuilder.append("\",\n  typeId=\"");
        strBuilder.append(typeId);
        strBuilder.append("\",\n  type=\"");
        strBuilder.append(type);
        strBuilder.append("\",\n  notify=\"");
        strBuilder.append(notify);
        strBuilder.append("\",\n  severity=\"");
        strBuilder.append(severity);
        strBuilder.append("\",\n  isImmediate=\"");
        strBuilder.append(isImmediate);
        strBuilder.append("\",\n  submissionType=\"");
        strBuilder.append(submissionType);
        strBuilder.append("\",\n  channel=\"");
        strBuilder.append((null != channel) ? channel.toString() : "null");
        strBuilder.append("\",\n  source=\"");
        strBuilder.append(source);
        strBuilder.append("\",\n  assigned=\"");
        strBuilder.append(assigned);
        strBuilder.append("\",\n  status=\"");
        strBuilder.append(status);
        strBuilder.append("\",\n  userComment=\"");
        strBuilder.append(userComment);
        strBuilder.append("\",\n  epochs=\"");
        // deepToString prints each epoch with its own toString; a null array prints "null".
        strBuilder.append((null != epochs) ? Arrays.deepToString(epochs) : "null");
        strBuilder.append("\",\n  created=\"");
        strBuilder.append(created);
        strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeString(id);
        _parcel.writeString(affiliateId);
        _parcel.writeString(floor);
        _parcel.writeString(room);
        _parcel.writeString(reservationId);
        _parcel.writeString(reservationState);
        _parcel.writeString(guestName);
        _parcel.writeString(label);
        _parcel.writeString(typeId);
        _parcel.writeString(type);
        // true becomes 1 and false becomes 0, matching the "== 1" check on read.
        _parcel.writeInt(notify ? 1 : 0);
        // Null is encoded as -1 because ordinals start at 0.
        _parcel.writeInt(null != severity ? severity.ordinal() : -1);
        _parcel.writeInt(isImmediate ? 1 : 0);
        _parcel.writeString(submissionType);
        _parcel.writeParcelable(channel, _flags);
        _parcel.writeString(source);
        _parcel.writeString(assigned);
        _parcel.writeInt(null != status ? status.ordinal() : -1);
        _parcel.writeString(userComment);
        // A null array is written as a null marker and read back as null.
        _parcel.writeParcelableArray(epochs, _flags);
        _parcel.writeValue(created);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
