/*
 * Wraps a good's stored picture bytes, decoded on demand into a Bitmap either bounded by a maximum
 * width and height or at default size.
 */
package co.branetec.tradeaccounting.entities;

import android.graphics.Bitmap;

import co.branetec.agclasses.utils.Utils;

import java.io.Serializable;

public class GoodsImage extends BaseEntityClass implements Serializable {
	
	private static final long serialVersionUID = 5828056431519696209L;

	public int GoodId = 0;
	
	public byte[] Image1;

	public Bitmap getPicture(int widthMax, int heightMax, boolean promarkPicture){
		return Utils.getPicture(Image1, widthMax, heightMax, promarkPicture);
	}

	public Bitmap getPicture(boolean promarkPicture){
		return Utils.getPicture(Image1, promarkPicture);
	}

}
