/*
 * Static, stateless helpers for the model classes in this package. The model factories call the
 * tolerant JSON getters for each key, so a missing key yields "", 0, false or null instead of an
 * exception. Also here are a Base64-to-Bitmap decoder, a converter from "/Date(ms)/" fields to
 * MM-dd-yyyy text in GMT, and a device-model check for an autofocus problem.
 */
package com.norrilin.acuantdocumentprocessing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
    /**
     * Two JPEG compression quality levels; the one for extraction images is the lower of the two.
     */
    public static final int SENT_IMAGE_QUALITY_JPEG_COMPRESSION = 90;
    public static final int SENT_EXTRACTION_IMAGE_QUALITY_JPEG_COMPRESSION = 70;

    /**
     * Trims and uppercases Build.MODEL, then passes it and the matching prefix to isUSSM7Model. A
     * null or blank model, or one with neither prefix, returns false.
     */
    public static boolean isFocusIssueModel()
    {
        /*
         * SM-G935R4, SM-G935V, SM-G935A, SM-G935P
         * SM-G930R4, SM-G930V, SM-G930A, SM-G930P
         * These models have an issue with auto focus mode
         */
        if (Build.MODEL != null) {

            String model = Build.MODEL.trim().toUpperCase();

            if (!model.equalsIgnoreCase("") && (model.contains("SM-G935") || model.contains("SM-G930"))) {
                if (model.contains("SM-G935")) {
                    return isUSSM7Model(model, "SM-G935");
                } else if (model.contains("SM-G930")) {
                    return isUSSM7Model(model, "SM-G930");
                }
            }
        }
        return false;
    }

    private static boolean isUSSM7Model(String model, String modelNumber) {
        // Looks at the character right after the last occurrence of the prefix. For a model that
        // is the prefix plus "V", startingIndex equals the prefix length, the letter is V and the
        // result is true. A model ending at the prefix falls through to false.
        int startingIndex = model.lastIndexOf(modelNumber) + modelNumber.length();
        if (model.length() > startingIndex) {
            String modelLetter = model.substring(startingIndex, startingIndex + 1);
            if (modelLetter.equalsIgnoreCase("A") ||
                    modelLetter.equalsIgnoreCase("P") ||
                    modelLetter.equalsIgnoreCase("V")) {
                return true;
            }
            else if (modelLetter.equalsIgnoreCase("R") && model.length() > startingIndex + 1) {
                return model.substring(startingIndex, startingIndex + 2).equalsIgnoreCase("R4");
            }
        }
        return false;
    }

    /**
     * Each number is narrowed with a byte cast, so 200 becomes -56. Returns null when the key is
     * missing or not an array. A non-numeric element stops the loop and leaves the remaining bytes
     * zero.
     */
    public static byte[] jsonarrayTobyte(JSONObject jObj, String key) {
        byte[] bytes =null;

        try {
            JSONArray array = jObj.getJSONArray(key);
            bytes = new byte[array.length()];
            for(int i = 0; i < array.length(); i++)
            {
                bytes[i] = (byte) array.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static JSONArray getArrayValueFromJson(JSONObject jObj, String key) {
        JSONArray array=null;

        try {
            array = jObj.getJSONArray(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
    /**
     * BitmapFactory returns null when the decoded bytes are not an image.
     */
    public static Bitmap getBitmapFromString(String stringValue)
    {
        byte [] encodeByte= Base64.decode(stringValue, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }
    /**
     * Returns 0 both for an absent key and for a value that cannot be read as an int, so a stored
     * 0 looks like a missing one. The getters below follow the same pattern, with "", null, null
     * and false as defaults.
     */
    public static int getIntValue(JSONObject jObj, String key)
    {
        try
        {
            // use the same logic for getting all types of values
            if (jObj.has(key))
            {
                return jObj.getInt(key);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getStringValue(JSONObject jObj, String key)
    {
        try
        {
            // use the same logic for getting all types of values
            if (jObj.has(key))
            {
                return jObj.getString(key);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static JSONObject getObjectValue(JSONObject jObj, String key)
    {
        try
        {
            // use the same logic for getting all types of values
            if (jObj.has(key))
            {
                return jObj.getJSONObject(key);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getArrayValue(JSONObject jObj, String key)
    {
        try
        {
            // use the same logic for getting all types of values
            if (jObj.has(key))
            {
                return jObj.getJSONArray(key);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean getBooleanValue(JSONObject jObj, String key)
    {
        try
        {
            // use the same logic for getting all types of values
            if (jObj.has(key))
            {
                return jObj.getBoolean(key);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null, the text "null", and input that strips down to nothing all return null. This means the
     * "" that getStringValue gives for a missing key also becomes null.
     */
    public static String dateFieldToDateString(String jDate)
    {
        if (jDate == null || jDate.equalsIgnoreCase("null"))
            return null;
        int plussign = jDate.indexOf('+');
        if (plussign >= 0)
            jDate = jDate.substring(0, plussign);
        // A minus is treated as an offset only past the first character after "(". So
        // "/Date(1000-0500)/" is cut to "/Date(1000", then stripped to "1000". In "/Date(-1000)/"
        // the minus is kept, so negative milliseconds survive.
        int minussign = jDate.lastIndexOf('-');
        if (minussign > jDate.indexOf('(') + 1)
            jDate = jDate.substring(0, minussign);
        jDate = jDate.replace("Date", "");
        jDate = jDate.replace(")", "");
        jDate = jDate.replace("(", "");
        jDate = jDate.replace("/", "");
        if (jDate == null || jDate.isEmpty())
            return null;

        Long milliseconds = Long.parseLong(jDate);
        Date date = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        // Formatting in GMT keeps the day from shifting with the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }
}
