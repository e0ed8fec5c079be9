/*
 * Builds fixture rows for tests by filling entity fields and storing each one through the matching
 * adapter of an open DBAdapter. The dictionary helpers return the stored object, and callers pass
 * those objects into good, contractor and document so the new rows point at saved ones. line
 * builds a detail row in memory. document attaches such rows to a document, totals them with
 * calcAmount and stores the document with its own update.
 */
package co.branetec.tradeaccounting;

import android.content.Context;

import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.ContractorGroup;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.GoodsDocument;
import co.branetec.tradeaccounting.entities.UOM;

/** Test fixtures: dictionary rows and documents stored through the app's own adapters. */
public class TestData {

    /**
     * Only Name is set before storing. The returned object is the one to pass to good so the good
     * links to a stored category.
     */
    public static GoodsCategory category(DBAdapter db, String name) throws Exception {
        GoodsCategory gc = new GoodsCategory();
        gc.Name = name;
        db.goodsCategoryAdapter.update(gc);
        return gc;
    }

    public static UOM uom(DBAdapter db, String name) throws Exception {
        UOM u = new UOM();
        u.Name = name;
        db.uOMAdapter.update(u);
        return u;
    }

    /**
     * type goes into GoodType and price1 into Price1. The good is linked to the given category and
     * unit before it is stored, so pass objects returned by category and uom.
     */
    public static Good good(DBAdapter db, String name, GoodsCategory gc, UOM u, int type, double price1) throws Exception {
        Good g = new Good();
        g.Name = name;
        g.GoodType = type;
        g.Price1 = price1;
        g.setGoodsCategory(gc);
        g.setUOM(u);
        db.goodAdapter.update(g);
        return g;
    }

    /**
     * Each call also stores a new group named "Group", so every contractor made here gets its own
     * group. Tests read that name back on the contractor preview.
     */
    public static Contractor contractor(DBAdapter db, String name) throws Exception {
        ContractorGroup group = new ContractorGroup();
        group.Name = "Group";
        db.contractorGroupAdapter.update(group);
        Contractor c = new Contractor();
        c.Name = name;
        c.setContractorGroup(group);
        db.contractorAdapter.update(c);
        return c;
    }

    /**
     * Stores nothing. Pass the row to document, which adds it to the document's detail list.
     */
    public static DocumentDetail line(Good g, double quantity, double purchasePrice, double salePrice) {
        DocumentDetail d = new DocumentDetail();
        d.setGoodItem(g);
        d.Quantity = quantity;
        d.PurchasePrice = purchasePrice;
        d.SalePrice = salePrice;
        return d;
    }

    /** Fills a document with a contractor and lines, stores it and returns it. */
    public static <T extends GoodsDocument> T document(Context ctx, DBAdapter db, T doc, Contractor c, DocumentDetail... lines) throws Exception {
        doc.setContractorItem(c);
        // System.nanoTime gives each call a different number, so one test can store several
        // documents.
        doc.DocumentNumber = "N" + System.nanoTime();
        for (DocumentDetail d : lines)
            doc.detail.add(d);
        // Totals are computed after every line is added and before storing, so the stored amount
        // reflects all the lines.
        doc.calcAmount();
        doc.update(ctx, db.getDatabase(), true);
        return doc;
    }
}
