/*
 * Parses the web service's JSON array of mobile carriers into a list of ids and names, in array
 * order. It never throws; any failure is logged and yields whatever was read before it.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A mobile carrier whose mail-to-text gateway carries the order's SMS notice.
 */
public class SMSProvider {
    public String id;
    public String name;

    public static List<SMSProvider> parseJsonList(String json) {
        List<SMSProvider> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SMSProvider provider = new SMSProvider();
                // ProviderId and ProviderName are both required. An entry lacking either stops the
                // loop, and the providers before it are kept.
                provider.id = object.getString("ProviderId");
                provider.name = object.getString("ProviderName");
                result.add(provider);
            }
        } catch (Exception e) {
            IceLogger.e("SMSProvider", "Parsing failure", e);
        }
        return result;
    }
}
