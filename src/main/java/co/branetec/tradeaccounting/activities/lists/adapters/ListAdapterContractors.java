/*
 * Binds the shared static list DataListContractors.ITEMS to contractor rows and gives the list a
 * fast-scroll letter index. The constructor walks the list once to map each uppercase first letter
 * to the first position that has it, then sorts those letters into sections, and
 * getPositionForSection goes through both. The index is built only at construction, while
 * getCount, getItem and getView read the list live each time. Each row shows a letter header only
 * where its first letter differs from the previous contractor's. The debt and payment-days fields
 * depend on the application type, which is also read at construction.
 */
package co.branetec.tradeaccounting.activities.lists.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataListContractors;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ListAdapterContractors extends
		ArrayAdapter<
				Contractor
				>
		implements SectionIndexer {
	private LayoutInflater mInflater;
	Context context;

	/**
	 * Maps an uppercase first letter to the lowest list position whose Name starts with it. Every
	 * Name must have at least one character, because substring(0,1) throws on an empty string.
	 */
	HashMap<String, Integer> alphaIndexer;
	String[] sections;

	/**
	 * Overwritten on every getView call from the item before the current position, so its earlier
	 * value never matters.
	 */
	String oldLetter = "";

	/**
	 * Read from preferences only once, so a preference change takes effect only for a newly
	 * created adapter.
	 */
	private int applicationType = 0;

	private class ViewHolder {
		TextView txtName;
		TextView txtAddress;
		TextView txtSaldo;
		TextView txtFirstLetter;
		TextView txtDebtLimitationMaxValue;
		TextView txtDaysOfPendingPaymentMaxValue;
	}
	
	public ListAdapterContractors(Context context) {
		super(context, R.layout.item_list_contractor);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.context = context;

		//Application Type setting to manage showing debt settings
		applicationType = TAPreferences.getApplicationType(this.context);

		this.mInflater = LayoutInflater.from(this.context);

		alphaIndexer = new HashMap<String, Integer>();
		int size = DataListContractors.ITEMS.size();
		// Walking from the end lets earlier positions overwrite later ones. Example: Anna, Bob,
		// Ben, Carl gives C→3, then B→2 replaced by B→1, then A→0.
		for (int i = size - 1; i >= 0; i--) {
			String element = DataListContractors.ITEMS.get(i).
					Name.substring(0,1).toUpperCase();
			//We store the first letter of the name and its index.
			//Iterating backwards leaves the first index of each letter.
			alphaIndexer.put(element, i);
		}
		//now we have an hash map with the indexes of the first letter of each name
		//to get the sections we generate a sorted array from the keys
		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// Natural String order compares UTF-16 code units, so in a mixed list Latin letters come
		// before Cyrillic ones. Example: A, B, C gives sections [A, B, C], and section 1 scrolls
		// to position 1.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		// Counts the shared static list rather than the ArrayAdapter's own storage, which is never
		// filled here.
		return DataListContractors.ITEMS.size();
	}

	@Override
	public Contractor getItem(int position) {
		return DataListContractors.ITEMS.get(position);
	}

	@Override
	public int getPositionForSection(int section) {
		// Every entry of sections comes from alphaIndexer's keys, so the lookup finds a value for
		// any index from 0 to sections.length - 1.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Reports section 0 for every position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_contractor, null);
			holder = new ViewHolder();
			holder.txtName =
                    (TextView)convertView.findViewById(R.id.txtContractorName);
			holder.txtAddress = 
					(TextView)convertView.findViewById(R.id.txtContractorAddress);
			holder.txtSaldo = 
					(TextView)convertView.findViewById(R.id.txtContractorSaldo);
			holder.txtFirstLetter = 
					(TextView)convertView.findViewById(R.id.txtFirstLetter);
			holder.txtDebtLimitationMaxValue = (TextView)convertView
					.findViewById(R.id.txtDebtLimitationMaxValue);
			holder.txtDaysOfPendingPaymentMaxValue = (TextView)convertView.
					findViewById(R.id.txtDaysOfPendingPaymentMaxValue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Contractor contractor =
				DataListContractors.ITEMS.get(position);

		//first letter of the previous contractor
		if(position > 0)
			oldLetter = DataListContractors.ITEMS.get(position - 1).
					Name.substring(0, 1).toUpperCase();
		else
			oldLetter = "";

		// Example: for Anna, Bob, Ben, Bob's row shows the header "B" and Ben's row hides it.
		// Comparing with equalsIgnoreCase after toUpperCase makes the case of the names
		// irrelevant.
		String currentLetter =
				contractor.Name.substring(0, 1).toUpperCase();

		//show the letter header only when the first letter changes
		if(oldLetter.equalsIgnoreCase(currentLetter)){
			holder.txtFirstLetter.setVisibility(View.GONE);
		}else{
			holder.txtFirstLetter.setVisibility(View.VISIBLE);
		}

		holder.txtFirstLetter.setText(currentLetter);
		
		// The name is rendered through Html.fromHtml, while the letter header and the index use
		// the raw string's first character.
		holder.txtName.setText(
				Html.fromHtml(contractor.Name));
		holder.txtName.setWidth(parent.getWidth());

		holder.txtAddress.setText(contractor.Address);

		holder.txtSaldo.setText(
				contractor.getSaldoFormatted());

		//Debt limitation and days of pending payment
		//are shown only for application type 1
		if(applicationType == TAConstants.ApplicationType.TCUMobile){
			// Each branch sets visibility explicitly because a recycled row keeps whatever the
			// previous contractor left visible.
			if (contractor.IsDebtLimitationSet) {
				holder.txtDebtLimitationMaxValue.setVisibility(View.VISIBLE);
				holder.txtDebtLimitationMaxValue.setText(
						context.getString(R.string.txtDebtLimitationMaxValue) +
								" " + contractor.getDebtLimitationMaxValueFormatted());
			} else {
				holder.txtDebtLimitationMaxValue.setVisibility(View.GONE);
			}

			//Days of pending payment
			//check whether set
			if (contractor.IsPendingPaymentLimitationSet) {
				holder.txtDaysOfPendingPaymentMaxValue.setVisibility(View.VISIBLE);
				holder.txtDaysOfPendingPaymentMaxValue.setText(
					context.getString(R.string.txtDaysOfPendingPaymentMaxValue) + " " +
					Integer.toString(contractor.DaysOfPendingPaymentMaxValue));
			} else {
				holder.txtDaysOfPendingPaymentMaxValue.setVisibility(View.GONE);
			}
		}else{
			holder.txtDebtLimitationMaxValue.setVisibility(View.GONE);
			holder.txtDaysOfPendingPaymentMaxValue.setVisibility(View.GONE);
		}

		return convertView;
	}
}
