/*
 * Searches live entries by word and publishes the matches as an event. doInBackground posts the
 * encrypted JSON {"word": ...} to the base URL plus "searchLive" and returns the raw response
 * text, or null on failure. onPostExecute then runs on the main thread: it decrypts the text,
 * checks that the result code is 0, maps each element of the "live" array to a LiveModel with
 * Gson, and posts one SearchLive event on the default EventBus. No event is posted when the
 * response is blank, cannot be parsed or carries a nonzero code, so subscribers must not wait for
 * one.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.SearchLive;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;
import app.chat.store.AesCipher;
import app.config.AppPreferences;
import app.logging.AppLogger;
import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLiveTask extends AsyncTask<String, Void, String> {

    /**
     * Fully qualified class name, used only as a label in the log line in onPostExecute.
     */
    public static final String TAG = SearchLiveTask.class.getName();
    /**
     * Used only to read the base URL from AppPreferences.
     */
    @SuppressLint("StaticFieldLeak")
    public final Context context;

    public SearchLiveTask(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate((Void[]) values);
    }

    @Override
    public String doInBackground(String... objects) {
        // The first argument is the search word.
        String[] params = (String[]) objects;
        String res = null;
        try {
            // The stored base URL must end with a slash, because "searchLive" is appended
            // directly.
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "searchLive");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setConnectTimeout(20000);

            JSONObject json = new JSONObject();
            json.put("word", params[0]);

            // the request body is sent encrypted
            final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the encrypted text must use
            // characters up to 255 to reach the server unchanged.
            wr.writeBytes(AesCipher.encrypt(json.toString()));
            wr.flush();
            wr.close();

            // A status of 400 or above makes this throw IOException, which turns into a null
            // result.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
            res = "";
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without their breaks before the text is handed to onPostExecute
                // still encrypted.
                res += line;
            }
            reader.close();
            in.close();
            connection.disconnect();

            return res;
        } catch (IOException | JSONException e) {
            // I/O and JSON failures become null, which is what onPostExecute receives.
            return null;
        }
    }

    @Override
    public void onPostExecute(String o) {
        String res = (String) o;
        super.onPostExecute(res);
        // Only a response that passes isBlank is decrypted and parsed; otherwise the method ends
        // silently.
        if(!CommonUtils.isBlank(res)) {
            try {
                // The text is decrypted twice, once for this log line and once more for parsing
                // below.
                AppLogger.logger.log("Mira_test: %s: result = %s", TAG, AesCipher.decrypt(res));
                JSONObject jsonObject = new JSONObject(AesCipher.decrypt(res));
                // getInt throws if "result" is missing or not numeric, and the catch below
                // swallows that; any value other than 0 skips the event.
                int result = jsonObject.getInt("result");
                if(result == 0) {
                    final Gson jsonMapper = new Gson();

                    // The "live" value is fetched as text and parsed again into a JSONArray.
                    final JSONArray jsonArray = new JSONArray(jsonObject.getString("live"));

                    // The two lists are filled in step, so index i of liveId holds the id of the
                    // model at index i of usersList.
                    final ArrayList<LiveModel> usersList = new ArrayList<>();
                    final List<String> liveId = new ArrayList<>();
                    for (int i = 0 ; i < jsonArray.length(); i++){
                        final JSONObject object = jsonArray.getJSONObject(i);
                        // Each element goes back to JSON text so Gson can map it onto LiveModel;
                        // Gson skips JSON keys that match no field and leaves unmatched fields at
                        // their defaults.
                        final String serialized = object.toString();
                        LiveModel userModel = jsonMapper.fromJson(serialized, LiveModel.class);
                        usersList.add(userModel);
                        liveId.add(userModel.getIdLive());
                    }

                    // Posted once per successful search, even for an empty array, in which case
                    // both lists are empty.
                    EventBus.getDefault().post(new SearchLive(usersList, liveId));
                }
            } catch (Exception e) {
                // a malformed or undecryptable response is ignored
            }
        }
    }
}
