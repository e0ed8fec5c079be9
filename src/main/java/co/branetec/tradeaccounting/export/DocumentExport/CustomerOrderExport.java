/*
 * Renders a customer order two ways: as an HTML page built by filling string-resource templates,
 * and as a printer string built from PrinterFormatter codes. writeHeader fills the company,
 * document and customer placeholders. writeBody repeats a detail-row template once per line item.
 * writeFooter adds the totals and an optional comment block, and each write method writes its
 * result to the given writer. getPrintString stores the document in myDocument, checks the status
 * and company settings, then appends fixed-width lines that each end in a {br} marker.
 */
package co.branetec.tradeaccounting.export.DocumentExport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

public class CustomerOrderExport extends DocumentExport {

	public CustomerOrderExport(Context context) {
		super(context);
	}

	@Override
	public String generateFilename() {
		// The file is named CO_ plus the current time to the millisecond in the pattern
		// yyyyMMdd_HHmmss_SSS, then the extension from getExtension; two calls in the same
		// millisecond give the same name.
		return "CO_"+ (new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS")).format(new Date()) + getExtension();
	}

	@Override
	protected void writeHeader(BufferedWriter output)
			throws IOException, PackageManager.NameNotFoundException,
			SettingsNotConfiguredException {
		// Extract html header
		String header = context.getString(R.string.htmlCustomerOrderHeader);

		//Insert Company name...
		String companyName = TAPreferences.getCompanyName(context);
		// A missing company name or address stops the export with SettingsNotConfiguredException;
		// city, state, zip and phone are filled in without this check.
		if (companyName == null) throw new SettingsNotConfiguredException("CompanyNameIsEmpty");
		// quoteReplacement keeps any $ or \ in the setting literal, since replaceAll would
		// otherwise read them as group references or escapes.
		header = header.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(companyName));

		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null) throw new SettingsNotConfiguredException("CompanyAddressIsEmpty");
		header = header.replaceAll("\\{CompanyAddress\\}", Matcher.quoteReplacement(companyAddress));

		String companycityStateZip = TAPreferences.getCityStateZip(context);		
		header = header.replaceAll("\\{CompanyCityStateZip\\}", Matcher.quoteReplacement(companycityStateZip));

		String telephone = TAPreferences.getCompanyPhone(context);		
		header = header.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(telephone));

		// Service information
		header = header.replaceAll("\\{DocumentNumber\\}", Matcher.quoteReplacement(myDocument.DocumentNumber));		
		header = header.replaceAll("\\{DateOfApprove\\}", DateUtils.getShortDateStr(context, myDocument.DateOfApprove) );

		//insert customer information
		header = header.replaceAll("\\{Customer\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Name));		
		// The customer address and phone go through orEmpty, so a null field is written as an
		// empty string.
		header = header.replaceAll("\\{CustomerAddress\\}", Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().Address))); 
		// The three fields are joined with single spaces as they are. An empty or null field
		// leaves a double space.
		header = header.replaceAll("\\{CustomerCityStateZip\\}", Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().City) +" "
				+ orEmpty(myDocument.getContractorItem().CountryState) + " " + orEmpty(myDocument.getContractorItem().Zip))); 
		header = header.replaceAll("\\{CustomerPhone\\}", Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().Telephone)));

		output.write(header);
	}

	@Override
	protected void writeBody(BufferedWriter output) throws IOException {
		// The detail table reuses the sales-invoice templates; the currency name has its $ escaped
		// because it is used as a replacement string.
		String body = context.getString(R.string.htmlSalesInvoiceDetailHeader) ;
		body = body.replaceAll("\\{Currency Name\\}", Utils.getMoneyName().replaceAll("\\$", "\\\\\\$") );

		String detailrow = context.getString(R.string.htmlSalesInvoiceDetailRow) ;
		String tablerows = "";
		// The cast needs a GoodsDocument. Each line item copies the row template and fills its
		// four placeholders.
		for ( DocumentDetail row: ((GoodsDocument) myDocument).detail) {
			String tempdetailrow = detailrow;
			tempdetailrow = tempdetailrow.replaceAll("\\{Quantity\\}", Utils.NumberFormat(row.getQuantity()) );
			tempdetailrow = tempdetailrow.replaceAll("\\{Good Item Name\\}", Matcher.quoteReplacement(row.getGoodItem().Name) );

			String saleprice = row.getSalePriceFormattedTwoChars();
			// If the price substitution throws, a warning is logged and this row keeps its {Sale
			// Price} placeholder, while its other fields are still filled.
			try { tempdetailrow = tempdetailrow.replaceAll("\\{Sale Price\\}", saleprice.replaceAll("\\$", "\\\\\\$")); }
			catch (Exception ex) { Log.w("Error", ex.toString()); }

			tempdetailrow = tempdetailrow.replaceAll("\\{Sale Amount\\}", row.getSaleAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$") );
			// Rows are joined with no separator, in the order of the detail list; an empty list
			// replaces {DetailRow} with an empty string.
			tablerows += tempdetailrow;
		} 
		// The row substitutions consumed the per-value escapes, so the rows hold plain $ and \ again.
		// They must be escaped once more before going into the body.
		tablerows =	Matcher.quoteReplacement(tablerows);
		body = body.replaceAll("\\{DetailRow\\}", tablerows);		
		output.write(body);
	}

	@Override
	protected void writeFooter(BufferedWriter output) throws IOException {
		String footer = context.getString(R.string.htmlSalesInvoiceBottomLine);
		// Each amount escapes $. The tax rate escapes % as \%, which the replacement writes back
		// as a plain %.
		footer = footer.replaceAll("\\{SaleAmount\\}", ((GoodsDocument) myDocument).getSaleAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));
		footer = footer.replaceAll("\\{TaxRate\\}", ((GoodsDocument) myDocument).getTaxRateFormatted().replaceAll("\\%", "\\\\\\%"));
		footer = footer.replaceAll("\\{TaxAmount\\}", ((GoodsDocument) myDocument).getTaxAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));
		footer = footer.replaceAll("\\{TotalAmount\\}", ((GoodsDocument) myDocument).getAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));

		String commentblock = context.getString(R.string.htmlSalesInvoiceCommentBlock);

		String comment = "";
		// A null or empty SupportingDocument leaves comment empty, so {CommentBlock} is removed
		// from the footer.
		if (myDocument.SupportingDocument != null && !myDocument.SupportingDocument.equalsIgnoreCase("")) {
			comment = commentblock;			
			comment = comment.replaceAll("\\{Comment\\}", myDocument.SupportingDocument.replaceAll("\\$", "\\\\\\$")
					.replaceAll("\\%", "\\\\\\%") );
		}
		// The filled block is escaped a second time because inserting it at {Comment} already
		// turned the first escapes back into plain characters, e.g. 5$ becomes 5\$, then 5$ in the
		// block, then 5\$ again before this replacement writes 5$.
		footer = footer.replaceAll("\\{CommentBlock\\}", comment.replaceAll("\\$", "\\\\\\$")
				.replaceAll("\\%", "\\\\\\%") );

		output.write(footer);
	}

	@Override
	protected void writeXML(BufferedWriter output) throws IOException,PackageManager.NameNotFoundException {

	}

	@Override
	public String getPrintString(Document document) throws DocumentNotApprovedException, SettingsNotConfiguredException  {
		// The document is kept in myDocument, which the later steps and the cast below read.
		this.myDocument = document;
		// Status 8 refuses printing.
		if (this.myDocument.Status == 8)
			throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));

		StringBuffer pbody = new StringBuffer();

		String companyName = TAPreferences.getCompanyName(context);
		if (companyName == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));

		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));

		// The title and the document number share one line, because only the number ends with
		// {br}.
		pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.titleCustomerOrder)+" ");
		pbody.append(pf.boldText+document.DocumentNumber+"{br}");	
		pbody.append(pf.reset + pf.left+pf.boldText+companyName+"{br}");
		pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.txtDateApprove)+" "+ DateUtils.getShortDateStr(context, this.myDocument.DateOfApprove)+"{br}");
		pbody.append(pf.reset + pf.left+pf.smallText+companyAddress+"{br}");

		String companycityStateZip = TAPreferences.getCityStateZip(context);
		pbody.append(pf.reset + pf.left+pf.smallText+companycityStateZip+"{br}");

		String telephone = TAPreferences.getCompanyPhone(context);
		pbody.append(pf.reset + pf.left+pf.smallText+telephone+"{br}");
		pbody.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.txtCustomer)+"{br}");

		pbody.append(pf.reset + pf.left+pf.boldText+this.myDocument.getContractorItem().Name+"{br}");

		// Contractor address
		if (this.myDocument.getContractorItem().Address != null && !this.myDocument.getContractorItem().Address.trim().equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+this.myDocument.getContractorItem().Address+"{br}");
		}
		// City, state and zip are each skipped when null or when their trimmed text is the word
		// null, then joined with spaces and trimmed. An empty middle field still leaves two
		// spaces: city A, an empty state and zip Z give A  Z. A fully empty result prints no line.
		String customerCityStateZip = "";
		if (this.myDocument.getContractorItem().City != null && !this.myDocument.getContractorItem().City.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + this.myDocument.getContractorItem().City;
		}
		if (this.myDocument.getContractorItem().CountryState != null && !this.myDocument.getContractorItem().CountryState.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + " " + this.myDocument.getContractorItem().CountryState;
		}
		if (this.myDocument.getContractorItem().Zip != null && !this.myDocument.getContractorItem().Zip.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + " " + this.myDocument.getContractorItem().Zip;
		}
		customerCityStateZip = customerCityStateZip.trim();
		if (!customerCityStateZip.equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+customerCityStateZip+"{br}");
		}
		if (this.myDocument.getContractorItem().Telephone != null && !this.myDocument.getContractorItem().Telephone.trim().equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.txtPhone)+" "+this.myDocument.getContractorItem().Telephone+"{br}");
		}

		// The rule, padding and double-rule strings are each exactly sPrintWidth characters long,
		// built by filling char arrays.
		char[] dashes = new char[pf.sPrintWidth];
		java.util.Arrays.fill(dashes, '-');
		String line = new String(dashes);

		char[] blanks = new char[pf.sPrintWidth];
		java.util.Arrays.fill(blanks, ' ');
		String spaces = new String(blanks);

		char[] equalSigns = new char[pf.sPrintWidth];
		java.util.Arrays.fill(equalSigns, '=');
		String doubleline = new String(equalSigns);

		pbody.append(pf.reset+pf.center+pf.smallText+line+"{br}");
		//Iterate through detail...
		CustomerOrder doc = (CustomerOrder) myDocument;
		for (DocumentDetail docrow: doc.detail){
			// Utils.splitStrings splits the item name for the print width. The first piece must
			// exist, and each piece goes on its own line.
			ArrayList<String> list = Utils.splitStrings(docrow.getGoodItem().Name, pf.sPrintWidth, 3);
			pbody.append(pf.reset + pf.left+pf.smallText+list.get(0)+"{br}");
			for (int i=1;i<list.size();i++){
				pbody.append(pf.reset + pf.left+pf.smallText+list.get(i)+"{br}");
			}

			// Right-aligns the amount: the left part is padded with spaces, cut to the width minus
			// the tail length, and the tail is appended, so the line is exactly sPrintWidth wide.
			// With width 32, left part 2 X $5.00 and tail  = $10.00 (9 characters), the cut keeps
			// 23 characters. A long left part is cut off; a tail longer than the width makes
			// substring throw.
			String rowstr = Utils.NumberFormat(docrow.getQuantity()) +" X "+ docrow.getSalePriceWithMoneName() + spaces;
			rowstr = rowstr.substring(0, pf.sPrintWidth - (" = "+ docrow.getSaleAmountWithMoneyName()).length());
			rowstr += " = "+ docrow.getSaleAmountWithMoneyName();

			pbody.append(pf.reset + pf.right+pf.smallText+rowstr+"{br}");

			pbody.append(pf.reset+pf.center+pf.smallText+line+"{br}");
		}

		String txtSaleAmount = context.getString(R.string.txtSaleAmount);

		// The total lines use the same pad, cut and append steps, with the label on the left.
		txtSaleAmount += spaces;
		txtSaleAmount = txtSaleAmount.substring(0, pf.sPrintWidth - doc.getSaleAmountWithMoneyName().length()); 
		txtSaleAmount += doc.getSaleAmountWithMoneyName();
		pbody.append(pf.reset + pf.right+pf.smallText+txtSaleAmount+"{br}");

		String txtTaxRate = context.getString(R.string.txtTaxRate);

		txtTaxRate += spaces;
		txtTaxRate = txtTaxRate.substring(0, pf.sPrintWidth - doc.getTaxRateFormatted().length()); 
		txtTaxRate += doc.getTaxRateFormatted();
		pbody.append(pf.reset + pf.right+pf.smallText+txtTaxRate+"{br}");

		String txtTaxAmount = context.getString(R.string.txtTaxAmount);

		txtTaxAmount += spaces;
		txtTaxAmount = txtTaxAmount.substring(0, pf.sPrintWidth - doc.getTaxAmountWithMoneyName().length()); 
		txtTaxAmount += doc.getTaxAmountWithMoneyName();
		pbody.append(pf.reset + pf.right+pf.smallText+txtTaxAmount+"{br}");

		String txtTotalAmount = context.getString(R.string.txtTotalAmount);

		txtTotalAmount += spaces;
		// The bold total is cut against bPrintWidth, not sPrintWidth. The label length plus
		// sPrintWidth must reach bPrintWidth minus the amount length, or substring throws.
		txtTotalAmount = txtTotalAmount.substring(0, pf.bPrintWidth - doc.getAmountWithMoneyName().length()); 
		txtTotalAmount += doc.getAmountWithMoneyName();
		pbody.append(pf.reset + pf.right+pf.boldText+txtTotalAmount+"{br}");
		pbody.append(pf.reset+pf.center+pf.smallText+doubleline+"{br}");

		return pbody.toString();
	}
}
