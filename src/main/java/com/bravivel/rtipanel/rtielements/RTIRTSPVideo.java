/*
 * Embeds an RTSP camera stream in a panel page as an ExoPlayer view and reports its connection
 * state through global sysvars. StartPlaying builds a player, chooses UDP or TCP transport, and
 * registers this object as listener, while StopPlaying removes the listeners and releases the
 * player. Load errors and the ended state post rtspReconnectRunnable on a Handler. That runnable
 * stops the stream, restarts it five seconds later and lengthens the next retry delay, and a READY
 * state cancels any pending retry. Sysvar changes and orientation changes drive visibility,
 * restarts and layout, and each instance also writes its progress into one of six shared debug
 * sysvar slots.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.rtsp.RtspDefaultClient;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.bravivel.rtipanel.RTIBacklightControl;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTISysvarConstants;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

import java.io.IOException;

/**
 * @class RTIRTSPVideo
 * @purpose RTI video projection RTSP player
 */
public class RTIRTSPVideo extends PlayerView implements RTIObjectInterface, VideoListener, AudioListener, Player.EventListener, AnalyticsListener {

    /**
     * Sysvar IDs copied from the appearance; sysvarChanged treats -1 as "not configured" and skips
     * that sysvar.
     */
    private int dynimage_sysvar;
    private int switch_sysvar;
    private int visible_sysvar;
    private int inactive_sysvar;
    /**
     * Stream address read by StartPlaying; sysvarChanged replaces it from the dynamic image sysvar
     * before restarting.
     */
    private String URL;
    private boolean isPaused = false;
    private boolean includeAudio = true;
    /**
     * 0 selects fit-inside letterboxing in StartPlaying; any other value selects fill.
     */
    private int displayMode = 0;
    private boolean preventBacklight = true;
    private RTIBacklightControl backlightControl;
    /**
     * Layout rectangle returned by getViewRect; null means the element has no position and is
     * added as a hidden 1x1 view.
     */
    private  Rect positionRect;
    private boolean disabledDefault;
    /**
     * Set by StopPlaying and cleared by the reconnect runnable, so a StopPlaying call during the
     * runnable's 5s wait aborts the delayed restart.
     */
    private boolean rtspStopped;
    /**
     * Set after a NO_DATA_RECEIVED load error and read by StartPlaying, but only when
     * defaultTransport is 0, to switch the next connection to TCP.
     */
    private boolean attemptTCPTransport = false;
    /**
     * Counts RTICHANGE-BUFFERFULL load errors; it only shows up in the debug sysvar text.
     */
    private int rtspExceptionCount;
    /**
     * 2 forces TCP, 0 starts on UDP and may fall back to TCP, and any other value always uses UDP.
     */
    private int defaultTransport = 0;

    // debug sysvars / vars
    static int iStaticDebugVarOffset = 0;
    /**
     * Slot offset added to the first generic debug sysvar ID, so up to six instances each write
     * their own debug entry.
     */
    private int myDebugVar;
    /**
     * Stage markers for StartPlaying, StopPlaying and the status callbacks, shown as
     * start:stop:status in the debug text; a value below 9 shows where the last call stopped.
     */
    private long iDebugLocationVarStart = 0;
    private long iDebugLocationVarStop = 0;
    private long iDebugLocationVarStatus = 0;
    private int iDebugTransportToUse = 0;
    /**
     * Wait before the next full reconnect; it starts at 10s, the runnable raises it by attempt
     * count, and a NO_DATA_RECEIVED error drops it to 4s.
     */
    private int rtspReconnectDelay;
    /**
     * Stores the isCancelled flag from the last SetConnectionSysvars call; onLoadCanceled sets it,
     * so a following null-exception load error takes the generic error branch.
     */
    private boolean rtspCanceledAssumeError;

    // Definitions and handling for a complete reconnect of RTSP
    private Handler rtspReconnectTimerHandler;
    /**
     * Number of reconnects since the last READY state or stopProcessing; it picks the back-off
     * tier.
     */
    private int rtspReconnectCount;

    /**
     * Full reconnect. A non-null rtspReconnectTimerHandler marks a pending reconnect, so it is
     * cleared first, which lets the next error schedule another one.
     */
    Runnable rtspReconnectRunnable = new Runnable(){

        public void run() {

            if (rtspReconnectTimerHandler != null)
            {
                // Removing the callback here is harmless because this run is already underway;
                // nulling the handler is what re-arms scheduling.
                rtspReconnectTimerHandler.removeCallbacks(rtspReconnectRunnable); // ditch the timer from the handler
                rtspReconnectTimerHandler = null;
            }

            // increment our count and try and start the rtsp stream up again!
            rtspReconnectCount++;

            // stop playing, then start after 5s delay
            StopPlaying(false);
            // Clearing the flag right after StopPlaying means only a later stop, such as
            // stopProcessing or the visible sysvar going false within the 5s, cancels the restart.
            rtspStopped = false;
            // new Handler() binds to the calling thread's looper, so StartPlaying runs on the same
            // thread that ran the runnable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rtspStopped)
                        return;

                    StartPlaying();
                    // The new delay is only used by the next schedule. For example, when count
                    // reaches 10 the next wait becomes 30s, and from count 20 on it becomes 3
                    // minutes.
                    if (rtspReconnectCount < 10)
                    {
                        // first 10 attempts - reconnect every 10s
                        rtspReconnectDelay = 10 * 1000;
                    }
                    else if (rtspReconnectCount < 20)
                    {
                        // next 10 attempts - reconnect every 30s
                        rtspReconnectDelay = 30 * 1000;
                    }
                    else
                    {
                        // afterwards, reconnect every 3 mins
                        rtspReconnectDelay = 3 * 60 * 1000;
                    }
                }
            }, 5000);
        }
    };

    /**
     @desc Constructor
     */
    public RTIRTSPVideo(Context context, Rect rect, RTIButtonAppearance appearance, String url, boolean includeAudio, int displayMode, boolean preventBacklight, int defaultTransport)
    {
        // Copies the appearance's button ID, sysvar IDs, position and disabled flag; nothing plays
        // until StartPlaying or ConstructPlayer is called.
        super(context);

        this.setId(appearance.buttonID);
        URL = url;
        this.includeAudio = includeAudio;
        this.displayMode = displayMode;
        this.preventBacklight = preventBacklight;
        this.defaultTransport = defaultTransport;

        isPaused = false;
        rtspStopped = false;
        inactive_sysvar = appearance.inactiveSysvar;
        visible_sysvar = appearance.visibleSysvar;
        switch_sysvar = appearance.objectSysvar;
        dynimage_sysvar = appearance.dynamicImageSysvar;
        positionRect = appearance.position;
        disabledDefault = appearance.disabled;
        rtspExceptionCount = 0;

        // debugging variables to show video status
        myDebugVar = iStaticDebugVarOffset;
        // Slots cycle 0,1,2,3,4,5,0...: the offset is taken and then wrapped once it exceeds 5, so
        // a seventh instance reuses slot 0.
        iStaticDebugVarOffset++;
        if (iStaticDebugVarOffset > 5)
            iStaticDebugVarOffset = 0;
        iDebugLocationVarStart = 0;
        iDebugLocationVarStop = 0;
        iDebugLocationVarStatus = 0;
        rtspReconnectDelay = 10 * 1000; // 10s

        UpdateDebugSysvar(false);
    }

    /**
     @desc Copy constructor which copies from an existing RTIRTSPVideo
     */
    public RTIRTSPVideo(Context context, RTIRTSPVideo existing)
    {
        // Copies configuration plus the TCP fallback, stopped flag and exception count, but not
        // the view ID, backlight control, player or reconnect state. positionRect is the same Rect
        // object, not a copy.
        super(context);

        URL = existing.URL;

        isPaused = existing.isPaused;
        includeAudio = existing.includeAudio;
        displayMode = existing.displayMode;
        this.preventBacklight = existing.preventBacklight;
        this.defaultTransport = existing.defaultTransport;
        attemptTCPTransport = existing.attemptTCPTransport;

        inactive_sysvar = existing.inactive_sysvar;
        visible_sysvar = existing.visible_sysvar;
        switch_sysvar = existing.switch_sysvar;
        dynimage_sysvar = existing.dynimage_sysvar;
        positionRect = existing.positionRect;
        disabledDefault = existing.disabledDefault;
        // A copied true rtspStopped does not block StartPlaying; it only affects a reconnect
        // runnable's pending restart.
        rtspStopped = existing.rtspStopped;

        rtspExceptionCount = existing.rtspExceptionCount;

        // debugging variables to show video status
        myDebugVar = iStaticDebugVarOffset;
        iStaticDebugVarOffset++;
        if (iStaticDebugVarOffset > 5)
            iStaticDebugVarOffset = 0;
        iDebugLocationVarStart = 0;
        iDebugLocationVarStop = 0;
        iDebugLocationVarStatus = 0;
        rtspReconnectDelay = 10 * 1000; // 10s

        UpdateDebugSysvar(false);
    }

    /**
     @desc set the backlight control so we can stop the backlight timer expiring.
     * must be called before player init
     */
    public void SetBacklightControl(RTIBacklightControl control)
    {
        backlightControl = control;
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // if we don't want to hear the audio, turn down the volume
        if (!includeAudio) {
            Player.AudioComponent audioComponent = getPlayer().getAudioComponent();
            if (audioComponent != null)
                audioComponent.setVolume(0);
        }
    }

    /**
     @desc set the remote URL
     */
    public void SetURL(String url)
    {
        URL = url;
    }

    /**
     @desc get the remote URL
     */
    public String  GetURL()
    {
        return URL;
    }

    /**
     @desc get if backlight dimming is prevented
     */
    public boolean GetPreventBacklightDimming()
    {
        return preventBacklight;
    }

    /**
     @desc turn sound off
     */
    public void StopAudio()
    {
        // stop this player from playing audio
        Player.AudioComponent audioComponent = getPlayer().getAudioComponent();
        if (audioComponent != null)
            audioComponent.setVolume(0);
    }

    /**
     @desc inquire whether audio is muted on this player or not. This is not currently dynamic and cannot be changed
     */
    public boolean includesAudio()
    {
        return includeAudio;
    }

    /**
     @desc construct a player
     */
    public void ConstructPlayer(Context context, View.OnTouchListener listener, RTIBacklightControl backlightControl)
    {
        // add an OnTouchListener to the player
        setOnTouchListener(listener);
        StartPlaying();

        this.backlightControl = backlightControl;

        // prevent backlight dimming during video playing
        if (GetPreventBacklightDimming())
            this.backlightControl.AddPreventDimmingObject(context, this);
    }

    /**
     * Builds the debug text from the transport, exception count, the three stage markers and the
     * URL, or writes an empty string when clear is true, into this instance's slot.
     */
    public void UpdateDebugSysvar(boolean clear)
    {
        String debugString = "";
        if (!clear)
            debugString = "RTSP: "+ ((iDebugTransportToUse == 1) ? "UDP" : ((iDebugTransportToUse == 2) ? "TCP" : "Unk")) +"; Exc.Count=" + rtspExceptionCount + "; State=" + iDebugLocationVarStart + ":" + iDebugLocationVarStop + ":" + iDebugLocationVarStatus + "; URL=" + URL;
        TWStack.SetDBEntryAsString(RTISysvarConstants.k_SYSVAR_ID_GENERIC_DEBUG_0 + myDebugVar, debugString);
    }

    /**
     @desc Start playing video
     */
    public void StartPlaying() {

        try {

            iDebugLocationVarStart = 1;
            UpdateDebugSysvar(false);

            // One player per view: if a player is attached, the call does nothing, so repeated
            // visible sysvar changes do not rebuild the stream. This return skips the final marker
            // 9.
            if (getPlayer() != null)
                return;

            SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(getContext());

            iDebugLocationVarStart = 2;
            UpdateDebugSysvar(false);

            iDebugLocationVarStart = 3;
            UpdateDebugSysvar(false);

            setUseController(false);

            Uri url = Uri.parse(GetURL());

            // RTSP client factory configured with fixed flag and NAT method values; the transport
            // is picked separately below.
            RtspMediaSource.Factory factory = new RtspMediaSource.Factory(RtspDefaultClient.factory().setFlags(1).setNatMethod(1));

            // setup RTP transport protocol (may be specific to camera device): 1 = UDP, 2 = TCP
            int transportToUse = 1;
            // Example: with defaultTransport 0, the first start uses UDP; after a NO_DATA_RECEIVED
            // error sets attemptTCPTransport, the next start uses TCP; with defaultTransport 1,
            // UDP is always used.
            if ((defaultTransport == 2) || ((defaultTransport == 0) && attemptTCPTransport))
            {
                Log.i("RTiDebug:RTIRTSPVideo","RTIRTSPVideo - RTITRANSPORT - StartPlaying() - setting to TCP");
                transportToUse = 2; // TCP
            }
            else
                Log.i("RTiDebug:RTIRTSPVideo","RTIRTSPVideo - RTITRANSPORT - StartPlaying() - setting to UDP");
            iDebugTransportToUse = transportToUse;
            UpdateDebugSysvar(false);

            Log.i("RTiDebug:RTIRTSPVideo","RTIRTSPVideo - RTITRANSPORT - StartPlaying() - using transport = " + transportToUse);

            // prepare the media source representing the media to be played
            player.prepare(factory.createRTSPMediaSource(url, transportToUse), true, true);
            player.setPlayWhenReady(true);

            iDebugLocationVarStart = 4;
            UpdateDebugSysvar(false);

            // These registrations route player state, analytics, video and audio events back into
            // this object's callbacks, which set the connection sysvars and schedule reconnects.
            player.addListener(this);

            player.addAnalyticsListener(this);

            iDebugLocationVarStart = 5;
            UpdateDebugSysvar(false);

            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null)
                videoComponent.addVideoListener(this);

            Player.AudioComponent audioComponent = player.getAudioComponent();
            if (audioComponent != null)
                audioComponent.addAudioListener(this);

            // set the resize mode
            if (displayMode == 0)
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            else
                setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            iDebugLocationVarStart = 6;
            UpdateDebugSysvar(false);

            // add the player view
            SetConnectionSysvars(true, false, false, false, false);
            // Attaching the player makes getPlayer non-null, which is what the early return above
            // and onLoadError's reconnect check rely on.
            this.setPlayer(player);

            iDebugLocationVarStart = 7;
            UpdateDebugSysvar(false);

            // prevent backlight dimming during video playing
            if (preventBacklight && (backlightControl != null))
                backlightControl.AddPreventDimmingObject(this.getContext(), this);
        }
        catch(IllegalStateException e)
        {
            // Failures are only logged. If they happen before setPlayer, no player is attached, so
            // a later StartPlaying tries again from scratch.
            e.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Reached after success and after a caught exception, so marker 9 alone does not prove the
        // player started.
        iDebugLocationVarStart = 9;
        UpdateDebugSysvar(false);
    }

    /**
     @desc Stop playing video (in the event we're stopping / not responsive)
     */
    public void StopPlaying(boolean clearAllSysvars) {

        // Set first so that a reconnect runnable waiting its 5s sees the stop and does not
        // restart.
        rtspStopped = true;

        iDebugLocationVarStop = 1;
        UpdateDebugSysvar(false);

        // pause this
        onPause();

        iDebugLocationVarStop = 2;
        UpdateDebugSysvar(false);

        Player player = this.getPlayer();
        if (player != null) {
            // stop monitoring progress
            iDebugLocationVarStop = 3;
            UpdateDebugSysvar(false);

            // Listeners are detached before release, so the released player's final events do not
            // reach the sysvar and reconnect logic.
            player.removeListener(this);

            // remove our player as an analytics listener
            if ((player instanceof SimpleExoPlayer) && (player != null))
                ((SimpleExoPlayer)player).removeAnalyticsListener(this);

            iDebugLocationVarStop = 4;
            UpdateDebugSysvar(false);

            Player.VideoComponent videoComponent = player.getVideoComponent();
            if (videoComponent != null)
                videoComponent.removeVideoListener(this);

            iDebugLocationVarStop = 5;
            UpdateDebugSysvar(false);

            Player.AudioComponent audioComponent = player.getAudioComponent();
            if (audioComponent != null)
                audioComponent.removeAudioListener(this);

            iDebugLocationVarStop = 6;
            UpdateDebugSysvar(false);

            // destroy player
            player.release();

            iDebugLocationVarStop = 7;
            UpdateDebugSysvar(false);

            // Detaching leaves getPlayer null, which lets the next StartPlaying build a fresh
            // player and makes onPlayerStateChanged treat further events as a disconnect.
            setPlayer(null);
        }

        // The reconnect runnable passes false so the error flags stay visible between attempts;
        // stopProcessing and sysvarChanged pass true.
        if (clearAllSysvars)
            SetConnectionSysvars(false, false, false, false, false);

        iDebugLocationVarStop = 8;
        UpdateDebugSysvar(false);

        // allow backlight dimming again
        if (preventBacklight && (backlightControl != null))
            backlightControl.RemovePreventDimmingObject(this.getContext(), this);

        iDebugLocationVarStop = 9;
        UpdateDebugSysvar(false);
    }

    @Override
    public void sysvarChanged(int id) {
        if (-1 != inactive_sysvar)
        {
            boolean inactive = TWStack.GetVariableBoolValue(inactive_sysvar);
            // disabledDefault inverts the sysvar's meaning; for example, with disabledDefault
            // true, a sysvar value of true makes the element active.
            setInactive(disabledDefault ? !inactive : inactive);
        }

        // Visibility is only driven for positioned elements; without a rect the view stays as the
        // hidden 1x1 placeholder.
        if (-1 != visible_sysvar && getViewRect() != null)
        {
            boolean visible = TWStack.GetVariableBoolValue(visible_sysvar);
            if (visible)
            {
                // make visible and start playing
                setVisibility(VISIBLE);
                StartPlaying();
            }
            else
            {
                // remove from view and stop
                setVisibility(INVISIBLE);
                // Hiding releases the player and clears the connection sysvars rather than just
                // pausing.
                StopPlaying(true);
            }
        }

        if (-1 != switch_sysvar)
        {
            // the switch value is read but not otherwise used
            TWStack.GetVariableBoolValue(switch_sysvar);
        }

        if (-1 != dynimage_sysvar)
        {
            // stop the current video
            StopPlaying(true);

            // A null URL leaves the stream stopped until a later change supplies one.
            URL = TWStack.GetVariableImageURLValue(dynimage_sysvar);

            // start the new video from URL
            if (URL != null)
            {
                StartPlaying();
            }
        }
    }

    @Override
    public void networkConnected() {
    }

    @Override
    public void networkDisconnected() {
    }

    @Override
    public boolean getDelayButtonDown() {
        return false;
    }

    @Override
    public void orientationChanged(int orientation) {
        // Visibility combines two checks: a missing or empty rect always hides the view, and a
        // configured visible sysvar set false also hides it.
        Rect rect = this.getViewRect();

        boolean viewHidden = ((rect == null) || rect.isEmpty()); // hide if placed in non-existent view
        if (-1 != visible_sysvar)
        {
            boolean visible = TWStack.GetVariableBoolValue(visible_sysvar);
            viewHidden = (!visible || viewHidden); // hide if set hidden in visible sysvar
        }

        if ( viewHidden )
        {
            setVisibility(INVISIBLE);
        }
        else
        {
            setVisibility(VISIBLE);
        }

        // update the view position
        if (rect != null)
        {
            // The cast assumes the view was added by addToRelativeLayout; the existing params
            // object is changed in place.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;
            lp.width = rect.width();
            lp.height = rect.height();
        }
    }

    @Override
    public Rect getViewRect()
    {
        return positionRect;
    }

    @Override
    public void addToRelativeLayout(RTIMainPanelActivity parent, RelativeLayout view, int pageVisible, RTIDeviceSize deviceSize) {

        Rect rect = this.getViewRect();
        if (rect != null)
        {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect.width(), rect.height());
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;
            view.addView(this, lp);
        }
        else
        {
            // 1px sized and hidden if no view position (allows resizing of non-existent view to be applied if view definition parsed and effected later)
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            view.addView(this, lp);
            this.setVisibility(INVISIBLE);
        }
    }

    /**
     * Cancels any pending reconnect and resets the back-off before stopping, so no restart fires
     * after teardown.
     */
    @Override
    public void stopProcessing()
    {
        // cleanup handlers for reconnection
        if (rtspReconnectTimerHandler != null)
        {
            rtspReconnectTimerHandler.removeCallbacks(rtspReconnectRunnable); // ditch the timer from the handler
            rtspReconnectTimerHandler = null;
            rtspReconnectCount = 0;
            rtspReconnectDelay = 10 * 1000; // 10s
        }
        StopPlaying(true);
        UpdateDebugSysvar(true);
        // Resetting the shared counter means the next instances created start again from debug
        // slot 0.
        iStaticDebugVarOffset = 0;
    }

    @Override
    public boolean shouldSustain()
    {
        return false;
    }

    @Override
    public void setDelayButtonDown(boolean delay)
    {
    }

    @Override
    public void setInactive(boolean inactive)
    {
        // Inactive elements ignore clicks and are disabled; playback continues.
        setClickable(!inactive);
        setEnabled(!inactive);
    }

    @Override
    public boolean sendButtonEvents() { return true; }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.i("RTiPanel", "RTiRTSP - onPlayerError() - " + error.toString());

        //RTSP stream fetched has an error (could be a 404 or an invalid address)
    }

    /**
     * These four entries are fixed global sysvar IDs, so every instance writes the same flags and
     * the most recent event from any stream wins. The fourth flag goes to the
     * authentication-failed entry, and isCancelled is only kept locally.
     */
    public void SetConnectionSysvars(boolean isConnecting, boolean isPlaying, boolean isError, boolean isStalled, boolean isCancelled)
    {
        TWStack.SetDBEntryAsBool(RTISysvarConstants.k_SYSVAR_ID_VOIP_RTSP_CONNECTING, isConnecting);
        TWStack.SetDBEntryAsBool(RTISysvarConstants.k_SYSVAR_ID_VOIP_RTSP_CONNECTED, isPlaying);
        TWStack.SetDBEntryAsBool(RTISysvarConstants.k_SYSVAR_ID_VOIP_RTSP_CONNECTION_FAILED, isError);
        TWStack.SetDBEntryAsBool(RTISysvarConstants.k_SYSVAR_ID_VOIP_RTSP_AUTHENTICATION_FAILED, isStalled);
        rtspCanceledAssumeError = isCancelled;
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface)
    {
        // first frame shown - media is playing
        SetConnectionSysvars(false, true, false, false, false);
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading)
    {
    }

    @Override
    public void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters decoderCounters)
    {
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime)
    {
    }

    @Override
    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime)
    {
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {
    }


    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData)
    {
        // Any new load marks the stream as connecting again and clears the playing and error
        // flags.
        SetConnectionSysvars(true, false, false, false, false);
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData)
    {
        // not specific to playing state
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData)
    {
        // no specific data streaming event - assume error
        SetConnectionSysvars(false, false, true, false, true);
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException e, boolean wasCanceled)
    {
        iDebugLocationVarStatus = 1;
        UpdateDebugSysvar(false);

        // loading error
        if ((e != null) && ("AUTH_ERROR".equals(e.getMessage())))
        {
            Log.i("RTiDebug:RTIRTSPVideo","RTIRTSPVideo - onLoadError() - AUTH_ERROR!");
            SetConnectionSysvars(false, false, true, true, false);
        }
        else if ((defaultTransport == 0) && (e != null) && ("NO_DATA_RECEIVED".equals(e.getMessage())))
        {
            Log.i("RTiDebug:RTIRTSPVideo","RTIRTSPVideo - onLoadError() - Loading state is Stalled, attempting different RTP transport (set attemptTCPTransport = true)");
            SetConnectionSysvars(false, false, true, false, false);
            attemptTCPTransport = true;
            rtspReconnectDelay = 4 * 1000; // 4 seconds
        }
        else if ((e != null) && ("RTICHANGE-BUFFERFULL".equals(e.getMessage())))
        {
            rtspExceptionCount++;
            String debugString = "RTSP Exc. Count: " + rtspExceptionCount + " (" + URL + ")";
            UpdateDebugSysvar(false);
            SetConnectionSysvars(false, false, true, false, false);
            Log.i("RTiDebug","onLoadError() - RTSP exception (output buffer full), Setting debug var = " + debugString);
        }
        else if ((e == null) && !rtspCanceledAssumeError)
        {
            // no specific data streaming event - assume stalled or paused media
            if (rtspReconnectTimerHandler == null)
                SetConnectionSysvars(false, false, true, true, false);
        }
        else
        {
            // data streaming stopped or network error!
            SetConnectionSysvars(false, false, true, false, false);
        }

        // initiate a full reconnect event after a set time has elapsed
        Player player = this.getPlayer();
        // A reconnect is scheduled only while a player is attached and none is pending, so a burst
        // of load errors produces one reconnect.
        if (player != null)
        {
            if (rtspReconnectTimerHandler == null)
            {
                Log.i("RTiDebug:RTIRTSPVideo","onLoadError() - calling rtspReconnectTimerHandler to restart RTSP - delay = " + rtspReconnectDelay);
                rtspReconnectTimerHandler = new Handler();
                rtspReconnectTimerHandler.postDelayed(rtspReconnectRunnable, rtspReconnectDelay);
            }
            else
                Log.i("RTiDebug:RTIRTSPVideo","onLoadError() - rtspReconnectTimerHandler already set, no-op");
        }

        iDebugLocationVarStatus = 2;
        UpdateDebugSysvar(false);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        iDebugLocationVarStatus = 3;
        UpdateDebugSysvar(false);

        // This reads the current player instead of trusting the event, because a released or
        // detached player leaves getPlayer null.
        Player player = this.getPlayer();

        if (player == null)
        {
            // no player - assume complete disconnect
            SetConnectionSysvars(false, false, false, false, false);
            return;
        }

        iDebugLocationVarStatus = 4;
        UpdateDebugSysvar(false);

        // check for error state
        if ((player.getPlaybackState() == Player.STATE_IDLE) && (player.getPlaybackError() != null))
        {
            // unable to play - assume error
            SetConnectionSysvars(false, false, true, false, false);
            return;
        }

        iDebugLocationVarStatus = 5;
        UpdateDebugSysvar(false);

        // check other states
        if ((playbackState == Player.STATE_ENDED)) {

            // playback ended - clear connection state and schedule a reconnect
            SetConnectionSysvars(false, false, false, false, false);

            if (rtspReconnectTimerHandler == null)
            {
                rtspReconnectTimerHandler = new Handler();
                rtspReconnectTimerHandler.postDelayed(rtspReconnectRunnable, rtspReconnectDelay);
            }
        }
        else if (playbackState == Player.STATE_READY)
        {
            // media playing, cancel any pending reconnect
            SetConnectionSysvars(false, true, false, false, false);

            if (rtspReconnectTimerHandler != null)
            {
                rtspReconnectTimerHandler.removeCallbacks(rtspReconnectRunnable); // ditch the timer from the handler
                rtspReconnectTimerHandler = null;
                rtspReconnectCount = 0;
                rtspReconnectDelay = 10 * 1000; // 10s
            }
        }

        iDebugLocationVarStatus = 9;
        UpdateDebugSysvar(false);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRenderedFirstFrame()
    {
    }

}
