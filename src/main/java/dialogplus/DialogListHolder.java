/*
 * Joins the local holder contract with DialogPlus's HolderAdapter, for holders backed by an
 * adapter list.
 */
package dialogplus;

import com.orhanobut.dialogplus.HolderAdapter;

public interface DialogListHolder extends DialogViewHolder, HolderAdapter {

}
