package co.branetec.tradeaccounting.export;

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

public class SalesInvoiceExport extends DocumentExport
{
	public SalesInvoiceExport(Context context)
	{
		super(context);
	}

	@Override
	public String generateFilename()
	{		
		// The name is SI_ plus a timestamp down to milliseconds plus .html. Two exports in the
		// same millisecond get the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS"); 

		String str = "SI_"+df.format(new Date())+getExtension();
		
		return str;
	}

	@Override
	protected void writeXML(BufferedWriter bw)
			throws IOException, PackageManager.NameNotFoundException 
	{
		// Ничего не делаем, тут нет XML данных для накладных продажи
	}

	@Override
	protected void writeHeader(BufferedWriter bw) throws IOException, 
		PackageManager.NameNotFoundException, SettingsNotConfiguredException
	{
		// Шапка если файл пустой
		String str = context.getString(R.string.htmlSalesInvoiceHeader);
		
		// ======================== Название компании ====================
		
		// Имя компании
		String CompanyName = TAPreferences.getCompanyName(context);
		// Only null aborts the export. An empty name passes the check and is inserted as is.
		if (CompanyName == null) 			
		{
        	throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));
		}
		str = str.replaceAll("\\{CompanyName\\}", Matcher.quoteReplacement(CompanyName) );	
		
		// ======================== Адрес  компании =======================
		
		// Адрес компании
		String CompanyAddress = TAPreferences.getCompanyAddress(context);
		if (CompanyAddress == null) 			
		{
        	throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));
		}
		str = str.replaceAll("\\{CompanyAddress\\}",   Matcher.quoteReplacement(CompanyAddress) );	
		
		// Город, обалсть и почтовый индекс компании
		String CompanyCityStateZip = TAPreferences.getCityStateZip(context);
		str = str.replaceAll("\\{CompanyCityStateZip\\}",   Matcher.quoteReplacement(CompanyCityStateZip) );	
		
		// Телефон компании
		String CompanyPhone = TAPreferences.getCompanyPhone(context);
		str = str.replaceAll("\\{CompanyPhone\\}", Matcher.quoteReplacement(CompanyPhone) );	
				
		// Номер документа
		str = str.replaceAll("\\{DocumentNumber\\}", Matcher.quoteReplacement(myDocument.DocumentNumber) );
				
		// Дата утверждения документа
		str = str.replaceAll("\\{DateOfApprove\\}", DateUtils.getShortDateStr(context, myDocument.DateOfApprove) );
		
		// ======================== Адрес покупателя =======================
		
		// Имя покупателя
		str = str.replaceAll("\\{Customer\\}", 	   	Matcher.quoteReplacement(myDocument.getContractorItem().Name) );
		
		// Адрес покупателя
		str = str.replaceAll("\\{CustomerAddress\\}",   Matcher.quoteReplacement(myDocument.getContractorItem().Address == null ? "" : myDocument.getContractorItem().Address) );			
		
		// Город, обалсть и почтовый индекс покупателя
		String CityStateZip = (myDocument.getContractorItem().City == null ? "" : myDocument.getContractorItem().City) + " " + 
				  			  (myDocument.getContractorItem().CountryState == null ? "" : myDocument.getContractorItem().CountryState) + " " + 
				  			  (myDocument.getContractorItem().Zip == null ? "" : myDocument.getContractorItem().Zip);
		// A null City, CountryState or Zip is left empty here, as the print version skips such
		// parts.
		str = str.replaceAll("\\{CustomerCityStateZip\\}",   Matcher.quoteReplacement(CityStateZip) );	
		
		// Телефон покупателя
		str = str.replaceAll("\\{CustomerPhone\\}", Matcher.quoteReplacement(myDocument.getContractorItem().Telephone == null ? "" : myDocument.getContractorItem().Telephone) );	

		// Пишем заголовок в потом
		bw.write(str);
	}

	@Override
	protected void writeBody(BufferedWriter bw) throws IOException
	{
		// Заголовок детальной секции
		String strDetailHeader = context.getString(R.string.htmlSalesInvoiceDetailHeader);
		
		// Повторяющаяся строка в детальной секции
		String strDetailRow = context.getString(R.string.htmlSalesInvoiceDetailRow);
		
		// Строка которая вставляется в HTML код = все строки объединенные вместе
		String strFullDetailRow = "";

		// Вставляем повторяющиеся строки в тело HTML - повторяющаяся секция
		SalesInvoice document = (SalesInvoice) myDocument;
		
		// Each detail appends one filled copy of the row template. With no details, {DetailRow}
		// becomes empty.
		for(DocumentDetail detail: document.detail)
		{
			String str = strDetailRow; // для многократного использования заново кладем в нее исходную строку
			
			str = str.replaceAll("\\{Quantity\\}",     Utils.NumberFormat(detail.getQuantity()) );
			str = str.replaceAll("\\{Good Item Name\\}",      Matcher.quoteReplacement(detail.getGoodItem().Name) );
			
			String strPrice = detail.getSalePriceFormatted();
			try
			{	
				// replaceAll с регулярными выражениями надо сохранять наклонную черту
				strPrice = strPrice.replaceAll("\\$", "\\\\\\$");
				
				str = str.replaceAll("\\{Sale Price\\}",  strPrice );
			}
			// Может быть ошибка RegExp.PatternSyntaxException: Excess Backslash at index xx
			// Прикидываемся валенком и делаем вид что у нас тут все ОК
			catch (Exception e)
			{
				Log.w("Error",e.toString());
			}
			
			str = str.replaceAll("\\{Sale Amount\\}" , detail.getSaleAmountFormatted().replaceAll("\\$", "\\\\\\$") );
			// Строка которая вставляется в HTML код = все строки объединенные вместе
			strFullDetailRow += str;
		}
		
		// Нужно экранировать спец.символы для правильной вставки символов (особенно $), как в replaceAll
		strFullDetailRow = Matcher.quoteReplacement(strFullDetailRow);

		// Вставлем сформированные строки в общую секцию
		strDetailHeader = strDetailHeader.replaceAll("\\{DetailRow\\}",   strFullDetailRow );

		// Пишем основную секцию в поток
		bw.write(strDetailHeader);
	}

	@Override
	protected void writeFooter(BufferedWriter bw) throws IOException
	{
		String str = context.getString(R.string.htmlSalesInvoiceBottomLine);
		
		// Накладная продажи
		SalesInvoice document = (SalesInvoice) myDocument;
		
		str = str.replaceAll("\\{SaleAmount\\}", document.getSaleAmountFormatted().replaceAll("\\$", "\\\\\\$") ); 
		// In a replacement, a backslash before % just yields %, so the rate appears unchanged.
		str = str.replaceAll("\\{TaxRate\\}",    document.getTaxRateFormatted().replaceAll("\\%", "\\\\\\%") );
		str = str.replaceAll("\\{TaxAmount\\}",  document.getTaxAmountFormatted().replaceAll("\\$", "\\\\\\$") );
		str = str.replaceAll("\\{TotalAmount\\}", document.getAmountFormatted().replaceAll("\\$", "\\\\\\$") );

		// Добавка с коментарием (если коментарий есть)
		String strComment = "";
		
		// Если имеется коментарий блока
		String strCommentBlock = context.getString(R.string.htmlSalesInvoiceCommentBlock);
		// The comment block is filled only when SupportingDocument is non-empty. Otherwise
		// {CommentBlock} is replaced with "".
		if(document.SupportingDocument != null && !document.SupportingDocument.equalsIgnoreCase(""))
		{
			strCommentBlock = strCommentBlock.replaceAll("\\{Comment\\}", document.SupportingDocument.
                    replaceAll("\\$", "\\\\\\$").
                    replaceAll("\\%", "\\\\\\%"));
				
			strComment = strCommentBlock;
		}
		
		// Строка которая вставляется в HTML код = все строки объединенные вместе
		str = str.replaceAll("\\{CommentBlock\\}" , strComment.
                replaceAll("\\$", "\\\\\\$").
                replaceAll("\\%", "\\\\\\%") );
		
		// Пишем основную секцию в поток
		bw.write(str);
	}



	@Override
	public String getPrintString(Document document) 
		throws DocumentNotApprovedException, SettingsNotConfiguredException
	{
		myDocument = document;
		
		// This is the same status guard as the HTML path. myDocument is replaced even when the
		// check throws.
		if(myDocument.Status == 8)
			throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));
		
		StringBuffer sb = new StringBuffer();
		
		// ================ Название компании ========================
		
		// Имя компании
		String CompanyName = TAPreferences.getCompanyName(context);
		if (CompanyName == null) 			
		{
        	throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyNameIsEmpty));
		}
	
		// Адрес компании
		String CompanyAddress = TAPreferences.getCompanyAddress(context);
		if (CompanyAddress == null) 			
		{
        	throw new SettingsNotConfiguredException(context.getString(R.string.msgCompanyAddressIsEmpty));
		}
		
		// Номер документа для печати на бланке
		sb.append(pf.reset +
						  pf.left +
						  pf.smallText +
						  context.getString(R.string.titleSalesInvoice) +
						  " " +
						  pf.boldText +
						  document.DocumentNumber +
						  "{br}");
		
		// ================ Название компании =======================
		
		// Имя компании
		sb.append(pf.reset +
        		  pf.left +
        		  pf.boldText +
        		  CompanyName +
        		  "{br}" );
		
		// ================ Дата утверждения ===============
		
		// Дата утверждения накладной
		sb.append(pf.reset +
				  pf.left +
				  pf.smallText +
				  context.getString(R.string.txtDateApprove) +
				  " " +
				  DateUtils.getShortDateStr(context, myDocument.DateOfApprove) +
				  "{br}");
		
		// ================ Адрес  компании =======================
		
		// Адрес компании
		sb.append(pf.reset +
				  pf.left +
				  pf.smallText +
				  CompanyAddress +
				  "{br}");
		
		// Город, обалсть и почтовый индекс компании
		String CompanyCityStateZip = TAPreferences.getCityStateZip(context);
		sb.append(pf.reset +
				  pf.left +
				  pf.smallText +
				  CompanyCityStateZip +
				  "{br}");
		
		// Телефон компании
		String CompanyPhone = TAPreferences.getCompanyPhone(context);
		sb.append(pf.reset +
				  pf.left +
				  pf.smallText +
				  CompanyPhone +
				  "{br}");
		
		// ======================== Адрес покупателя =======================
		
		sb.append(pf.reset +
        		  pf.left +
        		  pf.smallText +
        		  context.getString(R.string.txtCustomer) +
        		  "{br}");
		
		// Имя Покупателя
		
		sb.append(pf.reset +
				  pf.left +
				  pf.boldText +
				  myDocument.getContractorItem().Name +
				  "{br}");
		
		// The address line is left out when the address is null or blank.
		if(myDocument.getContractorItem().Address != null && 
		   !myDocument.getContractorItem().Address.trim().equals(""))
		{
			// Адрес покупателя
			sb.append(pf.reset +
					  pf.left +
					  pf.smallText +
					  myDocument.getContractorItem().Address +
					  "{br}");
		}
		
		// Город, обалсть и почтовый индекс покупателя
		String CSZ = "";
		// A part is skipped when it is null or the text "null". Empty parts add only a space,
		// which the trim removes.
		if(myDocument.getContractorItem().City != null &&
		   !myDocument.getContractorItem().City.trim().equals("null"))
		{
			CSZ = myDocument.getContractorItem().City;
		}
		
		if(myDocument.getContractorItem().CountryState != null &&
		   !myDocument.getContractorItem().CountryState.trim().equals("null"))
		{
			CSZ += " "+myDocument.getContractorItem().CountryState;
		}
		
		if(myDocument.getContractorItem().Zip != null &&
		   !myDocument.getContractorItem().Zip.trim().equals("null"))
		{
			CSZ += " "+myDocument.getContractorItem().Zip;
		}
		CSZ = CSZ.trim();
		
		// Если вся строка введена
		if(!CSZ.equals(""))
		{
			sb.append(pf.reset +
					  pf.left +
					  pf.smallText +
					  CSZ +
					  "{br}");
		}
				
		// Телефон покупателя
		if(myDocument.getContractorItem().Telephone != null && 
		   !myDocument.getContractorItem().Telephone.trim().equals(""))
		{
			sb.append(pf.reset +
					  pf.left +
					  pf.smallText +
					  context.getString(R.string.txtPhone) +
					  " " +
					  myDocument.getContractorItem().Telephone +
					  "{br}");
		}
		
		// ================= Линия разделитель =======================
		String splitter = new String(new char[pf.sPrintWidth]).replace('\0', '-');
		String spaces   = new String(new char[pf.sPrintWidth]).replace('\0', ' ');
		String cutSplitter = new String(new char[pf.sPrintWidth]).replace('\0', '=');
		
		// Разделиель перед и после секции детальной информации
		sb.append(pf.reset +
				  pf.center +
				  pf.smallText +
				  splitter +
				  "{br}" );
		
		// ======================== Детальная секция ====================
		
		// Вставляем повторяющиеся строки в чек - повторяющаяся секция
		SalesInvoice docDocument = (SalesInvoice) myDocument;
		
		for(DocumentDetail detail: docDocument.detail)
		{
			// Многострочное название Товара
			ArrayList<String> strings = Utils.splitStrings(detail.getGoodItem().Name, pf.sPrintWidth, 3);
			
			// Первая строка названия, записываем <reset><left><smallText>
			sb.append(pf.reset +
					pf.left +
					pf.smallText +
					strings.get(0) +
					"{br}");
			
			// Остальные строки названия, в все строки записываем <reset><left><smallText>
			for(int i = 1; i < strings.size(); i++)
			{
				sb.append(pf.reset +
						pf.left +
						pf.smallText +
						strings.get(i) +
						"{br}");
			}
			
			// Количество X Sale Price
			String secondString = Utils.NumberFormat(detail.getQuantity()) + " X " + detail.getSalePriceFormatted() + spaces;
			// The text is padded with spaces, then cut so that the amount ends exactly at
			// sPrintWidth. With a width of 32, " = $10.00" is 9 characters, so the left part is
			// cut to 23 characters. A longer left part is truncated. An amount part longer than
			// the width makes substring throw.
			secondString = secondString.substring(0,pf.sPrintWidth-(" = " + detail.getSaleAmountFormatted()).length());
			secondString = secondString + " = " + detail.getSaleAmountFormatted();

			sb.append(pf.reset +
	  			      pf.right +
	  			      pf.smallText +
	  			      secondString +
	  			      "{br}" );
			
			sb.append(pf.reset +
			      pf.center +
			      pf.smallText +
			      splitter +
			      "{br}" );

		}	
		
		// ================ Сумма без налога =========================
		
		String bottomLine = context.getString(R.string.txtSaleAmount);
		// The label is padded and cut so that the value ends at sPrintWidth. The label plus value
		// must not exceed the width plus the padding, or substring throws.
		bottomLine = bottomLine.concat(spaces);
		bottomLine = bottomLine.substring(0,pf.sPrintWidth-docDocument.getSaleAmountFormatted().length());
		bottomLine = bottomLine.concat(docDocument.getSaleAmountFormatted());

		sb.append(pf.reset +
      			  pf.right +
      			  pf.smallText +
      			  bottomLine +
      			  "{br}" );
		
		// ================ Процент налога =========================
		
		bottomLine = context.getString(R.string.txtTaxRate);
		bottomLine = bottomLine.concat(spaces);
		bottomLine = bottomLine.substring(0,pf.sPrintWidth-docDocument.getTaxRateFormatted().length());
		bottomLine = bottomLine.concat(docDocument.getTaxRateFormatted());
		
		sb.append(pf.reset +
      			  pf.right +
      			  pf.smallText +
      			  bottomLine +
      			  "{br}" );
		
		// ================ Сумма налога =========================
		
		bottomLine = context.getString(R.string.txtTaxAmount);
		bottomLine = bottomLine.concat(spaces);
		bottomLine = bottomLine.substring(0,pf.sPrintWidth-docDocument.getTaxAmountFormatted().length());
		bottomLine = bottomLine.concat(docDocument.getTaxAmountFormatted());
		
		sb.append(pf.reset +
      			  pf.right +
      			  pf.smallText +
      			  bottomLine +
      			  "{br}" );
		
		// ================ Общая сумма =========================
		
		// Итоговая строка жирным шрифтом, ширина по bPrintWidth
		bottomLine = context.getString(R.string.txtTotalAmount);
		bottomLine = bottomLine.concat(spaces);
		// The bold total is cut at bPrintWidth, not sPrintWidth. The label plus sPrintWidth spaces
		// must still reach that cut point.
		bottomLine = bottomLine.substring(0,pf.bPrintWidth-docDocument.getAmountFormatted().length());
		bottomLine = bottomLine.concat(docDocument.getAmountFormatted());
		
		sb.append(pf.reset +
      			  pf.right +
      			  pf.boldText +
      			  bottomLine +
      			  "{br}" );
		
		// Завершающий разделитель
		sb.append(pf.reset +
      			  pf.center +
      			  pf.smallText +
      			  cutSplitter +
      			  "{br}" );
				
		// The result keeps the {br} markers as literal text.
		return sb.toString();
	}
}
