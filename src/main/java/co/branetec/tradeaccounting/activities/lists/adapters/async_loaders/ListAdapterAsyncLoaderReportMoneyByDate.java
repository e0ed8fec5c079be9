/*
 * Builds a day-by-day cash report from approved pay-in and pay-out documents and shows it in a
 * ListView. doInBackground takes the period from the application's ViewPeriod and calls open. open
 * opens the database through DBAdapter, hands it to the inner DataAdapter and stores the rows from
 * getList in listItems, which is the state shared with the list adapter built in setAdapter.
 * getList first asks getCashRest for the balance at the end of the day before the period. It then
 * walks the per-day sums, carrying each day's closing balance into the next day's opening balance
 * and keeping running totals, so the first row can show the opening balance and the last row the
 * period totals.
 */
package co.branetec.tradeaccounting.activities.lists.adapters.async_loaders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.TableAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ListAdapterAsyncLoaderReportMoneyByDate
	extends ListAdapterAsyncLoaderBase
{

	
	public ListAdapterAsyncLoaderReportMoneyByDate(Activity activity,
			LinearLayout progressDownload, ListView listView, TableLayout layoutFilter, TextView txtFilter) {
		super(activity, 0, "", progressDownload, listView, layoutFilter, txtFilter);
	}
	
	/**
	 * Replaced as a whole by each open call, never appended to; the list adapter reads it by
	 * position, one entry per day.
	 */
	public ArrayList<DataItem> listItems = new ArrayList<DataItem>();
	
	/**
	 * One report row: Incoming and Expences are the sums for one day, InputRest is the balance
	 * before that day, and Rest = InputRest + Incoming - Expences, filled in by getList rather
	 * than by the query.
	 */
	public class DataItem extends BaseEntityClass {
		private static final long serialVersionUID = -8982369165389015451L;
		public Date GroupDate = new Date();
		public double Incoming;
		public double Expences;
		public double InputRest;
		public double Rest;
		
		String getIncomingFormatted() {
			return Utils.MoneyFormat(Incoming);
		}
		String getExpencesFormatted() {
			return Utils.MoneyFormat(Expences);
		}
		String getInputRestFormatted() {
			return Utils.MoneyFormat(InputRest);
		}
		String getRestFormatted() {
			return Utils.MoneyFormat(Rest);
		}		
		
		/**
		 * Running sum of Incoming over this row and every earlier row, set in getList, so on the
		 * last row it equals the whole period's incoming.
		 */
		private double incomingTotal;
		public void setIncomingTotal(double incomingTotal) {
			this.incomingTotal = incomingTotal;
		}
		public double getIncomingTotal() {
			return incomingTotal;
		}
		
		public String getIncomingTotalFormatted() {
			return Utils.MoneyFormat(incomingTotal);
		}
		
		/**
		 * Running sum of Expences up to and including this row, kept the same way as
		 * incomingTotal.
		 */
		private double expencesTotal;
		public void setExpencesTotal(double expencesTotal) {
			this.expencesTotal = expencesTotal; 
		}
		public double getExpencesTotal() {
			return expencesTotal;
		}
		
		public String getExpencesTotalFormatted() {
			return Utils.MoneyFormat(expencesTotal);
		}		
	};
	public class DataAdapter extends TableAdapter {

		public DataAdapter(Context context) {
			super(context, DataItem.class);
		}
		/**
		 * Uses the earliest and latest DateOfApprove over all documents of any type or status as
		 * the period, and falls back to the current time for both ends when the cursor has no row.
		 */
		public ArrayList<DataItem> getList() {
			Date minDate = Calendar.getInstance().getTime(), maxDate = Calendar.getInstance().getTime();
			
			Cursor cDate = db.rawQuery("select min(DateOfApprove) as MinDate, max(DateOfApprove) as MaxDate from Document", null);
			if (cDate.getCount() > 0) {
				cDate.moveToFirst();
				minDate = DateUtils.getDateFromString(cDate.getString(0));
				maxDate = DateUtils.getDateFromString(cDate.getString(1));
			}
			cDate.close();
			
			return getList(minDate, maxDate);
		}
		/**
		 * Returns one DataItem per day that has approved pay-in or pay-out documents in the
		 * period, ordered by day, or a single placeholder row when there are none, so the result
		 * is never empty.
		 */
		public ArrayList<DataItem> getList(Date startDate, Date endDate) {
			ArrayList<DataItem> mList = new ArrayList<DataItem>();
			
			
			// The upper bound is exclusive and uses midnight of the following day, so documents
			// approved late on endDate itself are still counted.
			Date dayAfterEndDate = DateUtils.dateForward(endDate, 1);
			
			// Document types: 8 - money incoming, 16 - money expence
			String strSQL = "select 0 as Id, min(DateOfApprove) as GroupDate, sum(case when DocumentType="+Integer.toString(TAConstants.DocumentType.PayInSlip)+" then Amount else 0 end) as Incoming"; 
			strSQL += ",  sum(case when DocumentType="+Integer.toString(TAConstants.DocumentType.PayOutOrder)+" then Amount else 0 end) as Expences, 0 as Rest, 0 as InputRest from Document ";
			// Keeps only documents approved inside the period whose type is one of the two money
			// types and whose Status has the Approved bit set; a non-zero bitwise AND counts as
			// true in SQL.
			strSQL = strSQL + " where Datetime(DateOfApprove) >= Datetime('"+DateUtils.getDateToStringNullTime(startDate)+"')"+
		            " and Datetime(DateOfApprove) < Datetime('"+DateUtils.getDateToStringNullTime(dayAfterEndDate)+"') and(DocumentType="+
		                    Integer.toString(TAConstants.DocumentType.PayInSlip)+" or "+
		                    "DocumentType="+Integer.toString(TAConstants.DocumentType.PayOutOrder)+")"+
		             "and(Status & "+Integer.toString(TAConstants.Status.Approved)+")";
			
			
			// The opening balance is the cash rest at the end of the day before startDate, which
			// covers every qualifying document approved before startDate's day begins.
			Calendar restDate = Calendar.getInstance();
			restDate.setTime(startDate);
			restDate.add(Calendar.DAY_OF_MONTH, -1);
			double inputRest = getCashRest(restDate.getTime());	
			
			// Grouping by Date() collapses each calendar day into one row, and min(DateOfApprove)
			// gives that row the day's earliest timestamp as GroupDate; the constant Id, Rest and
			// InputRest columns are placeholders overwritten in the loop.
			strSQL = strSQL + " group by Date(DateOfApprove)  order by DateOfApprove"; 
			Cursor c = db.rawQuery(strSQL  , null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				double totIncomming = 0;
				double totExpences = 0;
				do {
					DataItem item = new DataItem();
					read(c, item, false);
					
					// Carries the balance forward: with an opening balance of 100 and a first day
					// of 50 in and 30 out, Rest is 120, and 120 becomes the next day's InputRest.
					item.InputRest = inputRest;
					item.Rest = item.InputRest + item.Incoming - item.Expences;					
					inputRest = item.Rest;
					
					totIncomming += item.Incoming;
					item.setIncomingTotal(totIncomming);
					totExpences += item.Expences;
					item.setExpencesTotal(totExpences);					
					
					mList.add(item);
				} while (c.moveToNext());
				
				c.close();
			} else {
				c.close();

				// No documents in the period: one row with zero sums and the current time as
				// GroupDate, whose opening and closing balance are both the rest before the
				// period.
				DataItem item = new DataItem();
				item.Id = 0;
				item.InputRest = inputRest;
				item.Rest = item.InputRest;
				mList.add(item);
			}
			
			return mList;
		}
		/**
		 * Returns approved incoming minus approved expences over everything approved up to the end
		 * of the given day, as one signed figure.
		 */
		public double getCashRest(Date date) {
			
            double cashRest = 0;
            
            // Moving the bound to midnight of the next day with a strict comparison includes the
            // whole given day.
            Date dRest = DateUtils.dateForward(date, 1);
            String s1 = "select sum(case when DocumentType="+Integer.toString(TAConstants.DocumentType.PayInSlip)+" then Amount else 0 end) - ";
            s1 = s1 + "sum(case when DocumentType="+Integer.toString(TAConstants.DocumentType.PayOutOrder)+" then Amount else 0 end) as Rest from Document ";
            
            s1 = s1 + " where (Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(dRest) + "')) " +
                       "and(DocumentType=" + Integer.toString(TAConstants.DocumentType.PayInSlip) + 
                       " or DocumentType=" + Integer.toString(TAConstants.DocumentType.PayOutOrder) + ")"+
                       "and(Status & " + Integer.toString(TAConstants.Status.Approved) + ")"; 
            
            Cursor c = db.rawQuery(s1  , null);
            if (c.getCount()>0) {
                c.moveToFirst();
                cashRest = c.getDouble(0);
            }
            c.close();
            return cashRest;
		}
		
	};
	/**
	 * getList runs to completion and closes its cursors before baseAdapter.close(), so no query is
	 * still reading the database when it is closed.
	 */
	public void open(Context context, Date startDate, Date endDate) {

		DBAdapter baseAdapter = new DBAdapter(context);
		baseAdapter.open();
        DataAdapter dataAdapter = new DataAdapter(context);
        dataAdapter.open(baseAdapter.getDatabase());
        listItems = dataAdapter.getList(startDate, endDate);

        baseAdapter.close();
	}
	/**
	 * Same as the dated overload, but over the span from the first to the last DateOfApprove in
	 * the Document table.
	 */
	public void open(Context context) {

		DBAdapter baseAdapter = new DBAdapter(context);
		baseAdapter.open();
        DataAdapter dataAdapter = new DataAdapter(context);
        dataAdapter.open(baseAdapter.getDatabase());
        listItems = dataAdapter.getList();

        baseAdapter.close();
	}
	
	@Override
	protected Long doInBackground(Object... args) {
		
		// The report period comes from the application object, not from the arguments, which are
		// ignored; the returned value is always null.
		ViewPeriod viewPeriod = ((TradeAccountingApplication) activity.getApplicationContext()).getViewPeriod();

		open(activity, viewPeriod.startDate, viewPeriod.endDate);
		return null;
	}

	double inputRest = 0;
	double outputRest = 0;
	
	double totalIncoming = 0;
	double totalExpences = 0;
	
	@Override
	protected void setAdapter() {
        // Binds listItems to rows of item_list_money_report_by_date, reading the field at call
        // time so it shows whatever open stored last.
        class ListViewAdapter extends BaseAdapter {
            private LayoutInflater mInflater;

            public ListViewAdapter(Context context) {
                mInflater = LayoutInflater.from(context);
            }
            @Override
            public int getCount() {
                return listItems.size();
            }
            @Override
            public Object getItem(int position) {
                return position;
            }
            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                final DataItem item = listItems.get(position);

                // A new row view is inflated and its children looked up once, then the holder kept
                // in the tag is reused when the ListView recycles the view.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_list_money_report_by_date, null);
                    holder = new ViewHolder();

                    holder.txtDateOfApprove = (TextView) convertView.findViewById(R.id.txtDateOfApprove);
                    holder.txtIncoming = (TextView) convertView.findViewById(R.id.txtIncoming);
                    holder.txtExpences = (TextView) convertView.findViewById(R.id.txtExpences);
                    holder.txtInputRest = (TextView) convertView.findViewById(R.id.txtInputRest);
                    holder.txtRest = (TextView) convertView.findViewById(R.id.txtRest);
                    holder.tlInputRest = (TableLayout) convertView.findViewById(R.id.tlInputRest); 

                    holder.txtIncomingTotal = (TextView) convertView.findViewById(R.id.txtIncomingTotal);
                    holder.txtExpencesTotal = (TextView) convertView.findViewById(R.id.txtExpencesTotal);
                    holder.txtRestTotal = (TextView) convertView.findViewById(R.id.txtRestTotal);
                    
                    holder.llTotal = (LinearLayout) convertView.findViewById(R.id.llTotal);
     
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Only the first row shows the opening balance, because each later row's InputRest
                // is just the previous row's Rest.
                if (position > 0) {
                    holder.tlInputRest.setVisibility(View.GONE);
                } else {
                    holder.tlInputRest.setVisibility(View.VISIBLE);
                }
                // The text is set even when the block is hidden, so a recycled view never keeps a
                // value from another position.
                holder.txtInputRest.setText(item.getInputRestFormatted());
                
                holder.txtDateOfApprove.setText(DateUtils.getLongDateStr(activity, item.GroupDate));
                holder.txtIncoming.setText(item.getIncomingFormatted());
                holder.txtExpences.setText(item.getExpencesFormatted());
                holder.txtRest.setText(item.getRestFormatted());

                holder.txtIncomingTotal.setText(item.getIncomingTotalFormatted());
                holder.txtExpencesTotal.setText(item.getExpencesTotalFormatted());
                // The last row's Rest is the closing balance of the whole period, so it doubles as
                // the total rest.
                holder.txtRestTotal.setText(item.getRestFormatted());

                
                // The totals block shows only on the last row; with the single placeholder row,
                // that row shows both the opening balance and the totals.
                if (position+1 >= listItems.size()) {
                	holder.llTotal.setVisibility(View.VISIBLE);
                } else {
                	holder.llTotal.setVisibility(View.GONE);
                }
                
                return convertView;
            }

            private class ViewHolder {
                TextView txtInputRest; 
                TextView txtDateOfApprove; 
                TextView txtIncoming; 
                TextView txtExpences; 
                TextView txtRest;
                
                TableLayout tlInputRest;
                TextView txtIncomingTotal; 
                TextView txtExpencesTotal; 
                TextView txtRestTotal;

				LinearLayout llTotal;
            }
        }
        if (listView != null) {
        	listView.setAdapter(new ListViewAdapter(activity));
        }
	}
}
