package co.branetec.tradeaccounting.main_menu.fragments.repots;

import android.view.MenuItem;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderReportIssue;
import co.branetec.tradeaccounting.data.DataListDocument;
import co.branetec.tradeaccounting.main_menu.fragments.MainMenuRightFragmentBase;

/**
 * The issue report (IssueReport) in the right pane, over the application's view period.
 */
public class MainMenuFragmentIssueReport extends MainMenuRightFragmentBase {

	@Override
	public void AsyncDownloadStart() {
		new ListAdapterAsyncLoaderReportIssue(getActivity(), progressDownload, listView, layoutFilter, txtFilter).execute();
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
