/*
 * initWithJsonString builds the whole result in one pass and hands each section to that model's
 * own factory. Biographic and Classification are built only when present, while the Alerts,
 * DataFields, Device and Fields factories get whatever the lookup returns, possibly null. On a
 * JSONException, sections parsed before the failure stay set, the rest stay null, and error is
 * set.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The processed data of a document instance. Sections missing from the response stay null;
 * a response that is not JSON gives a result carrying error -6.
 */
public class IDResult extends ProcessingResult {
    public String instanceID;
    public int result;
    public Alerts alerts;
    public Biographic biographic;
    public Classification classification;
    public DataFields dataFields;
    public Device device;
    public ArrayList<DocumentElement> documentElements;
    public Fields fields;
    public ArrayList<AssureIDImage> images;

    public static IDResult initWithJsonString(String json) {
        IDResult idResult = new IDResult();
        try {
            JSONObject jObject = new JSONObject(json);
            idResult.instanceID = Utils.getStringValue(jObject, "InstanceId");
            idResult.result = Utils.getIntValue(jObject, "Result");
            // The lookup result goes straight to the factory, even when the array is absent.
            idResult.alerts = Alerts.initWithJsonArray(Utils.getArrayValue(jObject, "Alerts"));
            JSONObject biographic = Utils.getObjectValue(jObject, "Biographic");
            if (biographic != null)
                idResult.biographic = Biographic.initWithJsonObject(biographic);
            JSONObject classification = Utils.getObjectValue(jObject, "Classification");
            if (classification != null)
                idResult.classification = Classification.initWithJsonObject(classification);
            idResult.dataFields = DataFields.initWithJsonArray(Utils.getArrayValue(jObject, "DataFields"));
            // Passed unchecked, unlike Biographic and Classification above.
            idResult.device = Device.initWithJsonObject(Utils.getObjectValue(jObject, "Device"));
            JSONArray elements = Utils.getArrayValue(jObject, "Regions");
            // The list is created only when the array exists, so a missing Regions leaves null,
            // while an empty one gives an empty list.
            if (elements != null) {
                idResult.documentElements = new ArrayList<>();
                for (int i = 0; i < elements.length(); i++)
                    idResult.documentElements.add(DocumentElement.initWithJSONObject(elements.getJSONObject(i)));
            }
            idResult.fields = Fields.initWithJsonArray(Utils.getArrayValue(jObject, "Fields"));
            // The same null-versus-empty rule as Regions applies.
            JSONArray images = Utils.getArrayValue(jObject, "Images");
            if (images != null) {
                idResult.images = new ArrayList<>();
                for (int i = 0; i < images.length(); i++)
                    idResult.images.add(AssureIDImage.initWithJSONObject(images.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Fully qualified to avoid java.lang.Error; sections parsed before the failure keep
            // their values.
            idResult.error = new com.norrilin.acuantcommon.model.Error(-6, "Invalid Json response");
        }
        return idResult;
    }
}
