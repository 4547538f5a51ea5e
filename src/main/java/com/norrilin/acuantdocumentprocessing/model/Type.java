/*
 * Builds a document type record from a JSON object: the static factory copies each known key into
 * a public field through the Utils helpers and turns the region and image arrays into Java lists.
 * The private constructor means instances come only from that factory.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Type {
    public int Class;
    public String classCode;
    public String className;
    public String countryCode;
    public ArrayList<String> geographicRegions;
    public String Id;
    public boolean isGeneric;
    public String issue;
    public String issueType;
    public String issuerCode;
    public String issuerName;
    public String keesingCode;
    public String name;
    public int size;
    /**
     * Each entry maps "Light" and/or "Side" to an Integer; a key missing from the source image is
     * also missing from the map.
     */
    public ArrayList<HashMap> supportedImages;

    private Type(){}

    public static Type initWithJsonObject(JSONObject json) {
        Type type = new Type();
        try {
            // Class, IsGeneric and Size are read only when present, so a missing key leaves the
            // int at 0 or the boolean at false.
            if (json.has("Class"))
                type.Class = Utils.getIntValue(json, "Class");

            type.classCode = Utils.getStringValue(json, "ClassCode");

            type.className = Utils.getStringValue(json, "ClassName");

            type.countryCode = Utils.getStringValue(json, "CountryCode");

            JSONArray geographicRegons = Utils.getArrayValue(json, "GeographicRegions");
            // The list stays null when no array comes back, but an empty array gives an empty
            // list.
            if (geographicRegons != null){
                type.geographicRegions = new ArrayList<>();
                for (int i = 0; i < geographicRegons.length(); i++){
                    type.geographicRegions.add(geographicRegons.getString(i));
                }
            }

            type.Id = Utils.getStringValue(json, "Id");

            if(json.has("IsGeneric"))
                type.isGeneric = Utils.getBooleanValue(json, "IsGeneric");

            type.issue = Utils.getStringValue(json, "Issue");

            type.issueType = Utils.getStringValue(json, "IssueType");

            type.issuerCode = Utils.getStringValue(json, "IssuerCode");

            type.issuerName = Utils.getStringValue(json, "IssuerName");

            type.keesingCode = Utils.getStringValue(json, "KeesingCode");

            type.name = Utils.getStringValue(json, "Name");

            if(json.has("Size"))
                type.size = Utils.getIntValue(json, "Size");

            JSONArray supportImages = Utils.getArrayValue(json, "SupportedImages");
            // Unlike the regions, an empty image array leaves supportedImages null rather than an
            // empty list.
            if (supportImages != null && supportImages.length() > 0){
                type.supportedImages = new ArrayList<>();
                for (int i = 0; i < supportImages.length(); i++){
                    // getJSONObject throws if an entry is not an object, which ends parsing
                    // through the catch below.
                    JSONObject image = supportImages.getJSONObject(i);
                    HashMap imageValue = new HashMap();
                    if(image.has("Light"))
                        imageValue.put("Light", image.getInt("Light"));
                    if(image.has("Side"))
                        imageValue.put("Side", image.getInt("Side"));
                    type.supportedImages.add(imageValue);
                }
            }

        } catch (JSONException e) {
            // On a JSONException the fields filled before the failure keep their values, and the
            // partly built Type is still returned.
            e.printStackTrace();
        }
        return type;
    }
}
