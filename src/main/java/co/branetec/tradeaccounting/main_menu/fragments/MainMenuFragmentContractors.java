/*
 * Right-pane fragment that loads the contractor list in the background and hands selection, the
 * options menu and the context menu to DataListContractors. After a delete chosen from the context
 * menu it calls onDelete on the host activity, which must implement RightCallbacks or the cast
 * throws.
 */
package co.branetec.tradeaccounting.main_menu.fragments;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderContractors;
import co.branetec.tradeaccounting.data.DataListContractors;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.utils.TAConstants;

/**
 * All contractors in the right pane, as ListContractor shows them for editing.
 */
public class MainMenuFragmentContractors extends MainMenuRightFragmentBase {

	@Override
	public void AsyncDownloadStart() {
		new ListAdapterAsyncLoaderContractors(getActivity(), listCurrentPosition, searchQuery, progressDownload,
				listView, layoutFilter, txtFilter, 0).execute();
	}

	@Override
	protected void itemSelector(int index) {
		Contractor contractor = DataListContractors.ITEMS.get(index);
		// A row with an Id of zero or less opens the editor for a new contractor instead of an
		// existing one.
		if (contractor.Id <= 0)
			DataListContractors.NewContractor(getActivity());
		else
			DataListContractors.EditContractor(getActivity(), contractor.Id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The options menu is handled in View list mode.
		return DataListContractors.onOptionsItemSelected(getActivity(), item, TAConstants.ListMode.View);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataListContractors.onCreateContextMenu(getActivity(), menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = DataListContractors.onContextItemSelected(getActivity(), item);
		// onDelete runs after DataListContractors has handled the item, whatever that call
		// returned.
		if (item.getItemId() == R.id.mnuItemContractorDelete)
			((RightCallbacks) getActivity()).onDelete();
		return res;
	}
}
