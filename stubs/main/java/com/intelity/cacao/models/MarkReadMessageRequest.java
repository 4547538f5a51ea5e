// Stand-in for the generated model of the guest-messages service ("cacao"): marks a message read or unread.
package com.intelity.cacao.models;

import com.google.gson.annotations.SerializedName;

public class MarkReadMessageRequest {
    @SerializedName("read_flag")
    public final Boolean readFlag;

    public MarkReadMessageRequest(Boolean readFlag) {
        this.readFlag = readFlag;
    }
}
