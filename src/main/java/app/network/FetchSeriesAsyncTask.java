/*
 * Downloads the series list as a JSON array from a URL the caller passes, using a GET, and caches
 * it in the "Shai" shared preferences under the key "series". doInBackground returns the
 * concatenated body, or null on an I/O failure. onPostExecute logs the body and reports a
 * connectivity-dependent error when it is blank. Otherwise it checks the body by parsing it as a
 * JSONArray, stores it, and calls SeriesCallback with "success".
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import app.logging.AppLogger;

public class FetchSeriesAsyncTask extends AsyncTask<String, Void, String> {
  public final Context context;
  public SeriesCallback callback;

  public FetchSeriesAsyncTask(Context context, SeriesCallback callback) {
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

      // The full URL is the first argument to execute().
      String url = strings[0];
      URL obj = new URL(url);
      HttpURLConnection con = (HttpURLConnection) obj.openConnection();
      con.setDoInput(true);
      con.setDoOutput(false);
      con.setRequestProperty( "Connection", "Close");
      con.setConnectTimeout( 20000 );
      InputStream i = con.getInputStream();

      BufferedReader reader = new BufferedReader(new InputStreamReader(i, "UTF8"));
      String line = null;
      while ((line = reader.readLine()) != null) {
        result += line;
      }
      reader.close();
      i.close();
      con.disconnect();

    }catch (IOException e){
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

    // The raw body is logged before any check, so a failed download logs as null.
    AppLogger.logger.log("Dev_test: GetAllSeriesAsyncTask: onPostExecute: result = %s", result);

    if (CommonUtils.isBlank(result)) {
      if (CommonUtils.isNetworkAvailable(context)) {
        callback.onResult("error", context.getResources().getString(R.string.message_try_again));
      } else {
        callback.onResult("error", context.getResources().getString(R.string.message_no_internet));
      }
    } else {
      try {
        // Parsing as a JSONArray keeps a JSON object or a malformed body out of the cache. The
        // stored text is the array serialized again, not the raw body.
        JSONArray jsonArray = new JSONArray(result);
        // Cache the series list in the app preferences.
        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        editor.putString("series", jsonArray.toString());
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once, so the success callback can rely on it.
        editor.apply();
        callback.onResult("success", context.getResources().getString(R.string.message_refreshed));
      } catch (Exception e) {
        // The message here is the exception's toString() with the retry text appended directly
        // after it.
        callback.onResult("error", (e + context.getResources().getString(R.string.message_try_again)));
      }
    }
  }
}
