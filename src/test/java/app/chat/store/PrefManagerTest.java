/*
 * Checks three preference-backed stores through Robolectric's application context: the outgoing
 * message queue, the block list, and the account type derived from login state and stored user
 * info. Each test writes through the static store methods and reads the result back through the
 * same context.
 */
package app.chat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.UserStatus;

import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {
    /**
     * Robolectric's application for the running test; every store call below reads and writes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a message whose only varying part is its id, so two calls with the same id give
     * separate objects with equal content.
     */
    private static MessageModel message(String id) {
        return new MessageModel(id, new UserModel("me"), "hi", new UserModel("you"));
    }

    @Test
    public void messageQueueDropsEveryCopyOfASentMessage() {
        // m1 is queued twice, so removing it must drop both entries, not just the first, for the
        // size below to be 1.
        PrefManager.addMessageToQueue(context, message("m1"));
        PrefManager.addMessageToQueue(context, message("m1"));
        PrefManager.addMessageToQueue(context, message("m2"));

        PrefManager.removeMessageFromQueue(context, message("m1"));

        assertEquals(1, PrefManager.getMessageQueue(context).size());
        assertEquals("m2", PrefManager.getMessageQueue(context).get(0).getId());
    }

    @Test
    public void blockListKeepsEachUserOnce() {
        PrefManager.addUserToBlockList(context, new UserModel("42", "Bob"));
        // The second add has the same id but no name, and the test expects it to count as the same
        // user, so the list keeps one entry and blocking is decided by id.
        PrefManager.addUserToBlockList(context, new UserModel("42"));

        assertEquals(1, PrefManager.getBlockList(context).size());
        assertTrue(PrefManager.isUserBlocked(context, new UserModel("42")));
        assertFalse(PrefManager.isUserBlocked(context, new UserModel("43")));
    }

    @Test
    public void accountTypeFollowsLoginAndAddress() {
        // Before login the type is 2. After login it is 3, with isRegistered true, while the
        // address is on the notloggedin.com domain. With another address it is 4, with
        // isRegistered false.
        assertEquals(2, UserStatus.getUserType(context));
        PrefManager.setLoggedIn(context, true);
        PrefManager.setUserInfo(context, new MyInfoModel("g1", "g1@notloggedin.com", "g1", "pw", "m", null, null));
        assertEquals(3, UserStatus.getUserType(context));
        assertTrue(UserStatus.isRegistered(context));
        PrefManager.setUserInfo(context, new MyInfoModel("alice", "alice@mail.example", "Alice", "pw", "f", null, null));
        assertEquals(4, UserStatus.getUserType(context));
        assertFalse(UserStatus.isRegistered(context));
    }
}
