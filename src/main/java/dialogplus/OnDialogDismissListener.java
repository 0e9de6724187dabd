/*
 * Callback that receives the DialogPlus instance when that dialog is dismissed.
 */
package dialogplus;

import com.orhanobut.dialogplus.DialogPlus;

public interface OnDialogDismissListener {
	void onDismiss(DialogPlus dialog);
}
