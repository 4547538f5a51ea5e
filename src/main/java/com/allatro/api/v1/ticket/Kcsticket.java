package com.allatro.api.v1.ticket;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit description of the ticket service. Each method makes a blocking call and returns the
 * parsed body.
 */
public interface Kcsticket {

    /**
     * Base URL that each endpoint path is appended to.
     */
    String DEFAULT_URL = "https://api.green.example/ticket";

    /**
     * Appends a comment to an existing ticket.
     */
    @POST("/service_comment")
    Response addComment(@Body TicketCommentRequest data);

    /**
     * Retrieves the list of comments posted on a ticket from the API.
     *
     * @param where The MongoDB key:value query to use to fetch the results.
     * @param maxResults A restriction on how many results can be returned for each call.
     * @param sort Defines sorting of the entries by DB field name using the MongoDB sorting
     *     syntax. For example:
     *     <fixed>{&quot;id&quot;: 1}</fixed> would retrieve entries in an ascending order.
     */
    @GET("/service_comment")
    TicketComments comments(
            @Query("where") String where,
            @Query("max_results") int maxResults,
            @Query("sort") String sort);

    /** Retrieves details of a support ticket. */
    @GET("/service_request/{ticketId}")
    TicketDetailsResponse ticketDetails(
            @Path("ticketId") String ticketId);

    /**
     * Submits a single query to retrieve list of tickets matching the criteria defined in the
     * query.
     *
     * @param where     The MongoDB key:value query to use to fetch the results.
     * @param maxResults Restriction on number of results returned in a single API
     *                  call.
     */
    @GET("/service_request")
    TicketDetailsListResponse ticketDetailsList(
        @Query("where") String where,
        @Query("max_results") int maxResults);

    /**
     * Updates the list of fields of a ticket.
     *
     * @param ticketId The ticket's id.
     * @param updateFields The fields to update using the ticket details naming scheme in the form
     *     of a map representing keyed primitive values.
     */
    @PATCH("/service_request/{ticketId}")
    MetaResponse updateTicket(
            @Path("ticketId") String ticketId,
            @Body java.util.Map updateFields);

    /**
     * Updates the list of fields of a ticket without forwarding it to the external system.
     *
     * @param ticketId The ticket's id.
     * @param updateFields The fields to update using the ticket details naming scheme in the form
     *     of a map representing keyed primitive values.
     */
    @PATCH("/service_request/{ticketId}?forward_to_external_system=false")
    TicketDetailsResponse updateTicketWithoutForwarding(
            @Path("ticketId") String ticketId,
            @Body java.util.Map updateFields);

    /**
     * Retrieves a list of suggestions based on the current query.
     *
     * @param affiliateId The affiliate to suggest on.
     * @param query The query to suggest with.
     */
    @GET("/{affiliateId}/suggest/{keys}")
    SuggestionsList suggestions(
            @Path("affiliateId") String affiliateId,
            @Path("keys") String query);

    /**
     * Request a ticket to be created in the API.
     */
    @POST("/service_request")
    TicketDetailsResponse submitServiceRequest(@Body TicketDetailsRequest ticket);

    /**
     * Request a ticket to be created in the API without forwarding it to the
     * external system.
     */
    @POST("/service_request?forward_to_external_system=false")
    TicketDetailsResponse submitServiceRequestWithoutForwarding(@Body TicketDetailsRequest ticket);

    /**
     * Fetches the list of {@link AffiliateService affiliate services}.
     *
     * @param where     The MongoDB key:value query to use to fetch the results.
     * @param maxResults A restriction on how many results can be returned.
     */
    @GET("/service_config")
    @Headers("Cache-Control: no-cache")
    AffiliateServiceListResponse availableServices(
            @Query("where") String where,
            @Query("max_results") int maxResults);

    /**
     * Fetches the list of {@link AffiliateServiceGroup affiliate service groups}.
     *
     * @param where     The MongoDB key:value query to use to fetch the results.
     * @param maxResults A restriction on how many results can be returned.
     */
    @GET("/service_group")
    @Headers("Cache-Control: no-cache")
    AffiliateServiceGroupListResponse availableGroups(
            @Query("where") String where,
            @Query("max_results") int maxResults);
}
