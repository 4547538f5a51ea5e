package com.tornelia.icedroidplus.core.utility.xml;

import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrinterOnXmlParser {
    private static final String TAG = "PrinterOnXmlParser";

    /**
     * Parses a PrinterOn Directory Search xml response and returns a list containing all the printers within the response
     *
     * @param xml The xml string response from PrinterOn
     * @return Return a list containing all printers listed in the response, an empty list if there was an error parsing
     */
    public static List<PrinterOnInfo> parseDirSearchXmlResponse(final String xml) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            // getBytes() uses the platform default charset, and passing null lets the parser
            // detect the encoding itself.
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), null);
            return readPrinterList(parser);
        } catch (Exception ex) {
            IceLogger.e(TAG, "An error occured while parsing the PrinterOn directory search response", ex);
        }
        return new ArrayList<>();
    }

    /**
     * Checks if the DocProcess response is successful, that is the returnCode returned from the response equals 0
     *
     * @param xml The xml string response from PrinterOn
     * @return Return true if the returnCode from the response equals 0, false otherwise
     */
    public static boolean isDocProcessSuccessful(final String xml) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), null);
            return checkDocProcessErrorCodeSuccess(parser);
        } catch (Exception ex) {
            IceLogger.e(TAG, "An error occured while parsing the PrinterOn DocProcess response", ex);
        }
        return false;
    }

    /**
     * Parses the first xml tag "returnCode"
     */
    private static boolean checkDocProcessErrorCodeSuccess(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Stays empty when no returnCode tag exists, which counts as failure.
        String errorCode = "";

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only the first returnCode in the document is read; later ones are ignored.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("returnCode")) {
                errorCode = readText(parser);
                break;
            }
            eventType = parser.next();
        }
        // An exact string match, so " 0" or "00" counts as failure.
        return errorCode.equals("0");
    }

    /**
     * Reads in the printer elements of the directory search response
     */
    private static List<PrinterOnInfo> readPrinterList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<PrinterOnInfo> printers = new ArrayList<>();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("printer")) {
                        // readPrinter moves the parser to the printer's end tag, so the next()
                        // below resumes after that printer.
                        printers.add(readPrinter(parser));
                    }
                    break;
            }
            eventType = parser.next();
        }
        return printers;
    }

    /**
     * Reads in all the elements present within the <printer> element in a dir search response
     */
    private static PrinterOnInfo readPrinter(XmlPullParser parser) throws XmlPullParserException, IOException {
        PrinterOnInfo currPrinter = new PrinterOnInfo();
        // Get the printerID attribute value
        currPrinter.printerId = parser.getAttributeValue(null, "printerID");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The loop starts at the printer START_TAG and stops at the matching END_TAG; a nested
            // element named printer would end it early.
            if (eventType != XmlPullParser.END_DOCUMENT && eventType == XmlPullParser.END_TAG && parser.getName().equals("printer")) {
                break;
            }
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("orgName")) {
                        currPrinter.organizationName = readText(parser);
                    } else if (name.equals("model")) {
                        currPrinter.printerModel = readText(parser);
                    } else if (name.equals("addrLine1")) {
                        currPrinter.address = readText(parser);
                    } else if (name.equals("addrLine2")) {
                        // If addrLine2 comes with no earlier addrLine1, this appends to null and
                        // the address starts with "null". Both lines are joined with no separator.
                        currPrinter.address += readText(parser);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return currPrinter;
    }

    /**
     * Reads in the element's text value from xml
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        //Check to see if an actual tag is inside of this tag being searched
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves onto the closing tag; whitespace-only text is skipped, but any other content
            // throws.
            parser.nextTag();
        }
        return result;
    }
}
