/*
 * Synchronises the device's local database with a remote HTTP/JSON service. It pulls units, goods
 * categories, goods, contractor groups and contractors (with their delivery points and documents)
 * page by page into the local store. It pushes approved documents, contractors, locations and
 * print jobs back, and it can copy the whole local catalogue to a separate conversion endpoint.
 * Static helpers build each request with Apache HttpClient and org.json. The three instance flows
 * (import, export, conversion) read counts or lists on the calling thread, show a ProgressDialog,
 * then start a worker thread that reports through a Handler using message codes. The flows share
 * the dialog, increment, incrementFact, exceptionToDialog and progressFact fields, so two flows
 * running at once on one instance would overwrite each other's dialog and counters.
 */
package co.branetec.tradeaccounting.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.exceptions.UpdateException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.utils.ViewPeriod;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Barcode;
import co.branetec.tradeaccounting.entities.BaseEntityClass;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.DeliveryPoint;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.entities.PayOutOrder;
import co.branetec.tradeaccounting.entities.PurchaseInvoice;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;
import co.branetec.tradeaccounting.entities.UOM;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Silences lint's API-level check for the whole class, which covers calls such as the two-argument
 * AlertDialog.Builder; StrictMode use is guarded by a runtime SDK check in the constructor
 * instead.
 */
@SuppressLint("NewApi")
public class TCUExchanger {
	/**
	 * One progress dialog reused by whichever flow ran last; each flow replaces it before starting
	 * its worker, and that flow's handler advances and dismisses it.
	 */
	protected ProgressDialog dialog;
	/**
	 * Base address of the main service; every instance request appends a method name after a
	 * slash, for example base + "/UOMCount".
	 */
	protected String TCU_SERVICE_URI = "";
	/**
	 * Built in the constructor from the stored host settings and used only by makeTCU3Conversion.
	 */
	protected String TCU_CONVERSION_URI = "";
	/**
	 * Read once from preferences at construction; it is added to the count queries and stamped on
	 * every exported document.
	 */
	public int agentId = 0;
	/**
	 * Page size shared by the three flows: 1 or 20 for import depending on application type, 100
	 * for export, 10 for goods in conversion. Each flow overwrites it and its worker reads it
	 * later, so it must not change while a flow runs.
	 */
	private int increment;
	/**
	 * How far the import loop advanced on the last page; a null page leaves it unchanged, so the
	 * loop reuses the previous step.
	 */
	private int incrementFact;
	/**
	 * Written by a worker thread just before it posts message code 4; the handler shows it as the
	 * alert text.
	 */
	private String exceptionToDialog = "";
	Context context;
	/**
	 * Export list kept in a field so the worker thread can replace its entries with the fully
	 * loaded documents.
	 */
	private ArrayList<Document> dList; 

	public TCUExchanger(Context context, String serviceUri) {
		this.context = context;		
		TCU_SERVICE_URI = serviceUri;
		// The conversion address comes from the stored host IP and port, independent of the
		// serviceUri passed in.
		TCU_CONVERSION_URI = getTcuConversionServiceUri(
				TAPreferences.getHostingIP(context),
				TAPreferences.getHostingPort(context)); 
		agentId = TAPreferences.getAgentId(context);
		
		// Relaxes StrictMode for the constructing thread so that the blocking HTTP calls
		// makeTCUImport and makeTCU3Conversion make before starting their workers do not raise
		// NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > 9) {
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }
	}
	
	/**
	 * 
	 * @param hostingIP
	 * @param hostingPort
	 * @return URI of the TCU service
	 */
	public static String getTcuServiceUri(String hostingIP, String hostingPort)
	{
		return "http://" + hostingIP + ":" + hostingPort + "/TCU";
	}
	
	/**
	 * 
	 * @param hostingIP
	 * @param hostingPort
	 * @return URI of the TCU conversion service
	 */
	public static String getTcuConversionServiceUri(String hostingIP, String hostingPort)
	{
		// Same pattern as the service URI, ending in /TcuConversion.
		return "http://" + hostingIP + ":" + hostingPort + "/TcuConversion";
	}

	/**
	 * Executes a GET request and returns the response body.
	 * @throws IOException 
	 */
	public static String HttpGetValue(String Address, Context context) throws IOException {
		// Sets the process-wide http.keepAlive system property to false before each GET.
		System.setProperty("http.keepAlive", "false");

		HttpGet get = new HttpGet(Address);
	    // Both headers ask for JSON; callers parse the body with JSONArray, or with Integer or
	    // Boolean parsing for the count and flag endpoints.
	    get.setHeader("Accept", "application/json");
	    get.setHeader("Content-type", "application/json");
		
		String result = null;
		HttpResponse httpResponse;
		
		DefaultHttpClient client = new DefaultHttpClient();
		// Connecting and reading are each capped at 10 seconds; a timeout reaches the caller as an
		// IOException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpEntity entity;
		
		httpResponse = client.execute(get);
		entity = httpResponse.getEntity();

		// Whatever body the server sends is returned as UTF-8 text, and the caller's parser
		// decides whether it is usable.
		result = EntityUtils.toString(entity,"UTF-8");

		return result;
	}
	
	/**
	 * 
	 * @param startIndex
	 * @param itemCount
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BaseEntityClass> GetUOMPartialList(String webServiceUri, int startIndex, int itemCount, Context dbcontext) throws JSONException {

		try {
			Log.w("Start GetUOMPartialList", "Start");
			// Example: startIndex 40 and itemCount 20 request
			// GetUOMPartialList?StartIndex=40&ItemCount=20; unlike the other readers, this query
			// carries no AgentId.
			String entityString = HttpGetValue(webServiceUri + "/" + "GetUOMPartialList?"
							+ "StartIndex=" + Integer.toString(startIndex) + "&" 
							+ "ItemCount=" + Integer.toString(itemCount), dbcontext);
			JSONArray jsonPartialList = new JSONArray(entityString);
			ArrayList<BaseEntityClass> arrayList = new ArrayList<BaseEntityClass>(); 
			for (int i = 0; i < jsonPartialList.length(); i++)
			{
				JSONObject jsonEntity = jsonPartialList.getJSONObject(i);
				UOM uom = new UOM();
				uom.Id = jsonEntity.getInt("Id");
				uom.Name = jsonEntity.getString("Name");
				arrayList.add(uom);
			}
			return arrayList;
		}
		catch (JSONException e) {
			// JSON errors are rethrown so the import loop can retry the page; any other failure,
			// such as a network IOException, is only logged and the method returns null.
			throw e;
		}		
		catch (Exception e)
		{
			Log.w("GetPartialList", e.toString());
		}
		return null;
	}
	
	/**
	 * 
	 * @param startIndex
	 * @param itemCount
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BaseEntityClass> GetGoodsCategoryPartialList(String webServiceUri, int startIndex, 
			int itemCount, Context dbcontext) throws JSONException
	{
		try
		{
			Log.w("Start GetGoodsCategoryPartialList", "Start");
			// Category pages are filtered per agent, using the agent id read from preferences on
			// every call rather than the instance field.
			String entityString = HttpGetValue(webServiceUri + "/" + "GetGoodsCategoryPartialList?"
							+ "AgentId=" + Integer.toString(TAPreferences.getAgentId(dbcontext)) + "&"
							+ "StartIndex=" + Integer.toString(startIndex) + "&" 
							+ "ItemCount=" + Integer.toString(itemCount), dbcontext);
			JSONArray jsonPartialList = new JSONArray(entityString);
			ArrayList<BaseEntityClass> arrayList = new ArrayList<BaseEntityClass>(); 
			for (int i = 0; i < jsonPartialList.length(); i++)
			{
				JSONObject jsonEntity = jsonPartialList.getJSONObject(i);
				GoodsCategory goodCat = new GoodsCategory();
				goodCat.Id = jsonEntity.getInt("Id");
				goodCat.Name = jsonEntity.getString("Name");
				String imageBytesString = jsonEntity.getString("Image1");
				// A JSON null reaches getString as the text "null", so both a Java null and that
				// text leave the category without an image; any other value is decoded from Base64
				// into raw bytes.
				if ( (imageBytesString == null) || (imageBytesString.equalsIgnoreCase("null"))) 
					goodCat.Image1 = null;
				else
					goodCat.Image1 = android.util.Base64.decode(imageBytesString, Base64.DEFAULT);
				arrayList.add(goodCat);
			}
			return arrayList;
		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) 
		{
			Log.w("GetPartialList", e.toString());
		}
		return null;
	}
	
	/**
	 * 
	 * @param startIndex
	 * @param itemCount
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BaseEntityClass> GetGoodPartialList(String webServiceUri, int startIndex,
			int itemCount, Date dateOfLastSynchro, Context dbcontext) throws JSONException
	{
		try
		{
			Log.w("Start GetGoodPartialList", "Start");
			String entityString;
			
			// The preference is forwarded unchanged as the onlyExists query flag, matching the
			// flag sent with the goods count in makeTCUImport.
			boolean onlyExists = TAPreferences.getDownloadOnlyExistsGoods(dbcontext); 
			
			// OnTime carries the given sync time as formatted by DateUtils, with each space
			// replaced by %20; no other character is escaped.
			entityString = HttpGetValue(webServiceUri + "/" + "GetGoodPartialListOnTime?"
						+ "AgentId=" + Integer.toString(TAPreferences.getAgentId(dbcontext)) + "&"
						+ "StartIndex=" + Integer.toString(startIndex) + "&" 
						+ "ItemCount=" + Integer.toString(itemCount) + "&" 
						+ "onlyExists=" + Boolean.toString(onlyExists) + "&" 
						+ "OnTime=" + DateUtils.getDateToString(dateOfLastSynchro).replace(" ", "%20"), dbcontext);
			
			JSONArray jsonPartialList = new JSONArray(entityString);
			ArrayList<BaseEntityClass> arrayList = new ArrayList<BaseEntityClass>(); 
			for (int i = 0; i < jsonPartialList.length(); i++)
			{
				JSONObject jsonEntity = jsonPartialList.getJSONObject(i);
				Good goodItem = new Good();
				goodItem.Id = jsonEntity.getInt("Id");
				goodItem.Name = jsonEntity.getString("Name");
				goodItem.GoodsCategoryId = jsonEntity.getInt("GoodsCategoryId");
				goodItem.UOMId = jsonEntity.getInt("UOMId");
				goodItem.Comment = jsonEntity.getString("Comment");
				goodItem.Description = jsonEntity.getString("Description");
				// A JSON null description becomes an empty string instead of the text "null";
				// Comment and SKU keep whatever text arrives.
				if (goodItem.Description.equalsIgnoreCase("null"))
					goodItem.Description = "";
				goodItem.QuantityInPack = jsonEntity.getDouble("QuantityInPack");
				goodItem.Quantity = jsonEntity.getDouble("Quantity");
				goodItem.DefaultQuantity = jsonEntity.getDouble("DefaultQuantity");
				goodItem.SKU = jsonEntity.getString("SKU");
				goodItem.Price1 = jsonEntity.getDouble("Price1");
				goodItem.Price2 = jsonEntity.getDouble("Price2");
				goodItem.Price3 = jsonEntity.getDouble("Price3");
				goodItem.Price4 = jsonEntity.getDouble("Price4");
				goodItem.Price5 = jsonEntity.getDouble("Price5");
				
				// A missing or non-integer MostImportantGoodsItem falls back to 0 instead of
				// failing the whole page.
				try {
					goodItem.MostImportantGoodsItem = jsonEntity.getInt("MostImportantGoodsItem");	
				} catch (Exception e) {
					goodItem.MostImportantGoodsItem = 0;
				}
				String imageBytesString = jsonEntity.getString("Image1");
				// The decoded image is handed to updateGoodsImage at index 0 only when present;
				// otherwise the good keeps the image state the new object started with.
				if ((imageBytesString != null) && (!imageBytesString.equalsIgnoreCase("null")))
				{
					byte[] imageBytes = android.util.Base64.decode(imageBytesString, Base64.DEFAULT);
					goodItem.updateGoodsImage(imageBytes, 0);
				}

				// Any failure while reading barcodes, including a missing listBarcodes key, leaves
				// the list null rather than empty, and the good is still added to the page.
				try {
					JSONArray listBarcodes = jsonEntity.getJSONArray("listBarcodes");
					goodItem.listBarcodes = new ArrayList<Barcode>();
					for (int barcodeIndex = 0; barcodeIndex < listBarcodes.length(); barcodeIndex++)
					{
						JSONObject jsonBarcode = listBarcodes.getJSONObject(barcodeIndex);
						Barcode barcode = new Barcode();
						barcode.Id = jsonBarcode.getInt("Id");
						barcode.GoodId = jsonBarcode.getInt("GoodId");
						barcode.Name = jsonBarcode.getString("Name");
						goodItem.listBarcodes.add(barcode);
					}
				} catch (Exception e) {
					goodItem.listBarcodes = null;
				}
				
				arrayList.add(goodItem);
			}
			return arrayList;
		}
		catch (JSONException e) {
			// Unlike the other readers, this one also logs JSON errors before rethrowing them.
			Log.w("error", e.toString());
			throw e;
		}
		catch (Exception e) 
		{
			Log.w("GetPartialList", e.toString());
		}
		return null;
	}

	/**
	 * 
	 * @param startIndex
	 * @param itemCount
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BaseEntityClass> getContractorGroupPartialList(String webServiceUri, int startIndex, 
				int itemCount, Context dbcontext) throws JSONException
	{
		try
		{
			String entityString = HttpGetValue(webServiceUri + "/" + "GetContractorGroupPartialList?"
							+ "AgentId=" + Integer.toString(TAPreferences.getAgentId(dbcontext)) + "&"
							+ "StartIndex=" + Integer.toString(startIndex) + "&" 
							+ "ItemCount=" + Integer.toString(itemCount), dbcontext);
			JSONArray jsonPartialList = new JSONArray(entityString);
			ArrayList<BaseEntityClass> arrayList = new ArrayList<BaseEntityClass>(); 
			for (int i = 0; i < jsonPartialList.length(); i++)
			{
				JSONObject jsonEntity = jsonPartialList.getJSONObject(i);
				ContractorGroup entity = new ContractorGroup();
				entity.Id = jsonEntity.getInt("Id");
				entity.Name = jsonEntity.getString("Name");

				arrayList.add(entity);
			}
			return arrayList;
		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) 
		{
			Log.w("GetPartialList", e.toString());
		}
		return null;
	}
	
	/**
	 * 
	 * @param startIndex
	 * @param itemCount
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BaseEntityClass> getContractorPartialListOnTime(String webServiceUri, int startIndex, 
			int itemCount, Date dateOfLastSynchro, Context context, DBAdapter dbAdapter) throws JSONException, IOException {
		try
		{
			// The period sent to the server is the length of the user's view period. For example,
			// one midnight to the midnight 30 days later gives 2,592,000,000 ms / 86,400,000 = 30;
			// a partial day is dropped by the integer division.
			ViewPeriod viewPeriod = new ViewPeriod(context);
			// document period in days
			long docPeriod = (viewPeriod.getEndDate().getTime() - 
								viewPeriod.getStartDate().getTime()) / 86400000L;
			
			Log.w("Start GetContractorPartialList", "Start");
			// These three preferences are forwarded unchanged as query flags, together with the
			// agent id and the contractor sync time.
			boolean settlementsByAgent = TAPreferences.getSettlementsByAgent(context);
			boolean loadDocumentBody = TAPreferences.getLoadDocumentBody(context);
			boolean loadPurchasePrices = TAPreferences.getLoadPurchasePrices(context);
			String entityString = HttpGetValue(webServiceUri + "/" + "GetContractorPartialListOnTime?"
							+ "AgentId=" + Integer.toString(TAPreferences.getAgentId(context)) + "&"
							+ "StartIndex=" + Integer.toString(startIndex) + "&" 
							+ "ItemCount=" + Integer.toString(itemCount) + "&"
							+ "DocumentPeriod=" + Long.toString(docPeriod) + "&"
							+ "SettlementsByAgent=" + Boolean.toString(settlementsByAgent) + "&" 
							+ "OnTime=" + DateUtils.getDateToString(dateOfLastSynchro).replace(" ", "%20") + "&"
							+ "LoadDocumentBody=" + Boolean.toString(loadDocumentBody) + "&"
							+ "LoadPurchasePrices=" + Boolean.toString(loadPurchasePrices), context);
			
			JSONArray jsonPartialList = new JSONArray(entityString);
			ArrayList<BaseEntityClass> arrayList = new ArrayList<BaseEntityClass>(); 
			
			Log.w("GetContractorPartialList", "JSONArray jsonPartialList was parsed");
			for (int i = 0; i < jsonPartialList.length(); i++)
			{
				JSONObject jsonEntity = jsonPartialList.getJSONObject(i);
				Contractor entity = new Contractor();
				entity.Id = jsonEntity.getInt("Id");
				entity.Address = jsonEntity.getString("Address");
				entity.Name = jsonEntity.getString("Name");
				entity.ContractorGroupId = jsonEntity.getInt("ContractorGroupId");
				entity.CountryState = jsonEntity.getString("CountryState");
				entity.CreditCardNumber = jsonEntity.getString("CreditCardNumber");
				entity.DaysOfPendingPaymentMaxValue = jsonEntity.getInt("DaysOfPendingPaymentMaxValue");
				entity.DebtLimitationMaxValue = jsonEntity.getDouble("DebtLimitationMaxValue");
				entity.DiscountCardNumber = jsonEntity.getString("DiscountCardNumber");
				entity.DiscountPercent = jsonEntity.getDouble("DiscountPercent");
				entity.DiscountType = jsonEntity.getInt("DiscountType");
				entity.EMail = jsonEntity.getString("EMail");
				entity.Fax = jsonEntity.getString("Fax");
				entity.IsDebtLimitationSet = jsonEntity.getBoolean("IsDebtLimitationSet");
				entity.IsPendingPaymentLimitationSet = jsonEntity.getBoolean("IsPendingPaymentLimitationSet");
				entity.Saldo = jsonEntity.getDouble("Saldo");
				entity.TaxId = jsonEntity.getString("TaxId");
				entity.Telephone = jsonEntity.getString("Telephone");
				// Every downloaded contractor is given State 2 before it is stored; PostContractor
				// later tests State against other values.
				entity.State = 2;

				// getJSONArray throws when listDeliveryPoints or listDocuments is missing, so each
				// contractor entry must carry both arrays, possibly empty.
				JSONArray jsonDPArray = jsonEntity.getJSONArray("listDeliveryPoints");
				entity.listDeliveryPoints = new ArrayList<DeliveryPoint>();
				for (int dpIndex = 0; dpIndex < jsonDPArray.length(); dpIndex++)
				{
					JSONObject jsonDPEntity = jsonDPArray.getJSONObject(dpIndex);
					DeliveryPoint deliveryPoint = new DeliveryPoint();
					deliveryPoint.Id = jsonDPEntity.getInt("Id");
					deliveryPoint.ContractorId = jsonDPEntity.getInt("ContractorId");
					deliveryPoint.Name = jsonDPEntity.getString("Name");
					entity.listDeliveryPoints.add(deliveryPoint);
				}
				
				JSONArray jsonDocListArray = jsonEntity.getJSONArray("listDocuments");
				entity.listDocuments = new ArrayList<Document>();
				for (int docListIndex = 0; docListIndex < jsonDocListArray.length(); docListIndex++)
				{
					JSONObject jsonDocListEntity = jsonDocListArray.getJSONObject(docListIndex);

					Document doc;  
					// The type code picks the subclass, and only sales invoices read
					// PurchaseAmount. An unrecognised type falls back to a CustomerOrder, but
					// keeps the original DocumentType value that is read below.
					switch (jsonDocListEntity.getInt("DocumentType")) {
					case TAConstants.DocumentType.SalesInvoice:
						doc = new SalesInvoice();
						((SalesInvoice) doc).PurchaseAmount = jsonDocListEntity.getDouble("PurchaseAmount");
						break;
					case TAConstants.DocumentType.PurchaseInvoice:
						doc = new PurchaseInvoice();
						break;
					case TAConstants.DocumentType.CustomerOrder:
						doc = new CustomerOrder();
						break;
					case TAConstants.DocumentType.PayInSlip:
						doc = new PayInSlip();
						break;
					case TAConstants.DocumentType.PayOutOrder:
						doc = new PayOutOrder();
						break;
					default:
						doc = new CustomerOrder();
						break;
					}
					
					doc.Amount = jsonDocListEntity.getDouble("Amount");
					doc.AmountPaid = jsonDocListEntity.getDouble("AmountPaid");
					doc.ContractorId = jsonDocListEntity.getInt("ContractorId");
					doc.DateOfApprove = DateUtils.getDateFromString(jsonDocListEntity.getString("DateOfApprove"));
					doc.DateOfCreate = DateUtils.getDateFromString(jsonDocListEntity.getString("DateOfCreate"));
					doc.DocumentNumber = jsonDocListEntity.getString("DocumentNumber");
					doc.DocumentType = jsonDocListEntity.getInt("DocumentType");
					doc.Id = jsonDocListEntity.getInt("Id");
					doc.SourceDocumentId = jsonDocListEntity.getInt("SourceDocumentId");
					doc.Status = jsonDocListEntity.getInt("Status");
					doc.SupportingDocument = jsonDocListEntity.getString("SupportingDocument");
					doc.Notes = jsonDocListEntity.getString("Notes");
					doc.TopDocumentId = jsonDocListEntity.getInt("TopDocumentId");
					// Links each document back to the contractor object being built, before that
					// contractor is added to the result.
					doc.setContractorItem(entity);
	
					// Only documents whose class extends GoodsDocument read a delivery point and
					// detail lines; other documents carry header fields only.
					if (doc instanceof GoodsDocument) {
						((GoodsDocument) doc).DeliveryPointId = jsonDocListEntity.getInt("DeliveryPointId");
						
						JSONArray jsonGoodsDocArray = jsonDocListEntity.getJSONArray("detail");
						((GoodsDocument) doc).detail = new ArrayList<DocumentDetail>();
						for (int goodsDocIndex = 0; goodsDocIndex < jsonGoodsDocArray.length(); goodsDocIndex++)
						{
							JSONObject jsonGoodsDocEntity = jsonGoodsDocArray.getJSONObject(goodsDocIndex);
							// Each line's good must already be in the local database, and the
							// import loop downloads goods before contractors for this reason. If
							// any good is missing, the lines read so far are dropped and the rest
							// are skipped, which leaves the document with an empty detail list.
							if (dbAdapter.goodAdapter.getItem(jsonGoodsDocEntity.getInt("GoodId")) == null) {
								//delete Document detail because good in goodsDocument detail is not exists (may be deleted) 
								((GoodsDocument) doc).detail.clear();
								break;
							}
							
							DocumentDetail documentDetail = new DocumentDetail();

							documentDetail.GoodId = jsonGoodsDocEntity.getInt("GoodId");
							Log.w("GetContractorPartialList GoodId", Integer.toString(jsonGoodsDocEntity.getInt("GoodId")));
							// The good is looked up again here so the stored Good object is
							// attached to the line.
							documentDetail.setGoodItem(dbAdapter.goodAdapter.getItem(jsonGoodsDocEntity.getInt("GoodId")));
							documentDetail.Quantity = jsonGoodsDocEntity.getDouble("Quantity"); 
							documentDetail.CurrentQuantity = jsonGoodsDocEntity.getDouble("CurrentQuantity");
							documentDetail.QuantityInPack = jsonGoodsDocEntity.getDouble("QuantityInPack");
							documentDetail.QuantityPack = jsonGoodsDocEntity.getDouble("QuantityPack");
							documentDetail.QuantityAdd = jsonGoodsDocEntity.getDouble("QuantityAdd");
							documentDetail.PurchasePrice = jsonGoodsDocEntity.getDouble("PurchasePrice");
							documentDetail.SalePrice = jsonGoodsDocEntity.getDouble("SalePrice");
							((GoodsDocument) doc).detail.add(documentDetail);
						}
					}
					entity.listDocuments.add(doc);
				}
				
				arrayList.add(entity);
			}
			return arrayList;
		}
		catch (JSONException e) {
			// Both catch blocks show a message box and rethrow, so this reader never returns null.
			// The import loop retries on JSON errors, and any other exception ends the import.
			Log.w("error", e.toString());
			Utils.msgBox(e.toString(), context);
			throw e;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Utils.msgBox(e.toString(), context);
			throw e;
		}
	}


	/**
	 * Sends a part of the documents list to the server and marks the sent documents as saved on server.
	 * @throws Exception 
	 */
	public boolean PostPartialList (ArrayList<Document> documentsList, int startIndex, int itemCount, DBAdapter dbContext) throws Exception {
		// Returns false without sending anything when the list is null or startIndex is past its
		// end.
		if (documentsList == null)
			return false;
		if (startIndex > documentsList.size())
			return false;
		
		// Clamps the page to the end of the list: with size 250, startIndex 200 and itemCount 100,
		// 300 >= 250, so itemCount becomes 50 and items 200..249 are sent. A startIndex equal to
		// size gives itemCount 0, and an empty PartialList is still posted.
		if ((startIndex + itemCount) >= documentsList.size())
			itemCount = documentsList.size() - startIndex;
		
		HttpPost httpPost = new HttpPost(TCU_SERVICE_URI +  "/" + "PostDocumentList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    // The page is copied into its own list so the same objects can be marked and saved after
	    // the post succeeds.
	    ArrayList<Document> modifyableDocumentsList = new ArrayList<Document>();
	    for (int i = startIndex; i < startIndex + itemCount; i++) {
			modifyableDocumentsList.add(documentsList.get(i));
	    }
		
		
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (Document item : modifyableDocumentsList)
		{
			// Each document becomes one object with header fields only, with dates formatted by
			// getDateToStringNullTime; detail is appended below for two document types.
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Amount").value(item.Amount)
			.key("AmountPaid").value(item.AmountPaid)
			.key("ContractorId").value(item.ContractorId)
			.key("DateOfApprove").value(DateUtils.getDateToStringNullTime(item.DateOfApprove))
			.key("DateOfCreate").value(DateUtils.getDateToStringNullTime(item.DateOfCreate))
			.key("DocumentNumber").value(item.DocumentNumber)
			.key("DocumentType").value(item.DocumentType)
			.key("SourceDocumentId").value(item.SourceDocumentId)
			.key("Status").value(item.Status)
			.key("SupportingDocument").value(item.SupportingDocument)
			.key("Notes").value(item.Notes)
			.key("TopDocumentId").value(item.TopDocumentId)
			.key("AgentId").value(item.AgentId)
			.key("DocumentGuid").value(item.DocumentGuid)
			.key("TopDocumentGuid").value(item.TopDocumentGuid);

			// customer orders and sales invoices carry their detail
			if ((item.DocumentType == TAConstants.DocumentType.CustomerOrder) ||
				(item.DocumentType == TAConstants.DocumentType.SalesInvoice))
			{
				// The cast assumes customer orders and sales invoices are GoodsDocument instances
				// with a non-null detail list; makeDocumentsExport reloads these two types from
				// their own adapters before posting.
				GoodsDocument goodsDocument = (GoodsDocument) item;
				
				postJSON.key("DeliveryPointId").value(goodsDocument.DeliveryPointId);
				
				postJSON.key("detail").array();
				for (DocumentDetail docDetail : goodsDocument.detail)
				{
					// Discount is computed by getDiscount rather than read from a field; Id and
					// DocumentId are the local ids.
					postJSON.object()
					.key("Id").value(docDetail.Id)
					.key("CurrentQuantity").value(docDetail.CurrentQuantity)
					.key("PurchasePrice").value(docDetail.PurchasePrice)
					.key("Quantity").value(docDetail.Quantity)
					.key("QuantityInPack").value(docDetail.QuantityInPack)
					.key("QuantityPack").value(docDetail.QuantityPack)
					.key("SalePrice").value(docDetail.SalePrice)
					.key("Discount").value(docDetail.getDiscount())
					.key("DocumentId").value(docDetail.DocumentId)
					.key("GoodId").value(docDetail.GoodId)
					.endObject();
				}
				postJSON.endArray();
			}
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		// The whole request body is written to the log before sending.
		Log.w("Send List", postJSON.toString());

		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		// executePost throws on a status of 300 or more, so the status update below runs only for
		// pages the server accepted.
		executePost(client, httpPost);
		
		for (Document item : modifyableDocumentsList) {
			// Uploaded is OR-ed in, which keeps the other status bits, so marking an already
			// uploaded document again leaves its value unchanged. Each update runs inside the
			// export worker's transaction.
			item.Status = item.Status | TAConstants.Status.Uploaded;
			dbContext.documentAdapter.update(item);
		}
		return true;
	}

	/**
	 * @return	int contractor Id
	 * @throws JSONException 
	 * @throws ClientProtocolException 
	 * @throws IOException 
	 */
	public int PostContractor (Contractor contractor) throws JSONException, ClientProtocolException, IOException {
		
		HttpPost httpPost = new HttpPost(TCU_SERVICE_URI +  "/" + "PostContractorWithFullReturn");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");


		DefaultHttpClient httpClient = new DefaultHttpClient();		
	    // The 10-second limits are set on the request's own parameters rather than on the
	    // client's.
	    HttpParams httpParams = httpPost.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	    HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		
		postJSON.key("Contractor");
		// All contractor fields go in one object under the key Contractor, with its delivery
		// points nested as listDeliveryPoints.
		postJSON.object()
			.key("Id").value(contractor.Id)
			.key("Name").value(contractor.Name)
			.key("ContractorGroupId").value(contractor.ContractorGroupId)
			.key("Patent").value(contractor.Patent)
			.key("TaxId").value(contractor.TaxId)
			.key("Address").value(contractor.Address)
			.key("City").value(contractor.City)
			.key("CountryState").value(contractor.CountryState)
			.key("Zip").value(contractor.Zip)
			.key("Telephone").value(contractor.Telephone)
			.key("Fax").value(contractor.Fax)
			.key("EMail").value(contractor.EMail)
			.key("Notes").value(contractor.Notes)
			.key("Description").value(contractor.Description)
			.key("HomePage").value(contractor.HomePage)
			.key("IsPendingPaymentLimitationSet").value(contractor.IsPendingPaymentLimitationSet)
			.key("DaysOfPendingPaymentMaxValue").value(contractor.DaysOfPendingPaymentMaxValue)
			.key("IsDebtLimitationSet").value(contractor.IsDebtLimitationSet)
			.key("DebtLimitationMaxValue").value(contractor.DebtLimitationMaxValue)
			.key("CreditCardNumber").value(contractor.CreditCardNumber)
			.key("DiscountCardNumber").value(contractor.DiscountCardNumber)
			.key("DiscountType").value(contractor.DiscountType)
			.key("DiscountPercent").value(contractor.DiscountPercent)
			.key("State").value(contractor.State);
		
		postJSON.key("listDeliveryPoints").array();
		// listDeliveryPoints must not be null; an empty list sends an empty array.
		for (DeliveryPoint docDetail : contractor.listDeliveryPoints)
		{
			postJSON.object()
					.key("Id").value(docDetail.Id)
					.key("Name").value(docDetail.Name)
					.key("ContractorId").value(docDetail.ContractorId)
					.endObject();
		}
		postJSON.endArray();
		
		// Closes the Contractor object first, then the outer wrapper.
		postJSON.endObject();
		postJSON.endObject();

		Log.w("PostContractor Sent", "Contractor Id " + Integer.toString(contractor.Id));

		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		HttpEntity entity;
		String result = null;
		
		entity = httpResponse.getEntity();
		result = EntityUtils.toString(entity,"UTF-8");

		Log.w("PostContractor Response", result);
		
		JSONObject jsonContractorReturn= new JSONObject(result);
		
		Log.w("jsonContractorReturn", jsonContractorReturn.toString());

		// The reply wraps the saved contractor in PostContractorWithFullReturnResult. Its Id
		// replaces the local one, so a contractor created on the device takes the server's id.
		JSONObject jsonContractor = jsonContractorReturn.getJSONObject("PostContractorWithFullReturnResult");
		contractor.Id = jsonContractor.getInt("Id");
		
		JSONArray jsonDPArray = jsonContractor.getJSONArray("listDeliveryPoints");
		// The local delivery points are replaced with the server's list, which carries the
		// server's ids and ContractorId values.
		contractor.listDeliveryPoints.clear();
		for (int dpIndex = 0; dpIndex < jsonDPArray.length(); dpIndex++)
		{
			JSONObject jsonDPEntity = jsonDPArray.getJSONObject(dpIndex);
			DeliveryPoint deliveryPoint = new DeliveryPoint();
			deliveryPoint.Id = jsonDPEntity.getInt("Id");
			deliveryPoint.ContractorId = jsonDPEntity.getInt("ContractorId");
			deliveryPoint.Name = jsonDPEntity.getString("Name");
			contractor.listDeliveryPoints.add(deliveryPoint);
		}
		
		// Only a State of exactly 16 or 32 gains bit 4: 16 becomes 20 and 32 becomes 36. Any other
		// value, including a combination such as 48, is left unchanged.
		if ((contractor.State == 16) || (contractor.State == 32))
		{
			contractor.State = contractor.State | 4;
		}
		
		// The updated object is only returned; nothing here writes to the database, so saving it
		// is up to the caller.
		return (contractor.Id);
	}
	
	/**
	 * @return	int TCUMobileLocation Id
	 * @throws JSONException 
	 * @throws ClientProtocolException 
	 * @throws IOException 
	 */
	public static int PostLocation (TCUMobileLocation location, String webServiceUri) throws JSONException, ClientProtocolException, IOException {
		
		// Static, with the service address passed in, so it can be called without an exchanger
		// instance.
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostLocation");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");


		DefaultHttpClient httpClient = new DefaultHttpClient();		
	    HttpParams httpParams = httpPost.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	    HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		
		postJSON.key("TCUMobileLocation");
		// Sends a single location under the key TCUMobileLocation, without Id, Provider or
		// Accuracy, which PostLocationList does include.
		postJSON.object()
			.key("AgentId").value(location.AgentId)
			.key("Latitude").value(location.Latitude)
			.key("Longitude").value(location.Longitude)
			.key("DeviceTime").value(location.DeviceTime)
			.key("IsUploaded").value(location.IsUploaded);
			
		postJSON.endObject();
		postJSON.endObject();

		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		HttpEntity entity;
		String result = null;
		
		entity = httpResponse.getEntity();
		result = EntityUtils.toString(entity,"UTF-8");

		
		JSONObject jsonLocation = new JSONObject(result);
		// The reply is an object whose PostLocationResult field holds the integer returned; a
		// missing field throws JSONException.
		return (jsonLocation.getInt("PostLocationResult"));
	}
	
	/**
	 * Sends the locations to the server and marks them as uploaded.
	 * @throws Exception 
	 */
	public static boolean PostLocationList (ArrayList<TCUMobileLocation> locationList, DBAdapter dbContext, String webServiceUri) throws Exception {
		if (locationList == null)
			return false;
		// Returns false for a null list; an empty list is still posted as an empty LocationList
		// and returns true.
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostLocationList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    // The copy holds the same location objects, so the IsUploaded flags set below are visible
	    // through the caller's list too.
	    ArrayList<TCUMobileLocation> modifyableLocationList = new ArrayList<TCUMobileLocation>();
	    for (int i = 0; i < locationList.size(); i++) {
			modifyableLocationList.add(locationList.get(i));
	    }
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("LocationList").array();
		for (TCUMobileLocation item : modifyableLocationList)
		{
			postJSON.object()
			.key("Id").value(item.Id)
			.key("AgentId").value(item.AgentId)
			.key("Latitude").value(item.Latitude)
			.key("Longitude").value(item.Longitude)
			.key("DeviceTime").value(item.DeviceTime)
			.key("IsUploaded").value(item.IsUploaded)
			.key("Provider").value(item.Provider)
			.key("Accuracy").value(item.Accuracy);
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
        // This post waits at most 5 seconds to connect and 5 seconds to read.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		
		executePost(client, httpPost);
	
		// Each location is flagged and saved only after the server accepted the whole list; if the
		// post fails, none is flagged.
		for (TCUMobileLocation item : modifyableLocationList) {
			item.IsUploaded = true;
			dbContext.tCUMobileLocationAdapter.update(item);
		}
		
		return true;
	}


	/**
	 * Sends an HTML document to the server for printing.
	 * @throws Exception 
	 */
	public static boolean PostHtmlStringForPrint (String HtmlString, String webServiceUri) throws Exception {
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostHtmlDocumentForPrint");
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("HtmlPrintDocument");
		// The body is {HtmlPrintDocument:{Id:1,HtmlString:...}}; Id is always 1, and JSONStringer
		// escapes the HTML as a JSON string.
		postJSON.object()
			.key("Id").value(1)
			.key("HtmlString").value(HtmlString);
		
		postJSON.endObject();
		postJSON.endObject();

		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		
		executePost(client, httpPost);		
		// Reaching this line means the status was below 300; failures throw instead of returning
		// false.
		return true;
	}

	/**
	 * Imports dictionaries from the TCU service in a background thread.
	 * @param _loadContractorDictionaries
	 * @param _loadGoodsDictionaries
	 * @throws IOException 
	 */
	public void makeTCUImport(
			boolean _loadContractorDictionaries, 
			boolean _loadGoodsDictionaries) throws IOException {

		final boolean loadContractorDictionaries = _loadContractorDictionaries;
		final boolean loadGoodsDictionaries = _loadGoodsDictionaries;
		
		// The handler is built without a Looper argument, so it runs on the calling thread's
		// looper. Codes from the worker: 0 adds arg1 to progress, and at the maximum it stores the
		// current UTC time as both last sync times and reports completion; 1 reports a translation
		// error after repeated JSON failures; 2 and 3 retitle the dialog; 4 shows
		// exceptionToDialog.
		ImportProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.incrementProgressBy(msg.arg1);
					if (dialog.getProgress() >= dialog.getMax()) {
						dialog.dismiss();
    					// Both sync times are updated even when only one dictionary group was
    					// requested.
    					TAPreferences.setDateOfLastSynchroGoods(context, DateUtils.GetUTCtime());
    					TAPreferences.setDateOfLastSynchroContractors(context, DateUtils.GetUTCtime());
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
						builder.setTitle(R.string.app_name);
        				builder.setMessage(R.string.msgDataImportComplete);
        				builder.setPositiveButton("Ok", null);
        				builder.show();
					}
				}
				if (msg.what == 1) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
					builder.setTitle(R.string.app_name);
    				builder.setMessage(R.string.msgTranslationError);
    				builder.setPositiveButton("Ok", null);
    				builder.show();
				}
				if (msg.what == 2) {
					dialog.setTitle(R.string.txtUOM);
				}
				if (msg.what == 3) {
					dialog.setTitle(R.string.txtGoodsCategory);
				}
				if (msg.what == 4) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
					builder.setTitle(R.string.app_name);
    				builder.setMessage(exceptionToDialog);
    				builder.setPositiveButton("Ok", null);
    				builder.show();
				}
			}
		};

		int uomCount = 0;
		int gCategoryCount = 0;
		int goodCount = 0;
		// Counts are fetched on the calling thread before the dialog appears; a non-numeric reply
		// makes parseInt throw NumberFormatException, which is not caught in this method.
		if (loadGoodsDictionaries) {
			
			uomCount = Integer.parseInt(HttpGetValue(TCU_SERVICE_URI + "/" + "UOMCount", context));
			// When goods are requested and the server reports no units, the whole import stops
			// here, before contractor counts are read or any dialog is shown.
			if (uomCount <= 0) {
				Log.w("Dialog Showed", "");
				Utils.msgBox(R.string.msgUOMNoData, context);
				return;
			}
			gCategoryCount = 
				Integer.parseInt(HttpGetValue(TCU_SERVICE_URI + "/GoodsCategoryCount?AgentId=" + Integer.toString(agentId), context));
			
			boolean onlyExists = TAPreferences.getDownloadOnlyExistsGoods(context); 
			// The count is sent the same agent, onlyExists and OnTime values that
			// GetGoodPartialList sends, so the total lines up with those page requests.
			goodCount = Integer.parseInt(HttpGetValue(TCU_SERVICE_URI + "/GoodCountOnTime?AgentId=" + Integer.toString(agentId) + "&"
														+ "onlyExists=" + Boolean.toString(onlyExists) + "&"
														+ "OnTime=" + DateUtils.getDateToString(TAPreferences.getDateOfLastSynchroGoods(context)).replace(" ", "%20"),
														context));

		}

		
		int contractorGroupCount = 0;
		int contractorCount = 0;
		if (loadContractorDictionaries) {
			contractorGroupCount = 
				Integer.parseInt(HttpGetValue(TCU_SERVICE_URI + "/ContractorGroupCount?AgentId=" + Integer.toString(agentId), context));
			contractorCount = 
				Integer.parseInt(HttpGetValue(TCU_SERVICE_URI + "/ContractorCountOnTime?AgentId=" + Integer.toString(agentId) + "&" 
							+ "OnTime=" + DateUtils.getDateToString(TAPreferences.getDateOfLastSynchroContractors(context)).replace(" ", "%20"), 
							context));
		}
		
		// The five counts lay the items out end to end on one number line: units, categories,
		// goods, contractor groups, contractors. For example, 5, 3, 40, 2 and 10 give a maximum of
		// 60.
		int maxTotal = uomCount + gCategoryCount + goodCount
						+ contractorGroupCount + contractorCount;

		final int fuomCount = uomCount; 
		final int fgoodCategoryCount = gCategoryCount; 
		final int fgoodCount = goodCount; 
		final int fcontractorGroupCount = contractorGroupCount; 
		final int fcontractorCount = contractorCount; 

		// Restaurant-menu installs fetch one item per request; other installs fetch 20.
		if (TAPreferences.getApplicationType(context) == TAConstants.ApplicationType.RestaurantMenu)
			increment = 1;
		else
			increment = 20;
		// The dialog cannot be cancelled, so it stays up until a handler message dismisses it.
		dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.btnDataImportCaption));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(maxTotal);
        dialog.show();
        final Context context = this.context;

	    Thread t = new Thread(new Runnable() {			
			public void run() {
				try {
					// The worker opens its own adapter and writes every page inside one
					// transaction, which is committed only after the last page.
					DBAdapter importAdapter = new DBAdapter(context);
					importAdapter.open();
					
					try {
						// Starts a transaction unless the database reports one is already open.
						if (!importAdapter.getDatabase().inTransaction())
							importAdapter.getDatabase().beginTransaction();
						
						int i = 0;
						// i is the position on the combined number line. Each pass picks the range
						// that contains i and asks for a page starting at i minus the sizes of the
						// earlier ranges. Tracing 5, 3, 40, 2, 10 with increment 20: i=0 units (5
						// returned), i=5 categories (3), i=8 goods 0..19, i=28 goods 20..39, i=48
						// groups (2), i=50 contractors (10), and i=60 ends the loop.
						while (true) {
							// a part is downloaded again on JSON errors, up to 50 attempts
		    				for (int errorAttemp = 0; errorAttemp < 50; errorAttemp++) {
			    				// Only JSONException is retried; any other exception leaves both
			    				// loops, and the outer catch ends the import.
			    				try {
			    					ArrayList<BaseEntityClass> partialList = null;
									if (loadGoodsDictionaries) {
										if (i < fuomCount) {
											// Every range sends code 2, so the dialog title is set
											// to the units caption for all ranges.
											ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(2));
											partialList = downloadAndUpdateUOM(TCU_SERVICE_URI, i, increment, context, importAdapter);
										}
										
										// Category pages start at i minus the unit count: with 5
										// units, i=5 asks for categories from 0.
										if ((i >= fuomCount) && (i < fuomCount + fgoodCategoryCount)) {
											ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(2));
											partialList = downloadAndUpdateGoodsCategories(TCU_SERVICE_URI, i - fuomCount, increment, context, importAdapter);
										}
										
										if ((i >= fuomCount + fgoodCategoryCount) && (i < fuomCount + fgoodCategoryCount + fgoodCount)) {
											ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(2));
											partialList = downloadAndUpdateGoods(TCU_SERVICE_URI, i - fuomCount - fgoodCategoryCount, increment, TAPreferences.getDateOfLastSynchroGoods(context), context, importAdapter);
										}

										// clearEmptyGoodsCategories runs when i lands exactly on
										// the end of the goods range. The loop stops once i
										// reaches the total, so this happens only when contractor
										// items follow in the same import.
										if (i == (fuomCount + fgoodCategoryCount + fgoodCount)) {
											clearEmptyGoodsCategories(context, importAdapter);
										}
									}

									if (loadContractorDictionaries) {
										// Group pages start after the goods range; in a
										// contractor-only import the goods counts are 0, so they
										// start at i=0.
										if ((i >= fuomCount + fgoodCategoryCount + fgoodCount) && 
											(i < fuomCount + fgoodCategoryCount + fgoodCount + fcontractorGroupCount)) {
											ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(2));
											partialList = downloadAndUpdateContractorGroups(TCU_SERVICE_URI, 
																		i - fuomCount - fgoodCategoryCount - fgoodCount,
																		increment, context, importAdapter);
										}
										if ((i >= fuomCount + fgoodCategoryCount + fgoodCount + fcontractorGroupCount) && 
											(i < fuomCount + fgoodCategoryCount + fgoodCount + fcontractorGroupCount + fcontractorCount)) {
											ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(2));
											// Contractor pages read documents whose detail lines
											// look up goods through importAdapter, which already
											// holds this import's goods inside the open
											// transaction.
											partialList = downloadAndUpdateContractors(TCU_SERVICE_URI, 
																		i - fuomCount - fgoodCategoryCount - fgoodCount - fcontractorGroupCount,
																		increment, TAPreferences.getDateOfLastSynchroContractors(context), context, importAdapter);
										}
									}

			    				// an empty page (the server holds fewer items than it counted) still moves on by one
			    				if (partialList != null)
			    					incrementFact = Math.max(partialList.size(), 1);
			    				// A page that completes leaves the retry loop; a null page keeps
			    				// the incrementFact from the previous page.
			    				break;
			    				} catch (JSONException e) {
									// After 50 failed JSON parses of the same page, the
									// transaction is ended without being marked successful, so
									// everything this import wrote is rolled back, and code 1 is
									// sent.
									if (errorAttemp == 49) {
										if (importAdapter.getDatabase().inTransaction())
											importAdapter.getDatabase().endTransaction();											
										ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(1));
										return;
									}
								}
							}
		    				
		    				// Trims the step so i lands exactly on the maximum: at i=50 with a
		    				// maximum of 60 and a step of 20, incrementFact becomes 10.
		    				if (incrementFact + i >= dialog.getMax())
		    					incrementFact = dialog.getMax() - i;
		    				
							i = i + incrementFact;
							if (i >= dialog.getMax()) {
								// On reaching the end the transaction is committed, and VACUUM
								// runs only after it ends, because SQLite refuses VACUUM inside a
								// transaction.
								importAdapter.getDatabase().setTransactionSuccessful();
								importAdapter.getDatabase().endTransaction();
								importAdapter.getDatabase().execSQL("VACUUM");
							}
								
							// Progress advances after the commit, so the handler's completion
							// alert and sync-time update follow a committed import.
							ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(0, incrementFact, 0));
							if (i >= dialog.getMax()) 
								break;
		    			}
					}
		    		catch (Exception e) {
		    			// A failure ends the transaction without success, which rolls it back,
		    			// still compacts the database, and passes the message on with code 4.
		    			if (importAdapter.getDatabase().inTransaction())
							importAdapter.getDatabase().endTransaction();
						importAdapter.getDatabase().execSQL("VACUUM");
						
		    			exceptionToDialog = e.getMessage();
						ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(4));
					}
		    		finally {
						importAdapter.close();
		    		}
	    		} catch (Exception e){
	    			// Reached when opening the adapter fails or the cleanup in the finally block
	    			// throws.
	    			exceptionToDialog = e.getMessage() + " " + e.getStackTrace();
					ImportProgressHandler.sendMessage(ImportProgressHandler.obtainMessage(4));
				} 
			}
		});
	    
	    t.start();
	}
	
	/**
	 * @throws JSONException 
	 * @throws UpdateException 
	 */
	public static ArrayList<BaseEntityClass> downloadAndUpdateUOM(String webServiceUri, int startIndex, int itemCount, Context context, DBAdapter adapter) throws JSONException, UpdateException {
		// Writes each item of one page through the adapter's update and returns the page so the
		// caller can count how far to advance. The reader returns null on non-JSON failures, in
		// which case size() throws here and the exception propagates to the import worker.
		ArrayList<BaseEntityClass> partialList = GetUOMPartialList(webServiceUri, startIndex, itemCount, context);

		for (int j = 0; j < partialList.size(); j++) {
			UOM item = (UOM) partialList.get(j);

			adapter.uOMAdapter.update(item);
		}

		return partialList;
	}
	

	/**
	 * @throws JSONException 
	 * @throws UpdateException 
	 */
	public static ArrayList<BaseEntityClass> downloadAndUpdateGoodsCategories(String webServiceUri, int startIndex, int itemCount, Context context, DBAdapter adapter) throws JSONException, UpdateException
	{
		// Same page-and-store pattern as for units, applied to goods categories with their images.
		ArrayList<BaseEntityClass> partialList = GetGoodsCategoryPartialList(webServiceUri, startIndex, itemCount, context);
		
        for (int j = 0; j < partialList.size(); j++) {
        	GoodsCategory item = (GoodsCategory) partialList.get(j);
        	
        	adapter.goodsCategoryAdapter.update(item);
        }
		return partialList;

	}
	
	/**
	 * @throws JSONException 
	 * @throws UpdateException 
	 */
	public static ArrayList<BaseEntityClass> downloadAndUpdateGoods(String webServiceUri, int startIndex, int itemCount, Date dateOfLastSynchro, Context context, DBAdapter adapter) throws JSONException, UpdateException
	{
		// Stores each good of the page, including its image and barcode list as filled by
		// GetGoodPartialList.
		ArrayList<BaseEntityClass> partialList = GetGoodPartialList(webServiceUri, startIndex, itemCount, dateOfLastSynchro, context);
		
        for (int j = 0; j < partialList.size(); j++) {
        	Good item = (Good) partialList.get(j);
        	adapter.goodAdapter.update(item);
        }    		
		return partialList;

	}

    /**
     * Deletes goods categories that have no goods.
     * @param context
     * @param adapter
     * @throws DeleteItemException
     */
    public static void clearEmptyGoodsCategories(Context context, DBAdapter adapter)
            throws DeleteItemException {

        // Walks all local categories and deletes each one whose goods count is zero or less; a
        // category with Id 0 or below is always kept. It relies on the goods already being
        // written, which the import ensures by calling it after the goods range.
        ArrayList<GoodsCategory> list = adapter.goodsCategoryAdapter.getList(null);
        for (GoodsCategory item : list) {
            if ( (adapter.goodsCategoryAdapter.getGoodsCount(item.Id, 0, false) <= 0) && (item.Id > 0) ) {
                adapter.goodsCategoryAdapter.deleteItem(item.Id);
            }
        }
    }

    /**
	 * @throws JSONException 
	 * @throws UpdateException 
	 */
	public static ArrayList<BaseEntityClass> downloadAndUpdateContractorGroups(String webServiceUri, int startIndex, int itemCount, Context context, DBAdapter adapter) throws JSONException, UpdateException
	{
		// Stores one page of contractor groups through the group adapter.
		ArrayList<BaseEntityClass> partialList = getContractorGroupPartialList(webServiceUri, startIndex, itemCount, context);
		
        for (int j = 0; j < partialList.size(); j++) {
        	ContractorGroup item = (ContractorGroup) partialList.get(j);
        	adapter.contractorGroupAdapter.update(item);
        }
		return partialList;
	}

	/**
	 * @throws IOException 
	 * @throws JSONException 
	 * @throws UpdateException 
	 */
	public static ArrayList<BaseEntityClass> downloadAndUpdateContractors(String webServiceUri, int startIndex, int itemCount, Date dateOfLastSynchro, Context context, DBAdapter adapter) throws JSONException, UpdateException, IOException
	{
		// After each contractor is saved, its documents are saved through the adapter matching
		// their class, tested in the order SalesInvoice, CustomerOrder, PurchaseInvoice. Any other
		// document goes through the generic document adapter.
		ArrayList<BaseEntityClass> partialList = getContractorPartialListOnTime(webServiceUri, startIndex, itemCount, dateOfLastSynchro, context, adapter);
		
      for (int j = 0; j < partialList.size(); j++) {
      	Contractor item = (Contractor) partialList.get(j);
      	adapter.contractorAdapter.update(item);
      	
      	for (Document doc : item.listDocuments) {
			if (doc instanceof SalesInvoice)
				adapter.salesInvoiceAdapter.update((GoodsDocument) doc);				
			else if (doc instanceof CustomerOrder)
				adapter.customerOrderAdapter.update((GoodsDocument) doc);
			else if (doc instanceof PurchaseInvoice)
				adapter.purchaseInvoiceAdapter.update((GoodsDocument) doc);														
			else
				adapter.documentAdapter.update(doc);		
      	}
      }    		
      return partialList;

	}

	/**
	 * Sends the post; an answer of 300 or above is a refusal and throws, so nothing is marked as
	 * sent.
	 */
	private static void executePost(DefaultHttpClient client, HttpPost httpPost) throws IOException {
		// The response body is not read; the status line alone decides whether the caller
		// continues.
		HttpResponse httpResponse = client.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() >= 300)
			throw new IOException(httpResponse.getStatusLine().toString());
	}

	/**
	 * Exports the documents saved on mobile; already sent ones are included when includeSended is true.
	 * @param includeSended
	 */
	public void makeDocumentsExport(boolean includeSended) {
		// Approved alone matches documents whose Status equals Approved; with includeSended, the
		// second comparison matches Status equal to Approved | Uploaded, so documents already sent
		// are added.
		int startFindState = TAConstants.Status.Approved;
		
		if (includeSended)
			startFindState = startFindState | TAConstants.Status.Uploaded;
		
		DBAdapter adapter = new DBAdapter(context); 
		adapter.open();
		// The filter keeps rows whose DocumentType shares a bit with the mask 29 and whose Status
		// equals one of the two values; any other combination of status bits is excluded.
		ArrayList<Document> List = adapter.documentAdapter.getList("", "(DocumentType & " +
						Integer.toString(29) + ")and((Status = " + 
						Integer.toString(TAConstants.Status.Approved) + ")or(Status = " +
						Integer.toString(startFindState) + "))", false);
		// This adapter is closed before the export starts; the worker opens its own.
		adapter.close();
		
		makeDocumentsExport(List);
	}
	
	public void makeDocumentsExport(ArrayList<Document> docList) {

		// A null list is treated as empty, so only the "no items" message is shown.
		if (docList == null)
			docList = new ArrayList<Document>();
		
		if (docList.size() <= 0) {
			//msg Dialog: Nothing to export
			Utils.msgBox(R.string.txtNoItemsFound, context);
			return;
		}
		
		// Runs on the calling thread's looper: code 0 advances the bar by arg1 and reports
		// completion at the maximum, and code 4 shows exceptionToDialog.
		ExportProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.incrementProgressBy(msg.arg1);
					if (dialog.getProgress() >= dialog.getMax()) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
						builder.setTitle(R.string.app_name);
        				builder.setMessage(R.string.msgDataExportComplete);
        				builder.setPositiveButton("Ok", null);
        				builder.show();
					}
				}
				if (msg.what == 4) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
					builder.setTitle(R.string.app_name);
    				builder.setMessage(exceptionToDialog);
    				builder.setPositiveButton("Ok", null);
    				builder.show();
				}
			}
		};
		dList = docList;
        dialog = new ProgressDialog(this.context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.btnDataExportCaption));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        // The maximum is the number of documents, and each page advances the bar by the page size.
        dialog.setMax(dList.size());
        dialog.show();
        final Context context = this.context;
        
        
	    Thread t = new Thread(new Runnable() {
			
			public void run() {
	    		try {
					DBAdapter exportAdapter = new DBAdapter(context);
					exportAdapter.open();
					
					try {
						for (int i = 0; i < dList.size(); i++) {
							
							// Sales invoices and customer orders are replaced by the objects their
							// own adapters load by Id; PostPartialList casts these to
							// GoodsDocument to send the delivery point and detail lines.
							if (dList.get(i).DocumentType == TAConstants.DocumentType.SalesInvoice)
								dList.set(i, exportAdapter.salesInvoiceAdapter.getItem(dList.get(i).Id));
							if (dList.get(i).DocumentType == TAConstants.DocumentType.CustomerOrder)
								dList.set(i, exportAdapter.customerOrderAdapter.getItem(dList.get(i).Id));

							//Set AgentId before export
							dList.get(i).AgentId = agentId;
						}

						int startIndex = 0;

    					if (!exportAdapter.getDatabase().inTransaction())
    						exportAdapter.getDatabase().beginTransaction();

    					// Documents are sent 100 per request; PostPartialList trims the last page
    					// itself.
    					increment = 100;
    					while (true) {
    						// Each page's Uploaded marks are written inside the open transaction,
    						// so if a later page fails, the marks of earlier pages are rolled back
    						// even though the server accepted those pages.
    						PostPartialList(dList, startIndex, increment, exportAdapter);
	    					ExportProgressHandler.sendMessage(ExportProgressHandler.obtainMessage(0, increment, 0));
	    					// Example with 250 documents: pages start at 0, 100 and 200; at 200
	    					// the step becomes 50, startIndex reaches 250 and the loop ends. Each
	    					// page's progress message is sent with the step as it was before this
	    					// trimming.
	    					if ((increment + startIndex) >= dList.size()) {
	    						increment = dList.size() - startIndex;
	    					}

	    					startIndex = startIndex + increment;
	    					if ((startIndex >= dList.size()) || (increment <= 0)) {
	    						break;
	    					}
    					}

						// Commits all status updates at once, after every page has been accepted.
						exportAdapter.getDatabase().setTransactionSuccessful();
						exportAdapter.getDatabase().endTransaction();
	    				exportAdapter.close();
				    }
		    		catch (Exception e) {
						// Ending the transaction without marking it successful discards the status
						// updates made before the failure.
						if (exportAdapter.getDatabase().inTransaction())
							exportAdapter.getDatabase().endTransaction();
		    			exceptionToDialog = e.getMessage();
						ExportProgressHandler.sendMessage(ExportProgressHandler.obtainMessage(4));
					}
		    		finally {
		    			exportAdapter.close();
		    		}
				} catch (Exception e){
					exceptionToDialog = e.getMessage() + " " + e.getStackTrace();
					ExportProgressHandler.sendMessage(ExportProgressHandler.obtainMessage(4));
				}

			}
		});
	    
	    t.start();
	}
	
	public void makeTCU3Conversion() throws IOException {
		String responseString;
		// A blocking request on the calling thread. Boolean.parseBoolean yields true only for the
		// text "true" in any letter case, so any other reply, such as an error page, stops the
		// conversion with a message.
		responseString = HttpGetValue(TCU_CONVERSION_URI + "/IsBaseClear", context);
				
		boolean isBaseClear = Boolean.parseBoolean(responseString);
		if (!isBaseClear) {
			Utils.msgBox(R.string.msgTcu3DatabaseIsNotClear, context);
			return;
		}

		// Unlike the import handler, code 0 sets the bar to progressFact, an absolute position
		// written by the worker, instead of adding to it.
		Tcu3ConversionProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.setProgress(progressFact);
					if (dialog.getProgress() >= dialog.getMax()) {
						dialog.dismiss();
						Log.w("End of Progress", "Progress = " + dialog.getProgress() + 
								" Max " + dialog.getMax());
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
						builder.setTitle(R.string.app_name);
        				builder.setMessage(R.string.msgTcu3ConversionComplete);
        				builder.setPositiveButton("Ok", null);
        				builder.show();
					}
				}
				if (msg.what == 1) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
					builder.setTitle(R.string.app_name);
    				builder.setMessage(R.string.msgTranslationError);
    				builder.setPositiveButton("Ok", null);
    				builder.show();
				}
				if (msg.what == 4) {
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme); 
					builder.setTitle(R.string.app_name);
    				builder.setMessage(exceptionToDialog);
    				builder.setPositiveButton("Ok", null);
    				builder.show();
				}
			}
		};

		
		// All five lists are loaded on the calling thread before the dialog appears; the worker
		// posts these in-memory lists rather than reading the database again.
		DBAdapter dbAdapter = new DBAdapter(this.context);
		dbAdapter.open();
		ArrayList<ContractorGroup> listContractorGroups = 
						dbAdapter.contractorGroupAdapter.getList(null);
		int contractorGroupsCount = listContractorGroups.size();
		
		ArrayList<Contractor> listContractors = 
						dbAdapter.contractorAdapter.getList(null, 0, false, 0);
		int contractorsCount = listContractors.size();
		
		ArrayList<UOM> listUom =
					dbAdapter.uOMAdapter.getList(null);
		int uomCount = listUom.size();

		ArrayList<GoodsCategory> listGoodsCategories = 
					dbAdapter.goodsCategoryAdapter.getList(null);
		int goodsCategoriesCount = listGoodsCategories.size();
		
		ArrayList<Good> listGoods = 
					dbAdapter.goodAdapter.getList(null, 0, false, 0, false);
		final int goodsCount = listGoods.size();
		
		
		
		// Example: 2 groups, 5 contractors, 3 units, 4 categories and 25 goods give 39.
		int fullCount = uomCount + goodsCategoriesCount + goodsCount + 
			contractorGroupsCount + contractorsCount; 

		this.dialog = new ProgressDialog(this.context);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(this.context.getString(R.string.mnuTcu3Conversion));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(fullCount);
        
        dialog.show();
		
	    Runnable r = new Runnable() {
			public void run() {
	    		try {
					// The worker's own adapter is used by PostGoodsPartialList to read each good's
					// stored image; no transaction is opened, since nothing is written.
					DBAdapter dbAdapter = new DBAdapter(context);
					dbAdapter.open();
					
					try {
						// dictionaries are sent whole, goods in parts of "increment" items
						increment = 10;
						// processed - итератор в фулл разворотке.
						int processed = 0;
						// The ranges run contractor groups, contractors, units, categories, then
						// goods, and each dictionary is sent whole in one request. Tracing 2, 5,
						// 3, 4, 25: the first pass moves processed through 2, 7, 10 and 14, then
						// sends goods 0..9 and reaches 24. Later passes send goods 10..19
						// (reaching 34) and then 20..24, after which processed is 44 and the loop
						// ends.
						while (true){
							// The checks run one after another within a pass, so a single pass can
							// send several dictionaries; an empty dictionary adds 0, and its range
							// is skipped.
							if (processed < contractorGroupsCount) {
								PostContractorGroupList(listContractorGroups, dbAdapter, TCU_CONVERSION_URI);
								
								processed += contractorGroupsCount;
								progressFact = processed;
								Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(0));
							}
							
							if ((processed >= contractorGroupsCount) && (processed < contractorGroupsCount + contractorsCount)) {
								PostContractorList(listContractors, dbAdapter, TCU_CONVERSION_URI);
								
								processed += contractorsCount;
								progressFact = processed;
								Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(0));
							}
							
							if ((processed >= contractorGroupsCount + contractorsCount) && 
								(processed < uomCount + contractorGroupsCount + contractorsCount)) {
								PostUomList(listUom, dbAdapter, TCU_CONVERSION_URI);
								
								processed += uomCount;
								progressFact = processed;
								Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(0));			}

							if ((processed >= uomCount + contractorGroupsCount + contractorsCount) &&
								(processed < uomCount + goodsCategoriesCount + contractorGroupsCount + contractorsCount)) {
								PostGoodsCategoriesList(listGoodsCategories, dbAdapter, TCU_CONVERSION_URI);
								
								processed += goodsCategoriesCount;
								progressFact = processed;
								Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(0));
							}

							if ((processed >= uomCount + goodsCategoriesCount + contractorGroupsCount + contractorsCount) && 
								(processed < uomCount + goodsCategoriesCount + contractorGroupsCount + contractorsCount + goodsCount)) {
								// The goods start index is processed minus the sizes of the four
								// dictionaries sent before the goods.
								PostGoodsPartialList(listGoods, 
										(processed - (uomCount + 
											goodsCategoriesCount + contractorGroupsCount + contractorsCount)), 
										increment, dbAdapter, TCU_CONVERSION_URI);
								
								// processed grows by the full step even when the last page was
								// shorter, so it can pass fullCount, as in 44 of 39.
								processed += increment;
								progressFact = processed;
								Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(0));
							}


							if ((processed >= fullCount) || (increment <= 0)) {
								break;
							}
						}
					} catch (Exception e) {
						exceptionToDialog = e.getMessage();
						Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(4));
					} finally {
						dbAdapter.close();
					}
	    		} catch (Exception e){
					exceptionToDialog = e.getMessage();
					Tcu3ConversionProgressHandler.sendMessage(Tcu3ConversionProgressHandler.obtainMessage(4));
				}

			}
		};
		
		
	    Thread tConversionThread = new Thread(r);
		tConversionThread.start();
		// Closes the calling thread's adapter right after starting the worker; the lists are
		// already loaded, and the worker uses its own adapter.
		dbAdapter.close();
	}
	
	/**
	 * Sends every group in a single PartialList of Id and Name; returns false for a null list and
	 * true once the status is below 300.
	 */
	public static boolean PostContractorGroupList (ArrayList<ContractorGroup> contractorGroupList, DBAdapter dbContext, String webServiceUri) throws Exception {
		if (contractorGroupList == null)
			return false;
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostContractorGroupList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    ArrayList<ContractorGroup> modifyableContractorGroupList = new ArrayList<ContractorGroup>();
	    for (int i = 0; i < contractorGroupList.size(); i++) {
			modifyableContractorGroupList.add(contractorGroupList.get(i));
	    }
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (ContractorGroup item : modifyableContractorGroupList)
		{
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Name").value(item.Name);
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		// Nothing in the database changes after the post.
		executePost(client, httpPost);
		
		return true;
	}

	
	/**
	 * Only Id, Name and ContractorGroupId are sent for each contractor, all in one request.
	 */
	public static boolean PostContractorList (ArrayList<Contractor> contractorList, DBAdapter dbContext, String webServiceUri) throws Exception {
		if (contractorList == null)
			return false;
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostContractorList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    ArrayList<Contractor> modifyableContractorList = new ArrayList<Contractor>();
	    for (int i = 0; i < contractorList.size(); i++) {
			modifyableContractorList.add(contractorList.get(i));
	    }
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (Contractor item : modifyableContractorList)
		{
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Name").value(item.Name)
			.key("ContractorGroupId").value(item.ContractorGroupId);
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		executePost(client, httpPost);
		
		return true;
	}
	
	/**
	 * Units are sent whole, as Id and Name pairs, in one request.
	 */
	public static boolean PostUomList (ArrayList<UOM> uomList, DBAdapter dbContext, String webServiceUri) throws Exception {
		if (uomList == null)
			return false;
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostUomList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    ArrayList<UOM> modifyableUOMList = new ArrayList<UOM>();
	    for (int i = 0; i < uomList.size(); i++) {
			modifyableUOMList.add(uomList.get(i));
	    }
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (UOM item : modifyableUOMList)
		{
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Name").value(item.Name);
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		executePost(client, httpPost);
		
		return true;
	}
	
	/**
	 * Categories are posted to PostGoodsCategoryList as Id and Name only, without their images.
	 */
	public static boolean PostGoodsCategoriesList (ArrayList<GoodsCategory> goodsCategoriesList, DBAdapter dbContext, String webServiceUri) throws Exception {
		if (goodsCategoriesList == null)
			return false;
		HttpPost httpPost = new HttpPost(webServiceUri +  "/" + "PostGoodsCategoryList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    ArrayList<GoodsCategory> modifyableGoodsCategoriesList = new ArrayList<GoodsCategory>();
	    for (int i = 0; i < goodsCategoriesList.size(); i++) {
			modifyableGoodsCategoriesList.add(goodsCategoriesList.get(i));
	    }
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (GoodsCategory item : modifyableGoodsCategoriesList)
		{
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Name").value(item.Name);
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();
		
		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");

		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		executePost(client, httpPost);
		
		return true;
	}
	

	/**
	 * Sends a part of the goods list to the server.
	 * @throws Exception 
	 */
	public void PostGoodsPartialList (ArrayList<Good> goodsList, int startIndex, 
			int itemCount, DBAdapter dbContext, String webServiceUri) throws Exception {
		// Sends nothing for a null list or a start past the end. The page is clamped as in
		// PostPartialList: 25 goods, start 20 and 10 requested send items 20..24.
		if (goodsList == null)
			return;
		if (startIndex > goodsList.size())
			return;
		if ((startIndex + itemCount) >= goodsList.size())
			itemCount = goodsList.size() - startIndex;
		
		HttpPost httpPost = new HttpPost(webServiceUri + "/" + "PostGoodsList");
		
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
	    ArrayList<Good> modifyableGoodsList = new ArrayList<Good>();
	    for (int i = startIndex; i < startIndex + itemCount; i++) {
			modifyableGoodsList.add(goodsList.get(i));
	    }
		
		JSONStringer postJSON = new JSONStringer();
		postJSON.object();
		postJSON.key("PartialList").array();
		for (Good item : modifyableGoodsList)
		{
			String imageString = "";
			// The image comes from a fresh database read of the good rather than from the listed
			// object; a good with no stored first image sends an empty Image1 string.
			Good goodItem = dbContext.goodAdapter.getItem(item.Id);
			if ( (goodItem != null) &&
				 (goodItem.getFirstImage() != null))
				imageString = android.util.Base64.encodeToString(goodItem.getFirstImage().Image1, Base64.DEFAULT);
			
			// PurchasePriceMiddle is computed per good with the instance context, so this method
			// needs an exchanger instance.
			postJSON.object()
			.key("Id").value(item.Id)
			.key("Name").value(item.Name)
			.key("GoodsCategoryId").value(item.GoodsCategoryId)
			.key("UOMId").value(item.UOMId)
			.key("Quantity").value(item.Quantity)
			.key("Price1").value(item.Price1)
			.key("Price2").value(item.Price2)
			.key("Price3").value(item.Price3)
			.key("Price4").value(item.Price4)
			.key("Price5").value(item.Price5)
			.key("Image1").value(imageString)
			.key("PurchasePriceMiddle").value(item.getPurchasePriceMiddle(context))
			.key("SKU").value(item.SKU);
			
			postJSON.key("listBarcodes").array();
			// item.listBarcodes must not be null; an empty list sends an empty array.
			for (Barcode barcode : item.listBarcodes)
			{
				postJSON.object()
				.key("Id").value(barcode.Id)
				.key("GoodId").value(barcode.GoodId)
				.key("Name").value(barcode.Name)
				.endObject();
			}
			postJSON.endArray();
			
			
			postJSON.endObject();
		}
		postJSON.endArray();
		postJSON.endObject();

		StringEntity se = new StringEntity(postJSON.toString(), "UTF-8");
		
		httpPost.setEntity(se);
		
		DefaultHttpClient client = new DefaultHttpClient();
		executePost(client, httpPost);		
	}

	/**
	 * Each handler is created by its flow on the calling thread before the worker starts, and the
	 * worker posts to it through this field.
	 */
	Handler Tcu3ConversionProgressHandler;
	Handler ImportProgressHandler;
	Handler ExportProgressHandler;
	/**
	 * Absolute conversion progress, written by the conversion worker and read by its handler on
	 * the calling thread.
	 */
	private int progressFact = 0;
}
