package unnamed;

import java.util.TimerTask;

/**
 * This class runs a focus periodically while not all corners of the card are detected
 */
final class FocusTask extends TimerTask {

    private CardScanner owner;

    FocusTask(CardScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs on the Timer thread and refocuses only while no focus is pending and fewer than
        // four corners are found.
        if (!owner.hasFlag(CardScanner.DOING_FOCUS) && owner.countFlags() <= 3) {
            owner.state |= CardScanner.DOING_FOCUS;
            owner.camera.autoFocus(owner);
        }
    }
}
