package scanpay.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import scanpay.it.model.SPCreditCard;

import unnamed.CardFormController;
import unnamed.KeyboardScrollListener;
import unnamed.SPValidationViewFactory;

/**
 * Lets the user complete a card. In mode "payement" it chains to SPPaymentActivity. In any other
 * mode it returns the card directly.
 */
public class SPValidationActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private SPCreditCard creditCard;
	private CardFormController cardFields;
	private String mode;
	
	private View rootView;
    private View focusedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// << Lecture du mode de fonctionnement :
		this.mode = getIntent().getExtras().getString("mode");
		
		// << Lecture des données provenant de la page précédente :
		this.creditCard = (SPCreditCard) getIntent().getExtras().get("creditcard");

		SPValidationViewFactory viewFactory = new SPValidationViewFactory(this);
		// An empty card number selects the manual-entry form. onClick tests the same condition to
		// read the typed number.
		this.rootView = viewFactory.createForm(this.creditCard.getNumber().length() == 0); 
		this.setContentView(this.rootView);
		
		// Configuration des "fields" de la carte de crédit :
		this.cardFields =  new CardFormController(this.rootView.findViewById(20), this.creditCard);
		
		// Activation du bouton `avancer` :
		this.rootView.findViewById(24).setOnClickListener(this);
		
		// Surveillance des changements de mise en page de la vue 21 :
		View l = this.rootView.findViewById(21);
		l.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardScrollListener(this, l));		
		
		// Pré-remplissage du formulaire :
		((TextView) this.rootView.findViewById(23)).setText(this.creditCard.formatCardNumber());		
		((EditText)this.rootView.findViewById(25)).setText(this.creditCard.month);
		((EditText)this.rootView.findViewById(26)).setText(this.creditCard.year);
		((EditText)this.rootView.findViewById(27)).setOnFocusChangeListener(this);
		((EditText)this.rootView.findViewById(25)).setOnFocusChangeListener(this);
		((EditText)this.rootView.findViewById(26)).setOnFocusChangeListener(this);
		((ImageView)this.rootView.findViewById(22)).setImageBitmap(this.creditCard.image);
	}	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 2 must match the one passed at startActivityForResult. Any other result
	    // leaves this form open so the user can edit and retry.
	    if (requestCode == 2 && resultCode == RESULT_OK) {
	    	this.setResult(RESULT_OK, data);
	    	this.finish();
	    }
	}
	
	public void onClick(View v) {
		// Only a button tagged "enable" proceeds. Clicks with any other tag do nothing.
		if( !v.getTag().equals("enable") ) {
			
		} else {
			// Enregistrement des données saisies puis avancée vers la page suivante :
			if( this.creditCard.getNumber().length() == 0 ) {
				// A number already present is kept, and only an empty one is replaced by manual
				// input.
				this.creditCard.setNumber( this.cardFields.getManualNumber() );
			}
		
			// Month, year and pictogram are always overwritten from the fields, even when these
			// are empty.
			this.creditCard.month = this.cardFields.monthField.getText().toString();
			this.creditCard.year = this.cardFields.yearField.getText().toString();
			this.creditCard.pictogram = this.cardFields.securityField.getText().toString();

			// The comparison is exact, so callers must pass this spelling.
			if( this.mode.equals("payement") ) {
		    	/*
		    	 * Pour travailler en mode `payement`, on utilise la méthode
		    	 * `startActivityForResult()` qui nécessite l'implémentation de la méthode
		    	 * `onActivityResult()` qui sera appelée lorsque la deuxieme page
		    	 * se terminera.
		    	 */
			    Intent i = new Intent(this, SPPaymentActivity.class);
			    
			    i.putExtra("sporder", (Parcelable) getIntent().getExtras().getParcelable("sporder"));		    
			    i.putExtra("creditcard", this.creditCard);
			    this.startActivityForResult(i, 2);
			    
			} else {
			    Intent i = new Intent();
			    i.putExtra("creditcard", this.creditCard);
			    this.setResult(RESULT_OK, i);
			    this.finish();
			}
		}
	}

	/**
	 * Only focus gains are stored. The field stays recorded after it loses focus and is null until
	 * a first focus.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.focusedView = v;
        }
	}

	// Accès à la vue racine depuis le listener de mise en page :
	public static View getRootView(SPValidationActivity activity) {
		return activity.rootView;
	}

	// Accès au dernier champ ayant reçu le focus :
	public static View getFocusedView(SPValidationActivity activity) {
		return activity.focusedView;
	}
}
