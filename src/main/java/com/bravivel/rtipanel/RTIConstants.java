/*
 * Holds shared constants for the panel: page-link sentinels, orientation and button flag bits,
 * button type ids, packed text and image layout fields, layout sizes, system-variable reference
 * tags and a port number.
 */
package com.bravivel.rtipanel;

public class RTIConstants
{
	/**
	 * Negative sentinels; the mask is bit 30 alone (0x40000000), so it can be tested with & apart
	 * from the value held in the lower bits.
	 */
	public static final int RTIPANEL_PAGELINK_NONE = -1;
	public static final int RTIPANEL_PAGELINK_PREVIOUS = -2;
	public static final int RTIPANEL_PAGELINK_MASK_DONT_SAVE_HISTORY = 0x40000000;
	
	
	/**
	 * Bit flags; BOTH is PORTRAIT | LANDSCAPE (0x01 | 0x02 = 0x03), so testing either bit with &
	 * also passes for BOTH.
	 */
	public static final int RTIPANEL_ORIENTATION_PORTRAIT = 0x01;
	public static final int RTIPANEL_ORIENTATION_LANDSCAPE = 0x02;
	public static final int RTIPANEL_ORIENTATION_BOTH = 0x03;
	
	
	/**
	 * Each flag is a distinct bit from 0x01 to 0x40, so several can be combined in one int and
	 * tested with &.
	 */
	public static final int RTIPANEL_BUTTONFLAG_DISABLED = 0x01;
	public static final int RTIPANEL_BUTTONFLAG_HIDEONPORTRAIT = 0x02;
	public static final int RTIPANEL_BUTTONFLAG_HIDEONLANDSCAPE = 0x04;
	public static final int RTIPANEL_BUTTONFLAG_REVERSED = 0x08;
	public static final int RTIPANEL_BUTTONFLAG_DYNIMG_SCALE_FULL = 0x10;
	public static final int RTIPANEL_BUTTONFLAG_DYNIMG_SCALE_ASPECT = 0x20;
	public static final int RTIPANEL_BUTTONFLAG_LIST_HIGHLIGHT = 0x40;
	
	/**
	 * Unlike the flags these are plain ids numbered 0x01 to 0x0E without gaps, compared by value
	 * rather than combined.
	 */
	public static final int RTIPANEL_BUTTONTYPE_BUTTON = 0x01;
	public static final int RTIPANEL_BUTTONTYPE_SLIDER = 0x02;
	public static final int RTIPANEL_BUTTONTYPE_SWITCH = 0x03;
	public static final int RTIPANEL_BUTTONTYPE_MJPEGVIEW = 0x04;
	public static final int RTIPANEL_BUTTONTYPE_DYNAMICIMAGE = 0x05;
	public static final int RTIPANEL_BUTTONTYPE_SCROLLINGLIST = 0x06;
	public static final int RTIPANEL_BUTTONTYPE_GAUGE = 0x07;
	public static final int RTIPANEL_BUTTONTYPE_STATICLIST = 0x08;
	public static final int RTIPANEL_BUTTONTYPE_STATICLISTITEM = 0x09;
	public static final int RTIPANEL_BUTTONTYPE_SCROLLINGWINDOW = 0x0A;

	public static final int RTIPANEL_BUTTONTYPE_VOIP_RX_VIDEO = 0x0B;
	public static final int RTIPANEL_BUTTONTYPE_VOIP_TX_VIDEO = 0x0C;
	
	public static final int RTIPANEL_BUTTONTYPE_BAD_LUCK = 0xD;
	
	public static final int RTIPANEL_BUTTONTYPE_RTSP = 0xE;
	
	public static final float kRTIPhoneSizeLimit = 6.0f;
	public static final float kRTIPhoneSizeLimitTelephony = 7.0f;
	
	/**
	 * Plain mode values 0 to 2, not bits.
	 */
	public static final int RTIPANEL_BACKGROUNDMODE_CENTERED = 0x00;
	public static final int RTIPANEL_BACKGROUNDMODE_TILED = 0x01;
	public static final int RTIPANEL_BACKGROUNDMODE_STRETCHED = 0x02;
	
	public static final float kSeekBarHandleOffset = 8.0f;
	public static final float kProgressBarThickness = 20.0f;
	
	public static final float kRTISwitchWidth = 58.0f;
	public static final float kRTISwitchHeight = 40.0f;
	public static final float kRTISwitchLabelFontSize = 10.0f;
	
	public static final int kRTIGalaxyWidth = 600;
	public static final int kRTIGalaxyHeight = 1024;
	
	/**
	 * Each reference format is a three-character tag starting with %.
	 */
	public static final String RTIPANEL_SYSVARREF_FORMAT_INACTIVE = "%IN";
	public static final String RTIPANEL_SYSVARREF_FORMAT_VISIBLE = "%VI";
	public static final String RTIPANEL_SYSVARREF_FORMAT_SWITCH = "%SW";
	public static final String RTIPANEL_SYSVARREF_FORMAT_REVERSED = "%RV";
	public static final String RTIPANEL_SYSVARREF_FORMAT_BARGRAPH = "%BG";
	public static final String RTIPANEL_SYSVARREF_FORMAT_DYNAMICIMAGE = "%DI";
	public static final String RTIPANEL_SYSVARREF_FORMAT_ITEMLIST = "%SL";
	public static final String RTIPANEL_SYSVARREF_FORMAT_IMAGELIST = "%IL";
	public static final String RTIPANEL_SYSVARREF_FORMAT_STATICLISTITEM = "%LI";
	
	/**
	 * Text and image layout share one packed int: size in bits 0-7, text vertical alignment in
	 * 8-9, text horizontal in 10-11, image vertical in 12-13, image horizontal in 14-15, style in
	 * 16-17. E.g. for 0x10418, & 0xFF gives size 0x18 (24), & TEXTHALIGN_MASK gives LEFT and &
	 * TEXTSTYLE_MASK gives BOLD.
	 */
	public static final int RTIPANEL_TEXTSTYLE_MASK     = (0x3 << 16);
	/**
	 * BOLD | ITALIC equals the whole style mask, so both can be set together.
	 */
	public static final int RTIPANEL_TEXTSTYLE_BOLD     = (0x1 << 16);
	public static final int RTIPANEL_TEXTSTYLE_ITALIC   = (0x2 << 16);

	public static final int RTIPANEL_TEXTVALIGN_MASK    = (0x3 << 8);
	public static final int RTIPANEL_TEXTVALIGN_TOP     = (0x1 << 8);
	public static final int RTIPANEL_TEXTVALIGN_BOTTOM  = (0x2 << 8);

	public static final int RTIPANEL_TEXTHALIGN_MASK    = (0x3 << 10);
	public static final int RTIPANEL_TEXTHALIGN_LEFT    = (0x1 << 10);
	public static final int RTIPANEL_TEXTHALIGN_RIGHT   = (0x2 << 10);
	
	public static final int RTIPANEL_IMAGEVALIGN_MASK    = (0x3 << 12);
	public static final int RTIPANEL_IMAGEVALIGN_TOP     = (0x1 << 12);
	public static final int RTIPANEL_IMAGEVALIGN_BOTTOM  = (0x2 << 12);

	public static final int RTIPANEL_IMAGEHALIGN_MASK    = (0x3 << 14);
	public static final int RTIPANEL_IMAGEHALIGN_LEFT    = (0x1 << 14);
	public static final int RTIPANEL_IMAGEHALIGN_RIGHT   = (0x2 << 14);
	
	/**
	 * Low 8 bits, so a size ranges from 0 to 255.
	 */
	public static final int RTIPANEL_TEXTSIZE_MASK      =           0xFF; 
	
	public static final int RTIPANEL_STACK_PORT = 4110;
}
