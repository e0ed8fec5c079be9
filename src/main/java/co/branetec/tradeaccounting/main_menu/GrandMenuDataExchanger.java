/*
 * An activity that lists four data-exchange actions above a spinner holding two service URLs built
 * from the hosting IP and port preferences. Tapping a row runs that action through TCUExchanger
 * against the URL currently picked in the spinner. onCreate must fill strURLs through loadURLs
 * before any click, because the click handler indexes that list with selectedURLindex. The delete
 * row only opens a yes/no dialog, and the database is cleared by that dialog's listener.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.util.ArrayList;

public class GrandMenuDataExchanger extends AppCompatActivity {

    private ArrayList<GrandMenuItem> menuItems = new ArrayList<>();
    ListView lstMainMenu;
    Spinner spnHostingURL;
    ArrayList<String> strURLs;
    /**
     * Starts at 0, the first URL, until the spinner reports a selection.
     */
    int selectedURLindex=0;

    /**
     * Keeps the returned list so that list clicks can look up a URL. spnHostingURL must already be
     * found.
     */
    protected void loadURLs(){
        strURLs=loadURLs(this, spnHostingURL);
    }

    /**
     * Also used by the split menu's exchange pane.
     */
    public static ArrayList<String> loadURLs(Context context, Spinner spnHostingURL){
        ArrayList<String> strURLs=new ArrayList<String>();
        // Exactly two entries in fixed order, the first host and port and then the second, so
        // spinner position equals list index.
        strURLs.add(TCUExchanger.getTcuServiceUri(TAPreferences.getHostingIP(context), TAPreferences.getHostingPort(context)));
        strURLs.add(TCUExchanger.getTcuServiceUri(TAPreferences.getHostingIP2(context), TAPreferences.getHostingPort2(context)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strURLs);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnHostingURL.setAdapter(arrayAdapter);
        return strURLs;
    }

    /**
     * One listener is attached to both dialog buttons. Only BUTTON_POSITIVE acts; the negative
     * button matches no case and just closes the dialog.
     */
    static DialogInterface.OnClickListener dialogClickListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        DBAdapter dba = new DBAdapter(activity);
                        // The database is opened, cleared and closed before the confirmation box
                        // is shown, so the message appears only after ClearDataBase has returned.
                        dba.open();
                        dba.ClearDataBase();
                        dba.close();
                        AlertDialog.Builder msgbox=new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                        msgbox.setTitle(R.string.app_name);
                        msgbox.setMessage(R.string.msgBaseCleared);
                        msgbox.setPositiveButton("Ok", null);
                        msgbox.show();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect for the window being
        // created.
        Utils.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_exchange);
        setTitle(R.string.mnuTCUDataExchange);

        addItems(menuItems);

        // The spinner must be found before loadURLs, which attaches the adapter to this field.
        spnHostingURL=(Spinner)findViewById(R.id.spnHostingURL);
        loadURLs();
        spnHostingURL.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedURLindex = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });


        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        GrandMenuAdapter adapter = new GrandMenuAdapter(this, menuItems);
        lstMainMenu.setAdapter(adapter);

        try{
            lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The URL is looked up at click time, so the latest spinner choice is used.
                    openItem(GrandMenuDataExchanger.this, position, strURLs.get(selectedURLindex));
                }
            });
        } catch (Exception e){
            // Only the registration of the listener is guarded, not exceptions thrown later by a
            // click.
            Log.w("Data Terminal Error", e.toString());
        }
    }

    /**
     * The rows; openItem dispatches on list position, not on these ids, so the order of these
     * adds is binding: 0 import, 1 export, 2 export all, 3 delete. The split menu's exchange pane
     * shows them too.
     */
    public static void addItems(ArrayList<GrandMenuItem> menuItems) {
        menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataImport, R.string.btnDataImportCaption, R.drawable.data_import, R.string.btnDataImportComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataExport, R.string.btnDataExportCaption, R.drawable.data_export, R.string.btnDataExportComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataExportAll, R.string.btnDataExportAllCaption, R.drawable.data_export, R.string.btnDataExportAllComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.TcuDataDelete, R.string.btnDataDeleteCaption, R.drawable.data_delete, R.string.btnDataDeleteComment, 0, true));
    }

    /**
     * Runs the row's action against the service at url.
     */
    public static void openItem(final Activity activity, int position, String url) {
        try {
            // The position tests are independent ifs, and positions outside 0 to 3 do nothing. Any
            // exception from TCUExchanger is shown to the user as a message box instead of being
            // thrown.
            if (position == 3) {
                new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setMessage(R.string.msgDeleteAllData)
                        .setPositiveButton(R.string.txtYes, dialogClickListener(activity))
                        .setNegativeButton(R.string.txtNo, dialogClickListener(activity))
                        .show();
            }
            if (position == 0) {
                TCUExchanger tcuExchanger = new TCUExchanger(activity, url);
                tcuExchanger.makeTCUImport(true, true);
            }
            if (position == 1) {
                TCUExchanger tcuExchanger = new TCUExchanger(activity, url);
                // Row 1 passes false and row 2 passes true; this flag is the only difference
                // between the two export rows.
                tcuExchanger.makeDocumentsExport(false);
            }
            if (position == 2) {
                TCUExchanger tcuExchanger = new TCUExchanger(activity, url);
                tcuExchanger.makeDocumentsExport(true);
            }
        }catch (Exception ex){
            Utils.msgBox(ex.getMessage(), activity);
        }
    }
}
