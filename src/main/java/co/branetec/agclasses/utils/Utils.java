package co.branetec.agclasses.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import co.branetec.agclasses.R;
import co.branetec.agclasses.views.EditTextNumeric;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Message boxes, number formats, pictures and the theme shared by the screens.
 */
public class Utils {

	// ---- message boxes: the message is a format pattern only when arguments are given

	public static void msgBox(String msg, Context context, Object... args) {
		msgBox(null, msg, context, args);
	}

	public static void msgBox(int stringId, Context context, Object... args) {
		msgBox(null, context.getString(stringId), context, args);
	}

	public static void msgBox(DialogInterface.OnClickListener listener, int stringId, Context context, Object... args) {
		msgBox(listener, context.getString(stringId), context, args);
	}

	public static void msgBox(DialogInterface.OnClickListener listener, String msg, Context context, Object... args) {
		if (args != null && args.length > 0)
			msg = String.format(msg, args);
		new AlertDialog.Builder(context, R.style.AlertDialogTheme)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.alert_dialog_icon)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener)
				.setCancelable(false)
				.show();
	}

	/**
	 * Shows the error whose string id a background task posted.
	 */
	public static void msgBoxError(Context context, int stringId) {
		msgBox(stringId, context);
	}

	// ---- theme: set before super.onCreate

	public static void setTheme(Activity activity) {
		setTheme(activity, false);
	}

	/**
	 * Editors and forms take the light theme, menus and lists the dark one.
	 */
	public static void setTheme(Activity activity, boolean light) {
		activity.setTheme(light ? R.style.AppThemeLight : R.style.AppTheme);
	}

	/**
	 * Gives every numeric field of the screen the digits-only keyboard.
	 */
	public static void setNumericKeyboard(Activity activity, boolean use) {
		setNumericKeyboard(activity.getWindow().getDecorView(), use);
	}

	private static void setNumericKeyboard(View view, boolean use) {
		if (view instanceof EditTextNumeric) {
			((EditTextNumeric) view).setUseNumbericKeyboard(use);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setNumericKeyboard(group.getChildAt(i), use);
		}
	}

	// ---- numbers

	public static String getMoneyName() {
		try {
			return Currency.getInstance(Locale.getDefault()).getSymbol();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	public static String MoneyFormat(double value) {
		return NumberFormat(value, 2) + " " + getMoneyName();
	}

	/**
	 * Up to three decimals, in the form NumberFormat.getNumberInstance() parses back.
	 */
	public static String NumberFormat(double value) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(3);
		return nf.format(value);
	}

	/**
	 * Exactly the given number of decimals.
	 */
	public static String NumberFormat(double value, int decimals) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		return nf.format(value);
	}

	/**
	 * A fraction shown as a percentage: 0.25 gives "25%".
	 */
	public static String PercentFormat(double fraction) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(2);
		return nf.format(fraction);
	}

	/**
	 * "25%" and "25" both give 0.25.
	 */
	public static double parsePercent(String text) throws ParseException {
		try {
			return NumberFormat.getPercentInstance().parse(text).doubleValue();
		} catch (ParseException e) {
			return NumberFormat.getNumberInstance().parse(text).doubleValue() / 100;
		}
	}

	/**
	 * Breaks text into at most maxLines pieces of width characters; the last piece is cut.
	 */
	public static ArrayList<String> splitStrings(String text, int width, int maxLines) {
		ArrayList<String> list = new ArrayList<String>();
		String rest = text == null ? "" : text.trim();
		while (list.size() < maxLines - 1 && rest.length() > width) {
			int cut = rest.lastIndexOf(' ', width);
			if (cut <= 0)
				cut = width;
			list.add(rest.substring(0, cut).trim());
			rest = rest.substring(cut).trim();
		}
		list.add(rest.length() > width ? rest.substring(0, width) : rest);
		return list;
	}

	// ---- pictures

	public static Bitmap getPicture(byte[] data, boolean cropToSquare) {
		if (data == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || !cropToSquare)
			return bitmap;
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}

	public static Bitmap getPicture(byte[] data, int maxWidth, int maxHeight, boolean cropToSquare) {
		Bitmap bitmap = getPicture(data, cropToSquare);
		if (bitmap == null)
			return null;
		return getResizePicture(bitmap, maxWidth, maxHeight);
	}

	/**
	 * Scales down, keeping proportions, to fit maxWidth x maxHeight; a smaller picture is kept.
	 */
	public static Bitmap getResizePicture(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, stream);
		return stream.toByteArray();
	}

	// ---- e-mail

	public static void sendEmail(Activity activity, String email, String subject, String htmlText, Uri attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlText));
		intent.putExtra(Intent.EXTRA_STREAM, attachment);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
