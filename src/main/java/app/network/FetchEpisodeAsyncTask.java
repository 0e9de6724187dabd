/*
 * Downloads episode JSON from a URL the caller passes, using a plain GET, and delivers it as an
 * EpisodeModel through EpisodeCallback. doInBackground returns the concatenated body, or null on
 * an I/O failure. onPostExecute reports a connectivity-dependent error for a blank result.
 * Otherwise it parses with org.json and then Gson. Each error path hands over a new empty
 * EpisodeModel rather than null.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import com.talroren.liveshai.R;
import com.talroren.liveshai.models.response.EpisodeModel;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FetchEpisodeAsyncTask extends AsyncTask<String, Void, String> {
  public final Context context;
  public EpisodeCallback callback;

  public FetchEpisodeAsyncTask(Context context, EpisodeCallback callback) {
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

      // The full URL is the first argument to execute(), unlike the tasks that build it from the
      // stored base URL.
      String url = strings[0];
      URL obj = new URL(url);
      HttpURLConnection con = (HttpURLConnection) obj.openConnection();
      con.setDoInput(true);
      // setDoOutput(false) keeps this a GET with no body, and "Connection: Close" asks the server
      // not to keep the socket open afterwards.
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
      // Only I/O failures are caught here; a null result is what onPostExecute treats as blank.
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
        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new EpisodeModel());
      } else {
        callback.onResult("error", context.getResources().getString(R.string.message_no_internet), new EpisodeModel());
      }
    } else {
      try {
        // Parsing into a JSONObject first rejects bodies that are not a JSON object, such as an
        // array. Its toString() is then the text that Gson maps.
        JSONObject jsonObject = new JSONObject(result);
        EpisodeModel episodeModel = new Gson().fromJson(jsonObject.toString(), EpisodeModel.class);
        callback.onResult("success", context.getResources().getString(R.string.message_refreshed), episodeModel);
      } catch (Exception e) {
        callback.onResult("error", context.getResources().getString(R.string.message_try_again), new EpisodeModel());
      }
    }
  }
}
