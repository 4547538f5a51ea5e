// Stand-in for the generated API of the backend's guest-messages service ("cacao"): a reservation's messages, marked read or dismissed.
package com.intelity.cacao.apis;

import com.intelity.cacao.infrastructure.ApiClient;
import com.intelity.cacao.models.MarkDismissMessageRequest;
import com.intelity.cacao.models.MarkReadMessageRequest;
import com.intelity.cacao.models.UserMessageList;

public class CacaoApi extends ApiClient {
    public CacaoApi(String basePath) {
        super(basePath);
    }

    public UserMessageList messages(String reservationId) {
        return request("GET", "/v1/reservations/" + reservationId + "/messages", null, UserMessageList.class);
    }

    public void markMessageRead(String reservationId, String messageId, MarkReadMessageRequest request) {
        request("PUT", "/v1/reservations/" + reservationId + "/messages/" + messageId + "/read", request, null);
    }

    public void markMessageDismiss(String reservationId, String messageId, MarkDismissMessageRequest request) {
        request("PUT", "/v1/reservations/" + reservationId + "/messages/" + messageId + "/dismiss", request, null);
    }
}
