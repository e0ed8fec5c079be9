/*
 * Provides a shared base for entity editor screens, where each subclass supplies the item, layout,
 * title and result intent, and the steps to copy fields and persist. onCreate applies the theme,
 * inflates the subclass layout, keeps the soft keyboard hidden and sets the title. save copies the
 * screen fields into the item through writeToObject, then persists it through update. The back key
 * either closes at once or, when the item has unsaved changes, asks whether to save first. Both
 * routes hand saveResult and the subclass intent back to the caller.
 */
package co.branetec.tradeaccounting.activities.editors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import co.branetec.agclasses.exceptions.ParseNumericValueException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class EditorBase extends AppCompatActivity {

    /**
     * Stays RESULT_CANCELED until a save completes, so closing without saving reports a cancel to
     * the caller.
     */
    protected int saveResult = RESULT_CANCELED; //default result
    public abstract BaseEntityClass getDataItem();

    /**
     * With no item loaded, this reports false, so the title gets no marker and the back key closes
     * without asking.
     */
    protected boolean getDataChanged() {
        if(getDataItem() != null)
            return getDataItem().dataChanged;
        return false;
    }

    protected abstract void setDataChanged(boolean value);

    public abstract void setDataItem(BaseEntityClass item);

    protected abstract String getEditorTitle();

    /**
     * Appends " *" while the item has unsaved changes; for example, a title of "Good" becomes
     * "Good *".
     */
    public void setTitle(CharSequence title) {
        if(getDataChanged())
            super.setTitle(title + " *");
        else
            super.setTitle(title);
    }

    /**
     * writeToObject must run before update so the stored values match the screen; if either step
     * throws, the changed flag and saveResult are left as they were.
     */
    public void save() throws ParseNumericValueException, UpdateException, ClientProtocolException, JSONException, IOException {
        writeToObject();
        update();
        setDataChanged(false);
        saveResult = RESULT_OK;
    }

    protected void saveAndExit() throws ParseNumericValueException, UpdateException, ClientProtocolException, JSONException, IOException {
        save();
        setResult(saveResult, putResultIntent());
        finish();
    }

    protected abstract void writeToObject() throws ParseNumericValueException;

    protected abstract int getLayoutId();

    protected abstract Intent putResultIntent();

    protected abstract void update() throws UpdateException, ClientProtocolException, JSONException, IOException;

    /**
     * The base only applies the numeric keyboard preference and ignores the flag; subclasses that
     * override it presumably call this version.
     */
    protected void loadData(boolean dataChanged) {
        Utils.setNumericKeyboard(this, TAPreferences.getUseNumericKeyboard(this));
    }

    protected void setTheme() {
        Utils.setTheme(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views are built with it.
        setTheme();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle(getEditorTitle());
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int button) {
            try {
                switch (button) {
                    // A failed save throws into the catch below, so the editor stays open and the
                    // item stays unsaved.
                    case DialogInterface.BUTTON_POSITIVE: // yes
                        saveAndExit();
                        break;
                    // No discards the edits and closes with whatever saveResult already holds,
                    // which is RESULT_CANCELED unless an earlier save succeeded.
                    case DialogInterface.BUTTON_NEGATIVE: //No
                        break;
                    // Any other button leaves the editor open.
                    default:
                        return;
                }
                setResult(saveResult, putResultIntent());
                setDataItem(null);
                finish();
            } catch (Exception ex) {
                Utils.msgBox(ex.getMessage(), EditorBase.this);
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getDataChanged()) {
                // The two dialog buttons share dialogClickListener, which tells them apart by the
                // button code.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorBase.this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.app_name);
                builder.setIcon(R.drawable.alert_dialog_icon);
                builder.setMessage(R.string.msgSaveData)
                        .setPositiveButton(R.string.txtYes, dialogClickListener)
                        .setNegativeButton(R.string.txtNo, dialogClickListener)
                        .show();
            } else {
                setResult(saveResult, putResultIntent());
                setDataItem(null);
                finish();
            }
            // super.onKeyDown is skipped, so the default back handling does not also close the
            // screen while the dialog is open.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
