/*
 * Lists four column value kinds, visible only inside this package.
 */
package co.branetec.tradeaccounting.data.adapters;

enum ColumnTypeEnum 
{
	ColumnInteger, 
	ColumnString, 
	ColumnDouble, 
	ColumnImage
}
