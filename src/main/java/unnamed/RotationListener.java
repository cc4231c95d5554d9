/*
 * Callback that receives the ScreenRotation reported by OrientationTracker.
 */
package unnamed;

public interface RotationListener {

	public void onRotation(ScreenRotation screenRotation);
	
}
