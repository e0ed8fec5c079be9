/*
 * Shows a document passed in the launching intent as HTML and lets the user either print its
 * plain-text form on a Bluetooth printer or upload its HTML to a Google Docs backup folder.
 * onCreate reads the extras, loads the HTML into the visible web view and into a second web view
 * added to the frame layout, and starts the upload at once when "directPrint" is set. onStart
 * launches a one-shot thread that connects to the configured printer and stores the connector,
 * printer and printer information in static fields of StartWindow, which printing later reuses.
 * Worker threads show dialogs by posting to the main thread through mHandler.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import api.wireless.gdata.docs.client.DocsClient;
import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.StartWindow;
import co.branetec.tradeaccounting.adapters.DBAdapter;
import co.branetec.tradeaccounting.export.ImportExportAsyncTask;
import co.branetec.tradeaccounting.printer.bluetooth.BluetoothConnector;
import co.branetec.tradeaccounting.utils.GDocs;
import co.branetec.tradeaccounting.utils.TAPreferences;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("deprecation")
public class DocumentPreview extends Activity {

	/**
	 * Filled from the intent extras in onCreate; htmlString is both displayed and uploaded,
	 * simpleTextPrintString is what the printer receives, and fileName names the uploaded
	 * document.
	 */
	public String htmlString = "";
	public String simpleTextPrintString = "";
	public String fileName = "";
		
	FrameLayout layoutMain;

	WebView webView;
	WebView shadowView;
	
	/**
	 * Percent-encoded copy of htmlString that both web views load.
	 */
	String convertedHtmlString = "";

    /**
     * Set by showProgress and dismissed by dismissProgress; both run as posts on mHandler, so a
     * dismiss posted after a show runs after it.
     */
    private ProgressDialog mProgressDialog;

	/**
	 * Created on the main thread, so handleMessage runs there; msg.what carries a string resource
	 * id sent by the upload task.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showErrorPopup(DocumentPreview.this, msg.what);
		}
	};

	/**
	 * Built when the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread.
	 */
	private final Handler 	mHandler 		= new Handler();
	/**
	 * A Thread object can run only once, so a failed connection is not retried within this
	 * activity instance.
	 */
	private final Thread 	mConnectThread 	= new Thread() {
		
		@Override
		public void run() {
			
			String address = TAPreferences.getSetectedPrinterConnectionString(DocumentPreview.this);
			// An empty connection string means no printer is configured, so the thread ends
			// without showing progress.
			if (!address.equalsIgnoreCase("")) {
				showProgress(R.string.connecting);
				if (address.startsWith("bth://")) {
					address = address.substring(6);
					connectBth(address);
				} else {
					// Any other scheme ends the thread with this exception.
					throw new IllegalArgumentException("Unsupported connection string");
				}
				dismissProgress();
			}
		}
		
		// If connecting throws IOException, an error dialog is shown and StartWindow.mPrinter
		// keeps its earlier value, so a later print attempt with no printer set reports "not
		// connected".
		void connectBth(String address) {

			setPrinterInfo(R.drawable.help, address);
			
			try {
				StartWindow.mBthConnector = BluetoothConnector.getConnector(DocumentPreview.this);
				StartWindow.mBthConnector.connect(address);
				StartWindow.mPrinter = getPrinter(StartWindow.mBthConnector.getInputStream(), StartWindow.mBthConnector.getOutputStream());
			} catch (IOException e) {
				error(R.drawable.bluetooth, e.getMessage());
				return;
			}
			
			StartWindow.mPrinterInfo = getPrinterInfo();
		}
		
		// Uses channel 1 of the Datecs protocol adapter when the device speaks that protocol,
		// otherwise talks to the printer over the raw Bluetooth streams.
		Printer getPrinter(InputStream in, OutputStream out) throws IOException {
			
			Printer printer;
			ProtocolAdapter adapter = new ProtocolAdapter(in, out);
			if (adapter.isProtocolEnabled()) {
				
				ProtocolAdapter.Channel channel = adapter.getChannel(1);
				InputStream newIn = channel.getInputStream();
				OutputStream newOut = channel.getOutputStream();
				
				printer = new Printer(newIn, newOut);
				
			} else {
				printer = new Printer(in, out);
			}
			
			return printer;
		}
		
		// Returns null when reading the information fails; the failure is only logged.
		PrinterInformation getPrinterInfo() {
			
			PrinterInformation pi = null;
			try {
				pi = StartWindow.mPrinter.getInformation();
				setPrinterInfo(R.drawable.printer, pi.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return pi;
		}
		
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A thread can be started only once
    	if (StartWindow.mPrinter == null && mConnectThread.getState() == Thread.State.NEW) {
    		// Also skipped when StartWindow.mPrinter is already set, so a printer connected
    		// earlier is reused without reconnecting.
    		mConnectThread.start();
    	}
	}
    
	@Override
	protected void onStop() {
		super.onStop();		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		// The launching intent must carry extras; a null bundle makes the getString calls below
		// throw.
		Bundle bundle = getIntent().getExtras();		
		
		htmlString = bundle.getString("htmlString");
		simpleTextPrintString = bundle.getString("simpleTextPrintString");
		fileName = bundle.getString("fileName");
		boolean directPrint = bundle.getBoolean("directPrint", false);
		
		layoutMain = (FrameLayout)findViewById(R.id.layoutMain);
		
		try {
			// URLEncoder turns spaces into "+", which loadData would keep literally, so they are
			// put back as spaces; a real "+" in the HTML was encoded as %2B and still survives.
			convertedHtmlString = URLEncoder.encode(htmlString, "UTF-8" ).replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Starts the page at 100% zoom.
		webView.setInitialScale(100);	
		webView.loadData(convertedHtmlString, "text/html; charset=UTF-8", null);
		
		// With directPrint the document is uploaded straight away, not sent to the printer.
		if (directPrint) {
			doExportOnline();
		}
		
		try {
			// Failure to get the connector only shows a toast; the preview still works.
			StartWindow.mBthConnector = BluetoothConnector.getConnector(this);
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		// A second web view with the same content, sized from layoutMain's layout parameters and
		// stacked in the frame layout.
		shadowView = new WebView(this);
		layoutMain.addView(shadowView, layoutMain.getLayoutParams().width, layoutMain.getLayoutParams().height);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(layoutMain.getLayoutParams().width, layoutMain.getLayoutParams().height);
		fl.leftMargin = 0;
		fl.topMargin = 0;
		shadowView.setLayoutParams(fl);
		
		shadowView.setVisibility(View.VISIBLE);
		shadowView.getSettings().setJavaScriptEnabled(true);
		shadowView.loadData(convertedHtmlString, "text/html; charset=UTF-8", null);

		// Runs before any layout pass, when the measured width is usually still 0.
		Log.w("shadowView.getMeasuredWidth()", Integer.toString(shadowView.getMeasuredWidth()));
		
	}
	
	
	/**
	 * The task reads fileName and htmlString from this activity's fields, so it is started with no
	 * parameters.
	 */
	private void doExportOnline() {
		ProgressDialog d = ProgressDialog.show(this, null, getString(R.string.msgUploadToGoogleDocs), true);
        new OnlineBackupExportTask(this, d, errorHandler).execute((String[])null);
	}
	
	private class OnlineBackupExportTask extends ImportExportAsyncTask {

		public OnlineBackupExportTask(Context context, ProgressDialog progress, Handler errorHandler) {
			// The task is always bound to the enclosing activity, whatever context is passed in.
			super(DocumentPreview.this, progress, null, errorHandler);
		}

		@Override
		protected String getSuccessMessage(Object result) {
			// Shows the value returned by GDocs.exportOnline as text; a null result is shown as
			// "null".
			return String.valueOf(result);
		}
		
		@Override
		protected Object work(DBAdapter dbAdapter, String... params) throws AuthenticationException, DocumentNotApprovedException, Exception {

	    	try {
				DocsClient client;
				
	    		String folder = TAPreferences.getBackupFolder(context);
	    		
		    	// A missing folder is raised as SettingsNotConfiguredException so that the catch
		    	// below maps it to the folder-not-configured message.
		    	if (folder == null || folder.equals("")) {
		    		throw new SettingsNotConfiguredException("folder-is-null");
		    	}
		    	
	    		client = GDocs.createDocsClient(context);
	    		return GDocs.exportOnline(client, folder, fileName, htmlString);
				
	    	} catch (AuthenticationException e) {
	    		handler.sendEmptyMessage(R.string.gdocs_login_failed);
	    		throw e;
			} catch (SettingsNotConfiguredException e) {
				// Matches the exact message text; "login" and "password" share one message, and an
				// unmatched message sends nothing but is still rethrown.
				if (e.getMessage().equals("login")) {
					handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
				} else if (e.getMessage().equals("password")) {
					handler.sendEmptyMessage(R.string.gdocs_credentials_not_configured);
				} else if (e.getMessage().equals("folder-is-null")) {
					handler.sendEmptyMessage(R.string.gdocs_folder_not_configured);
		    	} else if (e.getMessage().equals("folder-not-found")) {
		    		handler.sendEmptyMessage(R.string.gdocs_folder_not_found);
		    	} else if (e.getMessage().equals("CompanyNameIsEmpty")) {
		    		handler.sendEmptyMessage(R.string.msgCompanyNameIsEmpty);
		    	} else if (e.getMessage().equals("CompanyAddressIsEmpty")) {
		    		handler.sendEmptyMessage(R.string.msgCompanyAddressIsEmpty);
		    	}
		    	throw e;
			} catch (ParseException e) {
	    		handler.sendEmptyMessage(R.string.gdocs_folder_error);
	    		throw e;
			} catch (PackageManager.NameNotFoundException e) {
				handler.sendEmptyMessage(R.string.package_info_error);
				throw e;
			} catch (ServiceException e) {
	    		handler.sendEmptyMessage(R.string.gdocs_service_error);
	    		throw e;
	    	} catch (IOException e) {
	    		handler.sendEmptyMessage(R.string.gdocs_io_error);
	    		throw e;
	    	}

		}
	}
	
	/**
	 * The message is a string resource id, as sent by the upload task.
	 */
	protected void showErrorPopup(Context context, int message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle(R.string.error)
				.setPositiveButton(R.string.btnOk, null)
				.setCancelable(true)
				.create().show();
	}

	/**
	 * Same dialog as showErrorPopup, but titled with the app name.
	 */
	protected void showMessagePopup(Context context, int message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.btnOk, null)
				.setCancelable(true)
				.create().show();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.o_web_view, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
		    case R.id.mnuItemPrint:
				// Printer I/O blocks, so printing runs on its own thread while showProgress and
				// dismissProgress post to the UI thread.
				new Thread() {
					public void run() {

						showProgress(R.string.printing_image);
						doPrint();
						dismissProgress();

					}
				}.start();
	    		break;
	    	case R.id.mnuItemPrintDocumentToGoogleDocs:
	    		doExportOnline();
	    		break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
	}

	private void showProgress(final String text) {
		mHandler.post(new Runnable() {
			
			public void run() {
				mProgressDialog = ProgressDialog.show(DocumentPreview.this, 
						getString(R.string.please_wait), text, true);
			}
		});
	}
	
	private void showProgress(int id) {
		showProgress(getString(id));
	}
	
	/**
	 * A null StartWindow.mPrinter, meaning no printer is connected, surfaces here as
	 * NullPointerException and is reported as "not connected"; every failure ends in an error
	 * dialog rather than a crash.
	 */
	private void doPrint() {
		
		try {
			
			StartWindow.mPrinter.reset();
	
			doPrintText();
	
			StartWindow.mPrinter.feedPaper(110);
			
		} catch (IOException e) {
			error(R.drawable.text, getString(R.string.failed_print_text) + ". " + e.getMessage());
		} catch (NullPointerException e) {
			error(R.drawable.bluetooth, getString(R.string.printer_not_connected));
		} catch (Exception e) {
			error(R.drawable.bluetooth, e.getMessage());
		} 
	}
	
	private void doPrintText() throws IOException {
		// The code page comes from a string resource, so it can be set per locale.
		StartWindow.mPrinter.printTaggedText(simpleTextPrintString, getString(R.string.codepage));
	}
	
	/**
	 * Renders the web view to a bitmap and sends its pixels row by row; a 384 by 1000 bitmap, for
	 * example, fills an array of 384000 ARGB ints.
	 */
	private void doPrintImage() throws IOException {
		
		PictureDrawable pd = new PictureDrawable(webView.capturePicture());
		Bitmap docBitmap = Utils.pictureDrawable2Bitmap(pd);
		docBitmap.setDensity(203);
		
		int width = docBitmap.getWidth();
		int height = docBitmap.getHeight();
		int [] argb = new int[width * height];
		docBitmap.getPixels(argb, 0, width, 0, 0, width, height);
		
		StartWindow.mPrinter.printImage(argb, width, height, 1, false);
		
	}

	/**
	 * Posts the dialog to the main thread so worker threads such as the connect and print threads
	 * can call it.
	 */
	private void error(final int icon, final String text) {
		mHandler.post(new Runnable() {
			
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(DocumentPreview.this)
					.setTitle("Error")
					.setMessage(text)
					.create();
				dlg.setIcon(icon);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
					}
				});
				dlg.show();
			}
		});
	}

	private void dismissProgress() {
		mHandler.post(new Runnable() {
			
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}
	
	private void setPrinterInfo(final int icon, final String text) {
		mHandler.post(new Runnable() {
			
			public void run() {
			}
		});
	}


}
