/*
 * Collects a phone number for verification. The user picks a country, either on a list screen or
 * by typing a dialing code, then types a number that Google's libphonenumber as-you-type formatter
 * reformats live, and confirms it in a dialog. Confirming asks the API to send a code, or to place
 * a voice call when the "flash" extra is set; in onboarding mode it instead stores the number and
 * opens CodeActivity directly. The views, listener and preloader are static fields read by the
 * inner listeners, while the selected country lives in RingcaptchaApplication, which setCountry
 * updates. Results from the country list and code screens return through onActivityResult.
 */
package com.eltavia.ringcaptcha;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.lib.utils.ApiUtils;
import com.eltavia.ringcaptcha.widget.interfaces.AlertDialogCallback;
import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.io.InputStream;

public class SetNumberActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, and it handles
	 * LAUNCH_CODEINTENT together with OnboardActivity.LAUNCH_CODEINTENT.
	 */
	public static final int LAUNCH_COUNTRYLISTINTENT = 1;
	public static final int LAUNCH_CODEINTENT = 2;

	/**
	 * These static references are reassigned on every onCreate. The inner listener classes and
	 * async callbacks read them directly, not through an activity instance.
	 */
	private static CountryListListener countryListListener;
	private static ImageButton btnselectcountry;
	private static TextView nombrepais;
	private static EditText countryDialingCode;
	private static ImageView ringcapthaLogo;
	private static ImageView countryIcon;
	private static Button btnok;
	private static EditText phoneNumber;

	/**
	 * Set from the requestCode extra in onCreate. When true, the session check and country load
	 * are skipped, and confirming without flash opens CodeActivity with no API call.
	 */
	private boolean isOnboard = false;
	/**
	 * Taken from the "flash" extra. When true, confirming requests a voice call instead of a code,
	 * the confirm dialog header is replaced, and CodeActivity receives flash=true.
	 */
	private boolean flash;
	
	private ImageButton helpBtt;
	private TextView privacyBtt;
	private ImageView imageActivateApp;

	/**
	 * Shared preloader. Each API call replaces it before starting, and both the success and error
	 * callbacks dismiss it.
	 */
	private static Dialog dialog;
	private PhoneNumberUtil phoneUtil;
	/**
	 * Rebuilt in setCountry so that digits are grouped for the region of the currently selected
	 * country.
	 */
	private AsYouTypeFormatter formatter;
	
	private boolean isOpened = false;

	@Override
	protected void onResume() {
		super.onResume();
		RingcaptchaApplication.clearPrefs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(SetNumberActivity.this, "activity_setnumber", "layout"));
		setTitleText(Utils.intIDFromResource(SetNumberActivity.this, "title_verify", "string"));
		// Lets the window resize when the soft keyboard opens instead of keeping its full height.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A requestCode extra of OnboardActivity.LAUNCH_SETNUMBERINTENT marks onboarding mode, which
		// skips the session check and country loading below.
		if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("requestCode") && this.getIntent().getExtras().getInt("requestCode") == OnboardActivity.LAUNCH_SETNUMBERINTENT){
			isOnboard = true;
		}
		if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("flash")){
			flash = this.getIntent().getExtras().getBoolean("flash");
		}
		// One instance serves both the flag button and the country name, so tapping either opens
		// the same list.
		countryListListener = new CountryListListener();
		//Lista de paises a elegir
		btnselectcountry = (ImageButton) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "btnselectcountry", "id"));
		btnselectcountry.setOnClickListener(countryListListener);
		imageActivateApp = (ImageView) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "imageActivateApp", "id"));
		imageActivateApp.setVisibility(View.VISIBLE);
		
		privacyBtt = (TextView) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "privacyBtt", "id"));
		privacyBtt.setText(Html.fromHtml("<u>" + Utils.stringFromResource(SetNumberActivity.this, "privacy") + "</u>"));

		privacyBtt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchPrivacy();
			}
		});
		
		nombrepais = (TextView) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "nombrepais", "id"));
		nombrepais.setOnClickListener(countryListListener);
		//Codigo del país
		countryDialingCode = (EditText) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "textDialingCode", "id"));
		countryDialingCode.addTextChangedListener(new DialingCodeTextWatcher());
		countryDialingCode.setOnFocusChangeListener(new DialingCodeFocusListener());
		countryDialingCode.setOnKeyListener(new DialingCodeKeyListener());
		//Boton OK
		btnok = (Button) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "butOk", "id"));
		btnok.setOnClickListener(new OkButtonListener());
		//numero de teléfono
		phoneNumber = (EditText) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "textPhone", "id"));
		phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher());
		phoneNumber.setOnKeyListener(new PhoneNumberKeyListener());

		// If a country is already stored, this restores its name, flag and dialing code, then
		// tries to prefill the number. The setText also fires DialingCodeTextWatcher, which looks
		// the country up again from the code.
		Country country = RingcaptchaApplication.getCountry();
		if (country != null) {
			this.setCountry(country);
			countryDialingCode.setText("+" + String.valueOf(country.getDialingCode()));
			autoFillNumber(String.valueOf(country.getDialingCode()));
		}

		final SetNumberActivity activity = this;
		
		phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if(hasFocus){
					try {
						// Keeps the soft keyboard visible while the number field has focus. Any
						// exception from setSoftInputMode is ignored.
						activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}catch(Exception e){
						
					}
				}
			}
		});
		
		countryDialingCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the code field loses focus holding "" or just "+", it falls back to the
				// stored country. For example, a cleared field becomes "+44" if the stored
				// country's dialing code is 44.
				if (hasFocus == false) {
					String codeText = countryDialingCode.getText().toString();
					if(codeText.equalsIgnoreCase("") || codeText.equalsIgnoreCase("+")){
						Country country = RingcaptchaApplication.getCountry();
						if (country != null) {
							SetNumberActivity.this.setCountry(country);							
							countryDialingCode.setText("+" + String.valueOf(country.getDialingCode()));
							autoFillNumber(String.valueOf(country.getDialingCode()));
						}
					}
				}
			}
		});

		phoneUtil = PhoneNumberUtil.getInstance();
		// Built from the stored country's code, upper-cased (for example "us" becomes "US"), as
		// libphonenumber expects region codes.
		formatter = phoneUtil.getAsYouTypeFormatter(this.getPhoneNumberCountry());

		if(!isOnboard){
			// An active token plus a non-empty stored long number means a session is already open,
			// so the screen goes straight to the code screen.
			if (RingcaptchaApplication.isTokenActive() && RingcaptchaApplication.getLongPhoneNumber() != null && !RingcaptchaApplication.getLongPhoneNumber().equals("")) { //Session already open, go to code activity

				Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
				startActivityForResult(codeintent, LAUNCH_CODEINTENT);

			} else { //No session  
				
				// Countries and features are fetched only while the "features" preference is
				// absent. On success, the first country in the updated list fills the code field
				// as the default.
				String features = RingcaptchaApplication.getPrefs().getString("features", null);
				//Load countries and features
				if(features == null){
					SetNumberActivity.dialog = Utils.emptyPreloader(SetNumberActivity.this);

					RingcaptchaApplication.captcha(SetNumberActivity.this, new RingcaptchaHandler() {

						@Override
						public void onSuccess(RingcaptchaResponse data) {
											
							if(data.countries != null){
								RingcaptchaApplication.updateCountriesList(data.countries);
								String countryCode = String.valueOf(RingcaptchaApplication.getCountries().getItem(0).getDialingCode());
								countryDialingCode.setText("+" + countryCode);
								autoFillNumber(countryCode);
							}
	
							SetNumberActivity.dialog.dismiss();
						}
	
						@Override
						public void onError(Exception e) {
							SetNumberActivity.dialog.dismiss();
						}
					});
				}
			}
		}
	}

	private void autoFillNumber(String countryCode) {
		// A null or blank code gives nothing to compare the device number against.
		if (countryCode == null || countryCode.trim().length() == 0) {
			return;
		}

		// Reads the device's line number through ApiUtils. If, after removing "+", it starts with
		// countryCode, the remainder fills the number field. For example, code "1" and line
		// "+15551234567" give "15551234567"; prefix "1" matches, so the field gets "5551234567".
		String phoneNumber = ApiUtils.getTelephonyInfo(SetNumberActivity.this, ApiUtils.LINE_NUMBER);

		if (phoneNumber != null && phoneNumber.trim().length() > 0) {
			phoneNumber = phoneNumber.replaceAll("\\+", "");
			// If phone with country code + area code + user telephone is valid, try to fill the phone in the edittext
			String expectedCountryCodeFromPhoneNumber = phoneNumber.substring(0, countryCode.length());
			if (countryCode.equals(expectedCountryCodeFromPhoneNumber)) {
				// Extracting user phone number. Hope we get it right :(
				String phoneNumberToFillInputWith = phoneNumber.substring(countryCode.length(), phoneNumber.length());
				SetNumberActivity.phoneNumber.setText(phoneNumberToFillInputWith);
			}
		}
	}

	private String getPhoneNumberCountry() {
		// Region code for the formatter, taken from the country stored in RingcaptchaApplication
		// rather than from the views.
		return RingcaptchaApplication.getCountry().getCode().toUpperCase();
	}
	
	private void launchPrivacy(){
		// HelpActivity is reused for the privacy policy; is_policy=true selects that content.
		Intent helpIntent = new Intent(getBaseContext(), HelpActivity.class);
		helpIntent.putExtra("is_policy", true);
		startActivity(helpIntent);
	}

	private void setCountry(Country country) {

		// Shows the capitalised country name, loads the flag from the assets dir plus code plus
		// ".png", then stores the country and rebuilds the formatter. All of this is inside one
		// try, so any exception (for example a missing flag asset) skips the remaining steps. In
		// that case the country is neither stored nor used for formatting.
		if(country == null){
			return;
		}
		nombrepais.setText(Utils.capitalize(country.getName().toLowerCase(), true));

		String imgFilePath = RingcaptchaApplication.getAssetsDir() + country.getCode() + ".png";

		
		try {
			countryIcon = (ImageView) findViewById(Utils.intIDFromResource(SetNumberActivity.this, "setNumberCountryIcon", "id"));
			InputStream flag = getResources().getAssets().open(imgFilePath);
			Bitmap bitmap = BitmapFactory.decodeStream(flag); //Obtenemos el bitmap de la imagen
			flag.close();
	
			countryIcon.setImageBitmap(bitmap);
	
			RingcaptchaApplication.setCountry(country);
			formatter = phoneUtil.getAsYouTypeFormatter(this.getPhoneNumberCountry());
		} catch (Exception e){
			
		}

	}

	private void findCountryByDialingCode(String dialingcode) {

		if (dialingcode.length() == 0 || dialingcode.equals("")) {
			return;
		} else {
			// Keeps only digits, so "+ 54" becomes "54". An input holding no digits returns
			// without changing anything.
			dialingcode = dialingcode.replaceAll("\\D", "");
			dialingcode = dialingcode.replaceAll("\\s","");
			dialingcode = dialingcode.replace("+", "");
			if (dialingcode.length() == 0 || dialingcode.equals("")) {
				return;
			} else {
				int dc = Integer.valueOf(dialingcode);

				Countries countries = RingcaptchaApplication.getCountries();
				// The lookup matches on the integer code. On a match the country is selected and
				// the title shows "+54" followed by the typed number; no match leaves the current
				// country in place.
				Country country = countries.findByDialingCode(dc);

				if (country == null) {
					return;
				}
				
				this.setCountry(country);
				String title = "+" + String.valueOf(dc) + phoneNumber.getText().toString();
				setTitleText(title);
				return;
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if (requestCode == LAUNCH_COUNTRYLISTINTENT) {
			// The country list writes the chosen country into RingcaptchaApplication instead of
			// returning it in the intent. It is read here whatever the resultCode, so backing out
			// of the list re-applies the current country.
			Country country = RingcaptchaApplication.getCountry();
			if (country != null) {
				// This setText triggers DialingCodeTextWatcher, which also looks the country up
				// from the code. The explicit setCountry below then applies the stored choice
				// directly.
				countryDialingCode.setText("+" + String.valueOf(country.getDialingCode()));
				this.setCountry(country);

				String title = "+" + String.valueOf(country.getDialingCode()) + phoneNumber.getText().toString();
				setTitleText(title);
				autoFillNumber(country.getDialingCode() + "");
			}
			//Me posiciono en el input de numero
			phoneNumber.requestFocus();
		} else if (requestCode == LAUNCH_CODEINTENT || requestCode == OnboardActivity.LAUNCH_CODEINTENT) {
			// getFinishAll ends the whole flow; in onboard mode OnboardActivity ends it on this
			// screen's result. Otherwise the user returned to change the number, so the field is
			// cleared and the title reset to the code alone.
			if (RingcaptchaApplication.getFinishAll()) {
				// Outside onboarding, RingcaptchaApplication.finish() also runs before this screen
				// closes.
				if (!isOnboard) RingcaptchaApplication.finish();
				finish();
			} else {
				Country country = RingcaptchaApplication.getCountry();
				// Set phone number as empty text and focus
				phoneNumber.setText("");
				phoneNumber.requestFocus();
				String title = "+" + String.valueOf(country.getDialingCode());
				setTitleText(title);
			}
		}
	}

	/**
	 * The number is stored before CodeActivity starts; onActivityResult treats
	 * OnboardActivity.LAUNCH_CODEINTENT as LAUNCH_CODEINTENT.
	 */
	private void launchCodeActivityOnBoard(String phoneNumber) {
		// Both the long-number field and saved storage get the number, so CodeActivity can read it
		// without an API send here.
		RingcaptchaApplication.setLongPhoneNumber(phoneNumber);
		RingcaptchaApplication.savePhoneNumber(phoneNumber);
		Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
		codeintent.putExtra("requestCode", OnboardActivity.LAUNCH_CODEINTENT); // Used to identify this call
		startActivityForResult(codeintent, OnboardActivity.LAUNCH_CODEINTENT);
	}
	
	/**
	 * Asks the API to send a code to the stored number. Success opens CodeActivity for a result;
	 * an error shows the message named by errorResourceID.
	 */
	private void sendCaptchaCodeToNumberForWidget() {
		SetNumberActivity.dialog = Utils.emptyPreloader(SetNumberActivity.this);
		RingcaptchaApplication.sendCaptchaCodeToNumberForWidget(new RingcaptchaAPIHandler() {

			@Override
			public void onSuccess() {
				SetNumberActivity.dialog.dismiss();
				Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
				startActivityForResult(codeintent, LAUNCH_CODEINTENT);
			}

			@Override
			public void onError(String errorResourceID) {
				SetNumberActivity.dialog.dismiss();
				showErrorMessage(errorResourceID);
			}
		});
	}

	/**
	 * Same flow as sendCaptchaCodeToNumberForWidget, but requests a voice call and forwards the
	 * flash flag to CodeActivity.
	 */
	private void requestVoiceCallToNumberForWidget() {
		SetNumberActivity.dialog = Utils.emptyPreloader(SetNumberActivity.this);
		RingcaptchaApplication.requestVoiceCallToNumberForWidget(new RingcaptchaAPIHandler() {

			@Override
			public void onSuccess() {
				SetNumberActivity.dialog.dismiss();
				Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
				if(SetNumberActivity.this.flash){
					codeintent.putExtra("flash", true);
				}
				startActivityForResult(codeintent, LAUNCH_CODEINTENT);
			}

			@Override
			public void onError(String errorResourceID) {
				SetNumberActivity.dialog.dismiss();
				showErrorMessage(errorResourceID);
			}
		});
	}

	private void showErrorMessage(String errorResourceID) {
		// If error message is defined, then set error message, otherwise use a default one.
		int rId = getResources().getIdentifier(errorResourceID, "string", getPackageName());
		if(rId == 0){
			rId = Utils.intIDFromResource(SetNumberActivity.this, "ERROR_DEFAULT_MESSAGE", "string");
		}
		String errorMsg = getResources().getString(rId);
		Utils.errorAlert(SetNumberActivity.this, errorMsg);
	}
	
	private void showConfirm() {
		
		// Removes the formatting the as-you-type formatter inserted, so "(555) 123-4567" becomes
		// "5551234567" before Utils.ValidPhoneNumber checks it.
		final String upn = phoneNumber.getText().toString().replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
		final boolean validnumber = Utils.ValidPhoneNumber(upn);
		
		if (!validnumber) {
			String errorMsg = Utils.stringFromResource(SetNumberActivity.this, "ERROR_INVALID_NUMBER");
			Utils.errorAlert(SetNumberActivity.this, errorMsg);
			//Place focus
			phoneNumber.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		} else {
			final String dialingcode = countryDialingCode.getText().toString();
			// Only the local part is stored as the user phone. The dialog and onboarding use the
			// code field's text followed by that part, for example "+1" + "5551234567".
			RingcaptchaApplication.setUserPhone(upn);

			final String longPhoneNumber = dialingcode + upn;
			//hide keypad
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			Dialog confirmDialog = Utils.Alert(SetNumberActivity.this, dialingcode + upn, new AlertDialogCallback() {

				@Override
				public void ok() {
					// Neither onboarding nor flash sends a code. Flash requests a voice call
					// whether or not onboarding is set. Onboarding without flash stores the number
					// and opens CodeActivity.
					if (!isOnboard && !flash) {
						sendCaptchaCodeToNumberForWidget();
					} else {
						if(flash){
							requestVoiceCallToNumberForWidget();
						} else {
							launchCodeActivityOnBoard(longPhoneNumber);
						}
					}
				}

				@Override
				public void edit() {
					phoneNumber.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null)
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

				}
			});
			
			// Runs after Utils.Alert returns, so the dialog's views already exist when its header
			// is rewritten.
			if(flash) {
				setCustomMessageForAlertDialog(confirmDialog);
			}
		}
	}

	private void setCustomMessageForAlertDialog(Dialog dialog) {
		// Finds the header by the "we_are_calling_you" id inside the dialog's own layout and
		// replaces its text with the wearecalling string.
		int headerId = Utils.intIDFromResource(SetNumberActivity.this, "we_are_calling_you", "id");
		TextView headerText = (TextView) dialog.findViewById(headerId);
		headerText.setText(R.string.wearecalling);
	}

	private class OkButtonListener implements View.OnClickListener {
		public OkButtonListener() {

		}

		public void onClick(View v) {
			showConfirm();
		}
	}

	private class CountryListListener implements View.OnClickListener {
		public CountryListListener() {
		}
		public void onClick(View v) {
			// The selection comes back through RingcaptchaApplication, which onActivityResult
			// reads for LAUNCH_COUNTRYLISTINTENT.
			Intent gotolist = new Intent(getBaseContext(), CountryListActivity.class);
			startActivityForResult(gotolist, LAUNCH_COUNTRYLISTINTENT);
		}
	}

	private class DialingCodeTextWatcher implements TextWatcher {

		public DialingCodeTextWatcher() {
		}

		public void afterTextChanged(Editable s) {

			String text = s.toString();
			// If the user deletes the "+", it is put back: typing "44" yields "+44", with the
			// cursor moved to the end. That setText re-enters this watcher, but the new text
			// contains "+", so it recurses only once.
			if(!text.contains("+")){
				String code = "+" + countryDialingCode.getText().toString();
				countryDialingCode.setText(code);
				countryDialingCode.setSelection(countryDialingCode.length());

				autoFillNumber(countryDialingCode.getText().toString());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String dialingCode = s.toString();
			dialingCode.replace("+", "");
			// Runs on every edit, so the country switches as soon as the typed digits match a
			// dialing code.
			findCountryByDialingCode(dialingCode);
		}

	}

	//Al estar le foco en el prefijo
	private class DialingCodeFocusListener implements View.OnFocusChangeListener {

		public DialingCodeFocusListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Puts the cursor after the last character so that typing appends to the code.
				countryDialingCode.setSelection(countryDialingCode.length());
			}

		}

	}
	private class PhoneNumberKeyListener implements View.OnKeyListener {
		public PhoneNumberKeyListener() {}
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			CharSequence text = phoneNumber.getText();
			int len = text.toString().length();
			//Act if ENTER key is pressed and length is >= 5
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER) && len >= 5) {
				showConfirm();
				return false;
			}
			return false;
		}
	}

	private class DialingCodeKeyListener implements View.OnKeyListener {
		public DialingCodeKeyListener() {
		}
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//Act if ENTER key is pressed
			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				// ENTER in the code field moves focus on to the number field.
				phoneNumber.requestFocus();
				return false;
			}
			return false;
		}
	}

	private class PhoneNumberTextWatcher implements TextWatcher {

		public PhoneNumberTextWatcher() {

		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			// Five or more characters enable and make clickable the OK button; fewer disable it.
			if (s.length() >= 5) {
				btnok.setEnabled(true);
				btnok.setClickable(true);
			} else {
				btnok.setEnabled(false);
				btnok.setClickable(false);
			}
		}

		/**
		 * Guards against re-entry. The setText calls below fire onTextChanged again, and this flag
		 * makes those nested calls only update the title.
		 */
		private boolean isFormatting = false;
		@Override
		public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
			String dc = countryDialingCode.getText().toString();
			// The title mirrors the code and number, such as "+15551234"; it resets to
			// title_verify when the field is empty.
			if(s.length() == 0){
				setTitleText(Utils.stringFromResource(getApplicationContext(), "title_verify"));
			} else {
				setTitleText(dc + s);
			}
			// Deletions (before > count) are not reformatted, so the user can erase digits and
			// formatting characters without the formatter reinserting them.
			if (before > count) {
				return;
			}
			if (!isFormatting) {
				isFormatting = true;
				try {
				// Clears the formatter and feeds it every character again, so the whole field is
				// reformatted from scratch. Each intermediate result is written back with the
				// cursor at the end. An exception stops the loop and leaves the last text written.
				formatter.clear();
				for (int i = 0; i < s.length(); i++) {
					phoneNumber.setText(formatter.inputDigit(s.charAt(i)));
					phoneNumber.setSelection(phoneNumber.getText().length());
				}
				} catch (Exception e) {
					
				}
				isFormatting = false;
			}
		}
	}

	@Override
	public void onBackPressed(){
		// Closes this screen and calls RingcaptchaApplication.cancel(), rather than returning to a
		// previous screen.
		finish();
		RingcaptchaApplication.cancel();
	}
}
