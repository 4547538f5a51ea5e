/*
 * Holds one alert entry from a response as eight strings, built only through initWithJSONObject.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class Action
{
    public String actions;
    public String description;
    public String disposition;
    public String Id;
    public String information;
    public String key;
    public String name;
    public String result;

    private Action()
    {
    }

    /**
     * Reads every field with getStringValue, so nothing can throw and any absent key becomes an
     * empty string. A null object gives null instead of an empty Action.
     */
    public static Action initWithJSONObject(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            Action action = new Action();
            action.actions = Utils.getStringValue(jsonObject, "Actions");
            action.description = Utils.getStringValue(jsonObject, "Description");
            action.disposition = Utils.getStringValue(jsonObject, "Disposition");
            action.Id = Utils.getStringValue(jsonObject, "Id");
            action.information = Utils.getStringValue(jsonObject, "Information");
            action.key = Utils.getStringValue(jsonObject, "Key");
            action.name = Utils.getStringValue(jsonObject, "Name");
            action.result = Utils.getStringValue(jsonObject, "Result");
            return action;
        }

        return null;
    }
}
