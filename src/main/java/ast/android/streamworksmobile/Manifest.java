/*
 * Exposes the app's cloud-to-device message permission name as a compile-time string constant.
 */
package ast.android.streamworksmobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ast.android.streamworksmobile.permission.C2D_MESSAGE";
    }
}
