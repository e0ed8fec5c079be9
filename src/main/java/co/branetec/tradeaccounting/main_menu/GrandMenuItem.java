/*
 * A plain holder for one menu row: an id, resource ids for caption, comment, icon and group
 * caption, and visibility and selection flags. The class also groups two sets of int constants.
 * The first set gives menu row ids, which are passed as the first constructor argument. The second
 * set gives request codes.
 */
package co.branetec.tradeaccounting.main_menu;

public class GrandMenuItem{
    /**
     * Set from one of the row constants below, as the addItems methods pass.
     */
    public int id;
    /**
     * menuCaption, menuComment and menuPNG hold resource ids, i.e. R.string and R.drawable values,
     * not text or images.
     */
    public int menuCaption;
    public int menuComment;
    /**
     * Every shown call passes 0 here.
     */
    public int menuGroupCaption;
    public int menuPNG;
    public boolean isVisible;
    /**
     * The constructor always starts this as false.
     */
    public boolean isSelected;

    public static final int PurchaseInvoicesList = 1;
    public static final int CustomerOrdersList = 2;
    public static final int SalesInvoicesList = 3;
    public static final int PayInSlipsList = 4;
    public static final int PayOutOrdersList = 5;
    public static final int AllDocumentsList = 6;
    public static final int GoodsItemsList = 7;
    public static final int ContractorsList = 8;
    public static final int ReportList = 9;
    public static final int HelpMenu = 10;
    public static final int TcuDataExchange = 11;
    public static final int TcuDataDelete = 12;
    public static final int TcuDataImport = 13;
    public static final int TcuDataExport = 14;
    public static final int TcuDataExportAll = 15;
    public static final int ReportIssue = 16;
    public static final int ReportMoneyByDate = 17;
    public static final int ReportMoneyByDateChart = 18;
    public static final int SendFeedback = 19;
    public static final int AndriyCoSite = 20;
    public static final int Help = 21;
    public static final int HowReceipt = 22;
    public static final int RequestMarkup = 23;
    public static final int Donate = 23;
    public static final int ReportMoreReports = 24;

    //Add here any request codes
    public static final int requestEditCard=0;
    /**
     * These request codes share numeric values with the row constants above, so the two sets must
     * not be compared with each other. The codes are not contiguous: 23 and 25 are unused, and 26
     * and 27 are declared after 32.
     */
    public static final int requestPreviewCard=1;
    public static final int requestGoodsCategoriesList=2;
    public static final int requestUOMList=3;
    public static final int requestListGoodsFilter=4;
    public static final int requestViewPeriod=5;
    public static final int requestPrinter=6;
    public static final int requestPreferences=7;
    public static final int requestEditContractorGroup=8;
    public static final int requestEditDeliveryPoint=9;
    public static final int requestEditUOM=10;
    public static final int requestEditGoodsCategory=11;
    public static final int requestEditBarcode=12;
    public static final int requestScanBarcode=13;
    public static final int requestScanBarcodeForService=14;
    public static final int requestContractorList=15;
    public static final int requestMakeFromCurrent=16;
    public static final int requestSettlement=17;
    public static final int requestGoodList=18;
    public static final int requestEditorDetailEdit=19;
    public static final int requestPayment=20;
    public static final int requestPaymentList=21;
    public static final int requestDiscount=22;
    public static final int requestContractoruGroupFilter=24;
    public static final int requestPreviewGoodsImage=28;
    public static final int requestCamera=29;
    public static final int requestPicture=30;
    public static final int requestPackageCalculator=31;
    public static final int requestEditorDetailAddNew=32;
    public static final int requestRegistration=26;
    public static final int requestViewReport=27;

    /**
     * The parameter order (caption, icon, comment, group caption) differs from the field order,
     * and the addItems callers follow this parameter order.
     */
    public GrandMenuItem(int id, int menuCaption, int menuPNG, int menuComment, int menuGroupCaption, boolean isVisible){
        this.id=id;
        this.menuGroupCaption=menuGroupCaption;
        this.menuCaption=menuCaption;
        this.menuPNG=menuPNG;
        this.menuComment=menuComment;
        this.isVisible=isVisible;
        isSelected=false;
    }
}
