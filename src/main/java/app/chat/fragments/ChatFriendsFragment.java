/*
 * Shows the user's private conversations as a list loaded from the local chat database. It keeps
 * each friend's online flag current from event-bus status events, and opens a
 * PrivateMessagingFragment over the list when a row or a search suggestion is picked. onResume
 * reads the "activity" argument to choose the container and menu, then reloads the dialogs and
 * search names and asks ConnectXmpp for friend status. The bus subscription lives between onStart
 * and onStop. The dialogs field is the list shared by search, status updates and reload, while
 * friendStatus holds the last status so it can be reapplied after a new message changes the list.
 * A long press opens a bottom sheet for delete, mute, block and report.
 */
package app.chat.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.chat.model.DialogModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.BlockEvent;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.model.event.FriendOnlineStatus;
import com.talroren.liveshai.chat.model.event.FriendsStatus;
import com.talroren.liveshai.chat.model.event.UpdateDialog;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.stfalcon.chatkit.dialogs.DialogsList;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.chat.list.DialogViewHolder;
import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.net.tasks.ReportTask;
import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatFriendsFragment extends Fragment implements DialogsListAdapter.OnDialogClickListener<DialogModel>, DialogsListAdapter.OnDialogLongClickListener<DialogModel> {

    public DialogsList dialogsList;
    public DialogsListAdapter<DialogModel> dialogsAdapter;

    /**
     * Container that openPrivateChat adds the chat into. It stays -1 until onResume sees an
     * "activity" argument, and while it is -1 no chat is opened.
     */
    public int contentContainerId = -1;
    /**
     * Loaded from the database in onResume. Search lookup and updateOnlineStatus walk it, taking
     * the first user of each dialog as the friend.
     */
    public ArrayList<DialogModel> dialogs;
    /**
     * Last bottom sheet built by a long press. The back-key handler dismisses it first if it is
     * still showing.
     */
    public DialogPlus dialogPopup;

    public TextView startConversationText;

    /**
     * Backs friendNamesAdapter, so it is cleared and refilled in place rather than replaced.
     */
    public List<String> friendNames;
    public ArrayAdapter<String> friendNamesAdapter;
    //Identify activity name
    public String activityName = null;

    /**
     * Last FriendsStatus received while resumed. It is reapplied after each UpdateDialog and reset
     * to null in onPause so a stale list is not reused.
     */
    public FriendsStatus friendStatus = null;

    public ChatFriendsFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu holds the search action handled in onOptionsItemSelected. It only shows once
        // onResume calls setHasOptionsMenu(true) for the home host.
        inflater.inflate(R.menu.fragment_chat_friends_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_select_private_user, container, false);
        // friendNames is filled in onResume from dialogs. The search click looks the picked name
        // up in dialogs.
        friendNames = new ArrayList<>();
        if (getContext() != null) {
            // The adapter wraps friendNames itself, so refills of that list show up after
            // notifyDataSetChanged.
            friendNamesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, friendNames);
        }
        dialogsList = view.findViewById(R.id.dialogsList);
        dialogsAdapter = new DialogsListAdapter<>(R.layout.item_custom_dialog_view_holder,
                DialogViewHolder.class,
                (imageView, url, payload) -> {
                    if (getActivity() != null && url != null) {
                        SQLiteOpenHelper db = new ChatDatabaseHelper(getContext());
                        // The base name drops folders and extension, e.g. a url ending in
                        // "/avatars/42.jpg" gives "42".
                        String friendId = FilenameUtils.getBaseName(url);
                        AppLogger.logger.log("xmpp: userId = %s", friendId);

                        RequestBuilder<Drawable> request = Glide.with(getActivity()).asDrawable();
                        // Set the image source to load
                        request = request.load(url);
                        // A signature of the current time makes every bind a new cache key, so
                        // Glide fetches the avatar again instead of serving a cached copy.
                        RequestBuilder<Drawable> signedRequest = request.signature(
                                new ObjectKey(String.valueOf(System.currentTimeMillis())));
                        Context context = getContext();
                        // Fallback built from the id alone, kept when the query finds no row or
                        // throws.
                        UserModel friend = new UserModel(friendId);
                        try {
                            SQLiteDatabase database = db.getReadableDatabase();
                            Cursor cursor = database.rawQuery("SELECT  * FROM friends WHERE friend_id=?",
                                    new String[]{friendId});
                            // Only the first matching row is read, and columns 1 to 3 feed the
                            // UserModel constructor.
                            cursor.moveToFirst();
                            if (cursor.getCount() > 0) {
                                friend = new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                            }
                            cursor.close();
                            database.close();
                        } catch (Exception e) {
                            AppLogger.logger.log("xmpp: DBHelper: getFriendByID: error = %s", e.getMessage());
                        }
                        // Placeholder options come from the friend id and gender icon, so a friend
                        // missing from the table still gets one from the fallback model.
                        RequestBuilder<Drawable> placeholderRequest = signedRequest.apply(CommonUtils.buildImageOptions(context, friendId, friend.getGenderIcon()));
                        // The listener saves the loaded bitmap under friendId once Glide delivers
                        // it.
                        FriendAvatarListener listener = new FriendAvatarListener(ChatFriendsFragment.this, friendId);
                        placeholderRequest = placeholderRequest.listener(listener);
                        placeholderRequest.into(imageView);
                    }
                });
        // Taps and long presses come back to this fragment's onDialogClick and onDialogLongClick.
        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);
        startConversationText = view.findViewById(R.id.startConversationTextView);
        return view;
    }

    /**
     * EventBus delivers on the posting thread by default, so list changes are moved to the UI
     * thread.
     */
    @Subscribe
    public void onMessageEvent(FriendsStatus event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Kept so onMessageEvent(UpdateDialog) can reapply it after re-sorting.
                friendStatus = event;
                updateOnlineStatus(event.getModelList());
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The listeners are set on the SearchView each time the search item is selected,
            // replacing the earlier ones.
            SearchView searchView = (SearchView) item.getActionView();
            SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
            searchText.setTextColor(Color.WHITE);
            searchText.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            // Suggestions come from friendNames as filled in the last onResume.
            searchText.setAdapter(friendNamesAdapter);
            searchText.setOnItemClickListener((parent, view, position, id) -> {
                String result = (String) parent.getItemAtPosition(position);
                CommonUtils.hideKeyboard(getActivity());
                HomeActivity.instance.collapseToolbar();
                // dialogs may have been re-sorted, grown or shortened since friendNames was filled,
                // so the picked name is looked up in dialogs as they are now.
                for (DialogModel dialog : dialogs) {
                    // Matches by display name, so with two friends of the same name the first
                    // dialog in the current order is opened.
                    if (result.equals(dialog.getUsers().get(0).getName())) {
                        openPrivateChat(UserModel.toJson(dialog.getUsers().get(0)), dialog.isOnline());
                        break;
                    }
                }
            });
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the search box collapses the home toolbar again.
                    if (!searchText.isFocused()) {
                        HomeActivity.instance.collapseToolbar();
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false on submit and change leaves those to the SearchView's
                    // default behaviour. Suggestions come from the autocomplete adapter.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        // Other items belong to the chat opened above this list (PrivateMessagingFragment's menu).
        if (item.getItemId() != R.id.action_search) return false;
        return true;
    }

    @Override
    public void onPause() {
        // Status is dropped and the roster listener removed while paused. onResume asks for fresh
        // status through checkInternetConnection.
        friendStatus = null;
        ConnectXmpp.removeRosterListener(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            Bundle bundle = getArguments();
            // Without an "activity" argument, activityName and contentContainerId keep their
            // earlier values, which start as null and -1, so chats cannot be opened.
            if (bundle != null && bundle.getString("activity") != null) {
                activityName = bundle.getString("activity");
                // The home host gets the title, the search menu and the flContent container. Any
                // other value uses chat_frame without a menu.
                if (activityName.equals("ACTIVITY_HOME")) {
                    HomeActivity.instance.setActionBarTitle(getContext().getResources().getString(R.string.fragment_private_chat));
                    setHasOptionsMenu(true);
                    contentContainerId = R.id.flContent;
                } else {
                    // ShowActivity hosts this list too; only LiveActivity shows the title.
                    if (getActivity() instanceof LiveActivity)
                        ((LiveActivity) getActivity()).setTitleText(getContext().getResources().getString(R.string.fragment_private_chat));
                    setHasOptionsMenu(false);
                    contentContainerId = R.id.chat_frame;
                }
            }

            try {
                ChatDatabaseHelper db = new ChatDatabaseHelper(getContext());
                // Reloaded on every resume, so deletions, mutes and new messages made while away
                // show up.
                dialogs = db.getDialogs();
                dialogsAdapter.setItems(dialogs);
                // Sorting changes the adapter's order; the search names below are taken from
                // dialogs.
                dialogsAdapter.sortByLastMessageDate();

                // The hint is only made visible here. onMessageEvent(UpdateDialog) hides it when a
                // conversation arrives.
                if (dialogs == null || dialogs.isEmpty()) {
                    startConversationText.setVisibility(View.VISIBLE);
                }

                dialogsList.setAdapter(dialogsAdapter);
                // Asks ConnectXmpp for friend status and warns with a toast when offline.
                checkInternetConnection();

                //Names for friends search bar
                friendNames.clear();
                // A null dialogs list fails here and ends in the catch, leaving the names empty.
                for (int i = 0; i < dialogs.size(); i++) {
                    friendNames.add(dialogs.get(i).getUsers().get(0).getName());
                }
                friendNamesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                AppLogger.logger.log("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", e.getMessage());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so events sent while stopped do not reach this
        // fragment.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDialogLongClick(final DialogModel model) {
        if (getContext() != null && getActivity() != null) {
            // The bottom sheet offers delete, mute, block and report for the pressed dialog. Each
            // action dismisses the sheet.
            DialogPlusBuilder builder = DialogPlus.newDialog(getActivity());
            builder.setContentHolder(new ViewHolder(R.layout.dialog_friend_dialog_click));
            builder.setExpanded(false);
            builder.setGravity(Gravity.BOTTOM);
            dialogPopup = builder.create();
            View dialogView = dialogPopup.getHolderView();

            TextView deleteDialogTextView = dialogView.findViewById(R.id.delete_dialog_textView);
            deleteDialogTextView.setOnClickListener(view12 -> {
                dialogPopup.dismiss();
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getContext());
                confirmBuilder.setTitle(R.string.message_delete_conversation);
                confirmBuilder.setMessage(R.string.message_delete_conversation_confirm);
                confirmBuilder.setIcon(R.drawable.ic_delete_black_24dp);
                confirmBuilder.setPositiveButton(R.string.message_ok, (dialogInterface, i) -> {
                    // Delete removes the friend from the database and the row from the adapter by
                    // dialog id, then hands the friend JSON to ConnectXmpp.
                    ChatDatabaseHelper db = new ChatDatabaseHelper(getContext());
                    db.deleteFriend(model.getUsers().get(0));
                    dialogsAdapter.deleteById(model.getId());
                    ConnectXmpp.deleteFriend(getContext(), UserModel.toJson(model.getUsers().get(0)));
                });
                confirmBuilder.setNegativeButton(R.string.message_cancel, null);
                confirmBuilder.show();
            });

            TextView stopNotificationsDialogTextView = dialogView.findViewById(R.id.mute_dialog_textView);
            // The mute state is the string "0" or "1". The label shows what a tap will do, so an
            // unmuted dialog offers to stop notifications.
            if (model.getIsMuted().equals("0")) {
                stopNotificationsDialogTextView.setText(getResources().getString(R.string.message_stop_Notifications));
                Drawable img = getContext().getResources().getDrawable(R.drawable.ic_bell_off_black_24dp);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                // API 17 and up uses the start-relative drawable, so the icon follows
                // right-to-left layouts. Older versions get the drawable with the bounds set
                // above.
                if (Build.VERSION.SDK_INT >= 17)
                    stopNotificationsDialogTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_off_black_24dp, 0, 0, 0);
                else
                    stopNotificationsDialogTextView.setCompoundDrawables(img, null, null, null);
            } else {
                stopNotificationsDialogTextView.setText(getResources().getString(R.string.message_enable_Notifications));
                Drawable img = getContext().getResources().getDrawable(R.drawable.ic_bell_ring_black_24dp);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                if (Build.VERSION.SDK_INT >= 17)
                    stopNotificationsDialogTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bell_ring_black_24dp, 0, 0, 0);
                else
                    stopNotificationsDialogTextView.setCompoundDrawables(img, null, null, null);
            }
            stopNotificationsDialogTextView.setOnClickListener(view13 -> {
                ChatDatabaseHelper db = new ChatDatabaseHelper(getContext());
                // Toggles the flag on the model and in the database together, then redraws the
                // list so the row shows the new state.
                if (model.getIsMuted().equals("0")) {
                    model.setIsMuted("1");
                    db.setFriendMuted(model.getUsers().get(0), "1");
                } else {
                    model.setIsMuted("0");
                    db.setFriendMuted(model.getUsers().get(0), "0");
                }
                dialogsAdapter.notifyDataSetChanged();
                dialogPopup.dismiss();
            });

            TextView blockFriendTextView = dialogView.findViewById(R.id.block_friend_textView);
            blockFriendTextView.setOnClickListener(view14 -> {
                dialogPopup.dismiss();
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getContext());
                confirmBuilder.setTitle(R.string.message_block_user);
                confirmBuilder.setMessage(R.string.message_block_user_confirm);
                confirmBuilder.setIcon(R.drawable.ic_block_helper_black_24dp);
                confirmBuilder.setPositiveButton(R.string.message_ok, (dialogInterface, i) -> {
                    // Only sends the block request. The row is removed later in
                    // onMessageEvent(BlockEvent) when the event reports a block.
                    ConnectXmpp.blockFriend(getContext(), UserModel.toJson(model.getUsers().get(0)));
                });
                confirmBuilder.setNegativeButton(R.string.message_cancel, null);
                confirmBuilder.show();
            });

            TextView reportFriendTextView = dialogView.findViewById(R.id.report_friend_textView);
            reportFriendTextView.setOnClickListener(view15 -> {
                dialogPopup.dismiss();
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getContext());
                confirmBuilder.setTitle(R.string.message_report_user);
                confirmBuilder.setMessage(R.string.message_report_user_confirm);
                confirmBuilder.setIcon(R.drawable.ic_alert_black_24dp);
                // Report sends this user's id and the friend JSON through ReportTask and shows the
                // returned message as a toast.
                confirmBuilder.setPositiveButton(R.string.message_ok, (dialogInterface, i) ->
                        new ReportTask(getContext(), (title, message) ->
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show()).execute(
                                PrefManager.getUserInfo(getContext()).getId(),
                                UserModel.toJson(model.getUsers().get(0))));
                confirmBuilder.setNegativeButton(R.string.message_cancel, null);
                confirmBuilder.show();
            });

            dialogPopup.show();
        }

        // Back-key handling is installed on a long press. It closes the sheet if open, else pops
        // the back stack, else passes back to the activity.
        if (getActivity() != null && getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((view1, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    if (dialogPopup != null && dialogPopup.isShowing()) {
                        dialogPopup.dismiss();
                        return true;
                    } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                    getActivity().onBackPressed();
                }
                return true;
            });
        }
    }

    @Subscribe
    public void onMessageEvent(UpdateDialog event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    ChatDatabaseHelper db = new ChatDatabaseHelper(getContext());
                    // Reloads the dialog for the message from the database, inserts or replaces it
                    // in the adapter and re-sorts by last message date.
                    DialogModel dialog = db.getDialog(event.getMessageModel());
                    dialogsAdapter.upsertItem(dialog);
                    dialogsAdapter.sortByLastMessageDate();
                    // The dialog just loaded gets the last known online flags applied again.
                    if (friendStatus != null) {
                        updateOnlineStatus(friendStatus.getModelList());
                    }
                    if (startConversationText != null && startConversationText.getVisibility() == View.VISIBLE) {
                        startConversationText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppLogger.logger.log("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", e.getMessage());
                }
            });
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Only BROADCAST_LOGIN_SUCCESS is acted on; other events are ignored.
                if (!CommonUtils.isEmpty(event.getEvent())) {
                    String serviceEvent = event.getEvent();
                    switch (serviceEvent) {
                        case "BROADCAST_LOGIN_SUCCESS": {
                            // A Handler created on the UI thread posts to the main looper, so the
                            // check runs there 1000 ms after login succeeds.
                            new Handler().postDelayed(() -> {
                                checkInternetConnection();
                            }, 1000);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onMessageEvent(BlockEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (event.isBlocked()) {
                    // Deletes the row whose id matches the blocked user's id. A failed block only
                    // shows an error toast.
                    dialogsAdapter.deleteById(event.getUserModel().getId());
                    Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public final void checkInternetConnection() {
        // Status is requested even when offline; the toast is the only offline handling.
        ConnectXmpp.getFriendsStatus(getContext());
        if (getContext() != null && !CommonUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    //Updates online or offline status for friends one at a time
    public final void updateOnlineStatus(List<FriendOnlineStatus> status) {
        // For each dialog, the first status entry with the same user id sets its online flag, and
        // dialogs with no entry keep theirs. E.g. dialogs A and B with status [B online] mark B
        // online and leave A unchanged.
        for (int i = 0; i < dialogs.size(); i++) {
            for (int j = 0; j < status.size(); j++) {
                if (dialogs.get(i).getUsers().get(0).getId().equals(status.get(j).getId())) {
                    dialogs.get(i).setOnline(status.get(j).isOnline());
                    break;
                }
            }
        }
        // One redraw after all flags are set.
        dialogsAdapter.notifyDataSetChanged();
    }

    //Click Listener for a normal click
    @Override
    public void onDialogClick(DialogModel model) {
        // Opens the chat for the dialog's first user with its current online flag.
        openPrivateChat(UserModel.toJson(model.getUsers().get(0)), model.isOnline());
    }

    public final void openPrivateChat(String user, boolean isOnline) {
        Fragment someFragment = new PrivateMessagingFragment();
        Bundle bundle = new Bundle();
        // Arguments carry the friend JSON, its online flag and the host name.
        bundle.putString("ATTR_FRIEND", user);
        bundle.putBoolean("ATTR_FRIEND_STATUS", isOnline);
        bundle.putString("activity", activityName);
        someFragment.setArguments(bundle);
        // Nothing is committed until onResume has set the host. The chat is added over the list
        // and put on the back stack, so popping it shows this list again.
        if (getActivity() != null && contentContainerId != -1 && activityName != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(contentContainerId, someFragment);
            transaction.addToBackStack(ChatFriendsFragment.class.getSimpleName());
            transaction.commit();
        }
    }
}
