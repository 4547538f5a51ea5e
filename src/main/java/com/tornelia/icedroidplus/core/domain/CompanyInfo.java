package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A company whose events the event board shows.
 */
public class CompanyInfo {
  public static final String TAG = "CompanyInfo";

  public String companyName;

  public static List<CompanyInfo> parseJsonList(JSONArray items) {
    List<CompanyInfo> list = new ArrayList<>();
    try {
      for (int i = 0; i < items.length(); i++) {
        CompanyInfo company = new CompanyInfo();
        company.companyName = items.getJSONObject(i).getString("CompanyName");
        list.add(company);
      }
    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }
    return list;
  }
}
