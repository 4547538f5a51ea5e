// Stand-in for the generated model of the guest-messages service ("cacao"): one message to a guest (an offer or news of a service request).
package com.intelity.cacao.models;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.OffsetDateTime;

public class UserMessage {
    public enum MessageType {
        @SerializedName("offer") OFFER,
        @SerializedName("service-request") SERVICE_MINUS_REQUEST
    }

    public enum ServiceRequestState {
        @SerializedName("new") NEW,
        @SerializedName("acknowledged") ACKNOWLEDGED,
        @SerializedName("assigned") ASSIGNED,
        @SerializedName("resolved") RESOLVED,
        @SerializedName("closed") CLOSED,
        @SerializedName("canceled") CANCELED
    }

    public static class NotificationPayload {
        @SerializedName("end_time") private OffsetDateTime endTime;
        @SerializedName("img_source") private String imgSource;
        @SerializedName("service_request_state") private ServiceRequestState serviceRequestState;
        @SerializedName("service_name") private String serviceName;
        @SerializedName("service_ticket_id") private String serviceTicketId;
        @SerializedName("link") private String link;

        public OffsetDateTime getEndTime() { return endTime; }
        public String getImgSource() { return imgSource; }
        public ServiceRequestState getServiceRequestState() { return serviceRequestState; }
        public String getServiceName() { return serviceName; }
        public String getServiceTicketId() { return serviceTicketId; }
        public String getLink() { return link; }
    }

    @SerializedName("id") private String id;
    @SerializedName("thread_id") private String threadId;
    @SerializedName("reservation_id") private String reservationId;
    @SerializedName("message") private String message;
    @SerializedName("created") private OffsetDateTime created;
    @SerializedName("read_flag") private Boolean readFlag;
    @SerializedName("dismiss_flag") private Boolean dismissFlag;
    @SerializedName("message_type") private MessageType messageType;
    @SerializedName("notification_payload") private NotificationPayload notificationPayload;

    public String getId() { return id; }
    public String getThreadId() { return threadId; }
    public String getReservationId() { return reservationId; }
    public String getMessage() { return message; }
    public OffsetDateTime getCreated() { return created; }
    public Boolean getReadFlag() { return readFlag; }
    public Boolean getDismissFlag() { return dismissFlag; }
    public MessageType getMessageType() { return messageType; }
    public NotificationPayload getNotificationPayload() { return notificationPayload; }
}
