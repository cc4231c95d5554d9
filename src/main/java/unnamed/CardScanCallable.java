/*
 * Callable that runs the native engine's scanCard and returns its result unchanged, so the native
 * scan can be submitted as a task.
 */
package unnamed;

import java.util.concurrent.Callable;

import scanpay.it.engine.SPNativeEngine;

public final class CardScanCallable implements Callable {

	public CardScanCallable(){
	}

	@Override
	public final Object call() {
		return SPNativeEngine.scanCard();
	}

}
