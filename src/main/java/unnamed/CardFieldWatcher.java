/*
 * Watches one card form field, identified by the tag string its controller set, and keeps it
 * formatted and validated as the user types. For the number field it copies the digits into the
 * shared SPCreditCard, inserts or removes grouping spaces, and caps the length by card type; the
 * month and year fields are cut to two characters. After each change it colors the field green or
 * red according to isValidInput, moves the controller's focus to the next field when the input is
 * complete, and asks the controller to revalidate the whole form.
 */
package unnamed;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.widget.EditText;

import java.util.Date;

import scanpay.it.model.SPCreditCard;

public final class CardFieldWatcher implements TextWatcher {

	private CardFormController formController;
	private EditText field;
	private String tag;
	private SPCreditCard card;

	public CardFieldWatcher(EditText field, CardFormController formController, SPCreditCard card){
		this.card = card;
		this.field = field;
		// The tag is read once here, so the controller must set it before building the watcher; a
		// null tag would fail on the first equals call.
		this.tag = (String) this.field.getTag();
		this.formController = formController;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Each branch first sets the controller's focus to this field, so the switch further down
		// advances from the field being edited.
		if(tag.equals("manual")){
			formController.setFocus(FocusField.MANUAL);
			this.card.setNumber(this.field.getText().toString().replaceAll(" ", ""));
		}
		if(tag.equals("month")){
			formController.setFocus(FocusField.MONTH);
		}
		if(tag.equals("year")){
			formController.setFocus(FocusField.YEAR);
		}
		// The security field skips truncation, coloring and auto-advance; its length is capped by
		// the input filter the controller installs.
		if(tag.equals("security")){
			formController.setFocus(FocusField.SECURITY_CODE);
			formController.validate();
			return;
		}
		// Example: typing 123 into the month field cuts it back to 12 and places the cursor after
		// the second digit.
		if(s.toString().length() > 2 && !tag.equals("manual")){
			this.field.setText(this.field.getText().subSequence(0, 2));
			this.field.setSelection(2);
		}else if(tag.equals("manual") && s.toString().length() > 19 && card.getType() != CardType.AMERICAN_EXPRESS) {
			this.field.setText(this.field.getText().subSequence(0, 19));
			this.field.setSelection(19);
		}else if(tag.equals("manual") && s.toString().length() > 17 && card.getType() == CardType.AMERICAN_EXPRESS) {
			this.field.setText(this.field.getText().subSequence(0, 17));
			this.field.setSelection(17);
		}
		if(this.isValidInput()){
			this.field.setTextColor(Color.parseColor("#0db800"));
			// Move on to the next field once this one is complete.
			switch(formController.focus){
			case MANUAL:
				formController.setFocus(FocusField.MONTH);
				break;
			case MONTH:
				formController.setFocus(FocusField.YEAR);
				break;
			case YEAR:
				formController.setFocus(FocusField.SECURITY_CODE);
				break;
			default:
				break;
			}
		}else{
			this.field.setTextColor(Color.parseColor("#971f1f"));
		}
		formController.validate();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		if(tag.equals("manual")){
			this.card.setNumber(this.field.getText().toString().replaceAll(" ", ""));
		}
		// The nested conditions pick the grouping: a non-Amex number continues below with groups
		// of four, an Amex number is handled inside with 4-6-5 grouping, and every other field
		// returns at once.
		if(!(tag.equals("manual") && this.field.length() > 0 && this.card.getType() != CardType.AMERICAN_EXPRESS)){
			if(!(tag.equals("manual") && this.field.length() > 0 && this.card.getType() == CardType.AMERICAN_EXPRESS)){
				return;
			}
			// A space is appended when an insertion brings the length to 4 or 11, which gives text
			// like 1234 567890 12345.
			if(tag.equals("manual") && count != 0 && (field.length() == 4 || field.length() == 11) ){  
				field.setText(field.getText()+" ");
				field.setSelection(field.length());
			}
			String filtered =  field.getText().toString().replaceAll(" ", "");
			// On a deletion (count 0) that leaves 4 or 10 digits, the trailing character is
			// dropped; deleting the 1 from 1234 567890 1 leaves 1234 567890 without its dangling
			// space.
			if(tag.equals("manual") && count==0 && field.length()>0 && (filtered.length() == 4 || filtered.length() == 10)){
				field.setText(field.getText().subSequence(0, field.length()-1));
				field.setSelection(field.length());
			}
			return;
		}
		// A non-Amex number gets a space when an insertion brings the length to 4, 9 or 14, which
		// gives text like 1234 5678 9012 3456.
		if(tag.equals("manual") && count != 0 && (field.length() == 4 || field.length() == 9 || field.length() == 14) ){  
			field.setText(field.getText()+" ");
			field.setSelection(field.length());
		}
		String filtered =  field.getText().toString().replaceAll(" ", "");
		// A deletion that leaves a multiple of four digits drops the trailing character; deleting
		// the 9 from 1234 5678 9 leaves 1234 5678.
		if(tag.equals("manual") && count==0 && field.length()>0 && filtered.length() % 4 == 0){
			field.setText(field.getText().subSequence(0, field.length()-1));
			field.setSelection(field.length());
		}
	}

	public final Boolean isValidInput(){
		try{
			String text = this.field.getText().toString();
			if(tag.equals("month") && text.length()==2){
				if(Integer.parseInt(text) <= 12 && Integer.parseInt(text) > 0){
					return true;
				}
				return false;
			}
			// The year passes only from the current two-digit year up to four years later; if the
			// current year ends in N, the values N through N+4 pass.
			int year = Integer.parseInt(DateFormat.format("yy", new Date()).toString());
			if(tag.equals("year") && text.length()==2){
				if(Integer.parseInt(text) <= year + 4 && Integer.parseInt(text) >= year){
					return true;
				}
				return false;
			}
			if(tag.equals("security")){
				if(this.card.getType() == CardType.AMERICAN_EXPRESS && field.length() == 4){
					return true;
				}
				if(this.card.getType() != CardType.AMERICAN_EXPRESS && field.length() == 3){
					return true;
				}
				return false;
			}
			// Only a full-length number of 19 or 17 characters is checked, and the field text is
			// stored on the card before hasValidNumbers runs.
			if(tag.equals("manual") && (text.length()==19 || text.length()==17)){

				this.card.setNumber(field.getText().toString());
				if(card.hasValidNumbers()){
					return true;
				}
				return false;
			}
			return false;
		}catch(Exception e){
			return false;
		}

	}


}
