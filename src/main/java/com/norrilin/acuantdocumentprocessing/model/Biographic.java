/*
 * Holds the person details read from a response object, with both dates already converted to
 * MM-dd-yyyy text.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Biographic
{
    public String birthDate;
    public String expirationDate;
    public String fullName;
    public String photo;

    public int age;
    public int gender;

    private Biographic()
    {
    }

    public static Biographic initWithJsonObject(JSONObject jobject)
    {
        Biographic biographic = new Biographic();

        try
        {
            if (jobject.has("Age"))
                biographic.age = jobject.getInt("Age");

            // A missing date key gives "" from getStringValue, which dateFieldToDateString turns
            // into null.
            biographic.birthDate = Utils.dateFieldToDateString(Utils.getStringValue(jobject, "BirthDate"));
            biographic.expirationDate = Utils.dateFieldToDateString(Utils.getStringValue(jobject, "ExpirationDate"));

            biographic.fullName = Utils.getStringValue(jobject, "FullName");

            if (jobject.has("Gender"))
                biographic.gender = Utils.getIntValue(jobject, "Gender");

            // Photo stays null when absent, unlike fullName, which becomes an empty string.
            if (jobject.has("Photo"))
                biographic.photo = Utils.getStringValue(jobject, "Photo");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return biographic;
    }
}
