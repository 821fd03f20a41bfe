package ecom.fennelin.mads.offerwall;

public interface EarnPointsListener {

    /**
     * Call this when users gets point
     * 
     * @param points The user gets points
     */
    void onEarnPoints(int points);

}
