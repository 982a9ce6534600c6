/*
 * Shows a live MJPEG feed on a SurfaceView placed by a panel layout. startPlayback launches
 * RTIMJPEGReadTask, which opens the HTTP stream off the UI thread. Its onPostExecute hands the
 * stream to startPlaybackCallback, which starts one MjpegViewThread. That thread decodes frames
 * and draws them until stopPlayback clears mRun or marks it dead. The UI thread and the draw
 * thread share the volatile flags mRun and surfaceReady, plus m_inputStream and the display size
 * fields; drawing and size changes are both synchronized on the SurfaceHolder.
 */
package com.bravivel.rtipanel.rtielements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

public class RTIMJPEGView extends SurfaceView implements
        SurfaceHolder.Callback, RTIObjectInterface {
    private Rect positionRect;
    private String m_strURL;
    private String m_strUserName;
    private String m_strPassword;
    /**
     * The only read task whose stream is wanted; startPlayback cancels any earlier one before
     * replacing it.
     */
    private RTIMJPEGReadTask mCurrentStartTask = null;
    /**
     * Makes the first sysvarChanged call start playback even when visibility does not change.
     */
    private boolean m_bInitiallyStarted = false;
    private Context viewContext = null;
    private RTIMJPEGInputStream m_inputStream = null;
    /**
     * Written on the UI thread and polled by MjpegViewThread, so it is volatile; false means
     * playback is not wanted.
     */
    private volatile boolean mRun = false;
    /**
     * Set by the surface callbacks; the draw loop reads and draws nothing while it is false.
     */
    private volatile boolean surfaceReady = false;
    private MjpegViewThread mjpegViewThread;
    public static final int POSITION_UPPER_LEFT = 9;
    public static final int POSITION_UPPER_RIGHT = 3;
    public static final int POSITION_LOWER_LEFT = 12;
    public static final int POSITION_LOWER_RIGHT = 6;
    private static final int SIZE_STANDARD = 1;
    private static final int SIZE_BEST_FIT = 4;
    private static final int SIZE_FULLSCREEN = 8;
    private Paint overlayPaint;
    private int dispWidth;
    private int dispHeight;
    private int displayMode;
    private int visible_sysvar;

    /**
     * Opens the stream in the background so the connect and its timeouts never block the UI
     * thread; the result is handed back on the UI thread.
     */
    private class RTIMJPEGReadTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays null when RTIMJPEGInputStream.read fails, which startPlaybackCallback treats as
         * nothing to play.
         */
        RTIMJPEGInputStream m_taskInputStream = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Thread.currentThread().setName("RTIMJPEGReadTask");

                // doInBackground variable parameters are server URL, username
                // and password
                // values are set in the external AsyncTask.execute() call
                m_taskInputStream = RTIMJPEGInputStream.read(params[0], params[1], params[2]);
            } catch (Exception eMain) {
                eMain.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer startPlayback closes the stream it opened.
            if (m_taskInputStream != null)
                m_taskInputStream.closeStream();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A cancelled task must not replace the stream of the task that superseded it.
                if (isCancelled()) {
                    return;
                }
                startPlaybackCallback(m_taskInputStream);
                // Each new stream is shown fullscreen, using the view size at that moment.
                setDisplayMode(SIZE_FULLSCREEN);
                dispWidth = getWidth();
                dispHeight = getHeight();
                invalidate();
            } catch (Exception eMain) {
                eMain.printStackTrace();
            }
        }
    }

    public void sysvarChanged(int sysvar) {
        // -1 means no visibility variable is bound, so only the initial start below applies.
        if (-1 != visible_sysvar) {
            boolean bVisible = TWStack.GetVariableBoolValue(visible_sysvar);
            int iVisibility = this.getVisibility();

            // Acts only when the variable's value and the current visibility disagree, so repeated
            // notifications do not restart playback.
            if (bVisible != (iVisibility == View.VISIBLE)) {
                Rect orect = getViewRect();

                // if control is to be visible and has a valid rectangle...
                if (bVisible && (orect != null) && !orect.isEmpty()) {
                    setVisibility(View.VISIBLE);
                    startPlayback();
                    m_bInitiallyStarted = true;
                } else {
                    setVisibility(View.INVISIBLE);
                    stopPlayback();
                    postInvalidate();
                    m_bInitiallyStarted = true;
                }
            }
        }
        if (!m_bInitiallyStarted) {
            startPlayback();
            m_bInitiallyStarted = true;
        }
    }

    public void orientationChanged(int iNewOrientation) {
        Rect orect = getViewRect();
        // The view is hidden when it has no usable rectangle or when its bound variable is false.
        boolean bInvisible = ((orect == null) || orect.isEmpty());
        if (-1 != visible_sysvar) {
            bInvisible = bInvisible
                    || !TWStack.GetVariableBoolValue(visible_sysvar);
        }

        if (bInvisible) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // set new margin and width
        if (null != orect) {
            // Edits the existing layout params in place; the new margins and size apply on the
            // view's next layout pass.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
                    .getLayoutParams();
            params.leftMargin = orect.left;
            params.topMargin = orect.top;
            params.width = orect.width();
            params.height = orect.height();
        }
    }

    /**
     * start playback once the background read task has opened the stream -
     * runs on the UI thread from the task's onPostExecute
     * 
     * @param inStream Input stream of data from the server
     */
    private void startPlaybackCallback(RTIMJPEGInputStream inStream) {
        try {
            // If stopPlayback ran while the task was connecting, mRun is false and the new stream
            // is closed instead of used.
            if (mRun) {
                if (m_inputStream != null) {
                    // Releases the previous stream before replacing it; closeStream only closes
                    // streams that read() flagged as closable.
                    m_inputStream.closeStream();
                    m_inputStream = null;
                }
                m_inputStream = inStream;

                // A second draw thread is never started while a live one exists; the running
                // thread picks up the new m_inputStream on its next frame.
                if ((m_inputStream != null)
                        && ((mjpegViewThread == null) || (mjpegViewThread.bDead))) {
                    mjpegViewThread = new MjpegViewThread(getHolder(),
                            viewContext);
                    if (mjpegViewThread != null) {
                        mjpegViewThread.start();
                    }
                }
            } else if (inStream != null) {
                inStream.closeStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * start playback, spawning a new task to allow the connect() to remain in a non-blocking manner
     * ...unless the playback is already initiated or the input stream already exists
     */
    private void startPlayback() {
        // Already playing with an open stream, so nothing is reconnected.
        if (mRun && (m_inputStream != null)) {
            return;
        }
        // Set before the task starts, so the callback sees that playback is still wanted when the
        // stream arrives.
        mRun = true;

        // stop any existing execution
        if (mCurrentStartTask != null) {
            // Cancelling makes the old task's onCancelled close any stream it opened and skips its
            // onPostExecute.
            mCurrentStartTask.cancel(true);
            mCurrentStartTask = null;
        }

        mCurrentStartTask = new RTIMJPEGReadTask();
        if (mCurrentStartTask != null) {
            // kick off the mjpeg reading in the background...
            mCurrentStartTask.execute(m_strURL, m_strUserName, m_strPassword);
        }
    }

    private void stopPlayback() {
        // The draw loop checks both mRun and bDead at the top of each pass, so it exits after
        // finishing the frame it is on.
        mRun = false; // let the thread stop
        if ((mjpegViewThread != null)) {
            mjpegViewThread.bDead = true;
            mjpegViewThread = null;
        }

        if (m_inputStream != null) {
            m_inputStream.closeStream();
        }
    }

    private void init(Context context) {
        getHolder().addCallback(this);
        mjpegViewThread = null;
        setFocusable(true);
        overlayPaint = new Paint();
        overlayPaint.setTextAlign(Paint.Align.LEFT);
        overlayPaint.setTextSize(12);
        overlayPaint.setTypeface(Typeface.DEFAULT);
        displayMode = SIZE_STANDARD;
        // These sizes are refreshed later by onPostExecute and surfaceChanged.
        dispWidth = getWidth();
        dispHeight = getHeight();

        viewContext = context;
    }

    public RTIMJPEGView(Context context, Rect rectPos, RTIButtonAppearance appInfo) {
        super(context);
        // The view's position comes from appInfo.position, not from rectPos.
        this.setId(appInfo.buttonID);
        visible_sysvar = appInfo.visibleSysvar;
        this.positionRect = appInfo.position;
        init(context);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (mjpegViewThread != null) {
            // Goes through the thread so that the new size is set under the same lock as drawing.
            mjpegViewThread.setSurfaceSize(width, height);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    class MjpegViewThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        /**
         * Set by stopPlayback from the UI thread to end this thread; a dead thread lets
         * startPlaybackCallback start a fresh one.
         */
        volatile boolean bDead = false;

        MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {
            mSurfaceHolder = surfaceHolder;
        }

        /**
         * Gives the target rectangle for a bitmap of bmw by bmh inside the display. In standard
         * mode the bitmap keeps its own size and is centred: with an 800x480 display and a 640x360
         * frame, tempx = 400-320 = 80 and tempy = 240-180 = 60, giving (80,60)-(720,420). Best fit
         * scales to the display width, then falls back to the height if that is too tall: a
         * 640x480 frame on 800x480 first gives 800x600, which is capped to 640x480 at
         * (80,0)-(720,480).
         */
        private Rect destRect(int bmw, int bmh) {
            int tempx;
            int tempy;

            if (displayMode == SIZE_STANDARD) {
                tempx = (dispWidth / 2) - (bmw / 2);
                tempy = (dispHeight / 2) - (bmh / 2);

                return new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            }
            if (displayMode == SIZE_BEST_FIT) {
                float bmasp = (float) bmw / bmh;
                bmw = dispWidth;
                bmh = (int) (dispWidth / bmasp);
                if (bmh > dispHeight) {
                    bmh = dispHeight;
                    bmw = (int) (dispHeight * bmasp);
                }
                tempx = (dispWidth / 2) - (bmw / 2);
                tempy = (dispHeight / 2) - (bmh / 2);

                return new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            }
            if (displayMode == SIZE_FULLSCREEN) {
                return new Rect(0, 0, dispWidth, dispHeight);
            }

            // should never get here
            return null;
        }

        void setSurfaceSize(int width, int height) {
            // Locks the same object as the drawing block, so a frame is never scaled with
            // half-updated dimensions.
            synchronized (mSurfaceHolder) {
                dispWidth = width;
                dispHeight = height;
            }
        }

        public void run() {
            Bitmap bm = null;
            int width;
            int height;
            Canvas c = null;
            Paint p = new Paint();

            // Pulls one frame per pass; between frames the loop does not sleep, so the pace comes
            // from how fast readMjpegFrame returns.
            while (mRun && !bDead) {
                if (surfaceReady) {
                    try {
                        try {
                            bm = m_inputStream.readMjpegFrame();
                        } catch (Exception eFrame) {
                            Log.i("RTIMJPEGView", "Exception caught from call to readMjpegFrame()");
                            eFrame.printStackTrace();
                        } catch (OutOfMemoryError eOOM) {
                            Log.i("RTIMJPEGView", "Out of Memory Exception caught from call to readMjpegFrame()");
                            eOOM.printStackTrace();
                        }

                        // draw the frame on a black background
                        c = mSurfaceHolder.lockCanvas();
                        if (c != null) {
                            synchronized (mSurfaceHolder) {
                                c.drawColor(Color.BLACK);
                                if (bm != null) {
                                    width = bm.getWidth();
                                    height = bm.getHeight();
                                    c.drawBitmap(bm, null, destRect(width,
                                            height), p);
                                }
                            }
                        }
                    } finally {
                        // The locked canvas is always posted, even when drawing throws, so the
                        // surface is never left locked.
                        if (c != null) {
                            mSurfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }
    }

    public void setSourceURLData(String strURL, String strUserName,
                                 String strPassword) {
        // These are only read when startPlayback runs, so they must be set before the view is
        // first started.
        m_strURL = strURL;
        m_strUserName = strUserName;
        m_strPassword = strPassword;
    }

    private void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public Rect getViewRect() {
        return positionRect;
    }

    public void addToRelativeLayout(RTIMainPanelActivity mainActivity, RelativeLayout rlMain, int iOrientation, RTIDeviceSize panelDeviceSize) {
        Rect rectView = this.getViewRect();
        if (null != rectView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    rectView.width(), rectView.height());
            params.leftMargin = rectView.left;
            params.topMargin = rectView.top;

            rlMain.addView(this, params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    1, 1);
            params.leftMargin = 0;
            params.topMargin = 0;
            rlMain.addView(this, params);
            this.setVisibility(View.INVISIBLE);
        }
    }

    public void stopProcessing() {
        stopPlayback();
    }

    public void networkConnected() {
        // (re-)start network activities if necessary
        startPlayback();
    }

    public void networkDisconnected() {
        stopPlayback();
    }

    public void setInactive(boolean bInactive) {
        this.setClickable(false);
    }

    public boolean sendButtonEvents() {
        return false;
    }

    public boolean getDelayButtonDown() {
        return false;
    }

    public void setDelayButtonDown(boolean delayButtonDown) {
    }

    public boolean shouldSustain() {
        return false;
    }
}
