/*
 * Loads the current guest's profile from the guest-user web service into shared singletons by one
 * of two routes. loadGuestUserInfo posts a JSON request keyed by device and session id, and it
 * also fetches session info when the returned profile has no room number. loadGuestUserInfoByGNR
 * posts reservation details as XML. It flattens the text of elements inside the reply's
 * GuestUserInfo element into a JSON object and passes that to the same GuestUserInfo parser. Both
 * methods return false on any exception rather than throwing.
 */
package com.tornelia.icedroidplus.core.utility;

import android.util.Xml;

import com.tornelia.icedroidplus.core.domain.GuestSidInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GuestUserInfoStorage {

    // region Constants
    public static final String TAG = "GuestUserInfoStorage";
    // endregion

    // region Constructors
    private GuestUserInfoStorage() {
        // Empty
    }
    // endregion

    // region Functions
    static boolean loadGuestUserInfo(String languageId) {
        try {
            JSONBuilder json = new JSONBuilder();
            json.addField("languageId", languageId);
            json.addField("device", GlobalSettings.getInstance().deviceId);
            // Login and password are sent empty; the device id and guest SID identify the user.
            json.addField("loginId", "");
            json.addField("password", "");
            json.addField("sid", GlobalSettings.getInstance().guestSID);


            ServiceResponse serviceResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getUser", json.toString());

            if (serviceResponse.success()) {
                // We successfully got a user guest, save it!
                GuestUserInfo.getInstance().parseJson(serviceResponse.mResponse);
                // Session info is fetched, with the same request body, only when the parsed
                // profile has no room number.
                if (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().roomNo)) {
                    ServiceResponse sidResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getSidInfo", json.toString());
                    if (sidResponse.success()) {
                        GuestSidInfo.getInstance().parseJson(sidResponse.mResponse);
                        // Always true here, since success was checked just above.
                        return sidResponse.success();
                    }
                }
            }
            // Reached when getUser failed, when the profile has a room number, or when getSidInfo
            // failed. In that last case the result is still true because getUser succeeded.
            return serviceResponse.success();
        } catch (Exception e) {
            IceLogger.e(TAG, "Request failed", e);
            return false;
        }
    }

    static boolean loadGuestUserInfoByGNR(GuestReservation guestReservation, String url, String languageId) {
        try {
            XMLRequestBuilder xml = new XMLRequestBuilder();
            xml.writeTag("GNR", guestReservation.mGNR);
            xml.writeTag("ReservationID", guestReservation.mReservationId);
            xml.writeTag("AccessCode", guestReservation.mAccessCode);
            xml.writeTag("FirstName", guestReservation.mFirstName);
            xml.writeTag("LastName", guestReservation.mLastName);
            xml.writeTag("CheckIn", guestReservation.mCheckIn);
            xml.writeTag("CheckOut", guestReservation.mCheckOut);
            xml.writeTag("LanguageId", languageId);
            xml.writeTag("Device", GlobalSettings.getInstance().deviceId);

            // Uses the base url passed in, not GlobalSettings.icsUrl, so the caller chooses the
            // server.
            ServiceResponse serviceResponse = Utility.postXML(url + "WSGuestUser.asmx/getUserAccess", xml.toString());

            if (serviceResponse.success()) {
                // We got a response!
                final JSONObject guestUserInfo = new JSONObject();

                Xml.parse(serviceResponse.mResponse, new DefaultHandler() {
                    // The innermost open element name sits on top, since push and peek both work
                    // at the head of the list.
                    final LinkedList<String> elementStack = new LinkedList<>();
                    // True while inside a GuestUserInfo element; only text read during that time
                    // is stored.
                    boolean guestObjectStarted = false;
                    // Whether the current text continues the run from the previous characters
                    // call; any start or end tag breaks the run.
                    boolean textContinues = false;

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        elementStack.push(localName);
                        textContinues = false;
                        // Case is ignored, so guestuserinfo also opens the section.
                        if ("GuestUserInfo".equalsIgnoreCase(localName)) {
                            guestObjectStarted = true;
                        }
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        elementStack.pop();
                        textContinues = false;
                        if ("GuestUserInfo".equalsIgnoreCase(localName)) {
                            guestObjectStarted = false;
                        }
                    }

                    @Override
                    public void characters(char ch[], int start, int length) throws SAXException {
                        if (guestObjectStarted) {
                            String value = new String(ch, start, length);
                            // Text is keyed by its innermost element, so nesting is flattened.
                            // <GuestUserInfo><RoomNo>12</RoomNo></GuestUserInfo> gives
                            // "RoomNo":"12", and any text directly inside the wrapper, whitespace
                            // included, is stored under the wrapper's own name.
                            String elementName = elementStack.peek();

                            if (elementName == null) {
                                // Throwing stops the parse, and the outer catch turns it into a
                                // false result.
                                throw new SAXException("Element stack is empty!");
                            }

                            try {
                                // characters can be called several times for one element, so the
                                // chunks are joined; a repeated element name keeps only its last value.
                                String previous = textContinues ? guestUserInfo.optString(elementName) : "";
                                guestUserInfo.put(elementName, previous + value);
                                textContinues = true;
                            } catch (JSONException e) {
                                throw new SAXException(e);
                            }
                        }
                    }
                });

                // We successfully got a user guest, save it!
                GuestUserInfo.getInstance().parseJson(guestUserInfo);
            } else {
                // A failed response returns false without touching GuestUserInfo.
                return false;
            }

            // Parse errors throw into the catch instead of reaching here, so true means the XML
            // was parsed and handed to GuestUserInfo.
            return true;
        } catch (Exception e) {
            IceLogger.e(TAG, "Request failed", e);
            return false;
        }
    }
    // endregion
}
