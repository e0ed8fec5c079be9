/*
 * Lists the column value kinds the adapters tell apart: integer, string, double, image.
 */
package co.branetec.tradeaccounting.adapters;

enum ColumnTypeEnum {
	ColumnInteger,
	ColumnString,
	ColumnDouble,
	ColumnImage;
	
}
