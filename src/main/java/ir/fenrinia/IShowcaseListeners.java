package ir.fenrinia;

/**
 * Interface that defines sequential display listeners
 */
public interface IShowcaseListeners {

    /**
     * This is fired when current showcase is shown
     */
    void onShowcaseDisplayed(mCase mCase);

    /**
     * This is fired when current showcase is dismissed
     */
    void onShowcaseDismissed(mCase mCase);

    /**
     * Informs that a showcase was detached.
     */
    interface IDetachedListener {
        /**
         * wasDismissed tells whether the showcase had been dismissed when it was detached.
         */
        void onShowcaseDetached(mCase mCase, boolean wasDismissed);
    }
}
