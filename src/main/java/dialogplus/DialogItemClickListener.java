/*
 * Callback for an item click in a DialogPlus dialog; it receives the dialog, the item, its view
 * and an int.
 */
package dialogplus;

import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;

public interface DialogItemClickListener {

    public abstract void onItemClick(DialogPlus dialogplus, Object item, View v, int n);


}
