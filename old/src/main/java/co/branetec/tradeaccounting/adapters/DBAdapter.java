/*
 * Owns the app's single SQLite database and hands one open connection to a set of per-table
 * adapters. The constructor builds every adapter and copies each table's CREATE statement into
 * static fields. The static helper class reads those fields later, when the platform asks it to
 * create or upgrade the schema. Callers construct the class and then call open(), which gets a
 * writable database (running onCreate or onUpgrade if needed) and passes it to each adapter;
 * close() releases it. ClearDataBase empties the tables and resets the stored sync timestamps, and
 * it needs open() to have run first because it uses the db field.
 */
package co.branetec.tradeaccounting.adapters;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class DBAdapter {
	
	private final Context context; 
	private static final String DB_NAME = "Trade_Accounting";
	/**
	 * Raising this makes the helper call onUpgrade on existing databases, with the stored version
	 * as oldVersion; the blocks in onUpgrade are keyed on that value.
	 */
	private static final int DB_VERSION = 43;
	private SQLiteDatabase db;
	
	/**
	 * Returns null until open() has run.
	 */
	public SQLiteDatabase getDatabase(){
		return db;
	}
	
	public ContractorGroupAdapter contractorGroupAdapter;
	public ContractorAdapter contractorAdapter;
	public DeliveryPointAdapter deliveryPointAdapter;
	public UOMAdapter uOMAdapter;
	public RestaurantTablesAdapter restaurantTablesAdapter;
	public GoodsCategoryAdapter goodsCategoryAdapter;
	public GoodAdapter goodAdapter;
	public BarcodeAdapter barcodeAdapter;
	public DocumentAdapter documentAdapter;
	public PurchaseInvoiceAdapter purchaseInvoiceAdapter;
	public SalesInvoiceAdapter salesInvoiceAdapter;
	public CustomerOrderAdapter customerOrderAdapter;
	public PayInSlipAdapter payInSlipAdapter;
	public PayOutOrderAdapter payOutOrderAdapter;
	public DocumentDetailAdapter documentDetailAdapter;
	public InventoryJournalAdapter inventoryJournalAdapter;
	
	/**
	 * These are static so the static DatabaseHelper can read them; each new DBAdapter constructor
	 * overwrites them with strings taken from its own fresh adapters.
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
	
	private DatabaseHelper DBHelper; 
	
	/**
	 * Each table adapter is created here with only the context and has no database until open().
	 * The purchase invoice, sales invoice, customer order, pay-in slip and pay-out order adapters
	 * supply no CREATE string, so they add nothing to onCreate.
	 */
	public DBAdapter(Context ctx) 
    {
    	context = ctx;
    	contractorGroupAdapter = new ContractorGroupAdapter(context);
    	SQLCreateContractorGroupTable = contractorGroupAdapter.getCreateTableString();
    	contractorAdapter = new ContractorAdapter(context);
    	SQLCreateContractorTable = contractorAdapter.getCreateTableString();
    	deliveryPointAdapter = new DeliveryPointAdapter(context);
    	SQLCreateDeliveryPointTable = deliveryPointAdapter.getCreateTableString();
    	uOMAdapter = new UOMAdapter(context);
    	SQLCreateUOMTable = uOMAdapter.getCreateTableString();
    	restaurantTablesAdapter = new RestaurantTablesAdapter(context);
    	SQLCreateRestaurantTablesTable = restaurantTablesAdapter.getCreateTableString();
    	goodsCategoryAdapter = new GoodsCategoryAdapter(context);
    	SQLCreateGoodsCategoryTable = goodsCategoryAdapter.getCreateTableString();
    	goodAdapter = new GoodAdapter(context);
    	SQLCreateGoodTable = goodAdapter.getCreateTableString();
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
    	SQLCreateDocumentDetailTable = documentDetailAdapter.getCreateTableString();
    	inventoryJournalAdapter = new InventoryJournalAdapter(context);
    	SQLCreateInventoryJornalTable = inventoryJournalAdapter.getCreateTableString();
    	
        // Created last, so every static CREATE string is already set before an open() can make the
        // helper run onCreate or onUpgrade.
        DBHelper = new DatabaseHelper(context);
    }
	
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
    	
    	public DatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }
    	
    	/**
    	 * Runs on the first open() when no database file exists. The order matters because each
    	 * CREATE INDEX needs its table to exist already; for example, GoodsCategoryName_idx comes
    	 * after the GoodsCategory table.
    	 */
    	@Override
        public void onCreate(SQLiteDatabase db) 
        {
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
    		db.execSQL(SQLCreateDocumentDetailTable);
    		db.execSQL(SQLCreateInventoryJornalTable);
        }
    	
    	/**
    	 * The blocks are not exclusive: every block whose bound is at least oldVersion runs, in
    	 * order. A database at version 26 gets every change, while one at 40 gets only the status
    	 * update and the ContractorId index. Versions 31, 39 and 40 have no block of their own, so
    	 * a database stored at 31 starts with the block for 32. Versions below 26 run every block.
    	 */
    	@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
        int newVersion) 
        {
    		/*
    		 *==========================================================================СКРИПТЫ ОБНОВЛЕНИЯ ТАБЛИЦ============================================
    		 */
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
    			// Creates the DeliveryPoint table from the current CREATE string, so upgrades from
    			// version 29 or older get its present column set.
    			db.execSQL(SQLCreateDeliveryPointTable);
    		}
    		if (oldVersion <= 30) {
    			try {
        			db.execSQL("alter table DeliveryPoint add ContractorId integer;");
    			} catch (Exception ex) {
    				// колонка может уже существовать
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
    			// The restaurant tables table is created the same way, only when upgrading from
    			// version 37 or older.
    			db.execSQL(SQLCreateRestaurantTablesTable);
    		}
    		if (oldVersion <= 38) {
    			db.execSQL("alter table Good add MostImportantGoodsItem integer;");
    			db.execSQL("alter table Good add MostSaledGoodsItem integer;");
    		}
    		if (oldVersion <= 41) {
    			//документы со статусом 0 переводим в статус 8
    			db.execSQL("update Document set Status=8 where Status=0");
    		}
    		// This has the highest bound, so it runs on every upgrade, since any oldVersion below
    		// the current 43 is at most 42.
    		if (oldVersion <= 42) {
    			db.execSQL("CREATE INDEX ContractorDocument_idx ON Document(ContractorId);");
    		}
        }
    }    
    
    /**
     * Returns this so construction and opening can be chained. getWritableDatabase is where
     * onCreate or onUpgrade runs, and it throws if the file cannot be opened for writing.
     */
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        // Every adapter receives the same connection object.
        contractorGroupAdapter.open(db);
        contractorAdapter.open(db);
        deliveryPointAdapter.open(db);
        goodsCategoryAdapter.open(db);
        uOMAdapter.open(db);
        restaurantTablesAdapter.open(db);
        goodAdapter.open(db);
        barcodeAdapter.open(db);
        documentAdapter.open(db);
        documentDetailAdapter.open(db);
        purchaseInvoiceAdapter.open(db);
        salesInvoiceAdapter.open(db);
        customerOrderAdapter.open(db);
        payInSlipAdapter.open(db);
        payOutOrderAdapter.open(db);
        inventoryJournalAdapter.open(db);
        return this;
    }
    
    /**
     * The db field still refers to the closed database afterwards, so getDatabase and
     * ClearDataBase need a fresh open() before further use.
     */
    public void close() 
    {
    	DBHelper.close();
    }
    
    /**
     * Runs each table adapter's delete statement one after another, with no transaction, so a
     * failure partway leaves the earlier tables already emptied. The five document-type adapters
     * contribute no statement here.
     */
    public void ClearDataBase() 
    {
		db.execSQL(contractorGroupAdapter.getDeleteString());
		db.execSQL(contractorAdapter.getDeleteString());
		db.execSQL(deliveryPointAdapter.getDeleteString());
		db.execSQL(uOMAdapter.getDeleteString());
		db.execSQL(restaurantTablesAdapter.getDeleteString());
		db.execSQL(goodsCategoryAdapter.getDeleteString());
		db.execSQL(goodAdapter.getDeleteString());
		db.execSQL(barcodeAdapter.getDeleteString());
		db.execSQL(documentAdapter.getDeleteString());
		db.execSQL(documentDetailAdapter.getDeleteString());
		db.execSQL(inventoryJournalAdapter.getDeleteString());
		// Resets the stored last-synchronisation moments for goods and contractors to a fixed
		// early timestamp parsed by DateUtils.
		TAPreferences.setDateOfLastSynchroGoods(context, DateUtils.getDateFromString("1980-01-01 00:00:00"));
		TAPreferences.setDateOfLastSynchroContractors(context, DateUtils.getDateFromString("1980-01-01 00:00:00"));
    }
}
