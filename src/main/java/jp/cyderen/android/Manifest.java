/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package jp.cyderen.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.cyderen.android.permission.C2D_MESSAGE";
    }
}
