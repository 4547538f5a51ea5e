/*
 * writeTag calls chain and append to one body, which toString wraps each time it is called.
 */
package com.tornelia.icedroidplus.core.utility.xml;

/**
 * Builds the XML body of a web-service request: one element per field inside a Request element.
 */
public class XMLRequestBuilder {
    private final StringBuilder body = new StringBuilder();

    public XMLRequestBuilder writeTag(String name, String value) {
        body.append('<').append(name).append('>');
        // A null value gives an empty element, e.g. <Room></Room>.
        if (value != null) body.append(escape(value));
        body.append("</").append(name).append('>');
        return this;
    }

    private static String escape(String value) {
        // '&' goes first so the entities added after it are not escaped again; e.g. a<b&c becomes
        // a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String toString() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Request>" + body + "</Request>";
    }
}
