package co.branetec.tradeaccounting.export;

import android.content.pm.PackageManager;
import android.os.Environment;

import co.branetec.agclasses.exceptions.SettingsNotConfiguredException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Base of the file exports: a subclass names its file and writes it through the hooks, in the
 * order header, body, footer, XML, as UTF-8 text.
 */
public abstract class Export {

	/**
	 * Folder the exported files are written to: the device's shared storage.
	 */
	public static final String EXPORT_PATH = Environment.getExternalStorageDirectory().getPath();

	public abstract String generateFilename();

	protected abstract String getExtension();

	protected abstract void writeHeader(BufferedWriter writer)
			throws IOException, PackageManager.NameNotFoundException, SettingsNotConfiguredException;

	protected abstract void writeBody(BufferedWriter writer) throws IOException;

	protected abstract void writeFooter(BufferedWriter writer) throws IOException;

	protected abstract void writeXML(BufferedWriter writer)
			throws IOException, PackageManager.NameNotFoundException;

	public void generateFile(OutputStream os)
			throws IOException, PackageManager.NameNotFoundException, SettingsNotConfiguredException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writeHeader(writer);
		writeBody(writer);
		writeFooter(writer);
		writeXML(writer);
		writer.close();
	}
}
