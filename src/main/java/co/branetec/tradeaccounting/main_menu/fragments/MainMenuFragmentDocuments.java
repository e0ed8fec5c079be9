/*
 * Right-pane fragment that loads documents in the background, filtered by the contractor and the
 * document type given in its arguments. It hands selection, the options menu and the context menu
 * to DataListDocument. After a delete chosen from the context menu it calls onDelete on the host
 * activity, which must implement RightCallbacks or the cast throws.
 */
package co.branetec.tradeaccounting.main_menu.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.ListDocument;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderDocumens;
import co.branetec.tradeaccounting.data.DataListDocument;
import co.branetec.tradeaccounting.entities.Document;

/**
 * The documents of one type (0: all) in the right pane, as ListDocument shows them.
 */
public class MainMenuFragmentDocuments extends MainMenuRightFragmentBase {

	/**
	 * Read from the arguments in onCreate. A missing key gives 0 for both fields.
	 */
	int ContractorId;
	int filterDocumentType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the fragment was created without a bundle, and this line
		// would then throw.
		ContractorId = getArguments().getInt("ContractorId", 0);
		filterDocumentType = getArguments().getInt("DocumentType", 0);
	}

	@Override
	public void AsyncDownloadStart() {
		// The loader gets the contractor and type filters read in onCreate.
		new ListAdapterAsyncLoaderDocumens(getActivity(), listCurrentPosition, searchQuery, progressDownload,
				listView, layoutFilter, txtFilter, ContractorId, filterDocumentType, 0).execute();
	}

	@Override
	protected void itemSelector(int index) {
		Document document = DataListDocument.ITEMS.get(index);
		// A row with an Id of zero or less starts a new document of the filtered type. With filter
		// 0 that type is 0.
		if (document.Id <= 0)
			ListDocument.addNewDocument(getActivity(), filterDocumentType);
		else
			DataListDocument.EditDocument(getActivity(), document);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return DataListDocument.onOptionsItemSelected(getActivity(), item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataListDocument.onCreateContextMenu(getActivity(), menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = DataListDocument.onContextItemSelected(getActivity(), item);
		// onDelete runs after DataListDocument has handled the item, whatever that call returned.
		if (item.getItemId() == R.id.mnuItemDocumentDelete)
			((RightCallbacks) getActivity()).onDelete();
		return res;
	}
}
