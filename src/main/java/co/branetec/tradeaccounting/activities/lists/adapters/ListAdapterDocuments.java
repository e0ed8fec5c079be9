/*
 * Binds the shared static DataListDocument.ITEMS to document rows showing contractor, date,
 * amounts, number, type with a direction arrow, status and supporting document. Several row parts
 * depend on position or neighbours: the date is hidden when it matches the previous document's
 * formatted date, the totals row appears on the last item, and when DataListDocument.ContractorId
 * > 0 the contractor name is hidden, with input saldo on the first row and output saldo on the
 * last. Totals and saldos come from static fields of DataListDocument, so they must be filled
 * before the list is drawn. A one-item list whose contractor name equals the "no items found"
 * string hides both tables.
 */
package co.branetec.tradeaccounting.activities.lists.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataListDocument;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.utils.TAConstants;

/**List adapter for Documents - shows the documents with their
 * incoming and expences totals*/
public class ListAdapterDocuments extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Recomputed on every getView from the document before the current position, so no state
	 * carries between calls.
	 */
	private String oldDate = "";

	private class ViewHolder {
        TextView txtContractorName;
        TextView txtDateOfApprove;
		TextView txtAmount;
		TextView txtAmountPaid;
		TextView txtDocumentNumber;
		TextView txtDocumentType;
		ImageView imgDirection;
        //1 – Одобрен, 2 – Архив, 8 – Отложен
		TextView txtDocumentStatus;

        TableLayout tlTopRow;
        TableLayout tlBottomRow;
		//bottom line of the table - shown for the last element of the list
        TableRow rowBottomLine;
		//summary of documents incoming and expences
		TextView txtIncoming;
		TextView txtExpences;

        TextView txtSupportingDocument;

        //input and output saldo of the contractor
        TableLayout tlInputSaldo;
        TextView txtInputSaldo;
        TableLayout tlOutputSaldo;
        TextView txtOutputSaldo;
	}
	
	public ListAdapterDocuments(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return DataListDocument.ITEMS.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Document, so callers must read
		// DataListDocument.ITEMS themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Read before any view work, so position must be within the current size of
        // DataListDocument.ITEMS or get throws.
        Document doc = DataListDocument.ITEMS.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_document, null);
			holder = new ViewHolder();
            holder.txtContractorName =
                    (TextView) convertView.findViewById(R.id.txtContractorName);
            holder.txtDateOfApprove = 
					(TextView) convertView.findViewById(R.id.txtDateApprove);
			holder.txtAmount = 
					(TextView) convertView.findViewById(R.id.txtAmount);
			holder.txtAmountPaid = 
					(TextView) convertView.findViewById(R.id.txtAmountPaid);
			holder.txtDocumentNumber = 
					(TextView) convertView.findViewById(R.id.txtDocumentNumber);
			holder.txtDocumentType = 
					(TextView) convertView.findViewById(R.id.txtDocumentType);
			holder.imgDirection =
					(ImageView)convertView.findViewById(R.id.imgDocDirection);
			holder.txtDocumentStatus = 
					(TextView) convertView.findViewById(R.id.txtDocumentStatus);

            holder.tlTopRow =
                    (TableLayout)convertView.findViewById(R.id.tlTopRow);
            holder.tlBottomRow =
                    (TableLayout)convertView.findViewById(R.id.tlBottomRow);

            holder.rowBottomLine =
                    (TableRow)convertView.findViewById(R.id.rowBottomLine);
			holder.txtIncoming =
					(TextView)convertView.findViewById(R.id.txtIncoming);
			holder.txtExpences =
					(TextView)convertView.findViewById(R.id.txtExpences);

            holder.txtSupportingDocument =
					(TextView)convertView.findViewById(R.id.txtSupportingDocument);

            holder.tlInputSaldo =
                    (TableLayout)convertView.findViewById(R.id.tlInputSaldo);

            holder.txtInputSaldo =
                    (TextView)convertView.findViewById(R.id.txtInputSaldo);

            holder.tlOutputSaldo =
                    (TableLayout)convertView.findViewById(R.id.tlOutputSaldo);

            holder.txtOutputSaldo =
                    (TextView)convertView.findViewById(R.id.txtOutputSaldo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//Contractor name of the document
        try {
			// If the contractor or its Name cannot be read, the stack trace is printed and a
			// recycled row keeps the previous document's name text.
			holder.txtContractorName.setText(
					Html.fromHtml(
							doc.getContractorItem().Name));
        }catch(Exception ex){ex.printStackTrace();}
        // Width is taken from the parent at bind time and is 0 if the parent has not been laid out
        // yet.
        holder.txtContractorName.setWidth(parent.getWidth());

		//Show the date only once for a group of documents with the same date
		if(position > 0){
			// Dates are compared as formatted strings, so two documents whose dates format to the
			// same text are grouped under one header.
			oldDate = DateUtils.getLongDateStr(context, DataListDocument.ITEMS.get(position - 1).DateOfApprove);
		}else{
			// Sentinel for the first row: it shows its date unless that date formats exactly to
			// this string.
			oldDate = "01/01/1980";
		}
		holder.txtDateOfApprove.setText(DateUtils.getLongDateStr(context, doc.DateOfApprove));
		// Example: dates D1, D1, D2 show the date on rows 0 and 2 and hide it on row 1.
		if(holder.txtDateOfApprove.getText().toString().equals(oldDate)){
			if(holder.txtDateOfApprove.getVisibility() != View.GONE)
			holder.txtDateOfApprove.setVisibility(View.GONE);
		}else{
			if(holder.txtDateOfApprove.getVisibility() != View.VISIBLE)
			holder.txtDateOfApprove.setVisibility(View.VISIBLE);
		}


		//Amount document
        holder.txtAmount.setText(
                doc.getAmountWithMoneyName());

        //Amount paid
        holder.txtAmountPaid.setText(doc.getAmountPaidFormatted());
        
        holder.txtDocumentNumber.setText(
				Html.fromHtml(doc.DocumentNumber));
        
        // Only the five listed types set text and arrow; for any other DocumentType a recycled row
        // keeps the previous values.
        switch(doc.DocumentType){
        case TAConstants.DocumentType.SalesInvoice:
        	holder.txtDocumentType.setText(context.getString(R.string.txtSI));
        	holder.imgDirection.
        		setImageResource(R.drawable.arrow_top_right);
        	break;
        case TAConstants.DocumentType.PurchaseInvoice:
        	holder.txtDocumentType.setText(context.getString(R.string.txtPI));
        	holder.imgDirection.
        		setImageResource(R.drawable.arrow_bottom_left);
        	break;
        case TAConstants.DocumentType.CustomerOrder:
            holder.txtDocumentType.setText(context.getString(R.string.txtCO));
            holder.imgDirection.
            	setImageResource(R.drawable.arrow_bottom_left);
        	break;
        case TAConstants.DocumentType.PayInSlip:
            holder.txtDocumentType.setText(context.getString(R.string.txtPIS));
            holder.imgDirection.
            	setImageResource(R.drawable.arrow_bottom_left);
        	break;
        case TAConstants.DocumentType.PayOutOrder:
            holder.txtDocumentType.setText(context.getString(R.string.txtPOO));
            holder.imgDirection.
            	setImageResource(R.drawable.arrow_top_right);
        	break;
        }
        
        //Одобрен - обычный шрифт
        if((doc.Status & TAConstants.Status.Approved) == TAConstants.Status.Approved){
            holder.txtDocumentStatus.setTypeface(Typeface.DEFAULT);
        	holder.txtDocumentStatus.
                setText(R.string.txtApproved);
        }
        //В архиве - курсив
        if((doc.Status & TAConstants.Status.Archived) == TAConstants.Status.Archived){
            // Passing null with ITALIC selects the italic style of the default typeface.
            holder.txtDocumentStatus.setTypeface(null, Typeface.ITALIC);
        	holder.txtDocumentStatus.
        		setText(R.string.txtArchived);
        }
        //Отложен - жирный шрифт
        if(doc.Status == 8){
            holder.txtDocumentStatus.setTypeface(Typeface.DEFAULT_BOLD);
        	holder.txtDocumentStatus.
        		setText(R.string.txtSuspended);
        }

        //In order to show No Data Found layout when DataListDocument.ITEMS do not have objects
        //in them. We need to make TL Tables invisible
        try {
            // Applies only when the list has exactly one item, which is how the placeholder row is
            // recognised.
            if (DataListDocument.ITEMS.size() == 1 &&
                    doc.getContractorItem().Name.equals(context.getString(R.string.txtNoItemsFound)))
            {
                holder.tlTopRow.setVisibility(View.GONE);
                holder.tlBottomRow.setVisibility(View.GONE);
            }
        }catch(Exception ex){ex.printStackTrace();}


        //Show a table with summary for a list
        //if it is last element of the list
		if((position + 1) >= DataListDocument.ITEMS.size()){
			if(holder.rowBottomLine.getVisibility() != View.VISIBLE)
            holder.rowBottomLine.setVisibility(View.VISIBLE);

            //Fill txtIncoming and txtExpences fields
            holder.txtIncoming.setText(Utils.MoneyFormat(DataListDocument.Incoming));
            holder.txtExpences.setText(Utils.MoneyFormat(DataListDocument.Expence));
        }else{
            // Hidden for every other row, so a recycled view that was last in the list loses its
            // totals row.
            if(holder.rowBottomLine.getVisibility() != View.GONE)
            holder.rowBottomLine.setVisibility(View.GONE);
        }

        //Supporting document is shown only when it is not empty
        if(doc.SupportingDocument != null && !doc.SupportingDocument.equalsIgnoreCase("")) {
            if(holder.txtSupportingDocument.getVisibility() != View.VISIBLE)
            holder.txtSupportingDocument.setVisibility(View.VISIBLE);
            holder.txtSupportingDocument.setText(
                    Html.fromHtml(doc.SupportingDocument));
        }else
            if(holder.txtSupportingDocument.getVisibility() != View.GONE)
            holder.txtSupportingDocument.setVisibility(View.GONE);

        //If the list is drawn for a particular contractor,
        //the contractor name is hidden and the saldo rows are shown
        if(DataListDocument.ContractorId > 0) {
            holder.txtContractorName.setVisibility(View.GONE);
            // Padding is in pixels, here 4 at the top, to fill the space left by the hidden name.
            holder.tlTopRow.setPadding(0, 4, 0, 0);
            //input saldo on the first row
            if(position == 0) {
                // On row 0 the input saldo is shown above the first document; other rows hide it
                // so recycled views don't repeat it.
                holder.txtInputSaldo.setText(
                        Utils.MoneyFormat(DataListDocument.contractorInputSaldo));
                holder.tlInputSaldo.
                        setVisibility(View.VISIBLE);
            }else{
                holder.tlInputSaldo.setVisibility(View.GONE);
            }
            //output saldo on the last row
            if((position + 1) >= DataListDocument.ITEMS.size()) {
                // Uses the same last-row test as the totals row, so output saldo and totals appear
                // together on the final row.
                holder.txtOutputSaldo.setText(
                        Utils.MoneyFormat(DataListDocument.contractorOutputSaldo));
                holder.tlOutputSaldo.setVisibility(View.VISIBLE);
            }else{
                holder.tlOutputSaldo.setVisibility(View.GONE);
            }
        }else{
            holder.txtContractorName.setVisibility(View.VISIBLE);
        }

		return convertView;
	}
}
