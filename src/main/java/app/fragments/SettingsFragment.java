/*
 * Builds the settings screen by wiring each row in onCreateView. Rows can toggle a preference,
 * open a bottom dialog, open a link, log in or out, or start a support chat. The two notification
 * rows flip boolean flags in the "Shai" preferences and show the new state in a status label, a
 * checkbox and a snackbar. The logout row depends on user status: hidden for VIP users, a login
 * dialog for registered users, and otherwise a confirmed logout that clears chat data and restarts
 * at StartActivity. The contact and video rows use listener classes that call back into this
 * fragment.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.StartActivity;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.services.ConnectXmpp;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import app.adapter.StringMapAdapter;
import app.auth.AuthenticationDialog;
import app.chat.store.ChatDatabaseHelper;
import app.chat.fragments.PrivateMessagingFragment;
import app.ui.listeners.LanguageSelectListener;
import app.config.AppConstants;
import app.config.AppPreferences;
import app.config.UserStatus;
import com.talroren.liveshai.app.utils.CommonUtils;

public class SettingsFragment extends Fragment {

	public TextView logoutText;
	public TextView notificationsStatus;
	public TextView messagesStatus;
	public android.widget.CheckBox notificationsCheck;
	public android.widget.CheckBox messagesCheck;
	public LinearLayout root;
	public FrameLayout notificationsFrame;
	public FrameLayout messagesFrame;
	public FrameLayout backgroundFrame;
	public FrameLayout languageFrame;
	public FrameLayout privacyFrame;
	public FrameLayout videoFrame;
	public FrameLayout logoutFrame;
	public FrameLayout contactFrame;
	public View notificationLine;
	public View videoLine;
	public View logoutLine;

	public SettingsFragment() {}

	/**
	 * Static entry used by SupportClickListener; forwards to openChat on the given fragment.
	 */
	public static void startChatWith(SettingsFragment fragment, String jId) {
		fragment.openChat(jId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_settings, container, false);

		root = view.findViewById(R.id.root_layout);
		notificationsFrame = view.findViewById(R.id.notifications_FrameLayout);
		privacyFrame = view.findViewById(R.id.privacy_policy_FrameLayout);
		logoutFrame = view.findViewById(R.id.logout_FrameLayout);
		notificationsStatus = view.findViewById(R.id.notifications_status_TextView);
		notificationsCheck = view.findViewById(R.id.notifications_checkBox);
		logoutText = view.findViewById(R.id.logout_textview);
		contactFrame = view.findViewById(R.id.contact_us_FrameLayout);
		videoFrame = view.findViewById(R.id.video_FrameLayout);
		videoLine = view.findViewById(R.id.video_line);
		backgroundFrame = view.findViewById(R.id.background_FrameLayout);
		languageFrame = view.findViewById(R.id.language_FrameLayout);
		messagesFrame = view.findViewById(R.id.message_notifications_FrameLayout);
		messagesStatus = view.findViewById(R.id.message_notifications_status_TextView);
		messagesCheck = view.findViewById(R.id.message_notifications_checkBox);
		notificationLine = view.findViewById(R.id.notification_line);
		logoutLine = view.findViewById(R.id.logout_line);
		view.findViewById(R.id.contact_us_line);

		// Label and checkbox start from the current preference; each tap then reads the flag again
		// and writes the opposite.
		if (getContext() != null) {
			if (AppPreferences.areNormalNotificationsEnabled(getContext())) {
				notificationsStatus.setText(getResources().getString(R.string.message_Enabled));
				notificationsCheck.setChecked(true);
			} else {
				notificationsStatus.setText(getResources().getString(R.string.message_Disabled));
				notificationsCheck.setChecked(false);
			}
			notificationsFrame.setOnClickListener(v -> {

				if (AppPreferences.areNormalNotificationsEnabled(getContext())) {
					// Writes false under KEY_NORMAL_NOTIFICATIONS; apply commits to memory at once
					// and writes to disk in the background.
					SharedPreferences.Editor editor = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
					editor.putBoolean("KEY_NORMAL_NOTIFICATIONS", false);
					editor.apply();
					notificationsStatus.setText(getResources().getString(R.string.message_Disabled));
					notificationsCheck.setChecked(false);
					String message = getResources().getString(R.string.message_Notifications_disabled);
					FragmentActivity activity = getActivity();
					// Snackbar is anchored on the root layout; duration 0 is Snackbar.LENGTH_LONG.
					Snackbar snackbar = Snackbar.make(root, message, 0);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
					TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
					snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
					snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
					snackbar.show();
				} else {
					SharedPreferences.Editor editor = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
					editor.putBoolean("KEY_NORMAL_NOTIFICATIONS", true);
					editor.apply();
					notificationsStatus.setText(getResources().getString(R.string.message_Enabled));
					notificationsCheck.setChecked(true);
					String message = getResources().getString(R.string.message_Notifications_enabled);
					FragmentActivity activity = getActivity();
					Snackbar snackbar = Snackbar.make(root, message, 0);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
					TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
					snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
					snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
					snackbar.show();
				}

			});
		}

		if (getContext() != null) {
			// After an update install, the message-notification row and its divider are hidden and
			// no click listener is attached.
			if (AppPreferences.isInstalledFromUpdate(getContext())) {
				messagesFrame.setVisibility(View.GONE);
				notificationLine.setVisibility(View.GONE);
			} else {
				if (AppPreferences.areMessageNotificationsEnabled(getContext())) {
					messagesStatus.setText(getResources().getString(R.string.message_Enabled));
					messagesCheck.setChecked(true);
				} else {
					messagesStatus.setText(getResources().getString(R.string.message_Disabled));
					messagesCheck.setChecked(false);
				}
				// Same toggle pattern as the normal-notification row, using
				// KEY_MESSAGES_NOTIFICATIONS.
				messagesFrame.setOnClickListener(v -> {

					if (AppPreferences.areMessageNotificationsEnabled(getContext())) {
						SharedPreferences.Editor editor = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
						editor.putBoolean("KEY_MESSAGES_NOTIFICATIONS", false);
						editor.apply();
						messagesStatus.setText(getResources().getString(R.string.message_Disabled));
						messagesCheck.setChecked(false);
						String message = getResources().getString(R.string.message_Notifications_disabled);
						FragmentActivity activity = getActivity();
						Snackbar snackbar = Snackbar.make(root, message, 0);
						View snackbarView = snackbar.getView();
						snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
						TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
						snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
						snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
						snackbar.show();
					} else {
						SharedPreferences.Editor editor = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
						editor.putBoolean("KEY_MESSAGES_NOTIFICATIONS", true);
						editor.apply();
						messagesStatus.setText(getResources().getString(R.string.message_Enabled));
						messagesCheck.setChecked(true);
						String message = getResources().getString(R.string.message_Notifications_enabled);
						FragmentActivity activity = getActivity();
						Snackbar snackbar = Snackbar.make(root, message, 0);
						View snackbarView = snackbar.getView();
						snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
						TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
						snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
						snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
						snackbar.show();
					}

				});
			}
		}

		// Opens a bottom dialog with three background choices; each passes the dialog and the
		// tapped view to a CommonUtils helper. Without a context the tap does nothing.
		backgroundFrame.setOnClickListener(v -> {

			final Context context = getContext();
			if (context != null) {
				final DialogPlusBuilder builder = DialogPlus.newDialog(context);
				builder.setContentHolder(new ViewHolder(R.layout.dialog_background_options));
				builder.setExpanded(false);
				builder.setGravity(Gravity.BOTTOM);

				final DialogPlus dialog = builder.create();
				View view1 = dialog.getHolderView();
				TextView galleryText = view1.findViewById(R.id.gallery_textView);
				TextView colorText = view1.findViewById(R.id.color_textView);
				TextView defaultText = view1.findViewById(R.id.default_textView);
				galleryText.setOnClickListener(v2 -> CommonUtils.pickFromGallery(dialog, v2));
				colorText.setOnClickListener(v2 -> CommonUtils.pickFromColor(dialog, context, v2));
				defaultText.setOnClickListener(v2 -> CommonUtils.useDefaultBackground(dialog, context, v2));

				dialog.show();
			}

		});

		// Bottom dialog listing AppConstants.languageCodes; LanguageSelectListener saves and
		// applies a pick only when it differs from the current language.
		languageFrame.setOnClickListener(v -> {

			final Context context = getContext();
			final Activity activity = getActivity();
			final StringMapAdapter adapter = new StringMapAdapter(context, R.layout.item_language, AppConstants.languageCodes);
			final DialogPlusBuilder builder = DialogPlus.newDialog(context);
			builder.setAdapter(adapter);
			builder.setOnItemClickListener(new LanguageSelectListener(context, activity));
			builder.setExpanded(false);
			builder.setGravity(Gravity.BOTTOM);
			builder.setPadding(0, 0, 0, 0);

			builder.create().show();

		});

		// Opens the fixed privacy-policy page through CommonUtils.openUrl.
		privacyFrame.setOnClickListener(v -> CommonUtils.openUrl(getContext(), "http://apps.example/PrivacyPolicy/privacypolicy.htm"));

		if (getContext() != null) {
			// VIP users get no logout row; it and its divider are hidden.
			if (UserStatus.isVip(getContext())) {
				logoutFrame.setVisibility(View.GONE);
				logoutLine.setVisibility(View.GONE);
			} else {
				// For registered users the row's label switches to the login text, and a tap opens
				// the authentication dialog instead of the logout confirmation.
				if (UserStatus.isRegistered(getContext())) {
					logoutText.setText(getResources().getString(R.string.button_login));
				}
				logoutFrame.setOnClickListener((v) -> {
					if (UserStatus.isRegistered(getContext())) {
						final AuthenticationDialog dialog = AuthenticationDialog.newInstance(getContext(), true);
						dialog.show(getActivity().getFragmentManager(), SettingsFragment.class.getSimpleName());
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
						alertDialogBuilder.setTitle(R.string.message_logout);
						alertDialogBuilder.setMessage(R.string.message_logout_confirm);
						alertDialogBuilder.setIcon(R.drawable.ic_alert_black_24dp);
						// On confirm: disconnect chat, remove four keys from XMPP_USER_PREF,
						// delete the chat database, then restart at StartActivity.
						alertDialogBuilder.setPositiveButton(R.string.message_ok, (dialogInterface, which) -> {
							Context context = getContext();
							ConnectXmpp.disconnectConnection(context);
							SharedPreferences preferences = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
							// Each key is removed in its own edit and apply.
							preferences.edit().remove("KEY_LOGGED_IN").apply();
							preferences.edit().remove("KEY_USER_INFO").apply();
							preferences.edit().remove("KEY_MESSAGES_QUEUE").apply();
							preferences.edit().remove("KEY_BLOCK_LIST").apply();
							final ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
							// The database is deleted by name through the helper's context.
							helper.context.deleteDatabase("Chat_Database");
							Context context1 = getContext();
							Activity activity = getActivity();
							// Restart only while still attached; finishing the current activity
							// keeps Back from returning to it after logout.
							if (context1 != null && activity != null) {
								context1.startActivity(new Intent(context1, StartActivity.class));
								activity.finish();
							}
						});
						alertDialogBuilder.setNegativeButton(R.string.message_cancel, null);
						alertDialogBuilder.show();
					}
				});
			}
		}

		if (getContext() != null) {
			// The contact row opens the support chat through SupportClickListener.
			contactFrame.setOnClickListener(new SupportClickListener(this));
		}

		if (getContext() != null) {
			// The video row is hidden, along with its divider, when no video URL is configured.
			// Otherwise, clicking it opens that URL.
			if (CommonUtils.isEmpty(AppPreferences.getSettings(getContext()).getTutorialVideo())) {
				videoFrame.setVisibility(View.GONE);
				videoLine.setVisibility(View.GONE);
			} else {
				videoFrame.setOnClickListener(new VideoClickListener(this));
			}
		}

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getContext() != null) {
			// Set on every resume so the settings title returns after a chat fragment is popped.
			HomeActivity.instance.setActionBarTitle(getContext().getResources().getString(R.string.drawer_item_Settings));
		}
	}

	/**
	 * Opens a private chat with the given JID, using the support-team name as the display name.
	 * The friend is passed as UserModel JSON under "ATTR_FRIEND", together with an "activity"
	 * marker.
	 */
	public final void openChat(String jId) {

		Fragment fragment = new PrivateMessagingFragment();
		Bundle bundle = new Bundle();
		UserModel model = new UserModel(jId, getContext().getResources().getString(R.string.message_support_team), "m");
		bundle.putString("ATTR_FRIEND", UserModel.toJson(model));
		bundle.putString("activity", "ACTIVITY_CHAT");
		fragment.setArguments(bundle);
		if (getActivity() != null) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			// The chat is added on top of settings rather than replacing it, and the back-stack
			// entry lets Back remove the chat and show settings again.
			transaction.add(R.id.flContent, fragment);
			transaction.addToBackStack(SettingsFragment.class.getSimpleName());
			transaction.commit();
		}

	}

}
