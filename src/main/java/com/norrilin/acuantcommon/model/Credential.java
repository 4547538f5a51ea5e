package com.norrilin.acuantcommon.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.norrilin.acuantcommon.initializer.NorrilinInitializer;
import com.norrilin.acuantcommon.initializer.SecureAuthorizations;

import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the auth data and endpoints; get() returns null until one of the
 * init methods has run.
 */
public class Credential {

    public String username = null;
    public String password = null;
    public NorrilinJwtToken token = null;
    public String subscription = null;

    public Endpoints endpoints = null;
    @Deprecated
    public Authorizations auth = new Authorizations();
    public SecureAuthorizations secureAuthorizations = new SecureAuthorizations();
    /**
     * False when an acas or ozone endpoint was given but did not end in an accepted host.
     */
    public boolean success = true;

    private static Credential credential;

    private Credential() {
    }

    /** Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param username Username used when calling services to authorize results
     * @param password Password used when calling services to authorize results
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     */
    public synchronized static void init(String username, String password, String subscription, String frmEndpoint,
                                         String idEndpoint, String healthInsuranceEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            credential.username = username;
            credential.password = password;
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.success = true;
        }
    }

    /** Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param username Username used when calling services to authorize results
     * @param password Password used when calling services to authorize results
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param plEndpoint Endpoint used for Passlive
     */
    public synchronized static void init(String username, String password, String subscription, String frmEndpoint,
                                         String idEndpoint, String healthInsuranceEndpoint, String plEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            credential.username = username;
            credential.password = password;
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.endpoints.setPlEndpoint(plEndpoint);
            credential.success = true;
        }
    }

    /** Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param username Username used when calling services to authorize results
     * @param password Password used when calling services to authorize results
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param acasEndpoint Endpoint for acas service
     * @param ozoneEndpoint Endpoint for ozone service
     */
    public synchronized static void init(String username, String password, String subscription, String frmEndpoint, String idEndpoint,
                                         String healthInsuranceEndpoint, String acasEndpoint, String ozoneEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            credential.username = username;
            credential.password = password;
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            // Both setters must run before the result is combined, so that a rejected acas
            // endpoint does not skip the ozone setter.
            boolean acasSuccess = credential.endpoints.setAcasEndpoint(acasEndpoint);
            boolean ozoneSuccess = credential.endpoints.setOzoneEndpoint(ozoneEndpoint);
            // Null or blank acas and ozone endpoints count as success, so success is false only
            // for a rejected host.
            credential.success = (acasSuccess && ozoneSuccess);
        }
    }

    /** Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param username Username used when calling services to authorize results
     * @param password Password used when calling services to authorize results
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param plEndpoint Endpoint used for Passlive
     * @param acasEndpoint Endpoint for acas service
     * @param ozoneEndpoint Endpoint for ozone service
     */
    public synchronized static void init(String username, String password, String subscription, String frmEndpoint,
                                         String idEndpoint, String healthInsuranceEndpoint, String plEndpoint,
                                         String acasEndpoint, String ozoneEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            credential.username = username;
            credential.password = password;
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.endpoints.setPlEndpoint(plEndpoint);
            boolean acasSuccess = credential.endpoints.setAcasEndpoint(acasEndpoint);
            boolean ozoneSuccess = credential.endpoints.setOzoneEndpoint(ozoneEndpoint);
            credential.success = (acasSuccess && ozoneSuccess);
        }
    }

    /**
     * Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param token JWT Authorization Token to get results from Norrilin services
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     */
    public synchronized static void initWithToken(String token, String subscription, String frmEndpoint,
                                                  String idEndpoint, String healthInsuranceEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            // Must run after credential is assigned, because setToken writes through the static
            // field; a token that fails to parse or validate leaves token null without failing
            // init.
            setToken(token);
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.success = true;
        }
    }

    /**
     * Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param token JWT Authorization Token to get results from Norrilin services
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param plEndpoint Endpoint used for Passlive
     */
    public synchronized static void initWithToken(String token, String subscription, String frmEndpoint,
                                                  String idEndpoint, String healthInsuranceEndpoint, String plEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            setToken(token);
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.endpoints.setPlEndpoint(plEndpoint);
            credential.success = true;
        }
    }

    /**
     * Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param token JWT Authorization Token to get results from Norrilin services
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param acasEndpoint Endpoint for acas service
     * @param ozoneEndpoint Endpoint for ozone service
     */
    public synchronized static void initWithToken(String token, String subscription, String frmEndpoint,
                                                  String idEndpoint, String healthInsuranceEndpoint, String acasEndpoint,
                                                  String ozoneEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            setToken(token);
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            boolean acasSuccess = credential.endpoints.setAcasEndpoint(acasEndpoint);
            boolean ozoneSuccess = credential.endpoints.setOzoneEndpoint(ozoneEndpoint);
            credential.success = (acasSuccess && ozoneSuccess);
        }
    }

    /**
     * Initializes new Credential object if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param token JWT Authorization Token to get results from Norrilin services
     * @param subscription Subscription used in the HTTP authorization header
     * @param frmEndpoint Endpoint used for FRM Services
     * @param idEndpoint Endpoint used for Assure ID
     * @param healthInsuranceEndpoint Endpoint used for Health Card data
     * @param plEndpoint Endpoint used for Passlive
     * @param acasEndpoint Endpoint for acas service
     * @param ozoneEndpoint Endpoint for ozone service
     */
    public synchronized static void initWithToken(String token, String subscription, String frmEndpoint,
                                                  String idEndpoint, String healthInsuranceEndpoint,
                                                  String plEndpoint, String acasEndpoint, String ozoneEndpoint) {
        if (credential == null) {
            credential = new Credential();
            credential.endpoints = new Endpoints();
            setToken(token);
            credential.subscription = subscription;
            credential.endpoints.setFrmEndpoint(frmEndpoint);
            credential.endpoints.setIdEndpoint(idEndpoint);
            credential.endpoints.setHealthInsuranceEndpoint(healthInsuranceEndpoint);
            credential.endpoints.setPlEndpoint(plEndpoint);
            boolean acasSuccess = credential.endpoints.setAcasEndpoint(acasEndpoint);
            boolean ozoneSuccess = credential.endpoints.setOzoneEndpoint(ozoneEndpoint);
            credential.success = (acasSuccess && ozoneSuccess);
        }
    }

    /** Initializes new Credential object (from parsing XML) if it doesn't already exist, storing auth info to be sent to cloud services for authorization
     *
     * @param assetName Name of the asset to parse
     * @param context Activity context
     */
    public static void initFromXml(String assetName, Context context) {
        try {
            // Skipped when a Credential already exists, keeping the first-call-wins rule of the
            // init methods.
            if (get() == null && assetName != null) {
                AssetManager am = context.getAssets();
                InputStream is = am.open(assetName);
                NorrilinInitializer.parseXml(is);
                // The stream is left open when parseXml throws.
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and keeps any previous token when the text has no exp claim, fails to parse,
     * or gives a token that is not valid. Throws NullPointerException inside the try, and so also
     * returns false, when called before init.
     */
    public static boolean setToken (String jwtToken) {
        boolean result = false;
        try {
            Date exp = getExpirationFromString(jwtToken);
            if (exp != null) {
                NorrilinJwtToken norrilinJwtToken = new NorrilinJwtToken(jwtToken, exp);
                if (norrilinJwtToken.isValid()) {
                    credential.token = norrilinJwtToken;
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Date getExpirationFromString(String jwtToken) {
        Date result = null;
        // A JWT is header.body.signature; only the base64url body is decoded to read its claims.
        String[] splitString = jwtToken.split("\\.");
        if (splitString.length >= 3) {
            String base64EncodedBody = splitString[1];
            byte[] data = Base64.decode(base64EncodedBody, Base64.URL_SAFE | Base64.NO_WRAP);
            try {
                JSONObject jsonObject = new JSONObject(new String(data));
                if (!jsonObject.isNull("exp")) {
                    // exp is in seconds since the epoch and Date takes milliseconds; for example
                    // exp 1700000000 becomes 1700000000000.
                    long exp = jsonObject.getLong("exp") * 1000;
                    result = new Date(exp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns true only when a token was actually cleared. Throws NullPointerException if called
     * before init.
     */
    public static boolean removeToken () {
        if (credential.token != null) {
            credential.token = null;
            return true;
        } else {
            return false;
        }
    }

    public static Credential get() {
        return credential;
    }
}
