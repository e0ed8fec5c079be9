/*
 * Maps a plain entity class onto an SQLite table by reflection. The constructor turns each public
 * String, int, double, boolean, Date and byte[] field into a column of a table named after the
 * class. That same field list drives the DDL text, reads and writes. Subclasses pass entity
 * instances to getItem, update and read: update inserts or updates by the Id column, and read
 * copies cursor columns back into fields by name. The database handle arrives later through open,
 * so every query method depends on open having been called first.
 */
package co.branetec.tradeaccounting.data.adapters;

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
	/**
	 * Set by the constructor to the column for a field named Id, in any letter case; it stays null
	 * if the entity has no such field.
	 */
	protected TableColumn _PrimaryColumn;
	protected final Context context;
	protected SQLiteDatabase db;
	//--Array of all public fields of the class
	protected Field[] ClassFields;
	/**
	 * Holds one column per mapped field, in the order getFields returns them; fields named
	 * dataChanged, or of any other type, get no column.
	 */
	protected ArrayList<TableColumn> _TableColumns;
	protected String _TableName;

	public String getTableName() {
		return _TableName;
	}

	public void open(SQLiteDatabase db) {
		this.db = db;
	}

	// returns copies of all the columns in the table
	public ArrayList<TableColumn> getTableColumns() {
		int size = _TableColumns.size();
		ArrayList<TableColumn> list = new ArrayList<TableColumn>();
		int i = 0;
		for (i = 0; i < size; i++)
			list.add(_TableColumns.get(i).MakeCopy());
		return list;
	}

	public TableColumn GetPrimaryColumn() {
		return _PrimaryColumn;
	}

	/**
	 * Example: an entity with int Id and String Name gives "create table UOM (Id integer primary
	 * key, Name TEXT)"; the closing parenthesis is added only after the last column.
	 */
	public String getCreateTableString() {
		int i = 0;
		String Result = "create table " + this._TableName + " (";
		int TCount = _TableColumns.size();
		for (i = 0; i < TCount; i++) {
			Result += _TableColumns.get(i).ColumnName;
			Result += " " + _TableColumns.get(i).GetTypeString();
			if (_TableColumns.get(i).IsPrimaryKey) {
				Result = Result + " primary key";
			}
			if (i < TCount - 1) {
				Result = Result + ", ";
			} else {
				Result = Result + ")";
			}
		}
		return Result;
	}

	public String getDeleteString() {
		return this.getDeleteString("");
	}

	/**
	 * The filter is appended verbatim after "where"; an empty string gives a delete of all rows.
	 */
	public String getDeleteString(String filter) {
		String Result = "delete from " + this._TableName;
		if (!"".equals(filter)) {
			Result = Result + " where " + filter;
		}
		return Result;
	}

	/**
	 * Yields text such as "Id=5", which is used as a raw selection in queries, updates and
	 * deletes.
	 */
	public String GetIdFilterString(int Id) {
		return this._PrimaryColumn.ColumnName + "=" + Id;
	}

	public String[] GetColumnNames() {
		int count = _TableColumns.size();
		if (count == 0) {
			return null;
		}
		int i = 0;
		String[] Result = new String[count];
		for (i = 0; i < count; i++) {
			Result[i] = _TableColumns.get(i).ColumnName;
		}
		return Result;
	}

	/**
	 * The table name is the simple class name. Booleans become integer columns and Dates become
	 * text columns, matching how update writes 1/0 and DateUtils strings.
	 */
	public TableAdapter(Context context, Class<?> entity) {
		int i = 0;
		this.context = context;
		this._TableColumns = new ArrayList<TableColumn>();
		this.ClassFields = entity.getFields();
		this._TableName = entity.getSimpleName();
		for (i = 0; i < this.ClassFields.length; i++) {
			if (this.ClassFields[i].getName().equalsIgnoreCase("dataChanged")) {
				continue;
			}
			try {
				this.ClassFields[i].getGenericType().toString();
				// Types are matched on the string form of the generic type, so "class [B" is
				// byte[]; a boxed Integer or Double does not match and gets no column.
				if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.lang.String")
						|| this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("int")
						|| this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("double")
						|| this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("boolean")
						|| this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.util.Date")
						|| this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class [B")) {
					TableColumn col = new TableColumn();
					col.ColumnName = this.ClassFields[i].getName();
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.lang.String"))
						col.ColumnType = ColumnTypeEnum.ColumnString;
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("int"))
						col.ColumnType = ColumnTypeEnum.ColumnInteger;
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("double"))
						col.ColumnType = ColumnTypeEnum.ColumnDouble;
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("boolean"))
						col.ColumnType = ColumnTypeEnum.ColumnInteger;
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class java.util.Date"))
						col.ColumnType = ColumnTypeEnum.ColumnString;
					if (this.ClassFields[i].getGenericType().toString().equalsIgnoreCase("class [B"))
						col.ColumnType = ColumnTypeEnum.ColumnImage;
					if (col.ColumnName.equalsIgnoreCase("Id")) {
						col.IsPrimaryKey = true;
						_PrimaryColumn = col;
					} else
						col.IsPrimaryKey = false;
					this._TableColumns.add(col);
				}
			} catch (Exception E) {
				Log.w("TableAdapter.New", "Generic Type Is Null");
				continue;
			}
		}
	}

	/**
	 * Returns one more than the largest Id, so ids 3 and 7 give 8; a null cursor, a result with no
	 * rows, or any query exception gives 1.
	 */
	protected int getNewId() {
		int Id = 0;
		try {
			String Query = "select MAX(Id) as max_id from " + this._TableName;
			Cursor Cur = db.rawQuery(Query, null);

			if (Cur == null) {
				Id = 1;
			} else {
				if (Cur.getCount() > 0) {
					Cur.moveToFirst();
					Id = Cur.getInt(0);
					Id += 1;
					Cur.close();
				} else
					Id = 1;
			}
		} catch (Exception e) {
			Id = 1;
		}
		return Id;
	}

	/**
	 * The item's Id selects the row, and the same object is filled, blobs included, and returned;
	 * null means no row matched.
	 */
	protected BaseEntityClass getItem(BaseEntityClass item) {
		String tableName = this.getTableName();
		String[] columnNames = this.GetColumnNames();
		String selection = this.GetIdFilterString(item.Id);
		Cursor cursor = db.query(tableName, columnNames, selection, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			read(cursor, item, true);
			cursor.close();
			return item;
		} else {
			cursor.close();
			return null;
		}
	}

	public void deleteItem(int Id) throws DeleteItemException {
		String table = this._TableName;
		String where = this.GetIdFilterString(Id);
		int deleted = db.delete(table, where, null);
		// Zero rows deleted is reported as a DeleteItemException rather than being ignored.
		if (deleted <= 0)
			throw new DeleteItemException(this.context.getString(R.string.msgContractorCanNotDelete));
	}

	/**
	 * An Id of zero or less marks a new row. getNewId writes the next id into the item itself
	 * before values are collected, so the caller sees the stored id afterwards.
	 */
	public void update(BaseEntityClass item) {
		if (item == null)
			return;
		ContentValues originalValues = new ContentValues();
		// check type of adding
		boolean adding = item.Id <= 0;
		// Get new Id
		if (adding)
			item.Id = getNewId();

		for (int i = 0; i < this.ClassFields.length; i++) {
			if (this.ClassFields[i].getName().equalsIgnoreCase("dataChanged")) {
				continue;
			}
			try {
				String ClassName = this.ClassFields[i].getGenericType().toString();
				String field = this.ClassFields[i].getName();

				if (ClassName.equalsIgnoreCase("class java.lang.String")) {
					// Null or unreadable strings are stored as empty text, not NULL.
					String value = "";
					try {
						value = (String) this.ClassFields[i].get(item);
					} catch (Exception e) {
						value = "";
					}
					if (value == null)
						value = "";
					originalValues.put(field, value);
				}
				if (ClassName.equalsIgnoreCase("int"))
					originalValues.put(field, this.ClassFields[i].getInt(item));
				if (ClassName.equalsIgnoreCase("double")) {
					Double value = this.ClassFields[i].getDouble(item);
					if (value == null)
						value = 0.0;
					originalValues.put(field, value);
				}
				if (ClassName.equalsIgnoreCase("boolean")) {
					int ValueInt = 0;
					ValueInt = this.ClassFields[i].getBoolean(item) ? 1 : 0;
					originalValues.put(field, ValueInt);
				}
				if (ClassName.equalsIgnoreCase("class java.util.Date")) {
					String value;
					try {
						value = DateUtils.getDateToString((Date) this.ClassFields[i].get(item));
					} catch (Exception e) {
						value = "";
					}
					if (value == null)
						value = "";
					originalValues.put(field, value);
				}
				// A null byte array is left out of the values, so an update keeps the stored blob
				// while an insert leaves the column NULL.
				if (ClassName.equalsIgnoreCase("class [B")) {
					try {
						byte[] ImageArray = (byte[]) this.ClassFields[i].get(item);
						if (ImageArray != null) {
							originalValues.put(field, ImageArray);
						}
					} catch (Exception Ex) {

					}
				}
			} catch (Exception E) {
				// A field that fails to read is logged and skipped, so the remaining fields are
				// still saved.
				Log.w(("TableAdapter.Update " + item.getClass().getSimpleName()), E.toString());
				continue;
			}
		}
		if (adding) {
			db.insert(this._TableName, null, originalValues);
		} else {
			// When no row has this Id, the values are inserted instead, so a positive Id that was
			// never stored still ends up saved.
			int RowsUpdated = db.update(this._TableName, originalValues, GetIdFilterString(item.Id), null);
			if (RowsUpdated == 0) {
				db.insert(this._TableName, null, originalValues);
			}
		}
	}

	// does not check whether the new id already exists
	public void changeId(BaseEntityClass object, int ID) {
		// Changes the row's key with raw SQL, then mirrors it in the object; the where clause uses
		// the object's old Id, which is why the assignment comes after execSQL.
		String Query = "update " + this._TableName + " set Id=" + ID + " where Id=" + object.Id;
		this.db.execSQL(Query);
		object.Id = ID;
	}

	// read from cursor to object
	protected void read(Cursor cursor, BaseEntityClass entity, boolean ReadBlob) {
		int i = 0;
		try {
			for (i = 0; i < this.ClassFields.length; i++) {
				if (this.ClassFields[i].getName().equalsIgnoreCase("dataChanged"))
					continue;
				try {
					String ClassName = this.ClassFields[i].getGenericType().toString();
					// Columns are located by field name, so a field missing from the cursor keeps
					// its current value instead of failing.
					int ColIndex = cursor.getColumnIndex(this.ClassFields[i].getName());
					if (ColIndex >= 0) {
						if (ClassName.equalsIgnoreCase("class java.lang.String")) {
							String Value = cursor.getString(ColIndex);
							if (Value == null)
								Value = "";
							this.ClassFields[i].set(entity, Value);
						}
						if (ClassName.equalsIgnoreCase("int"))
							this.ClassFields[i].setInt(entity, cursor.getInt(ColIndex));
						if (ClassName.equalsIgnoreCase("double"))
							this.ClassFields[i].setDouble(entity, cursor.getDouble(ColIndex));
						if (ClassName.equalsIgnoreCase("boolean"))
							this.ClassFields[i].setBoolean(entity, cursor.getInt(ColIndex) != 0);
						if (ClassName.equalsIgnoreCase("class java.util.Date")) {
							Date Value = DateUtils.getDateFromString(cursor.getString(ColIndex));
							this.ClassFields[i].set(entity, Value);
						}
						// With ReadBlob false, byte[] fields are never touched, so list reads do
						// not load image data.
						if (ReadBlob) {
							if (ClassName.equalsIgnoreCase("class [B")) {
								byte[] ImageArray = cursor.getBlob(ColIndex);
								this.ClassFields[i].set(entity, ImageArray);
							}
						}
					}
				} catch (Exception E) {
					Log.w(("TableAdapter.Read " + entity.getClass().getSimpleName()), this.ClassFields[i].getName()
							+ " " + E.toString());
					continue;
				}
			}
		} catch (Exception E) {
			return;
		}
	}

	/**
	 * Wraps the first case-insensitive occurrence of filter in bold-underline tags; a null, empty
	 * or absent filter returns value unchanged.
	 */
	protected String FilterHTMLSelection(String value, String filter) {
		if (filter == null)
			return value;
		if (filter.equalsIgnoreCase(""))
			return value;
		String ValueLowCase = value.toLowerCase();
		String filterLowCase = filter.toLowerCase();
		int FilterStartPos = ValueLowCase.indexOf(filterLowCase);
		if (FilterStartPos < 0)
			return value;
		int FilterEndPos = FilterStartPos + filter.length();
		String Result = new StringBuffer(value).insert(FilterStartPos, "<b><u>").toString();
		// The end position shifts by 6, the length of "<b><u>". Value "Apple" with filter "pp" has
		// start 1 and end 3: the first insert gives "A<b><u>pple", and inserting at 9 gives
		// "A<b><u>pp</u></b>le".
		Result = new StringBuffer(Result).insert(FilterEndPos + 6, "</u></b>").toString();
		return Result;
	}
}
