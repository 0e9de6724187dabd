/*
 * Reports one live entry to the server on a background thread. doInBackground puts its four string
 * arguments into a JSON object, encrypts the JSON text with AesCipher and posts it to the
 * configured base URL plus "reportLive". It returns the whole response body as one string, or null
 * on an I/O or JSON error. onPostExecute hands that string to the base class and reads nothing
 * from it.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.chat.store.AesCipher;
import app.config.AppPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments to execute are used in order as the live id, device id, user id and device API value,
 * under the JSON keys below.
 */
public class ReportLiveTask extends AsyncTask<String, Void, String> {

    /**
     * Kept only so doInBackground can read the base URL from AppPreferences.
     */
    @SuppressLint("StaticFieldLeak")
    public final Context context;

    public ReportLiveTask(Context context) {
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
        // Fewer than four items throw ArrayIndexOutOfBoundsException, which is not caught below.
        String[] params = (String[]) objects;
        String res = null;
        try {
            // The path is appended with no separator, so the stored base URL must already end with
            // a slash: a base ending in "/api/" gives ".../api/reportLive".
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "reportLive");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            connection.setDoInput(true);
            // With output enabled and no method set, HttpURLConnection sends the request as a
            // POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // 20000 ms is 20 seconds and bounds only the connect step.
            connection.setConnectTimeout(20000);

            JSONObject json = new JSONObject();
            json.put("id_live", params[0]);
            json.put("device_id", params[1]);
            json.put("user_id", params[2]);
            json.put("device_api", params[3]);

            // the request body is sent encrypted
            final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes writes just the low eight bits of each char, so the cipher text arrives
            // unchanged only if it has no character above 255.
            wr.writeBytes(AesCipher.encrypt(json.toString()));
            wr.flush();
            wr.close();

            // Opening the input stream completes the exchange; a status of 400 or above throws
            // IOException here, and the catch turns that into null.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
            res = "";
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line body comes back joined into a
                // single line.
                res += line;
            }
            reader.close();
            in.close();
            connection.disconnect();

            return res;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(String o) {
        // The result string ends here, so a caller learns nothing about whether the report
        // succeeded.
        String res = (String) o;
        super.onPostExecute(res);
    }
}
