/*
 * Fixed view ids for the dialog layouts' containers and list, used by the holders with
 * findViewById. Each must equal the generated id of the matching view.
 */
package dialogplus;

public final class IdRes {

    public static final int dialogplus_content_container = 2131230944;
    public static final int dialogplus_footer_container = 2131230945;
    public static final int dialogplus_header_container = 2131230946;
    public static final int dialogplus_list = 2131230947; //listview
    public static final int dialogplus_outmost_container = 2131230948;
    public static final int dialogplus_view_container = 2131230949; //custom view

}
