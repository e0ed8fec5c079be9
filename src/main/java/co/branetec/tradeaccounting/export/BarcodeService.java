/*
 * Looks up a barcode on a remote HTTP service and turns the XML reply into a list of
 * ServiceBarcodeClass items. The constructor builds a URL template from the configured service
 * address. getBarcodeList fills that template with the barcode, fetches the body through
 * HttpGetValue and feeds it to a SAX parser. The parser's handler, BarcodeParser, collects one
 * item for each BarcodeClass element. The network call runs on the calling thread, which the
 * constructor allows by relaxing the StrictMode thread policy.
 */
package co.branetec.tradeaccounting.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressLint("NewApi")
public class BarcodeService {

	protected String SERVICE_URI;
	Context context;
	public int agentId = 0;
	
	public BarcodeService(Context context) {
		this.context = context;
		// The template has two %s slots, the barcode and then the culture, filled by
		// getServiceUri; startPosition and count are fixed at 0.
		SERVICE_URI = TAPreferences.getBarcodeServiceAddress(context) + "/GetDescriptionByBarcode?barcode=%s&culture=%s&startPosition=0&count=0";
		agentId = TAPreferences.getAgentId(context);
		// On API levels above 9, permitAll lifts every thread-policy check, including network
		// access, for the thread that constructs the service.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}
	
	public String getServiceUri(String barcode) {
		// The barcode is URI-encoded, so "12 34" becomes "12%2034"; the culture is always "ru".
		return String.format(SERVICE_URI, Uri.encode(barcode), "ru");
	}
	
	public String HttpGetValue(String URI) throws ClientProtocolException, IOException {
		HttpGet http = new HttpGet(URI);
		// A new client is created on each call; the response body is read whole as UTF-8 and
		// returned as is.
		HttpResponse httpResponse = new DefaultHttpClient().execute(http);
		HttpEntity httpEntity = httpResponse.getEntity();
		
		String responce = EntityUtils.toString(httpEntity, "UTF-8");
		
		return responce;
	}
	
	public ArrayList<ServiceBarcodeClass> getBarcodeList(String barcode) throws JSONException, SAXException, ClientProtocolException, IOException, ParserConfigurationException {

		String responceString = HttpGetValue(getServiceUri(barcode));
		Log.w("getBarcodeList", responceString);

        BufferedReader bufReader = new BufferedReader(new StringReader(
        		responceString));
        InputSource source = new InputSource(bufReader);

        BarcodeParser parser = new BarcodeParser();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handler matches localName, which a parser fills only when namespace-aware (Android's is by default).
        spf.setNamespaceAware(true);

        SAXParser sp = spf.newSAXParser();

        XMLReader xr = sp.getXMLReader();
        // External entities are switched off where the parser supports those features; a parser
        // that rejects them still parses with its defaults.
        try {
        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        	// Parser does not support these features
        }
        xr.setContentHandler(parser);
        xr.parse(source);
        
        // The handler's own list is returned; it is empty when the reply has no BarcodeClass
        // elements.
        ArrayList<ServiceBarcodeClass> result = parser.barcodes;

		return result;
	}
	
	public class BarcodeParser extends DefaultHandler {
		ArrayList<ServiceBarcodeClass> barcodes = new ArrayList<ServiceBarcodeClass>();
		StringBuilder builder;
		ServiceBarcodeClass tempBarcodeItem;
	      public void startDocument() throws SAXException {
	      }

	      public void startElement(String uri, String localName, String qName,
	              Attributes attributes) throws SAXException {

	         // Resetting at every start tag means the builder holds only the text seen since the
	         // latest start tag.
	         builder = new StringBuilder();

	         // On tag, you can create objects
	         if (localName.equalsIgnoreCase("BarcodeClass")) {
	        	 tempBarcodeItem = new ServiceBarcodeClass();
	         }
	      }

	      public void endElement(String uri, String localName, String qName)
	              throws SAXException {

	         // Each field end tag copies the collected text into the item created at the last
	         // BarcodeClass start tag; that item joins the list only at its own end tag.
	         if (localName.equalsIgnoreCase("BarcodeClass")) {
	             // add this item to the list of barcodes
	             barcodes.add(tempBarcodeItem);
	         } else if (localName.equalsIgnoreCase("DescriptionId")) {
	        	 // Numeric fields go through Integer.parseInt, whose NumberFormatException on
	        	 // non-numeric text propagates out of the parse and out of getBarcodeList.
	        	 tempBarcodeItem.DescriptionId = Integer.parseInt(builder.toString());
	         } else if (localName.equalsIgnoreCase("BarcodeId")) {
	        	 tempBarcodeItem.BarcodeId = Integer.parseInt(builder.toString());
	         } else if (localName.equalsIgnoreCase("BarcodeText")) {
	         	 tempBarcodeItem.BarcodeText = builder.toString();
	         } else if (localName.equalsIgnoreCase("DescriptionText")) {
	           	 tempBarcodeItem.DescriptionText = builder.toString();
	         } else if (localName.equalsIgnoreCase("Rate")) {
	        	 tempBarcodeItem.Rate = Integer.parseInt(builder.toString());
	         }else if (localName.equalsIgnoreCase("Culture")) {
	             tempBarcodeItem.Culture = builder.toString();
	         } else if (localName.equalsIgnoreCase("DateUpdated")) {
	             tempBarcodeItem.DateUpdated = DateUtils.getDateFromString(builder.toString());
	         } 

	      }

	      /**
	       * A single text node may arrive over several calls, so the chunks are appended rather
	       * than assigned.
	       */
	      public void characters(char[] ch, int start, int length)
	              throws SAXException {

	          // Only the slice that begins at start and runs for length characters belongs to this
	          // call.
	          String chars = (new String(ch).substring(start, start + length));

	          builder.append(chars);
	      }
	 
	   }
}
