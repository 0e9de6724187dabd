/*
 * Posts a chat message from a sender to a receiver on a background thread and gives no result to
 * any caller. The message text is URL-encoded into a JSON body that is written to the base URL
 * plus sendChatMessage. The reply is read and returned, and I/O errors are logged. onPostExecute
 * only calls the superclass, so the reply is dropped.
 */
package app.net.tasks;

import android.content.Context;
import android.os.AsyncTask;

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
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatMessageTask extends AsyncTask<String, Void, String> {
    public Context context;

    public SendChatMessageTask(Context context) {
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
    public String doInBackground(String... params) {
        // Indexes 0 to 2 are the sender id, receiver id and message text; fewer strings throw
        // outside the caught types.
        String[] data = (String[]) params;
        try {
            URL url = new URL(AppPreferences.getSettings(context).getBaseUrl() + "sendChatMessage");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(20 * 1000);
            final JSONObject jsonParam = new JSONObject();
            jsonParam.put("sender_id", data[0]);
            jsonParam.put("receiver_id", data[1]);
            // URL-encoding makes the text ASCII, e.g. "hi there" becomes hi+there, so writeBytes
            // below sends it intact.
            jsonParam.put("message", URLEncoder.encode(data[2], "UTF-8"));


            DataOutputStream dStream =
                    new DataOutputStream(conn.getOutputStream());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request before enc: %s", jsonParam.toString());
            AppLogger.logger.log("xmpp: Networking: loginAsyncTask: request after enc: %s", AesCipher.encrypt(jsonParam.toString()));

            // this request is sent unencrypted
            dStream.writeBytes(jsonParam.toString());
            dStream.flush();
            dStream.close();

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
            // An HTTP error status also reaches here, since getInputStream throws an IOException
            // for it.
            AppLogger.logger.log("xmpp: Networking: sendChatMessage: error = %s", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String o1) {
        // The returned reply, or null, arrives here but is not passed on.
        String o = (String) o1;
        super.onPostExecute(o);
    }
}
