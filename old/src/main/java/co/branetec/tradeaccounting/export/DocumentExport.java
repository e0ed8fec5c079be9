/*
 * Turns a Document into HTML text or a printer string. getHtmlString keeps the document in
 * myDocument, refuses Status 8 with DocumentNotApprovedException, then has generateFile write into
 * a memory buffer and decodes that as UTF-8. Subclasses read myDocument and pf while writing, and
 * build the printer text in getPrintString.
 */
package co.branetec.tradeaccounting.export;

import android.content.Context;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.printer.bluetooth.PrinterFormatter;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class DocumentExport extends Export
{
	/**
	 * Расширение файла выгрузки
	 */
	@Override
	protected String getExtension() 
	{
		return ".html";
	}
	
	// Контекст приложения
	protected Context context;
	// Документ который выгружаем
	protected Document myDocument;
	
	// форматирование для принтера
	protected PrinterFormatter pf;
	
	/**
	 * Конструктор
	 * @param context Контекст приложения
	 */
	public DocumentExport(Context context)
	{
		this.context = context;
		
		// The printer model is read only once, here; a later change to that setting needs a new
		// instance.
		pf = new PrinterFormatter(TAPreferences.getSetectedPrinterModel(context));
	}
	
	/**
	 * Возвращает строку с кодом HTML
	 */
	public String getHtmlString(Document document) throws Exception 
	{
		// Must be set before generateFile, since the subclass write steps read the document from
		// this field.
		myDocument = document;
		
		if(myDocument.Status == 8)
			throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
    	generateFile(os);
    	
    	InputStream in = new ByteArrayInputStream(os.toByteArray());
    	// For a byte-array stream, available() is the full remaining length, so one read fills the
    	// array.
    	byte[] arr = new byte[in.available()];
    	in.read(arr);
    	in.close();
    	
    	return new String(arr, "UTF-8"); 	
	}
	
	/**
	 * Возвращает строку для печати на принтере
	 * 
	 * @throws DocumentNotApprovedException
	 * @throws SettingsNotConfiguredException 
	 */
	public abstract String getPrintString(Document document) throws DocumentNotApprovedException, SettingsNotConfiguredException ;
}
