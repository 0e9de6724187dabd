/*
 * Fixed animation resource ids for the dialog's fade and slide enter and exit effects. Each must
 * equal the value generated for the app's matching resource.
 */
package dialogplus;

public final class AnimRes {

    public static final int fade_in_center = 2130772001;
    public static final int fade_out_center = 2130772003;
    public static final int slide_in_bottom = 2130772018;
    public static final int slide_in_top = 2130772019;
    public static final int slide_out_bottom = 2130772020;
    public static final int slide_out_top = 2130772021;

    public AnimRes() {
    }
}
