/*
 * A timer task that polls a chat room's occupant count through the owning XmppChatManager, stores
 * the room info and count back on that owner, and posts the count as a ConnectionEvent on the
 * default EventBus. Failures are logged and swallowed, so an exception never escapes run().
 */
package app.chat.store;

import com.talroren.liveshai.chat.model.event.ConnectionEvent;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import app.logging.AppLogger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class RoomOccupantsTask extends TimerTask {
    public final XmppChatManager owner;
    public final String roomName;

    public RoomOccupantsTask(XmppChatManager owner, String roomName) {
        this.owner = owner;
        this.roomName = roomName;
    }

    @Override
    public void run() {
        try {
            // Fields of the owner are written directly, so other code reading owner.counter sees
            // the latest poll.
            owner.roomInfo = owner.chatManager.getRoomInfo(roomName);
            owner.counter = owner.roomInfo.getOccupantsCount();
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED", Integer.toString(owner.counter)));
            AppLogger.logger.log("xmpp: configRoom: roomName = %s users: %s", roomName, Integer.toString(owner.counter));
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            AppLogger.logger.log("xmpp: configRoom: error = %s", e.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: configRoom: error = %s", e.getMessage());
        }
    }
}
