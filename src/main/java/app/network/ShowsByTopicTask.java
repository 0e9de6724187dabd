/*
 * Fetches the shows listed under one topic from a fixed film endpoint and reports the reply's
 * "data" to a ShowsByTopicCallback. It extends AsyncTask without type arguments, so the inputs,
 * progress values and result are Objects, and the methods cast them to String. doInBackground
 * POSTs {"topic": ...} encrypted and returns the raw reply, or null on failure. onPostExecute
 * decrypts and parses it on the main thread and passes on either the data or an error message.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.talroren.liveshai.R;

import app.chat.store.AesCipher;
import com.talroren.liveshai.app.utils.CommonUtils;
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

public class ShowsByTopicTask extends AsyncTask {
    // Constants
    public static final String TAG = ShowsByTopicTask.class.getName();

    /**
     * The context is not final here, but the constructor is the only place that assigns it; it
     * serves string resources and the network check.
     */
    @SuppressLint("StaticFieldLeak")
    public Context context;
    /**
     * Holds the requested topic after doInBackground runs; onPostExecute does not read it.
     */
    public String topic;
    public ShowsByTopicCallback callback;

    public ShowsByTopicTask(Context context, ShowsByTopicCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The raw Object[] argument array is cast to String[] before the first element is used as
        // the topic.
        String[] strings = (String[]) objects;
        HttpURLConnection httpURLConnection;
        String result = null;
        try {
            URL url = new URL("http://api.example/lana/film/getShowsByTopic");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            // Enabling output and later writing the body switch the request to POST.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setConnectTimeout(20000);
            JSONObject jsonObject = new JSONObject();
            // The first argument is the topic, and at least one argument is required or indexing
            // throws.
            topic = strings[0];
            jsonObject.put("topic", topic);
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            // The encrypted JSON text is written one byte per char, keeping each char's low 8
            // bits.
            wr.writeBytes(AesCipher.encrypt(jsonObject.toString()));
            wr.flush();
            wr.close();
            InputStream inputstream = httpURLConnection.getInputStream();
            BufferedReader Bio = new BufferedReader(new InputStreamReader(inputstream, "UTF8"));
            String temp, response = "";
            // readLine strips terminators, so multi-line replies are merged into one line.
            while ((temp = Bio.readLine()) != null) {
                response += temp;
            }
            Bio.close();
            inputstream.close();
            httpURLConnection.disconnect();
            result = response;
        } catch (IOException e) {
            // Caught failures return null, which leads to the network-based error message.
            result = null;
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        // Progress values are cast to Void[] before being passed to the base class.
        super.onProgressUpdate((Void[]) progress);
    }

    @Override
    public void onPostExecute(Object result) {
        // The raw result is cast back to String; doInBackground only ever returns a String or
        // null.
        String resultFinal = (String) result;
        super.onPostExecute(resultFinal);
        if (!CommonUtils.isBlank(resultFinal)) {
            try {
                // The reply is decrypted twice, for logging and for parsing, and either failure is
                // caught below.
                Object[] logArgs = {TAG, AesCipher.decrypt(resultFinal)};
                AppLogger.logger.log("Lana_test: %s: result = %s", logArgs);
                JSONObject jsonResponse = new JSONObject(AesCipher.decrypt(resultFinal));
                // result 0 passes the raw "data" string on; any other value reads the "message"
                // object.
                if (jsonResponse.getInt("result") == 0) {
                    callback.onResult("success", jsonResponse.getString("data"));
                } else if (Locale.getDefault().getLanguage().equals("ar")) {
                    callback.onResult("error", jsonResponse.getJSONObject("message").getString("ar"));
                } else {
                    callback.onResult("error", jsonResponse.getJSONObject("message").getString("en"));
                }
            } catch (Exception e) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
            }
        } else {
            // When no reply was read, the network check decides which of the two error messages is
            // shown.
            if (CommonUtils.isNetworkAvailable(context)) {
                callback.onResult("error", context.getResources().getString(R.string.message_try_again));
            } else {
                callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
            }
        }
    }
}
