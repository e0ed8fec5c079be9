package co.branetec.tradeaccounting.main_menu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.main_menu.GrandMenuHelp;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.ArrayList;

/**
 * The help and feedback menu (GrandMenuHelp) in the right pane.
 */
public class MainMenuFragmentHelp extends Fragment {

	private ArrayList<GrandMenuItem> menuItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lstMainMenu = (ListView) inflater.inflate(R.layout.menu_main, container, false);
		GrandMenuHelp.addItems(menuItems);
		lstMainMenu.setAdapter(new GrandMenuAdapter(getActivity(), menuItems));
		lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GrandMenuHelp.openItem(getActivity(), position);
			}
		});
		return lstMainMenu;
	}
}
