/*
 * Maps an entity class's public fields onto a SQLite table by reflection, and reads, writes and
 * deletes that table's rows. The constructor inspects the class once. It turns each String, int,
 * double, boolean, Date and byte[] field into a TableColumn and treats a field named Id (any case)
 * as the primary key. That column list drives the create-table SQL, the column projections and the
 * Id filters. open must supply the database before any query method runs. update and read walk the
 * same field array, so each field maps to the column of the same name.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.branetec.agclasses.exceptions.DeleteItemException;
import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.BaseEntityClass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class TableAdapter {

    protected final Context context;
    /**
     * Set only by open; every query method below dereferences it.
     */
    protected SQLiteDatabase db;
    protected ArrayList<TableColumn> _TableColumns;
    /**
     * Holds all public fields of the entity class, including ones of unmapped types; update and
     * read loop over this array and act only on the six mapped types.
     */
    protected Field[] ClassFields;
    protected String _TableName;
    /**
     * Stays null when the class has no field named Id, so GetIdFilterString and every method built
     * on it need such a field.
     */
    protected TableColumn _PrimaryColumn;

    public String getTableName() { return _TableName; }
    public void open(SQLiteDatabase sQLiteDatabase) { db = sQLiteDatabase; }
    /**
     * Returns copies, so callers can edit the returned columns without altering the adapter's own
     * list.
     */
    public ArrayList<TableColumn> getTableColumns() {
        ArrayList<TableColumn> MyColumns = new ArrayList<TableColumn>();
        for(int i=0;i<_TableColumns.size();i++) {
            MyColumns.add(_TableColumns.get(i).MakeCopy());
        }
        return MyColumns;
    }

    public TableColumn GetPrimaryColumn() {
        return _PrimaryColumn;
    }

    /**
     * Builds the DDL from the column list, putting a comma between columns and the closing
     * parenthesis after the last. For an entity UOM with columns Id (int) then Name (String), it
     * yields "create table UOM (Id integer primary key, Name TEXT)".
     */
    public String getCreateTableString() {
        String MyString = "create table "+_TableName+" (";
        for (int i=0;i<_TableColumns.size();i++) {
            MyString+=_TableColumns.get(i).ColumnName;
            MyString+=" "+_TableColumns.get(i).GetTypeString();
            if (_TableColumns.get(i).IsPrimaryKey) MyString+=" primary key";
            if (i<_TableColumns.size()-1) MyString+=", ";
            else MyString+=")";
        }
        return MyString;
    }

    public String getDeleteString() {
        return getDeleteString("");
    }

    public String getDeleteString(String Filter) {
        String MyString="delete from "+_TableName;
        // An empty filter adds no where clause, so the statement deletes every row.
        if (!"".equals(Filter)) MyString+=" where "+Filter;
        return MyString;
    }

    /**
     * Produces a where-clause fragment such as "Id=5" for value 5, using the primary column's
     * name.
     */
    public String GetIdFilterString(int value) {
        String MyStr = _PrimaryColumn.ColumnName+"="+value;
        return MyStr;
    }

    /**
     * Returns null rather than an empty array when no columns were mapped; the result is passed as
     * the projection to db.query.
     */
    public String[] GetColumnNames() {
        String[] MyCol;
        if (_TableColumns.size()==0) MyCol=null;
        else {
            MyCol = new String[_TableColumns.size()];
            for (int i=0;i<_TableColumns.size();i++) {
                MyCol[i]=_TableColumns.get(i).ColumnName;
            }
        }
        return MyCol;
    }

    /**
     * The table name is the class's simple name, and column names are the field names unchanged. A
     * boolean field becomes an integer column and a Date a text column, matching how update and
     * read convert them. A field whose type cannot be read is logged and skipped.
     */
    public TableAdapter(Context ctx, Class<?> BaseClass) {
        this.context = ctx;
        _TableColumns = new ArrayList<TableColumn>();
        ClassFields = BaseClass.getFields();
        _TableName = BaseClass.getSimpleName();
        for (int i=0;i<ClassFields.length;i++) {
            try {
                ClassFields[i].getGenericType().toString();
                if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.lang.String") ||
                        ClassFields[i].getGenericType().toString().equalsIgnoreCase("int") ||
                        ClassFields[i].getGenericType().toString().equalsIgnoreCase("double") ||
                        ClassFields[i].getGenericType().toString().equalsIgnoreCase("boolean") ||
                        ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.util.Date") ||
                        ClassFields[i].getGenericType().toString().equalsIgnoreCase("class [B")) {
                    TableColumn MyColumn = new TableColumn();
                    MyColumn.ColumnName=ClassFields[i].getName();
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.lang.String")) MyColumn.ColumnType=ColumnTypeEnum.ColumnString;
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("int")) MyColumn.ColumnType=ColumnTypeEnum.ColumnInteger;
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("double")) MyColumn.ColumnType=ColumnTypeEnum.ColumnDouble;
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("boolean")) MyColumn.ColumnType=ColumnTypeEnum.ColumnInteger;
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.util.Date")) MyColumn.ColumnType=ColumnTypeEnum.ColumnString;
                    if (ClassFields[i].getGenericType().toString().equalsIgnoreCase("class [B")) MyColumn.ColumnType=ColumnTypeEnum.ColumnImage;
                    if (MyColumn.ColumnName.equalsIgnoreCase("Id")) { MyColumn.IsPrimaryKey=true; _PrimaryColumn=MyColumn; }
                    else MyColumn.IsPrimaryKey=false;
                    _TableColumns.add(MyColumn);
                }
            }
            catch (Exception e) {
                Log.w("TableAdapter.New", "Generic Type Is Null");
            }
        }
    }

    /**
     * Computes the next key as the largest stored Id plus one, e.g. 8 when the highest Id is 7;
     * any query error yields 1. The column name Id is written into the query rather than taken
     * from _PrimaryColumn.
     */
    protected int getNewId() {
        int MyId=1;
        try {
            String SelectString="select MAX("+"Id"+") as max_id from "+ _TableName;
            Cursor NewCursor = db.rawQuery(SelectString, null);
            if (NewCursor==null) {
                MyId=1;
            }
            else {
                if (NewCursor.getCount()>0) {
                    NewCursor.moveToFirst();
                    MyId=NewCursor.getInt(0)+1;
                    NewCursor.close();
                }
                else {
                    MyId=1;
                }
            }
        }
        catch (Exception e) {
            MyId=1;
        }
        return MyId;
    }

    /**
     * Looks the row up by Item.Id and fills that same object from it. It returns null when no row
     * has that Id, so callers must check the result.
     */
    protected BaseEntityClass getItem(BaseEntityClass Item) {
        Cursor NewCursor = db.query(getTableName(),GetColumnNames(),
                GetIdFilterString(Item.Id), null, null, null, null);
        if (NewCursor.getCount() > 0) {
            NewCursor.moveToFirst();
            read(NewCursor, Item);
            NewCursor.close();
        }
        else {
            NewCursor.close();
            Item = null;
        }
        return Item;
    }

    /**
     * Deletes by primary key and signals failure through the exception when no row matched, e.g.
     * for an Id already removed.
     */
    public void deleteItem(int Id) throws DeleteItemException {
        int RowCount=db.delete(_TableName,GetIdFilterString(Id),null);
        if (RowCount<=0) throw new DeleteItemException(context.getString(R.string.msgContractorCanNotDelete));
    }

    /**
     * An Id of zero or below means insert: a fresh key is assigned to the object first, so the
     * caller sees the new Id. Any other Id means the row is updated. Each field is converted into
     * ContentValues by its type. A field that throws is logged and left out rather than aborting
     * the save.
     */
    public void update(BaseEntityClass WriteObject) {
        if (WriteObject!=null) {
            boolean InsertMode;
            if (WriteObject.Id<=0) {
                InsertMode = true;
            }
            else {
                InsertMode = false;
            }
            ContentValues cv = new ContentValues();
            if (InsertMode) WriteObject.Id=getNewId();
            for (int i=0;i<ClassFields.length;i++) {
                try {
                    String propertyType = ClassFields[i].getGenericType().toString();
                    String propertyName = ClassFields[i].getName();
                    if (propertyType.equalsIgnoreCase("class java.lang.String")) {
                        String StringValue = "";
                        try {
                            StringValue = (String) ClassFields[i].get(WriteObject);
                        }
                        catch (Exception e53) {}
                        // Null strings are stored as empty text.
                        if (StringValue == null) cv.put(propertyName, "");
                        else cv.put(propertyName, StringValue);
                    }
                    if (propertyType.equalsIgnoreCase("int")) {
                        cv.put(propertyName, ClassFields[i].getInt(WriteObject));
                    }
                    if (propertyType.equalsIgnoreCase("double")) {
                        Double DoubleValue = ClassFields[i].getDouble(WriteObject);
                        if (DoubleValue == null) cv.put(propertyName, 0.0);
                        else cv.put(propertyName, DoubleValue);
                    }
                    if (propertyType.equalsIgnoreCase("boolean")) {
                        int BoolValue = 0;
                        // Booleans are written as 1 or 0; read maps any nonzero value back to
                        // true.
                        if (ClassFields[i].getBoolean(WriteObject)) BoolValue=1;
                        else BoolValue=0;
                        cv.put(propertyName, BoolValue);
                    }
                    if (propertyType.equalsIgnoreCase("class java.util.Date")) {
                        new Date();
                        String StringValue = "";
                        try {
                            Date DateValue = (Date) ClassFields[i].get(WriteObject);
                            // Dates are stored as text through DateUtils, and read parses them
                            // back with DateUtils.getDateFromString, so both must use the same
                            // format.
                            StringValue = DateUtils.getDateToString(DateValue);
                        }
                        catch (Exception e33) {}
                        if (StringValue == null) cv.put(propertyName, "");
                        else cv.put(propertyName, StringValue);
                    }
                    if (propertyType.equalsIgnoreCase("class [B")) {
                        try {
                            byte[] _image = (byte[]) ClassFields[i].get(WriteObject);
                            // A null byte array adds no value, so an update leaves the stored blob
                            // unchanged and an insert leaves the column unset.
                            if (_image!=null) cv.put(propertyName,_image) ;
                        }
                        catch (Exception e33) {}
                    }
                }
                catch (Exception ex1) { Log.w("TableAdapter.Update "+WriteObject.getClass().getSimpleName(), ex1.toString()); }
            }
            if (InsertMode) {
                db.insert(_TableName, null, cv);
            }
            else {
                int recordsUpdated = db.update(_TableName, cv, GetIdFilterString(WriteObject.Id), null);
                // If no row has this positive Id yet, the values are inserted instead, so objects
                // with preassigned Ids can still be saved.
                if (recordsUpdated==0) db.insert(_TableName, null, cv);
            }
        }
    }

    /**
     * Rewrites the row's key directly in SQL and then updates the object, so later calls made with
     * the object address the new Id.
     */
    public void changeId(BaseEntityClass writeObject, int newId) {
        db.execSQL("update "+_TableName+" set Id="+newId+" where Id="+writeObject.Id);
        writeObject.Id=newId;
    }

    /**
     * Copies the cursor's current row into the object, finding each column by field name; the
     * cursor must already be positioned on a row. A field that fails is logged and keeps its
     * previous value.
     */
    protected void read(Cursor FromCursor, BaseEntityClass ReadObject) {
        try {
            for (int i = 0; i < ClassFields.length; i++) {
                try {
                    String propertyType = ClassFields[i].getGenericType().toString();
                    int columnIndex = FromCursor.getColumnIndex(ClassFields[i].getName());
                    if (propertyType.equalsIgnoreCase("class java.lang.String")) {
                        String myString = FromCursor.getString(columnIndex);
                        if (myString == null) myString = "";
                        ClassFields[i].set(ReadObject, myString);
                    }
                    if (propertyType.equalsIgnoreCase("int")) {
                        ClassFields[i].setInt(ReadObject, FromCursor.getInt(columnIndex));
                    }
                    if (propertyType.equalsIgnoreCase("double")) {
                        ClassFields[i].setDouble(ReadObject,FromCursor.getDouble(columnIndex));
                    }
                    if (propertyType.equalsIgnoreCase("boolean")) {
                        ClassFields[i].setBoolean(ReadObject,(FromCursor.getInt(columnIndex) != 0));
                    }
                    if (propertyType.equalsIgnoreCase("class java.util.Date")) {
                        Date MyDate = DateUtils.getDateFromString(FromCursor.getString(columnIndex));
                        ClassFields[i].set(ReadObject, MyDate);
                    }
                    if (propertyType.equalsIgnoreCase("class [B")) {
                        byte[] myImage = FromCursor.getBlob(columnIndex);
                        ClassFields[i].set(ReadObject, myImage);
                    }
                }
                catch (Exception ex1) { Log.w("TableAdapter.Read "+ReadObject.getClass().getSimpleName(), ClassFields[i].getName()+" "+ ex1.toString()); }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Wraps the first case-insensitive match of Filter in bold and underline tags. The closing tag
     * goes at EndIndex+6 because the opening tag adds six characters. For "Apple" and "pp", the
     * match is at 1 and ends at 3, giving "A<b><u>pp</u></b>le". A null or empty filter, or no
     * match, returns the input unchanged.
     */
    protected String FilterHTMLSelection(String InputString, String Filter) {
        if ((Filter==null) || (Filter.equalsIgnoreCase("")))  return InputString;
        int FirstIndex = InputString.toLowerCase().indexOf(Filter.toLowerCase());
        if (FirstIndex>=0) {
            int BeginIndex,EndIndex;
            BeginIndex=FirstIndex; EndIndex=FirstIndex+Filter.length();
            String BufStr = new StringBuffer(InputString).insert(BeginIndex,"<b><u>").toString();
            InputString = new StringBuffer(BufStr).insert(EndIndex+6,"</u></b>").toString();
        }
        return InputString;
    }

}
