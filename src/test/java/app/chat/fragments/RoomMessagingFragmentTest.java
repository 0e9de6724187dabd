/*
 * Hosts a room chat fragment in a bare activity under Robolectric and feeds it through EventBus
 * posts rather than a chat server. A room message is posted and its bubble tapped and
 * long-pressed; the private chat that takes the room's place is then paged back and sent events.
 * The test registers itself on the default bus, so onFailure collects every subscriber that
 * throws, and the closing assertion fails if either fragment is among them. idle advances the main
 * looper by half a second each time, so both posted and delayed work run.
 */
package app.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.FriendOnlineStatus;
import com.talroren.liveshai.chat.model.event.FriendsStatus;

import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A channel's room chat as a viewer uses it: tapping someone's message, long-pressing it for a private chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomMessagingFragmentTest {
    /**
     * JUnit makes a new instance for every test, so each test builds its own activity.
     */
    private final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    private final List<Object> failed = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        // causingSubscriber is the object whose handler threw, which the final assertion compares
        // with the two fragments.
        failed.add(event.causingSubscriber);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the bus from holding this instance after the test.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View find(View view, String text) {
        // Unlike the search in the other chat test, this one also matches hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tapOpensTheMessageOptionsAndLongPressAPrivateChat() throws Exception {
        AppCompatActivity activity = controller.setup().get();
        // The local user and the logged-in flag are set before the fragment exists.
        PrefManager.setUserInfo(activity, new MyInfoModel("me1", "me1@notloggedin.com", "Me", "pw", "m", null, null));
        PrefManager.setLoggedIn(activity, true);
        FrameLayout frame = new FrameLayout(activity);
        // The frame takes the chat_frame id because the private chat is later looked up in that
        // same container.
        frame.setId(R.id.chat_frame);
        activity.setContentView(frame);
        EventBus.getDefault().register(this);

        RoomModel room = new RoomModel("live_tv_news1@conference.domainname", "News 24", "", "", 30, 1, false, "live_tv_news1");
        Bundle args = new Bundle();
        // The room reaches the fragment as JSON under ATTR_ROOM.
        args.putString("ATTR_ROOM", RoomModel.toJson(room));
        RoomMessagingFragment fragment = new RoomMessagingFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists after the next idle.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.chat_frame, fragment).commitNow();
        idle();

        UserModel rami = new UserModel("u42", "Rami", "m");
        EventBus.getDefault().post(new MessageModel("m1", rami, "hello room", room));
        idle();
        View bubble = find(fragment.getView(), "hello room");
        while (!bubble.isClickable()) bubble = (View) bubble.getParent();

        bubble.performClick();
        idle();
        // A tap opens the message options dialog, which names the sender.
        assertTrue(fragment.messageDialog.isShowing());
        assertEquals("Rami", ((TextView) fragment.messageDialog.getHolderView().findViewById(R.id.user_name_textview)).getText().toString());
        fragment.messageDialog.dismiss();
        idle();

        // Rami's 40 stored messages: the newest id is a multiple of a page (20)
        for (int i = 1; i <= 40; i++) new ChatDatabaseHelper(activity).storeMessage(new MessageModel("p" + i, rami, "page " + i, new UserModel("me1", "Me")));
        assertTrue(bubble.performLongClick()); // consumed: no tap follows on release
        idle();
        PrivateMessagingFragment chat = (PrivateMessagingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chat_frame);
        assertEquals("u42", chat.friend.getId());
        assertEquals("Rami", chat.friend.getName());
        // scrolled back past the oldest page: each message once, under one date header
        for (int i = 0; i < 40; i++) {
            // Asks for an older page on every tenth pass, four times in all; the sleep gives the
            // background load time before idle runs its results.
            if (i % 10 == 0) chat.onLoadMore(0, 0);
            Thread.sleep(20);
            idle();
        }
        // 40 messages plus the single date header make 41; a duplicated page or a second header
        // would raise the count.
        assertEquals(41, chat.messagesAdapter.getItemCount());
        // a status event finds no menu in this chat mode
        EventBus.getDefault().post(new FriendsStatus(List.of(new FriendOnlineStatus("u42", true))));
        // The status for id u42 marks the friend online even though no menu is present.
        assertTrue(chat.friendOnline);

        // the private chat lets room messages (they have no recipient) pass by
        EventBus.getDefault().post(new MessageModel("m2", rami, "still here", room));
        idle();
        // failed holds every subscriber that threw, so this shows that neither fragment failed
        // while handling the posted events.
        assertFalse(failed.contains(chat) || failed.contains(fragment));
    }
}
