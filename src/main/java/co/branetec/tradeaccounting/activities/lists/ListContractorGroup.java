/*
 * Lists contractor groups with the number of contractors in each and opens the contractor list for
 * a tapped group. Unlike the ListBase screens, it loads synchronously: LoadData opens a DBAdapter,
 * reads the groups for the search text into ListviewContent and sets a new ListAdapter. That
 * adapter stays open between loads because every rendered row queries its contractor count through
 * it; it is closed before the next load and in onDestroy. In selection mode the contractor chosen
 * in ListContractor is forwarded unchanged to this activity's caller. The list reloads after a
 * delete, after edits, on restart and when the contractor list returns without a selection.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.dictionaries.EditorContractorGroup;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class ListContractorGroup extends Activity {

	//region Variables

	private static int listMode;
	/**
	 * Kept open while rows are on screen; ListAdapter.getView reads counts through it.
	 */
	DBAdapter dbAdapter;
	/**
	 * Replaced on every LoadData; row positions and context-menu ids index straight into it.
	 */
	private ArrayList<ContractorGroup> ListviewContent = new ArrayList<>();
	ListView lstDataPreview;
	/**
	 * Search text from a search intent; empty means all groups and a hidden filter bar.
	 */
	String Query = "";

	protected TableLayout layoutFilter;
	TextView txtFilter;
	TextView txtFilterCaption;

	//endregion

	//region Override methods
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.o_contractor_group_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.mnuItemNewContractorGroup) {

			NewContractorGroup();

			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.c_contractor_group_list, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.id equals the row position because ListAdapter.getItemId returns the position, so
		// it can index ListviewContent.
		menu.setHeaderTitle(ListviewContent.get((int) info.id).Name);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		try {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			switch (item.getItemId()) {

				case R.id.mnuItemContractorGroupEdit:
					EditContractorGroup(ListviewContent.get((int) info.id));
					return true;
				case R.id.mnuItemContractorGroupDelete:
					DeleteContractorGroup(ListviewContent.get((int) info.id));
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} catch (Exception e) {
			// Failures here, including a DeleteItemException from a delete, end as a message box
			// and the item still counts as handled.
			Utils.msgBox(e.getMessage(), this);
			return true;
		}
	}

	//endregion

	//region Activity logic

	private void NewContractorGroup() {
		Bundle data = new Bundle();
		// An Id of 0 goes to the same editor that EditContractorGroup opens with a real group Id.
		data.putInt("Id",0);
		Intent intent = new Intent(getBaseContext().getApplicationContext(),EditorContractorGroup.class);
		intent.putExtras(data);
		startActivityForResult(intent,GrandMenuItem.requestEditContractorGroup);
	}

	private void EditContractorGroup(ContractorGroup contractorGroup) {
		Bundle data = new Bundle();
		data.putInt("Id",contractorGroup.Id);
		Intent intent = new Intent(getApplicationContext(),EditorContractorGroup.class);
		intent.putExtras(data);
		startActivityForResult(intent,GrandMenuItem.requestEditContractorGroup);
	}

	private void DeleteContractorGroup(ContractorGroup contractorGroup) throws DeleteItemException {
		DBAdapter adapter = new DBAdapter(this);
		adapter.open();
		// If the delete throws, the lines after it are skipped and the exception reaches
		// onContextItemSelected.
		adapter.contractorGroupAdapter.deleteItem(contractorGroup.Id);
		adapter.close();
		LoadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_host_phone);

		Query = "";
		Intent intent = getIntent();
		// Stored in a static field, so the mode is shared by all instances and forwarded to
		// ListContractor.
		listMode = intent.getExtras().getInt("Mode", 0);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Query = intent.getStringExtra(SearchManager.QUERY);
		}


		lstDataPreview = (ListView) findViewById(R.id.lstMainList);
		layoutFilter = (TableLayout) findViewById(R.id.layoutFilter);

		// Must follow the view lookups above, because LoadData sets the adapter on the list and
		// toggles the filter layout.
		LoadData();

		registerForContextMenu(lstDataPreview);

		lstDataPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, View v, int index, long arg3)
			{
				// A tap opens the contractor list for that group's Id, passing on the current
				// mode.
				LoadContractorList(ListviewContent.get(index).Id);
			}
		});

	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return  ListviewContent.size();
		}

		/**
		 * Item and id are both the position; the context menu relies on this to find the group.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			int contractorCount;

			// Rows are inflated once and reused with their ViewHolder, so only text and layout are
			// set on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_contractor_group, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.txtItemListContractorGroupName);
				holder.txtContractorCount = (TextView) convertView.findViewById(R.id.txtContractorCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Group names are parsed as HTML, so markup in a name is rendered rather than shown
			// literally.
			holder.txtName.setText(
					android.text.Html.fromHtml(ListviewContent.get(position).Name));

			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			// Margins in pixels: 16 above and below each text view.
			params.setMargins(0, 16, 0, 16);

			holder.txtName.setLayoutParams(params);
			holder.txtName.setTextSize(22);


			// One database query per rendered row, which is why dbAdapter must still be open here.
			contractorCount = dbAdapter.contractorGroupAdapter.getContractorCount((ListviewContent.get(position).Id));

			// For a group with 5 contractors this shows "(5)  ".
			holder.txtContractorCount.setText("(" + Integer.toString(contractorCount) + ")  ");
			holder.txtContractorCount.setLayoutParams(params);
			holder.txtContractorCount.setTextSize(20);

			return convertView;
		}

		private class ViewHolder {
			TextView txtName;
			TextView txtContractorCount;
		}
	}

	private void LoadContractorList(int contractorGroupId){
		Bundle data = new Bundle();

		data.putInt("ContractorGroupId",contractorGroupId);
		data.putInt("Mode", listMode);

		Intent intent = new Intent(getApplicationContext(), ListContractor.class);

		intent.putExtras(data);
		// The reply comes back to onActivityResult under requestContractorList.
		startActivityForResult(intent,GrandMenuItem.requestContractorList);
	}

	private void LoadData(){

		// The previous adapter is closed before a new one replaces it, so only one stays open.
		if (dbAdapter != null)
			dbAdapter.close();
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		ListviewContent = dbAdapter.contractorGroupAdapter.getList(Query);
		lstDataPreview.setAdapter(new ListAdapter(this));

		txtFilterCaption = (TextView) findViewById(R.id.txtFilterCaption);
		txtFilter = (TextView) findViewById(R.id.txtFilter);

		// An empty query hides the filter bar; any other query shows it with the query text.
		if ("".equals(Query)) {
			layoutFilter.setVisibility(View.GONE);
		} else {
			layoutFilter.setVisibility(View.VISIBLE);
			txtFilter.setText(Query);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

		
			// In Selection mode an OK result means a contractor was picked, so its extras go back
			// to this activity's caller and the screen finishes; otherwise the list reloads
			// because counts may have changed.
			if(requestCode==GrandMenuItem.requestContractorList) {
				if (listMode == TAConstants.ListMode.Selection && resultCode == RESULT_OK) {

					Bundle extras = data.getExtras();

					Intent returnIntent = new Intent(getApplicationContext(), ListContractorGroup.class);
					returnIntent.putExtras(extras);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else
				{
					LoadData();
				}
			}
			
			if(requestCode == GrandMenuItem.requestEditContractorGroup)
				if (resultCode == RESULT_OK)
					LoadData();

		} catch (Exception e) {
			Utils.msgBox(e.toString(), this);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Refreshes counts and names whenever the user comes back to this screen.
		LoadData();
	}

	@Override
	public void onDestroy() {
		// Closes the adapter left open by the last LoadData.
		dbAdapter.close();
		super.onDestroy();
	}


	//endregion
}
