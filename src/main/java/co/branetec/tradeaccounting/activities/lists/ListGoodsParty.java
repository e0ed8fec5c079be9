/*
 * Shows the document lines for one good, read from the database using the good's Id from the
 * launching intent. It has two modes: purchase parties with their remaining quantity, or the full
 * movement card across sales and purchase invoices. loadData fills goodsParties and binds a new
 * GoodsPartyAdapter to the list. The adapter reads goodsParties, onlyPurchaseParties and the
 * Incoming and Expence totals straight from the activity. Tapping a row opens the invoice editor
 * for that row's document, and returning from the editor reloads the list.
 */
package co.branetec.tradeaccounting.activities.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.editors.document.EditorPurchaseInvoice;
import co.branetec.tradeaccounting.activities.editors.document.EditorSalesInvoice;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class ListGoodsParty extends Activity {

	ListView lstDataPreview;
	DBAdapter dbAdapter;
	/**
	 * Rows in display order. The adapter and the click handler both index it by list position, so
	 * loadData replaces it together with the adapter.
	 */
	ArrayList<DocumentDetail> goodsParties;

	/**
	 * Good Id read from the "Id" extra; a value of 0 or less skips the database and shows an empty
	 * list.
	 */
	int Id = 0;
	/**
	 * Set once from a string extra: only the text "true" in any case gives true, and a missing
	 * extra gives false.
	 */
	boolean onlyPurchaseParties = false;

	/**
	 * Totals filled only in movement card mode and shown on the last row. This one sums purchase
	 * invoice quantities and Expence sums sales invoice quantities.
	 */
	private double Incoming = 0.00;
	private double Expence = 0.00;

	/**
	 * Picks the editor by the document's runtime class and passes its Id, so a document that is
	 * neither a purchase nor a sales invoice opens nothing. Both editors use requestEditCard, so
	 * onActivityResult reloads after either one.
	 */
	private void EditDocument(Document document) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("Id", document.Id);

		if (document instanceof PurchaseInvoice) {
			Intent intent = new Intent(getApplicationContext(),
					EditorPurchaseInvoice.class);
			intent.putExtras(mBundle);
			startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
		if (document instanceof SalesInvoice) {
			Intent intent = new Intent(getApplicationContext(),
					EditorSalesInvoice.class);
			intent.putExtras(mBundle);
			startActivityForResult(intent, GrandMenuItem.requestEditCard);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_host_phone);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		Bundle extras = getIntent().getExtras();
		Id = extras.getInt("Id", 0);

		onlyPurchaseParties = Boolean.parseBoolean(extras
				.getString("onlyPurchaseParties"));

		// Must run before the click listener is set, since loadData is what assigns
		// lstDataPreview.
		loadData();

		TextView txtFilterCaption = (TextView) findViewById(R.id.txtFilterCaption);
		TextView txtFilter = (TextView) findViewById(R.id.txtFilter);
		txtFilterCaption.setVisibility(View.GONE);
		txtFilter.setVisibility(View.GONE);

		lstDataPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes goodsParties directly, the same way the adapter's getView
				// does.
				Document doc = goodsParties.get(position).getDocument();
				EditDocument(doc);
			}
		});
	}

	private void loadData() {
		if (Id > 0) {
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			Good good = dbAdapter.goodAdapter.getItem(Id);

			if (onlyPurchaseParties) {
				goodsParties = dbAdapter.documentDetailAdapter.getPurchaseParties(Id, false, true);
				setTitle(getString(R.string.txtPurchaseParties) + ": " + good.Name);
			}
			else {
				goodsParties = dbAdapter.documentDetailAdapter.getCardMove(Id, true, true);
				setTitle(getString(R.string.txtCardMove) + ": " + good.Name);
				
				// Reset before summing so a reload after editing does not add onto the previous
				// totals. For example, one purchase of 10 and sales of 3 and 2 give Incoming 10
				// and Expence 5.
				Expence = 0;
				Incoming = 0;
				
				for (DocumentDetail d : goodsParties){
					if (d.getDocument().DocumentType == TAConstants.DocumentType.SalesInvoice){  // Sales
						Expence += d.Quantity;
					}
					if (d.getDocument().DocumentType == TAConstants.DocumentType.PurchaseInvoice){
						Incoming += d.Quantity;
					}
				}
			}			
			dbAdapter.close();
		} else {
			goodsParties = new ArrayList<DocumentDetail>();
		}
		
		// A new adapter is set on every load so the list shows the replaced goodsParties.
		lstDataPreview = (ListView) findViewById(R.id.lstMainList);
		lstDataPreview.setAdapter(new GoodsPartyAdapter(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the resultCode, so a cancelled edit also rereads the data; an error is
		// shown in a message box instead of ending the activity.
		if (requestCode == GrandMenuItem.requestEditCard) {
			try {
				loadData();
			} catch (Exception e) {
				Utils.msgBox(e.toString(), this);
			}
		}
	}

	// ******************************************************
	// Adapter
	// ******************************************************
	private class GoodsPartyAdapter extends BaseAdapter {
		/**
		 * Formatted date of the row above. It is recomputed on each getView call, so it does not
		 * depend on the order in which rows are drawn.
		 */
		private String oldDate = "";
		private LayoutInflater mInflater;

		public GoodsPartyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodsParties.size();
		}

		/**
		 * Returns the position itself, not the DocumentDetail; code in this class reads
		 * goodsParties directly.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Child views are looked up only when a row is first inflated; a recycled view reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_goods_party, null);
				holder = new ViewHolder();
				holder.txtContractorName = (TextView) convertView
						.findViewById(R.id.txtContractorName);
				holder.txtDateApprove = (TextView) convertView
						.findViewById(R.id.txtDateApprove);
				holder.txtQuantity = (TextView) convertView
						.findViewById(R.id.txtQuantity);
				holder.txtCurrentQuantity = (TextView) convertView
						.findViewById(R.id.txtCurrentQuantity);
				holder.txtCurrentQuantityCaption = (TextView) convertView
						.findViewById(R.id.txtCurrentQuantityCaption);
				holder.txtPurchasePrice = (TextView) convertView
						.findViewById(R.id.txtPurchasePrice);
				holder.txtSalePrice = (TextView) convertView
						.findViewById(R.id.txtSalePrice);
				holder.txtAmount = (TextView) convertView
						.findViewById(R.id.txtAmount);
				holder.txtDocumentNumber = (TextView) convertView
						.findViewById(R.id.txtDocumentNumber);
				holder.txtDocumentType = (TextView) convertView
						.findViewById(R.id.txtDocumentType);
				holder.imgDirection = (ImageView) convertView
						.findViewById(R.id.imgDocDirection);
				holder.rowBottomLine = (TableRow) convertView.findViewById(R.id.rowBottomLine);
				holder.txtIncoming = (TextView) convertView.findViewById(R.id.txtIncoming);
				holder.txtExpences = (TextView) convertView.findViewById(R.id.txtExpences);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A failure reading or parsing the contractor name is shown in a message box, and the
			// rest of the row is still filled.
			try {
				holder.txtContractorName
						.setText(Html.fromHtml(goodsParties.get(position).getDocument().getContractorItem().Name));
			} catch (Exception e){
				Utils.msgBox(e.toString(), ListGoodsParty.this);
			}
			holder.txtContractorName.setWidth(parent.getWidth());

			// The date appears only when this row's formatted date differs from the row above,
			// which groups rows of the same day. For example, rows dated 5, 5, 6 show a date on
			// rows 0 and 2 only.
			if (position > 0) {
				oldDate = DateUtils.getLongDateStr(ListGoodsParty.this,
						goodsParties.get(position - 1).getDocument().DateOfApprove);
			} else {
				oldDate = "01/01/1980"; // To force the date to appear;
			}
			holder.txtDateApprove.setText(DateUtils.getLongDateStr(
					ListGoodsParty.this,
					goodsParties.get(position).getDocument().DateOfApprove));
			// Visibility is set in both branches because a recycled view may still carry the other
			// state.
			if (holder.txtDateApprove.getText().toString().equals(oldDate)) {
				holder.txtDateApprove.setVisibility(View.GONE);
			} else {
				holder.txtDateApprove.setVisibility(View.VISIBLE);
			}
			holder.txtQuantity.setText(Utils
					.NumberFormat(goodsParties.get(position).getQuantity()));
			holder.txtPurchasePrice.setText(goodsParties.get(position)
					.getPurchasePriceFormatted());
			holder.txtSalePrice.setText(goodsParties.get(position)
					.getSalePriceWithMoneName());
			holder.txtDocumentNumber.setText(goodsParties.get(position)
					.getDocument().DocumentNumber);
			
			if (onlyPurchaseParties) {
				holder.txtCurrentQuantity.setText(Utils
						.NumberFormat(goodsParties.get(position).CurrentQuantity));
				// Bold marks a partly used party. With quantity 10, 4 left is bold, while 10 left
				// or 0 left stays normal.
				if (goodsParties.get(position).CurrentQuantity < goodsParties.get(position).Quantity
						&& goodsParties.get(position).CurrentQuantity > 0) {
					holder.txtCurrentQuantity.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					holder.txtCurrentQuantity.setTypeface(Typeface.DEFAULT);
				}
			}
			else {
				// Don't show
				holder.txtCurrentQuantity.setVisibility(View.GONE);
				holder.txtCurrentQuantityCaption.setVisibility(View.GONE);
			}

			// Sales rows get an outgoing arrow and purchase rows an incoming one.
			switch (goodsParties.get(position).getDocument().DocumentType) {
			case TAConstants.DocumentType.SalesInvoice: // Sales
				holder.txtDocumentType.setText(getString(R.string.txtSI));
				holder.imgDirection.setImageResource(R.drawable.arrow_top_right);
				break;
			case TAConstants.DocumentType.PurchaseInvoice: // Purchases
				holder.txtDocumentType.setText(getString(R.string.txtPI));
				holder.imgDirection.setImageResource(R.drawable.arrow_bottom_left);
				break;
			default: // Nothing
				break;
			}
			holder.txtAmount.setText(goodsParties.get(position).getDocument()
					.getAmountWithMoneyName());

			// Only the last row shows the totals, and only in movement card mode; every other row
			// hides them, since a recycled view may have shown them before.
			if (!onlyPurchaseParties && position + 1 >= goodsParties.size()){
				holder.rowBottomLine.setVisibility(View.VISIBLE);  // Show summary
				holder.txtIncoming.setText(Utils.NumberFormat(Incoming, 3));
				holder.txtExpences.setText(Utils.NumberFormat(Expence, 3));
			}
			else {
				holder.rowBottomLine.setVisibility(View.GONE);   // Hide summary for all items
			}

			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not search the layout on every bind.
		 */
		private class ViewHolder {
			TextView txtContractorName;
			TextView txtDateApprove;
			TextView txtQuantity;
			TextView txtCurrentQuantity;
			TextView txtCurrentQuantityCaption;
			TextView txtPurchasePrice;
			TextView txtSalePrice;
			TextView txtAmount;
			TextView txtDocumentNumber;
			TextView txtDocumentType;
			TextView txtIncoming;
			TextView txtExpences;
			ImageView imgDirection;
			TableRow rowBottomLine;
		}
	}
}
