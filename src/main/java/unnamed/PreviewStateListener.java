/*
 * Callback told when the still preview is shown and when it is hidden.
 */
package unnamed;

public interface PreviewStateListener {

	public void onPreviewShown();
	public void onPreviewHidden();
	
}
