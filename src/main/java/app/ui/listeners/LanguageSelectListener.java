/*
 * Handles a pick in the language dialog. The dialog is always dismissed first. Only when the
 * picked item's text differs from the current language is it saved under "KEY_LANGUAGE" in the
 * "Shai" preferences and applied through CommonUtils.changeLanguage with the activity. Picking the
 * current language only closes the dialog.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.talroren.liveshai.app.utils.CommonUtils;
import app.config.AppPreferences;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

public final class LanguageSelectListener implements OnItemClickListener {

	public final Activity activity;
	public final Context context;

	public LanguageSelectListener(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
		dialog.dismiss();
		if (!AppPreferences.getLanguage2(context).equals(item.toString())) {
			SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
			editor.putString("KEY_LANGUAGE", item.toString());
			editor.apply();
			CommonUtils.changeLanguage(context, item.toString(), activity, true);
		}
	}

}
