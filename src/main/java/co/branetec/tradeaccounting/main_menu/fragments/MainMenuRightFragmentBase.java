package co.branetec.tradeaccounting.main_menu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;

/**
 * The right pane of the split main menu: one section's list in the phone list's layout, loaded by
 * the phone screen's loader. The host activity forwards its options here and calls
 * AsyncDownloadStart after the screens it opened return.
 */
public abstract class MainMenuRightFragmentBase extends Fragment {

	// Callbacks interface that the host activity implements.
	public interface RightCallbacks {
		// The search shown in the filter bar was dropped.
		void onSearchReset();
		// An item of the list was deleted.
		void onDelete();
	}

	protected LinearLayout progressDownload;
	protected ListView listView;
	protected TableLayout layoutFilter;
	protected TextView txtFilter;
	protected String searchQuery = "";
	protected int listCurrentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_host_phone, container, false);
		// The split screen's own button adds to the section.
		((ViewGroup) view).removeView(view.findViewById(R.id.fabAddNew));
		progressDownload = (LinearLayout) view.findViewById(R.id.progressDownload);
		layoutFilter = (TableLayout) view.findViewById(R.id.layoutFilter);
		txtFilter = (TextView) view.findViewById(R.id.txtFilter);
		listView = (ListView) view.findViewById(R.id.lstMainList);
		listView.setFastScrollEnabled(true);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
				listCurrentPosition = listView.getFirstVisiblePosition();
				itemSelector(index);
			}
		});
		// A tap on the filter bar drops the search.
		layoutFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RightCallbacks) getActivity()).onSearchReset();
			}
		});
		if (getArguments() != null)
			searchQuery = getArguments().getString("query", "");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AsyncDownloadStart();
	}

	/** Reloads the list; a loader runs once, so each reload takes a new one. */
	public abstract void AsyncDownloadStart();

	protected void itemSelector(int index) {
	}
}
