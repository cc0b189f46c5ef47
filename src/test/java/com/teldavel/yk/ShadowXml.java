/*
 * Replaces android.util.Xml.parse(String, ContentHandler) under Robolectric by reading the string
 * with a pull parser and turning its events into calls on the given SAX handler. Start tags, end
 * tags and text become startElement, endElement and characters, in document order, between
 * startDocument and endDocument.
 */
package com.teldavel.yk;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Host fix: Robolectric's native runtime lacks the Expat parser behind android.util.Xml.parse(String, ContentHandler),
 * which the app's android.sax parsers use. This shadow feeds the same SAX events from Android's own pull parser.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    public static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            handler.startDocument();
            // The loop stops at END_DOCUMENT. Pull events other than start tag, end tag and text,
            // such as comments, are dropped and not forwarded.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    AttributesImpl attributes = new AttributesImpl();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        // Namespaces are not tracked. The URI is empty, the local and qualified
                        // names are the same string, and every attribute is typed CDATA.
                        attributes.addAttribute("", name, name, "CDATA", parser.getAttributeValue(i));
                    }
                    handler.startElement("", parser.getName(), parser.getName(), attributes);
                } else if (event == XmlPullParser.END_TAG) {
                    handler.endElement("", parser.getName(), parser.getName());
                } else if (event == XmlPullParser.TEXT) {
                    char[] text = parser.getText().toCharArray();
                    handler.characters(text, 0, text.length);
                }
            }
            handler.endDocument();
        } catch (SAXException e) {
            // SAXExceptions thrown by the handler pass through unchanged.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a pull parser or read error, is wrapped so that callers
            // only ever see SAXException.
            throw new SAXException(e);
        }
    }
}
