/*
 * Reports one user to the server on a background thread and passes the outcome to a
 * ReportListener. The reporter and reported strings are sent as AesCipher-encrypted JSON to the
 * base URL plus report. The raw reply, or null after a caught failure, reaches onPostExecute on
 * the main thread. There the reply is decrypted; result 0 is reported as "success", and anything
 * else or any read failure as "error".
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

public class ReportTask extends AsyncTask<String, Void, String> {
    public Context context;
    /**
     * Invoked from onPostExecute, which AsyncTask runs on the main thread.
     */
    public ReportListener listener;

    public ReportTask(Context context, ReportListener listener) {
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
        // Index 0 fills reporter and 1 fills reported; fewer than two strings throw outside the
        // caught types.
        String[] data = (String[]) params;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "report");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // setDoOutput(true) makes HttpURLConnection send a POST once getOutputStream is
            // requested.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("reporter", data[0]);
            jsonParam.put("reported", data[1]);


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", jsonParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(jsonParam.toString()));

            // The body is the encrypted text of the JSON, written with writeBytes, which keeps
            // only each char's low byte.
            dStream.writeBytes(AesCipher.encrypt(jsonParam.toString()));
            dStream.flush();
            dStream.close();

            // An HTTP error status makes getInputStream throw an IOException, which the silent
            // catch below turns into null.
            InputStream in = conn.getInputStream();

            BufferedReader bf = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String str;
            String response = "";
            while ((str = bf.readLine()) != null) {
                response = response + str;
            }

            bf.close();

            in.close();
            conn.disconnect();

            return response;
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String o1) {
        String o = (String) o1;
        super.onPostExecute(o);
        // A reply that isEmpty treats as empty skips decryption and goes to the network check.
        if (!CommonUtils.isEmpty(o)) {
            try {
                AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after dec: %s", AesCipher.decrypt(o));

                // The decrypted text must be JSON with an int result and a message object holding
                // ar and en; anything else throws into the catch.
                JSONObject response = new JSONObject(AesCipher.decrypt(o));
                int result = response.getInt("result");
                if (result == 0) //success
                {
                    // An Arabic device language reads message.ar; every other language, e.g. en or
                    // de, reads message.en.
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        listener.onResult("success", response.getJSONObject("message").getString("ar"));
                    else
                        listener.onResult("success", response.getJSONObject("message").getString("en"));

                } else //error
                {
                    if (Locale.getDefault().getLanguage().equals("ar"))
                        listener.onResult("error", response.getJSONObject("message").getString("ar"));
                    else
                        listener.onResult("error", response.getJSONObject("message").getString("en"));
                }
            } catch (Exception e) {
                // Also catches exceptions from a listener call in the try, and that listener then
                // receives a second callback with the retry text.
                listener.onResult("error", context.getResources().getString(R.string.message_try_again));
            }
        } else //if null ,check if there internet or not
        {
            if (CommonUtils.isNetworkAvailable(context))
                listener.onResult("error", context.getResources().getString(R.string.message_try_again));
            else
                listener.onResult("error", context.getResources().getString(R.string.message_no_internet));
        }
    }
}
