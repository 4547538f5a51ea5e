// Stand-in for the generated model of the guest-messages service ("cacao"): dismisses a message or brings it back.
package com.intelity.cacao.models;

import com.google.gson.annotations.SerializedName;

public class MarkDismissMessageRequest {
    @SerializedName("dismiss_flag")
    public final Boolean dismissFlag;

    public MarkDismissMessageRequest(Boolean dismissFlag) {
        this.dismissFlag = dismissFlag;
    }
}
