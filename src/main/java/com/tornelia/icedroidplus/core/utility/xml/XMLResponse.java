/*
 * SAX handler that reduces a small response to a boolean result and collects fields for
 * version-check and reservation replies. startElement and endElement raise and lower flags while
 * the parser is inside Success, Message, ReservationId or Status. characters uses those flags to
 * decide where each text chunk goes. Any "true" or "false" text sets result and restReser_success.
 * The parse must finish before getResult is read.
 */
package com.tornelia.icedroidplus.core.utility.xml;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//Extend the DefaultHandler class so that we can override its functionality as necessary
public class XMLResponse extends DefaultHandler {
    public static final String TAG = "XMLResponse";

    /**
     * Starts false and stays false unless some text chunk equals "true", ignoring case.
     */
    private boolean result; //Holds true or false based on the response

    //Holds Version Check custom XML variables
    private boolean versionCheck_statusResponse, versionCheck_messageResponse;
    private String versionCheck_status = "";
    private String versionCheck_message = "";

    //Holds Reservation Rest custom xml variables
    private boolean restReser_successResponse, restReser_messageResponse, restReser_restIDResponse, restReser_success;
    private String restReser_message = "";
    private String restReser_restID = "";

    @Override
    public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes) {
        IceLogger.d(TAG, "<" + localName + ">");
        // Tags are matched case-insensitively by local name, and elements named boolean change no
        // flags in either callback.
        if (!localName.equalsIgnoreCase("boolean")) {
            if (localName.equalsIgnoreCase("Success")) {
                restReser_successResponse = true;
            } else if (localName.equalsIgnoreCase("Message")) {
                // Message raises both message flags at once; endElement lowers them together.
                versionCheck_messageResponse = true;
                restReser_messageResponse = true;
            } else if (localName.equalsIgnoreCase("ReservationId")) {
                restReser_restIDResponse = true;
            } else if (localName.equalsIgnoreCase("Status")) {
                versionCheck_statusResponse = true;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name) {
        IceLogger.d(TAG, "<" + localName + ">");
        if (!localName.equalsIgnoreCase("boolean")) {
            if (localName.equalsIgnoreCase("Success")) {
                restReser_successResponse = false;
            } else if (localName.equalsIgnoreCase("Message")) {
                versionCheck_messageResponse = false;
                restReser_messageResponse = false;
            } else if (localName.equalsIgnoreCase("ReservationId")) {
                restReser_restIDResponse = false;
            } else if (localName.equalsIgnoreCase("Status")) {
                versionCheck_statusResponse = false;
            }
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String chars = new String(ch, start, length);
        IceLogger.d(TAG, "Found Char" + chars);
        // The true/false test runs before any flag check, so "true" inside Message or Status sets
        // result rather than the string field. For example, <Success>true</Success> sets both
        // result and restReser_success.
        if (chars.equalsIgnoreCase("true")) {
            result = true;
            restReser_success = true;
        } else if (chars.equalsIgnoreCase("false")) {
            result = false;
            restReser_success = false;
        } else if (restReser_messageResponse) {
            // Each call replaces the field with only the chunk it was given.
            restReser_message = chars;
        } else if (restReser_restIDResponse) {
            //Holds the ReservationID
            restReser_restID = chars;
        } else if (versionCheck_statusResponse) {
            versionCheck_status = chars;
        } else if (versionCheck_messageResponse) {
            versionCheck_message = chars;
        } else if (chars.trim().length() > 0) {
            // Any other non-whitespace text clears result, so a later stray
            // chunk can overwrite an earlier true.
            result = false;
        }
    }

    //Anyone calling our handler will run this function to retrieve parsed response reported in true or false
    public boolean getResult() {
        // Reflects the last true, false or stray non-blank text seen during the parse.
        return result;
    }
}
