package co.branetec.tradeaccounting.utils;

public class TAConstants {

    /**
     * Types of list display mode for classes with entity selection capability
     */
    public class ListMode {
        public static final int View = 0;
        public static final int Selection = 1;
    }

    /**
     * Types of system applications defined for displaying appropriate menus
     */
    public class ApplicationType {
        public static final int TradeAccounting = 0;
        public static final int TCUMobile = 1;
        public static final int RestaurantMenu = 2;
    }

    /**
     * Types of document statuses which can be used in document selection filter
     */
    public class Status {
        public static final int Suspended = 0;
        public static final int Approved = 1;
        public static final int Archived = 2;
        /**
         * Uploaded is 4, not 3, so the status values are not consecutive. Filters should compare
         * against these constants rather than assume a continuous range.
         */
        public static final int Uploaded = 4;
    }

    /**
     * Types of goods which can be used in goods selection filter
     */
    public class GoodType {
        public static final int AnyType = 0;
        public static final int Good = 1;
        public static final int Service = 2;
    }

    /**
     * Types of document for documents selection filter
     */
    public class DocumentType {
        /**
         * Document types are distinct powers of two, so each has its own bit. AnyDocument is 0 and
         * sets no bit.
         */
        public static final int AnyDocument = 0;
        public static final int SalesInvoice = 1;
        public static final int PurchaseInvoice = 2;
        public static final int CustomerOrder = 4;
        public static final int PayInSlip = 8;
        public static final int PayOutOrder = 16;
        public static final int PurchaseOrder = 32;
    }

    /**
     * Calculation mode of discount specifying which price for which product has to be taken
     */
    public class DiscountType {
        /**
         * Price1 starts at 2, so Price1 to Price5 map to 2 to 6, and no constant uses 1.
         */
        public static final int Fixed = 0;
        public static final int Price1 = 2;
        public static final int Price2 = 3;
        public static final int Price3 = 4;
        public static final int Price4 = 5;
        public static final int Price5 = 6;
    }

}
