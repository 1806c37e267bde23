/*
 * Callback that showSdCardDialog runs after the user taps continue.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

public interface OnContinueListener {
    void onContinue();
}
