/*
 * DialogPlus dismiss listener that ignores the dismissal; WebViewProgressClient takes one in its
 * constructor.
 */
package app.ui.listeners;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

public final class NoOpDialogCallback implements OnDismissListener {

	@Override
	public void onDismiss(DialogPlus dialog) {}

}
