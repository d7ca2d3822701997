/*
 * Holds int constants for drawable resources, grouped under the nested class Drawable2. The values
 * are consecutive: alpopbg is 0x7f040000, and each following name, in alphabetical order, is one
 * higher, up to textview_border at 0x7f040027, so every constant is distinct.
 */
package com.ixveren.myav;

public final class ResourceIds {
  
	/**
	 * Drawable2 is only a namespace with no instances or methods; code refers to its fields as
	 * ResourceIds.Drawable2.name.
	 */
	public static final class Drawable2 {
	public static final int alpopbg = 0x7f040000;
	public static final int btn_chandown = 0x7f040001;
	public static final int btn_close = 0x7f040002;
	public static final int btn_mute = 0x7f040003;
	public static final int btn_poweroff = 0x7f040004;
	public static final int btn_poweron = 0x7f040005;
	public static final int btn_stop = 0x7f040006;
	public static final int btn_voldown = 0x7f040007;
	public static final int btn_volup = 0x7f040008;
	/**
	 * The country_ entries run from 0x7f040009 to 0x7f04001b in alphabetical code order, while the
	 * two soon_country_ entries sit apart, after no_album_art.
	 */
	public static final int country_at = 0x7f040009;
	public static final int country_au = 0x7f04000a;
	public static final int country_be = 0x7f04000b;
	public static final int country_br = 0x7f04000c;
	public static final int country_ca = 0x7f04000d;
	public static final int country_ch = 0x7f04000e;
	public static final int country_de = 0x7f04000f;
	public static final int country_dk = 0x7f040010;
	public static final int country_es = 0x7f040011;
	public static final int country_fr = 0x7f040012;
	public static final int country_gb = 0x7f040013;
	public static final int country_it = 0x7f040014;
	public static final int country_nl = 0x7f040015;
	public static final int country_no = 0x7f040016;
	public static final int country_nz = 0x7f040017;
	public static final int country_pl = 0x7f040018;
	public static final int country_pt = 0x7f040019;
	public static final int country_se = 0x7f04001a;
	public static final int country_us = 0x7f04001b;
	public static final int deviceselbg = 0x7f04001c;
	public static final int myav_logo = 0x7f04001d;
	public static final int myav_logo_noti = 0x7f04001e;
	public static final int myav_logolite = 0x7f04001f;
	public static final int myav_logoorange = 0x7f040020;
	public static final int myav_logopro = 0x7f040021;
	public static final int myav_logored = 0x7f040022;
	public static final int no_album_art = 0x7f040023;
	public static final int soon_country_ie = 0x7f040024;
	public static final int soon_country_in = 0x7f040025;
	public static final int text_bg = 0x7f040026;
	public static final int textview_border = 0x7f040027;
	}
}
