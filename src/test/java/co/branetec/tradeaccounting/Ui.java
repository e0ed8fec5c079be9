package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives screens as a user does: starts them, taps menus, list rows and dialogs, hands results back. */
public class Ui {

    /** Starts a screen from its intent and runs its list loaders to the end. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the caller asked for last, as Android would. */
    public static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        return start(type, shadowOf(caller).peekNextStartedActivity());
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void finish(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the options menu and taps an item, returning the menu the screen built. */
    public static MenuBuilder option(Activity activity, int itemId) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        if (itemId != 0)
            activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
        return menu;
    }

    /** Long-presses a list row and taps an item of its context menu. */
    public static void context(ListView list, int position, int itemId) {
        shadowOf(list).populateItems();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        fail("no such menu item");
    }

    public static void click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        idle();
    }

    public static void tap(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    public static String row(ListView list, int position, int textId) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(textId)).getText().toString();
    }

    public static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Answers the latest dialog with one of its buttons. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Presses Back on the latest dialog, as a user dismissing it would. */
    public static AlertDialog backOnDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        idle();
        return dialog;
    }

    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
