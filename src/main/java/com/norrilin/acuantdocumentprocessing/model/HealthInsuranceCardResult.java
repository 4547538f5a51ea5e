/*
 * A static factory parses the response text. On a parse failure it still returns a result, with
 * error set and the fields that were not reached left null, so callers should check error before
 * reading the fields.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The processed health insurance card instance: its id and the addresses of its side images;
 * keys missing from the response stay "".
 * A response that is not JSON gives a result carrying error -19.
 */
public class HealthInsuranceCardResult extends ProcessingResult {
    public String instanceID;
    public String frontImageUri;
    public String backImageUri;

    public static HealthInsuranceCardResult initWithJsonString(String json) {
        HealthInsuranceCardResult result = new HealthInsuranceCardResult();
        try {
            // Throws a JSONException for text that is not a JSON object, and the catch turns that
            // into the error result.
            JSONObject jObject = new JSONObject(json);
            result.instanceID = Utils.getStringValue(jObject, "InstanceId");
            result.frontImageUri = Utils.getStringValue(jObject, "FrontImage");
            result.backImageUri = Utils.getStringValue(jObject, "BackImage");
        } catch (JSONException e) {
            // Fully qualified because the plain name Error would mean java.lang.Error.
            result.error = new com.norrilin.acuantcommon.model.Error(-19, "Could not get health card data");
        }
        return result;
    }
}
