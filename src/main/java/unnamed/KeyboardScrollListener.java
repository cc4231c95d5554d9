package unnamed;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ScrollView;

import scanpay.it.SPValidationActivity;

/* 
 * Keyboard scroll listener :
 * Scrolls the card layout when keyboard appears
 */
public final class KeyboardScrollListener implements OnGlobalLayoutListener {
	private final View contentView;
	private SPValidationActivity activity;
	
	public KeyboardScrollListener(SPValidationActivity ctx, View view)
	{
		activity = ctx;
		contentView = view;
	}
	
	@Override
	public final void onGlobalLayout()
	{
		// Example: root 1280 and content 800 give 480, which passes both checks below. Any gap of
		// 100 or less does nothing.
		int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
		if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
			// The view with id 21 must exist under the activity's root, or this throws.
			ScrollView scroll = (ScrollView)SPValidationActivity.getRootView(activity).findViewById(21);
			scroll.setScrollbarFadingEnabled(false);
			scroll.setVerticalScrollBarEnabled(false);
			// fullScroll moves focus to the bottom-most focusable view. The next check puts focus
			// back on the remembered field when the gap exceeds 300.
			scroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
		if(heightDiff > 300 && SPValidationActivity.getFocusedView(activity)!=null) { // if more than 300 pixels, give the focus back
			SPValidationActivity.getFocusedView(activity).requestFocus();
		}
	}
}
