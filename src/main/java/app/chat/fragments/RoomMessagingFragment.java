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

import b.b.k.m_2;
import b.m.a.r;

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
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import d.b.a.c_2;
import d.b.a.j_2;
import d.b.a.t.b_2;
import d.f.d.k_2;
import dialogplus.a_2;
import dialogplus.e_2;
import dialogplus.y;
import app.util.CommonUtils;
import app.chat.list.UserListAdapter;
import app.chat.store.PrefManager;
import app.net.tasks.ReportTask;

import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class RoomMessagingFragment extends Fragment implements MessagesListAdapter.b_2<MessageModel>, MessagesListAdapter.c_2<MessageModel> {

    public MessagesListAdapter<MessageModel> adapter;
    public UserModel currentUser;
    public MessageInput messageInput;
    public RoomModel room;

    public a_2 groupDialog, messageDialog;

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

        // Keeps the screen on while chatting. The flag is set on the host activity's window, so it
        // covers the whole activity and not only this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.requireNonNull(getActivity()).getWindow() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // A logged-out user gets empty id, name and avatar, so the adapter below still gets a
        // sender id.
        if (getContext() != null && PrefManager.isLoggedIn(getContext())) {
            currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getUserId(),
                    PrefManager.getUserInfo(getContext()).getUserName(),
                    PrefManager.getUserInfo(getContext()).getAvatarUrl());
        } else {
            currentUser = new UserModel("", "", "");
        }

        loadingIndicator = view.findViewById(R.id.avi);

        /** For the new incoming message inout list  : Start here */
        d.l.a.h.a_2 imageLoader = (imageView, url, payload) -> {

            // Skips loading when the fragment is detached or the url is null, so the image view
            // keeps its current content.
            if (getActivity() != null && url != null && getContext() != null) {
                j_2<?> requestBuilder = c_2.a(getActivity()).c();
                // The model is set directly on the request builder
                requestBuilder.F = url;
                requestBuilder.L = true;
                requestBuilder.a(new b_2(String.valueOf(System.currentTimeMillis()))).a().b(R.drawable.ic_account_default).a(imageView);
            }
        };

        // The incoming text holder gets a listener holder as its payload. The listener itself
        // overrides nothing here.
        RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder roomListenerHolder = new RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder();
        RoomCustomIncomingTextMessageViewHolder.RoomMessageActionListener roomMessageActionListener = new RoomCustomIncomingTextMessageViewHolder.RoomMessageActionListener() {


        };
        roomListenerHolder.listener = roomMessageActionListener;

        MessageHolders messageHolders = new MessageHolders();
        messageHolders.setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message_room, roomListenerHolder);
        messageHolders.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);
        messageHolders.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);
        messageHolders.setDateHeaderLayout(R.layout.item_date_header);
        messageHolders.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        // Needs currentUser to be set first. Its id is the sender id that separates the user's own
        // messages from others'.
        adapter = new MessagesListAdapter<>(currentUser.getUserId(), messageHolders, imageLoader);

        // This fragment serves as both callback interfaces it implements: a() copies a message and
        // b() opens the options dialog.
        adapter.i = this;
        adapter.k = this;

        messagesList.setAdapter(adapter);
        /** For the new incoming message inout list : End here */

        messageInput = view.findViewById(R.id.input);
        // Text is trimmed, and blank or whitespace-only input sends nothing. The message is added
        // to the list before it is sent.
        messageInput.setInputListener(input -> {
            String messageText = input.toString().trim();
            if (!CommonUtils.isEmpty(messageText)) {
                MessageModel model = new MessageModel(CommonUtils.generateId(),
                        currentUser,
                        messageText,
                        room);
                adapter.a(model, true);
                ConnectXmpp.sendGroupMessage(getContext(), MessageModel.toJson(model));
                m.a.a_2.c.a("xmpp: off = %s", MessageModel.toJson(model));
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
     * Delivered only between onStart and onStop, while this fragment is registered on the event
     * bus.
     */
    @l.b.a.m_2
    public void onMessageEvent(MessageModel model) {
        if (getActivity() == null)
            return;
        // Needs room to be loaded, because a null room would throw here. List changes go through
        // runOnUiThread because events may be posted from a background thread.
        if (model.getRoomModel() != null && model.getRoomModel().getId().equals(room.getId())) {
            getActivity().runOnUiThread(() -> {
                /** Update adapter  */
                if (!adapter.a(model))
                    adapter.a(model, true);
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_users) {
            ConnectXmpp.getRoomUsers(getContext(), room.getId());
        }

        // Returns true for every item, so no menu item falls through to other handlers.
        return true;
    }

    @Override
    public void onPause() {
        // Leaves the room on every pause. onResume joins again through loadRoom, so input stays
        // hidden until the next join-success event.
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
        // Registration here and unregistration in onStop must stay paired, or the bus keeps a
        // reference to a stopped fragment.
        l.b.a.c_2.b().c(this);
    }

    @Override
    public void onStop() {
        l.b.a.c_2.b().d(this);
        super.onStop();
    }

    @l.b.a.m_2
    public void onMessageEvent(final GroupMembers groupMembers) {

        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            List<UserModel> userList = groupMembers.getModelList();
            // Checked again inside the posted runnable, because the fragment may detach before it
            // runs.
            if (getActivity() == null || getView() == null)
                return;

            UserListAdapter mAdapter = new UserListAdapter(getActivity(), R.layout.listitem_chat_friends, userList);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The popup takes half the screen height, for example 1920 px tall gives 960 px.
            int height = displayMetrics.heightPixels / 2;

            b.m.a.d_2 activity = getActivity();
            e_2 popupBuilder = new e_2(activity);
            popupBuilder.a(mAdapter);
            popupBuilder.k =
                    (dialog, item, view, position) -> {
                        dialog.a();
                        // The position indexes the same userList the popup adapter was built from.
                        openFriendChat(UserModel.toJson(userList.get(position)));
                    };
            popupBuilder.s = false;
            popupBuilder.a(48);
            popupBuilder.m = true;
            popupBuilder.d_4.height = height;
            groupDialog = popupBuilder.a();
            groupDialog.d();

            // The root view must hold focus to receive key events. Only one OnKeyListener exists
            // per view, so this replaces any handler set by showMessageOptions.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Back closes the open dialog first, then pops the fragment back stack, and
                // otherwise hands off to the activity. The handler returns true for every key
                // event, not just back.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (groupDialog != null) {
                            if (groupDialog.c()) {
                                groupDialog.a();
                                return true;
                            }
                        }

                        if (getActivity().getSupportFragmentManager().b() != 0) {
                            getActivity().getSupportFragmentManager().d();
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

    @l.b.a.m_2
    public void onMessageEvent(final ConnectionEvent connectionEvent) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            if (CommonUtils.isEmpty(connectionEvent.getEvent()))
                return;

            // Join success shows the input. Join error only shows a toast, so the spinner stays
            // up. A fresh login joins the room again.
            switch (connectionEvent.getEvent()) {
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    loadingIndicator.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);

                    break;

                case "BROADCAST__JOIN_ROOMS_ERROR":
                    Toast.makeText(getContext(), getResources().getString(R.string.message_try_again), Toast.LENGTH_LONG).show();
                    break;

                case "BROADCAST_LOGIN_SUCCESS":
                    loadRoom();

                    break;

            }
        });

    }

    @Override
    public void a(MessageModel model) {
        Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
        CommonUtils.copyMessage(getActivity(), model);
    }

    @Override
    public void b(MessageModel model) {
        showMessageOptions(model);
    }

    public final void loadRoom() {

        // The loading state is set before the join request, so the input stays hidden until
        // BROADCAST__JOIN_ROOMS_SUCCESS arrives.
        adapter.f();
        loadingIndicator.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        // Without arguments, room keeps its previous value and no join request is sent.
        if (getArguments() != null) {
            String view_room = getArguments().getString("ATTR_ROOM");
            room = new k_2().a(view_room, RoomModel.class);

            LiveActivity.instance.setTitleText(room.getName());
            ConnectXmpp.joinChatRoom(getContext(), room.getId());
        }

        // Being offline only triggers a warning, and the join request above has already been sent.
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
        // Reads the user from the message, so model.getUser() must not be null.
        if (getActivity() == null || getContext() == null)
            return;

        final UserModel user = model.getUser();
        b.m.a.d_2 activity = getActivity();
        e_2 popupBuilder = new e_2(activity);
        y holder = new y(R.layout.dialog_room_message_click);
        popupBuilder.i = holder;
        popupBuilder.s = false;
        popupBuilder.a(Gravity.BOTTOM);
        messageDialog = popupBuilder.a();

        View view = messageDialog.b();

        TextView userNameTextview = view.findViewById(R.id.user_name_textview);
        TextView copyMessageTextview = view.findViewById(R.id.copy_message_textView);
        TextView reportMessageTextview = view.findViewById(R.id.report_message_textView);
        LinearLayout startChatLayout = view.findViewById(R.id.start_chat_linearlayout);

        // For the user's own messages, starting a chat and reporting are hidden. Copying is
        // offered for every message.
        if (model.getUser().getUserId().equals(currentUser.getUserId())) {
            startChatLayout.setVisibility(View.GONE);
            reportMessageTextview.setVisibility(View.GONE);
        } else {

            ImageView imageView = view.findViewById(R.id.imageView);

            // Loads the avatar only when a url exists, and otherwise shows the gender icon
            // directly.
            if (!CommonUtils.isEmpty(user.getAvatarUrl())) {
                c_2.c(getContext()).a(user.getAvatarUrl()).b(user.getGenderIcon()).a(imageView);
            } else {
                imageView.setImageResource(user.getGenderIcon());
            }
            userNameTextview.setText(model.getUser().getName());
            startChatLayout.setOnClickListener(v -> {
                messageDialog.a();
                openFriendChat(UserModel.toJson(model.getUser()));
            });

            reportMessageTextview.setOnClickListener(v -> {
                messageDialog.a();
                m_2.a_2 builder = new m_2.a_2(getContext());
                builder.b(R.string.message_report_user);
                builder.a(R.string.message_report_user_confirm);
                builder.a.c = R.drawable.ic_alert_black_24dp;
                builder.b(R.string.message_ok, (dialog1, which) -> {
                    //Report user
                    new ReportTask(getContext(), (result, message) -> {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }).execute(currentUser.getUserId(), MessageModel.toJson(model));
                }).a(R.string.message_cancel, null).c();
            });
        }

        copyMessageTextview.setOnClickListener(v -> {
            messageDialog.a();
            Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
            CommonUtils.copyMessage(getActivity(), model);
        });

        messageDialog.d();

        // The dialog is already shown at this point. If the view is gone, the back-key handling
        // below is not installed.
        if (getActivity() == null || getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (messageDialog != null) {
                        if (messageDialog.c()) {
                            messageDialog.a();
                            return true;
                        }
                    }

                    if (getActivity().getSupportFragmentManager().b() != 0) {
                        getActivity().getSupportFragmentManager().d();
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

        // The private chat replaces the content of chat_frame. The transaction goes on the back
        // stack under this class's name, so back returns to the room.
        Fragment friendsMessagesFragment = new PrivateMessagingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_FRIEND", jsonString);
        bundle.putString("activity", "ACTIVITY_LIVE");
        friendsMessagesFragment.setArguments(bundle);
        if (getActivity() != null) {

            r transaction = getActivity().getSupportFragmentManager().a();
            transaction.a(R.id.chat_frame, friendsMessagesFragment);
            transaction.a(RoomMessagingFragment.class.getSimpleName());
            transaction.a();
        }
    }
}
