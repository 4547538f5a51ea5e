// Stand-in for the generated model of the guest-messages service ("cacao"): the messages of a reservation.
package com.intelity.cacao.models;

import java.util.List;

public class UserMessageList {
    private List<UserMessage> data;

    public List<UserMessage> getData() {
        return data;
    }
}
