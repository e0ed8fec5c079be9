/*
 * Base for the document exports: it holds the Android context, the document being exported and a
 * PrinterFormatter chosen from the selected printer model, and gives subclasses the .html
 * extension and a null-to-empty helper. getHtmlString sets the document, refuses status 8, runs
 * generateFile into memory and returns the bytes as UTF-8 text; getPrintString is left to each
 * subclass.
 */
package co.branetec.tradeaccounting.export.DocumentExport;

import android.content.Context;

import co.branetec.agclasses.exceptions.DocumentNotApprovedException;
import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Document;
import co.branetec.tradeaccounting.export.Export;
import co.branetec.tradeaccounting.printer.PrinterFormatter;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class DocumentExport extends Export {
	protected Context context;
	/**
	 * Set by getHtmlString or by a subclass's getPrintString before the write methods read it.
	 */
	protected Document myDocument;
	protected PrinterFormatter pf;

	/**
	 * A stored text as the export writes it: null is left empty.
	 */
	protected static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected String getExtension() {
		return ".html";
	}

	public DocumentExport(Context context) {
		this.context = context;
		this.pf = new PrinterFormatter(TAPreferences.getSetectedPrinterModel(context));
	}

	public String getHtmlString(Document document) throws Exception {
		this.myDocument = document;
		if (this.myDocument.Status == 8) throw new DocumentNotApprovedException(context.getString(R.string.msgCantPrintNotApproved));

		ByteArrayOutputStream exfile = new ByteArrayOutputStream();
		generateFile(exfile);
		InputStream filecontent = new ByteArrayInputStream(exfile.toByteArray());

		// available() on a ByteArrayInputStream is the full remaining byte count, so one read
		// takes the whole output.
		byte[] bytes = new byte[filecontent.available()];
        filecontent.read(bytes);
        filecontent.close();
        return new String(bytes, "UTF-8");

	}

	public abstract String getPrintString(Document myDocument) throws DocumentNotApprovedException, SettingsNotConfiguredException;

}
