package com.allatro.api.v1.account;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The {@link Kcsaccount} interface defines KCS Account methods.
 */

public interface Kcsaccount {

    /**
     * The empty default means callers must supply a base URL before building a client from this
     * interface.
     */
    String DEFAULT_URL = "";

    /**
     * Webservice for integrator to login own customer and get Access and Refresh Tokens
     *
     * @param clientId Pre-defined identifier applied to the integrator (verified via
     *                 client_secret parameter)
     * @param clientSecret Pre-defined secret code (verified via client_id parameter)
     * @param code Temporary authentication code resulting from user login
     * @param redirectUri Provided by the integrator, this URI is used to redirect the
     *                    client after they have authorized their account
     * @return {@link TokenResponse} object
     */

    @FormUrlEncoded
    @POST("/oauth/token?grant_type=authorization_code")
    TokenResponse oauthToken(@Field("client_id") String clientId,
                             @Field("client_secret") String clientSecret,
                             @Field("code") String code,
                             @Field("redirect_uri") String redirectUri);

    /**
     * Webservice for refreshing access token using integrators client_id and client_secret
     * Returns a new access and refresh token
     *
     * @param clientId Pre-defined identifier applied to the integrator (verified via client_secret parameter)
     * @param clientSecret Pre-defined secret code (verified via client_id parameter)
     * @param refreshToken Refresh token
     * @return {@link TokenResponse} object
     */

    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    TokenResponse refreshToken(@Field("client_id") String clientId,
                                @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken);

    /**
     * Webservice for retrieving access and refresh tokens via JWS Assertions
     * @param client_id Client id
     * @param assertion assertion is a JWT which is is signed using an integrator's private key
     * @return {@link TokenResponse} object
     */
    @FormUrlEncoded
    @POST("/oauth/token?scope=public&grant_type=urn%253Aietf%253Aparams%253Aoauth%253Aclient-assertion-type%253Ajwt-bearer")
    TokenResponse oauthTokenByJWT(@Field("client_id") String client_id, @Field("assertion") String assertion);
}
