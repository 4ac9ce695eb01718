/*
 * Checks that each of the 245 countries from getSupportedCountries has a flag, and that
 * getCountryFlag returns null for a code it does not know.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eltavia.ringcaptcha.widget.model.RingcaptchaCountry;

import org.junit.Test;

import java.util.ArrayList;

public class CountriesTest extends WidgetTestCase {

    @Test
    public void supportedCountriesCarryTheirFlags() {
        ArrayList<RingcaptchaCountry> countries = RingcaptchaApplication.getSupportedCountries(app);
        assertEquals(245, countries.size());
        for (RingcaptchaCountry country : countries) {
            // The country code is the assertion message, so a failure names the country that has
            // no flag.
            assertNotNull(country.getCode(), country.getFlag());
        }
        assertNotNull(RingcaptchaApplication.getCountryFlag(app, "ar"));
        assertNull(RingcaptchaApplication.getCountryFlag(app, "zz"));
    }
}
