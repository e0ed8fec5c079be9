/*
 * Robolectric tests of IssueReport, MoneyByDateReport, the GrandMenuReports menu and
 * MoneyByDateChartActivity, all over one set of documents built in setUp. setUp opens a DBAdapter,
 * approves dated documents through approve(), dated() and payment(), and leaves one sale
 * unapproved; tearDown closes the adapter. The report tests read text views of every list row with
 * table() and compare them with sums formatted by Utils.MoneyFormat. They then move the start of
 * the view period with periodFrom and check that the rows and totals follow.
 */
package co.branetec.tradeaccounting.reports;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TestData;
import co.branetec.tradeaccounting.Ui;
import co.branetec.tradeaccounting.activities.ViewPeriodActivity;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.CashDocument;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.main_menu.GrandMenuReports;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The issue and money-by-date reports over the view period, the reports menu and the chart. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Application ctx;
    private DBAdapter db;

    /**
     * Three days ago 10 juice at 5 and 10 cola at 2 are bought; two days ago 4 juice are sold at 8
     * and 5 cola at 3 (a sale not approved is left aside), and 40 is paid in; yesterday 25 is paid
     * out; today 7 is paid in.
     */
    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx).open();
        GoodsCategory drinks = TestData.category(db, "Drinks");
        UOM pcs = TestData.uom(db, "pcs");
        Good juice = TestData.good(db, "Juice", drinks, pcs, 1, 8);
        Good cola = TestData.good(db, "Cola", drinks, pcs, 1, 3);
        Contractor shop = TestData.contractor(db, "Shop");

        // Purchase lines: juice 10 at 5 and cola 10 at 2, the third and fourth line arguments
        // being purchase and sale prices.
        PurchaseInvoice pi = approve(TestData.document(ctx, db, dated(new PurchaseInvoice(), 3), shop,
                TestData.line(juice, 10, 5, 8), TestData.line(cola, 10, 2, 3)));
        // Sale lines: juice 4 at 8 = 32 and cola 5 at 3 = 15, 47 in all; the two payments in
        // against it come to 40 + 7 = 47.
        SalesInvoice si = approve(TestData.document(ctx, db, dated(new SalesInvoice(), 2), shop,
                TestData.line(juice, 4, 0, 8), TestData.line(cola, 5, 0, 3)));
        // Never approved, so it must reach neither report: Juice stays at 4 sold.
        TestData.document(ctx, db, dated(new SalesInvoice(), 2), shop, TestData.line(juice, 1, 0, 8));
        approve(payment(new PayInSlip(), si, shop, 40, 2));
        // The pay-out is linked to the purchase and is the only money going out, 25.
        approve(payment(new PayOutOrder(), pi, shop, 25, 1));
        approve(payment(new PayInSlip(), si, shop, 7, 0));
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static Date daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -days);
        return date.getTime();
    }

    /**
     * Sets DateOfApprove and returns the same object, so the call can be nested inside
     * TestData.document and payment.
     */
    private static <T extends Document> T dated(T doc, int days) {
        doc.DateOfApprove = daysAgo(days);
        return doc;
    }

    /**
     * Approval is what makes a document count in the reports, as the unapproved sale shows.
     */
    private <T extends Document> T approve(T doc) throws Exception {
        doc.approve(ctx, db.getDatabase());
        return doc;
    }

    /**
     * Fills in the date, contractor, linked document and amount but stores nothing; the caller
     * approves it. Only top's Id is used, so top must already have been stored.
     */
    private static CashDocument payment(CashDocument doc, Document top, Contractor c, double amount, int days) {
        dated(doc, days).setContractorItem(c);
        doc.TopDocumentId = top.Id;
        doc.Amount = amount;
        return doc;
    }

    /** Picks the view period's start on the report's period action, keeping today as its end. */
    private static void periodFrom(Activity report, int days) {
        Ui.option(report, R.id.mnuItemViewPeriod);
        ViewPeriodActivity period = Ui.startNext(report, ViewPeriodActivity.class);
        Calendar from = Calendar.getInstance();
        from.setTime(daysAgo(days));
        ((DatePicker) period.findViewById(R.id.dpStartDate)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        Ui.click(period, R.id.btnOk);
        Ui.finish(report, period);
    }

    private static ListView rows(Activity report) {
        return report.findViewById(R.id.lstMainList);
    }

    /** The given text views of every row, the rows apart by ';'. */
    private static String table(Activity report, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows(report).getCount(); i++) {
            for (int id : ids)
                s.append(Ui.row(rows(report), i, id)).append(' ');
            s.append(';');
        }
        return s.toString();
    }

    /**
     * Adds the same trailing space that table() puts after each text, so expected rows can be
     * written as m(10) + m(15).
     */
    private static String m(double value) {
        return Utils.MoneyFormat(value) + " ";
    }

    /**
     * The position is a child index of the ListView, so it only reaches rows that have been laid
     * out; the tests use positions 0 to 2.
     */
    private static boolean totalsShown(Activity report, int position) {
        return rows(report).getChildAt(position).findViewById(R.id.llTotal).getVisibility() == View.VISIBLE;
    }

    @Test
    public void issueReportListsEachGoodWithTotalsAndFollowsTheViewPeriod() {
        IssueReport report = Ui.start(IssueReport.class, new Intent());
        assertEquals(ctx.getString(R.string.mnuIssueReport), report.getTitle().toString());
        int[] goods = {R.id.txtGoodItemName, R.id.txtQuantity, R.id.txtPurchaseAmount, R.id.txtSaleAmount, R.id.txtMarkupPercent, R.id.txtProfit};
        int[] totals = {R.id.txtPurchaseAmountTotal, R.id.txtSaleAmountTotal, R.id.txtMarkupPercentTotal, R.id.txtProfitTotal};
        // Amounts are for the quantity sold: cola 5 x 2 = 10 cost and 5 x 3 = 15 sales, markup
        // 15/10 - 1 = 50%, profit 5. Juice 4 x 5 = 20 and 4 x 8 = 32, markup 60%, profit 12. Cola
        // comes first.
        assertEquals("Cola 5 " + m(10) + m(15) + "50% " + m(5) + ";Juice 4 " + m(20) + m(32) + "60% " + m(12) + ";", table(report, goods));
        // With two rows the totals block is hidden on the first and shown on the second.
        assertFalse(totalsShown(report, 0));
        assertTrue(totalsShown(report, 1));
        // Totals: cost 10 + 20 = 30, sales 15 + 32 = 47, markup 47/30 - 1, about 56.7%, and profit
        // 17.
        String all = m(30) + m(47) + Utils.PercentFormat(47.0 / 30 - 1) + " " + m(17) + ";";
        assertTrue(table(report, totals).endsWith(all));

        periodFrom(report, 1);
        // From yesterday on no sale falls in the period, so one placeholder row shows
        // txtNoItemsFound and every total is zero.
        assertEquals(ctx.getString(R.string.txtNoItemsFound) + " ;", table(report, R.id.txtGoodItemName));
        assertEquals(m(0) + m(0) + Utils.PercentFormat(0) + " " + m(0) + ";", table(report, totals));

        // Moving the start back three days brings the sale in again with the same totals.
        periodFrom(report, 3);
        assertTrue(table(report, totals).endsWith(all));
    }

    @Test
    public void moneyByDateReportListsEachDayWithItsRestAndFollowsTheViewPeriod() {
        MoneyByDateReport report = Ui.start(MoneyByDateReport.class, new Intent());
        assertEquals(ctx.getString(R.string.mnuMoneyByDateReport), report.getTitle().toString());
        int[] day = {R.id.txtInputRest, R.id.txtIncoming, R.id.txtExpences, R.id.txtRest};
        int[] totals = {R.id.txtIncomingTotal, R.id.txtExpencesTotal, R.id.txtRestTotal};
        // Each day opens with the previous day's rest: two days ago 0 + 40 - 0 = 40, yesterday 40
        // + 0 - 25 = 15, today 15 + 7 - 0 = 22. There are only three rows, so the purchase day,
        // with no money moved, has none.
        assertEquals(m(0) + m(40) + m(0) + m(40) + ";" + m(40) + m(0) + m(25) + m(15) + ";" + m(15) + m(7) + m(0) + m(22) + ";",
                table(report, day));
        // The opening-rest line shows on the first row and is gone on the second.
        assertEquals(View.VISIBLE, rows(report).getChildAt(0).findViewById(R.id.tlInputRest).getVisibility());
        assertEquals(View.GONE, rows(report).getChildAt(1).findViewById(R.id.tlInputRest).getVisibility());
        assertTrue(totalsShown(report, 2));
        // Totals: incoming 40 + 7 = 47, expenses 25, final rest 22.
        assertTrue(table(report, totals).endsWith(m(47) + m(25) + m(22) + ";"));

        periodFrom(report, 1);
        // From yesterday the first row opens with the 40 taken in before the period. Incoming
        // drops to 7 in the totals, while expenses and the final rest stay at 25 and 22.
        assertEquals(m(40) + m(0) + m(25) + m(15) + ";" + m(15) + m(7) + m(0) + m(22) + ";", table(report, day));
        assertTrue(table(report, totals).endsWith(m(7) + m(25) + m(22) + ";"));
    }

    @Test
    public void theReportsMenuOpensTheThreeAndTheChartGetsTheThreeSeries() {
        GrandMenuReports menu = Ui.start(GrandMenuReports.class, new Intent());
        ListView items = menu.findViewById(R.id.lstMainMenu);
        Class<?>[] screens = {IssueReport.class, MoneyByDateReport.class, MoneyByDateChartActivity.class};
        // Each of the three entries is tapped in turn, and each must be started with request code
        // 27.
        for (int i = 0; i < 3; i++) {
            Ui.tap(items, i);
            ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(27, started.requestCode);
        }

        // Starting the chart screen must start the chart library's GraphicalActivity, with the
        // dataset as an intent extra from which the series are read back.
        MoneyByDateChartActivity opener = Ui.start(MoneyByDateChartActivity.class, new Intent());
        Intent chart = shadowOf(opener).getNextStartedActivity();
        assertEquals(GraphicalActivity.class.getName(), chart.getComponent().getClassName());
        XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) chart.getSerializableExtra(ChartFactory.DATASET);
        String[] titles = {ctx.getString(R.string.txtIncoming), ctx.getString(R.string.txtExpences), ctx.getString(R.string.txtRest)};
        // Rows are series and columns days: incoming 40, 0, 7; expenses 0, 25, 0; rest 40, 15, 22.
        // These are the same figures as the money-by-date rows.
        double[][] values = {{40, 0, 7}, {0, 25, 0}, {40, 15, 22}};
        assertEquals(3, data.getSeriesCount());
        for (int s = 0; s < 3; s++) {
            TimeSeries series = data.getSeriesAt(s);
            assertEquals(titles[s], series.getTitle());
            assertEquals(3, series.getItemCount());
            for (int k = 0; k < 3; k++)
                assertEquals(values[s][k], series.getY(k), 0.001);
        }
    }
}
