/*
 * Renders a pay-in slip as HTML and as a printer string. The whole HTML page comes from one
 * cash-receipt template that writeHeader fills with company, document, payer, amount, comment and
 * saldo values; writeBody, writeFooter and writeXML write nothing. getPrintString stores the
 * document, checks the status and company settings, then appends the company and payer lines, a
 * rule, the right-aligned bold total and a double rule.
 */
package co.branetec.tradeaccounting.export.DocumentExport;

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

public class PayInSlipExport extends DocumentExport{

	public PayInSlipExport(Context context) {
		super(context);
	}

	@Override
	public String generateFilename() {
		// The file is named PIS_ plus the current time to the millisecond, then the extension.
		return "PIS_"+ (new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS")).format(new Date()) + getExtension();
	}

	@Override
	protected void writeHeader(BufferedWriter output) throws IOException,
			PackageManager.NameNotFoundException, SettingsNotConfiguredException {

		String body = context.getString(R.string.htmlCashReceiptBody);

		//Insert Company name...
		String companyName = TAPreferences.getCompanyName(context);
		// Only the company name and address are checked; a missing one stops the export with
		// SettingsNotConfiguredException.
		if (companyName == null) throw new SettingsNotConfiguredException("CompanyNameIsEmpty");
		// quoteReplacement keeps any $ and \ in the settings and names literal in the output.
		body = body.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(companyName));

		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null) throw new SettingsNotConfiguredException("CompanyAddressIsEmpty");
		body = body.replaceAll("\\{CompanyAddress\\}", Matcher.quoteReplacement(companyAddress));

		String companycityStateZip = TAPreferences.getCityStateZip(context);		
		body = body.replaceAll("\\{CompanyCityStateZip\\}", Matcher.quoteReplacement(companycityStateZip));

		String telephone = TAPreferences.getCompanyPhone(context);		
		body = body.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(telephone));

		// Service information
		body = body.replaceAll("\\{DocumentNumber\\}", Matcher.quoteReplacement(myDocument.DocumentNumber));		
		body = body.replaceAll("\\{DateOfApprove\\}", DateUtils.getShortDateStr(context, myDocument.DateOfApprove) );

		//insert payer information		
		body = body.replaceAll("\\{Customer\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Name)); 

		//insert payment information		
		body = body.replaceAll("\\{Amount\\}", myDocument.getAmountWithMoneyName().replaceAll("\\$", "\\\\\\$")); 
		// A null SupportingDocument is written as empty. $ is escaped because replaceAll reads it
		// as a group reference. % becomes \%, which the replacement yields as a plain %.
		body = body.replaceAll("\\{Comment\\}", orEmpty(myDocument.SupportingDocument).replaceAll("\\$", "\\\\\\$")
				.replaceAll("\\%", "\\\\\\%")); 

		// The contractor's getSaldoFormatted text fills {Saldo}, with $ escaped the same way.
		body = body.replaceAll("\\{Saldo\\}", myDocument.getContractorItem().getSaldoFormatted().replaceAll("\\$", "\\\\\\$"));

		// The filled template is the complete page, since the other write methods are empty.
		output.write(body);
	}

	@Override
	protected void writeBody(BufferedWriter output) throws IOException {

	}

	@Override
	protected void writeFooter(BufferedWriter output) throws IOException {}

	@Override
	protected void writeXML(BufferedWriter output) throws IOException,
	PackageManager.NameNotFoundException {}

	@Override
	public String getPrintString(Document document)
			throws DocumentNotApprovedException, SettingsNotConfiguredException {
		this.myDocument = document;
		// Status 8 refuses printing.
		if (this.myDocument.Status == 8)
			throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));
		StringBuffer pbody = new StringBuffer();

		String companyName = TAPreferences.getCompanyName(context);
		// These are the same checks as in the HTML header, but the message comes from string
		// resources.
		if (companyName == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));

		String companyAddress = TAPreferences.getCompanyAddress(context);
		if (companyAddress == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));

		// The title and the number share one line, because only the number ends with {br}.
		pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.titlePayInSlip)+" ");
		pbody.append(pf.boldText+document.DocumentNumber+"{br}");
		pbody.append(pf.reset + pf.left+pf.boldText+companyName+"{br}");
		pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.txtDateApprove)+" "+ DateUtils.getShortDateStr(context, this.myDocument.DateOfApprove)+"{br}");
		pbody.append(pf.reset + pf.left+pf.smallText+companyAddress+"{br}");

		String companycityStateZip = TAPreferences.getCityStateZip(context);
		pbody.append(pf.reset + pf.left+pf.smallText+companycityStateZip+"{br}");

		String telephone = TAPreferences.getCompanyPhone(context);
		pbody.append(pf.reset + pf.left+pf.smallText+telephone+"{br}");
		pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.txtPayer)+"{br}");
		pbody.append(pf.reset + pf.left+pf.boldText+myDocument.getContractorItem().Name+"{br}");

		// Contractor address
		if (myDocument.getContractorItem().Address != null && !myDocument.getContractorItem().Address.trim().equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+myDocument.getContractorItem().Address+"{br}");
		}
		// City, state and zip each drop out when null or when their trimmed text is the word null.
		// The rest are joined with spaces and trimmed, and an empty result prints no line.
		String customerCityStateZip = "";
		if (myDocument.getContractorItem().City != null && !myDocument.getContractorItem().City.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + myDocument.getContractorItem().City;
		}
		if (myDocument.getContractorItem().CountryState != null && !myDocument.getContractorItem().CountryState.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + " " + myDocument.getContractorItem().CountryState;
		}
		if (myDocument.getContractorItem().Zip != null && !myDocument.getContractorItem().Zip.trim().equals("null")) {
			customerCityStateZip = customerCityStateZip + " " + myDocument.getContractorItem().Zip;
		}
		customerCityStateZip = customerCityStateZip.trim();
		if (!customerCityStateZip.equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+customerCityStateZip+"{br}");
		}
		if (myDocument.getContractorItem().Telephone != null && !myDocument.getContractorItem().Telephone.trim().equals("")) {
			pbody.append(pf.reset + pf.left+pf.smallText+context.getString(R.string.txtPhone)+" "+myDocument.getContractorItem().Telephone+"{br}");
		}

		//Line here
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
		// The document must be a PayInSlip; any other document type throws ClassCastException
		// here.
		PayInSlip doc = (PayInSlip) myDocument;

		String txtTotalAmount = context.getString(R.string.txtTotalAmount);

		// Pads the label with spaces, cuts it to bPrintWidth minus the amount length and appends
		// the amount, so the bold total is right-aligned to bPrintWidth characters. With
		// bPrintWidth 24 and an amount of $100.00 (7 characters), the label part keeps 17. The cut
		// end must not pass the label length plus sPrintWidth, or substring throws.
		txtTotalAmount += spaces;
		txtTotalAmount = txtTotalAmount.substring(0, pf.bPrintWidth - doc.getAmountWithMoneyName().length()); 
		txtTotalAmount += doc.getAmountWithMoneyName();
		pbody.append(pf.reset + pf.right+pf.boldText+txtTotalAmount+"{br}");
		pbody.append(pf.reset+pf.center+pf.smallText+doubleline+"{br}");

		return pbody.toString();
	}
}
