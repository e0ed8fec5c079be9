/*
 * Displays an HTML document passed in the launching intent inside a WebView and offers three
 * outputs from the options menu: emailing the HTML as a file attachment, uploading it to a print
 * server, or printing a separate plain-text version on a connected printer. The upload runs
 * through an ImportExportAsyncTask subclass, and its failure message goes to errorHandler, which
 * asks the user whether to open a help page. Printing runs on a worker thread that connects the
 * shared application printer driver if needed. Every dialog that thread raises is posted through
 * mHandler, so it is created on the UI thread. The intent extras are read into fields in onCreate,
 * and each output path depends on those fields.
 */
package co.branetec.tradeaccounting.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.TradeAccountingApplication;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.export.Export;
import co.branetec.tradeaccounting.export.ImportExportAsyncTask;
import co.branetec.tradeaccounting.export.TCUExchanger;
import co.branetec.tradeaccounting.printer.driver.PrinterDriverFactory;
import co.branetec.tradeaccounting.printer.driver.exceptions.BlueToothIsNotAvailableException;
import co.branetec.tradeaccounting.printer.driver.exceptions.PrinterNotConnectedException;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PreviewDocument extends AppCompatActivity {
	WebView     webView;
	FrameLayout layoutMain;

	private String     htmlString            = "";
	private String     simpleTextPrintString = "";
	private String     fileName              = "";
	private String     email                 = "";
	String             convertedHtmlString   = "";
	/**
	 * Receives string resource ids as message codes (msg.what) from the upload task and shows them
	 * in a yes/no popup offering the printing help page; being created in a field initializer, it
	 * is bound to the UI thread.
	 */
	private Handler    errorHandler          = new Handler() {

		@Override
		public void handleMessage(Message rspMsg) {
			showMessagePopup(PreviewDocument.this, rspMsg.what);
		}
	};
	@Override
	protected void onStart() {
		super.onStart();

	}
	@Override
	protected void onStop() {
		super.onStop();

	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this call, on Lollipop and later a WebView draws only its visible part, so the
        // bitmap captured by the Print menu item would be cut off.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
		setContentView(R.layout.web_view);
		setTitle(R.string.titlePrintPreview);
		Bundle bundle = this.getIntent().getExtras();
		email = bundle.getString("email");
		htmlString = bundle.getString("htmlString");
		simpleTextPrintString = bundle.getString("simpleTextPrintString");
		fileName = bundle.getString("fileName");
		// When directPrint is true the document is uploaded to the print server as soon as the
		// preview opens, without waiting for a menu choice.
		boolean isPrintNow = bundle.getBoolean("directPrint", false);
		layoutMain = (FrameLayout)findViewById(R.id.layoutMain);

		try {
			// loadData with a null encoding expects percent-encoded content. URLEncoder writes
			// spaces as '+', which the WebView would show literally, so they are turned back into
			// spaces. A real '+' in the HTML was already encoded as %2B and is untouched: "a b+c"
			// becomes "a+b%2Bc" and then "a b%2Bc".
			convertedHtmlString = URLEncoder
				.encode(htmlString, "UTF-8")
				.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadData(convertedHtmlString, "text/html; charset=UTF-8", null);

		if (isPrintNow)
			doExportOnline();
	}

	/**
	 * Shows a non-cancelable indeterminate progress dialog and passes it to the upload task; the
	 * params are null because work reads htmlString from the enclosing activity.
	 */
	private void doExportOnline()
	{
		ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.msgUploadToPrintServer), true);
		new PrintServerUploadTask(this, progressDialog, errorHandler).execute((String[]) null);
	}

	private class PrintServerUploadTask extends ImportExportAsyncTask {


		public PrintServerUploadTask(
			Context context,
			ProgressDialog progressDialog,
			Handler guiUpdateHandler) {

			super(PreviewDocument.this, progressDialog, null, guiUpdateHandler);

		}

		/**
		 * Builds the service URI from the hosting IP and port preferences, posts the whole
		 * htmlString to it and returns the success text, which getSuccessMessage turns into a
		 * String. On any failure it first sends msgCantCreateConnection to the handler, which
		 * shows the help popup, then rethrows so the base task also receives the error.
		 */
		@Override
		protected Object work(DBAdapter dbConnection, String... params)
			throws Exception {

				try {

					Log.w("sent HTML String", "Sales Invoice");
					String tcuServiceUri =
						TCUExchanger.getTcuServiceUri(
							TAPreferences.getHostingIP(context),
							TAPreferences.getHostingPort(context));

					TCUExchanger.PostHtmlStringForPrint(htmlString, tcuServiceUri);
					return context.getString(R.string.msgBackupUploaded);
				} catch (Exception e) {
					handler.sendEmptyMessage(R.string.msgCantCreateConnection);

					throw e;
				}
			}



		@Override
		protected String getSuccessMessage(Object result) {
			return String.valueOf(result);
		}

	}

	/**
	 * Cancelable error dialog with a single OK button that only closes it.
	 */
	protected void showErrorPopup(Context context, int message) {
		AlertDialog alert = new AlertDialog.Builder(
			context, R.style.AlertDialogTheme)
				.setMessage(message)
				.setTitle(R.string.error)
				.setPositiveButton(R.string.btnOk, null)
				.setCancelable(true)
				.create();
		alert.show();
	}

	/**
	 * Both buttons share printHelpPageListener, which acts only on Yes, so No just closes the
	 * dialog.
	 */
	protected void showMessagePopup(Context context, int message) {

		AlertDialog alert = new AlertDialog.Builder(
			context, R.style.AlertDialogTheme)
				.setMessage(message)
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.txtYes, printHelpPageListener)
				.setNegativeButton(R.string.txtNo, printHelpPageListener)
				.setCancelable(true)
				.create();
		alert.show();
	}

	/**
	 * Opens the printing help page in a browser for the positive button; any other button leaves
	 * nothing to do.
	 */
	DialogInterface.OnClickListener printHelpPageListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) {

				Intent goToUrl = new Intent(Intent.ACTION_VIEW);
				goToUrl.setData(
					Uri.parse("http://printhelp.example/Trade_Accounting_Nastroyka_Pechati.aspx"));
				startActivity(goToUrl);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.o_web_view, menu);
		return true;
	}

	/**
	 * Holds the whole-document rendering made by the latest Print menu choice; each Print replaces
	 * it.
	 */
	private Bitmap docBitmap = null;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try
		{
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.mnuItemSendEmail:
				try
				{
					// The HTML is written to a file in the export folder so it can be attached;
					// getBytes uses the platform default charset. A failure in writing or sending
					// is shown in a message box and the activity stays open.
					File f = new File(Export.EXPORT_PATH, fileName);
					FileOutputStream fos = new FileOutputStream(f);
					try { fos.write(htmlString.getBytes()); }
					finally { fos.close(); }

					Utils.sendEmail(this, email, fileName, htmlString, Uri.fromFile(f));
				}
				catch(Exception ex)
				{
					Utils.msgBox(ex.getMessage(), this);
				}

				break;
			case R.id.mnuItemSendToPrintServer:
				doExportOnline();
				break;
			case R.id.mnuItemPrint:
				{
					// Content height is in unscaled CSS pixels, so it is multiplied by the current
					// scale to get bitmap rows: content 1200 at scale 1.5 gives 1800 rows. The
					// bitmap width is the view's own width.
					float scale = webView.getScale(); // Note, this is scale as a function of zoom, not scale factor.
					int height = (int) (webView.getContentHeight() * scale);

					docBitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);

					// Now render webView on canvas, using canvas to receive the webView picture.
					Canvas canvas = new Canvas(docBitmap);
					webView.draw(canvas);
					// Printing runs on its own thread because connecting to and writing to the
					// printer can block; print_bt sends simpleTextPrintString, not the bitmap.
					Thread worker = new Thread() {
						public void run() {
							print_bt();
						}
					};
					worker.start();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		catch(Exception ex)
		{
			// An exception from any branch is shown with the bluetooth icon, and the menu event is
			// still reported as handled.
			error(R.drawable.bluetooth, ex.getMessage());
		}
		return true;
	}
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted here from
	 * the print worker run on the UI thread, where dialogs must be created.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * showProgress and dismissProgress post to the same handler, whose queue runs in order. A
	 * dismiss posted after a show therefore always runs after the dialog exists and is stored in
	 * mProgressDialog.
	 */
	private void showProgress(final String message)
	{
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog = ProgressDialog.show(PreviewDocument.this, getString(R.string.please_wait), message, true);
			}
		});
	}

	private void showProgress(int resourceId)
	{
		showProgress(getString(resourceId));
	}

	/**
	 * Sends the plain-text version to the shared driver. Print errors are caught and shown here,
	 * so print_bt still goes on to dismiss its progress dialog.
	 */
	private void doPrint()
	{
		try
		{
			TradeAccountingApplication.printerDriver.print(simpleTextPrintString);
		}
		catch (Exception e)
		{
			error(R.drawable.bluetooth, e.getMessage());
		}
	}

	// connects to the selected printer if needed and prints the plain-text document
	void print_bt() {

		try
		{



			// The driver is created once and kept on the application object, so a connection made
			// here is reused by later previews.
			if (TradeAccountingApplication.printerDriver == null)
				TradeAccountingApplication.printerDriver = PrinterDriverFactory.create(PreviewDocument.this);

			if (!TradeAccountingApplication.printerDriver.isPrinterConnected())
			{
				String printerConnectionString = TAPreferences.getSetectedPrinterConnectionString(PreviewDocument.this);
				// With no saved connection string the connect step is skipped and printing is
				// tried with the driver as it is.
				if (!printerConnectionString.equalsIgnoreCase(""))
				{
					showProgress(R.string.connecting);
					if (printerConnectionString.startsWith("bth://"))
					{
						// This is bluetooth printer connection.
						String deviceAddress = printerConnectionString.substring("bth://".length());
						// Connection failures are shown but do not stop the method, so the
						// progress dialog is still dismissed and doPrint is still called.
						try
						{
							TradeAccountingApplication.printerDriver.connect(deviceAddress);
						}
						catch (IOException e)
						{
							error(R.drawable.bluetooth, e.getMessage());
						}
						catch (BlueToothIsNotAvailableException e)
						{
							error(R.drawable.bluetooth, e.getMessage());
						}
						catch (PrinterNotConnectedException e)
						{
							error(R.drawable.bluetooth, e.getMessage());
						}
						catch (InterruptedException e)
						{
							error(R.drawable.bluetooth, e.getMessage());
						}
					}
					else
					{
						// Any other scheme dismisses the connecting dialog and aborts; the outer
						// catch shows the message and nothing is printed.
						dismissProgress();
						throw new IllegalArgumentException("Unsupported connection string");
					}

					dismissProgress();
				}
			}


			showProgress(R.string.printing_image);
			doPrint();
			dismissProgress();
		}
    	catch(Exception ex)
		{
			error(R.drawable.bluetooth, ex.getMessage());
		}
	}

	/**
	 * Safe to call from the worker thread because the dialog is built inside a runnable posted to
	 * mHandler. The dialog has no buttons, and its dismiss listener does nothing.
	 */
	private void error(final int resIconId, final String message) {
		mHandler.post(new Runnable() {

			public void run() {
				AlertDialog ad =
					new AlertDialog.Builder(
						PreviewDocument.this, R.style.AlertDialogTheme)
					.setTitle("Error")
					.setMessage(message)
					.create();
				ad.setIcon(resIconId);
				ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
				ad.show();
			}
		});
	}

	private ProgressDialog mProgressDialog;
	private void dismissProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}
}
