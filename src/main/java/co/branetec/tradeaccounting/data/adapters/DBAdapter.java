/*
 * Owns the app's single SQLite database and the table adapters that work on it. The constructor
 * builds each adapter and copies its create-table SQL into static fields, because the static
 * helper class reads those strings in onCreate and onUpgrade. open() gets the writable database,
 * which first runs creation or migration if needed, then passes that same handle to every adapter.
 * open() must therefore run before getDatabase(), ClearDataBase() or any adapter call.
 * ClearDataBase() empties the tables and resets the sync dates, and onUpgrade moves old schemas
 * forward step by step.
 */
package co.branetec.tradeaccounting.data.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.entities.GoodsImage;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class DBAdapter {

	private static final String DB_NAME = "Trade_Accounting";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open. Each schema change needs a matching block in onUpgrade as well as in the
	 * adapters' create strings.
	 */
	private static final int DB_VERSION = 51;

	/**
	 * Returns null until open() has run.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	private SQLiteDatabase db;
	private final Context context;
	private DatabaseHelper DBHelper;
	public ContractorGroupAdapter contractorGroupAdapter;
	public ContractorAdapter contractorAdapter;
	public DeliveryPointAdapter deliveryPointAdapter;
	public UOMAdapter uOMAdapter;
	public RestaurantTablesAdapter restaurantTablesAdapter;
	public GoodsCategoryAdapter goodsCategoryAdapter;
	public GoodAdapter goodAdapter;
	public GoodsImageAdapter goodsImageAdapter;
	public BarcodeAdapter barcodeAdapter;
	public DocumentAdapter documentAdapter;
	public PurchaseInvoiceAdapter purchaseInvoiceAdapter;
	public SalesInvoiceAdapter salesInvoiceAdapter;
	public CustomerOrderAdapter customerOrderAdapter;
	public PayInSlipAdapter payInSlipAdapter;
	public PayOutOrderAdapter payOutOrderAdapter;
	public DocumentDetailAdapter documentDetailAdapter;
	public InventoryJournalAdapter inventoryJournalAdapter;

	public TCUMobileLocationAdapter tCUMobileLocationAdapter;

	/**
	 * Only builds the adapters and the helper; no database file is opened here. The purchase
	 * invoice, sales invoice, customer order, pay-in slip and pay-out order adapters get no create
	 * string, so onCreate makes no table of their own.
	 */
	public DBAdapter(Context ctx) {
		super();
		this.context = ctx;

		contractorGroupAdapter = new ContractorGroupAdapter(context);
		SQLCreateContractorGroupTable = contractorGroupAdapter
				.getCreateTableString();

		contractorAdapter = new ContractorAdapter(context);
		SQLCreateContractorTable = contractorAdapter.getCreateTableString();

		deliveryPointAdapter = new DeliveryPointAdapter(context);
		SQLCreateDeliveryPointTable = deliveryPointAdapter
				.getCreateTableString();

		uOMAdapter = new UOMAdapter(context);
		SQLCreateUOMTable = uOMAdapter.getCreateTableString();

		restaurantTablesAdapter = new RestaurantTablesAdapter(context);
		SQLCreateRestaurantTablesTable = restaurantTablesAdapter
				.getCreateTableString();

		goodsCategoryAdapter = new GoodsCategoryAdapter(context);
		SQLCreateGoodsCategoryTable = goodsCategoryAdapter.getCreateTableString();
		goodAdapter = new GoodAdapter(context);
		SQLCreateGoodTable = goodAdapter.getCreateTableString();
		goodsImageAdapter = new GoodsImageAdapter(context);
		SQLCreateGoodsImagesTable = goodsImageAdapter.getCreateTableString();
		
		barcodeAdapter = new BarcodeAdapter(context);
		SQLCreateBarcodeTable = barcodeAdapter.getCreateTableString();
		documentAdapter = new DocumentAdapter(context);
		SQLCreateDocumentTable = documentAdapter.getCreateTableString();
		purchaseInvoiceAdapter = new PurchaseInvoiceAdapter(context);
		salesInvoiceAdapter = new SalesInvoiceAdapter(context);
		customerOrderAdapter = new CustomerOrderAdapter(context);
		payInSlipAdapter = new PayInSlipAdapter(context);
		payOutOrderAdapter = new PayOutOrderAdapter(context);
		documentDetailAdapter = new DocumentDetailAdapter(context);
		SQLCreateDocumentDetailTable = documentDetailAdapter
				.getCreateTableString();
		inventoryJournalAdapter = new InventoryJournalAdapter(context);
		SQLCreateInventoryJornalTable = inventoryJournalAdapter
				.getCreateTableString();

		tCUMobileLocationAdapter = new TCUMobileLocationAdapter(context);
		SQLCreateTCUMobileLocationTable = tCUMobileLocationAdapter
				.getCreateTableString();

		// Created last so that every static create string is already set when the helper later
		// runs onCreate or onUpgrade.
		DBHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() throws SQLException {
		// Before returning, this may run onCreate on a new file, or onUpgrade when the stored
		// version is below DB_VERSION.
		db = DBHelper.getWritableDatabase();

		// Every adapter shares this one handle, so an adapter used before open() has no database.
		contractorGroupAdapter.open(db);
		contractorAdapter.open(db);
		deliveryPointAdapter.open(db);
		goodsCategoryAdapter.open(db);
		uOMAdapter.open(db);
		restaurantTablesAdapter.open(db);
		goodAdapter.open(db);
		goodsImageAdapter.open(db);
		barcodeAdapter.open(db);
		documentAdapter.open(db);
		documentDetailAdapter.open(db);
		purchaseInvoiceAdapter.open(db);
		salesInvoiceAdapter.open(db);
		customerOrderAdapter.open(db);
		payInSlipAdapter.open(db);
		payOutOrderAdapter.open(db);
		inventoryJournalAdapter.open(db);
		tCUMobileLocationAdapter.open(db);
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Empties the tables using each adapter's delete statement, so open() must have run first. The
	 * statements run one at a time, so a failure partway through throws and leaves the earlier
	 * tables already emptied. The method ends with VACUUM, which rewrites the database file to
	 * shrink it and cannot run inside a transaction.
	 */
	public void ClearDataBase() {
		db.execSQL(contractorGroupAdapter.getDeleteString());
		db.execSQL(contractorAdapter.getDeleteString());
		db.execSQL(deliveryPointAdapter.getDeleteString());
		db.execSQL(uOMAdapter.getDeleteString());
		db.execSQL(restaurantTablesAdapter.getDeleteString());
		db.execSQL(goodsCategoryAdapter.getDeleteString());
		db.execSQL(goodAdapter.getDeleteString());
		db.execSQL(barcodeAdapter.getDeleteString());
		db.execSQL(goodsImageAdapter.getDeleteString());
		db.execSQL(documentAdapter.getDeleteString());
		db.execSQL(documentDetailAdapter.getDeleteString());
		db.execSQL(inventoryJournalAdapter.getDeleteString());
		db.execSQL(tCUMobileLocationAdapter.getDeleteString());
		
		// Очищены данные. Справочники придется загрузить с сервера.
		TAPreferences.setDateOfLastSynchroGoods(context,
				DateUtils.getDateFromString("1980-01-01 00:00:00"));
		// The goods and contractor sync dates both go back to the same fixed early value, so they
		// no longer reflect the data just deleted.
		TAPreferences.setDateOfLastSynchroContractors(context,
				DateUtils.getDateFromString("1980-01-01 00:00:00"));
		
		// Освобождаем свободное пространство
		db.execSQL("VACUUM");
	}

	/**
	 * These fields are static so the nested static DatabaseHelper can read them. They stay null
	 * until a DBAdapter constructor has run, and each new DBAdapter overwrites them.
	 */
	private static String SQLCreateContractorGroupTable;
	private static String SQLCreateContractorTable;
	private static String SQLCreateDeliveryPointTable;
	private static String SQLCreateUOMTable;
	private static String SQLCreateRestaurantTablesTable;
	private static String SQLCreateGoodsCategoryTable;
	private static String SQLCreateGoodTable;
	private static String SQLCreateBarcodeTable;
	private static String SQLCreateDocumentTable;
	private static String SQLCreateDocumentDetailTable;
	private static String SQLCreateInventoryJornalTable;
	private static String SQLCreateTCUMobileLocationTable;
	private static String SQLCreateGoodsImagesTable;

	/**
	 * Creates or migrates the schema when DBAdapter.open asks for the writable database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Kept for the version-48 migration, which builds its own GoodsImageAdapter.
		 */
		private Context currentContext;

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			currentContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQLCreateContractorGroupTable);
			db.execSQL(SQLCreateContractorTable);
			db.execSQL(SQLCreateDeliveryPointTable);
			db.execSQL(SQLCreateUOMTable);
			db.execSQL(SQLCreateRestaurantTablesTable);
			db.execSQL(SQLCreateGoodsCategoryTable);
			db.execSQL("CREATE INDEX GoodsCategoryName_idx ON GoodsCategory(Name);");
			db.execSQL(SQLCreateGoodTable);
			db.execSQL("CREATE INDEX GoodsCategory_idx ON Good(GoodsCategoryId);");
			db.execSQL("CREATE INDEX GoodName_idx ON Good(Name);");
			db.execSQL(SQLCreateBarcodeTable);
			db.execSQL(SQLCreateDocumentTable);
			db.execSQL("CREATE INDEX ContractorDocument_idx ON Document(ContractorId);");
			db.execSQL(SQLCreateDocumentDetailTable);
			db.execSQL(SQLCreateInventoryJornalTable);
			db.execSQL(SQLCreateTCUMobileLocationTable);
			db.execSQL(SQLCreateGoodsImagesTable);
			db.execSQL("CREATE INDEX GoodsImageGoodId_idx ON GoodsImage(GoodId);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion <= 26) {
				db.execSQL("alter table Contractor add City Text;");
				db.execSQL("alter table Contractor add CountryState Text;");
				db.execSQL("alter table Contractor add Zip Text;");
			}
			if (oldVersion <= 27) {
				db.execSQL("alter table Document add TaxRate double;");
				db.execSQL("alter table Document add TaxAmount double;");
			}
			if (oldVersion <= 28) {
				db.execSQL("alter table Document add SourceDocumentId integer;");
			}
			if (oldVersion <= 29) {
				// Uses the adapter's current create string. If that string already has
				// ContractorId, the add in the next block throws a duplicate-column error, which
				// its catch absorbs.
				db.execSQL(SQLCreateDeliveryPointTable);
			}
			if (oldVersion <= 30) {
				try {
				db.execSQL("alter table DeliveryPoint add ContractorId integer;");
				}
				catch (Exception ex) {
					
				}
			}
			if (oldVersion <= 32) {
				db.execSQL("alter table Document add DeliveryPointId integer;");
			}
			if (oldVersion <= 33) {
				db.execSQL("alter table Document add AgentId integer;");
			}
			if (oldVersion <= 34) {
				db.execSQL("alter table Good add Image1 BLOB;");
			}
			if (oldVersion <= 35) {
				db.execSQL("alter table GoodsCategory add Image1 BLOB;");
			}
			if (oldVersion <= 36) {
				db.execSQL("alter table Good add Description Text;");
			}
			if (oldVersion <= 37) {
				db.execSQL(SQLCreateRestaurantTablesTable);
			}
			if (oldVersion <= 38) {
				db.execSQL("alter table Good add MostImportantGoodsItem integer;");
				db.execSQL("alter table Good add MostSaledGoodsItem integer;");
			}
			if (oldVersion <= 41) {
				// Rows with Status 0 become Status 8; rows with other values are untouched.
				db.execSQL("update Document set Status=8 where Status=0");
			}
			if (oldVersion <= 42) {
				// This is the same index onCreate builds, so upgraded and fresh databases end with
				// matching indexes.
				db.execSQL("CREATE INDEX ContractorDocument_idx ON Document(ContractorId);");
			}
			if (oldVersion <= 43) {
				try {
					// Caught so that a table which already exists does not stop the remaining
					// steps.
					db.execSQL(SQLCreateTCUMobileLocationTable);
				}
				catch (Exception ex) {
					
				}
			}
			if (oldVersion <= 44) {
				try {
					db.execSQL("alter table TCUMobileLocation add Provider Text;");
				}
				catch (Exception ex) {
					
				}
				try {
					db.execSQL("alter table TCUMobileLocation add Accuracy double;");
				}
				catch (Exception ex) {
					
				}
			}
			if (oldVersion <= 45) {
				try {
					// For a database coming from 44 or older, the block above has already tried
					// this column. This second attempt then finds the column present, and its
					// error is caught.
					db.execSQL("alter table TCUMobileLocation add Accuracy double;");
				}
				catch (Exception ex) {
					
				}
			}
			if (oldVersion <= 46) {
				db.execSQL("alter table DocumentDetail add QuantityAdd double;");
			}
			if (oldVersion <= 47) {
				db.execSQL("alter table Document add Notes Text;");
			}
			// Moves product pictures out of Good into the new GoodsImage table. For each Good row,
			// a GoodsImage with Id 0, the good's Id and its Image1 blob goes through
			// GoodsImageAdapter.update, and then that Good row's Image1 is set to null. Any
			// exception ends the block silently, leaving the rows after the failing one unmoved.
			if (oldVersion <= 48) {	
				try {
					db.execSQL(SQLCreateGoodsImagesTable);
					// The adapter is opened on the upgrade's own handle because DBAdapter.open has
					// not finished yet, so the outer adapters have no database.
					GoodsImageAdapter goodsImageAdapter = new GoodsImageAdapter(currentContext);
					goodsImageAdapter.open(db);
					String sql = "select Id, Image1 from Good";
					Cursor c = db.rawQuery(sql, null);
					int cnt = c.getCount();
					// The count check keeps the do-while from reading a row that does not exist
					// when the Good table is empty.
					if (cnt > 0) {
						c.moveToFirst();
						do {
							GoodsImage goodsImage = new GoodsImage();
							goodsImage.Id = 0;
							goodsImage.GoodId = c.getInt(0);
							goodsImage.Image1 = c.getBlob(1);
							goodsImageAdapter.update(goodsImage);
							ContentValues cv = new ContentValues();
							cv.put("Image1", (byte[])null);
							// The Id is read from the database as an int, so the where clause is
							// built by concatenation; for example, good 17 gives Id=17.
							String sWhere = "Id=" + goodsImage.GoodId;
							db.update("Good", cv, sWhere, null);
						} while (c.moveToNext());
					}
					c.close();
				}
				catch (Exception ex) {
					
				}

			}
			if (oldVersion <= 49) {
				// Indexes the GoodId column of GoodsImage, the table created by the version-48
				// block that runs just before this one.
				db.execSQL("CREATE INDEX GoodsImageGoodId_idx ON GoodsImage(GoodId);");
			}
			if (oldVersion <= 50) {
				// Brings a version-50 file up to DB_VERSION 51.
				db.execSQL("alter table Document add DocumentGuid Text;");
				db.execSQL("alter table Document add TopDocumentGuid Text;");
			}
		}
	}
}
