/*
 * Wraps a JSON array of alert objects as a list of Action entries, one per element, in array
 * order.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Alerts
{
    public ArrayList<Action> actions;

    private Alerts()
    {
    }

    /**
     * A null or empty array yields null, not an empty Alerts. If an element is not an object,
     * parsing stops and the actions read so far are kept.
     */
    public static Alerts initWithJsonArray(JSONArray jArray)
    {
        if (jArray != null)
        {
            if (jArray.length() > 0)
            {
                Alerts alerts = new Alerts();
                try
                {
                    alerts.actions = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        Action action = Action.initWithJSONObject(jArray.getJSONObject(i));
                        alerts.actions.add(action);
                    }
                } catch (JSONException ignore)
                {
                }

                return alerts;
            }
        }

        return null;
    }

}
