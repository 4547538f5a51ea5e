/*
 * Parses the airline section of a transportation service reply into titles, an image, a
 * description and two sub-sections, arrivals/departures and boarding passes. The two sub-sections
 * are parsed by their own classes. When both have an order value, they are put into one list
 * sorted by that value, so callers can show them in the order the service sets. A parse that fails
 * gives null rather than a partial object.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirlineInfo {
  public final static String URL = "WSTransportationService.asmx/getAirlineInfo";

  public static final String TAG = "AirlineInfo";
  public final static String TYPE = "__type";
  public static final String SECTION_TITLE = "SectionTitle";
  public static final String SECTION_SUB_TITLE = "SectionSubTitle";
  public static final String SECTION_IMAGE = "SectionImage";
  public static final String SECTION_DESCRIPTION = "SectionDescription";

  /* ATTRIBUTES*/
  public String type;
  public String sectionTitle;
  public String sectionSubtitle;
  public String sectionImage;
  public String sectionDescription;
  public ArrivalsDeparturesInfo arrivalDeparturesInfo;
  public PassBoardingInfo passBoardingInfo;
  /**
   * Stays null unless both sections have a non-empty sectionOrder; otherwise it holds both
   * sections sorted by that order.
   */
  public List<GenericMenu> orderedAirlineMenus;

  // JSON
  public static AirlineInfo parseJson(String json) {
    AirlineInfo info = new AirlineInfo();

    try {
      JSONObject object = new JSONObject(json);

      info.type = object.getString(TYPE);
      info.sectionTitle = object.getString(SECTION_TITLE);
      info.sectionSubtitle = object.getString(SECTION_SUB_TITLE);
      info.sectionImage = object.getString(SECTION_IMAGE);
      info.sectionDescription = object.getString(SECTION_DESCRIPTION);
      info.arrivalDeparturesInfo = ArrivalsDeparturesInfo.parseJson(object.getString("ArrivalsDeparturesInfo"));
      // Both nested sections arrive as JSON text inside a string value and are parsed by their own
      // classes.
      info.passBoardingInfo = PassBoardingInfo.parseJson(object.getString("PassBoardingInfo"));

      //fix for invalid sections
      if (info.arrivalDeparturesInfo.sectionOrder.equals("null") || info.passBoardingInfo.sectionOrder.equals("null"))
        throw new JSONException("ArrivalsDeparturesInfo and passBoardingInfo contains null fields.");

      // An empty or null order skips the ordering but still returns info, with orderedAirlineMenus
      // left null.
      if (!(Utility.isStringNullOrEmpty(info.arrivalDeparturesInfo.sectionOrder) || Utility.isStringNullOrEmpty(info.passBoardingInfo.sectionOrder))) {
        List<GenericMenu> menuList = new ArrayList<GenericMenu>();
        menuList.add(info.arrivalDeparturesInfo);
        menuList.add(info.passBoardingInfo);

        //Sorting menuList
        Collections.sort(menuList, new Comparator<GenericMenu>() {
          @Override
          public int compare(GenericMenu lhs, GenericMenu rhs) {
            // Orders are compared as numbers, not text: with orders "10" and "9" the "9" section
            // comes first, though as strings "10" would sort first.
            return Double.compare(Double.valueOf(lhs.sectionOrder), Double.valueOf(rhs.sectionOrder));
          }
        });
        info.orderedAirlineMenus = menuList;
      }

    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
      info = null;
    }

    return info;
  }
}
