package com.ixveren.myav.crypto;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handlers for the app lists that the $APPLIST command fetches from a device. Each handler
 * fills parallel lists of names, ids and logos and, when the document ends, publishes itself in
 * its static result, which ChannelBuilder reads after parsing. A failed parse leaves result null.
 */
public class ChannelHandlers {

	/**
	 * The parsed app list. Logos is either empty, so ChannelBuilder builds each icon address from
	 * the command's app index URL, or holds one entry per name ("" when the app has no icon).
	 *
	 * The base form reads records of child elements: a child mapped by field() to "id", "name" or
	 * "logo" is stored, and the record is added when its parent element ends.
	 */
	public static class ChannelListHandler extends DefaultHandler {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> logos = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		String name, id, logo;
		int depth = 0;
		int recordDepth = -1;
		boolean useLogos = true;

		public ArrayList<String> getNames() { return names; }
		public ArrayList<String> getIds() { return ids; }
		public ArrayList<String> getLogos() { return logos; }

		/** Which record field an element holds: "id", "name", "logo" or null for none. */
		String field(String tag) { return null; }

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			depth++;
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String f = field(tag(localName, qName));
			String value = text.toString().trim();
			if (f != null && value.length() > 0) {
				if (f.equals("id")) id = value;
				else if (f.equals("name")) name = value;
				else logo = value;
				recordDepth = depth - 1;
			} else if (depth == recordDepth) {
				addApp(name, id, logo);
				name = null; id = null; logo = null;
				recordDepth = -1;
			}
			text.setLength(0);
			depth--;
		}

		/** Adds an app once both its name and id are known. */
		void addApp(String n, String i, String l) {
			if (n == null || i == null) return;
			names.add(n);
			ids.add(i);
			if (useLogos) logos.add(l == null ? "" : l);
		}

		static String tag(String localName, String qName) {
			String t = (localName != null && localName.length() > 0) ? localName : qName;
			return t == null ? "" : t.toLowerCase(Locale.US);
		}
	}

	/**
	 * LG NetCast (UDAP) list: data records with auid and name. Logos stay empty: the icon comes from
	 * the app index URL filled with the auid and the app name.
	 */
	public static class LgTvHandler extends ChannelListHandler {
		public static ChannelListHandler result;

		public LgTvHandler() { result = null; useLogos = false; }

		@Override
		String field(String tag) {
			if (tag.equals("auid")) return "id";
			if (tag.equals("name")) return "name";
			return null;
		}

		@Override
		public void endDocument() { result = this; }
	}

	/** Sony BD player list: app records with an id, a name or title and an icon URL. */
	public static class SonyBdpHandler extends ChannelListHandler {
		public static ChannelListHandler result;

		public SonyBdpHandler() { result = null; }

		@Override
		String field(String tag) {
			if (tag.equals("id") || tag.equals("appid") || tag.equals("app_id")) return "id";
			if (tag.equals("name") || tag.equals("title")) return "name";
			if (tag.contains("icon") || tag.equals("thumbnail") || tag.equals("image")) return "logo";
			return null;
		}

		@Override
		public void endDocument() { result = this; }
	}

	/**
	 * Roku ECP /query/apps: {@code <app id="12" type="appl">Netflix</app>}. deviceSetting is the
	 * device's MAC (column 31); its host gives each icon as http://host:8060/query/icon/<id>. With
	 * no matching device, logos stay empty.
	 */
	public static class RokuHandler extends ChannelListHandler {
		public static ChannelListHandler result;
		public static String deviceSetting;
		String host;

		public RokuHandler() {
			result = null;
		}

		@Override
		public void startDocument() {
			host = null;
			for (int i = 0; deviceSetting != null && MyAV.deviceTable != null && i < MyAV.deviceTable.length; i++) {
				if (MyAV.deviceTable[i] != null && deviceSetting.equals(MyAV.deviceTable[i][31]) && MyAV.deviceTable[i][3] != null) {
					host = MyAV.deviceTable[i][3];
					if (!host.contains(":")) host = host + ":8060";
					break;
				}
			}
			useLogos = host != null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			super.startElement(uri, localName, qName, atts);
			if (tag(localName, qName).equals("app")) id = atts.getValue("id");
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (tag(localName, qName).equals("app")) {
				addApp(text.toString().trim(), id, useLogos && id != null ? "http://" + host + "/query/icon/" + id : null);
				id = null;
			}
			text.setLength(0);
			depth--;
		}

		@Override
		public void endDocument() { result = this; }
	}
}
