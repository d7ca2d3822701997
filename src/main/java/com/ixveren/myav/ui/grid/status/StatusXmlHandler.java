package com.ixveren.myav.ui.grid.status;

import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the receiver's reply to {@code <cmd id="1">GetNetAudioStatus</cmd>} (AppCommand.xml) and
 * publishes it in parsedStatus when the document ends; a failed parse leaves it null.
 *
 * List entries are line or item elements: the label is their own text or that of a text, name or
 * title child, the class code ("d..." folder, "p..."/"cp..." playable, "ds$" search) their class,
 * itemclass or type attribute or child. Every other element is a status field, kept by tag and,
 * for elements such as {@code <text id="title">}, by id too.
 *
 * values: [0] source, [1] screen state ("home", "popup..." or "list"), [2] title, [3] play status.
 * indexes: [0] layer, [1] page, [2] line count, [3] list total, [4] 1-based cursor
 * (listposition), [5] cursor line. Indexes stay empty unless total and cursor are numbers.
 */
public class StatusXmlHandler extends DefaultHandler {
	public static StatusData parsedStatus;

	StatusData data = new StatusData();
	HashMap<String, String> fields = new HashMap<String, String>();
	StringBuilder text = new StringBuilder();
	int entryDepth = -1;
	int depth = 0;
	String label, code, id;

	public StatusXmlHandler() {
		parsedStatus = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		depth++;
		text.setLength(0);
		String t = tag(localName, qName);
		id = atts.getValue("id");
		if (entryDepth < 0 && (t.equals("line") || t.equals("item"))) {
			entryDepth = depth;
			label = null;
			code = first(atts.getValue("class"), atts.getValue("itemclass"), atts.getValue("type"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String t = tag(localName, qName);
		String v = text.toString().trim();
		if (entryDepth > 0 && depth == entryDepth) {
			if (label == null && v.length() > 0) label = v;
			if (label != null) {
				data.urls.add(label);
				data.arts.add(code == null ? "" : code);
			}
			entryDepth = -1;
		} else if (entryDepth > 0) {
			if (v.length() > 0 && (t.equals("text") || t.equals("name") || t.equals("title")) && label == null) label = v;
			if (v.length() > 0 && (t.equals("class") || t.equals("itemclass") || t.equals("type")) && code == null) code = v;
		} else if (v.length() > 0) {
			if (!fields.containsKey(t)) fields.put(t, v);
			if (id != null && !fields.containsKey(id.toLowerCase(Locale.US))) fields.put(id.toLowerCase(Locale.US), v);
		}
		text.setLength(0);
		id = null;
		depth--;
	}

	@Override
	public void endDocument() {
		String title = field("title");
		String screen = field("page", "screen", "layerinfo", "display");
		if (screen == null || screen.matches("\\d+")) {
			screen = "list";
			for (String k : fields.keySet()) {
				if (k.contains("popup")) screen = "popup";
			}
			if (!screen.equals("popup") && (fields.containsKey("home") || "home".equalsIgnoreCase(title))) screen = "home";
		}
		data.values.add(nz(field("source", "functionname", "function")));
		data.values.add(screen.toLowerCase(Locale.US));
		data.values.add(nz(title));
		data.values.add(nz(field("playstatus")));

		String total = field("listmax", "listcount", "listtotal", "total");
		String cursor = field("listposition", "position");
		if (total != null && cursor != null && total.matches("\\d+") && cursor.matches("\\d+")) {
			data.indexes.add(nz(field("listlayer", "layer")));
			data.indexes.add(nz(field("pagenumber", "listpage")));
			data.indexes.add("" + data.urls.size());
			data.indexes.add(total);
			data.indexes.add(cursor);
			data.indexes.add(nz(field("lineposition", "cursor")));
		}
		parsedStatus = data;
	}

	String field(String... keys) {
		for (String k : keys) {
			if (fields.containsKey(k)) return fields.get(k);
		}
		return null;
	}

	static String first(String... s) {
		for (String x : s) {
			if (x != null && x.length() > 0) return x;
		}
		return null;
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String tag(String localName, String qName) {
		String t = (localName != null && localName.length() > 0) ? localName : qName;
		return t == null ? "" : t.toLowerCase(Locale.US);
	}
}
