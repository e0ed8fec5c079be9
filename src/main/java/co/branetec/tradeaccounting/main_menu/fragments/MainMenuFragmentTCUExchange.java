package co.branetec.tradeaccounting.main_menu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.main_menu.GrandMenuDataExchanger;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.ArrayList;

/**
 * The data exchange menu (GrandMenuDataExchanger) in the right pane: the service address to use
 * and the exchange actions.
 */
public class MainMenuFragmentTCUExchange extends Fragment {

	private ArrayList<GrandMenuItem> menuItems = new ArrayList<>();
	private ArrayList<String> strURLs;
	private Spinner spnHostingURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_exchange, container, false);
		spnHostingURL = (Spinner) view.findViewById(R.id.spnHostingURL);
		strURLs = GrandMenuDataExchanger.loadURLs(getActivity(), spnHostingURL);
		GrandMenuDataExchanger.addItems(menuItems);
		ListView lstMainMenu = (ListView) view.findViewById(R.id.lstMainMenu);
		lstMainMenu.setAdapter(new GrandMenuAdapter(getActivity(), menuItems));
		lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GrandMenuDataExchanger.openItem(getActivity(), position,
						strURLs.get(spnHostingURL.getSelectedItemPosition()));
			}
		});
		return view;
	}
}
