package com.ixveren.myav.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixveren.myav.MyAV;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Browse reply of a media server read into the browse cache. */
@RunWith(RobolectricTestRunner.class)
public class DlnaBrowserTest {
	StandInDevice server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void foldersAndItemsAreReadAndPagingStopsAtTotalMatches() throws Exception {
		// each reply holds ten entries (two folders, eight tracks) of a folder of twelve
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (int i = 1; i <= 2; i++) {
			// childCount is i * 3, so Folder 2 reports 6.
			didl.append("<container id=\"c" + i + "\" parentID=\"7\" childCount=\"" + (i * 3) + "\"><dc:title>Folder " + i
					+ "</dc:title><upnp:class>object.container.album</upnp:class></container>");
		}
		// Tracks are numbered 3 to 10; only track 3 has album art, and each size attribute equals
		// the track number.
		for (int i = 3; i <= 10; i++) {
			didl.append("<item id=\"t" + i + "\" parentID=\"7\"><dc:title>Track " + i + "</dc:title><upnp:class>object.item.audioItem.musicTrack"
					+ "</upnp:class><upnp:artist>Band</upnp:artist>" + (i == 3 ? "<upnp:albumArtURI>http://127.0.0.1/t3.jpg</upnp:albumArtURI>" : "")
					+ "<res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"" + i
					+ "\">http://127.0.0.1/t" + i + ".mp3</res></item>");
		}
		didl.append("</DIDL-Lite>");
		File folder = Files.createTempDirectory("server").toFile();
		new File(folder, "cd").mkdirs();
		Files.write(new File(folder, "cd/control.Browse").toPath(), ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
				+ didl.toString().replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				+ "</Result><NumberReturned>10</NumberReturned><TotalMatches>12</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>").getBytes("UTF-8"));
		server = new StandInDevice(folder).start(0, 0, 0);
		MyAV.dlnaUrl = "http://127.0.0.1:" + server.httpPort() + "/cd/control";
		// A new cache and no current folder, so this browse writes the only entry.
		MyAV.browseCache = new ArrayList<ArrayList<List<String>>>();
		MyAV.currentFolder = null;

		// Asks for folder "7" from index 0, ten entries, as the first logged request shows.
		new DlnaBrowser().browse(null, null, "7", 0, 10, 0, 0);
		long end = System.currentTimeMillis() + 20000;
		// 13 rows means the header plus all twelve entries; the wait also needs browseDelay to
		// reach 750.
		while (MyAV.browseDelay != 750 || MyAV.browseCache.isEmpty() || MyAV.browseCache.get(0).size() < 13) {
			assertTrue("browse cache " + MyAV.browseCache, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		// The extra half second gives a third request time to show up in the log before it is
		// read.
		Thread.sleep(500);

		// two pages asked for, from 0 and from 10; the second is read only up to the twelfth entry
		List<String> asked = new ArrayList<String>();
		for (String l : new ArrayList<String>(server.log)) {
			// Each logged request becomes "start+count", taken from its StartingIndex and
			// RequestedCount.
			asked.add(l.replaceAll("(?s).*<StartingIndex>(\\d+)</StartingIndex><RequestedCount>(\\d+)<.*", "$1+$2"));
		}
		// After 10 + 10 reaches TotalMatches 12 no third page is asked for.
		assertEquals("[0+10, 10+10]", asked.toString());
		assertEquals(1, MyAV.browseCache.size());
		List<List<String>> rows = MyAV.browseCache.get(0);
		assertEquals(13, rows.size());
		// Row 0 is the header, holding the folder id "7".
		assertEquals("[7]", rows.get(0).subList(0, 1).toString());
		assertNull(rows.get(0).get(4));

		// Rows 1 and 2 are the two folders, so row 2 is c2: id, parent, childCount, title and
		// class in columns 0 to 4, no URL in column 13, 15 columns in all.
		List<String> album = rows.get(2);
		assertEquals("c2", album.get(0));
		assertEquals("7", album.get(1));
		assertEquals("6", album.get(2));
		assertEquals("Folder 2", album.get(3));
		assertEquals("object.container.album", album.get(4));
		assertNull(album.get(13));
		assertEquals(15, album.size());

		// Row 3 is the first track, t3: no childCount, artist in column 8, URL in 13, art in 14,
		// and each res attribute in 15 onward as "name,@value".
		List<String> track = rows.get(3);
		assertEquals("t3", track.get(0));
		assertNull(track.get(2));
		assertEquals("Track 3", track.get(3));
		assertEquals("object.item.audioItem.musicTrack", track.get(4));
		assertEquals("Band", track.get(8));
		assertEquals("http://127.0.0.1/t3.mp3", track.get(13));
		assertEquals("protocolInfo,@http-get:*:audio/mpeg:*", track.get(15));
		assertEquals("size,@3", track.get(16));
		assertEquals("http://127.0.0.1/t3.jpg", track.get(14));
		assertEquals("the next track has no art of its own", "", rows.get(4).get(14));
		// Rows 11 and 12 come from the second page, which repeats the reply's first two entries,
		// so the last row is c2 again.
		assertEquals("c2", rows.get(12).get(0));
	}
}
