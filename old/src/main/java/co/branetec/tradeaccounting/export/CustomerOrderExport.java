/*
 * Builds the customer order output in two forms: an HTML document made from string-resource
 * templates whose {Placeholder} tokens are filled in, and a printer text made of pf formatting
 * codes, with each line ending in a {br} token. writeHeader, writeBody and writeFooter each fill
 * one template and write it to the given writer. They read the order from the inherited myDocument
 * field, which getPrintString sets itself. Both paths stop with SettingsNotConfiguredException
 * when the company name or address preference is null. Values put into templates are escaped
 * because replaceAll treats "$" and "\" in a replacement as special.
 */
package co.branetec.tradeaccounting.export;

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
		// The name is "CO_" plus the current time down to the millisecond, then the extension, so
		// two calls in the same millisecond give the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS");
		return "CO_" + df.format(new Date()) + getExtension();
	}

	@Override
	protected void writeXML(BufferedWriter bw) throws IOException,
			PackageManager.NameNotFoundException {

	}

	@Override
	protected void writeHeader(BufferedWriter bw) throws IOException,
			PackageManager.NameNotFoundException, SettingsNotConfiguredException {
		// Each replaceAll swaps one {Token} in the resource template. The values go through
		// Matcher.quoteReplacement so that a "$" or "\" in a company or customer field is written
		// as is and not read as a group reference.
		String header = context.getString(R.string.htmlCustomerOrderHeader);
		String companyName = TAPreferences.getCompanyName(context);
		// Only name and address are required here. The messages are plain keys, while
		// getPrintString uses localized resource strings.
		if (companyName == null)
			throw new SettingsNotConfiguredException("CompanyNameIsEmpty");
		header = header.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(companyName));
		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null)
			throw new SettingsNotConfiguredException("CompanyAddressIsEmpty");
		header = header.replaceAll("\\{CompanyAddress\\}", Matcher.quoteReplacement(companyAddress));
		// City/state/zip and phone are not null-checked before they are quoted.
		String companyCityStateZip = TAPreferences.getCityStateZip(context);
		header = header.replaceAll("\\{CompanyCityStateZip\\}",
				Matcher.quoteReplacement(companyCityStateZip));
		String companyPhone = TAPreferences.getCompanyPhone(context);
		header = header.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(companyPhone));

		header = header.replaceAll("\\{DocumentNumber\\}",
				Matcher.quoteReplacement(myDocument.DocumentNumber));
		header = header.replaceAll("\\{DateOfApprove\\}",
				DateUtils.getShortDateStr(context, myDocument.DateOfApprove));
		header = header.replaceAll("\\{Customer\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Name));
		header = header.replaceAll("\\{CustomerAddress\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Address == null ? "" : myDocument.getContractorItem().Address));
		// The three parts are joined with single spaces and each null becomes "", with no
		// trimming. City null, state "S" and zip "Z" give " S Z", and all three null give two
		// spaces.
		header = header.replaceAll("\\{CustomerCityStateZip\\}", Matcher.quoteReplacement(
				new StringBuilder().append(myDocument.getContractorItem().City == null ? "" : myDocument.getContractorItem().City)
				.append(" ").append(myDocument.getContractorItem().CountryState == null ? "" : myDocument.getContractorItem().CountryState).append(" ").
				append(myDocument.getContractorItem().Zip == null ? "" : myDocument.getContractorItem().Zip).toString()));
		header = header.replaceAll("\\{CustomerPhone\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Telephone == null ? "" : myDocument.getContractorItem().Telephone));
		bw.write(header);
	}

	@Override
	protected void writeBody(BufferedWriter bw) throws IOException {
		String detailHeader = context
				.getString(R.string.htmlSalesInvoiceDetailHeader);
		String detailRowTemplate = context
				.getString(R.string.htmlSalesInvoiceDetailRow);
		String detailRow = "";
		CustomerOrder customerOrder = (CustomerOrder)myDocument;
		for (DocumentDetail dd : customerOrder.detail) {
			// Each detail line gets a fresh copy of the row template, and the filled rows are
			// joined in detail order.
			String currentRow = detailRowTemplate;
			currentRow = currentRow.replaceAll("\\{Quantity\\}", Utils.NumberFormat(dd.getQuantity()));
			currentRow = currentRow.replaceAll("\\{Good Item Name\\}", Matcher.quoteReplacement(dd.getGoodItem().Name));
			String salePriceFormatted = dd.getSalePriceFormatted();			
			// If the price substitution throws, a warning is logged and this row keeps its {Sale
			// Price} token, while the rest of the row is still filled.
			try {				
				// Each "$" becomes "\$" so that this replaceAll writes a literal dollar sign.
				String strPrice = salePriceFormatted.replaceAll("\\$", "\\\\\\$");
				currentRow = currentRow.replaceAll("\\{Sale Price\\}", strPrice);
			} catch (Exception e) {
				Log.w("Error", e.toString());
			}			
			currentRow = currentRow.replaceAll("\\{Sale Amount\\}",
					dd.getSaleAmountFormatted().replaceAll("\\$", "\\\\\\$"));
			detailRow += currentRow;
		}
		// The row-level replaceAll calls used up the earlier escaping, so the joined rows hold
		// plain "$" and "\" again. They are escaped once more because they become the replacement
		// for {DetailRow}.
		detailRow = Matcher.quoteReplacement(detailRow);
		// An order with no detail lines puts an empty string in place of {DetailRow}.
		detailHeader = detailHeader.replaceAll("\\{DetailRow\\}", detailRow);
		bw.write(detailHeader);
	}

	@Override
	protected void writeFooter(BufferedWriter bw) throws IOException {
		String bottomLine = context
				.getString(R.string.htmlSalesInvoiceBottomLine);
		CustomerOrder customerOrder = (CustomerOrder)myDocument;
		// The totals use the same "$" to "\$" escaping, and the tax rate turns each "%" into "\%",
		// which replaceAll writes back as a plain "%".
		bottomLine = bottomLine.replaceAll("\\{SaleAmount\\}", customerOrder.getSaleAmountFormatted().replaceAll("\\$", "\\\\\\$"));
		bottomLine = bottomLine.replaceAll("\\{TaxRate\\}", customerOrder.getTaxRateFormatted().replaceAll("\\%", "\\\\\\%"));
		bottomLine = bottomLine.replaceAll("\\{TaxAmount\\}", customerOrder.getTaxAmountFormatted().replaceAll("\\$", "\\\\\\$"));
		bottomLine = bottomLine.replaceAll("\\{TotalAmount\\}", customerOrder.getAmountFormatted().replaceAll("\\$", "\\\\\\$"));
		String commentBlock = context.getString(R.string.htmlSalesInvoiceCommentBlock);
		// A null or empty SupportingDocument drops the whole comment block, so {CommentBlock}
		// below is replaced by nothing.
		if (customerOrder.SupportingDocument != null && !customerOrder.SupportingDocument.equalsIgnoreCase("")) {
			commentBlock = commentBlock.replaceAll("\\{Comment\\}", customerOrder.SupportingDocument.replaceAll("\\$", "\\\\\\$").replaceAll("\\%", "\\\\\\%"));
		} else {
			commentBlock = "";
		}
		// Filling {Comment} used up the escaping done above, so the finished block is escaped
		// again before it becomes the replacement for {CommentBlock}.
		bottomLine = bottomLine.replaceAll("\\{CommentBlock\\}", commentBlock.replaceAll("\\$", "\\\\\\$").replaceAll("\\%", "\\\\\\%"));
		
		bw.write(bottomLine);

	}

	@Override
	public String getPrintString(Document document) throws DocumentNotApprovedException, SettingsNotConfiguredException {
		// The argument is kept in myDocument, the field the write methods also read.
		myDocument = document;
		// Check document status;
		if (myDocument.Status == 8) {
			// A document whose Status is 8 is refused before any text is built.
			throw new DocumentNotApprovedException(
					context.getString(R.string.msgCantPrintNotApproved));
		}
		StringBuffer sb = new StringBuffer();
		
		// The same two settings checks as in writeHeader, but the messages come from string
		// resources.
		String companyName = TAPreferences.getCompanyName(context);
		if (companyName == null)
			throw new SettingsNotConfiguredException(
					context.getString(R.string.msgCompanyNameIsEmpty));
		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null)
			throw new SettingsNotConfiguredException(
					context.getString(R.string.msgCompanyAddressIsEmpty));
		
		// Add title: "Customer order " + Document Number

		sb.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.titleCustomerOrder) + " " + pf.boldText +
				document.DocumentNumber + "{br}");
		
		// Company name
		
		sb.append(pf.reset + pf.left + pf.boldText + companyName + "{br}");

		// Date of approve
		sb.append(pf.reset + pf.left + pf.smallText
				+ context.getString(R.string.txtDateApprove) + " "
				+ DateUtils.getShortDateStr(context, myDocument.DateOfApprove)
				+ "{br}");

		// Company Address
		sb.append(pf.reset + pf.left + pf.smallText + companyAddress + "{br}");
		
		// City, State Zip
		String companyCityStateZip = TAPreferences.getCityStateZip(context);
		// City/state/zip and phone are not checked; a null value is appended by string
		// concatenation as the text "null".
		sb.append(pf.reset + pf.left + pf.smallText + companyCityStateZip + "{br}");
		
		// Company Phone
		String companyPhone = TAPreferences.getCompanyPhone(context);
		sb.append(pf.reset + pf.left + pf.smallText + companyPhone + "{br}");
		
		// "Customer"
		sb.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.txtCustomer) + "{br}");
		
		// Customer name
		sb.append(pf.reset + pf.left + pf.boldText + myDocument.getContractorItem().Name + "{br}");
		
		// Customer address
		if (myDocument.getContractorItem().Address != null && !myDocument.getContractorItem().Address.trim().equals("")) {
			sb.append(pf.reset + pf.left + pf.smallText + myDocument.getContractorItem().Address + "{br}");
		}
		
		// City State Zip
		String CSZ = "";
		// Each part is added only when it is non-null and its trimmed text is not the word "null".
		// State and zip are each prefixed by a space, and the trim below removes a leading space
		// left when city is skipped.
		if (myDocument.getContractorItem().City != null && !myDocument.getContractorItem().City.trim().equals("null")) {
			CSZ = myDocument.getContractorItem().City;
		}
		if (myDocument.getContractorItem().CountryState != null && !myDocument.getContractorItem().CountryState.trim().equals("null")) {
			CSZ += " " + myDocument.getContractorItem().CountryState;
		}
		if (myDocument.getContractorItem().Zip != null && !myDocument.getContractorItem().Zip.trim().equals("null")) {
			CSZ += " " + myDocument.getContractorItem().Zip;
		}
		CSZ = CSZ.trim();
		if (!CSZ.equals("")) {
			sb.append(pf.reset + pf.left + pf.smallText + CSZ + "{br}");
		}
		
		// Phone
		if (myDocument.getContractorItem().Telephone != null && !myDocument.getContractorItem().Telephone.trim().equals("")) {
			sb.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.txtPhone) +  " " + myDocument.getContractorItem().Telephone + "{br}");
		}
				
		/* Printing Detail */
		String splitter = new String(new char[pf.sPrintWidth]).replace('\0','-');
		// A new char array is all '\0', so replacing '\0' gives a run of sPrintWidth copies of one
		// character, e.g. 32 dashes for a width of 32.
		String spaces = new String(new char[pf.sPrintWidth]).replace('\0',' ');
		String cutSplitter = new String(new char[pf.sPrintWidth]).replace('\0','=');
		sb.append(pf.reset + pf.center + pf.smallText + splitter + "{br}");
		CustomerOrder customerOrder = (CustomerOrder)myDocument;
		for (DocumentDetail dd : customerOrder.detail) {
			// The item name is split by width with a limit of 3, and each piece gets its own
			// left-aligned line.
			ArrayList<String> names = Utils.splitStrings(dd.getGoodItem().Name, pf.sPrintWidth, 3);
			// 1st string is always justified as left
			sb.append(pf.reset + pf.left + pf.smallText + names.get(0) + "{br}");
			for (int i=1; i<names.size(); i++) {
				sb.append(pf.reset + pf.left + pf.smallText + names.get(i) + "{br}");
			}
			
			// Second string
			String secondString = (Utils.NumberFormat(dd.getQuantity()) + " X " + dd.getSalePriceFormatted() + spaces).substring(0, pf.sPrintWidth - (" = " + dd.getSaleAmountFormatted()).length());
			// The "quantity X price" text was padded with spaces or cut to the width minus the
			// length of " = " plus the amount, so adding that suffix makes the line exactly
			// sPrintWidth. With width 32 and amount "$15.00" (6 chars), 23 characters are left for
			// "2 X $7.50" and its padding.
			secondString += " = " + dd.getSaleAmountFormatted();
			sb.append(pf.reset + pf.right + pf.smallText + secondString + "{br}");
			sb.append(pf.reset + pf.center + pf.smallText + splitter + "{br}");
		}
		// Each totals line pads or cuts its label to the width minus the value's length and then
		// adds the value, so the value ends at the right edge.
		String firstBottomLine = (context.getString(R.string.txtSaleAmount) + spaces).substring(0, pf.sPrintWidth - customerOrder.getSaleAmountFormatted().length());
		firstBottomLine += customerOrder.getSaleAmountFormatted();
		sb.append(pf.reset + pf.right + pf.smallText + firstBottomLine + "{br}");
		
		String taxRateBottomLine = (context.getString(R.string.txtTaxRate) + spaces).substring(0, pf.sPrintWidth - customerOrder.getTaxRateFormatted().length());
		taxRateBottomLine += customerOrder.getTaxRateFormatted();
		sb.append(pf.reset + pf.right + pf.smallText + taxRateBottomLine + "{br}");
		
		String taxAmountBottomLine = (context.getString(R.string.txtTaxAmount) + spaces).substring(0, pf.sPrintWidth - customerOrder.getTaxAmountFormatted().length());
		taxAmountBottomLine += customerOrder.getTaxAmountFormatted();
		sb.append(pf.reset + pf.right + pf.smallText + taxAmountBottomLine + "{br}");
		
		// The total line is sized to pf.bPrintWidth instead of sPrintWidth and printed in bold.
		String totalAmountBottomLine = (context.getString(R.string.txtTotalAmount) + spaces).substring(0, pf.bPrintWidth - customerOrder.getAmountFormatted().length());
		totalAmountBottomLine += customerOrder.getAmountFormatted();
		sb.append(pf.reset + pf.right + pf.boldText + totalAmountBottomLine + "{br}");

		// A row of "=" closes the printout.
		sb.append(pf.reset + pf.center + pf.smallText + cutSplitter + "{br}");
		return sb.toString();
	}

}
