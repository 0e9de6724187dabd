/*
 * Shows one private conversation between the signed-in user and a friend, keeping a paged message
 * list in step with a per-friend table in the local chat database, the XMPP connection and an
 * event bus. onResume reads the friend from the arguments, empties the list and calls
 * loadMessages, which reads pages of twenty rows on a single background thread and hands them to
 * the adapter on the UI thread; onLoadMore fetches the older pages the same way. Sent text and
 * images appear at once and are then queued, stored and sent from background threads, and images
 * are uploaded over HTTP before the XMPP message goes out. Event bus handlers, registered in
 * onStart and dropped in onStop, add live messages, presence and block results. onSelectionChanged
 * switches the options menu between actions on selected messages and actions on the whole
 * conversation.
 */
package app.chat.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.FullScreenActivity;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.talroren.liveshai.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.BlockEvent;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.model.event.FriendOnlineStatus;
import com.talroren.liveshai.chat.model.event.FriendsStatus;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.library.MyNotificationManager;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.net.tasks.ReportTask;
import app.config.AppPreferences;

import app.logging.AppLogger;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the adapter's selection, click and load-more listener, so adapter
 * callbacks act directly on the fields below.
 */
public class PrivateMessagingFragment extends Fragment implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnLoadMoreListener {

    /**
     * Keeps the newest message at the top: new messages go in with addToStart, older pages with
     * addToEnd. It is created in onCreateView, and every later callback uses it without a null
     * check.
     */
    public MessagesListAdapter<MessageModel> messagesAdapter;
    public UserModel currentUser;
    /**
     * Set from the arguments in onResume and used by nearly every method to pick the table, filter
     * events and label the screen.
     */
    public UserModel friend;
    /**
     * Latest known presence of the friend, first taken from the arguments and then from
     * FriendsStatus events; onCreateOptionsMenu reads it to pick the status icon.
     */
    public boolean friendOnline;
    public TextView emptyConversationView;

    /**
     * Read by the back key listener, so a back press clears a selection before it leaves the
     * screen.
     */
    public int selectedCount;
    /**
     * Only set once onCreateOptionsMenu runs, which happens only in the home mode where
     * setHasOptionsMenu(true) is called.
     */
    public Menu optionsMenu;
    /**
     * Holds the body of the latest upload request and is rebuilt for each image sent.
     */
    public JSONObject imageJson;
    /**
     * Created on the first image upload and reused for later uploads from this fragment.
     */
    public RequestQueue requestQueue;

    /**
     * elapsedRealtime of the last attachment tap that was accepted, used to drop repeated taps.
     */
    public long lastAttachTime = 0L;
    /**
     * Highest row id of the next page to read. 0 means it has not been read from the table yet,
     * and a negative value means the oldest page has already been passed.
     */
    public int lastMessageId = 0;
    /** Runs the page loads one after another, so that two loads never read the same page. */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Called by the adapter whenever the selection changes and by onCreateOptionsMenu with 0 to
     * set the first state. With any selection only delete and copy are visible; with none, the
     * status, clear, notification, block and report items are visible instead.
     */
    @Override
    public void onSelectionChanged(int count) {
        this.selectedCount = count;
        optionsMenu.findItem(R.id.action_delete).setVisible(count > 0);
        optionsMenu.findItem(R.id.action_copy).setVisible(count > 0);
        optionsMenu.findItem(R.id.user_status).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_clear_chat).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_notification).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_block_user).setVisible(count < 1);
        optionsMenu.findItem(R.id.action_report_user).setVisible(count < 1);

        // The key listener is set again on every selection change so that back presses reach this
        // view while it has focus.
        if (getActivity() != null && getView() != null) {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {

                // On back release it clears a selection first, then pops the fragment back stack,
                // and only then lets the activity handle back. Every other key event also returns
                // true and is consumed here.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (selectedCount > 0) {
                        messagesAdapter.unselectAllItems();
                        return true;
                    }

                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }

                    getActivity().onBackPressed();
                }

                return true;
            });
        }
    }

    /**
     * The page numbers from the adapter are only logged; which rows come next is decided by
     * lastMessageId inside loadMessages.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        AppLogger.logger.log("xmpp: onLoadMore: page = %s totalItemsCount = %s", page, totalItemsCount);
        loadMessages();
    }

    @Override
    public void onMessageClick(MessageModel message) {

        // Only messages with an image open the full screen viewer; clicks on text messages do
        // nothing.
        if (message.getImageUrl() != null) {
            Intent i = new Intent(getContext(), FullScreenActivity.class);
            i.putExtra("image_url", message.getImageUrl());
            startActivity(i);
        }
    }

    /**
     * Builds the list, the image loader and the input listeners. The friend is not known yet, so
     * nothing here reads it until a callback fires after onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //view
        View view = inflater.inflate(R.layout.fragment_chat_private_messaging, container, false);

        // Keeps the screen on while this chat is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (getActivity().getWindow() != null) {
                getActivity()
                        .getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        //user
        currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getId(), PrefManager.getUserInfo(getContext()).getName(), PrefManager.getUserInfo(getContext()).getGender());

        //imageloader
        ImageLoader imageLoader = (imageView, url, payload) -> {
            // Loads avatars and images for the adapter. It does nothing when the URL is null or
            // the fragment is detached, so the view keeps whatever it showed before.
            if (getActivity() != null && url != null && getContext() != null) {
                // The base name of the URL is passed to the image options and to the listener as
                // the image's key.
                String imageName = FilenameUtils.getBaseName(url);
                AppLogger.logger.log("xmpp: imageName = %s", imageName);

                // A time based signature keeps the avatar from being served from the cache
                RequestBuilder<Drawable> request = Glide.with(getActivity()).asDrawable();
                request = request.load(url);
                request = request
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .circleCrop()
                        .apply(CommonUtils.buildImageOptions(getContext(), imageName, R.drawable.ic_account_default));

                request = request.listener(new ConversationAvatarListener(this, imageName));
                request.into(imageView);
            }
        };

        //holders
        MessageHolders holders = SetupCustomPrivateMessageHolders();

        //messagesList
        MessagesList messagesList = (MessagesList) view.findViewById(R.id.messagesList);
        // The current user's id tells the adapter which messages are outgoing, so messages built
        // with currentUser use the outgoing holders.
        messagesAdapter = new MessagesListAdapter<>(PrefManager.getUserInfo(getContext()).getId(), holders, imageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);

        //messageInput
        MessageInput input = (MessageInput) view.findViewById(R.id.input);

        // Trims the input and ignores blank text. A non-blank message is shown at once and then
        // queued, sent over XMPP and stored on a background thread; returning true tells the input
        // the submit was handled.
        input.setInputListener(input1 -> {

            String message = input1.toString().trim();

            if (!CommonUtils.isEmpty(message)) {
                // The id is generated here, so when the same message comes back as an event,
                // messagesAdapter.update finds it instead of adding a copy.
                MessageModel messageModel = new MessageModel(CommonUtils.generateId(), currentUser, message, friend);
                messagesAdapter.addToStart(messageModel, true);

                if (emptyConversationView != null && emptyConversationView.getVisibility() == View.VISIBLE) {
                    emptyConversationView.setVisibility(View.GONE);
                }

                // The message goes into the pending queue before it is sent, so it stays there if
                // the send does not complete; it is then written to the friend's table.
                new Thread(() -> {
                    PrefManager.addMessageToQueue(getContext(), messageModel);
                    ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));

                    ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
                    chatDatabaseHelper.storeMessage(messageModel);

                }).start();

                AppLogger.logger.log("xmpp: messageModel = %s", MessageModel.toJson(messageModel));
            }
            return true;
        });

        input.setAttachmentsListener(() -> {

            // Ignore repeated taps within one second
            long timeNow = SystemClock.elapsedRealtime();
            // Example: with an accepted tap at 5000 ms, a tap at 5600 ms is dropped, since 600 is
            // below 1000, while a tap at 6100 ms goes through.
            if (timeNow - lastAttachTime < 1000L) {
                return;
            }
            lastAttachTime = SystemClock.elapsedRealtime();

            // Asks for storage permission before the picker opens; onSameThread makes the
            // listener's result callbacks run on the thread that made the check.
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionResultListener(this))
                    .onSameThread()
                    .check();
        });

        input.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {

            }

            @Override
            public void onStopTyping() {

            }
        });

        // Looked up last, but before any callback that shows or hides it can run.
        emptyConversationView = (TextView) view.findViewById(R.id.startConversationTextView);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the load thread from taking new work; a load already queued still runs, and any
        // loadMessages call made after this is refused by the executor.
        loadExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Runs on the bus poster's thread, so adapter changes go through runOnUiThread.
     */
    @Subscribe
    public void onMessageEvent(MessageModel messageModel) {

        // Only messages whose sender or recipient is the open friend are shown. Anything from
        // other conversations, and room messages (they have no recipient), is ignored here.
        if (getActivity() != null && messageModel.getReceiver() != null
                && (messageModel.getReceiver().getId().equals(friend.getId())
                || messageModel.getUser().getId().equals(friend.getId()))) {
            getActivity().runOnUiThread(() -> {

                // update returns false when no message with that id is in the list; this way an
                // echo of a sent message replaces the shown copy and a new incoming one is added
                // at the top.
                if (!messagesAdapter.update(messageModel)) {
                    messagesAdapter.addToStart(messageModel, true);
                }

                if (emptyConversationView != null && emptyConversationView.getVisibility() == View.VISIBLE) {
                    emptyConversationView.setVisibility(View.GONE);
                }
            });

            // The conversation is open, so unread counts for this friend are cleared right away,
            // off the UI thread.
            new Thread(() -> new ChatDatabaseHelper(getContext()).clearUnreadMessages(friend)).start();
        }
    }

    /**
     * Looks for the friend in the presence list; if the friend appears more than once, the last
     * entry sets both the icon and friendOnline.
     */
    @Subscribe
    public void onMessageEvent(FriendsStatus data) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                List<FriendOnlineStatus> friendsStatus = data.getModelList();

                for (int i = 0; i < friendsStatus.size(); i++) {

                    if (friend.getId().equals(friendsStatus.get(i).getId())) {
                        setOnlineStatusIcon(friendsStatus.get(i).isOnline());
                        friendOnline = friendsStatus.get(i).isOnline();
                    }
                }
            });
        }
    }

    /**
     * After a successful login it asks for presence again one second later. The Handler is created
     * inside runOnUiThread, so the delayed call also runs on the UI thread.
     */
    @Subscribe
    public void onMessageEvent(ConnectionEvent broadcastsEnum) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (!CommonUtils.isEmpty(broadcastsEnum.getEvent())) {
                    switch (broadcastsEnum.getEvent()) {
                        case "BROADCAST_LOGIN_SUCCESS":
                            new Handler().postDelayed(() -> ConnectXmpp.getFriendsStatus(getContext()), 1000L);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shows the outcome of a block request sent from the block menu action.
     */
    @Subscribe
    public void onMessageEvent(BlockEvent blockEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {

                if (blockEvent.isBlocked())
                    Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error), Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Registration here is paired with unregistering in onStop, so events reach the fragment only
     * while it is started.
     */
    @Override
    public void onStart() {

        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds the conversation each time the fragment resumes. The adapter is emptied and
     * lastMessageId reset to 0, so loadMessages reads the newest page again and nothing is shown
     * twice.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (getContext() != null) {

            messagesAdapter.clear();
            lastMessageId = 0;

            Bundle b = getArguments();

            if (b != null) {
                // Without an activity argument the friend and mode are left unchanged, and the
                // code below uses whatever friend was set before.
                if (b.getString("activity") != null) {

                    friend = UserModel.fromJson(b.getString("ATTR_FRIEND"));
                    friendOnline = b.getBoolean("ATTR_FRIEND_STATUS");

                    switch (b.getString("activity")) {
                        // Home mode alone has the options menu and asks for the friend's presence;
                        // the chat and other modes have no menu and no message selection.
                        case "ACTIVITY_HOME":

                            HomeActivity.instance.setActionBarTitle(friend.getName());
                            setHasOptionsMenu(true);
                            ConnectXmpp.getFriendsStatus(getContext());
                            break;
                        case "ACTIVITY_CHAT":

                            HomeActivity.instance.setActionBarTitle(friend.getName());
                            setHasOptionsMenu(false);
                            messagesAdapter.disableSelectionMode();
                            break;
                        default:
                            // ShowActivity hosts the chat too; only LiveActivity shows the title.
                            if (getActivity() instanceof LiveActivity)
                                ((LiveActivity) getActivity()).setTitleText(friend.getName());
                            setHasOptionsMenu(false);
                            messagesAdapter.disableSelectionMode();

                            break;
                    }
                }
            }

            //cancel notification
            MyNotificationManager.cancelNotification(getContext(), friend.getName(), 5);
            MyApplication.activeChatUserId = friend.getId();

            loadMessages();
        }
    }

    /**
     * Queues one page read on loadExecutor. Since that executor has one thread, reads and updates
     * of lastMessageId happen in call order.
     */
    public void loadMessages() {
        loadExecutor.execute(() -> {

            // If there's no message in the list, get the last id from database
            if (lastMessageId == 0) {
                int localLastId = 0;
                ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());

                try {
                    if (chatDatabaseHelper.isDialogExist(friend)) {
                        // Each friend has a table named after the friend's jid, wrapped in
                        // brackets so the characters of a jid are allowed in the name.
                        String tableName = "[" + friend.getJid() + "]";
                        // Sorting by id in descending order and keeping one row gives the highest
                        // id; column 0 is read as that id.
                        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY id DESC LIMIT 1";

                        SQLiteDatabase db = chatDatabaseHelper.getReadableDatabase();
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        cursor.moveToFirst();

                        if (cursor.getCount() > 0) {
                            localLastId = cursor.getInt(0);
                        }
                        cursor.close();
                        db.close();
                    }
                } catch (Exception error) {
                    AppLogger.logger.log("xmpp: DBHelper: getLastMessageId: error = %s", error.getMessage());
                }
                // A table with no rows also leaves 0 here.
                lastMessageId = localLastId;
            }

            // Pages are twenty ids long, ending at lastMessageId. Example: 45 gives 26..45, then
            // 25 gives 6..25, then 5 gives 1..5 after clamping, and then -15 gives 1..-15, which
            // matches no rows. Starting at 20 gives 1..20, and then 0 becomes -1.
            int start = lastMessageId - 20 + 1;
            int end = lastMessageId;

            if (start < 1)
                start = 1;

            AppLogger.logger.log("xmpp: onLoadMore: start = %s dbMessagesCount = %s", start, end);

            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            ArrayList<MessageModel> messages = new ArrayList<>();

            try {
                if (chatDatabaseHelper.isDialogExist(friend)) {
                    String tableName = "[" + friend.getJid() + "]";
                    // BETWEEN includes both ends; column 2 holds each message as JSON, which Gson
                    // turns back into a MessageModel.
                    String selectQuery = "SELECT  * FROM " + tableName + "WHERE [id]BETWEEN " + start + " AND " + end;

                    SQLiteDatabase db = chatDatabaseHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery(selectQuery, null);
                    cursor.moveToFirst();

                    if (cursor.getCount() > 0) {

                        for (int i = 0; i < cursor.getCount(); i++) {
                            String messageJson = cursor.getString(2);
                            MessageModel messageModel = new Gson().fromJson(messageJson, MessageModel.class);
                            messages.add(messageModel);
                            cursor.moveToNext();
                        }

                        // Reading any page counts as seeing the conversation, so its unread count
                        // is cleared.
                        chatDatabaseHelper.clearUnreadMessages(friend);
                    }

                    cursor.close();
                    db.close();
                }
            } catch (Exception error) {
                AppLogger.logger.log("xmpp: DBHelper: getMessagesRange: error = %s", error.getMessage());
            }

            if (getActivity() != null) {
                // The list and the empty view are changed only on the UI thread; if the fragment
                // is detached by now the page is dropped, but lastMessageId below still moves
                // back.
                getActivity().runOnUiThread(() -> {

                    AppLogger.logger.log("Tessa_test: list.size(): %s", messages.size());
                    // Add the messages to the list
                    if (messages.size() > 0) {
                        // Older pages go to the bottom of the list; the true flag has the adapter
                        // reverse the batch so it fits the newest-first order.
                        messagesAdapter.addToEnd(messages, true);
                    }

                    // An empty adapter after a load means the conversation has no messages, so a
                    // welcome text naming the friend twice replaces the list.
                    if (messagesAdapter.isEmpty()) {
                        emptyConversationView.setVisibility(View.VISIBLE);

                        if (getContext() != null) {
                            String welcomeMessage =
                                    String.format("%1$s %2$s. %3$s %4$s %5$s.",
                                            getContext().getResources().getString(R.string.message_start_private_conversation_label),
                                            friend.getName(),
                                            getContext().getResources().getString(R.string.message_start_private_conversation_label_2),
                                            friend.getName(),
                                            getContext().getResources().getString(R.string.message_start_private_conversation_label_3));

                            emptyConversationView.setText(welcomeMessage);
                        }
                    }
                });
            }

            // The next call loads the previous page of messages
            lastMessageId -= 20;
            // 0 means nothing loaded yet: past the oldest page the id stays below 1, so the
            // newest page is not read again.
            if (lastMessageId == 0) lastMessageId = -1;
        });
    }

    /**
     * Stops presence updates and clears the open-chat mark, so notifications for this friend are
     * no longer treated as read.
     */
    @Override
    public void onPause() {
        ConnectXmpp.removeRosterListener(getContext());
        MyApplication.activeChatUserId = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * optionsMenu has to be set before the three calls below, since each of them reads it. A mute
     * flag of "0" means notifications are on, so the item offers to stop them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.fragment_private_messaging_menu, menu);
        setOnlineStatusIcon(friendOnline);
        setNotificationTitle(new ChatDatabaseHelper(getContext()).isFriendMuted(friend).equals("0"));
        onSelectionChanged(0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, so the selection also counts as handled for ids not listed
        // here.
        switch (item.getItemId()) {

            case R.id.action_delete:
                // Selected messages leave the list and the selection at once; each is then deleted
                // from the friend's table and dropped from the pending queue on a background
                // thread.
                ArrayList<MessageModel> messages = messagesAdapter.getSelectedMessages();

                //delete from messagesAdapter
                messagesAdapter.delete(messages);

                messagesAdapter.unselectAllItems();

                new Thread(() -> {

                    for (int i = 0; i < messages.size(); i++) {
                        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
                        chatDatabaseHelper.deleteMessage(messages.get(i), friend);
                        PrefManager.removeMessageFromQueue(getContext(), messages.get(i));
                    }
                }).start();

                break;
            case R.id.action_clear_chat:
                // The list is emptied at once. The thread then reads every row back into a model
                // and deletes each one from the table and from the pending queue.
                messagesAdapter.clear();

                new Thread(() -> {

                    ArrayList<MessageModel> messages1 = new ArrayList<>();

                    ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
                    try {
                        if (chatDatabaseHelper.isDialogExist(friend)) {
                            String tableName = "[" + friend.getJid() + "]";
                            String selectQuery = "SELECT  * FROM " + tableName;

                            SQLiteDatabase db = chatDatabaseHelper.getReadableDatabase();
                            Cursor cursor = db.rawQuery(selectQuery, null);
                            cursor.moveToFirst();

                            if (cursor.getCount() > 0) {

                                for (int i = 0; i < cursor.getCount(); i++) {
                                    String messageJson = cursor.getString(2);
                                    MessageModel messageModel = new Gson().fromJson(messageJson, MessageModel.class);
                                    messages1.add(messageModel);
                                    cursor.moveToNext();
                                }

                                chatDatabaseHelper.clearUnreadMessages(friend);
                            }

                            cursor.close();
                            db.close();
                        }
                    } catch (Exception error) {
                        AppLogger.logger.log("xmpp: DBHelper: getMessages: error = %s", error.getMessage());
                    }

                    for (int i = 0; i < messages1.size(); i++) {
                        chatDatabaseHelper.deleteMessage(messages1.get(i), friend);
                        PrefManager.removeMessageFromQueue(getContext(), messages1.get(i));
                    }
                }).start();
                break;

            case R.id.action_copy:

                if (getContext() != null) {
                    MessagesListAdapter<MessageModel> adapter = messagesAdapter;
                    Context context = getContext();
                    StringBuilder builder = new StringBuilder();

                    ArrayList<MessageModel> selectedItems = adapter.getSelectedMessages();
                    // The selection is reversed before it is joined. Each entry is followed by a
                    // blank line, and the last two characters are then cut, so two messages give
                    // "A\n\nB".
                    Collections.reverse(selectedItems);

                    for (MessageModel selectedItem : selectedItems) {
                        builder.append(formatMessageForCopy(selectedItem));
                        builder.append("\n\n");
                    }
                    builder.replace(builder.length() - 2, builder.length(), "");

                    String text = builder.toString();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is used as both the clip label and the clip content.
                    ClipData clip = ClipData.newPlainText(text, text);
                    clipboard.setPrimaryClip(clip);

                    adapter.unselectAllItems();
                    Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_notification:
                if (getContext() != null) {
                    ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());

                    // Toggles the friend's stored flag between "0" and "1"; the menu title then
                    // offers the opposite action.
                    if (chatDatabaseHelper.isFriendMuted(friend).equals("0")) {
                        chatDatabaseHelper.setFriendMuted(friend, "1");
                        setNotificationTitle(false);
                    } else {
                        chatDatabaseHelper.setFriendMuted(friend, "0");
                        setNotificationTitle(true);
                    }
                }
                break;
            case R.id.action_block_user:
                if (getContext() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.message_block_user);
                    builder.setMessage(R.string.message_block_user_confirm);
                    builder.setIcon(R.drawable.ic_block_helper_black_24dp);
                    // The block request goes out over XMPP, and the result comes back as a
                    // BlockEvent that shows a toast.
                    builder.setPositiveButton(R.string.message_ok, (dialog, which) -> ConnectXmpp.blockFriend(getContext(), UserModel.toJson(friend)));
                    builder.setNegativeButton(R.string.message_cancel, null);
                    builder.show();
                }
                break;
            case R.id.action_report_user:
                if (getContext() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.message_report_user);
                    builder.setMessage(R.string.message_report_user_confirm);
                    builder.setIcon(R.drawable.ic_alert_black_24dp);
                    builder.setPositiveButton(R.string.message_ok, (dialog, which) -> {

                        // Sends the current user's id and the friend's JSON; whatever text the
                        // task returns is shown as a toast.
                        ReportTask reportTask = new ReportTask(getContext(), (status, result) -> {
                            Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                        });
                        reportTask.execute(currentUser.getId(), UserModel.toJson(friend));
                    });

                    builder.setNegativeButton(R.string.message_cancel, null);
                    builder.show();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Formats one message as "name: text (date)" with the device locale; a message without text
     * shows "[attachment]" instead.
     */
    public static String formatMessageForCopy(MessageModel messageModel) {
        SimpleDateFormat messageDateFormat = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault());
        String formattedMessageDate = messageDateFormat.format(messageModel.getCreatedAt());
        String message = messageModel.getText();
        if (message == null) {
            message = "[attachment]";
        }
        return String.format(Locale.getDefault(), "%s: %s (%s)",
                messageModel.getUser().getName(), message, formattedMessageDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one openImagePicker uses, so only picker results are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            Uri bitmapUri = data.getData();

            if (bitmapUri != null) {
                try {

                    if (getContext() != null) {
                        // The picked image is decoded in full and passed on for compression and
                        // upload.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), bitmapUri);
                        sendImageMessage(bitmap);
                    }
                } catch (IOException e) {
                    AppLogger.logger.log("xmpp: onActivityResult: error %s", e.getMessage());
                }
            }
        }
    }

    /**
     * Lets code outside the fragment open the picker with only a fragment reference.
     */
    public static void launchImagePicker(PrivateMessagingFragment fragment) {
        fragment.openImagePicker();
    }

    public final void openImagePicker() {

        // Asks for any openable image; from API 19 the picker is limited to JPEG and PNG.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= 19) {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        startActivityForResult(
                Intent.createChooser(
                        photoPickerIntent,
                        getResources().getString(R.string.message_pick_image)),
                2);
    }

    /**
     * Explains why storage access is needed. OK continues the permission request, while Cancel or
     * closing the dialog cancels it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {

        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.message_permission_title);
            builder.setMessage(R.string.message_permission_desc);
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                token.cancelPermissionRequest();
            });
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                token.continuePermissionRequest();
            });
            DialogInterface.OnDismissListener dismissListener = dialog -> {
                dialog.dismiss();
                token.cancelPermissionRequest();
            };
            builder.setOnDismissListener(dismissListener);
            builder.show();
        }
    }

    /**
     * Shrinks the image, shows and stores the message right away, then uploads the image; the XMPP
     * message is sent only after the upload succeeds.
     */
    public final void sendImageMessage(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        int imageByteSize = stream.size();
        int imageQuality = 90;

        // Lower the quality until the image fits into 100000 bytes
        while (imageByteSize > 100000 && imageQuality > 10) {
            imageQuality = imageQuality - 10;
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, stream);
            imageByteSize = stream.size();
        }

        // The same name is the message id, the local file name and the upload's name, so all three
        // refer to one image.
        String imageName = PrefManager.getUserInfo(getContext()).getId() + CommonUtils.generateId();

        //save the bitmap locally
        CommonUtils.saveBitmap(getContext(), bitmap, imageName);

        // The text "photo" is what the list and copy actions show for an image message.
        MessageModel messageModel = new MessageModel(imageName, currentUser, "photo", friend);
        messageModel.setImage(new MessageModel.Image(imageName));
        messagesAdapter.addToStart(messageModel, true);

        // The message is queued and stored locally now, but unlike a text message it is not sent
        // over XMPP here.
        new Thread(() -> {
            PrefManager.addMessageToQueue(getContext(), messageModel);

            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            chatDatabaseHelper.storeMessage(messageModel);

        }).start();

        AppLogger.logger.log("xmpp: messageModel = %s", MessageModel.toJson(messageModel));

        // The upload carries the last compressed stream, not the full-size bitmap saved above.
        String imageUrl = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        try {
            imageJson = new JSONObject();
            imageJson.put("name", imageName);
            imageJson.put("image", imageUrl);
            imageJson.put("type", "post");

        } catch (JSONException e) {
            AppLogger.logger.log("xmpp: uploadImage: error %s", e.getMessage());
        }

        // POSTs the name, the Base64 image and a type of "post" to the base URL plus
        // "uploadImage". On success the message is sent to the friend and the queue's cache is
        // cleared; on failure the error is only logged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                AppPreferences.getSettings(getContext()).getBaseUrl() + "uploadImage",
                imageJson,

                response -> {
                    //send over xmpp
                    ConnectXmpp.sendPrivateMessage(getContext(), MessageModel.toJson(messageModel));
                    requestQueue.getCache().clear();
                },
                volleyError -> AppLogger.logger.log("xmpp: uploadImage: volleyError %s", volleyError.getMessage()));

        // When the fragment is detached by now, no request is queued, and the image stays stored
        // locally without being sent.
        if (getContext() != null) {
            // One queue serves every image this chat sends.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Does nothing before onCreateOptionsMenu, and in the chat and live modes, which have no menu.
     * The icon goes on item 0 of the inflated menu, so that item's position in the menu resource
     * matters.
     */
    public final void setOnlineStatusIcon(boolean friendOnline) {
        if (optionsMenu == null) return;
        if (friendOnline) {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.shape_bubble_online));
        } else {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.shape_bubble_offline));
        }
    }

    /**
     * true means notifications are currently on, so the item is titled to stop them; false titles
     * it to enable them.
     */
    public final void setNotificationTitle(boolean stop) {

        if (stop) {
            optionsMenu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_stop_Notifications));
        } else {
            optionsMenu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_enable_Notifications));
        }
    }

    /**
     * Maps text and image messages to custom incoming and outgoing layouts, plus the date header;
     * the adapter chooses between them using the sender id it was given.
     */
    private MessageHolders SetupCustomPrivateMessageHolders() {

        MessageHolders holders = new MessageHolders();

        holders.setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message);

        holders.setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message);

        holders.setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message);

        // date header layout
        holders.setDateHeaderLayout(R.layout.item_date_header);

        holders.setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        return holders;
    }
}
