/*
 * Checked exception holding only a message, used for non-fatal crash reports.
 */
package jp.cyderen.android;

/**
 * 継続可能な例外
 */
public class CyderenNonFatalException extends Exception {
    public CyderenNonFatalException(String msg) {
        super(msg);
    }
}
