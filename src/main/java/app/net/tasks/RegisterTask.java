/*
 * Registers a new account on a background thread and reports the outcome to a RegisterListener.
 * Nine positional strings become a JSON body that is AesCipher-encrypted and POSTed to the base
 * URL plus register. The raw reply, or null after an I/O or JSON error, goes to onPostExecute.
 * Unlike LoginTask, the data field is passed to the listener for both success and error results.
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

public class RegisterTask extends AsyncTask<String, Void, String> {
    public Context context;
    public RegisterListener listener;

    public RegisterTask(Context context, RegisterListener listener) {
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
        // Order is id, email, username, password, gender, device id, fcm id, version name and
        // store at indexes 0 to 8; fewer than nine strings throw an uncaught
        // ArrayIndexOutOfBoundsException.
        String[] data = (String[]) params;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "register");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Limits connecting to 20 * 1000 = 20 000 ms.
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("id", data[0]);
            jsonParam.put("email", data[1]);
            jsonParam.put("username", data[2]);
            jsonParam.put("password", data[3]);
            jsonParam.put("gender", data[4]);
            jsonParam.put("device_id", data[5]);
            jsonParam.put("fcm_id", data[6]);
            jsonParam.put("version_name", data[7]);
            jsonParam.put("store", data[8]);


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            // the password is masked before logging
            JSONObject loggedParam = new JSONObject(jsonParam.toString());
            // The mask is applied to a re-parsed copy, so the real password stays in jsonParam for
            // the encrypted body.
            loggedParam.put("password", "***");
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", loggedParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(loggedParam.toString()));

            dStream.writeBytes(AesCipher.encrypt(jsonParam.toString()));
            dStream.flush();
            dStream.close();

            InputStream in = conn.getInputStream();

            BufferedReader bf = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String str;
            // Lines are gathered in a StringBuilder and joined without separators, so the decrypt
            // step sees one continuous string.
            StringBuilder jsonStrBuilder = new StringBuilder();
            while ((str = bf.readLine()) != null) {
                jsonStrBuilder.append(str);
            }
            final String response = jsonStrBuilder.toString();

            bf.close();

            in.close();
            conn.disconnect();

            return response;
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a caught IOException or JSONException; null signals that no reply was
        // read.
        return null;
    }

    @Override
    public void onPostExecute(String o1) {
        String o = (String) o1;
        super.onPostExecute(o);
        if (!CommonUtils.isEmpty(o)) {
            try {
                AppLogger.logger.log("xmpp: Networking: loginAsyncTask: response after dec: %s", AesCipher.decrypt(o));
                JSONObject response = new JSONObject(AesCipher.decrypt(o));
                int result = response.getInt("result");
                String resultName;
                // Result 0 maps to "success" and every other value, e.g. 1, maps to "error"; the
                // message and data lookups below are shared by both.
                if (result == 0) //success
                {
                    resultName = "success";
                } else //error
                {
                    resultName = "error";
                }
                // The data key is read for errors too, so an error reply without data makes
                // getString throw, and the listener gets the generic retry text instead of the
                // server message.
                if (Locale.getDefault().getLanguage().equals("ar"))
                    listener.onResultWithData(resultName, response.getJSONObject("message").getString("ar"), response.getString("data"));
                else
                    listener.onResultWithData(resultName, response.getJSONObject("message").getString("en"), response.getString("data"));
            } catch (Exception e) {
                listener.onResultWithData("error", context.getResources().getString(R.string.message_try_again), "");
            }
        } else //if null ,check if there internet or not
        {
            // A reply judged empty becomes an error with empty data; the text depends on whether a
            // network is available.
            if (CommonUtils.isNetworkAvailable(context))
                listener.onResultWithData("error", context.getResources().getString(R.string.message_try_again), "");
            else
                listener.onResultWithData("error", context.getResources().getString(R.string.message_no_internet), "");
        }
    }
}
