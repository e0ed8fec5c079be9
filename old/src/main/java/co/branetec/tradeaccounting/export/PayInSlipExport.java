/*
 * Builds the pay-in slip output in two forms: an HTML page from a single resource template, filled
 * and written by writeHeader, and a printer text made by getPrintString from pf formatting codes
 * with {br} line ends. Both read the slip from the inherited myDocument field, which
 * getPrintString assigns itself. Both stop with SettingsNotConfiguredException when the company
 * name or address preference is null. The printed form lists company and payer details, then only
 * the total amount, with no detail lines.
 */
package co.branetec.tradeaccounting.export;

import android.content.Context;
import android.content.pm.PackageManager;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.PayInSlip;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class PayInSlipExport extends DocumentExport {

	public PayInSlipExport(Context context) {
		super(context);
	}

	@Override
	public String generateFilename() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS");
		// Same timestamp pattern as other exports, with the "PIS_" prefix.
		return "PIS_" + df.format(new Date()) + getExtension();
	}

	@Override
	protected void writeXML(BufferedWriter bw) throws IOException, 
			PackageManager.NameNotFoundException {				
	}

	@Override
	protected void writeHeader(BufferedWriter bw) throws IOException, 
			PackageManager.NameNotFoundException, SettingsNotConfiguredException {
		// Company and payer values go through Matcher.quoteReplacement, while amounts and comments
		// escape "$" as "\$" (and "%" as "\%") by hand. Either way, replaceAll writes them out
		// literally.
		String header = context.getString(R.string.htmlCashReceiptBody);
		String companyName = TAPreferences.getCompanyName(context);
		if (companyName == null)
			throw new SettingsNotConfiguredException("CompanyNameIsEmpty");
		header = header.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(companyName));
		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null) 
			throw new SettingsNotConfiguredException("CompanyAddressIsEmpty");
		header = header.replaceAll("\\{CompanyAddress\\}", Matcher.quoteReplacement(companyAddress));
		// City/state/zip and phone are passed on without a null check.
		String companyCityStateZip = TAPreferences.getCityStateZip(context);
		header = header.replaceAll("\\{CompanyCityStateZip\\}", Matcher.quoteReplacement(companyCityStateZip));
		String companyPhone = TAPreferences.getCompanyPhone(context);
		header = header.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(companyPhone));
		
		header = header.replaceAll("\\{DocumentNumber\\}", Matcher.quoteReplacement(myDocument.DocumentNumber));
		header = header.replaceAll("\\{DateOfApprove\\}", DateUtils.getShortDateStr(context, myDocument.DateOfApprove));
		header = header.replaceAll("\\{Customer\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Name));
		// The amount comes from the document's own formatter, not from a cast to PayInSlip as in
		// getPrintString.
		header = header.replaceAll("\\{Amount\\}", myDocument.getAmountFormatted().replaceAll("\\$", "\\\\\\$"));
		// A null or empty comment simply clears {Comment}.
		header = header.replaceAll("\\{Comment\\}", (myDocument.SupportingDocument == null ? "" : myDocument.SupportingDocument).replaceAll("\\$", "\\\\\\$").replaceAll("\\%", "\\\\\\%"));
		// {Saldo} is filled from the contractor, not from the slip, using the contractor's
		// formatted saldo.
		header = header.replaceAll("\\{Saldo\\}", myDocument.getContractorItem().getSaldoFormatted().replaceAll("\\$", "\\\\\\$"));
		bw.write(header);
	}

	@Override
	protected void writeBody(BufferedWriter bw) throws IOException {
	}

	@Override
	protected void writeFooter(BufferedWriter bw) throws IOException {
	}

	@Override
	public String getPrintString(Document document) throws DocumentNotApprovedException, SettingsNotConfiguredException {
		// Stored in the field that writeHeader reads as well.
		myDocument = document;
		// Check document status;
		if (myDocument.Status == 8) {
			// A document with Status 8 is refused before anything is built.
			throw new DocumentNotApprovedException(
					context.getString(R.string.msgCantPrintNotApproved));
		}
		StringBuffer sb = new StringBuffer();
		
		String companyName = TAPreferences.getCompanyName(context);
		if (companyName == null)
			throw new SettingsNotConfiguredException(
					context.getString(R.string.msgCompanyNameIsEmpty));
		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null)
			throw new SettingsNotConfiguredException(
					context.getString(R.string.msgCompanyAddressIsEmpty));
		
		// Add title: "Pay-in slip " + Document Number

		sb.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.titlePayInSlip) + " " + pf.boldText +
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
		// A null city/state/zip or phone value is appended as the text "null", because only name
		// and address are checked.
		sb.append(pf.reset + pf.left + pf.smallText + companyCityStateZip + "{br}");
		
		// Company Phone
		String companyPhone = TAPreferences.getCompanyPhone(context);
		sb.append(pf.reset + pf.left + pf.smallText + companyPhone + "{br}");
		
		// "Payer"
		sb.append(pf.reset + pf.left + pf.smallText + context.getString(R.string.txtPayer) + "{br}");
		
		// Payer name
		sb.append(pf.reset + pf.left + pf.boldText + myDocument.getContractorItem().Name + "{br}");
		
		// Payer address
		if (myDocument.getContractorItem().Address != null && !myDocument.getContractorItem().Address.trim().equals("")) {
			sb.append(pf.reset + pf.left + pf.smallText + myDocument.getContractorItem().Address + "{br}");
		}
		
		// City State Zip
		String CSZ = "";
		// A part is kept only if it is non-null and its trimmed text is not the word "null". The
		// trim below removes the leading space left when the city is skipped.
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
				
		/* Printing total amount */
		String splitter = new String(new char[pf.sPrintWidth]).replace('\0','-');
		// Filling a new char array of sPrintWidth '\0' characters yields a run of spaces, used to
		// pad labels; the other two runs are the dash and "=" rule lines.
		String spaces = new String(new char[pf.sPrintWidth]).replace('\0',' ');
		String cutSplitter = new String(new char[pf.sPrintWidth]).replace('\0','=');
		sb.append(pf.reset + pf.center + pf.smallText + splitter + "{br}");		
		PayInSlip payInSlip = (PayInSlip)myDocument;
		// The label is padded or cut to bPrintWidth minus the amount's length, so the amount ends
		// at the right edge. With a width of 24 and "$100.00" (7 chars), 17 characters remain for
		// the label.
		String totalAmountBottomLine = (context.getString(R.string.txtTotalAmount) + spaces).substring(0, pf.bPrintWidth - payInSlip.getAmountFormatted().length());
		totalAmountBottomLine += payInSlip.getAmountFormatted();
		sb.append(pf.reset + pf.right + pf.boldText + totalAmountBottomLine + "{br}");
		
		sb.append(pf.reset + pf.center + pf.smallText + cutSplitter + "{br}");
		return sb.toString();
	}

}
