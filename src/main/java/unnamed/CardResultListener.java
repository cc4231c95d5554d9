/*
 * Callback that receives a credit card together with the RequestResult of a request.
 */
package unnamed;

import scanpay.it.model.SPCreditCard;

public interface CardResultListener {

	public void onCardResult(SPCreditCard creditCard, RequestResult result);
	
}
