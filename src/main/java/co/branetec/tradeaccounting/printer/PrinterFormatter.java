package co.branetec.tradeaccounting.printer;

/**
 * Tags of the receipt printer's tagged text (a line ends with "{br}") and the number of
 * characters a line holds in small and in bold text. The supported printers print on 58 mm paper,
 * 32 characters a line in either font, so every model gets the same widths.
 */
public class PrinterFormatter {
	public String reset = "{reset}";
	public String left = "{left}";
	public String center = "{center}";
	public String right = "{right}";
	public String smallText = "{s}";
	public String boldText = "{b}";

	public int sPrintWidth = 32;
	public int bPrintWidth = 32;

	public PrinterFormatter(String model) {
	}
}
