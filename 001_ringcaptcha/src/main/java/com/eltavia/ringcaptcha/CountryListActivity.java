/*
 * Shows the country picker: a searchable list built from RingcaptchaApplication's countries, where
 * tapping a row stores that country as the app-wide selection and closes the screen. Each edit of
 * the search box reruns the adapter's filter, and the list opens scrolled to the previously chosen
 * country when the adapter can find it.
 */
package com.eltavia.ringcaptcha;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltavia.ringcaptcha.widget.model.Countries;
import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.utils.Utils;

public class CountryListActivity extends BaseActivity
{
	private Countries countries_list;
	/**
	 * These fields are set on each onCreate.
	 */
	private ListView countriesListView;
	private EditText searchText;
	private CountryAdapter _adapter;
	private Countries  filtered_countries;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_country_list", "layout")); 
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		showBackButton();
		countries_list = RingcaptchaApplication.getCountries();

		countriesListView = (ListView)findViewById(Utils.intIDFromResource(this, "country_list_view",  "id"));
		// The adapter gets the application context and the list from getItems, which it snapshots
		// for filtering.
		_adapter = new CountryAdapter(getApplicationContext(),Utils.intIDFromResource(this, "activity_country_item",  "layout"), countries_list.getItems());
		countriesListView.setAdapter(_adapter);
		countriesListView.setOnItemClickListener(new CountryItemListener());

		searchText = (EditText)findViewById(Utils.intIDFromResource(this, "inputSearch",  "id"));
		searchText.addTextChangedListener(new SearchTextWatcher());

		// go to the selected row if possible
		int _pos = _adapter.findRow(RingcaptchaApplication.getCountry());
		if(_pos >= 0){
			countriesListView.setSelection(_pos);
		}
		countriesListView.requestFocus();
		
		setBarTitle(Utils.stringFromResource(this, "search_title"));
	}
	private void setCheckboxON(Country c){
		ImageView selectedIcon = (ImageView)CountryListActivity.this.findViewById(Utils.intIDFromResource(this, "countrySelected",  "id"));
		selectedIcon.setImageResource(Utils.intIDFromResource(this, "btn_check_buttonless_on", "drawable"));
		
		RingcaptchaApplication.setCountry(c);
		
		finish();
	}
	private class CountryItemListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id)
		{
			// getItemAtPosition goes through the adapter's getItem, which reads the filtered list,
			// so the position maps to the country shown in that row.
			Country c = (Country)adapter.getItemAtPosition(position);
			// The old row's check is cleared before the new country is stored.
			_adapter.uncheckRow();
			setCheckboxON(c);
		}
	}
	private class SearchTextWatcher implements TextWatcher
	{

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s)
		{
			// Android's Filter computes results off the main thread and then publishes them to the
			// list.
			_adapter.getFilter().filter(s.toString());
		}
	}
}
