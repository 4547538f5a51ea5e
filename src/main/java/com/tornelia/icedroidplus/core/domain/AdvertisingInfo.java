/*
 * Holds advertisings parsed from a web-service JSON array and keeps only those whose date window
 * allows them. One instance, usually the shared one from getInstance, calls parseJson. parseJson
 * builds a new AdvertisingInfo for each array element from its keyed fields, filters it by the
 * element's dates, and stores the ones that pass in advertisings. The same class serves both as
 * the container and as the type of each item: items carry the fields, and the container carries
 * the list.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingInfo {
    /**
     * Service paths for fetching advertisings and for recording an access or a view; the key
     * constants below name the fields parseJson reads from each array element.
     */
    public final static String URL = "WSAdvertisingService.asmx/getUserAdvertisings";
    public final static String ACCESS_URL = "WSAdvertisingService.asmx/SaveAdvertisingAccess";
    public final static String VIEW_URL = "WSAdvertisingService.asmx/SaveAdvertisingView";

    /**
     * Shared object handed out by getInstance, created on the first call and kept afterwards.
     */
    public static AdvertisingInfo instance;

    public final static String TAG = "AdvertisingInfo";
    public final static String TYPE = "__type";
    public final static String ADVERTISING_ID = "AdvertisingId";
    public final static String ADVERTISING_NAME = "AdvertisingName";
    public final static String TITLE = "Title";
    public final static String SUBTITLE = "SubTitle";
    public final static String FULL_IMAGE = "FullImage";
    public final static String IF_FULL_SERVICE_IMAGE_BUTTON = "IfFullServiceButton";
    public final static String FULL_BUTTON_TEXT = "FullButtonText";
    public final static String SECTION_ID = "SectionId";
    public final static String LINK_URL = "LinkUrl";
    public final static String ADVERTISER = "Advertiser";
    public final static String COST = "Cost";
    public final static String RECIPIENT_TYPE = "RecipientType";
    public final static String ALL_IMPRESSIONS = "AllImpressions";
    public final static String ALL_DATES = "AllDates";
    public final static String IMPRESSIONS = "Impressions";
    public final static String PER_USER = "PerUser";
    public final static String START_DATE = "StartDate";
    public final static String END_DATE = "EndDate";
    public final static String RATE_CODES = "RateCodes";
    public final static String SYS_FUNCTION_NAME = "SysFunctionName";
    public final static String EXTRA_DESTINATION_INFO = "ExtraDestInfo";


    /* ATTRIBUTES */
    public List<AdvertisingInfo> advertisings;

    public String type;
    public String advertisingId;
    public String advertisingName;
    public String title;
    public String subtitle;
    public String fullImage;
    public String ifFullServiceImageButton;
    public String fullButtonText;
    public String sectionId;
    public String linkUrl;
    public String advertiser;
    public String cost;
    public String recipientType;
    /**
     * Set from the AllDates and AllImpressions integers, where only the value 1 gives true, so 0,
     * 2 or -1 all give false.
     */
    public boolean allDates;
    public boolean allImpressions;
    public int impressions;
    public int perUser;
    public String startDate;
    public String endDate;
    public String rateCodes;
    public String sysFunctionName;
    public String extraDestinationInfo;




    //Constructor
    public AdvertisingInfo(){
        // Starts as an immutable empty list, so nothing may be added to advertisings before
        // parseJson replaces it; items built by parseJson keep this empty list.
        advertisings = Collections.emptyList();
    }

    //Instance
    public static AdvertisingInfo getInstance(){
        if(instance == null){
            instance = new AdvertisingInfo();
        }

        return instance;
    }


    /**
     * Builds a fresh list and replaces advertisings with it at the end. Any exception, such as a
     * missing key, a wrong type or an unparseable date, stops the loop and is logged. Elements
     * already accepted are kept, while the failing element and all after it are dropped.
     */
    public void parseJson(String json){
        List<AdvertisingInfo> list = new ArrayList<AdvertisingInfo>();
        try{
            // Start and end dates are read as month/day/year with a 12-hour clock, seconds and an
            // AM/PM marker; a value in another shape throws and ends parsing.
            DateTimeFormatter dtf = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");
            // Reference time that each item's start and end dates are compared with below.
            DateTime currentDateTime = IceCalendarManager.getInstance();

            JSONArray items = new JSONArray(json);
            for(int i = 0; i< items.length(); i++){
                JSONObject object = items.getJSONObject(i);
                final AdvertisingInfo item = new AdvertisingInfo();

                item.type = object.getString(TYPE);
                item.advertisingId = object.getString(ADVERTISING_ID);
                item.advertisingName = object.getString(ADVERTISING_NAME);
                item.title = object.getString(TITLE);
                item.subtitle = object.getString(SUBTITLE);
                item.fullImage = object.getString(FULL_IMAGE);
                item.ifFullServiceImageButton = object.getString(IF_FULL_SERVICE_IMAGE_BUTTON);
                item.fullButtonText = object.getString(FULL_BUTTON_TEXT);
                item.sectionId = object.getString(SECTION_ID);
                item.linkUrl = object.getString(LINK_URL);
                item.advertiser = object.getString(ADVERTISER);
                item.cost = object.getString(COST);
                item.recipientType = object.getString(RECIPIENT_TYPE);
                item.allImpressions = (object.getInt(ALL_IMPRESSIONS)) ==1;
                item.allDates = (object.getInt(ALL_DATES)) ==1;
                item.impressions = object.getInt(IMPRESSIONS);
                item.perUser =  object.getInt(PER_USER);
                item.startDate = object.getString(START_DATE);
                item.endDate = object.getString(END_DATE);
                item.rateCodes= object.getString(RATE_CODES);
                item.sysFunctionName = object.getString(SYS_FUNCTION_NAME);
                item.extraDestinationInfo = object.getString(EXTRA_DESTINATION_INFO);

                // Items flagged for all dates are kept without reading their dates. Otherwise the
                // reference time must fall within start..end, both ends inclusive. For example, a
                // start one hour before and an end one hour after the reference time keeps the
                // item, while an end one minute before it drops the item.
                if(item.allDates){
                    list.add(item);
                } else{
                     DateTime startDate = dtf.parseDateTime(item.startDate);
                     DateTime endDate = dtf.parseDateTime(item.endDate);

                    if((startDate.getMillis() <= currentDateTime.getMillis()) && (currentDateTime.getMillis() <= endDate.getMillis())){
                        list.add(item);
                    }
                }
            }

        } catch(Exception e){
             IceLogger.e(TAG, "Failure", e);
        }

        // Assigned even after an exception, so a failed parse leaves a partial or empty list in
        // place of the previous one.
        this.advertisings = list;
    }

}
