/*
 * Runs phone-number verification from static methods and state. verifyPhoneNumber, onboard and
 * verifyPhoneNumberViaFlashCall each store the caller's context and result handler, run init, then
 * start an activity. init checks the keys, restores saved feature flags, loads the bundled country
 * list, narrows it by a saved comma-separated list when there is one, and picks the current
 * country from the SIM region. Later package-level calls go through the shared
 * RingcaptchaAPIController and RingFlashSDK to send, request and verify codes, keeping phone
 * number, expiry and features in the "RC" shared preferences. A successful verify builds the
 * RingcaptchaVerification that finish() hands to the application handler, and cancel() reports
 * cancellation instead.
 */
package com.eltavia.ringcaptcha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaSMSHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.ringflashsdk.RingFlashSDK;
import com.eltavia.ringcaptcha.ringflashsdk.handler.RingFlashVerificationHandler;
import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIHandler;
import com.eltavia.ringcaptcha.ringflashsdk.interceptor.RingFlashInterceptionHandler;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;
import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.model.RingcaptchaCountry;
import com.eltavia.ringcaptcha.widget.parser.CountriesParser;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class RingcaptchaApplication {
    /**
     * Set to false by parseFeatures when the feature string contains "W", and true otherwise; the
     * private verifyPhoneNumber overload also sets it.
     */
    protected static boolean _logoRequired = true;
    /**
     * Set by parseFeatures to whether the feature string contains "V".
     */
    protected  static boolean _callme = false;


    private static final String ASSETS_DIR = "images/";
    private static final String RINGCAPTCHA = "RC";
    /**
     * init stores the app and secret keys only after both pass its empty checks; _schemePin is
     * written only by the onboard overload that takes a pin.
     */
    static String _appKey, _secretKey, _schemePin,_apiKey;
    private static String _phoneNumber;
    private static SharedPreferences prefs;
    /**
     * Full list parsed from the raw "countries" resource; init parses it again on every call.
     */
    private static Countries _countries = null; //storage for all countries;
    /**
     * Subset built by updateCountriesList; getCountries prefers it whenever it is non-empty.
     */
    private static Countries _filteredCountries = null;
    private static String _simCardRegionCode;
    private static Country _country;
    /**
     * Built only when a code or flash-call verification succeeds, and stays null until then;
     * finish() passes it to rah.
     */
    private static RingcaptchaVerification ringObj;
    /**
     * Set through setFinishAll and reset to false by both finish and cancel.
     */
    private static boolean _finishAll = false;
    private static RingcaptchaApplicationHandler rah;
    private static RingcaptchaAPIController ringapi;
    private static Context _context;


    private static RingFlashSDK _flashCallSDK = null;


    public static void clearPrefs() {
        // Wipes every key in the "RC" preferences, including phone number, expiry, features and
        // countries; getPrefs needs _context or prefs already set.
        getPrefs().edit().clear().commit();
    }

    /**
     * Removes only the three keys suffixed with the app key, leaving phone number and expiry in
     * place; called when the server reports ERROR_SESSION_EXPIRED.
     */
    private static void cleanSession() {
        SharedPreferences.Editor prefsWriter = getPrefs().edit();
        prefsWriter.remove("RCTK4"+_appKey);
        prefsWriter.remove("RCTKTM4"+_appKey);
        prefsWriter.remove("RCTKST4"+_appKey);
        prefsWriter.commit();
    }

    /**
     * Binds prefs to the given context first, so it works before init has stored _context.
     */
    public static void clearPrefs(Context c) {
        prefs = c.getSharedPreferences(RINGCAPTCHA, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }




    static void setSimCardRegionCode(String rc){

        _simCardRegionCode = rc;
    }

    static String getLongPhoneNumber(){
        return getPrefs().getString("rgw_userPhoneNumber","");
    }

    /**
     * Updates both the flash-call SDK credentials and the saved preference, so _flashCallSDK must
     * already have been built by init.
     */
    static void setLongPhoneNumber(String lupn) {
        _flashCallSDK.getRingFlashCredentials().setPhoneNumber(lupn);
        getPrefs().edit().putString("rgw_userPhoneNumber",lupn).commit();
    }

    static boolean isLogoRequired(){
        return _logoRequired;
    }


    static String getSimCardRegionCode(){
        return _simCardRegionCode;
    }
    static void setCountry (Country c){_country = c;}
    static Country getCountry(){return _country;}

    public static Countries getCountries(){
        // Falls back to the full list when no filter exists or it matched nothing, e.g. a saved
        // string of codes none of which are in the bundled list.
        return (_filteredCountries != null && _filteredCountries.length() > 0) ? _filteredCountries : _countries;
    }



    private static void setCountries(Countries c){
        _countries =  c;
    }




    /**
     * Turns a relative retry delay into an absolute epoch time in milliseconds: a retry_in of 30
     * stores now plus 30 seconds under rgw_expireDate.
     */
    public static void setExpireDate(RingFlashResponse response) {
        int secondsToRetry = response.getRetry_in();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, secondsToRetry);
        setExpireDate(c.getTime().getTime());
    }



    private static void setExpireDate(Long timeout) {
       getPrefs().edit().putLong("rgw_expireDate",timeout).commit();
    }

    static Long getExpireDate() {
        // Returns 0 when no expiry has been stored.
        return getPrefs().getLong("rgw_expireDate",0);
    }



    //Use images as inside project ASSETS/images
    static String getAssetsDir(){
        return ASSETS_DIR;
    }


    /**
     * Builds the full number as "+" plus the current country's dialing code plus the local number,
     * e.g. dialing code "44" and "7700900000" give "+447700900000"; needs a country, which init
     * always sets.
     */
    static void setUserPhone(String upn){
        _phoneNumber = upn;
        String longPhoneNumber = "+";
        longPhoneNumber += getCountry().getDialingCode();
        longPhoneNumber += upn;
        setLongPhoneNumber(longPhoneNumber);
    }
    static String getUserPhone(){return _phoneNumber;}




    private static void init (String appKey, String secretKey){


        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("Invalid app key");
        }

        if (secretKey == null || secretKey.length() == 0) {
            throw new IllegalArgumentException("Invalid secret key");
        }


        // getPrefs reads _context, so every public entry point assigns _context before calling
        // init.
        prefs = getPrefs();

        // Saved features restore the logo and call-me flags before any server response arrives.
        String features = prefs.getString("features", null);
        if (features != null) {
            parseFeatures(features);
        }

        int rID = Utils.intIDFromResource(_context, "countries", "raw");
        InputStream is = _context.getResources().openRawResource(rID);

        Countries c = CountriesParser.parse(is);
        setCountries(c);


        // A country list saved by getOnboardSettings narrows the selectable countries on this and
        // later inits.
        String str= prefs.getString("countries", null);
        if (str != null) {

            updateCountriesList(str);
        }

        // Falls back to "us" when the SIM gives no region.
        String rc = Utils.getRegionCodeFromSIM(_context);
        if (rc == null || rc.length() == 0) {

            rc = "us";
        }
        setSimCardRegionCode(rc);




        Countries search = getCountries();




        // When the region is not in the active list, e.g. it was filtered out, the first country
        // is used, so the list must not be empty.
        Country country = search.findByRegionCode(rc);

        if (country != null) {

            setCountry(country);
        } else {
            setCountry(search.getItem(0));
        }

        _appKey = appKey;
        _secretKey = secretKey;

        // Leaves any existing _apiKey unchanged.
        if (_apiKey == null)
            _apiKey = "fake";

        //Need to initialize the RingcaptchaAPIController with appKey

        _flashCallSDK = RingFlashSDK.builder()
                .setContext(_context)
                .setPhoneNumber(_phoneNumber)
                .setAppKey(_appKey)
                .setSecretKey(_secretKey)
                .setHandler(getEmptyHandler())
                .build();


        // Created last; the package-level calls below all dereference ringapi.
        ringapi = new RingcaptchaAPIController(appKey);

    }




    //Filters the countries list by the given comma-separated region codes
    static void updateCountriesList (String countries){

        // Rebuilt on each call; codes not found in the full list are dropped silently and the
        // order follows the input string.
        _filteredCountries = new Countries();

        String[] vec = countries.split(",");

        for (int i=0; i<vec.length; i++) {
            String code = vec[i];
            Country cc = _countries.findByRegionCode(code);
            if (cc != null)
                _filteredCountries.addCountry(cc);
        }

        // Repeats the SIM-region choice so the current country belongs to the narrowed list
        // whenever it contains that region.
        String rc = Utils.getRegionCodeFromSIM(_context);
        if (rc == null || rc.length() == 0) {

            rc = "us";
        }

        setSimCardRegionCode(rc);

        Countries search = getCountries();

        Country country = search.findByRegionCode(rc);

        if (country != null) {

            setCountry(country);
        } else {
            setCountry(search.getItem(0));
        }


    }


    /**
     * Created lazily from _context, so _context must be set before the first call.
     */
    static SharedPreferences getPrefs(){
        if (prefs == null){
            prefs = _context.getSharedPreferences(RINGCAPTCHA, Context.MODE_PRIVATE);
        }
        return prefs;

    }

    static long getTokenExpirationTime(){
        return  ringapi.getTokenExpirationTime(_context);
    }



    public static void captcha(Context context, RingcaptchaHandler rh) {
        // Sends no phone number and uses the stored keys, so init must have run.
        ringapi.executeHttpCaptcha(context, null, RingcaptchaService.SMS, rh, _secretKey,_appKey);
    }


    /**
     * init throws IllegalArgumentException for an empty or null key before any activity starts;
     * the activity opens with the "flash" extra set to false.
     */
    public static void verifyPhoneNumber(Context context, String appKey, String secretKey, RingcaptchaApplicationHandler ringah) {



        rah = ringah;
        _context = context;

        init(appKey, secretKey);

        launchSetNumberActivity(false);
    }









    /**
     * Same setup as verifyPhoneNumber but opens OnboardActivity; _schemePin keeps any earlier
     * value.
     */
    public static void onboard(Context context, String appKey, String secretKey, RingcaptchaApplicationHandler ringah) {

        rah = ringah;

        _context = context;

        init(appKey, secretKey);



        launchOnBoardActivity();

    }


    public static String getSchemePin(){ return _schemePin;}


        /**
         * Stores the pin, later read through getSchemePin, before running init and opening
         * OnboardActivity.
         */
        public static void onboard(Context context, String appKey, String secretKey,String pin, RingcaptchaApplicationHandler ringah) {

            rah = ringah;


            _context = context;
            _schemePin = pin;








            init(appKey, secretKey);
            launchOnBoardActivity();

        }








    /**
     * The logo flag set here can be overwritten by init when saved features exist.
     */
    private static void verifyPhoneNumber(Context context, String appKey, String secretKey, RingcaptchaApplicationHandler ringah, boolean ringcaptchaLogoVisible) {
        _logoRequired = ringcaptchaLogoVisible;
        verifyPhoneNumber(context, appKey, secretKey, ringah);
    }

    /**
     * Uses the given context rather than _context, so it works before init; each country gets its
     * flag bitmap, and any country whose entry throws is skipped.
     */
    public static ArrayList<RingcaptchaCountry> getSupportedCountries(Context context) {
        if (_countries == null){
            int rID = Utils.intIDFromResource(context, "countries", "raw");
            InputStream is = context.getResources().openRawResource(rID);

            Countries all = CountriesParser.parse(is);
            setCountries(all);
        }

        ArrayList<RingcaptchaCountry> countries = new ArrayList<>();
        if (_countries != null && _countries.getItems() != null) {
            for(Country c : _countries.getItems()) {
                try {
                    countries.add(new RingcaptchaCountry(c.getName(), c.getCode(), c.getDialingCode(), getCountryFlag(context, c.getCode())));
                } catch (NullPointerException e) {

                } catch (Exception e) {

                }
            }
        }

        return countries;
    }


    public static Bitmap getCountryFlag(Context context, String cCode) {

        if (context == null || cCode == null) return null;
        // "images/" plus code plus ".png", e.g. "us" gives "images/us.png"; any failure to open or
        // decode returns null.
        String imgFilePath = getAssetsDir().concat(cCode).concat(".png");

        try {
            InputStream flag = context.getResources().getAssets().open(imgFilePath);
            Bitmap bitmap = BitmapFactory.decodeStream(flag);
            flag.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }

    }

    public static void validateIntent(Activity launcher, Intent intent) {

        // Only ACTION_VIEW intents that carry data are handled, and the launcher is finished in
        // that case whatever validateIntentResponse returns; other intents leave the launcher
        // running.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Log.d("scheme", intent.getData().toString());

            if (validateIntentResponse(intent)) {

            }

            launcher.finish();
        }
    }

    private static boolean validateIntentResponse(Intent intent) {
        try {
            // Reads the "n" query parameter and stores it as the full phone number; returns false
            // only when a NullPointerException is raised while doing so.
            String number = intent.getData().getQueryParameter("n");

            setLongPhoneNumber(number);


        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }


    private static void launchSetNumberActivity(boolean flash) {

        Intent setnumber;

        setnumber = new Intent(_context, SetNumberActivity.class);
        setnumber.putExtra("flash",flash);
        // FLAG_ACTIVITY_NEW_TASK is needed because _context may not be an Activity.
        setnumber.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(setnumber);

    }

    private static void launchOnBoardActivity() {
        Intent intent;

        intent = new Intent(_context, OnboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);

    }

    static void verifyCaptchaSMSHandler(RingcaptchaSMSHandler captchaSMSHandler) {
        // Registered on the controller class itself rather than on the ringapi instance.
        RingcaptchaAPIController.setSMSHandler(captchaSMSHandler);
    }

    static void getOnboardSettings(final RingcaptchaOnBoardHandler onboardHandler) {
        ringapi.getOnboardSettings(_context, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {

                // Features are applied at once, but the saved countries string only narrows the
                // list at the next init.
                getPrefs().edit().putString("features", response.features).commit();
                getPrefs().edit().putString("countries",response.countries).commit();
                parseFeatures(response.features);



                // A status of "SUCCESS" in any letter case leads to onboarding with the returned
                // numbers; any other status falls back to plain verification.
                if (response.status.equalsIgnoreCase("SUCCESS")) {
                    onboardHandler.doOnboard(response.numbers);
                } else {
                    onboardHandler.doVerify();
                }
            }

            @Override
            public void onError(Exception e) {
                onboardHandler.onError(e.getMessage());
            }
        }, _secretKey);
    }

    private static void parseFeatures(String features) {
        if (features.contains("W")) {
            _logoRequired = false;
        } else {
            _logoRequired = true;
        }

        if (features.contains("V")) {
            _callme = true;
        } else {
            _callme = false;
        }
    }

    static void verifyCaptchaWithCodeForWidget(final RingcaptchaAPIHandler apiHandler, String code) {
        ringapi.verifyCaptchaWithCodeForWidget(_context, code, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {

                // Pairs the server id with the stored full number; finish() later delivers this
                // object.
                ringObj = new RingcaptchaVerification(response.id, getLongPhoneNumber());
                apiHandler.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                // A missing exception message becomes "ERROR_DEFAULT_MESSAGE" so the handler
                // always gets a string.
                String error = (e.getMessage() == null) ? "ERROR_DEFAULT_MESSAGE" : e.getMessage();
                apiHandler.onError(error);
            }
        }, _secretKey);
    }


    static void sendCaptchaCodeToNumberForWidgetVoice(final RingcaptchaAPIHandler apiHandler) {
        ringapi.sendCaptchaCodeToNumberForWidget(_context, getLongPhoneNumber(), RingcaptchaService.VOICE, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                // The number returned by the server replaces the stored one; unlike the SMS
                // variant, features are not updated here.
                setLongPhoneNumber(response.phone);
                setExpireDate(response.timeout.getTime());
                apiHandler.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                String error = (e.getMessage() == null) ? "ERROR_DEFAULT_MESSAGE" : e.getMessage();

                if (error.equalsIgnoreCase("ERROR_SESSION_EXPIRED")) {
                    cleanSession();
                }
                apiHandler.onError(error);
            }
        }, _secretKey);
    }


    static void sendCaptchaCodeToNumberForWidget(final RingcaptchaAPIHandler apiHandler) {
        ringapi.sendCaptchaCodeToNumberForWidget(_context, getLongPhoneNumber(), RingcaptchaService.SMS, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                setLongPhoneNumber(response.phone);
                setExpireDate(response.timeout.getTime());
                // The SMS response also refreshes the saved and applied feature flags.
                getPrefs().edit().putString("features", response.features).commit();
                parseFeatures(response.features);
                apiHandler.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                String error = (e.getMessage() == null) ? "ERROR_DEFAULT_MESSAGE" : e.getMessage();

                if (error.equalsIgnoreCase("ERROR_SESSION_EXPIRED")) {
                    cleanSession();
                }
                apiHandler.onError(error);
            }
        }, _secretKey);
    }

    public static void verifyPhoneNumberViaFlashCall(Context context, String appKey, String secretKey, RingcaptchaApplicationHandler ringah) {

        rah = ringah;
        _context = context;

        init(appKey, secretKey);

        // Same as verifyPhoneNumber except the activity opens with the "flash" extra set to true.
        launchSetNumberActivity(true);

    }


    static void requestVoiceCallToNumberForWidget(final RingcaptchaAPIHandler apiHandler){
        RingFlashAPIHandler ringFlashAPIHandler = new RingFlashAPIHandler() {
            @Override
            public void onSuccess(RingFlashResponse response) {
                // Expiry is stored before the status check, so a retry time is kept even when the
                // request fails.
                setExpireDate(response);
                if (response.checkStatus()) {
                    setLongPhoneNumber(response.getPhone());
                    apiHandler.onSuccess();
                } else {
                    String error = (response.getMessage() == null) ? "ERROR_DEFAULT_MESSAGE" : response.getMessage();
                    // This status message is compared case-sensitively, while the code-sending
                    // paths ignore case.
                    if (error.equals("ERROR_SESSION_EXPIRED")) {
                        cleanSession(); //borrar los flasp y token etc etc de las prefs
                    }
                    apiHandler.onError(error);
                }

            }

            @Override
            public void onError(Exception exception) {
                apiHandler.onError(exception.getMessage());
            }
        };

        ringapi.requestVoiceCall(_context,_flashCallSDK.getRingFlashCredentials(),ringFlashAPIHandler);


    }







    static void verifyFlashCallForWidget(String caller,final RingFlashAPIHandler ringFlashAPIHandler) {
        ringapi.requestVerification(_context, _flashCallSDK.getRingFlashCredentials(), caller, new RingFlashAPIHandler() {
            @Override
            public void onSuccess(RingFlashResponse response) {
                // ringObj is built only when the status check passes, but the caller's handler
                // receives every response and must check status itself.
                if (response.checkStatus()) {
                    ringObj = new RingcaptchaVerification(response.getId(), getLongPhoneNumber());
                }
                ringFlashAPIHandler.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                ringFlashAPIHandler.onError(e);
            }
        });
    }


    static void setFinishAll(boolean f){_finishAll = f;}

    static void setToken(String jwtToken, Context c) {
        ringapi.setToken(jwtToken,c);
    }

    static void set_context(Context c){_context =c;}

    static boolean isTokenActive() {
        return ringapi.isTokenActive(_context);
    }

    static boolean getFinishAll() {return _finishAll;}


    static void finish() {

        // Resets the flag, then reports ringObj, which is null if no verification has succeeded.
        _finishAll = false;

        rah.onSuccess(ringObj);



    }

    static void cancel() {
        _finishAll = false;
        rah.onCancel();
    }

    static public void savePhoneNumber(String phoneNumber) {

        // Uses the prefs field directly under a key separate from rgw_userPhoneNumber, so prefs
        // must already be assigned by init, getPrefs or clearPrefs(Context).
        prefs.edit().putString("phoneNumber", phoneNumber).commit();
    }

    static public String getPrefsPhoneNumber() {
        return prefs.getString("phoneNumber", null);
    }

    public static void interceptCellularBroadcast(RingFlashInterceptionHandler interceptionHandler, int seconds) {
        // Starts intercepting and schedules the stop after the given number of seconds; both calls
        // need init to have built the SDK.
        _flashCallSDK.startCellularBroadcastIntercepting(interceptionHandler);
        _flashCallSDK.scheduleStopOfCellularBroadcastIntercepting(seconds);
    }

    public static void stopCellularBroadcastIntercepting() {
        _flashCallSDK.stopCellularBroadcastIntercepting();
    }


    private static RingFlashVerificationHandler getEmptyHandler() {
        return new RingFlashVerificationHandler() {
            @Override
            public void onVerified() {

            }

            @Override
            public void onVerificationFailed(RingFlashResponse response) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFlashCallRequested(RingFlashResponse response) {

            }

            @Override
            public void onFlashCallRequestedFailed(RingFlashResponse response) {

            }

            @Override
            public void onVerificationInitiated() {

            }
        };
    }



}
