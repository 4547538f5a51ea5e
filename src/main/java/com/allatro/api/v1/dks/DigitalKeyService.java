package com.allatro.api.v1.dks;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The {@link DigitalKeyService} interface defines Digital Key Service methods.
 */

public interface DigitalKeyService {

    String DEFAULT_URL = "https://api.green.example/dks/api/v1";

    /**
     * Register an ASSA ABLOY WiFi endpoint with the Digital Key Service (DKS).
     *
     * @param appInstallId An ID to represent the app installation on a device
     * @return an {@link AssaAbloyEndpoint} object
     */

    @POST("/registration/{app_install_id}/assaabloy")
    AssaAbloyEndpoint registerAssaAbloyEndpoint(
            @Path("app_install_id") String appInstallId);

    /**
     * Register their savant account with the Digital Key Service (DKS).
     *
     * @param appInstallId An ID to represent the app installation on a device
     * @return an {@link DormakabaEndpoint} object
     */

    @POST("/registration/{app_install_id}/dormakaba")
    DormakabaEndpoint registerDormakabaEndpoint(
            @Path("app_install_id") String appInstallId);

}
