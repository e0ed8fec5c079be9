/*
 * Describes one table column (its name, storage type and primary-key flag) and renders its SQLite
 * type name for the table DDL built in TableAdapter.
 */
package co.branetec.tradeaccounting.data.adapters;

public class TableColumn {

	public TableColumn() {
	}

	public TableColumn(String ColumnName, ColumnTypeEnum ColumnType) {
		this.ColumnName = ColumnName;
		this.ColumnType = ColumnType;
	}

	String ColumnName;
	ColumnTypeEnum ColumnType;
	boolean IsPrimaryKey;

	/**
	 * Both integer and boolean fields arrive here as ColumnInteger, and any other enum value also
	 * falls back to "integer".
	 */
	public String GetTypeString() {
		switch (this.ColumnType) {
		case ColumnInteger:
			return "integer";
		case ColumnString:
			return "TEXT";
		case ColumnDouble:
			return "FLOAT";
		case ColumnImage:
			return "BLOB";
		default:
			return "integer";
		}
	}

	public TableColumn MakeCopy() {
		TableColumn Result = new TableColumn();
		Result.ColumnName = this.ColumnName;
		Result.ColumnType = this.ColumnType;
		Result.IsPrimaryKey = this.IsPrimaryKey;
		return Result;
	}
}
