/*
 * Keeps link navigation inside the WebView and toggles the shared CommonUtils.progressBar. Each
 * intercepted URL is loaded into the same view and the bar is made visible; when a page finishes,
 * the bar is hidden. Both steps do nothing while the bar is null.
 */
package app.ui.listeners;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talroren.liveshai.app.utils.CommonUtils;

public class WebViewProgressClient extends WebViewClient {

	public WebViewProgressClient(NoOpDialogCallback progressCallback) {}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		if (CommonUtils.progressBar != null && CommonUtils.progressBar.getVisibility() != View.VISIBLE) {
			CommonUtils.progressBar.setVisibility(View.VISIBLE);
		}
		// Returning true tells WebView the app handled the URL, so the loadUrl above is the only
		// load.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (CommonUtils.progressBar != null && CommonUtils.progressBar.getVisibility() == View.VISIBLE) {
			CommonUtils.progressBar.setVisibility(View.GONE);
		}
	}

}
