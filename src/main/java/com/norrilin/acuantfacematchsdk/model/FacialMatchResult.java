/*
 * Holds the outcome of a face match request, either parsed from the service's JSON reply or
 * carrying an error set by the caller.
 */
package com.norrilin.acuantfacematchsdk.model;

import com.norrilin.acuantcommon.model.Error;

import org.json.JSONException;
import org.json.JSONObject;

public class FacialMatchResult {
    public int score;
    public Boolean isMatch;
    public String transactionId;
    public Error error;

    /**
     * Returns null when the text is not a JSON object; otherwise absent keys leave score at 0 and
     * isMatch and transactionId null, and a bad value stops parsing with the partly filled object
     * returned.
     */
    public static FacialMatchResult initWithJSONString(String json) {
        FacialMatchResult facialMatchResult = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            facialMatchResult = new FacialMatchResult();
            if (jsonObject.has("Score"))
                facialMatchResult.score = jsonObject.getInt("Score");
            if (jsonObject.has("IsMatch"))
                facialMatchResult.isMatch = jsonObject.getBoolean("IsMatch");
            if (jsonObject.has("TransactionId"))
                facialMatchResult.transactionId = jsonObject.getString("TransactionId");
        } catch (JSONException e) {

        }
        return facialMatchResult;
    }
}
