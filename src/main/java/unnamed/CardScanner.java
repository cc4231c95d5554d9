/*
 * Drives a card scan from camera preview frames through bit flags kept in the volatile char state.
 * Each eligible preview frame starts a DetectTask whose corner flags feed updateIndicators, which
 * fades the four guide bars in or out. Once all four corners are found, it calls
 * SPNativeEngine.wrapCard and runs CardScanCallable in a FutureTask, deferring this through
 * DO_DETECT while an autofocus is pending. Autofocus starts at construction, FocusTask retries it
 * on a two-second timer, and onAutoFocus clears DOING_FOCUS. When the FutureTask yields true, the
 * next preview frame copies the wrapped image into a bitmap, sets STOP_SCAN and passes the bitmap
 * to the listener.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import scanpay.it.engine.SPNativeEngine;

/**
 * This class handles the whole scanning from the right state of the library
 */
public final class CardScanner implements Camera.AutoFocusCallback, PreviewCallback, RotationListener {

    /**
     * Holds the flag constants below and is written from the UI thread, the DetectTask background
     * thread and the FocusTask timer thread, hence volatile. Several paths assign it outright (0
     * or STOP_SCAN), which wipes every other flag.
     */
    volatile char state;

    /**
     * Indicate that a detection should start once the focus has finished
     */
    static final char DO_DETECT = 8;
    /**
     * Indicate a detection is being performed
     */
    static final char DETECTING = 2;
    /**
     * Indicate a focusing is being performed
     */
    static final char DOING_FOCUS = 4;
    /**
     * Indicate the scan has finished
     */
    static final char STOP_SCAN = 64;
    /**
     * Indicate that neither focusing nor detection should be started
     */
    static final char ENCODED = 32;

    /**
     * Corner flags of the detection result
     */
    private static final int TopCornerBottomRight = 0x80;
    /**
     * Each corner is one bit of detectResult, so all four set gives 0xF0.
     */
    private static final int TopCornerTopLeft = 0x10;
    private static final int BottomCornerRightTop = 0x40;
    private static final int BottomCornerLeftBottom = 0x20;

    /**
     * Size of the camera frames handed to the detection
     */
    public static final int previewWidth = 640;
    public static final int previewHeight = 480;

    /**
     * Size of the wrapped card image
     */
    public static final int previewWidthDetection = 445;
    /**
     * onPreviewFrame allocates 445 * 276 = 122,820 ints to receive this image.
     */
    public static final int previewHeightDetection = 276;

    /**
     * Bar view ids for the upright orientation
     */
    private static final int TopID = 13;
    private static final int LeftID = 14;
    private static final int RightID = 15;
    private static final int BottomID = 16;

    /**
     * Bar view ids for the sideways orientations
     */
    private static final int TopRightID = 33;
    private static final int LeftRightID = 34;
    private static final int RightRightID = 35;
    private static final int BottomRightID = 36;

    /**
     * Corner flags returned by the last card detection
     */
    char detectResult;

    /**
     * Activity which is using the scanner
     */
    Activity activity;

    /**
     * Camera used for focusing
     */
    Camera camera;

    /**
     * Orange marks all four corners found, and white is used otherwise.
     */
    private static final int BAR_COLOR_CORRECT = Color.parseColor("#ff8c00");
    private static final int BAR_COLOR_NORMAL = Color.parseColor("#ffffff");

    private LinearLayout topBar, leftBar, rightBar, bottomBar;

    /**
     * All four bars share these, and updateIndicators compares them by identity with a bar's
     * current animation so a fade is not restarted on every frame.
     */
    private AlphaAnimation fadeIn, fadeOut;

    private BitmapListener listener;

    private Bitmap previewBitmap;

    /**
     * Drives FocusTask and is null once stopFocusTimer has run.
     */
    private Timer focusTimer;

    /**
     * Null until the first startDetection; its Boolean result decides whether onPreviewFrame ends
     * the scan.
     */
    private FutureTask detectTask;

    /**
     * Counts the detected corners
     *
     * @return integer
     */
    final int countFlags() {
        // For example, 0x90 sets TopCornerBottomRight and TopCornerTopLeft, giving 2, and 0xF0
        // gives 4.
        int count = 0;
        count += (detectResult & TopCornerBottomRight) == TopCornerBottomRight ? 1 : 0;
        count += (detectResult & TopCornerTopLeft) == TopCornerTopLeft ? 1 : 0;
        count += (detectResult & BottomCornerRightTop) == BottomCornerRightTop ? 1 : 0;
        count += (detectResult & BottomCornerLeftBottom) == BottomCornerLeftBottom ? 1 : 0;
        return count;
    }

    /**
     * Simple constructor
     *
     * @param act      is the activity wrapping the scanner
     */
    public CardScanner(Activity act, Camera c, BitmapListener l) {
        // The four upright bar ids must exist in the activity layout, since the views found are
        // dereferenced below.
        camera = c;
        listener = l;
        state = 0x0;
        activity = act;
        detectTask = null;

        topBar = (LinearLayout) activity.findViewById(TopID);
        leftBar = (LinearLayout) activity.findViewById(LeftID);
        rightBar = (LinearLayout) activity.findViewById(RightID);
        bottomBar = (LinearLayout) activity.findViewById(BottomID);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);

        fadeIn.setDuration(200);
        fadeOut.setDuration(200);
        fadeIn.setFillAfter(true);
        fadeOut.setFillAfter(true);

        // A zero-duration animation to alpha 0 that fills after keeps the bars transparent until
        // updateIndicators fades them in.
        AlphaAnimation hide = new AlphaAnimation(0.0f, 0.0f);
        hide.setFillAfter(true);
        hide.setDuration(0);

        topBar.startAnimation(hide);
        leftBar.startAnimation(hide);
        rightBar.startAnimation(hide);
        bottomBar.startAnimation(hide);

        detectResult = 0x0;

        // Sets DOING_FOCUS before focusing so FocusTask and onPreviewFrame wait for it, then
        // schedules FocusTask after 1 ms and every 2000 ms after that.
        if (!hasFlag(ENCODED)) {
            state |= DOING_FOCUS;
            camera.autoFocus(this);
            focusTimer = new Timer();
            focusTimer.scheduleAtFixedRate(new FocusTask(this), 1, 2000);
        }
    }

    /**
     * The success argument is ignored: any finished focus clears DOING_FOCUS, and a detection
     * deferred by updateIndicators through DO_DETECT starts now.
     */
    public final void onAutoFocus(boolean success, Camera c) {
        if (hasFlag(STOP_SCAN)) {
            return;
        }
        state &= ~DOING_FOCUS;
        if (hasFlag(DO_DETECT)) {
            startDetection();
        }
    }

    private void startDetection() {
        if (hasFlag(STOP_SCAN)) {
            return;
        }
        // Resetting to 0 clears every flag, including DO_DETECT and DOING_FOCUS.
        state = 0x0;
        // At most one FutureTask runs at a time. FutureTask.run executes CardScanCallable on this
        // thread, so the task is done when run returns and the next preview frame can read its
        // result.
        if (detectTask == null || detectTask.isDone()) {
            SPNativeEngine.wrapCard();
            detectTask = new FutureTask(new CardScanCallable());
            detectTask.run();
        }
    }

    /**
     * Handles each camera preview frame
     */
    public final void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // get does not block because isDone is checked first; a false result or an exception
            // falls through to ordinary frame detection.
            if (!hasFlag(STOP_SCAN) && detectTask != null && detectTask.isDone() && (Boolean) detectTask.get()) {
                // Copies the native engine's wrapped image into a 445x276 ARGB_8888 bitmap, with
                // the stride equal to the width.
                previewBitmap = Bitmap.createBitmap(previewWidthDetection, previewHeightDetection, Bitmap.Config.ARGB_8888);

                int[] pixelarray = new int[previewWidthDetection*previewHeightDetection];
                SPNativeEngine.getImageWrap(pixelarray);

                previewBitmap.setPixels(pixelarray, 0, previewWidthDetection, 0, 0, previewWidthDetection, previewHeightDetection);
                // STOP_SCAN replaces all flags before the listener is called, so later frames,
                // focus callbacks and detections return early.
                state = STOP_SCAN;
                stopFocusTimer();
                if (listener != null) {
                    listener.onBitmap(previewBitmap);
                }
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // DETECTING is set inside the task itself and cleared by updateIndicators.
        if (data != null && camera != null && !hasFlag(DETECTING) && !hasFlag(ENCODED) &&
                !hasFlag(DOING_FOCUS) && !hasFlag(STOP_SCAN)) {
            new DetectTask(this, data).execute();
        }
    }

    /**
     * Set the border colors
     *
     * @param i incoming color
     */
    private void setBarColor(int i) {
        leftBar.setBackgroundColor(i);
        leftBar.bringToFront();
        topBar.setBackgroundColor(i);
        topBar.bringToFront();
        bottomBar.setBackgroundColor(i);
        bottomBar.bringToFront();
        rightBar.setBackgroundColor(i);
        rightBar.bringToFront();
    }

    /**
     * Checks for the flags
     *
     * @param flag to compare
     * @return true = set, false = not set
     */
    Boolean hasFlag(char flag) {
        // Every bit of flag must be set; for the single-bit constants this is a plain membership
        // test.
        if ((state & flag) == flag) {
            return true;
        }
        return false;
    }

    public final void stopFocusTimer()
    {
        if(focusTimer != null)
        {
            focusTimer.cancel();
        }
        focusTimer = null;
    }

    public final void markDone()
    {
        // Overwrites every flag so onAutoFocus, startDetection and onPreviewFrame stop acting; the
        // focus timer keeps running unless stopFocusTimer is also called.
        state = STOP_SCAN;
    }

    public final void updateIndicators()
    {
        // Corner bits map to bars as follows: TopCornerBottomRight to top, BottomCornerRightTop to
        // right, BottomCornerLeftBottom to bottom and TopCornerTopLeft to left.
        if ((detectResult & TopCornerBottomRight) == TopCornerBottomRight) {
            if(topBar.getAnimation() != fadeIn)
            {
                topBar.setAnimation(fadeIn);
                topBar.startAnimation(fadeIn);
            }
        } else {
            if(topBar.getAnimation() != fadeOut){
                topBar.setAnimation(fadeOut);
                topBar.startAnimation(fadeOut);
            }
        }

        if ((detectResult & BottomCornerRightTop) == BottomCornerRightTop) {
            if(rightBar.getAnimation() != fadeIn)
            {
                rightBar.setAnimation(fadeIn);
                rightBar.startAnimation(fadeIn);
            }

        } else {
            if(rightBar.getAnimation() != fadeOut){
                rightBar.setAnimation(fadeOut);
                rightBar.startAnimation(fadeOut);
            }

        }

        if ((detectResult & BottomCornerLeftBottom) == BottomCornerLeftBottom) {
            if(bottomBar.getAnimation() != fadeIn)
            {
                bottomBar.setAnimation(fadeIn);
                bottomBar.startAnimation(fadeIn);
            }

        } else {
            if(bottomBar.getAnimation() != fadeOut){
                bottomBar.setAnimation(fadeOut);
                bottomBar.startAnimation(fadeOut);
            }

        }

        if ((detectResult & TopCornerTopLeft) == TopCornerTopLeft) {
            if(leftBar.getAnimation() != fadeIn)
            {
                leftBar.setAnimation(fadeIn);
                leftBar.startAnimation(fadeIn);
            }

        } else {
            if(leftBar.getAnimation() != fadeOut){
                leftBar.setAnimation(fadeOut);
            leftBar.startAnimation(fadeOut);
            }

        }

        // With all four corners found, detection runs at once unless a focus is in progress; in
        // that case DO_DETECT makes onAutoFocus start it.
        if (countFlags() == 4) {
            setBarColor(BAR_COLOR_CORRECT);
            if (!hasFlag(DOING_FOCUS)) {
                startDetection();
            } else {
                state |= DO_DETECT;
            }
        } else {
            setBarColor(BAR_COLOR_NORMAL);
        }

        // Cleared last so the next preview frame may launch another DetectTask.
        state &= ~DETECTING;
    }

    /**
     * Handle rotation
     * @param direction rotation of the phone
     */
    @Override
    public final void onRotation(ScreenRotation direction)
    {
        // The old bars are cleared, held transparent by a zero-duration animation and made
        // invisible before the fields are rebound.
        bottomBar.clearAnimation();
        rightBar.clearAnimation();
        leftBar.clearAnimation();
        topBar.clearAnimation();

        AlphaAnimation hide = new AlphaAnimation(0.0f, 0.0f);
        hide.setDuration(0);
        hide.setFillAfter(true);
        bottomBar.startAnimation(hide);
        rightBar.startAnimation(hide);
        leftBar.startAnimation(hide);
        topBar.startAnimation(hide);

        bottomBar.setVisibility(View.INVISIBLE);
        rightBar.setVisibility(View.INVISIBLE);
        leftBar.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);

        // Top uses the upright ids and Right the sideways ids directly, while Left swaps them, so
        // its top bar is RightRightID and its left bar is BottomRightID. Any other direction keeps
        // the current bars.
        if (direction == ScreenRotation.Top)
        {
            topBar = (LinearLayout) activity.findViewById(TopID);
            leftBar = (LinearLayout) activity.findViewById(LeftID);
            rightBar = (LinearLayout) activity.findViewById(RightID);
            bottomBar = (LinearLayout) activity.findViewById(BottomID);
        }
        else if (direction == ScreenRotation.Right)
        {
            topBar = (LinearLayout) activity.findViewById(TopRightID);
            leftBar = (LinearLayout) activity.findViewById(LeftRightID);
            rightBar = (LinearLayout) activity.findViewById(RightRightID);
            bottomBar = (LinearLayout) activity.findViewById(BottomRightID);
        }
        else if (direction == ScreenRotation.Left)
        {
            topBar = (LinearLayout) activity.findViewById(RightRightID);
            leftBar = (LinearLayout) activity.findViewById(BottomRightID);
            rightBar = (LinearLayout) activity.findViewById(TopRightID);
            bottomBar = (LinearLayout) activity.findViewById(LeftRightID);
        }

        topBar.setVisibility(View.VISIBLE);
        rightBar.setVisibility(View.VISIBLE);
        leftBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }
}
