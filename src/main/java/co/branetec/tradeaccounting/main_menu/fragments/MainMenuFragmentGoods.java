package co.branetec.tradeaccounting.main_menu.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.ListGood;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderGoods;
import co.branetec.tradeaccounting.data.DataListGoods;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.utils.TAConstants;

/**
 * The goods in the right pane, as ListGood shows them for editing. The filter lives in
 * DataListGoods, where the host activity also puts the goods filter's result.
 */
public class MainMenuFragmentGoods extends MainMenuRightFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		DataListGoods.Query = searchQuery;
		return view;
	}

	@Override
	public void AsyncDownloadStart() {
		new ListAdapterAsyncLoaderGoods(getActivity(), listCurrentPosition, DataListGoods.Query, progressDownload,
				listView, layoutFilter, txtFilter, DataListGoods.goodType, TAConstants.DocumentType.CustomerOrder, DataListGoods.goodsCategoryId,
				DataListGoods.onlyExists).execute();
	}

	@Override
	protected void itemSelector(int index) {
		Good good = DataListGoods.ITEMS.get(index);
		if (good.Id <= 0)
			DataListGoods.NewGood(getActivity());
		else
			DataListGoods.EditGood(getActivity(), good.Id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return DataListGoods.onOptionsItemSelected(getActivity(), item, TAConstants.ListMode.View,
				ListGood.ZXingInstallMsgClickListener(getActivity()));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		DataListGoods.onCreateContextMenu(getActivity(), menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = DataListGoods.onContextItemSelected(getActivity(), item);
		if (item.getItemId() == R.id.mnuItemGoodDelete)
			((RightCallbacks) getActivity()).onDelete();
		return res;
	}
}
