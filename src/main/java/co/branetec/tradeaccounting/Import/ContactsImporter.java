/*
 * Copies the device's address-book contacts into the contractor table under the group returned by
 * getContactsGroup, showing a horizontal progress dialog while it runs. importContactsWithProgress
 * queries all contacts on the calling thread, then a background thread walks that cursor, reads
 * each contact's first phone number and first email, and hands new names to
 * contractorAdapter.update inside one database transaction. The worker reports to a Handler bound
 * to the caller's thread: message 0 after each processed contact, message 4 with an "exception"
 * string on failure. The dialog, the contacts cursor and the Handler are shared by both threads,
 * and the worker closes the cursor when it ends.
 */
package co.branetec.tradeaccounting.Import;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.ListContractor;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;

public class ContactsImporter {

    /**
     * Must be called from a thread with a Looper, normally the UI thread, because the no-argument
     * Handler below binds to the current thread's Looper and the dialogs are shown from it. It
     * returns at once while the import goes on in its own thread.
     */
    public static void importContactsWithProgress(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // With no contacts a message box is shown and the cursor is closed here, since no worker
        // thread will be started to close it.
        if (cur.getCount() <= 0) {
            Utils.msgBox(R.string.txtNoItemsFound, context);
            cur.close();
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        // Cancelable, so the user can close the dialog; the worker thread is not told and keeps
        // importing.
        dialog.setCancelable(true);
        dialog.setMessage(context.getString(R.string.txtContactsImport));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);

        final Handler importProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 means one contact row was handled, whether stored or skipped. With max
                // set to the row count, e.g. 3 contacts, the third message brings progress to 3
                // and triggers the completion alert.
                if (msg.what == 0) {
                    dialog.incrementProgressBy(1);
                    if (dialog.getProgress() >= dialog.getMax()) {
                        dialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        alert.setTitle(R.string.app_name);
                        alert.setMessage(R.string.msgContactImportCompleted);
                        alert.setPositiveButton("Ok", null);
                        alert.show();

                        // Reload the contractor list with the imported contacts
                        if (context instanceof ListContractor) {
                            ((ListContractor) context).AsyncDownloadStart();
                        }
                    }
                }

                // Message 4 signals a failure; the dialog is dismissed even with no text, and an
                // alert appears only if the bundle holds a non-null message, since
                // Exception.getMessage can return null.
                if (msg.what == 4) {
                    dialog.dismiss();

                    Bundle b = msg.getData();
                    if (b != null) {
                        String exception = b.getString("exception");
                        if (exception != null) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            alert.setTitle(R.string.app_name);
                            alert.setMessage(exception);
                            alert.setPositiveButton("Ok", null);
                            alert.show();
                        }
                    }
                }
            }
        };

        // Max equals the contact count, so the completion branch fires once every row has sent its
        // message 0.
        dialog.setMax(cur.getCount());
        dialog.show();

        // The cursor opened above is consumed on this worker thread and closed in the outer
        // finally whether the import succeeds or fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DBAdapter dbAdapter = new DBAdapter(context);
                    dbAdapter.open();
                    try {
                        // Every imported contractor is given this one group.
                        ContractorGroup cg = dbAdapter.contractorGroupAdapter.getContactsGroup();

                        // A transaction is begun only if none is open, so all inserts of the run
                        // commit together below.
                        if (!dbAdapter.getDatabase().inTransaction()) {
                            dbAdapter.getDatabase().beginTransaction();
                        }

                        while (cur.moveToNext()) {
                            Contractor contractor = new Contractor();
                            contractor.Name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contractor.setContractorGroup(cg);

                            String contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            // HAS_PHONE_NUMBER is read as text and parsed; the phone table is
                            // queried only when it is above 0.
                            if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor pCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                                // The break keeps only the first phone row; further numbers of the
                                // contact are ignored.
                                while (pCur.moveToNext()) {
                                    contractor.Telephone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                }
                                pCur.close();
                            }

                            // Emails are queried for every contact; as with phones, only the first
                            // address is kept.
                            Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                            while (emails.moveToNext()) {
                                contractor.EMail = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                break;
                            }
                            emails.close();

                            // A contact whose display name already matches a contractor via
                            // getItemByName is not stored again, so repeating the import skips
                            // names stored earlier.
                            if (dbAdapter.contractorAdapter.getItemByName(contractor.Name) == null)
                                dbAdapter.contractorAdapter.update(contractor);
                            // Sent for each row, skipped ones included, so the progress count can
                            // reach the max.
                            importProgressHandler.sendMessage(importProgressHandler.obtainMessage(0));
                        }

                        // Marking success before endTransaction commits the batch; ending without
                        // it would roll the batch back.
                        dbAdapter.getDatabase().setTransactionSuccessful();
                        dbAdapter.getDatabase().endTransaction();
                        dbAdapter.close();

                    } catch (Exception e) {
                        // Ending the transaction without setTransactionSuccessful rolls back every
                        // row inserted in this run; the error then reaches the UI as message 4.
                        if (dbAdapter.getDatabase().inTransaction())
                            dbAdapter.getDatabase().endTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("exception", e.getMessage());
                        Message msg = importProgressHandler.obtainMessage(4);
                        msg.setData(bundle);
                        importProgressHandler.sendMessage(msg);
                    } finally {
                        dbAdapter.close();
                    }
                } catch (Exception e) {
                    // Reached when creating or opening the DBAdapter fails, or when the inner
                    // handling itself throws; reported the same way as message 4.
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", e.getMessage());
                    Message msg = importProgressHandler.obtainMessage(4);
                    msg.setData(bundle);
                    importProgressHandler.sendMessage(msg);
                } finally {
                    cur.close();
                }
            }
        }).start();
    }  

}
