/*
 * Fixed color resource ids for the dialog overlay and card shadow, which must equal the app's
 * generated values.
 */
package dialogplus;

public final class ColorRes {
    public ColorRes() {
    }
    public static final int dialogplus_black_overlay = 2131034252;
    public static final int dialogplus_card_shadow = 2131034253;
}
