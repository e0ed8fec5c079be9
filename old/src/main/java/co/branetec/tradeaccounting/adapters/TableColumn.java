/*
 * Describes one table column (its name, storage type and key flag) and converts the type to the
 * SQLite type name used in the create-table string.
 */
package co.branetec.tradeaccounting.adapters;

public class TableColumn {
    String ColumnName;
    ColumnTypeEnum ColumnType;
    boolean IsPrimaryKey;

    public TableColumn() {
    }
    public TableColumn(String columnName, ColumnTypeEnum columnType) {
        ColumnName = columnName; ColumnType = columnType;
    }

    public String GetTypeString() {
        String s="";
        // Any enum value not listed here falls back to integer.
        switch (ColumnType) {
            case ColumnInteger: s = "integer";
                break;
            case ColumnString: s = "TEXT";
                break;
            case ColumnDouble: s = "FLOAT";
                break;
            case ColumnImage: s = "BLOB";
                break;
            default: s = "integer";
        }
        return s;
    }

    /**
     * Field-by-field copy, used by TableAdapter.getTableColumns to hand out columns without
     * exposing its own.
     */
    public TableColumn MakeCopy() {
        TableColumn MyCol = new TableColumn();
        MyCol.ColumnName=this.ColumnName;
        MyCol.ColumnType=this.ColumnType;
        MyCol.IsPrimaryKey=this.IsPrimaryKey;
        return MyCol;
    }

}
