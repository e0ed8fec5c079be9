package co.branetec.tradeaccounting.reports;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderReportIssue;

/**
 * Issue report: each good's quantity, purchase and sale amounts, markup and profit, with totals,
 * over the application's view period, which the period action changes.
 */
public class IssueReport extends ListReport {

	@Override
	protected int getReportTitle() {
		return R.string.mnuIssueReport;
	}

	@Override
	protected void load() {
		new ListAdapterAsyncLoaderReportIssue(this, progressDownload, listView, layoutFilter, txtFilter).execute();
	}
}
