/*
 * Renders one sales invoice in two forms. The first is a file built from string-resource
 * templates, whose {Name} tokens are filled by writeHeader, writeBody and writeFooter in turn. The
 * second is a printable text receipt built by getPrintString. Every method reads the inherited
 * myDocument field. getPrintString assigns it itself, while the write methods rely on it having
 * been set beforehand and cast it to SalesInvoice. Company name and address come from
 * TAPreferences, and a null value for either stops the output with SettingsNotConfiguredException.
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
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.SalesInvoice;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

public class SalesInvoiceExport extends DocumentExport {
    public SalesInvoiceExport(Context context){
        super(context);
    }

    @Override
    public String generateFilename(){
        // The name is "SI_", then an eight-digit date, an underscore, a six-digit time, an
        // underscore, three-digit milliseconds and the extension, so two calls within the same
        // millisecond return the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS");
        Date d = new Date();
        String strDate = sdf.format(d);
        return "SI_" + strDate + getExtension();
    }

    @Override
    protected void writeHeader(BufferedWriter writer) throws IOException, PackageManager.NameNotFoundException, SettingsNotConfiguredException{
        String sHeader = context.getString(R.string.htmlSalesInvoiceHeader);
        String sName = TAPreferences.getCompanyName(context);
        if (sName == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));
        // replaceAll reads "$" and "\" in a replacement as group references and escapes, so
        // quoteReplacement keeps them literal; a name containing "$1" is inserted as typed.
        sHeader = sHeader.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(sName));
        String sAddress = TAPreferences.getCompanyAddress(context);
        if (sAddress == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));
        sHeader = sHeader.replaceAll("\\{CompanyAddress\\}", Matcher.quoteReplacement(sAddress));
        sHeader = sHeader.replaceAll("\\{CompanyCityStateZip\\}", Matcher.quoteReplacement(TAPreferences.getCityStateZip(context)));
        sHeader = sHeader.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(TAPreferences.getCompanyPhone(context)));
        sHeader = sHeader.replaceAll("\\{DocumentNumber\\}",Matcher.quoteReplacement(myDocument.DocumentNumber));
        sHeader = sHeader.replaceAll("\\{DateOfApprove\\}", DateUtils.getShortDateStr(context, myDocument.DateOfApprove));
        sHeader = sHeader.replaceAll("\\{Customer\\}",Matcher.quoteReplacement(myDocument.getContractorItem().Name));
        // A customer field that is null is left empty, as the printed version leaves it out.
        sHeader = sHeader.replaceAll("\\{CustomerAddress\\}",Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().Address)));
        // The three parts are joined with single spaces after orEmpty, so a null middle part
        // leaves a double space, e.g. City "X", CountryState null, Zip "1" gives "X  1".
        sHeader = sHeader.replaceAll("\\{CustomerCityStateZip\\}",Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().City) + " "
                + orEmpty(myDocument.getContractorItem().CountryState) + " " + orEmpty(myDocument.getContractorItem().Zip)));
        sHeader = sHeader.replaceAll("\\{CustomerPhone\\}",Matcher.quoteReplacement(orEmpty(myDocument.getContractorItem().Telephone)));
        writer.write(sHeader);
    }

    @Override
    protected void writeBody(BufferedWriter writer) throws  IOException{
        String sBody = context.getString(R.string.htmlSalesInvoiceDetailHeader);
        // "\\$" matches a dollar sign and "\\\\\\$" replaces it with backslash-dollar, which the
        // outer replaceAll then inserts as a plain "$"; without this a money name containing "$"
        // would be read as a group reference.
        sBody = sBody.replaceAll("\\{Currency Name\\}", Utils.getMoneyName().replaceAll("\\$", "\\\\\\$"));

        String sRow = context.getString(R.string.htmlSalesInvoiceDetailRow);
        // Each row is filled from an unchanged copy of the row template and appended here, then
        // the whole text goes into {DetailRow} in one step; an empty detail list leaves
        // {DetailRow} empty.
        String sRowsAll = "";
        for (DocumentDetail detail : ((SalesInvoice)myDocument).detail) {
            String sRowData = sRow.replaceAll("\\{Quantity\\}", Utils.NumberFormat(detail.getQuantity()));
            sRowData = sRowData.replaceAll("\\{Good Item Name\\}", Matcher.quoteReplacement(detail.getGoodItem().Name));
            String sSalePrice = detail.getSalePriceFormattedTwoChars();
            // Only the price substitution is guarded: if it throws, a warning is logged and that
            // row keeps its literal {Sale Price} token while the other columns are still filled.
            try {
                sRowData = sRowData.replaceAll("\\{Sale Price\\}", sSalePrice.replaceAll("\\$", "\\\\\\$"));
            } catch (Exception e){
                Log.w("Error", e.toString());
            }
            sRowData = sRowData.replaceAll("\\{Sale Amount\\}", detail.getSaleAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));
            sRowsAll += sRowData;
        }
        // The rows already hold literal "$" characters from the prices, so quoteReplacement is
        // needed again to stop them being read as group references here.
        sBody = sBody.replaceAll("\\{DetailRow\\}", Matcher.quoteReplacement(sRowsAll));
        writer.write(sBody);
    }

    @Override
    protected void writeFooter(BufferedWriter writer) throws  IOException{
        String sFooter = context.getString(R.string.htmlSalesInvoiceBottomLine);

        SalesInvoice inv = (SalesInvoice)myDocument;

        sFooter = sFooter.replaceAll("\\{SaleAmount\\}", inv.getSaleAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));
        // The backslash before "%" only makes replaceAll emit the percent sign literally; the rate
        // text appears unchanged.
        sFooter = sFooter.replaceAll("\\{TaxRate\\}", inv.getTaxRateFormatted().replaceAll("\\%", "\\\\\\%"));
        sFooter = sFooter.replaceAll("\\{TaxAmount\\}", inv.getTaxAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));
        sFooter = sFooter.replaceAll("\\{TotalAmount\\}", inv.getAmountFormattedTwoChars().replaceAll("\\$", "\\\\\\$"));

        String sCommentBlock = context.getString(R.string.htmlSalesInvoiceCommentBlock);

        String sComment = "";
        // The comment block template is used only when SupportingDocument is non-null and
        // non-empty; otherwise sComment stays "" and {CommentBlock} is removed.
        if (inv.SupportingDocument != null && !inv.SupportingDocument.equalsIgnoreCase("")) {
            sComment = sCommentBlock.replaceAll("\\{Comment\\}", inv.SupportingDocument.replaceAll("\\$", "\\\\\\$").replaceAll("\\%", "\\\\\\%"));
        }
        // The escaping is needed twice. "Pay $5" becomes "Pay \$5" for the first replaceAll, comes
        // out as "Pay $5" inside the block, and is escaped again here so that the second
        // replacement into the footer keeps the "$".
        sComment = sComment.replaceAll("\\$", "\\\\\\$").replaceAll("\\%", "\\\\\\%");
        sFooter = sFooter.replaceAll("\\{CommentBlock\\}", sComment);

        writer.write(sFooter);
    }

    @Override
    protected void writeXML(BufferedWriter writer) throws IOException, PackageManager.NameNotFoundException{

    }

    @Override
    public String getPrintString(Document document) throws DocumentNotApprovedException, SettingsNotConfiguredException{
        // myDocument is assigned before the status check, so a rejected document still stays in
        // the field afterwards.
        myDocument = document;
        if (myDocument.Status == 8){
            throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));
        }
        StringBuffer sbReport = new StringBuffer();

        String sName = TAPreferences.getCompanyName(context);
        if (sName == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));
        String sCompanyAddress = TAPreferences.getCompanyAddress(context);
        if (sCompanyAddress == null) throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));

        // Each printed line is one append that starts with pf.reset followed by alignment and size
        // codes, and ends with the literal token "{br}".
        sbReport.append(pf.reset+pf.left+pf.smallText+context.getString(R.string.titleSalesInvoice)+" "+pf.boldText+document.DocumentNumber+"{br}");
        sbReport.append(pf.reset+pf.left+pf.boldText+sName+"{br}");
        sbReport.append(pf.reset+pf.left+pf.smallText+context.getString(R.string.txtDateApprove)+" "+DateUtils.getShortDateStr(context, myDocument.DateOfApprove)+"{br}");
        sbReport.append(pf.reset+pf.left+pf.smallText+sCompanyAddress+"{br}");
        String sCityStateZip = TAPreferences.getCityStateZip(context);
        sbReport.append(pf.reset+pf.left+pf.smallText+sCityStateZip+"{br}");
        String sCompanyPhone = TAPreferences.getCompanyPhone(context);
        sbReport.append(pf.reset+pf.left+pf.smallText+sCompanyPhone+"{br}");
        sbReport.append(pf.reset+pf.left+pf.smallText+context.getString(R.string.txtCustomer)+"{br}");

        sbReport.append(pf.reset+pf.left+pf.boldText+myDocument.getContractorItem().Name+"{br}");
        // Customer address and phone are printed only when they are non-null and not blank after
        // trimming.
        if(myDocument.getContractorItem().Address!=null&&!myDocument.getContractorItem().Address.trim().equals(""))
            sbReport.append(pf.reset+pf.left+pf.smallText+myDocument.getContractorItem().Address+"{br}");
        String sCustomerCityStateZip="";
        // City, state and zip are skipped when null or when their trimmed text equals the word
        // "null". The survivors are space-joined and trimmed, e.g. City null, State "S", Zip "1"
        // gives " S 1", then "S 1".
        if(myDocument.getContractorItem().City!=null&&!myDocument.getContractorItem().City.trim().equals("null"))
            sCustomerCityStateZip=myDocument.getContractorItem().City;
        if(myDocument.getContractorItem().CountryState!=null&&!myDocument.getContractorItem().CountryState.trim().equals("null"))
            sCustomerCityStateZip+=" "+myDocument.getContractorItem().CountryState;
        if(myDocument.getContractorItem().Zip!=null&&!myDocument.getContractorItem().Zip.trim().equals("null"))
            sCustomerCityStateZip+=" "+myDocument.getContractorItem().Zip;
        sCustomerCityStateZip=sCustomerCityStateZip.trim();
        if(!sCustomerCityStateZip.equals(""))
            sbReport.append(pf.reset+pf.left+pf.smallText+sCustomerCityStateZip+"{br}");
        if(myDocument.getContractorItem().Telephone!=null&&!myDocument.getContractorItem().Telephone.trim().equals(""))
            sbReport.append(pf.reset+pf.left+pf.smallText+context.getString(R.string.txtPhone)+" "+myDocument.getContractorItem().Telephone+"{br}");

        // new char[n] holds n '\0' characters, and replacing them gives a run of exactly
        // pf.sPrintWidth dashes, spaces or equals signs.
        final String sSeparatorLine=new String(new char[pf.sPrintWidth]).replace('\0','-');
        final String sEmptyLine=new String(new char[pf.sPrintWidth]).replace('\0',' ');
        final String sDoubleSeparatorLine=new String(new char[pf.sPrintWidth]).replace('\0','=');

        sbReport.append(pf.reset+pf.center+pf.smallText+sSeparatorLine+"{br}");

        SalesInvoice salesInvoice = (SalesInvoice) myDocument;

        for (DocumentDetail detail : salesInvoice.detail) {
            ArrayList<String> listGoodNames = Utils.splitStrings(detail.getGoodItem().Name, pf.sPrintWidth, 3);

            // The first piece is read without a size check, so splitStrings must return at least
            // one entry for every item name.
            sbReport.append(pf.reset + pf.left + pf.smallText + listGoodNames.get(0) + "{br}");
            for (int i = 1; i < listGoodNames.size(); i++) {
                sbReport.append(pf.reset + pf.left + pf.smallText + listGoodNames.get(i) + "{br}");
            }

            String sQuantityTimesPrice = Utils.NumberFormat(detail.getQuantity()) + " X " + detail.getSalePriceWithMoneName();
            // Padding with sEmptyLine and then cutting right-aligns the amount. With width 32 and
            // the suffix " = $10.00" (9 chars), the first 23 chars of the quantity text plus
            // spaces are kept, so the line is exactly 32 long. Longer quantity text is cut, and a
            // suffix longer than the width makes substring throw.
            String sLine=(sQuantityTimesPrice + sEmptyLine);
            sLine=sLine.substring(0,pf.sPrintWidth - (" = " + detail.getSaleAmountWithMoneyName()).length()) + " = " + detail.getSaleAmountWithMoneyName();
            sbReport.append(pf.reset + pf.right + pf.smallText + sLine + "{br}");
            sbReport.append(pf.reset + pf.center + pf.smallText + sSeparatorLine + "{br}");

        }

        String sLine=(context.getString(R.string.txtSaleAmount) + sEmptyLine);
        // Total lines use the same pad-and-cut rule, but without " = ": the label is left, the
        // value right, and the line is sPrintWidth long.
        sLine=sLine.substring(0,pf.sPrintWidth - (salesInvoice.getSaleAmountWithMoneyName()).length()) + salesInvoice.getSaleAmountWithMoneyName();
        sbReport.append(pf.reset + pf.right + pf.smallText + sLine + "{br}");

        sLine=(context.getString(R.string.txtTaxRate) + sEmptyLine);
        sLine=sLine.substring(0,pf.sPrintWidth - (salesInvoice.getTaxRateFormatted()).length()) + salesInvoice.getTaxRateFormatted();
        sbReport.append(pf.reset + pf.right + pf.smallText + sLine + "{br}");

        sLine=(context.getString(R.string.txtTaxAmount) + sEmptyLine);
        sLine=sLine.substring(0,pf.sPrintWidth - (salesInvoice.getTaxAmountWithMoneyName()).length()) + salesInvoice.getTaxAmountWithMoneyName();
        sbReport.append(pf.reset + pf.right + pf.smallText + sLine + "{br}");

        sLine=(context.getString(R.string.txtTotalAmount) + sEmptyLine);
        // The bold total line is measured against pf.bPrintWidth instead, while its padding is
        // still sPrintWidth spaces long.
        sLine=sLine.substring(0,pf.bPrintWidth - (salesInvoice.getAmountWithMoneyName()).length()) + salesInvoice.getAmountWithMoneyName();
        sbReport.append(pf.reset + pf.right + pf.boldText + sLine + "{br}");

        sbReport.append(pf.reset+pf.center+pf.smallText+sDoubleSeparatorLine+"{br}");

        return sbReport.toString();
    }
}
