/*
 * Checks how stored live channels and server settings are read and replaced. Where a test needs a
 * known starting state, it writes raw encrypted preference values. Channels are filtered by type
 * and topic on read, and an update for one type and topic pair is expected to leave every other
 * pair untouched. Settings fall back from the stored value to defaults, and to an empty model when
 * the stored text cannot be parsed.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talroren.liveshai.models.data.LiveModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one channel as JSON text; the id doubles as the name, so rows can be told apart by id
     * alone.
     */
    private static String channel(String id, String type, String topic) {
        return "{\"id_live\":\"" + id + "\",\"type\":\"" + type + "\",\"id_topic\":\"" + topic + "\",\"name\":\"" + id + "\"}";
    }

    private static ArrayList<String> ids(ArrayList<LiveModel> channels) {
        ArrayList<String> ids = new ArrayList<>();
        for (LiveModel channel : channels) ids.add(channel.getIdLive());
        return ids;
    }

    @Test
    public void updateLiveChannelsReplacesOnlyTheTopicOfThatType() {
        String stored = "[" + channel("tv_old", "tv", "ar_1") + "," + channel("tv_other", "tv", "ar_2") + ","
                + channel("radio_same_topic", "radio", "ar_1") + "]";
        // Seeds the "live" key directly in the encrypted form the reader decrypts. commit() writes
        // synchronously, so the data is in place before the update reads it.
        context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putString("live", AesCipher.encrypt(stored)).commit();

        // Replaces only the tv/ar_1 pair: tv_old goes, while tv_other (other topic) and
        // radio_same_topic (same topic, other type) survive, as the three reads below check in
        // stored order.
        AppPreferences.updateLiveChannels(context, "[" + channel("tv_new1", "tv", "ar_1") + "," + channel("tv_new2", "tv", "ar_1") + "]", "tv", "ar_1");

        assertEquals(java.util.Arrays.asList("tv_new1", "tv_new2"), ids(AppPreferences.getLiveChannels(context, "tv", "ar_1")));
        assertEquals(java.util.Arrays.asList("tv_other"), ids(AppPreferences.getLiveChannels(context, "tv", "ar_2")));
        assertEquals(java.util.Arrays.asList("radio_same_topic"), ids(AppPreferences.getLiveChannels(context, "radio", "ar_1")));
    }

    @Test
    public void settingsFallBackToDefaultsThenToAnEmptyModel() {
        // With the settings key removed, the reader returns built-in defaults, whose xmpp address
        // the next line checks.
        context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().remove("settings").commit();
        assertEquals("203.0.113.10", AppPreferences.getSettings(context).getXmppIp());
        AppPreferences.saveSettings(context, "{\"xmpp_ip\":\"127.0.0.1\",\"server_url\":\"http://127.0.0.1:1/main/\"}");
        assertEquals("127.0.0.1", AppPreferences.getSettings(context).getXmppIp());
        // After saving text that is not JSON, the test expects an empty model rather than the
        // defaults; the null field shows which fallback was taken.
        AppPreferences.saveSettings(context, "not json");
        assertNull(AppPreferences.getSettings(context).getXmppIp());
    }
}
