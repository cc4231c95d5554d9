/*
 * Wires the form's submit button and its month, year, security and optional number fields to one
 * CardFieldWatcher each; all watchers share one SPCreditCard and this controller. The watchers
 * call setFocus and validate as text changes. validate raises the security code limit to four
 * characters for American Express numbers, checks each watcher's isValidInput, and marks the
 * submit button enabled or disabled through its tag and text color. When the layout has no number
 * field, only the other three fields decide validity.
 */
package unnamed;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import scanpay.it.model.SPCreditCard;

public final class CardFormController {

	private View view;
	private Button submitButton;
	private SPCreditCard card;
	public EditText monthField;
	public EditText yearField;
	public EditText securityField;
	private EditText manualField;
	private CardFieldWatcher monthWatcher;
	private CardFieldWatcher yearWatcher;
	private CardFieldWatcher securityWatcher;
	private CardFieldWatcher manualWatcher;
	/**
	 * The field the user is on; watchers read it to choose the next field to focus.
	 */
	FocusField focus; 
	 
	public CardFormController(View view, SPCreditCard card){
		this.card = card;
		this.view = view;
		this.focus = FocusField.NOT_FOCUS;
		this.submitButton = (Button) this.view.findViewById(24);
		this.monthField = (EditText) this.view.findViewById(25);
		this.yearField = (EditText) this.view.findViewById(26);
		this.securityField = (EditText) this.view.findViewById(27);
		this.manualField = (EditText) this.view.findViewById(28);
		// Tags are set before the watchers are built because each watcher reads its field's tag in
		// its constructor.
		monthField.setTag("month");
		yearField.setTag("year");
		securityField.setTag("security");
		if(manualField != null){ 
			manualField.setTag("manual");
		}
		this.monthWatcher = new CardFieldWatcher(this.monthField, this, this.card);
		this.yearWatcher = new CardFieldWatcher(this.yearField, this, this.card);
		this.securityWatcher = new CardFieldWatcher(this.securityField, this, this.card);
		if(this.manualField != null){
			this.manualWatcher = new CardFieldWatcher(this.manualField, this, this.card);
		}
		this.monthField.addTextChangedListener(this.monthWatcher);
		this.yearField.addTextChangedListener(this.yearWatcher);
		this.securityField.addTextChangedListener(this.securityWatcher);
		if(this.manualField != null){
			this.manualField.addTextChangedListener(this.manualWatcher);
		}
		// setRawInputType changes only the keyboard type, not the field's key listener.
		this.monthField.setRawInputType(InputType.TYPE_CLASS_PHONE); 
		this.yearField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		this.securityField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		this.securityField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if(this.manualField != null){
			this.manualField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		}
		// The security code starts capped at three characters; validate swaps in a four-character
		// cap for American Express.
		InputFilter filters[] = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(3);
		this.securityField.setFilters(filters);
		this.updateButton(false);
	}

	private void updateButton(Boolean enabled){
		if(enabled){
			// Only the tag and text color change; the button view's enabled state is untouched.
			submitButton.setTag("enable"); 
			submitButton.setTextColor(Color.parseColor("#222222"));
		}else{
			submitButton.setTag("disable"); 
			submitButton.setTextColor(Color.parseColor("#999999"));
		}
	}

	public final String getManualNumber(){
		if(this.manualField != null){
			return this.manualField.getText().toString().replaceAll(" ", "");
		}
		// Returns null when the layout has no number field, and validate then treats the number as
		// not entered.
		return null;
	}

	public final Boolean validate(){
		InputFilter filters [] = securityField.getFilters();
		// Example: an American Express number in the field sets the cap to 4, while any other or
		// empty number sets it back to 3. The array taken from the field is edited in place and
		// set back.
		if(this.getManualNumber() != null && this.getManualNumber().length() > 0 && this.card.getType() == CardType.AMERICAN_EXPRESS && filters.length>0){
			filters [0] = new InputFilter.LengthFilter(4);
		}else if(filters.length>0){
			filters [0] = new InputFilter.LengthFilter(3);
		}
		this.securityField.setFilters(filters);
		Boolean valid = true;
		if(!monthWatcher.isValidInput() || !yearWatcher.isValidInput() || !securityWatcher.isValidInput()){
			valid = false;
		}
		// The number is checked only when the other three fields are already valid.
		if(this.manualField != null && valid){
			valid = manualWatcher.isValidInput();
		}
		if(valid){
			this.updateButton(true);
		}else{
			this.updateButton(false);
		}
		return valid;
	}

	/*
	 * Stores the given field as focused and requests focus on its view.
	 */
	public final void setFocus(FocusField focus){
		this.focus = focus;
		switch(this.focus){
		case MANUAL:
			manualField.requestFocus();
			break;
		case MONTH:
			monthField.requestFocus();
			break;
		case YEAR:
			yearField.requestFocus();
			break;
		case SECURITY_CODE:
			securityField.requestFocus();
			break;
		case NOT_FOCUS:
		default:
			break;
		}
	}

}
