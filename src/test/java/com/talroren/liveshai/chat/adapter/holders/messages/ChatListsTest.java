/*
 * Exercises the chat list adapters under Robolectric, using the app's own holder classes and row
 * layouts. Each test builds an adapter, puts its RecyclerView into a fixed 480 by 4000 frame
 * through host, and reads rows through holder. holder runs a full measure and layout pass first,
 * so rows added, updated or removed since the last pass are bound before they are checked. Two
 * shared lists record what the adapters call back with. events holds selection counts and dialog
 * click labels, and loads holds the image URLs given to the image loader. The message tests need
 * showMessages to run before they touch messages.
 */
package com.talroren.liveshai.chat.adapter.holders.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.DialogModel;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.list.DialogViewHolder;

/** The chat lists as the chat screens set them up: the app's holders and row layouts on the ChatKit replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatListsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, users and
     * recording lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UserModel me = new UserModel("me", "Me");
    private final UserModel friend = new UserModel("friend", "Friend");
    /**
     * Holds Integer selection counts from the message adapter and String labels from the dialog
     * click listeners, so it is typed as Object.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Object> loads = new ArrayList<>();
    private MessagesListAdapter<MessageModel> messages;
    private RecyclerView list;

    /**
     * Counts back whole days from today and sets only the hour and minute, so at(1, 9, 0) is
     * yesterday at 09:00. Seconds and milliseconds keep the current values.
     */
    private static Date at(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    private MessageModel message(String id, UserModel from, String text, Date date, boolean sent) {
        // The receiver is always the other user, so a message from me goes to friend and any other
        // sender's message goes to me.
        return new MessageModel(id, from, text, from == me ? friend : me, date, sent);
    }

    /**
     * The 4000-pixel height fits every row these tests add, so no row is scrolled off and left
     * without a holder.
     */
    private void host(RecyclerView view) {
        list = view;
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, 480, 4000);
        activity.setContentView(root);
        relayout();
    }

    /**
     * Measures with EXACTLY specs and lays out the whole frame. RecyclerView binds pending adapter
     * changes only during a layout pass.
     */
    private void relayout() {
        View root = (View) list.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /**
     * Returns null when nothing is bound at the position, so the casts in callers would fail
     * there.
     */
    private RecyclerView.ViewHolder holder(int position) {
        relayout();
        return list.findViewHolderForAdapterPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) holder(position).itemView.findViewById(id)).getText().toString();
    }

    /** As PrivateMessagingFragment: its holders and layouts, us as the sender, selection on. */
    private void showMessages() {
        // The four holder and layout pairs plus the date header layout decide which class each row
        // gets, and the tests check the classes through instanceof.
        MessageHolders holders = new MessageHolders()
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message)
                .setDateHeaderLayout(R.layout.item_date_header);
        // A message whose sender id equals me.getId() gets an outgoing holder, and any other
        // sender gets an incoming one. The image loader only records the URL it is asked to load.
        messages = new MessagesListAdapter<>(me.getId(), holders, (imageView, url, payload) -> loads.add(url));
        // The selection listener receives the current count of selected messages, so events
        // records a count on every change.
        messages.enableSelectionMode(events::add);
        MessagesList view = new MessagesList(activity);
        view.setAdapter(messages);
        host(view);
    }

    /**
     * Reads the resource id that the indicator's background drawable was inflated from, through
     * the Robolectric shadow.
     */
    private int sentIcon(int position) {
        View indicator = holder(position).itemView.findViewById(R.id.sentIndicator);
        return Shadows.shadowOf(indicator.getBackground()).getCreatedFromResId();
    }

    @Test
    public void messageRowsShowTextTimeAndSentStateAndFollowUpdates() {
        showMessages();
        // The first message of a day also adds a date header, which sits at position 1 just above
        // it.
        messages.addToStart(message("m1", me, "Hello", at(0, 10, 5), false), true);

        assertTrue(holder(0) instanceof CustomOutcomingTextMessageViewHolder);
        assertEquals("Hello", text(0, R.id.messageText));
        assertEquals("10:05", text(0, R.id.messageTime));
        assertEquals(R.drawable.ic_clock_outline_white_24dp, sentIcon(0));
        // The header text uses the "d MMMM yyyy" pattern in the default locale, computed the same
        // way here so the check does not depend on the machine's locale.
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(at(0, 10, 5)),
                text(1, R.id.messageText));

        // The server's echo marks it sent.
        assertTrue(messages.update(message("m1", me, "Hello", at(0, 10, 5), true)));
        // The update matches m1 by id and rebinds the row in place, so position 0 now shows the
        // sent icon.
        assertEquals(R.drawable.ic_sent, sentIcon(0));

        messages.addToStart(message("m2", friend, "Hi there", at(0, 10, 7), true), true);
        assertTrue(holder(0) instanceof CustomIncomingTextMessageViewHolder);
        assertEquals("Hi there", text(0, R.id.messageText));
        // Three rows: m2, m1 and one shared header, because both messages fall on the same day.
        assertEquals(3, messages.getItemCount());

        MessageModel photo = message("p1", me, "photo", at(0, 10, 9), false);
        photo.setImage(new MessageModel.Image("pic"));
        messages.addToStart(photo, true);
        assertTrue(holder(0) instanceof CustomOutcomingImageMessageViewHolder);
        // The outgoing image holder asked the loader for this photo's URL, and it is the latest
        // entry in loads.
        assertEquals(photo.getImageUrl(), loads.get(loads.size() - 1));
    }

    @Test
    public void pagesOfHistorySelectionAndDeletionKeepDayHeadersRight() {
        showMessages();
        // A page read from the database, oldest first, over two days.
        List<MessageModel> page = new ArrayList<>(List.of(message("a", friend, "A", at(1, 9, 0), true),
                message("b", me, "B", at(0, 8, 0), true), message("c", me, "C", at(0, 9, 0), true)));
        // The page is passed oldest first with reverse set to true. Rows end up as C at 0, B at 1,
        // today's header at 2, A at 3 and yesterday's header at 4.
        messages.addToEnd(page, true);

        // Newest at the bottom (position 0), a header after each day's last message.
        assertEquals(5, messages.getItemCount());
        assertEquals("C", text(0, R.id.messageText));
        assertEquals("B", text(1, R.id.messageText));
        assertEquals("A", text(3, R.id.messageText));

        // The long click starts selection with B, and the count is 1. The plain click on A adds to
        // the selection while selection mode is active, and the count becomes 2.
        holder(1).itemView.performLongClick();
        holder(3).itemView.performClick();
        assertEquals(List.of(1, 2), events);
        List<MessageModel> selected = messages.getSelectedMessages();
        assertEquals("B", selected.get(0).getText());
        assertEquals("A", selected.get(1).getText());

        // Delete as the delete action does: the selected messages, then the selection.
        messages.delete(selected);
        // Unselecting reports a count of 0. It comes after the delete, so the delete itself sends
        // no count.
        messages.unselectAllItems();
        assertEquals(List.of(1, 2, 0), events);
        // Removing A also drops yesterday's header. C and today's header remain, which makes 2.
        assertEquals(2, messages.getItemCount());
        assertEquals("C", text(0, R.id.messageText));
        assertTrue(messages.getSelectedMessages().isEmpty());

        // clear drops every row, headers included.
        messages.clear();
        assertTrue(messages.isEmpty());
    }

    @Test
    public void conversationListShowsLastMessagesUnreadAndMuteAndSortsByLatest() {
        ArrayList<DialogModel> dialogs = new ArrayList<>(List.of(
                new DialogModel("f1", "Ann", new ArrayList<>(List.of(new UserModel("f1"))),
                        message("x", friend, "hey", at(0, 9, 0), true), 2, true, "0"),
                new DialogModel("f2", "Bob", new ArrayList<>(List.of(new UserModel("f2"))),
                        message("y", friend, "yo", at(0, 10, 0), true), 0, false, "1")));
        // Built with the app's DialogViewHolder and row layout. The image loader does nothing
        // because no avatar is checked.
        DialogsListAdapter<DialogModel> adapter = new DialogsListAdapter<>(R.layout.item_custom_dialog_view_holder,
                DialogViewHolder.class, (imageView, url, payload) -> { });
        adapter.setOnDialogClickListener(dialog -> events.add("open " + dialog.getDialogName()));
        adapter.setOnDialogLongClickListener(dialog -> events.add("options " + dialog.getDialogName()));
        adapter.setItems(dialogs);
        // Sorting by last message date puts Bob's 10:00 message above Ann's 9:00 one, so Bob is at
        // position 0.
        adapter.sortByLastMessageDate();
        DialogsList view = new DialogsList(activity);
        view.setAdapter(adapter);
        host(view);

        assertEquals("Bob", text(0, R.id.dialogName));
        assertEquals("yo", text(0, R.id.dialogLastMessage));
        // Bob has 0 unread, so his bubble is hidden. Ann's count of 2 is shown as text in hers.
        assertEquals(View.GONE, holder(0).itemView.findViewById(R.id.dialogUnreadBubble).getVisibility());
        assertEquals(View.VISIBLE, holder(0).itemView.findViewById(R.id.muteIndicator).getVisibility());
        assertEquals("2", text(1, R.id.dialogUnreadBubble));
        assertEquals(View.GONE, holder(1).itemView.findViewById(R.id.muteIndicator).getVisibility());

        // The click goes to Ann at position 1 and the long click to Bob at position 0. The labels
        // show which listener fired for whom.
        holder(1).itemView.performClick();
        holder(0).itemView.performLongClick();
        assertEquals(List.of("open Ann", "options Bob"), events);

        // A new message from Ann moves her up; a deleted conversation goes away.
        adapter.upsertItem(new DialogModel("f1", "Ann", new ArrayList<>(List.of(new UserModel("f1"))),
                message("z", friend, "news", at(0, 11, 0), true), 3, true, "0"));
        // upsertItem replaces Ann's dialog by id. It has to be sorted again to move her 11:00
        // message to position 0.
        adapter.sortByLastMessageDate();
        assertEquals("news", text(0, R.id.dialogLastMessage));
        // Removes by dialog id, so only Ann's row is left.
        adapter.deleteById("f2");
        assertEquals(1, adapter.getItemCount());
    }
}
