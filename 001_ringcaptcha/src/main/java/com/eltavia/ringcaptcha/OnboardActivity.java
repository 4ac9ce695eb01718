/*
 * Starts the phone verification flow: it asks RingcaptchaApplication for onboarding settings
 * behind a full-screen preloader. Depending on the answer it lists the user's known numbers for
 * picking, opens the manual number screen, or, for doVerify, hands over to that screen and closes
 * itself. A picked number is saved in RingcaptchaApplication before CodeActivity is started for a
 * result. When either child screen returns, the onboard layout is shown again, and the whole flow
 * closes if the app-wide finish flag is set.
 */
package com.eltavia.ringcaptcha;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class OnboardActivity extends BaseActivity
{

	/**
	 * Request codes told apart in onActivityResult; each is also passed to its child screen as the
	 * "requestCode" extra.
	 */
	public static final int LAUNCH_CODEINTENT = 679;
	public static final int LAUNCH_SETNUMBERINTENT = 68;
	private ArrayList<String> numbers = new ArrayList<String>();
	/**
	 * Maps each masked number shown in the spinner to its full number; numbers that mask to the
	 * same text share one key, and the later one wins.
	 */
	private HashMap<String, String> hiddenNumbers = new HashMap<String, String>();
	private Spinner numbersSpinner;
	private Button edithereBtt;
	private View onBoardLayout;
	private String phoneNumber;
	private TextView cantfindTextView;
	private View mainBar;
	private Button btnok;
	private ImageView ringcapthaLogo;
	private Dialog dialog;
	private Dialog preloader;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_setnumber", "layout"));
		
		// This local dialog, not the field of the same name, is the one the handler callbacks
		// dismiss.
		final Dialog preloader = Utils.FullPreloader(this);
		RingcaptchaApplication.getOnboardSettings(new RingcaptchaOnBoardHandler()
		{
			public void onError(String errorResourceID)
			{
				preloader.dismiss();
				launchSetNumberActivity();
			}
			public void doOnboard(ArrayList<String> _numbers)
			{
				preloader.dismiss();
				numbers = _numbers;
				initOnboard(true);
			}
			public void doVerify(){
				preloader.dismiss();
				launchSetNumberActivityWithoutBack();
			}
		});
	}
	private void launchSetNumberActivity()
	{
		final Intent setnumber = new Intent(this, SetNumberActivity.class);

		// Started for result, so onActivityResult ends the flow once that number is verified.
		setnumber.putExtra("requestCode", LAUNCH_SETNUMBERINTENT);
		setnumber.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);


		startActivityForResult(setnumber, LAUNCH_SETNUMBERINTENT);
	}
	/**
	 * Replaces this screen with SetNumberActivity: it is not started for a result and this
	 * activity finishes, so back does not return here.
	 */
	private void launchSetNumberActivityWithoutBack(){
			final Intent setnumber = new Intent(this, SetNumberActivity.class);
			setnumber.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(setnumber);
			finish();

	}

	/**
	 * true inflates the onboard layout and wires its views; false only re-shows onboardLayout where
	 * it was inflated (after an onboarding error it never was).
	 */
	private void initOnboard(boolean redirect){
        if (redirect){
            prepareLayout(Utils.intIDFromResource(this, "activity_onboard", "layout"));
            numbersSpinner = (Spinner)findViewById(Utils.intIDFromResource(this, "numbersSpinner", "id"));

            // AdapterView.OnItemSelectedListener initialization for spinner
            numbersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The spinner holds masked text, so the full number is looked up in
                    // hiddenNumbers.
                    phoneNumber = hiddenNumbers.get(parent.getItemAtPosition(position));
                    selectPhoneNumber(phoneNumber, false);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}

            });
            btnok = (Button)findViewById(Utils.intIDFromResource(this, "butOk", "id"));
            // OK stays disabled until selectPhoneNumber is reached from a spinner choice.
            btnok.setClickable(false);
            btnok.setEnabled(false);
            btnok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    launchCodeIntent();
                }
            });

            cantfindTextView = (TextView)findViewById(Utils.intIDFromResource(this, "cantfindTextView", "id"));
            cantfindTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    launchSetNumberActivity();
                }
            });

            edithereBtt = (Button)findViewById(Utils.intIDFromResource(this, "editBtt", "id"));
            edithereBtt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    launchSetNumberActivity();
                }
            });
            // Powered by ringcaptcha block
            if(RingcaptchaApplication.isLogoRequired())
            {
                ringcapthaLogo = new ImageView(this);
                ringcapthaLogo.setPadding(6, 10, 0, 6);
                try
                {
                    ringcapthaLogo.setImageResource(Utils.intIDFromResource(this, "v2_powered", "drawable"));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                RelativeLayout ll = (RelativeLayout)findViewById(Utils.intIDFromResource(this, "ringcatpcha_logo_codelayout", "id"));
                ll.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(250, 99);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM);
                ll.addView(ringcapthaLogo, lp);
            }

            //populate numbers spinner
            for(int i = 0; i < numbers.size(); i++)
            {
                hiddenNumbers.put(Utils.hidePhoneNumber(numbers.get(i)), numbers.get(i));
            }
            ArrayList<String> hiddens = new ArrayList<String>();
            // Spinner order follows the HashMap's key order, which need not match the order of
            // numbers.
            for(String key : hiddenNumbers.keySet())
            {
                hiddens.add(key);
            }
            ArrayAdapter<String> numbersAdapter = new ArrayAdapter<String>(this, Utils.intIDFromResource(this, "spinner_item", "layout"), hiddens);
            numbersAdapter.setDropDownViewResource(Utils.intIDFromResource(this, "spinner_dropdown_item", "layout"));
            numbersSpinner.setAdapter(numbersAdapter);


            // With exactly one number there is nothing to choose, so it is selected and the code
            // screen opens at once; with none or several, the layout is shown for picking.
            if(numbers.size() == 1){
                selectPhoneNumber(numbers.get(0), true);
            }else{


                onBoardLayout = findViewById(Utils.intIDFromResource(this, "onboardLayout", "id"));
                onBoardLayout.setVisibility(View.VISIBLE);
            }
        }else{
            onBoardLayout = findViewById(Utils.intIDFromResource(this, "onboardLayout", "id"));
            // findViewById returns null when the onboard layout was never inflated, as after
            // onError, so the null check skips it.
            if (onBoardLayout != null) onBoardLayout.setVisibility(View.VISIBLE);
        }
	}
	private void selectPhoneNumber(String phoneNumber, boolean go){

		// The full number is stored in RingcaptchaApplication both as the long number and through
		// savePhoneNumber, before any launch.
		RingcaptchaApplication.setLongPhoneNumber(phoneNumber);
		RingcaptchaApplication.savePhoneNumber(phoneNumber);

		if(go) {
		    launchCodeIntent();
		}else{
            btnok.setClickable(true);
            btnok.setEnabled(true);
		}
	}

	private void launchCodeIntent()
	{
		Intent codeintent = new Intent(getBaseContext(), CodeActivity.class);
		codeintent.putExtra("requestCode", LAUNCH_CODEINTENT);
		codeintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(codeintent, LAUNCH_CODEINTENT);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Runs for any result, before the request code is checked, so the onboard view shows again
		// whatever the child returned; resultCode is not read, and only the app-wide finish flag
		// decides whether this screen and the flow close.
		initOnboard(false);
		if(requestCode == LAUNCH_CODEINTENT ||  requestCode == LAUNCH_SETNUMBERINTENT){
			if(RingcaptchaApplication.getFinishAll()){
				RingcaptchaApplication.finish();
				finish();
			}
		}
	}

}
