/*
 * Models a work order read from JSON by Gson and carries it across Android components as a
 * Parcelable. Nested objects such as the locations, user references and body are parcelled as
 * Parcelables, enums by ordinal with -1 for null, Instants through writeValue and the boolean as 1
 * or 0. A Parcel has no direct form for an enum array, so the status transitions are turned into
 * an int array of ordinals on write and rebuilt on read. The parcel constructor must read in
 * exactly the order writeToParcel writes, since a Parcel stores no field names.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Instant;

/**
 * Ticket work order class
 */
public class WorkOrder implements Parcelable {

    /**
     * Parcelled as its ordinal, with -1 standing for null.
     */
    @SerializedName("status")
    private WorkOrderStatus status;

    @SerializedName("locations")
    private WorkOrderLocation[] locations;

    @SerializedName("assigned")
    private GemsUserRef assigned;

    @SerializedName("is_late")
    private boolean isLate;

    /**
     * May hold null elements, and each one survives the parcel as null through the -1 marker.
     */
    @SerializedName("valid_status_transitions")
    private WorkOrderStatus[] validStatusTransitions;

    @SerializedName("created_by")
    private GemsUserRef createdBy;

    @SerializedName("label")
    private String label;

    @SerializedName("priority")
    private int priority;

    @SerializedName("type")
    private String type;

    @SerializedName("due_date")
    private Instant dueDate;

    @SerializedName("description")
    private String description;

    @SerializedName("number")
    private int number;

    @SerializedName("affiliate_id")
    private String affiliateId;

    @SerializedName("service_request_id")
    private String serviceRequestId;

    @SerializedName("summary")
    private String summary;

    @SerializedName("_id")
    private String id;

    @SerializedName("_updated")
    private Instant updated;

    @SerializedName("_created")
    private Instant created;
    
    /**
     * Written last and read last in the parcel.
     */
    @SerializedName("body")
    private WorkOrderBody body;

    /**
     * Leaves every field at its default, and Gson can create instances through this no-arg
     * constructor.
     */
    public WorkOrder() {
        super();
    }

    /**
     * Parcelable constructor
     */
    WorkOrder(Parcel in) {
        int statusOrdinal = in.readInt();
        // A stored -1 marks a null status, and any other value indexes WorkOrderStatus.values(),
        // so it must be an ordinal written under the same constant order.
        status = statusOrdinal == -1 ? null : WorkOrderStatus.values()[statusOrdinal];
        // readParcelableArray yields a Parcelable[], so each element is cast into a new
        // WorkOrderLocation array rather than casting the array itself; a written null array reads
        // back as null.
        Parcelable[] locationsP = in.readParcelableArray(getClass().getClassLoader());
        if (locationsP == null) locations = null;
        else {
            locations = new WorkOrderLocation[locationsP.length];
            for (int i = 0; i < locationsP.length; ++i) locations[i] = (WorkOrderLocation) locationsP[i];
        }
        assigned = in.readParcelable(getClass().getClassLoader());
        isLate = in.readInt() == 1;
        // createIntArray returns null when writeIntArray was given null, so a null field stays
        // null instead of becoming an empty array.
        int[] validStatusTransitionsD = in.createIntArray();
        if (validStatusTransitionsD == null) validStatusTransitions = null;
        else {
            validStatusTransitions = new WorkOrderStatus[validStatusTransitionsD.length];
            for (int i = 0; i < validStatusTransitionsD.length; ++i) {
                // Maps each int back to a constant; for example, {2, -1} becomes the constant at
                // ordinal 2 followed by null.
                validStatusTransitions[i] = (validStatusTransitionsD[i] == -1) ? null : WorkOrderStatus.values()[validStatusTransitionsD[i]];
            }
        }
        createdBy = in.readParcelable(getClass().getClassLoader());
        this.label = in.readString();
        priority = in.readInt();
        this.type = in.readString();
        // readValue restores the Instant or null that writeValue stored, so the cast holds.
        dueDate = (Instant) in.readValue(getClass().getClassLoader());
        this.description = in.readString();
        number = in.readInt();
        this.affiliateId = in.readString();
        this.serviceRequestId = in.readString();
        this.summary = in.readString();
        this.id = in.readString();
        // Read as updated and then created, matching the write order; since both are Instants,
        // swapping one side would exchange the two timestamps without any error.
        updated = (Instant) in.readValue(getClass().getClassLoader());
        created = (Instant) in.readValue(getClass().getClassLoader());
        body = in.readParcelable(getClass().getClassLoader());
    }

    public WorkOrderStatus getStatus() {
        return status;
    }

    public void setStatus(WorkOrderStatus status) {
        this.status = status;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show in this object.
     */
    public WorkOrderLocation[] getLocations() {
        return locations;
    }

    public void setLocations(WorkOrderLocation[] locations) {
        this.locations = locations;
    }

    public GemsUserRef getAssigned() {
        return assigned;
    }

    public void setAssigned(GemsUserRef assigned) {
        this.assigned = assigned;
    }

    public boolean getIsLate() {
        return isLate;
    }

    public void setIsLate(boolean isLate) {
        this.isLate = isLate;
    }

    /**
     * Returns the stored array itself and not a copy.
     */
    public WorkOrderStatus[] getValidStatusTransitions() {
        return validStatusTransitions;
    }

    public void setValidStatusTransitions(WorkOrderStatus[] validStatusTransitions) {
        this.validStatusTransitions = validStatusTransitions;
    }

    public GemsUserRef getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(GemsUserRef createdBy) {
        this.createdBy = createdBy;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    public Instant getDueDate() {
        return dueDate;
    }

    public void setDueDate(Instant dueDate){
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number){
        this.number = number;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getServiceRequestId() {
        return serviceRequestId;
    }

    public void setServiceRequestId(String serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary){
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public Instant getUpdated() {
        return updated;
    }

    public void setUpdated(Instant updated){
        this.updated = updated;
    }

    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created){
        this.created = created;
    }

    public WorkOrderBody getBody() {
        return body;
    }

    public void setBody(WorkOrderBody body){
        this.body = body;
    }

    @Override
    public String toString() {
        // Expands locations with deepToString and the transition constants with Arrays.toString,
        // and writes nested references through their own toString, or "null" when absent.
        return "WorkOrder: {\n" +
                "  status=\"" + status
                               + "\",\n" +
                "  locations=\"" + ((locations != null) ? Arrays.deepToString(locations) : "null")
                               + "\",\n" +
                "  assigned=\"" + ((assigned != null) ? assigned.toString() : "null")
                               + "\",\n" +
                "  isLate=\"" + isLate
                               + "\",\n" +
                "  validStatusTransitions=\"" + ((validStatusTransitions != null) ? Arrays.toString(validStatusTransitions) : "null")
                               + "\",\n" +
                "  createdBy=\"" + ((createdBy != null) ? createdBy.toString() : "null")
                               + "\",\n" +
                "  label=\"" + label
                               + "\",\n" +
                "  priority=\"" + priority
                               + "\",\n" +
                "  type=\"" + type
                               + "\",\n" +
                "  dueDate=\"" + dueDate
                               + "\",\n" +
                "  description=\"" + description
                               + "\",\n" +
                "  number=\"" + number
                               + "\",\n" +
                "  affiliateId=\"" + affiliateId
                               + "\",\n" +
                "  serviceRequestId=\"" + serviceRequestId
                               + "\",\n" +
                "  summary=\"" + summary
                               + "\",\n" +
                "  id=\"" + id
                               + "\",\n" +
                "  updated=\"" + updated
                               + "\",\n" +
                "  created=\"" + created
                               + "\",\n" +
                "  body=\"" + ((body != null) ? body.toString() : "null")
                               + "\"\n}";
    }

    @Override
    public int describeContents() {
        // 0 means no special contents, such as file descriptors, are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, a status at ordinal 3 writes 3, and null writes -1, a value no ordinal can
        // take.
        dest.writeInt((status == null) ? -1 : status.ordinal());
        dest.writeParcelableArray(locations, flags);
        dest.writeParcelable(assigned, flags);
        dest.writeInt(isLate ? 1 : 0);
        // Left null when the field is null, so writeIntArray records a null array that
        // createIntArray turns back into null, rather than an empty array.
        int[] validStatusTransitionsD = null;
        if (validStatusTransitions != null) {
            validStatusTransitionsD = new int[validStatusTransitions.length];
            for (int i = 0; i < validStatusTransitionsD.length; ++i) {
                // Null entries become -1 so that the reader can restore them as null.
                validStatusTransitionsD[i] = (validStatusTransitions[i] == null) ? -1 : validStatusTransitions[i].ordinal();
            }
        }
        dest.writeIntArray(validStatusTransitionsD);
        dest.writeParcelable(createdBy, flags);
        dest.writeString(label);
        dest.writeInt(priority);
        dest.writeString(type);
        // writeValue picks an encoding that readValue can reverse for an Instant, and it writes
        // null as a null marker.
        dest.writeValue(dueDate);
        dest.writeString(description);
        dest.writeInt(number);
        dest.writeString(affiliateId);
        dest.writeString(serviceRequestId);
        dest.writeString(summary);
        dest.writeString(id);
        // updated must precede created to match the parcel constructor.
        dest.writeValue(updated);
        dest.writeValue(created);
        dest.writeParcelable(body, flags);
    }

    /**
     * Android looks up this public static field by name; createFromParcel delegates to the parcel
     * constructor, and newArray makes typed arrays of the requested size.
     */
    public static final Parcelable.Creator<WorkOrder> CREATOR = new Parcelable.Creator<WorkOrder>() {
        @Override
        public WorkOrder createFromParcel(Parcel in) {
            return new WorkOrder(in);
        }

        @Override
        public WorkOrder[] newArray(int size) {
            return new WorkOrder[size];
        }
    };
}
