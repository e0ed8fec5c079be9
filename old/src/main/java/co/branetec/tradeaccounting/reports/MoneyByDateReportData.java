/*
 * Builds a day-by-day cash report from approved documents of types 8 and 16, where type 8 amounts
 * are summed as incoming and type 16 as expenses. The inner DataAdapter first works out the
 * balance held before the range. It then runs one query grouped by approval day and walks the rows
 * in date order, carrying each day's closing balance into the next day's opening balance while
 * keeping running totals. open() with dates reports that range; open() without dates spans the
 * earliest to the latest approval date in the Document table.
 */
package co.branetec.tradeaccounting.reports;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.adapters.DBAdapter;
import co.branetec.tradeaccounting.adapters.TableAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.utils.DateUtils;
import co.branetec.tradeaccounting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MoneyByDateReportData {
	
	double inputRest = 0D;
	double outputRest = 0D;	
	double totalIncoming = 0D;
	double totalExpences = 0D;
	
	public ArrayList<DataItem> listItems = new ArrayList<>();
	
	public void open(Context context, Date startDate, Date endDate){
		DBAdapter dbAdapter = new DBAdapter(context);

        dbAdapter.open();
		
        DataAdapter dataAdapter = new DataAdapter(context);
        dataAdapter.open(dbAdapter.getDatabase());
        listItems = dataAdapter.getList(startDate, endDate);
		
		dbAdapter.close();
	}

    public void open(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);

        dbAdapter.open();

        DataAdapter dataAdapter = new DataAdapter(context);
        dataAdapter.open(dbAdapter.getDatabase());
        listItems = dataAdapter.getList();

        dbAdapter.close();
    }
	
	private class DataAdapter extends TableAdapter{

        public DataAdapter(Context ctx){
            super(ctx, DataItem.class);
        }

        /**
         * Uses the earliest and latest DateOfApprove over all documents, of any type or status, as
         * the range. Both default to the current time and are replaced when the query returns a
         * row.
         */
        public ArrayList<DataItem> getList() {
            String sqlString = "select min(DateOfApprove) as MinDate, max(DateOfApprove) as MaxDate from Document";

            Date minDate = Calendar.getInstance().getTime();
            Date maxDate = Calendar.getInstance().getTime();

            Cursor newCursor = db.rawQuery(sqlString, null);
            if (newCursor.getCount() > 0) {
                newCursor.moveToFirst();

                minDate = DateUtils.getDateFromString(newCursor.getString(0));
                maxDate = DateUtils.getDateFromString(newCursor.getString(1));
            }
            newCursor.close();

            return getList(minDate, maxDate);
        }

        public ArrayList<DataItem> getList(Date startDate, Date endDate){

			Date myEndDate = DateUtils.dateForward(endDate, 1);
			
			// The opening balance is taken as of the day before startDate. getCashRest then moves
			// one day forward and compares with a strict <, so a start on the 10th counts every
			// approved document before the 10th at zero time.
			Calendar clndStartDate = Calendar.getInstance();
			clndStartDate.setTime(startDate);
			clndStartDate.add(Calendar.DATE, -1);
			
			//get input rest
			double inputRest = getCashRest(clndStartDate.getTime());

			//counter
			double incomingTotal = 0D;
			double expencesTotal = 0D;
			
			ArrayList<DataItem> myList = new ArrayList<>();
			
            // Id, Rest and InputRest come back as constant 0 and are filled in the loop below.
            // GroupDate is the earliest approval time within each day.
            String selectString = "select 0 as Id, min(DateOfApprove) as GroupDate, sum(case when DocumentType=" + Integer.toString(8) + " then Amount else 0 end) as Incoming,  sum(case when DocumentType=" + Integer.toString(16) + " then Amount else 0 end) as Expences, 0 as Rest, 0 as InputRest from Document ";
			
			String whereString = " where Datetime(DateOfApprove) >= Datetime('" + DateUtils.getDateToStringNullTime(startDate) + "') and Datetime(DateOfApprove) <= Datetime('" + DateUtils.getDateToStringNullTime(myEndDate) + "')";
			
			whereString += " and(DocumentType=" + Integer.toString(8) + " or DocumentType=" + Integer.toString(16) + ")";
			
			whereString += "and(Status & " + Integer.toString(1) + ")";
			
			String groupByString = " group by Date(DateOfApprove) ";
			String orderString = " order by DateOfApprove";
			
			Cursor NewCursor = db.rawQuery(selectString + whereString + groupByString + orderString, null);
			if(NewCursor.getCount() > 0){
				NewCursor.moveToFirst();
				do{						
					DataItem NewItem = new DataItem();

                    read(NewCursor, NewItem);
					
					// Each day opens with the previous day's closing balance: opening 100,
					// incoming 50 and expenses 20 give a Rest of 130, which becomes the next row's
					// InputRest.
					NewItem.InputRest = inputRest;
					NewItem.Rest = NewItem.InputRest + NewItem.Incoming - NewItem.Expences;

					//recalculate counters
					incomingTotal += NewItem.Incoming;
					NewItem.setIncomingTotal(incomingTotal);
					
					expencesTotal += NewItem.Expences;
					NewItem.setExpencesTotal(expencesTotal);
					
					inputRest = NewItem.Rest;
					myList.add(NewItem);
				} while (NewCursor.moveToNext());
				NewCursor.close();
			} else {
				// An empty range yields one row with Id 0, zero amounts and a GroupDate set to the
				// time the item was created.
				NewCursor.close();
				DataItem NewItem = new DataItem();
				NewItem.Id = 0;
				myList.add(NewItem);
			}
			
			return myList;
		}			
		
		public double getCashRest(Date date){
			double cashRest = 0D;
			
			// The balance is all approved type 8 amounts minus type 16 amounts up to and including
			// the whole of date. With no matches the sums are NULL, and getDouble reads that as 0.
			String selectString = "select sum(case when DocumentType=" + Integer.toString(8) + " then Amount else 0 end) - sum(case when DocumentType=" + Integer.toString(16) + " then Amount else 0 end) as Rest from Document ";
			
			String whereString = " where Datetime(DateOfApprove) < Datetime('" + DateUtils.getDateToStringNullTime(DateUtils.dateForward(date, 1)) + "')";
			
			whereString += " and(DocumentType=" + Integer.toString(8) + " or DocumentType=" + Integer.toString(16) + ")";
			
			whereString += "and(Status & " + Integer.toString(1) + ")";			
			
			Cursor NewCursor = db.rawQuery(selectString + whereString, null);
			if(NewCursor.getCount() > 0){
				NewCursor.moveToFirst();
				cashRest = NewCursor.getDouble(0);				
			}
			NewCursor.close();
			
			return cashRest;
		}
	}
	
	public class DataItem extends BaseEntityClass{
		
		private static final long serialVersionUID = -8982369165389015451L;
		
		public Date GroupDate = new Date();
		public double Incoming;
		public double Expences;
		public double InputRest;
		public double Rest;
		
		//counters
		private double incomingTotal;
		private double expencesTotal;
		
		String getIncomingFormatted(){
			return Utils.MoneyFormat(Incoming);
		}
		
		String getExpencesFormatted(){
			return Utils.MoneyFormat(Expences);
		}
		
		String getInputRestFormatted(){
			return Utils.MoneyFormat(InputRest);
		}
		
		String getRestFormatted(){
			return Utils.MoneyFormat(Rest);
		}

		/**
		 * getList sets both running totals on each row, so a row's totals cover the range from its
		 * first day through that row's day.
		 */
		public void setIncomingTotal(double value){
			this.incomingTotal = value;
		}
		
		public double getIncomingTotal(){
			return this.incomingTotal;
		}
		
		public String getIncomingTotalFormatted(){
			return Utils.MoneyFormat(incomingTotal);
		}
		
		public void setExpencesTotal(double value){
			this.expencesTotal = value;
		}
		
		public double getExpencesTotal(){
			return this.expencesTotal;
		}
		
		public String getExpencesTotalFormatted(){
			return Utils.MoneyFormat(expencesTotal);
		}
	}
	
}
