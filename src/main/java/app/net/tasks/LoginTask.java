/*
 * Logs a user in over HTTP on a background thread and reports the outcome to a LoginListener on
 * the main thread. doInBackground packs six positional strings into JSON, encrypts it with
 * AesCipher, POSTs it to the configured base URL plus login and returns the raw reply, or null
 * after an I/O or JSON failure. onPostExecute decrypts that reply and reads result and the
 * localized message. It turns every path, failures included, into a listener call with "success"
 * or "error".
 */
package app.net.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;
import app.chat.store.AesCipher;
import app.config.AppPreferences;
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

public class LoginTask extends AsyncTask<String, Void, String> {
    /**
     * Read for the base URL in the background and for the fallback strings and the network check
     * in onPostExecute.
     */
    public Context context;
    public LoginListener listener;

    public LoginTask(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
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
    public String doInBackground(String... params) {
        // Expects the values in the order of the keys put below, id at index 0 through store at
        // index 5; fewer than six strings throw ArrayIndexOutOfBoundsException, which the catch
        // below does not cover.
        String[] data = (String[]) params;
        InputStream in = null;
        String response = null;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "login");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("id", data[0]);
            jsonParam.put("password", data[1]);
            jsonParam.put("device_id", data[2]);
            jsonParam.put("fcm_id", data[3]);
            jsonParam.put("version_name", data[4]);
            jsonParam.put("store", data[5]);


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: url: %s", AppPreferences.getSettings(context).getBaseUrl() + "login");
            // the password is masked before logging
            JSONObject loggedParam = new JSONObject(jsonParam.toString());
            // Because the copy was re-parsed from text, this mask leaves jsonParam unchanged, and
            // jsonParam is what gets encrypted and sent below.
            loggedParam.put("password", "***");
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", loggedParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(loggedParam.toString()));

            // writeBytes sends one byte per char and drops each char's high byte, so the encrypted
            // text must consist of single-byte characters to arrive intact.
            dStream.writeBytes(AesCipher.encrypt(jsonParam.toString()));
            dStream.flush();
            dStream.close();
            in = conn.getInputStream();

            BufferedReader bf = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String str;
            response = "";
            while ((str = bf.readLine()) != null) {
                response = response + str;
            }

            bf.close();

            in.close();
            conn.disconnect();

            return response;
        } catch (IOException | JSONException e) {
            response = null;
        }
        return response;
    }

    @Override
    public void onPostExecute(String o1) {
        String o = (String) o1;
        super.onPostExecute(o);
        if (!CommonUtils.isEmpty(o)) {
            try {
                AppLogger.logger.log("xmpp: Networking: loginAsyncTask: respons after dec: %s", AesCipher.decrypt(o));
                // The reply is decrypted again here, separately from the log call; the plain text
                // must be a JSON object with an int result and a message object holding ar and en
                // strings.
                JSONObject response = new JSONObject(AesCipher.decrypt(o));
                int result = response.getInt("result");
                // Only 0 counts as success; any other number, e.g. 1 or -1, takes the error branch
                // and passes an empty user id.
                if (result == 0) //success
                {
                    // A device language of ar picks the Arabic text and any other, e.g. en or fr,
                    // picks the en text; on success the data field becomes the userId argument.
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        listener.onResultWithData("success", response.getJSONObject("message").getString("ar"), response.getString("data"));
                    else
                        listener.onResultWithData("success", response.getJSONObject("message").getString("en"), response.getString("data"));

                } else //error
                {
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        listener.onResultWithData("error", response.getJSONObject("message").getString("ar"), "");
                    else
                        listener.onResultWithData("error", response.getJSONObject("message").getString("en"), "");
                }
            } catch (Exception e) {
                // Catches decryption failures, malformed JSON and missing keys, and also any
                // exception thrown by a listener call inside the try, which then gets a second,
                // error callback.
                listener.onResultWithData("error", context.getResources().getString(R.string.message_try_again), "");
            }
        } else //if null ,check if there internet or not
        {
            if (CommonUtils.isNetworkAvailable(context))
                listener.onResultWithData("error", context.getResources().getString(R.string.message_try_again), "");
            else
                listener.onResultWithData("error", context.getResources().getString(R.string.message_no_internet), "");
        }
    }
}
