/*
 * Builds a confirmation screen in code from the "sporder" and "creditcard" intent extras, showing
 * the order description, the amount, the card's type image with its masked number, and a confirm
 * button. Both extras must be present, since onCreate dereferences each without a null check.
 * Pressing confirm sends the same card back with RESULT_OK and closes the screen. In "payement"
 * mode, SPValidationActivity starts this screen with request code 2 and passes a RESULT_OK result
 * on to its own caller.
 */
package scanpay.it;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;

import unnamed.BitmapLoader;
import unnamed.LocalizedStrings;
import unnamed.SPPaymentViewFactory;

public class SPPaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and read again in onClick to build the result, so one card object passes
	 * through the screen unchanged.
	 */
	private SPCreditCard creditCard;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass call must come first so the activity is initialised before any views are
		// built or attached.
		super.onCreate(savedInstanceState);

		SPPaymentViewFactory viewFactory = new SPPaymentViewFactory(this);
		
		// << Lecture de la commande :
		SPOrder sporder = getIntent().getExtras().getParcelable("sporder");
		
		// << Lecture des données provenant de la page précédente :
		this.creditCard = (SPCreditCard) getIntent().getExtras().get("creditcard");

		// Construction du formulaire de confirmation :
		LinearLayout root = new LinearLayout(viewFactory.context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setBackgroundColor(Color.parseColor("#F3F3F3"));
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);

		// Description de la commande :
		TextView descriptionView = new TextView(viewFactory.context);
		descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		descriptionView.setGravity(Gravity.CENTER);
		descriptionView.setTextColor(Color.GRAY);
		// A null description shows empty text instead of failing, so the first line of the screen
		// can be blank.
		descriptionView.setText(sporder.description != null ? sporder.description : "");
		descriptionView.setTextSize(16.0F);

		// Cadre contenant le montant et la carte :
		LinearLayout cardFrame = new LinearLayout(viewFactory.context);
		// dpToPx converts the 280×89 dp frame into pixels, so the frame keeps the same physical
		// size on screens of different densities.
		LinearLayout.LayoutParams cardFrameParams = new LinearLayout.LayoutParams(viewFactory.dpToPx(280.0F), viewFactory.dpToPx(89.0F));
		cardFrameParams.setMargins(viewFactory.dpToPx(20.0F), viewFactory.dpToPx(20.0F), viewFactory.dpToPx(20.0F), viewFactory.dpToPx(20.0F));
		cardFrame.setLayoutParams(cardFrameParams);
		cardFrame.setGravity(Gravity.CENTER);
		cardFrame.setOrientation(LinearLayout.VERTICAL);
		cardFrame.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.load("bg_champs")));

		// Montant à payer :
		TextView priceView = new TextView(viewFactory.context);
		// The price and the card row both have weight 1.0, so they split the frame's leftover
		// height equally.
		priceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		priceView.setGravity(Gravity.CENTER);
		priceView.setTextColor(Color.BLACK);
		// Double.toString writes an amount of 10 as "10.0" and 12.5 as "12.5", after the localized
		// "Price to pay " label.
		priceView.setText(LocalizedStrings.getInstance().get("Price to pay ")
				+ Double.toString(sporder.amount.doubleValue()) + " \u201a\u00c7\u00a8");
		priceView.setTextSize(16.0F);

		// Ligne contenant le logo et le numéro masqué de la carte :
		LinearLayout cardRow = new LinearLayout(viewFactory.context);
		cardRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		cardRow.setGravity(Gravity.CENTER);
		cardRow.setOrientation(LinearLayout.HORIZONTAL);

		ImageView cardTypeView = new ImageView(viewFactory.context);
		cardTypeView.setId(32);
		LinearLayout.LayoutParams cardTypeParams = new LinearLayout.LayoutParams(viewFactory.dpToPx(32.0F), viewFactory.dpToPx(26.0F));
		// This right margin of 10 is in raw pixels, unlike the other sizes, which go through
		// dpToPx.
		cardTypeParams.setMargins(0, 0, 10, 0);
		cardTypeView.setLayoutParams(cardTypeParams);
		// With no type name, the image stays empty but still takes up its 32×26 dp slot, so the
		// number does not shift.
		if (this.creditCard.getImageTypeName() != null) {
			cardTypeView.setImageBitmap(BitmapLoader.load(this.creditCard.getImageTypeName()));
		}

		TextView cardNumberView = new TextView(viewFactory.context);
		cardNumberView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		cardNumberView.setId(30);
		cardNumberView.setText(this.creditCard.getHiddenNumbersCard());
		cardNumberView.setTextColor(Color.DKGRAY);
		cardNumberView.setGravity(Gravity.CENTER);
		cardNumberView.setTextSize(16.0F);

		// Bouton `confirmation` :
		Button confirmButton = new Button(viewFactory.context);
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(viewFactory.dpToPx(280.0F), viewFactory.dpToPx(45.0F)));
		// onCreate finds the button again by id 31 to attach the click listener, so this value and
		// that lookup must stay the same.
		confirmButton.setId(31);
		confirmButton.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.load("button_confirm")));
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setText(LocalizedStrings.getInstance().get("Confirmation"));
		confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
		confirmButton.setTextSize(18.0F);
		confirmButton.setShadowLayer(1.0F, 0.0F, 1.0F, Color.BLACK);
		confirmButton.setTypeface(null, Typeface.BOLD);

		// The order of the addView calls sets the visual order: logo before number, price above
		// the card row, then description, frame and button from top to bottom.
		cardRow.addView(cardTypeView);
		cardRow.addView(cardNumberView);
		cardFrame.addView(priceView);
		cardFrame.addView(cardRow);
		root.addView(descriptionView);
		root.addView(cardFrame);
		root.addView(confirmButton);

		// The root is kept in a field so the button can be looked up again after setContentView.
		this.rootView = root;
		this.setContentView(this.rootView);
	
		// Activation du bouton `confirmation` :
		this.rootView.findViewById(31).setOnClickListener(this);
	}

	/**
	 * Only the confirm button has this listener, so v is not checked.
	 */
	public void onClick(View v) {
		// Ajout des données de la carte de crédit à une `Intent` puis la
		// renvoie à la page appelante :
	    Intent i = new Intent();
	    i.putExtra("creditcard", this.creditCard);
	    this.setResult(RESULT_OK, i);
	    this.finish();
	};
}
