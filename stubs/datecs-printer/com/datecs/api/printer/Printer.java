/*
 * STAND-IN for the receipt printer's SDK (com.datecs.api.printer), which comes with the device and
 * is not served by any registry. Only the members the printer driver calls. It writes the text of
 * the tagged string to the printer's stream as plain lines: "{br}" ends a line, the other {tags}
 * are dropped. It does not speak the printer's own command language.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
	private final OutputStream out;

	public Printer(InputStream in, OutputStream out) {
		this.out = out;
	}

	public void printTaggedText(String text, String charset) throws IOException {
		String plain = text.replace("{br}", "\n").replaceAll("\\{[^}]*\\}", "");
		out.write(plain.getBytes(charset));
		out.flush();
	}

	/** Feeds the paper out past the tear bar: written as one empty line. */
	public void feedPaper(int dots) throws IOException {
		out.write('\n');
		out.flush();
	}
}
