/*
 * Shows the reports submenu in the same menu_main layout and maps each click position to a report
 * screen. Rows 0 and 1 start report activities with RequestViewReport, and row 2 gets its Intent
 * from SalesComparisonChart.execute and starts it directly. The order of menuItems must match the
 * switch cases.
 */
package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.tradeaccounting.reports.IssueReport;
import co.branetec.tradeaccounting.reports.MoneyByDateReport;
import co.branetec.tradeaccounting.reports.SalesComparisonChart;
import co.branetec.tradeaccounting.utils.Utils;

import java.util.ArrayList;

public class GrandMenuReports extends Activity {
	private ArrayList<GrandMenuItem> menuItems;
	private static ListView lstMainMenu;
	/**
	 * Request code 0; this class has no onActivityResult, so the reports' results go unread.
	 */
	private static int RequestViewReport = 0;
	
	public GrandMenuReports() {
        menuItems = new ArrayList<GrandMenuItem>();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Utils.setTheme(this);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_main);
        menuItems.add(new GrandMenuItem(R.string.mnuIssueReport,
        		R.drawable.ico_reports, R.string.mnuIssueReportComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuMoneyByDateReport, R.drawable.ico_reports,
        		R.string.mnuMoneyByDateReportComment, true));
        menuItems.add(new GrandMenuItem(R.string.mnuMoneyByDateChart, R.drawable.ico_reports,
        		R.string.mnuMoneyByDateChartComment, true));
        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        lstMainMenu.setAdapter(new GrandMenuAdapter(this, menuItems));

        setTitle(R.string.titleReportList);

        try{
	        lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions outside 0 to 2 do nothing.
					switch(position) {
						case 0: {
							Intent newIntent = new Intent(view.getContext(), IssueReport.class);
							startActivityForResult(newIntent, RequestViewReport);
							break;
						}
						case 1: {
							Intent newIntent = new Intent(view.getContext(), MoneyByDateReport.class);
							startActivityForResult(newIntent, RequestViewReport);
							break;
						}
						case 2: {
							// The chart builds its own Intent using this activity as the context.
							SalesComparisonChart salesComparisonChart = new SalesComparisonChart();

							Intent newIntent = salesComparisonChart.execute(GrandMenuReports.this);
                            startActivity(newIntent);
			    			break;
						}
					}
				}
			});
        } catch (Exception e) {
        	// This only covers registering the listener; an exception thrown inside a click is not
        	// caught here.
        	AlertDialog.Builder adb = new AlertDialog.Builder(this);
        	adb.setTitle("setOnItemClickListener");
        	adb.setMessage(e.toString());
        	adb.setPositiveButton("Ok", null);
        	adb.show();
        }
    }
}
