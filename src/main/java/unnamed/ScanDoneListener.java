/*
 * Single-method callback, onDone, whose notification carries no data.
 */
package unnamed;

public interface ScanDoneListener {

	public void onDone();
	
}
