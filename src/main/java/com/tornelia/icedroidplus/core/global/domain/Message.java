package com.tornelia.icedroidplus.core.global.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a <strong>Message</strong> object in ICE REST API.
 */
public class Message implements Parcelable {
    public String messageId;

    public String messageFrom;

    public String messageTo;

    public String messageSubject;

    public String sendDate;

    public String sendTime;

    /**
     * DateTime representation of {@link Message#sendDate} and {@link Message#sendTime} fields.
     */
    public DateTime sendDateTime;

    public String messageContent;

    public String messageStatus;

    /**
     * Parsed HTML representation of {@link Message#messageContent}
     */
    public Spanned parsedContent;

    /**
     * Parses a JSON string into a Java list of messages.
     * @param messages JSON of an array of <strong>Message</strong>.
     * @return Java list of <strong>Message</strong>. May be an empty list if an error occurs during the parsing.
     */
    public static List<Message> parseJsonList(String messages) {
        try {
            return parseJsonList(new JSONArray(messages));
        } catch (JSONException e) {
            IceLogger.e("Messages Parsing", "Failed to parse messages array", e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Parses a JSON array into a list of <strong>Message</strong> object.
     * @param messages JSON of an array of <strong>Message</strong>.
     * @return Java list of <strong>Message</strong>. Holds the messages parsed before an error, if one occurs.
     */
    public static List<Message> parseJsonList(JSONArray messages) {
        List<Message> parsedMessages = new ArrayList<>();
        try {
            for (int i = 0; i < messages.length(); ++i) {
                JSONObject object = messages.getJSONObject(i);
                Message message = new Message();

                // getString throws on a missing key, which ends the loop; messages already parsed
                // are still returned.
                message.messageId = object.getString("MessageId");
                message.messageFrom = object.getString("MessageFrom");
                message.messageTo = object.getString("MessageTo");
                message.messageSubject = object.getString("MessageSubject");
                // The date comes from "SendDateTime" but is parsed only with the "M/d/yyyy"
                // pattern, for example "3/7/2021".
                message.sendDate = object.getString("SendDateTime");
                message.sendTime = object.getString("SendTime");
                message.messageContent = object.getString("MessageContent");
                message.messageStatus = object.getString("MessageStatus");

                // Derived fields are filled after the raw strings are set, since both methods read
                // them.
                message.parseDateTime();
                message.parseContent();

                parsedMessages.add(message);
            }
        } catch (JSONException e) {
            IceLogger.e("Messages Parsing", "Failed to parse messages", e);
        }
        return parsedMessages;
    }

    public void parseDateTime() {
        // With the date empty, sendDateTime is reset to null, not left stale.
        if (!TextUtils.isEmpty(sendDate)) {
            sendDateTime = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy").parseDateTime(sendDate);
            if (!TextUtils.isEmpty(sendTime)) {
                LocalTime time;
                try {
                    // A time like "2:05 PM" is parsed with the ICS format first, then with the
                    // locale format if that throws.
                    time = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(sendTime);
                } catch (Throwable t) {
                    time = IceCalendarManager.getDateTimeFormatWithLocale("h:mm a").parseLocalTime(sendTime);
                }
                // withTime replaces the midnight time from the date parse, so "3/7/2021" and "2:05
                // PM" give 14:05 on that day.
                sendDateTime = sendDateTime.withTime(time);
            }
        } else {
            sendDateTime = null;
        }
    }

    public void parseContent() {
        if (TextUtils.isEmpty(messageContent)) {
            parsedContent = null;
        } else {
            // Always replace newline to HTML's <br>
            parsedContent = IceHtmlRenderer.fromHtml(messageContent.replace("\n", "<br>"));
        }
    }

    public Message() {}

    // Parcelable implementations.
    public Message(Parcel in) {
        messageId = in.readString();
        messageFrom = in.readString();
        messageTo = in.readString();
        messageSubject = in.readString();
        sendDate = in.readString();
        sendTime = in.readString();
        messageContent = in.readString();
        messageStatus = in.readString();

        // Only the raw strings travel in the parcel; the derived fields are rebuilt here.
        parseDateTime();
        parseContent();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Message(Parcel).
        dest.writeString(messageId);
        dest.writeString(messageFrom);
        dest.writeString(messageTo);
        dest.writeString(messageSubject);
        dest.writeString(sendDate);
        dest.writeString(sendTime);
        dest.writeString(messageContent);
        dest.writeString(messageStatus);
    }
}
