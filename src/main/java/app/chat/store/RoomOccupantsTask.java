package app.chat.store;

import com.talroren.liveshai.chat.model.event.ConnectionEvent;

import java.util.TimerTask;

import l.b.a.c_2;

import m.a.a_2;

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
            owner.roomInfo = owner.chatManager.getRoomInfo(roomName);
            owner.counter = owner.roomInfo.getOccupantsCount();
            c_2.b().b(new ConnectionEvent("BROADCAST__ROOM_OCCUPANTS_UPDATED", Integer.toString(owner.counter)));
            a_2.c.a("xmpp: configRoom: roomName = %s users: %s", roomName, Integer.toString(owner.counter));
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            a_2.c.a("xmpp: configRoom: error = %s", e.getMessage());
        } catch (Throwable e) {
            a_2.c.a("xmpp: configRoom: error = %s", e.getMessage());
        }
    }
}
