/*
 * Holds a goods category with optional image bytes, turns them into a Bitmap through Utils, and
 * copies itself by clone with the image optionally dropped.
 */
package co.branetec.tradeaccounting.entities;

import android.graphics.Bitmap;

import co.branetec.agclasses.utils.Utils;

import java.io.Serializable;

public class GoodsCategory extends BaseDictionaryClass implements Serializable {

	private static final long serialVersionUID = -1764129169381932092L;
	public byte[] Image1; //данные изображения
	
	public Bitmap getPicture(int maxWidth, int maxHeight, boolean cropToSquare) {
		return Utils.getPicture(Image1, maxWidth, maxHeight, cropToSquare);
	}
	
	public Bitmap getPicture(boolean cropToSquare) {
		return Utils.getPicture(Image1, cropToSquare);
	}
	
	public GoodsCategory getCopy(boolean withoutImage){
		GoodsCategory newCategory = null;
		try {
			newCategory = (GoodsCategory)this.clone();
			// Clearing Image1 on the clone keeps the image bytes out of the copy.
			if (withoutImage) {
				newCategory.Image1 = null;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newCategory;
	}
}
