/*
 * Sends a password reset request for an id and an email on a background thread and reports the
 * outcome to a PasswordResetRequestListener. The two strings are sent as AesCipher-encrypted JSON
 * to the base URL plus passwordResetRequest, and the raw reply comes back to onPostExecute, or
 * null after an I/O or JSON error. There it is decrypted, result 0 maps to "success" and anything
 * else to "error", each with the ar or en message chosen by device language.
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

public class PasswordResetRequestTask extends AsyncTask<String, Void, String> {
    public Context context;
    public PasswordResetRequestListener listener;

    public PasswordResetRequestTask(Context context, PasswordResetRequestListener listener) {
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
        // Index 0 is the id and 1 the email; passing fewer than two strings throws outside the
        // caught exception types.
        String[] data = (String[]) params;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "passwordResetRequest");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Enabling output makes HttpURLConnection switch to POST when getOutputStream is
            // called.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Bounds only the connect step, at 20 * 1000 = 20 000 ms.
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("id", data[0]);
            jsonParam.put("email", data[1]);


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", jsonParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(jsonParam.toString()));

            dStream.writeBytes(AesCipher.encrypt(jsonParam.toString()));
            dStream.flush();
            dStream.close();

            // getInputStream throws an IOException for an HTTP error status, so such replies also
            // end as null.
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
            // Only JSON errors print a stack trace; I/O failures fall through silently, and both
            // return null below.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String o1) {
        String o = (String) o1;
        super.onPostExecute(o);
        if (!CommonUtils.isEmpty(o)) {
            try {
                AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after dec: %s", AesCipher.decrypt(o));

                // The message field must be an object with ar and en strings; if it is a plain
                // string or lacks the key, getJSONObject or getString throws into the catch below.
                JSONObject response = new JSONObject(AesCipher.decrypt(o));
                int result = response.getInt("result");
                if (result == 0) //success
                {
                    // Example: a device set to Arabic reads message.ar, while one set to English
                    // or French reads message.en.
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
            // When the reply is judged empty, a reachable network yields the retry text and no
            // network yields the no-internet text, both reported as error.
            if (CommonUtils.isNetworkAvailable(context))
                listener.onResult("error", context.getResources().getString(R.string.message_try_again));
            else
                listener.onResult("error", context.getResources().getString(R.string.message_no_internet));
        }
    }
}
