/*
 * Shows a group chat room's messages, sends the user's messages to it, and offers per-message and
 * member-list popups. On resume it clears the list, reads the room from the "ATTR_ROOM" JSON
 * argument and asks ConnectXmpp to join; on pause it leaves the room. Between onStart and onStop
 * it is registered on the default EventBus, where ConnectXmpp's results arrive as events.
 * MessageModel events fill the list, GroupMembers events open the member popup, and
 * ConnectionEvent names switch the loading state. Taps open an options dialog with copy, report
 * and private chat, and a private chat opens as a PrivateMessagingFragment added on top of this
 * one.
 */
package app.chat.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.model.event.GroupMembers;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.chat.list.UserListAdapter;
import app.chat.store.PrefManager;
import app.net.tasks.ReportTask;
import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class RoomMessagingFragment extends Fragment implements MessagesListAdapter.OnMessageClickListener<MessageModel>, MessagesListAdapter.OnMessageLongClickListener<MessageModel> {

    /**
     * Holds the room's messages with the newest at the start; loadRoom empties it, and local sends
     * and MessageModel events refill it.
     */
    public MessagesListAdapter<MessageModel> adapter;
    /**
     * Its id is the sender id the adapter uses to tell own messages from others'; it also hides
     * chat and report for own messages and is sent as the reporter's id.
     */
    public UserModel currentUser;
    public MessageInput messageInput;
    /**
     * Set only by loadRoom from the arguments; incoming messages are kept only when their room id
     * equals its id, and member lists are requested for its id.
     */
    public RoomModel room;

    /**
     * Kept as fields so the back-key listeners can check whether their dialog is still showing and
     * dismiss it first.
     */
    public DialogPlus groupDialog, messageDialog;

    /**
     * The spinner, messageInput and lineView switch together: loadRoom shows the spinner and hides
     * the other two, and a successful join reverses that.
     */
    public AVLoadingIndicatorView loadingIndicator;
    public View lineView;

    public RoomMessagingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_room_messaging_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_room_messaging, container, false);
        // The room's members item (action_users) is this fragment's own menu.
        setHasOptionsMenu(true);

        // Keeps the screen on by flagging the host activity's window; nothing in this fragment
        // clears the flag again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.requireNonNull(getActivity()).getWindow() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // A logged-out user gets empty id, name and gender, so the adapter below still gets a
        // sender id.
        if (getContext() != null && PrefManager.isLoggedIn(getContext())) {
            currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getId(),
                    PrefManager.getUserInfo(getContext()).getName(),
                    PrefManager.getUserInfo(getContext()).getGender());
        } else {
            currentUser = new UserModel("", "", "");
        }

        loadingIndicator = view.findViewById(R.id.avi);

        /** For the new incoming message inout list  : Start here */
        ImageLoader imageLoader = (imageView, url, payload) -> {

            // Skips loading while the fragment is detached or the url is null, leaving the
            // ImageView unchanged.
            if (getActivity() != null && url != null && getContext() != null) {
                // The signature built from the current time gives every request a new cache key,
                // so the avatar is fetched again on each bind instead of reused; it is
                // circle-cropped, with the default account icon while loading.
                Glide.with(getActivity()).asDrawable()
                // The model is set directly on the request builder
                        .load(url)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).circleCrop().placeholder(R.drawable.ic_account_default).into(imageView);
            }
        };

        // The incoming text holder gets a listener holder as its payload. The holders hand taps on
        // a message back to this fragment through the listener.
        RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder roomListenerHolder = new RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder();
        // Wraps this fragment so the incoming text holders can call back into it through the
        // payload.
        RoomCustomIncomingTextMessageViewHolder.RoomMessageActionListener roomMessageActionListener = new MessageListener(this);
        roomListenerHolder.listener = roomMessageActionListener;

        MessageHolders messageHolders = new MessageHolders();
        // Only the incoming text layout gets the listener payload; the other holders are
        // registered without one.
        messageHolders.setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message_room, roomListenerHolder);
        messageHolders.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        messageHolders.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        messageHolders.setDateHeaderLayout(R.layout.item_date_header);
        messageHolders.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        // The adapter draws a message with the outcoming layouts when its user id equals this
        // sender id, and with the incoming ones otherwise.
        adapter = new MessagesListAdapter<>(currentUser.getId(), messageHolders, imageLoader);

        // A short tap opens the options dialog; a long press copies the message straight away.
        adapter.setOnMessageClickListener(this);
        adapter.setOnMessageLongClickListener(this);

        messagesList.setAdapter(adapter);
        /** For the new incoming message inout list : End here */

        messageInput = view.findViewById(R.id.input);
        // Whitespace-only input is trimmed to nothing and not sent; returning true still tells the
        // chat kit the input was accepted, so the box is cleared either way.
        messageInput.setInputListener(input -> {
            String messageText = input.toString().trim();
            if (!CommonUtils.isEmpty(messageText)) {
                MessageModel model = new MessageModel(CommonUtils.generateId(),
                        currentUser,
                        messageText,
                        room);
                // The message is shown before it is sent, under a freshly generated id; if an
                // event later carries the same id, onMessageEvent updates this row instead of
                // adding a second one.
                adapter.addToStart(model, true);
                ConnectXmpp.sendGroupMessage(getContext(), MessageModel.toJson(model));
                AppLogger.logger.log("xmpp: off = %s", MessageModel.toJson(model));
            }
            return true;
        });

        lineView = view.findViewById(R.id.line_view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Events may arrive off the main thread, so the list change is posted to the UI thread.
     */
    @Subscribe
    public void onMessageEvent(MessageModel model) {
        if (getActivity() == null)
            return;
        // Drops messages without a room or for another room, comparing with the room that loadRoom
        // set.
        if (model.getRoomModel() != null && model.getRoomModel().getId().equals(room.getId())) {
            getActivity().runOnUiThread(() -> {
                /** Update adapter  */
                if (!adapter.update(model))
                    adapter.addToStart(model, true);
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The member list arrives later as a GroupMembers event and is shown by the handler below.
        if (id == R.id.action_users) {
            ConnectXmpp.getRoomUsers(getContext(), room.getId());
        }

        // Every item is reported as handled, not only action_users.
        return true;
    }

    @Override
    public void onPause() {
        // Leaving here pairs with the join that onResume makes through loadRoom, so each pause and
        // resume leaves and rejoins the room.
        ConnectXmpp.exitChatRoom(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null)
            loadRoom();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so no events reach this fragment while it is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(final GroupMembers groupMembers) {

        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            List<UserModel> userList = groupMembers.getModelList();
            // Checked again inside the posted block because the fragment may have been detached
            // before it runs.
            if (getActivity() == null || getView() == null)
                return;

            UserListAdapter mAdapter = new UserListAdapter(getActivity(), R.layout.listitem_chat_friends, userList);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The popup takes half the screen height in pixels; a 2400-pixel-tall display gives a
            // 1200-pixel list.
            int height = displayMetrics.heightPixels / 2;

            DialogPlusBuilder popupBuilder = DialogPlus.newDialog(getActivity());
            popupBuilder.setAdapter(mAdapter);
            popupBuilder.setOnItemClickListener(
                    (dialog, item, view, position) -> {
                        dialog.dismiss();
                        // The position indexes the same list the adapter shows, so the tapped
                        // member is the one serialized for the private chat.
                        openFriendChat(UserModel.toJson(userList.get(position)));
                    });
            popupBuilder.setExpanded(false);
            popupBuilder.setGravity(Gravity.TOP);
            popupBuilder.setCancelable(true);
            popupBuilder.setContentHeight(height);
            groupDialog = popupBuilder.create();
            groupDialog.show();

            // The root view must be focusable and focused to get key events; setting the listener
            // replaces any one set before, including the one from showMessageOptions.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Consumes every key event; on back key-up it closes the member popup if it is
            // showing, otherwise pops the back stack, otherwise hands back to the activity.
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (groupDialog != null) {
                            if (groupDialog.isShowing()) {
                                groupDialog.dismiss();
                                return true;
                            }
                        }

                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            return true;
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                }
                return true;
            });
        });

    }

    @Subscribe
    public void onMessageEvent(final ConnectionEvent connectionEvent) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            // Events with an empty name are ignored.
            if (CommonUtils.isEmpty(connectionEvent.getEvent()))
                return;

            switch (connectionEvent.getEvent()) {
                // Reverses the loading state that loadRoom set up, so the user can type once the
                // room is joined.
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    loadingIndicator.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);

                    break;

                // On failure only a toast is shown; the spinner stays and the input stays hidden
                // until a later join succeeds.
                case "BROADCAST__JOIN_ROOMS_ERROR":
                    Toast.makeText(getContext(), getResources().getString(R.string.message_try_again), Toast.LENGTH_LONG).show();
                    break;

                // After a login the room is joined again through loadRoom, which also empties the
                // list first.
                case "BROADCAST_LOGIN_SUCCESS":
                    loadRoom();

                    break;

            }
        });

    }

    @Override
    public void onMessageLongClick(MessageModel model) {
        // A long press copies without showing the options dialog.
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        CommonUtils.copyMessage(getActivity(), model);
    }

    @Override
    public void onMessageClick(MessageModel model) {
        showMessageOptions(model);
    }

    /**
     * The listener the room's incoming message holders call back through: a tap opens the
     * message options, a long press a private chat with the sender.
     */
    public static class MessageListener implements RoomCustomIncomingTextMessageViewHolder.RoomMessageActionListener {
        /**
         * The fragment the holders' actions are routed back to.
         */
        public final RoomMessagingFragment fragment;

        public MessageListener(RoomMessagingFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Static entry points that forward to the fragment's own methods for callers holding a
     * fragment reference.
     */
    public static void openFriendChatFrom(RoomMessagingFragment fragment, String jsonString) {
        fragment.openFriendChat(jsonString);
    }

    public static void openMessageOptionsFrom(RoomMessagingFragment fragment, MessageModel model) {
        fragment.showMessageOptions(model);
    }

    public final void loadRoom() {

        // Clearing first means that after each resume the list starts empty and is refilled only
        // by later message events.
        adapter.clear();
        loadingIndicator.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        if (getArguments() != null) {
            // Without arguments room keeps its old value and no join is requested, so the spinner
            // stays until a join success event.
            String view_room = getArguments().getString("ATTR_ROOM");
            room = new Gson().fromJson(view_room, RoomModel.class);

            // ShowActivity hosts the room chat too; only LiveActivity shows the room name.
            if (getActivity() instanceof LiveActivity)
                ((LiveActivity) getActivity()).setTitleText(room.getName());
            ConnectXmpp.joinChatRoom(getContext(), room.getId());
        }

        // The offline warning does not stop the join request made above.
        if (getContext() != null && !CommonUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show a dialog window for user to view options
     *
     * @param model the model holding user details.
     */
    public final void showMessageOptions(final MessageModel model) {
        if (getActivity() == null || getContext() == null)
            return;

        final UserModel user = model.getUser();
        DialogPlusBuilder popupBuilder = DialogPlus.newDialog(getActivity());
        ViewHolder holder = new ViewHolder(R.layout.dialog_room_message_click);
        popupBuilder.setContentHolder(holder);
        popupBuilder.setExpanded(false);
        popupBuilder.setGravity(Gravity.BOTTOM);
        messageDialog = popupBuilder.create();

        View view = messageDialog.getHolderView();

        TextView userNameTextview = view.findViewById(R.id.user_name_textview);
        TextView copyMessageTextview = view.findViewById(R.id.copy_message_textView);
        TextView reportMessageTextview = view.findViewById(R.id.report_message_textView);
        LinearLayout startChatLayout = view.findViewById(R.id.start_chat_linearlayout);

        // The sender id is compared with the current user's; own messages offer only the copy
        // action.
        if (model.getUser().getId().equals(currentUser.getId())) {
            startChatLayout.setVisibility(View.GONE);
            reportMessageTextview.setVisibility(View.GONE);
        } else {

            ImageView imageView = view.findViewById(R.id.imageView);

            // Loads the avatar with the gender icon as placeholder, or shows the gender icon
            // directly when there is no avatar.
            if (!CommonUtils.isEmpty(user.getAvatar())) {
                Glide.with(getContext()).load(user.getAvatar()).placeholder(user.getGenderIcon()).into(imageView);
            } else {
                imageView.setImageResource(user.getGenderIcon());
            }
            userNameTextview.setText(model.getUser().getName());
            startChatLayout.setOnClickListener(v -> {
                messageDialog.dismiss();
                openFriendChat(UserModel.toJson(model.getUser()));
            });

            reportMessageTextview.setOnClickListener(v -> {
                messageDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.message_report_user);
                builder.setMessage(R.string.message_report_user_confirm);
                builder.setIcon(R.drawable.ic_alert_black_24dp);
                // After confirmation the report task gets the reporter's id and the message as
                // JSON; its callback's message is shown as a toast.
                builder.setPositiveButton(R.string.message_ok, (dialog, which) -> {
                    //Report user
                    new ReportTask(getContext(), (result, message) -> {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }).execute(currentUser.getId(), MessageModel.toJson(model));
                }).setNegativeButton(R.string.message_cancel, null).show();
            });
        }

        // Copy is offered for every message, own or not.
        copyMessageTextview.setOnClickListener(v -> {
            messageDialog.dismiss();
            Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
            CommonUtils.copyMessage(getActivity(), model);
        });

        messageDialog.show();

        // Checked again because showing the dialog does not guarantee the fragment still has a
        // view.
        if (getActivity() == null || getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The same back handling as the member popup, but checking only messageDialog; it replaces
        // the listener set there.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (messageDialog != null) {
                        if (messageDialog.isShowing()) {
                            messageDialog.dismiss();
                            return true;
                        }
                    }

                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            }
            return true;
        });
    }

    /**
     * Opens a chat session with a friend. This creates a new fragment with a bundle holding
     * the clicked friend.
     *
     * @param jsonString the clicked friend serialized as JSON.
     */
    public final void openFriendChat(String jsonString) {

        // The private chat gets the friend's JSON under "ATTR_FRIEND" and "ACTIVITY_LIVE" under
        // "activity".
        Fragment friendsMessagesFragment = new PrivateMessagingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_FRIEND", jsonString);
        bundle.putString("activity", "ACTIVITY_LIVE");
        friendsMessagesFragment.setArguments(bundle);
        if (getActivity() != null) {

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // add places the private chat over this fragment without removing it, and the back
            // stack entry lets back return to the room.
            transaction.add(R.id.chat_frame, friendsMessagesFragment);
            transaction.addToBackStack(RoomMessagingFragment.class.getSimpleName());
            transaction.commit();
        }
    }
}
