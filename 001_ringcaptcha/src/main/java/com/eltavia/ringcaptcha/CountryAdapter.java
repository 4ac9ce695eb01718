/*
 * Backs the country picker list: it shows a working list of countries, filters it by name or
 * dialing code and marks the country stored in RingcaptchaApplication as selected. The constructor
 * copies the full list into a static snapshot that every filter pass searches, while the instance
 * list is swapped for each filter result. getItem and getCount read that instance list, so
 * positions match what is shown. The static snapshot and the last selected row are shared by all
 * instances, and each new adapter replaces the snapshot.
 */
package com.eltavia.ringcaptcha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.model.Country;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<Country> implements Filterable
{
	private ArrayList<Country> countries;
	private Context context;
	/**
	 * Shallow copy made at construction; filters search this, so narrowing a query and then
	 * widening it brings back countries dropped earlier.
	 */
	private static ArrayList<Country> init_list;
	/**
	 * Row view last rendered for the selected country; uncheckRow hides its check icon and does
	 * nothing while this is null.
	 */
	private static View _rowSelected = null;

	public CountryAdapter(Context _context, int RowViewResourceId, ArrayList<Country> _countries)
	{
		super(_context, RowViewResourceId, _countries);
		this.context = _context;
		this.countries = _countries;

		init_list = (ArrayList<Country>)countries.clone();
	}
	@Override
	public Country getItem(int position)
	{
		return countries.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call; convertView is not used.
		View rowView = inflater.inflate(Utils.intIDFromResource(context, "activity_country_item", "layout"), parent, false);

		Country _country = countries.get(position);

		TextView nameTextView = (TextView)rowView.findViewById(Utils.intIDFromResource(context, "countryName", "id"));
		nameTextView.setText(Utils.capitalize(_country.getName().toLowerCase(),true));

		// getCountryFlag gives null when the flag cannot be opened, and the row shows no icon.
		ImageView thumb_image = (ImageView)rowView.findViewById(Utils.intIDFromResource(context, "countryIcon", "id"));
		thumb_image.setImageBitmap(RingcaptchaApplication.getCountryFlag(context, _country.getCode()));

		TextView dialingCodeTextView = (TextView)rowView.findViewById(Utils.intIDFromResource(context, "countryDialingCode", "id"));
			// The dialing code is shown with a plus sign, so 44 becomes "+44".
			dialingCodeTextView.setText("+" + String.valueOf(_country.getDialingCode()));

		// check if row is previously selected
		Country _selected = RingcaptchaApplication.getCountry();
		if(_selected != null && _selected.equals(_country))
		{
			ImageView selectedIcon = (ImageView)rowView.findViewById(Utils.intIDFromResource(context, "countrySelected", "id"));
			selectedIcon.setVisibility(View.VISIBLE);
			_rowSelected = rowView;
		}
		return rowView;
	}

	public void uncheckRow(){
		if(_rowSelected == null)return;
		ImageView selectedIcon = (ImageView)_rowSelected.findViewById(Utils.intIDFromResource(context, "countrySelected", "id"));
		selectedIcon.setVisibility(View.INVISIBLE);
	}
	
	public int findRow(Country _c){
		// A null country gives -1; otherwise ArrayAdapter.getPosition also gives -1 when the
		// country is not found, so the caller only scrolls to a found row.
		return (_c == null) ? -1 : getPosition(_c);
	}
	@Override
	public int getCount() {
		return countries.size();
	}


	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// An empty match empties `countries`, and the adapter is invalidated.
				if (results != null && results.count > 0) {
					countries = (ArrayList<Country>) results.values;
					notifyDataSetChanged();
				}
				else {
					countries = new ArrayList<Country>();
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<Country> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				results.count = filteredResults.size();
				return results;
			}
		};
	}

	public ArrayList<Country> getFilteredResults(CharSequence constraint) {

		ArrayList<Country> result = new ArrayList<Country>();
		String q = constraint.toString().toLowerCase();

		// always filter the full initial list, not the currently shown one
		ArrayList<Country> temp_countires = init_list;
		for (int i=0; i< temp_countires.size(); i++) {
			Country c = temp_countires.get(i);
			String cName = c.getName().toLowerCase();
			String dCode = String.valueOf(c.getDialingCode());
			// A country matches when its lower-cased name contains the lower-cased query or its
			// dialing code contains the query text; for example "44" matches dialing codes 44 and
			// 244.
			if(cName.contains(q) || cName.equalsIgnoreCase(q) || dCode.equals(constraint) || dCode.contains(constraint)){
				result.add(c);
			}

		}
		result = sortByPriority(result);
		return result;
	}
	private ArrayList<Country> sortByPriority(ArrayList<Country> _c){
		// Swaps pairs in place so lower priority values come first: priorities 3,1,2 become 1,3,2
		// after i=0 and 1,2,3 after i=1. Equal priorities are never swapped directly, though their
		// order can still change through other swaps.
		for(int i = 0;i < _c.size()-1;i++){
			for(int j = i + 1; j < _c.size();j++){
				if(_c.get(i).getPriority() > _c.get(j).getPriority()){
					Country _aux = _c.get(i);
					_c.set(i, _c.get(j));
					_c.set(j, _aux);
				}
			}
		}
		return _c;

	}

}
