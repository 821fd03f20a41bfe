package ecom.fennelin.mads.offerwall.currency;

/**
 * Receives the new stored total after each successful points write.
 */
public interface PointsChangeListener {
	/**
	 * the call back method 
	 * @param newPoints the latest points
	 */
	public void onPointsChanged(int newPoints);
}
