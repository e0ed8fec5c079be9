/*
 * An activity that lists five help and feedback rows and opens an external page or store entry
 * through an ACTION_VIEW intent when a row is tapped. addItems fills the rows and openItem maps a
 * tapped position to its intent; both are static so another pane can reuse them.
 */
package co.branetec.tradeaccounting.main_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.GrandMenuAdapter;

import java.util.ArrayList;

public class GrandMenuHelp extends AppCompatActivity {

    private ArrayList<GrandMenuItem> menuItems = new ArrayList<>();
    private ListView lstMainMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this);
        super.onCreate(savedInstanceState);
        // Uses the main menu layout, which supplies the lstMainMenu list.
        setContentView(R.layout.menu_main);

        addItems(menuItems);

        lstMainMenu = (ListView) findViewById(R.id.lstMainMenu);
        GrandMenuAdapter adapter = new GrandMenuAdapter(this, menuItems);
        lstMainMenu.setAdapter(adapter);
        setTitle(R.string.mnuHelpAndFeedback);
        // Only registering the listener is guarded. Exceptions thrown later inside onItemClick are
        // not caught here.
        try{
            lstMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openItem(GrandMenuHelp.this, position);
                }
            });
        } catch (Exception e){
            AlertDialog.Builder msgbox=new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            msgbox.setTitle("setOnItemClickListener");
            msgbox.setMessage(e.toString());
            msgbox.setPositiveButton("Ok",null);
            msgbox.show();
        }
    }

    /**
     * The rows; openItem switches on position, so cases 0 to 4 follow the order of these adds.
     * The split menu's help pane shows them too.
     */
    public static void addItems(ArrayList<GrandMenuItem> menuItems) {
        menuItems.add(new GrandMenuItem(GrandMenuItem.SendFeedback, R.string.mnuSendFeedback, R.drawable.feedback, R.string.mnuSendFeedbackComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.AndriyCoSite, R.string.mnuAndriyCoSite, R.drawable.andriy_co, R.string.mnuAndriyCoSiteComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.Help, R.string.mnuHelp, R.drawable.help, R.string.mnuHelpComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.HowReceipt, R.string.mnuHowReceipt, R.drawable.help_get_goods_and_payment, R.string.mnuHowReceiptComment, 0, true));
        menuItems.add(new GrandMenuItem(GrandMenuItem.Donate, R.string.mnuItemDonate, R.drawable.card, R.string.mnuItemDonateComment, 0, true));
    }

    /**
     * A position outside 0 to 4 matches no case and does nothing.
     */
    public static void openItem(Activity activity, int position) {
        switch(position){
            case 0:
                // The feedback entry opens this app's own store page through the
                // market: scheme, which needs an installed app that handles it; without one the
                // error is shown.
                Intent intentOpenMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "co.branetec.tradeaccounting"));
                try {
                    // Only this case catches ActivityNotFoundException; the other cases call
                    // startActivity without a guard.
                    activity.startActivity(intentOpenMarket);
                } catch (ActivityNotFoundException e) {
                    Utils.msgBox(e.getMessage(), activity);
                }
                break;
            case 1:
                // Cases 1 and 3 read their URLs from string resources, while cases 2 and 4 use
                // fixed literals.
                String url = activity.getString(R.string.urlAndriyCo);
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
                intentBrowser.setData(Uri.parse(url));
                activity.startActivity(intentBrowser);
                break;
            case 2:
                Intent intentOpenBrowser = new Intent(Intent.ACTION_VIEW);
                intentOpenBrowser.setData(Uri.parse("http://ta.vendor.example"));
                activity.startActivity(intentOpenBrowser);
                break;
            case 3:
                String url1 = activity.getString(R.string.urlHowToReceipt);
                Intent intentBrowser1 = new Intent(Intent.ACTION_VIEW);
                intentBrowser1.setData(Uri.parse(url1));
                activity.startActivity(intentBrowser1);
                break;
            case 4:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://vendor.example/shop/donate.aspx"));
                activity.startActivity(intent);
                break;
        }
    }
}
