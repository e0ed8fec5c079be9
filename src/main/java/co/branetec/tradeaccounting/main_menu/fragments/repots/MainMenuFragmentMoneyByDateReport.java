package co.branetec.tradeaccounting.main_menu.fragments.repots;

import android.view.MenuItem;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderReportMoneyByDate;
import co.branetec.tradeaccounting.data.DataListDocument;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuRightFragmentBase;

/**
 * The money-by-date report (MoneyByDateReport) in the right pane, over the application's view period.
 */
public class MainMenuFragmentMoneyByDateReport extends MainMenuRightFragmentBase {

	@Override
	public void AsyncDownloadStart() {
		new ListAdapterAsyncLoaderReportMoneyByDate(getActivity(), progressDownload, listView, layoutFilter, txtFilter).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnuItemViewPeriod) {
			DataListDocument.openViewPeriod(getActivity());
			return true;
		}
		return false;
	}
}
