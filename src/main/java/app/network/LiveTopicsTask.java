/*
 * Downloads the live topic list for one media type, caches it locally and notifies the rest of the
 * app. doInBackground sends {"type": ...} encrypted to the getliveTopics endpoint and returns the
 * raw reply, or null on failure. onPostExecute decrypts and parses the reply. On success it writes
 * the list into the "Shai" shared preferences, sets a loaded flag on MyApplication and posts
 * RefreshTopics, then calls the LiveTopicsCallback. The type field carries the argument from the
 * background step to the result step and picks which preference key and flag get updated.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.event.RefreshTopics;

import app.chat.store.AesCipher;
import app.config.AppPreferences;
import com.talroren.liveshai.app.utils.CommonUtils;
import org.greenrobot.eventbus.EventBus;
import app.logging.AppLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTopicsTask extends AsyncTask<String, Void, String> {
    // Constants
    public static final String TAG = LiveTopicsTask.class.getName();

    /**
     * The context reaches the base URL, the "Shai" preferences and string resources, so the task
     * keeps it alive until the task ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final Context context;
    /**
     * Assigned in doInBackground and read in onPostExecute, which AsyncTask orders so that the
     * write is visible. It is only read on a non-blank result, and such a result requires the
     * request to get past its assignment.
     */
    public String type;
    public LiveTopicsCallback callback;

    public LiveTopicsTask(Context context, LiveTopicsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... objects) {
        String[] strings = (String[]) objects;
        HttpURLConnection httpURLConnection;
        String result = null;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "getliveTopics");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            // Output enabled plus getOutputStream means the request goes out as a POST.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setConnectTimeout(20000);
            JSONObject jsonObject = new JSONObject();
            // Only the first argument is used; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            type = strings[0];
            jsonObject.put("type", type);
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            // The encrypted JSON string is written one byte per char, keeping each char's low 8
            // bits.
            wr.writeBytes(AesCipher.encrypt(jsonObject.toString()));
            wr.flush();
            wr.close();
            InputStream inputstream = httpURLConnection.getInputStream();
            BufferedReader Bio = new BufferedReader(new InputStreamReader(inputstream, "UTF8"));
            String temp, response = "";
            // Lines are joined without their terminators, so the reply forms one string.
            while ((temp = Bio.readLine()) != null) {
                response += temp;
            }
            Bio.close();
            inputstream.close();
            httpURLConnection.disconnect();
            result = response;
        } catch (IOException e) {
            // Network or JSON failures become null, which the result step reports as "try again"
            // or "no internet".
            result = null;
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    @Override
    public void onProgressUpdate(Void... progress) {
        super.onProgressUpdate((Void[]) progress);
    }

    @Override
    public void onPostExecute(String result) {
        String resultFinal = (String) result;
        super.onPostExecute(resultFinal);
        if (!CommonUtils.isBlank(resultFinal)) {
            try {
                // The reply is decrypted once to log it and again to parse it; either failure goes
                // to the catch below.
                Object[] logArgs = {TAG, AesCipher.decrypt(resultFinal)};
                AppLogger.logger.log("Lana_test: %s: result = %s", logArgs);
                JSONObject jsonResponse = new JSONObject(AesCipher.decrypt(resultFinal));
                // Only result 0 updates the cache; any other value reads a localized text from the
                // "message" object.
                if (jsonResponse.getInt("result") == 0) {

                    String live_topics = jsonResponse.getString("live_topics");
                    SharedPreferences sharedPref = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The comparison is exact and case-sensitive, so "tv" updates the TV key while
                    // "radio", "TV" or any other value updates the radio key.
                    if (type.equals("tv")) {
                        editor.putString("KEY_TV_TOPICS", live_topics);
                    } else {

                        editor.putString("KEY_RADIO_TOPICS", live_topics);

                    }
                    // apply updates the in-memory preferences at once and writes them to disk
                    // later, so RefreshTopics subscribers reading the preferences already see the
                    // new list.
                    editor.apply();
                    // The flag is set after the preferences are saved, so code that checks it
                    // finds the list already stored.
                    if (type.equals("tv")) {
                        MyApplication.tvTopicsLoaded = true;
                    } else {
                        MyApplication.radioTopicsLoaded = true;
                    }
                    EventBus.getDefault().post(new RefreshTopics(type));

                    callback.onResult("success", context.getResources().getString(R.string.message_refreshed));
                } else if (Locale.getDefault().getLanguage().equals("ar")) {
                    callback.onResult("error", jsonResponse.getJSONObject("message").getString("ar"));
                } else {
                    callback.onResult("error", jsonResponse.getJSONObject("message").getString("en"));
                }
            } catch (Exception e) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
            }
        } else {
            // A blank or null result means no reply was read; the network check only decides
            // between the two messages.
            if (CommonUtils.isNetworkAvailable(context)) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
            } else {
                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
            }
        }
    }
}
