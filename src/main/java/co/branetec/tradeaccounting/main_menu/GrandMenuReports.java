/*
 * Shows a submenu of three report rows in the menu_main layout and starts the report the user
 * picks. addItems and openItem are static, so they need no instance of this class. onCreate uses
 * them for its own list: it fills the rows with addItems, then on a tap looks up the row's id and
 * passes it to openItem.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.reports.IssueReport;
import co.branetec.tradeaccounting.reports.MoneyByDateChartActivity;
import co.branetec.tradeaccounting.reports.MoneyByDateReport;

import java.util.ArrayList;

public class GrandMenuReports extends AppCompatActivity {

    private ListView lstMainMenu;
    /**
     * Filled once in onCreate through addItems. A tap reads the id stored at the tapped position.
     */
    private ArrayList<GrandMenuItem> menuItems = new ArrayList<GrandMenuItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main);

        // The rows are added before the adapter is created from this list.
        addItems(menuItems);

        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));
        setTitle(R.string.titleReportList);

        // The try covers only registering the listener. Exceptions raised later inside onItemClick
        // are not caught here, and a caught one is shown as a dialog with its text.
        try {
            lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final int menuItemId = menuItems.get(position).id;
                    openItem(GrandMenuReports.this, menuItemId);
                }
            });
        } catch (Exception ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            dlg.setTitle("setOnItemClickListener");
            dlg.setMessage(ex.toString());
            dlg.setPositiveButton("Ok", null);
            dlg.show();
        }
    }

    /**
     * The rows; the split menu's reports pane shows them too.
     */
    public static void addItems(ArrayList<GrandMenuItem> menuItems) {
        // Appends without clearing, so calling it twice on one list duplicates the three rows.
        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportIssue,
                R.string.mnuIssueReport,
                R.drawable.ico_report_issue,
                R.string.mnuIssueReportComment,
                R.string.mnuReports,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoneyByDate,
                R.string.mnuMoneyByDateReport,
                R.drawable.ico_report_money_by_date,
                R.string.mnuMoneyByDateReportComment,
                0,
                true));

        menuItems.add(new GrandMenuItem(GrandMenuItem.ReportMoneyByDateChart,
                R.string.mnuMoneyByDateChart,
                R.drawable.ico_report_chart,
                R.string.mnuMoneyByDateChartComment,
                0,
                true));
    }

    /**
     * Every handled id starts its report with requestViewReport, so the result returns to the
     * passed activity's onActivityResult. Any other id does nothing.
     */
    public static void openItem(Activity activity, int menuItemId) {
        switch (menuItemId) {
            case GrandMenuItem.ReportIssue:
                Intent callIntent = new Intent(activity, IssueReport.class);
                activity.startActivityForResult(callIntent, GrandMenuItem.requestViewReport);
                break;
            case GrandMenuItem.ReportMoneyByDate:
                // callIntent was declared in the first case; the switch shares one scope, so later
                // cases can assign it.
                callIntent = new Intent(activity, MoneyByDateReport.class);
                activity.startActivityForResult(callIntent, GrandMenuItem.requestViewReport);
                break;
            case GrandMenuItem.ReportMoneyByDateChart:
                callIntent = new Intent(activity, MoneyByDateChartActivity.class);
                activity.startActivityForResult(callIntent, GrandMenuItem.requestViewReport);
                break;
        }
    }
}
