/*
 * Runs one corner detection on a raw 640x480 preview frame off the UI thread and stores the flags
 * in the owning CardScanner. It then refreshes that scanner's indicators on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import scanpay.it.ScanPayActivity;
import scanpay.it.engine.SPNativeEngine;

final class DetectTask extends AsyncTask {

    private final byte[] frameData;
    private CardScanner owner;

    DetectTask(CardScanner owner, byte[] frame) {
        this.owner = owner;
        frameData = frame;
    }

    @Override
    protected final Object doInBackground(Object... params) {

        // Set on the worker thread and cleared by updateIndicators after onPostExecute.
        owner.state |= CardScanner.DETECTING;

        owner.detectResult =
                SPNativeEngine.detectCard(
                        frameData,
                        CardScanner.previewWidth,
                        CardScanner.previewHeight,
                        ((ScanPayActivity) owner.activity).getOrientationTracker().getRotationFlags());
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        owner.updateIndicators();
    }
}
