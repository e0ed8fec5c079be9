/*
 * Builds a per-good report over approved documents of type 1 in a date range. open() connects to
 * the database and has the inner DataAdapter run one grouped SQL query that yields a DataItem per
 * good, pack size and sale price. It then sums every row's purchase and sale amounts into the
 * report's totals, profit and markup. Each DataItem derives its own amounts, markup and pack count
 * from the quantity and prices the query returns.
 */
package co.branetec.tradeaccounting.reports;

import android.content.Context;
import android.database.Cursor;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.adapters.DBAdapter;
import co.branetec.tradeaccounting.adapters.TableAdapter;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.utils.DateUtils;
import co.branetec.tradeaccounting.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class IssueReportData {

    /**
     * open() replaces this with the query's rows; when nothing matches it holds a single
     * placeholder row with zero amounts.
     */
    public ArrayList<DataItem> listItems = new ArrayList<>();
    public double PurchaseAmount;
    public double SaleAmount;
    public double MarkUp;
    public double Profit;

    public String getPurchaseAmountFormatted() {
        return Utils.MoneyFormat(PurchaseAmount);
    }

    public String getSaleAmountFormatted() {
        return Utils.MoneyFormat(SaleAmount);
    }

    public String getMarkUpFormatted() {
        return Utils.PercentFormat(MarkUp);
    }

    public String getProfitFormatted() {
        return Utils.MoneyFormat(Profit);
    }

    /**
     * The database stays open until every row has been read into memory, and is closed only after
     * the totals are computed.
     */
    public void open(Context context, Date startDate, Date endDate) {
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();

        DataAdapter dataAdapter = new DataAdapter(context);
        dataAdapter.open(dbAdapter.getDatabase());
        listItems = dataAdapter.getList(startDate, endDate);

        for (DataItem item : listItems) {
            PurchaseAmount += item.getPurchaseAmount();
            SaleAmount += item.getSaleAmount();
        }

        Profit = SaleAmount - PurchaseAmount;

        // Markup is the sale total over the purchase total minus one, so purchase 200 and sale 250
        // give 0.25. With a zero purchase total the division is skipped and MarkUp keeps its
        // current value, which is 0 on a new object.
        if (PurchaseAmount != 0) {
            MarkUp = (SaleAmount / PurchaseAmount) - 1D;
        }

        dbAdapter.close();
    }

    private class DataAdapter extends TableAdapter {

        public DataAdapter(Context ctx) {
            super(ctx, DataItem.class);
        }

        public ArrayList<DataItem> getList(Date startDate, Date endDate) {

            // The upper bound is the day after endDate at zero time, compared with <=, so
            // documents approved at any time on endDate are included.
            Date myEndDate = DateUtils.dateForward(endDate, 1);
            ArrayList<DataItem> myList = new ArrayList<>();

            // PurchasePriceMiddle is a quantity-weighted average purchase price: 10 units at 5 and
            // 30 at 7 give (50 + 210) / 40 = 6.5. The column aliases are spelled like DataItem's
            // fields, which read fills from the cursor.
            String selectString = "select Good.Name as GoodName, Good.QuantityInPack, sum(DocumentDetail.PurchasePrice * DocumentDetail.Quantity)/sum(DocumentDetail.Quantity) as PurchasePriceMiddle, DocumentDetail.SalePrice, sum(DocumentDetail.Quantity) as SumQuantity from Good inner join DocumentDetail on Good.Id=DocumentDetail.GoodId inner join Document on DocumentDetail.DocumentId=Document.Id";

            String whereString = " where Datetime(Document.DateOfApprove) >= Datetime('"
                    + DateUtils.getDateToStringNullTime(startDate) + "') and Datetime(Document.DateOfApprove) <= Datetime('"
                    + DateUtils.getDateToStringNullTime(myEndDate) + "')";

            whereString += " and(DocumentType=" + Integer.toString(1) + ")";
            // Only approved documents
            whereString += "and(Status & " + Integer.toString(1) + ")";

            // Sales of one good at different sale prices stay in separate rows, so a good can
            // appear more than once.
            String groupByString = " group by Good.Name, Good.QuantityInPack, DocumentDetail.SalePrice";
            String orderString = " order by Good.Name, Document.Id, DocumentDetail.Id";

            Cursor NewCursor = db.rawQuery(selectString + whereString + groupByString + orderString, null);

            if (NewCursor.getCount() > 0) {
                NewCursor.moveToFirst();
                do {
                    DataItem NewItem = new DataItem();

                    read(NewCursor, NewItem);

                    myList.add(NewItem);
                } while (NewCursor.moveToNext());

                NewCursor.close();
            } else {
                NewCursor.close();
                DataItem NewItem = new DataItem();
                NewItem.Id = 0;
                NewItem.GoodName = context.getString(R.string.txtNoItemsFound);
                myList.add(NewItem);
            }

            return myList;
        }
    }

    public class DataItem extends BaseEntityClass {

        private static final long serialVersionUID = -6450097081108880343L;
        public String GoodName = "";
        public double PurchasePriceMiddle = 0;
        public double SalePrice = 0;
        public double SumQuantity = 0;
        public double QuantityInPack = 0;

        public String getPurchasePriceFormatted() {
            return Utils.MoneyFormat(PurchasePriceMiddle);
        }

        public String getSalePriceFormatted() {
            return Utils.MoneyFormat(SalePrice);
        }

        public double getPurchaseAmount() {
            return SumQuantity * PurchasePriceMiddle;
        }

        public String getPurchaseAmountFormatted() {
            return Utils.MoneyFormat(getPurchaseAmount());
        }

        public double getSaleAmount() {
            return SumQuantity * SalePrice;
        }

        public String getSaleAmountFormatted() {
            return Utils.MoneyFormat(getSaleAmount());
        }

        /**
         * Returns the markup as a fraction: buying at 4 and selling at 5 gives 0.25, shown as 25%.
         * A zero or negative purchase price returns 1, which is 100%.
         */
        public double getMarkupPercent() {
            if (PurchasePriceMiddle > 0) {
                return ((SalePrice - PurchasePriceMiddle) / PurchasePriceMiddle);
            } else {
                return 1;
            }
        }

        public String getMarkupPercentFormatted() {
            return NumberFormat.getPercentInstance().format(getMarkupPercent());
        }

        public double getProfit() {
            return getSaleAmount() - getPurchaseAmount();
        }

        public String getProfitFormatted() {
            return Utils.MoneyFormat(getProfit());
        }

        /**
         * Counts whole packs by truncating, so 25 units with 10 per pack give 2. A pack size of
         * zero or less is overwritten on the item by SumQuantity, which makes the result 1, or 0
         * when SumQuantity is also 0.
         */
        public double getQuantityPack() {
            if (QuantityInPack <= 0) {
                QuantityInPack = SumQuantity;
            }
            return (int) (SumQuantity / QuantityInPack);
        }

        public String getQuantityPackFormatted() {
            return Utils.NumberFormat(getQuantityPack());
        }
    }
}
