/*
 * Refreshes the stored favourite live channels from the server. doInBackground posts {"id": [...]}
 * to "getLiveById", encrypted by AesCipher.encrypt, and returns the raw response or null.
 * onPostExecute decrypts the response. When "result" is 0 it maps each entry of "live" to a
 * LiveModel and writes it through ChannelDatabaseHelper.updateFavouriteChannel. It then posts
 * RefreshFavouriteLive on the default EventBus and calls LiveCallback with "success". Other result
 * codes and failures end in an "error" callback with a localized or generic message.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshFavouriteLive;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.store.AesCipher;
import app.config.AppPreferences;
import app.config.ChannelDatabaseHelper;
import org.greenrobot.eventbus.EventBus;
import app.logging.AppLogger;

public class FetchLiveAsyncTask extends AsyncTask<String, Void, String> {
  /**
   * The fully qualified class name serves as the label in the log line below.
   */
  public static final String TAG = FetchLiveAsyncTask.class.getName();

  /**
   * The task holds the context for its whole run; the annotation turns off Android lint's
   * StaticFieldLeak check for this field.
   */
  @SuppressLint("StaticFieldLeak")
  public final Context context;
  public LiveCallback callback;

  public FetchLiveAsyncTask(Context context, LiveCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public String doInBackground(String... strings) {
    String result = "";
    try {
      String link = AppPreferences.getSettings(context).getBaseUrl();
      String charset = "UTF-8";
      URL url = new URL(link + "getLiveById");
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      con.setDoInput(true);
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", "application/json; charset=" + charset);
      con.setConnectTimeout( 20000 );



      JSONObject jsonParam = new JSONObject();
      // strings[0] must be JSON array text. Example: "[3,7]" becomes the body {"id":[3,7]} before
      // encryption. Text that is not an array throws JSONException, which yields a null result.
      JSONArray jsonArray = new JSONArray(strings[0]);
      jsonParam.putOpt("id" , jsonArray);

      DataOutputStream os = new DataOutputStream(con.getOutputStream());
      os.writeBytes(AesCipher.encrypt(jsonParam.toString()));
      os.flush();
      os.close();

      InputStream i = con.getInputStream();

      BufferedReader reader = new BufferedReader(new InputStreamReader(i, "UTF8"));
      String line = null;
      while ((line = reader.readLine()) != null) {
        result += line;
      }
      reader.close();
      i.close();
      con.disconnect();

    } catch (IOException | JSONException e){
      result = null;
    }
    return result;
  }

  @Override
  public void onProgressUpdate(Void... values) {
    super.onProgressUpdate(values);
  }

  @Override
  public void onPostExecute(String result) {
    super.onPostExecute(result);
    if (CommonUtils.isBlank(result)) {
      if (CommonUtils.isNetworkAvailable(context)) {
        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
      } else {
        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
      }
    } else {
      try {
        AppLogger.logger.log("Dev_test: %s: result = %s",TAG,AesCipher.decrypt(result));
        // An error from decrypting or parsing falls to the catch below and gives the retry
        // message.
        JSONObject jsonObject = new JSONObject(AesCipher.decrypt(result));
        if (jsonObject.getInt("result") == 0) {
          Gson jsonMapper = new Gson();
          // "live" is read as a string and parsed again. This works whether the server sends an
          // array or a string holding array text, because org.json on Android turns an array value
          // into its JSON text for getString.
          JSONArray jsonArray = new JSONArray(jsonObject.getString("live"));
          // Entries are written one by one. If one entry fails to map, the loop stops, earlier
          // writes stay stored, and no refresh event or success callback follows.
          ChannelDatabaseHelper channelDatabaseHelper = new ChannelDatabaseHelper(context);
          for (int i = 0; i < jsonArray.length(); i++) {
            LiveModel liveModel = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(),LiveModel.class);
            channelDatabaseHelper.updateFavouriteChannel(liveModel);
          }
          // The event is posted only after every entry is written, so subscribers reload once
          // against the complete update.
          EventBus.getDefault().post(new RefreshFavouriteLive());
          callback.onResult("success", context.getResources().getString(R.string.message_refreshed));
        } else {
          // Only the language code "ar" selects the Arabic text; other locales get English.
          if (Locale.getDefault().getLanguage().equals("ar")) {
            callback.onResult("error", jsonObject.getJSONObject("message").getString("ar"));
          } else {
            callback.onResult("error", jsonObject.getJSONObject("message").getString("en"));
          }
        }
      } catch (Exception e) {
        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
      }
    }
  }
}
