// Stand-in for fr.arnaudguyon.xmltojsonlib.XmlToJson (not the real library): converts XML text to JSON with Android's
// XML pull parser and org.json. An element with only text becomes a string; attributes and child elements become
// keys (text beside them goes under "content"); repeated siblings become an array, and so does every element whose
// path ("/root/child/...") was given to forceList. Malformed XML throws IllegalArgumentException from build().
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

public class XmlToJson {

	private final JSONObject json;

	private XmlToJson(JSONObject json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public static class Builder {

		private final String xml;
		private final Set<String> forcedLists = new HashSet<String>();

		public Builder(String xml) {
			this.xml = xml;
		}

		public Builder forceList(String path) {
			forcedLists.add(path);
			return this;
		}

		public XmlToJson build() {
			JSONObject root = new JSONObject();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				parser.nextTag();
				String path = "/" + parser.getName();
				put(root, parser.getName(), readElement(parser, path), path);
			} catch (XmlPullParserException | IOException | JSONException e) {
				throw new IllegalArgumentException("Cannot convert XML to JSON: " + e.getMessage(), e);
			}
			return new XmlToJson(root);
		}

		/** Reads the element the parser stands on, up to its end tag: a String, or a JSONObject. */
		private Object readElement(XmlPullParser parser, String path)
				throws XmlPullParserException, IOException, JSONException {
			JSONObject obj = new JSONObject();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				put(obj, parser.getAttributeName(i), parser.getAttributeValue(i), path + "/" + parser.getAttributeName(i));
			}
			StringBuilder text = new StringBuilder();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_TAG) {
				if (event == XmlPullParser.START_TAG) {
					String childPath = path + "/" + parser.getName();
					put(obj, parser.getName(), readElement(parser, childPath), childPath);
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlPullParserException("unclosed element " + path);
				}
			}
			if (obj.length() == 0) {
				return text.toString();
			}
			if (text.toString().trim().length() > 0) {
				put(obj, "content", text.toString(), path + "/content");
			}
			return obj;
		}

		private void put(JSONObject obj, String name, Object value, String path) throws JSONException {
			Object old = obj.opt(name);
			if (old instanceof JSONArray) {
				((JSONArray) old).put(value);
			} else if (old != null) {
				obj.put(name, new JSONArray().put(old).put(value));
			} else {
				obj.put(name, forcedLists.contains(path) ? new JSONArray().put(value) : value);
			}
		}
	}
}
