/*
 * Submits a reset code with a new password on a background thread and reports the outcome to a
 * PasswordResetResponseListener. doInBackground builds JSON from id, email, code and password and
 * logs a masked copy. It then POSTs the AesCipher-encrypted full object to the base URL plus
 * passwordResetResponse and returns the raw reply or null. onPostExecute decrypts it and ends
 * every path in onResult: "success" for result 0, "error" otherwise, and "error" with a local
 * string when the reply is empty or cannot be read.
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

public class PasswordResetResponseTask extends AsyncTask<String, Void, String> {
    /**
     * Used by both phases: for the base URL in the background, and for resources and the network
     * check in onPostExecute.
     */
    public Context context;
    public PasswordResetResponseListener listener;

    public PasswordResetResponseTask(Context context, PasswordResetResponseListener listener) {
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
        // Positions are id, email, reset code and new password at indexes 0 to 3.
        String[] data = (String[]) params;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "passwordResetResponse");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("id", data[0]);
            jsonParam.put("email", data[1]);
            jsonParam.put("code", data[2]);
            jsonParam.put("password", data[3]);


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            // the reset code and the new password are masked before logging
            JSONObject loggedParam = new JSONObject(jsonParam.toString());
            // The masks go on a re-parsed copy, so jsonParam keeps the real code and password for
            // the encrypted body sent below.
            loggedParam.put("code", "***");
            loggedParam.put("password", "***");
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", loggedParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(loggedParam.toString()));

            // writeBytes keeps only the low byte of each char, so the encrypted text has to be
            // made of single-byte characters.
            dStream.writeBytes(AesCipher.encrypt(jsonParam.toString()));
            dStream.flush();
            dStream.close();

            InputStream in = conn.getInputStream();

            BufferedReader bf = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String str;
            String response = "";
            // readLine strips line breaks, and the loop concatenates the lines without adding them
            // back.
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
        // Reached after any caught failure, so null tells onPostExecute that no usable reply came
        // back.
        return null;
    }

    @Override
    public void onPostExecute(String o1) {
        String o = (String) o1;
        super.onPostExecute(o);
        if (!CommonUtils.isEmpty(o)) {
            try {
                AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after dec: %s", AesCipher.decrypt(o));

                // Decrypts a second time after the log line; a payload that is not the expected
                // JSON throws and lands in the catch, giving the retry text.
                JSONObject response = new JSONObject(AesCipher.decrypt(o));
                int result = response.getInt("result");
                // Only result 0 is success; e.g. 2 reports error, still with the server's
                // localized message.
                if (result == 0) //success
                {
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
