package app.medicalid.lockscreen.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.lockscreen.overlay.BaseLockscreenActivity;
import app.medicalid.R;

// Shows a web page from the lock screen, with the back key navigating inside the WebView
public class LockscreenWebviewActivity
		extends BaseLockscreenActivity
{
	// Keep reference to the WebView so the back key can navigate in it
	public WebView webView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

			// Title passed with the intent, if any
			final String title = getIntent().getStringExtra("app.medicalid.intent.extra.TITLE");

			if (title != null)
				actionBar.setTitle(title);
		}

		// Initiate webview
		(webView = (WebView) findViewById(R.id.webview)).setWebViewClient(new WebViewClient());

		// Enable JavaScript
		webView.setWebChromeClient(new WebChromeClient());
		// JavaScript is on so scripted pages work.
		webView.getSettings().setJavaScriptEnabled(true);

		// Load the URL passed with the intent
		final String url = getIntent().getStringExtra("app.medicalid.intent.extra.URL");

		timber.log.Timber.d("URL=%s", url);

		// Without a URL there is nothing to show, so the activity closes.
		if (url == null)
			finish();
		else
			webView.loadUrl(url);
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_first_aid_techniques;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		// Home closes the page and is still passed to super.
		return super.onOptionsItemSelected(item);
	}

	// The back key goes back in the WebView history when possible
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// At the start of the history the key falls through to the default handling, which leaves
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
