/*
 * Shows a help or privacy policy web page for the app key held by RingcaptchaApplication, in the
 * device locale. It builds the same custom bar as BaseActivity by itself, with the help button
 * hidden and the back button closing the screen. The launching intent's "is_policy" extra picks
 * which page loads.
 */
package com.eltavia.ringcaptcha;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.eltavia.ringcaptcha.widget.utils.Utils;

public class HelpActivity extends AppCompatActivity
{
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Utils.intIDFromResource(this, "activity_help", "layout"));
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("");
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(Utils.intIDFromResource(this, "main_bar", "layout"));
		
		ImageButton helpBtt = (ImageButton)actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "helpBtt",  "id"));
			helpBtt.setVisibility(View.INVISIBLE);
		
		ImageButton backBtt = (ImageButton)actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "backBtt",  "id"));
		backBtt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		backBtt.setVisibility(View.VISIBLE);

        String locale = Utils.getLocale();

		WebView wvHelp = (WebView)findViewById(Utils.intIDFromResource(this, "webViewHelp",  "id"));
        String url = "";
		Bundle extras = getIntent().getExtras();
		// The policy page is chosen only when "is_policy" is present and true; a missing extra or
		// false opens the help page.
		if(extras != null && extras.containsKey("is_policy") && extras.getBoolean("is_policy")){
			url = "https://verify-service.example/legal/policy/" + RingcaptchaApplication._appKey + "?locale=" + locale;
		}
		else {
			url = "https://verify-service.example/widget/help/" + RingcaptchaApplication._appKey + "?locale=" + locale;
		}

		wvHelp.loadUrl(url);

		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
		// fetches from the network only otherwise.
		wvHelp.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wvHelp.getSettings().setJavaScriptEnabled(true);

		// Hides the soft keyboard only when some view holds focus, since its window token is
		// needed.
		if(getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
