/*
 * Fixed layout resource ids for the dialog's container, grid, list and custom-view layouts,
 * matching the app's generated values.
 */
package dialogplus;

public final class LayoutRes {

    public static final int base_container = 2131427372;
    public static final int dialog_grid = 2131427401;
    public static final int dialog_list = 2131427402;
    public static final int dialog_view = 2131427410; //custom

    public LayoutRes() {
    }
}
