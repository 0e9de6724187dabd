/*
 * Fixed dimension resource id for the dialog's default center margin, which must equal the app's
 * generated value.
 */
package dialogplus;

public final class DimenRes {

    public DimenRes() {
    }

    public static final int dialogplus_default_center_margin = 2131099820;
}
