/*
 * Covers the ways a country gets chosen on the number screen: the list, typed dialing codes, and a
 * shared code resolved to its main country. Each path ends with the screen showing the country
 * name and "+code". The same test base provides the six countries the app allows. Help and privacy
 * are checked by the page each button loads, and the deep link by the number it stores.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The country picker, the dialing code typed, help and privacy, and the deep link. */
public class CountryPickerTest extends WidgetTestCase {

    @Test
    public void pickedCountryIsShown() throws Exception {
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        click(setNumber, "btnselectcountry");
        CountryListActivity list = open(CountryListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.country_list_view);
        CountryAdapter adapter = (CountryAdapter) rows.getAdapter();
        // The list shows only the app's six countries, not all 245 that are supported.
        assertEquals(6, adapter.getCount());
        View usRow = adapter.getView(0, null, rows);
        assertEquals("+1", ((TextView) usRow.findViewById(R.id.countryDialingCode)).getText().toString());
        // The row of the current country carries the selected mark.
        assertEquals(View.VISIBLE, usRow.findViewById(R.id.countrySelected).getVisibility());

        view(list, "inputSearch").setText("44");
        // Filtering is asynchronous, hence the await; "44" matches the four countries that share
        // +44: gb, gg, je and im.
        await(() -> adapter.getCount() == 4);
        // The main country of the code, with priority 1, comes first.
        assertEquals("gb", adapter.getItem(0).getCode());
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        returnTo(setNumber);
        assertEquals("United Kingdom", view(setNumber, "nombrepais").getText().toString());
        assertEquals("+44", view(setNumber, "textDialingCode").getText().toString());
    }

    @Test
    public void filterMatchesNameOrCodeMainCountriesFirst() throws Exception {
        startVerification(SECRET_KEY);
        CountryAdapter adapter = new CountryAdapter(app, R.layout.activity_country_item, RingcaptchaApplication.getCountries().getItems());
        ArrayList<Country> byCode = adapter.getFilteredResults("44");
        assertEquals(4, byCode.size());
        assertEquals("gb", byCode.get(0).getCode());
        // Name matching ignores letter case, so "ARGEN" finds ar.
        assertEquals("ar", adapter.getFilteredResults("ARGEN").get(0).getCode());
        // No match gives an empty list, not null.
        assertTrue(adapter.getFilteredResults("zzz").isEmpty());
    }

    @Test
    public void sharedDialingCodeNeedsAMainCountry() {
        Countries countries = new Countries();
        countries.addCountry(44, "Jersey", "je", 2);
        countries.addCountry(44, "Guernsey", "gg", 2);
        // With only priority-2 entries there is no country for the code, so a priority-1 entry is
        // needed.
        assertNull(countries.findByDialingCode(44));
        countries.addCountry(44, "United Kingdom", "gb", 1);
        assertEquals("gb", countries.findByDialingCode(44).getCode());
    }

    @Test
    public void typedDialingCodeSelectsItsCountry() throws Exception {
        // With the SIM's line-1 number preset, the screen fills in the national part formatted as
        // "(201) 555-0123".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(US_NUMBER);
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        assertEquals("(201) 555-0123", view(setNumber, "textPhone").getText().toString());

        TextView code = view(setNumber, "textDialingCode");
        code.setText("+44");
        assertEquals("United Kingdom", view(setNumber, "nombrepais").getText().toString());
        code.setText("");
        // Losing focus on an empty field restores the last valid code, "+44", and keeps its
        // country.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        assertEquals("+44", code.getText().toString());
        assertEquals("United Kingdom", view(setNumber, "nombrepais").getText().toString());
    }

    @Test
    public void helpAndPrivacyOpenTheirPages() throws Exception {
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        click(setNumber, "helpBtt");
        // The page path carries the app key and the language of the default locale, "en" here.
        assertEquals("https://verify-service.example/widget/help/" + APP_KEY + "?locale=en", loadedUrl(open(HelpActivity.class)));
        click(setNumber, "privacyBtt");
        assertEquals("https://verify-service.example/legal/policy/" + APP_KEY + "?locale=en", loadedUrl(open(HelpActivity.class)));
    }

    private static String loadedUrl(Activity help) {
        return shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl();
    }

    @Test
    public void deepLinkStoresTheNumber() throws Exception {
        startVerification(SECRET_KEY);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // An intent without data leaves the launcher open.
        RingcaptchaApplication.validateIntent(launcher, new Intent());
        assertFalse(launcher.isFinishing());
        // The n parameter holds "+12015550123" in encoded form; it is stored as the long number,
        // and the launcher finishes.
        RingcaptchaApplication.validateIntent(launcher, new Intent(Intent.ACTION_VIEW, Uri.parse("verify://number?n=%2B12015550123")));
        assertEquals(US_NUMBER, RingcaptchaApplication.getLongPhoneNumber());
        assertTrue(launcher.isFinishing());
    }
}
