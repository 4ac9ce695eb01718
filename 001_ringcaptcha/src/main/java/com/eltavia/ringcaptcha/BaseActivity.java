/*
 * Gives every screen that extends it a portrait-locked activity whose action bar is replaced by
 * the custom "main_bar" view, with a title text, a help button that opens HelpActivity and a back
 * button that finishes the screen. onCreate looks up those views and keeps the title and back
 * button in fields, so subclasses must call super.onCreate before showBackButton, hideBackButton
 * or setBarTitle. Layouts, ids and strings are resolved by name through Utils at run time.
 */
package com.eltavia.ringcaptcha;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.utils.Utils;

public class BaseActivity extends AppCompatActivity
{
	protected ActionBar actionBar;
	private TextView barTitleTextView;
	private ImageButton backBtt;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		actionBar = getSupportActionBar();
		// Only the custom view is shown, and its own back button takes the place of the up arrow.
		actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(Utils.intIDFromResource(this, "main_bar", "layout"));
		actionBar.setBackgroundDrawable(null);

		actionBar.setDisplayShowTitleEnabled(false);
		
		barTitleTextView = (TextView)actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "barTitleTextView",  "id"));
		
		ImageButton helpBtt = (ImageButton)actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "helpBtt",  "id"));
		helpBtt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchHelpActivity();
			}
		});

		backBtt = (ImageButton)actionBar.getCustomView().findViewById(Utils.intIDFromResource(this, "backBtt",  "id"));
		backBtt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	protected ActionBar getBar(){
		return actionBar;
	}
	
	protected void showBackButton(){
		backBtt.setVisibility(View.VISIBLE);
	}

	protected void hideBackButton(){
		// INVISIBLE keeps the button's space in the bar's layout, unlike GONE.
		backBtt.setVisibility(View.INVISIBLE);
	}

	protected void prepareLayout(int layoutResourceID)
	{
		setContentView(layoutResourceID);
	}

	protected void setTitleText(String _title){
		// Titles of four characters or fewer are replaced by the "title_verify" string; for
		// example "Code" (4) shows that string while "Codes" (5) is used as given. A null title
		// throws on length().
		if(_title.length() <= 4){
			setTitle(Utils.stringFromResource(this, "title_verify"));
		}else{
			setTitle(_title);
		}
	}
	protected void setTitleText(int _titleResourceID){
		setTitle(_titleResourceID);
	}
	protected void setBarTitle(int _titleResourceID){
		barTitleTextView.setText(_titleResourceID);
	}
	protected void setBarTitle(String _title){
		barTitleTextView.setText(_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The help item id is resolved by name on each call; returning true marks the item as
		// handled, and any other item goes to the default handling.
		int menuItemID = Utils.intIDFromResource(this, "menu_help", "id");
		if(item.getItemId() == menuItemID)
		{
			launchHelpActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void launchHelpActivity()
	{
		
		Intent helpActivity = new Intent(getBaseContext(), HelpActivity.class);
		startActivity(helpActivity);
	}

	protected void showErrroMessage(String errorResourceID)
	{
		// getIdentifier returns 0 when no string resource has that name, so an unknown key falls
		// back to ERROR_DEFAULT_MESSAGE before the alert is shown.
		int rId = getResources().getIdentifier(errorResourceID, "string", getPackageName());
		if(rId == 0)
		{
			rId = Utils.intIDFromResource(this, "ERROR_DEFAULT_MESSAGE", "string");
		}
		String errorMsg = getResources().getString(rId);
		Utils.errorAlert(this, errorMsg);
	}
}
