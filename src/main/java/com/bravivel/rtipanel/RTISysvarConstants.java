/*
 * Integer IDs for system variables, grouped into numeric blocks. There is a local base at 64500, a
 * VoIP block from 65100 through 65196 and a debug block of 32 IDs from 65300 through 65331. The
 * blocks do not overlap, and within the VoIP block the IDs mostly rise by one, with only 65168 and
 * 65169 left unassigned. Every constant is a compile-time int, so other classes get the values
 * inlined and must be rebuilt if a number changes.
 */
package com.bravivel.rtipanel;

public class RTISysvarConstants {
    /**
     * This is the lowest value in the class; every VoIP and debug ID is at least 600 above it,
     * starting at 65100.
     */
    final public static int k_SYSVAR_ID_LOCAL_BASE                          =   64500;
    /**
     * Debug IDs follow 65300 + n for n from 0 to 31, so any of them equals
     * k_SYSVAR_ID_GENERIC_DEBUG_0 + n; for example, n = 7 gives 65307.
     */
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_0                     =   65300;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_1                     =   65301;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_2                     =   65302;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_3                     =   65303;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_4                     =   65304;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_5                     =   65305;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_6                     =   65306;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_7                     =   65307;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_8                     =   65308;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_9                     =   65309;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_10                    =   65310;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_11                    =   65311;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_12                    =   65312;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_13                    =   65313;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_14                    =   65314;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_15                    =   65315;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_16                    =   65316;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_17                    =   65317;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_18                    =   65318;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_19                    =   65319;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_20                    =   65320;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_21                    =   65321;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_22                    =   65322;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_23                    =   65323;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_24                    =   65324;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_25                    =   65325;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_26                    =   65326;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_27                    =   65327;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_28                    =   65328;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_29                    =   65329;
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_30                    =   65330;
    /**
     * Last debug ID, 65300 + 31; the block holds 32 values, and 65332 is not defined here.
     */
    final public static int k_SYSVAR_ID_GENERIC_DEBUG_31                    =   65331;
    /**
     * The VoIP block ends at 65196, leaving the 103 IDs from 65197 to 65299 free before the debug
     * block.
     */
    final public static int k_SYSVAR_ID_VOIP_MIN                            =   65100; // The first VoIP system variable
    /**
     * From here the IDs rise by exactly one per line up to 65146, so each one's offset from
     * k_SYSVAR_ID_VOIP_MIN matches its place in the list; CALLER is offset 1.
     */
    final public static int k_SYSVAR_ID_VOIP_CALLER                         =   65101;
    final public static int k_SYSVAR_ID_VOIP_CALL_IN_PROGRESS               =   65102;
    final public static int k_SYSVAR_ID_VOIP_INCOMING_CALL                  =   65103;
    final public static int k_SYSVAR_ID_VOIP_CALL_DURATION                  =   65104;
    final public static int k_SYSVAR_ID_VOIP_HOLD_STATUS                    =   65105;
    final public static int k_SYSVAR_ID_VOIP_MUTE_STATUS                    =   65106;
    final public static int k_SYSVAR_ID_VOIP_DO_NOT_DISTURB_STATUS          =   65107;
    final public static int k_SYSVAR_ID_VOIP_AUTO_ANSWER_STATUS             =   65108;
    final public static int k_SYSVAR_ID_VOIP_MIC_LEVEL                      =   65109;
    final public static int k_SYSVAR_ID_VOIP_VOLUME                         =   65110;
    final public static int k_SYSVAR_ID_VOIP_ON_HOOK                        =   65111;
    final public static int k_SYSVAR_ID_VOIP_PUSH_TO_TALK_ENABLED           =   65112;
    final public static int k_SYSVAR_ID_VOIP_AUTO_ANSWER_RING_ONCE_STATUS   =   65113;
    final public static int k_SYSVAR_ID_VOIP_VIDEO_ENABLED                  =   65114;	// Video Enabled System Variable
    final public static int k_SYSVAR_ID_VOIP_RX_LEVEL                       =   65115;	// Input gain level
    final public static int k_SYSVAR_ID_VOIP_TX_LEVEL                       =   65116;	// Output level
    final public static int k_SYSVAR_ID_VOIP_CALL_DURATION_STRING           =   65117;	// System variable equivalent of the call duration symbol
    /**
     * The two AGC flags at 65118 and 65119 have no silence-suppress counterparts.
     */
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_AGC_SPEAKER_ENABLED   =  65118;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_AGC_MIC_ENABLED      =  65119;
    /**
     * Echo settings 65120 to 65126 and silence settings 65127 to 65133 share one order: threshold,
     * mode, start delay, end delay, state, adaptive period, enabled. Each silence ID is its echo
     * counterpart plus 7, for example 65120 + 7 = 65127.
     */
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_THRESHOLD        =   65120;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_MODE             =   65121;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_START_DELAY      =   65122;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_END_DELAY        =   65123;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_STATE            =   65124;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_ADAPTIVE_PERIOD =   65125;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_ENABLED          =   65126;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_THRESHOLD     =   65127;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_MODE          =   65128;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_START_DELAY   =   65129;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_END_DELAY     =   65130;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_STATE         =   65131;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_ADAPTIVE_PERIOD   = 65132;
    final public static int k_SYSVAR_ID_VOIP_SILENCE_SUPPRESS_ENABLED       =   65133;
    final public static int k_SYSVAR_ID_VOIP_RING_VOLUME                    =   65134;
    /**
     * RX statistics 65135 to 65138 and TX statistics 65139 to 65142 use the same order (packets,
     * packets lost, frames, average jitter), so each TX ID is its RX counterpart plus 4.
     */
    final public static int k_SYSVAR_ID_VOIP_RX_PACKETS                     =   65135;
    final public static int k_SYSVAR_ID_VOIP_RX_PACKETS_LOST                =   65136;
    final public static int k_SYSVAR_ID_VOIP_RX_FRAMES                      =   65137;
    final public static int k_SYSVAR_ID_VOIP_RX_AVG_JITTER                  =   65138;
    final public static int k_SYSVAR_ID_VOIP_TX_PACKETS                     =   65139;
    final public static int k_SYSVAR_ID_VOIP_TX_PACKETS_LOST                =   65140;
    final public static int k_SYSVAR_ID_VOIP_TX_FRAMES                      =   65141;
    final public static int k_SYSVAR_ID_VOIP_TX_AVG_JITTER                  =   65142;
    final public static int k_SYSVAR_ID_VOIP_BUFFERING_MS                    =   65143;
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_PRECEDENT        =   65144; // Echo Suppression pre-buffer period
    final public static int k_SYSVAR_ID_VOIP_ECHO_SUPPRESS_HALFDUPLEX       =   65145; // Half-duplex legacy echo suppression
    /**
     * This closes the contiguous audio run; from 65147 on come the suppressed-state and video IDs.
     */
    final public static int k_SYSVAR_ID_VOIP_BUFFER_DELAY                   =   65146;

    /* Microphone / speaker suppressed state */
    final public static int k_SYSVAR_ID_VOIP_MIC_SUPPRESSED                 = 65147;
    /**
     * The NOT_SUPPRESSED opposites follow at 65149 and 65150 in the same mic-then-speaker order,
     * so each is its partner plus 2.
     */
    final public static int k_SYSVAR_ID_VOIP_SPEAKER_SUPPRESSED             = 65148;
    /* The opposite of their respective "*SUPPRESSED" sysvars. */
    final public static int k_SYSVAR_ID_VOIP_MIC_NOT_SUPPRESSED             = 65149;
    final public static int k_SYSVAR_ID_VOIP_SPEAKER_NOT_SUPPRESSED         = 65150;
    /* Enable/disable the local video preview. */
    final public static int k_SYSVAR_ID_VOIP_VIDEO_PREVIEW                  = 65151;
    /* The video source (Integer). */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_SOURCE                   = 65152;
    /* The active width/height of the available video stream. */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_WIDTH                 = 65153;
	/**
	 * Width and height are adjacent here at 65153 and 65154, as the TX actual width and height are
	 * at 65170 and 65171.
	 */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_HEIGHT                = 65154;
    /* The current received video frame rate. */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_FRAME_RATE            = 65155;
    /* Monitoring of RX bandwidth in bits per second. */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_BANDWIDTH             = 65156;
    /* Monitoring of bytes received */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_BYTES                 = 65157;
    /* Monitoring of packets received */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_PACKETS               = 65158;
    /* Monitoring of current jitter in the received video */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_AVG_JITTER            = 65159;
    /* Monitoring of packets lost in the received video */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_LOST                  = 65160;
    /* Monitoring of frames received */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_FRAMES                = 65161;
    /* Monitoring of key frames received */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_KEY_FRAMES            = 65162;
    /* Minimum interval between successive frames of the received non-idr video */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_MIN_INTERVAL          = 65163;
    /* Average interval between successive frames of the received non-idr video */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_AVG_INTERVAL          = 65164;

	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_MAX_BIT_RATE          = 65165 ;     // bit rate limit of incoming video streams
	/**
	 * Listed out of numeric order: this line is 65167 and the next is 65166, so reading top-down
	 * does not give ascending IDs.
	 */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_DISPLAY_FRAME_RATE    = 65167 ;    // max (display) frame rate of incoming video streams
	/**
	 * The highest of these three is 65167, and the next assigned ID is 65170, so 65168 and 65169
	 * are unused.
	 */
	final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_AUTO_RECIEVE          = 65166 ;  // whether or not the client automatically responds to an incoming video invite

    //! Status of the local send (TX) stack:
    /* Current actual width of outgoing video transmission */
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_ACTUAL_FRAME_WIDTH        = 65170; // width currently reported as sending
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_ACTUAL_FRAME_HEIGHT       = 65171;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_ACTUAL_FRAME_RATE         = 65172;
     /**
      * TX statistics repeat the RX video list from 65156 without its jitter entry. The offset is
      * therefore 17 through packets (65158 to 65175) and 16 from lost onward (65160 to 65176).
      */
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_BANDWIDTH                = 65173;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_BYTES                    = 65174;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_PACKETS                  = 65175;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_LOST                     = 65176;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_FRAMES                   = 65177;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_KEY_FRAMES               = 65178;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_MIN_INTERVAL             = 65179;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_AVG_INTERVAL             = 65180;
     /**
      * Max width, height and rate at 65181 to 65183 mirror the actual width, height and rate at
      * 65170 to 65172, each 11 higher.
      */
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_MAX_FRAME_WIDTH          = 65181;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_MAX_FRAME_HEIGHT         = 65182;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_MAX_FRAME_RATE           = 65183;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_BIT_RATE                 = 65184;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_AUTO_SEND               = 65185;
     final public static int k_SYSVAR_ID_VOIP_VIDEO_RX_ENABLED                  = 65186;  // bool - whether or not the local rx stack is running
     final public static int k_SYSVAR_ID_VOIP_VIDEO_TX_ENABLED                  = 65187;  // bool - whether or not the local tx stack is running

    /**
     * The four RTSP connection states each get their own consecutive ID, 65188 to 65191, rather
     * than sharing one variable.
     */
    final public static int k_SYSVAR_ID_VOIP_RTSP_CONNECTING                    = 65188 ;   // RTSP connection state
    final public static int k_SYSVAR_ID_VOIP_RTSP_CONNECTED                     = 65189 ;    // RTSP connection state
    final public static int k_SYSVAR_ID_VOIP_RTSP_CONNECTION_FAILED             = 65190 ;    // RTSP connection state
    final public static int k_SYSVAR_ID_VOIP_RTSP_AUTHENTICATION_FAILED         = 65191 ;    // RTSP connection state
    /**
     * Last RTSP ID; the SIP block starts immediately after it at 65193.
     */
    final public static int k_SYSVAR_ID_VOIP_RTSP_RX_VIDEO_PACKETS_LOST         = 65192 ;

    /**
     * The SIP registration states take 65193 to 65196 in the order in progress, OK, not
     * registered, failed.
     */
    final public static int k_SYSVAR_ID_VOIP_SIP_REGISTRATION_IN_PROGRESS       = 65193;   // SIP registration state
    final public static int k_SYSVAR_ID_VOIP_SIP_REGISTRATION_OK                = 65194 ;    // SIP registration state
    final public static int k_SYSVAR_ID_VOIP_SIP_REGISTRATION_NOT_REGISTERED    = 65195;   // SIP registration state
    final public static int k_SYSVAR_ID_VOIP_SIP_REGISTRATION_FAILED            = 65196  ;  // SIP registration state
    /**
     * Shares 65196 with SIP_REGISTRATION_FAILED, so one switch cannot have case labels for both. A
     * VoIP range test must include this bound: 65100 <= id <= 65196.
     */
    final public static int k_SYSVAR_ID_VOIP_MAX                                = 65196  ;  // The last VoIP system variable

}
