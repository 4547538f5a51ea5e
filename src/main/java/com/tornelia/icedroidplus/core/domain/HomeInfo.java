/*
 * Fetches the list of home-screen carousel images from the web service and keeps the last list
 * that loaded in a shared instance. The request carries the language and the device id.
 * loadHomeInfo returns true only when the call succeeded and the reply parsed.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen's content: the images of its carousel.
 */
public class HomeInfo {
    private static final String TAG = "HomeInfo";
    private static final HomeInfo instance = new HomeInfo();

    /**
     * Starts empty and is replaced as a whole on each successful load, never changed in place. A
     * reader therefore sees either the old list or the new one.
     */
    public List<String> HomeImages = Collections.emptyList();

    public static HomeInfo getInstance() {
        return instance;
    }

    public boolean loadHomeInfo(Context context, String languageId) {
        JSONBuilder builder = new JSONBuilder();
        builder.addField("languageId", languageId);
        builder.addField("device", GlobalSettings.getInstance().deviceId);
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getHomeInfo", builder.toString());
        // A failed call returns false and keeps the previous list.
        if (!response.success()) {
            return false;
        }
        try {
            JSONArray images = new JSONObject(response.mResponse).optJSONArray("HomeImages");
            List<String> list = new ArrayList<>();
            // A reply without HomeImages yields an empty list and still counts as success.
            for (int i = 0; images != null && i < images.length(); i++) {
                list.add(images.getString(i));
            }
            // The list is assigned only after every entry has been read, so a failure partway
            // through leaves the previous images in place.
            HomeImages = list;
            return true;
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failed", e);
            return false;
        }
    }
}
