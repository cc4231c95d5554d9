/*
 * Builds the whole manual entry screen in code and returns its root. A vertical root holds a
 * weighted scroll view and, under it, a bar with the confirmation button. The card preview and the
 * field rows sit inside the scroll view. Other code finds the parts by fixed ids: 22 card image,
 * 23 card text, 24 confirmation button, 25 month, 26 year, 27 CVC, and 28 number, which exists
 * only when numberInputVisible. Sizes go through dpToPx, except a few raw pixel margins and
 * paddings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/*
 * Validation View Factory :
 * Construct the card layout, with or without the card number field
 */
public final class SPValidationViewFactory {
	/**
	 * Used only to create views and to read the display density.
	 */
	private Context context;
	
	public SPValidationViewFactory(Context ctx) {
		context = ctx;
	}
	
    /**
     * Builds the manual entry form. With numberInputVisible, a card number row is added and the
     * card preview is made INVISIBLE. It keeps its space, so the layout does not shift.
     */
    public final View createForm(boolean numberInputVisible) {
		// container
		LinearLayout container = new LinearLayout(context);
		
		LayoutParams container_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		container.setLayoutParams(container_params);
		// Id 20 is the root. KeyboardScrollListener looks up the scroll view by id 21, so that id
		// must not change.
		container.setId(20);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		// Opaque light grey behind the whole form.
		container.setBackgroundColor(0xfff3f3f3);
		
		ScrollView scrollView = new ScrollView(context);
		// Weight 2 is the only weight among the root's children, so the scroll view takes all
		// height left after the title bar. The base height of 10 is only a starting size.
		LinearLayout.LayoutParams container_scrollview_layout_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 10
		);
		container_scrollview_layout_params.weight = 2;
		scrollView.setId(21);
		scrollView.setLayoutParams(container_scrollview_layout_params);
		
		// container big
		LinearLayout container_big = new LinearLayout(context);
		
		LayoutParams params_big = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
		);
		
		container_big.setLayoutParams(params_big);
		container_big.setOrientation(LinearLayout.VERTICAL);
		container_big.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		// card container
		LinearLayout card_container = new LinearLayout(context);
		// At density 2 this is 596 x 408 px.
		LinearLayout.LayoutParams card_container_params = new LinearLayout.LayoutParams(
				dpToPx(298),
				dpToPx(204)
		);
		// Same 298 x 204 dp card size as the scan screen, with 20 dp above.
		card_container_params.setMargins(0, dpToPx(20), 0, 0);
		
		card_container.setLayoutParams(card_container_params);
		card_container.setOrientation(LinearLayout.VERTICAL);
		card_container.setGravity(Gravity.CENTER);
		
		// The RelativeLayout fills the card container, so its children share the 298 x 204 dp
		// area.
		RelativeLayout card = new RelativeLayout(context);
		card.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
		));
		
		ImageView imgView = new ImageView(context);
		// 280 x 185 dp image inset 9 dp from the left, right and top of the 298 x 204 card. The
		// border image covers the full card above it.
		RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
			dpToPx(280),
			dpToPx(185)
		);
		img_params.leftMargin = dpToPx(9);
		img_params.rightMargin = dpToPx(9);
		img_params.topMargin = dpToPx(9);
		imgView.setId(22);
		imgView.setLayoutParams(img_params);
		// FIT_XY stretches any bitmap to 280 x 185 dp without keeping its aspect ratio.
		imgView.setScaleType(ScaleType.FIT_XY);
		
		ImageView bordersView = new ImageView(context);
		RelativeLayout.LayoutParams borders_params = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT
		);
		// The border spans the whole card from its top-left corner.
		borders_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		borders_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bordersView.setLayoutParams(borders_params);
		bordersView.setScaleType(ScaleType.FIT_XY);
		bordersView.setImageBitmap(BitmapLoader.load("card_bordershadow"));
		
		// Card View to fill with a thin text
		TextView till_card = new TextView(context);
		
		RelativeLayout.LayoutParams paramText = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
		);
		// Uneven side margins: 10 dp on the left and 15 dp on the right.
		paramText.setMargins(dpToPx(10), 0, dpToPx(15), 0);
		paramText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramText.addRule(RelativeLayout.CENTER_VERTICAL);
		till_card.setLayoutParams(paramText);
		till_card.setId(23);
		till_card.setGravity(Gravity.CENTER);
		// Text size is in sp. The shadow is offset 1 px upward.
		till_card.setTextSize(20);
		till_card.setTextColor(0xFFFFFFFF);
		till_card.setShadowLayer(1, 0, -1, 0xff000000);
		till_card.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		// Masked placeholder; other code can replace it through id 23.
		till_card.setText("**** **** **** ****");
		
		// INVISIBLE, not GONE, so the card area keeps its 298 x 204 dp slot whether or not the
		// number row is shown.
		if(numberInputVisible) {
			imgView.setVisibility(View.INVISIBLE);
			bordersView.setVisibility(View.INVISIBLE);
			till_card.setVisibility(View.INVISIBLE);
		}
		
		// The add order sets the drawing order: image first, border over it, text on top.
		card.addView(imgView);
		card.addView(bordersView);
		card.addView(till_card);
		
		card_container.addView(card);
		container_big.addView(card_container);
		
		LinearLayout fields_container = new LinearLayout(context);
		// Height 0 with weight 1 lets the field block take whatever height is left under the card
		// in container_big.
		fields_container.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 0, 1.0F
		));
		fields_container.setGravity(Gravity.CENTER_HORIZONTAL);
		fields_container.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout rect = new LinearLayout(context);
		LinearLayout.LayoutParams rect_layout_params = new LinearLayout.LayoutParams(
			dpToPx(280), dpToPx(89)
		);
		// An 89 dp box holding the date and CVC rows. The number row, when present, sits above
		// this box and outside it.
		rect_layout_params.setMargins(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
		
		rect.setLayoutParams(rect_layout_params);
		// bg_champs is the shared background for both rows in rect.
		rect.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.load("bg_champs")));
		rect.setGravity(Gravity.CENTER);
		rect.setOrientation(LinearLayout.VERTICAL);
		
		// Number field (id 28) is in its own 47 dp row with its own background, added before rect
		// so it appears above it.
		if(numberInputVisible) {
			// Champ numero de carte
			LinearLayout horiz_zone_numero = new LinearLayout(context);
			horiz_zone_numero.setLayoutParams(new LinearLayout.LayoutParams(
				dpToPx(280),
				dpToPx(47)
			));
			horiz_zone_numero.setGravity(Gravity.CENTER);
			// The 15 dp side padding matches the date and CVC rows.
			horiz_zone_numero.setPadding(dpToPx(15), 0, dpToPx(15), 0);
			horiz_zone_numero.setBackgroundDrawable(new BitmapDrawable(
				BitmapLoader.load("bg_champs_single")
			));
			
			TextView lib_prompt_numero = new TextView(context);
			// The label is as wide as its text and 30 dp high, like the field beside it.
			lib_prompt_numero.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, dpToPx(30)
			));
			lib_prompt_numero.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			lib_prompt_numero.setTextColor(0xff444444);
			lib_prompt_numero.setText(LocalizedStrings.getInstance().get("Number"));
			lib_prompt_numero.setTextSize(16);
			
			EditText prompt_numero = new EditText(context);
			LinearLayout.LayoutParams prompt_numero_params = new LinearLayout.LayoutParams(
				dpToPx(280), dpToPx(30), 1
			);
			prompt_numero.setId(28);
			prompt_numero.setLayoutParams(prompt_numero_params);
			// One line with an end ellipsis keeps a long number from wrapping.
			prompt_numero.setMaxLines(1);
			prompt_numero.setEllipsize(TruncateAt.END);
			// Without its own background, the field shows only the row's bg_champs_single image.
			prompt_numero.setBackgroundDrawable(null);
			prompt_numero.setHint("**** **** **** ****");
			prompt_numero.setTextSize(16);
			prompt_numero.setPadding(0, 0, 0, 0);
			prompt_numero.setGravity(Gravity.CENTER);
			
			horiz_zone_numero.addView(lib_prompt_numero);
			horiz_zone_numero.addView(prompt_numero);
			
			// Added to fields_container before rect, so it sits above it.
			fields_container.addView(horiz_zone_numero);
		}
		
		// Champ date expiration
		LinearLayout horiz_zone_date = new LinearLayout(context);
		// Date and CVC rows each have weight 1 inside rect, so they share its 89 dp height evenly.
		horiz_zone_date.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F
		));
		// The date row itself can take focus, including in touch mode.
		horiz_zone_date.setFocusable(true);
		horiz_zone_date.setFocusableInTouchMode(true);
		horiz_zone_date.setGravity(Gravity.CENTER);
		horiz_zone_date.setPadding(dpToPx(15), 0, dpToPx(15), 0);
		
		TextView lib_prompt_date = new TextView(context);
		// The label's fixed 140 dp leaves the rest of the row to month, slash and year.
		lib_prompt_date.setLayoutParams(new LinearLayout.LayoutParams(
			dpToPx(140), dpToPx(30)
		));
		lib_prompt_date.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lib_prompt_date.setTextColor(0xff444444);
		lib_prompt_date.setText(LocalizedStrings.getInstance().get("Expiration date"));
		lib_prompt_date.setTextSize(16);
		
		EditText prompt_month = new EditText(context);
		// Month (id 25) and year (id 26) are 30 dp boxes with weight 1. The slash between them
		// also has weight 1, so extra row width is split three ways.
		LinearLayout.LayoutParams prompt_month_params = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30), 1);
		prompt_month.setId(25);
		prompt_month.setMaxLines(1);
		prompt_month.setLayoutParams(prompt_month_params);
		// The field has no own frame and shows the rect background behind it.
		prompt_month.setBackgroundDrawable(null);
		prompt_month.setHint("MM");
		prompt_month.setEllipsize(TruncateAt.END);
		prompt_month.setTextSize(16);
		prompt_month.setPadding(0, 0, 0, 0);
		prompt_month.setGravity(Gravity.CENTER);
		
		TextView slash = new TextView(context);
		// Width wraps the "/" and weight 1 gives it a third of the extra width.
		LinearLayout.LayoutParams prompt_slash_params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, dpToPx(30), 1
		);
		slash.setLayoutParams(prompt_slash_params);
		slash.setGravity(Gravity.CENTER);
		slash.setText("/");
		slash.setTextSize(16);
		slash.setTextColor(0xff444444);
		
		EditText prompt_year = new EditText(context);
		prompt_year.setId(26);
		LinearLayout.LayoutParams prompt_year_params = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30), 1);
		prompt_year.setLayoutParams(prompt_year_params);
		prompt_year.setBackgroundDrawable(null);
		prompt_year.setEllipsize(TruncateAt.END);
		prompt_year.setPadding(0, 0, 0, 0);
		prompt_year.setGravity(Gravity.CENTER);
		prompt_year.setMaxLines(1);
		prompt_year.setHint("YY");
		prompt_year.setTextSize(16);
		
		// Left to right: label, month, slash, year.
		horiz_zone_date.addView(lib_prompt_date);
		horiz_zone_date.addView(prompt_month);
		horiz_zone_date.addView(slash);
		horiz_zone_date.addView(prompt_year);
		
		rect.addView(horiz_zone_date);
		
		// Champ CVC
		LinearLayout horiz_zone_cvc = new LinearLayout(context);
		horiz_zone_cvc.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0F
		));
		horiz_zone_cvc.setGravity(Gravity.CENTER);
		horiz_zone_cvc.setPadding(dpToPx(15), 0, dpToPx(15), 0);
		
		TextView lib_prompt_cvc = new TextView(context);
		// Same 140 dp label width as the date row, so both fields start at the same x.
		LinearLayout.LayoutParams lib_prompt_cvc_params = new LinearLayout.LayoutParams(
				dpToPx(140), dpToPx(30)
		);
		lib_prompt_cvc.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lib_prompt_cvc.setLayoutParams(lib_prompt_cvc_params);
		lib_prompt_cvc.setTextColor(0xff444444);
		lib_prompt_cvc.setText(LocalizedStrings.getInstance().get("Cryptogram"));
		lib_prompt_cvc.setTextSize(16);
		
		EditText prompt_cvc = new EditText(context);
		// CVC box (id 27) is 110 dp with weight 1, beside a 140 dp label.
		LinearLayout.LayoutParams prompt_cvc_params = new LinearLayout.LayoutParams(dpToPx(110), dpToPx(30), 1);
		prompt_cvc.setId(27);
		prompt_cvc.setLayoutParams(prompt_cvc_params);
		prompt_cvc.setMaxLines(1);
		prompt_cvc.setEllipsize(TruncateAt.END);
		// Like the other fields, the frame comes from the rect background.
		prompt_cvc.setBackgroundDrawable(null);
		prompt_cvc.setGravity(Gravity.CENTER);
		prompt_cvc.setHint("***");
		prompt_cvc.setPadding(0, 0, 0, 0);
		prompt_cvc.setTextSize(16);
		
		horiz_zone_cvc.addView(lib_prompt_cvc);
		horiz_zone_cvc.addView(prompt_cvc);
		
		rect.addView(horiz_zone_cvc);
		
		// rect is added after any number row, so the number stays on top.
		fields_container.addView(rect);
		container_big.addView(fields_container);
		
		scrollView.addView(container_big);
		// The scroll view itself never takes focus, so focus stays on the fields or rows inside
		// it.
		scrollView.setFocusable(false);
		scrollView.setFocusableInTouchMode(false);
		
		// The scroll view is the root's first child; the bar is added after it.
		container.addView(scrollView);
		
		// Confirmation button height is 40 dp. Its margins and padding below are raw pixels.
		int titleSectionHeight = dpToPx(40);
		
		// Title section
		LinearLayout linearContainerTitle = new LinearLayout(context);
		// Title bar gradient runs from darker at the top to lighter at the bottom.
		GradientDrawable gd = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {0xffBBBBBB, 0xffDDDDDD}
		);
		
		// The bar is as high as the button plus its margins.
		LayoutParams linearContainerTitle_params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		linearContainerTitle.setLayoutParams(linearContainerTitle_params);
		linearContainerTitle.setBackgroundDrawable(gd);
		// The button sits at the right end of the bar, centred vertically.
		linearContainerTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		linearContainerTitle.setOrientation(LinearLayout.HORIZONTAL);
		
		Button next_button = new Button(context);
		// Width follows the localized "Confirmation" text and height is the fixed 40 dp.
		LinearLayout.LayoutParams next_button_params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, titleSectionHeight
		);
		next_button_params.setMargins(5, 5, 5, 5);
		next_button.setLayoutParams(next_button_params);
		next_button.setGravity(Gravity.CENTER);
		// Id 24 is where other code attaches the click and reads the button's tag.
		next_button.setId(24);
		next_button.setText(LocalizedStrings.getInstance().get("Confirmation"));
		next_button.setTextSize(14);
		// Raw 20 px side padding and 5 px bottom padding, so the text sits slightly above centre.
		next_button.setPadding(20, 0, 20, 5);
		
		linearContainerTitle.addView(next_button);
		
		// Added after the scroll view, so the confirmation bar sits below the scrolling form.
		container.addView(linearContainerTitle);
		return container;
	}
	
    // UTILITY FUNCTIONS
	private int dpToPx(float dp) {
		// Rounds to the nearest pixel: 9 dp at density 1.5 gives 13.5 + 0.5 = 14, and 30 dp at
		// 0.75 gives 22.5 + 0.5 = 23.
		float d = context.getResources().getDisplayMetrics().density; 
		return (int) (dp * d + 0.5);
	}

}
