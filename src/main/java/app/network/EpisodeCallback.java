/*
 * Receives the episode fetch outcome as status, message and parsed episode.
 */
package app.network;

import com.talroren.liveshai.models.response.EpisodeModel;

public interface EpisodeCallback {

  void onResult(String status, String message, EpisodeModel episodeModel);
}
