package com.ixveren.myav.ui.grid.status;

import java.util.ArrayList;

/**
 * One parsed GetNetAudioStatus reply, as lists read by position (see StatusXmlHandler).
 * urls: entry labels; arts: entry class codes, one per label; values: source, screen state,
 * title, play status; indexes: layer, page, line count, list total, 1-based cursor, cursor line.
 */
public class StatusData {
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> arts = new ArrayList<String>();
	ArrayList<String> values = new ArrayList<String>();
	ArrayList<String> indexes = new ArrayList<String>();

	public ArrayList getUrls() { return urls; }
	public ArrayList getArts() { return arts; }
	public ArrayList getValues() { return values; }
	public ArrayList getIndexes() { return indexes; }
}
