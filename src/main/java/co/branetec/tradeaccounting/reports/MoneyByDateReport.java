package co.branetec.tradeaccounting.reports;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderReportMoneyByDate;

/**
 * Money-by-date report: each day's incoming, expenses and rest over the application's view
 * period, which the period action changes.
 */
public class MoneyByDateReport extends ListReport {

	@Override
	protected int getReportTitle() {
		return R.string.mnuMoneyByDateReport;
	}

	@Override
	protected void load() {
		new ListAdapterAsyncLoaderReportMoneyByDate(this, progressDownload, listView, layoutFilter, txtFilter).execute();
	}
}
