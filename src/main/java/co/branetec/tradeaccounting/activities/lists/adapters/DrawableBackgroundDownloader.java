package co.branetec.tradeaccounting.activities.lists.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.GoodsImage;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads goods images from the database on a fixed pool of background threads and hands each result
 * to the thread that asked for it through a Handler. Decoded images are cached by goods id as a
 * string.
 */
public class DrawableBackgroundDownloader {
	//Максимальний розмір кешу зображень
	public static int MAX_CACHE_SIZE = 80;

	//Кеш зображень
	/**
	 * Тут зображення із кешу.<br>
	 * Ключ - ідентифікатор запису в таблиці ТМЦ<br>
	 * Значенням - посилання на відповідне зображення
	 * */
	private final Map<String, SoftReference<Drawable>> mCache =
			new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Strong references to recently cached drawables, oldest first. While a drawable is in this
	 * list, its soft reference in mCache cannot be cleared.
	 */
	private final LinkedList<Drawable> mChacheController =
			new LinkedList<Drawable>();


	//Відповідність ImageView — ID ТМЦ
	/**
	 * дана асоціативна таблиця введена для того, щоб відловлювати "баги" прокручування,
	 * адже в такому випадку один і той самий view може отримати кілька запитів на
	 * звантаження зображення.
	 * */
	private final Map<ImageView, String> mImageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());


	//Дані, що відповідають за стартову поведінку ThreadPool-у
	public int THREAD_POOL_SIZE = 3;
	/**
	 * THREAD_POOL_SIZE is read only when a pool is created, so a new value affects only pools
	 * created by Reset.
	 */
	private ExecutorService mThreadPool =
			Executors.newFixedThreadPool(THREAD_POOL_SIZE);

	/**
	 * Очищує кеш зображень, прив'язки ImageView та перезапускає пул потоків.
	 * */
	public synchronized void Reset() {
		//Запам'ятовуємо поточний пул потоків
		ExecutorService oldThreadPool = mThreadPool;
		
		//Відновлюємо ThreadPool
		mThreadPool =
				Executors.newFixedThreadPool(THREAD_POOL_SIZE);

		//зупиняємо старий пул потоків, він більше не потрібен
		oldThreadPool.shutdownNow();
		
		//очищуємо кеш
		mChacheController.clear();
		// shutdownNow drops the old pool's queued jobs and only interrupts running ones. A running
		// job can still put its image into the cleared cache.
		mCache.clear();
		
		//очищуємо прив'язку view із ТМЦ
		mImageViews.clear();
	}

	/**
	 * Встановлює в ImageView зображення ТМЦ із кешу, а якщо його там нема -
	 * показує стандартне зображення і ставить у чергу завантаження з бази даних.
	 * @param menuItemId ідентифікатор ТМЦ в базі даних
	 * @param imageView об'єкт ImageView, до якого встановлюється зображення
	 * @param defaultDrawable посилання на малюнок, що показується за умовчанням
	 * @param adapterContext контекст для доступу до бази даних і ресурсів
	 */
	public void loadDrawable(int menuItemId, ImageView imageView, Drawable defaultDrawable, Context adapterContext) {
		//Зазначаємо відповідність між id ТМЦ і відповідним imageView
		mImageViews.put(imageView, Integer.toString(menuItemId));
		//Якщо зображення знаходиться в кеші, то оновлюємо ImageView
		Drawable cachedDrawable = getDrawableFromCache(menuItemId);

		// A null result covers both a missing key and a soft reference that has already been
		// cleared.
		if (cachedDrawable != null) {
			imageView.setImageDrawable(cachedDrawable);
		}else{
			//Інакше показуємо стандартне зображення
			imageView.setImageDrawable(defaultDrawable);

			//і ставимо завантаження у чергу
  			queueJob(menuItemId, imageView, defaultDrawable, adapterContext);
		}
	}

	/**
	 * Повертає посилання на кешоване зображення певного ТМЦ або ж, якщо ні
	 * посилання - null (нема такого ТМЦ або ніколи не завантажувався)
	 * @param menuItemId Ідентифікатор зображення (аналог id-ТМЦ)
	 * @return Посилання на зображення Drawable або null, якщо нема такого в кеші
	 */
	private synchronized Drawable getDrawableFromCache(int menuItemId) {
		if(mCache.containsKey(Integer.toString(menuItemId)))
			return mCache.get(Integer.toString(menuItemId)).get();
		else
			return null;
	}

	//Додає drawable у кеш
	private synchronized void putDrawableInCache(String url, Drawable drawable) {
		//Якщо перевищено максимальний розмір кешу,
		//видаляємо першу половину найстаріших зображень
		if(mChacheController.size() > MAX_CACHE_SIZE){
			// With MAX_CACHE_SIZE 80, the trim runs at 81 entries and drops the oldest 40, so the
			// new drawable becomes the 42nd. Only this list is trimmed: mCache keeps the keys, and
			// their soft references become clearable.
			mChacheController.subList(0, MAX_CACHE_SIZE / 2).clear();
		}
		//Додаємо drawable в кінець черги
		mChacheController.addLast(drawable);
		//Додаємо "м'яке-посилання" у кеш
		mCache.put(url, new SoftReference<Drawable>(drawable));
	}

	/**
	 * Ставить у чергу завантаження зображення в ImageView
	 * @param menuItemId Ідентифікатор зображення (аналог id-ТМЦ)
	 * @param imageView ImageView, до якого прив'язане це зображення
	 * @param defaultDrawable Стандартне зображення, що показується за умовчанням
	 * @param adapterContext контекст для доступу до бази даних і ресурсів
	 */
	private void queueJob(final int menuItemId, final ImageView imageView, final Drawable defaultDrawable, final Context adapterContext) {
		/* Створюємо handler у керівному потоці,
		* щоб було кому виконати перемальовування
		* */
		final Handler handler = new Handler() {
			// A Handler built with no arguments binds to the Looper of the calling thread.
			// loadDrawable must therefore be called from a Looper thread such as the UI thread.
			@Override
			public void handleMessage(Message msg) {
				//Малюємо тільки якщо imageView досі прив'язаний до цього ТМЦ
				//і показується на екрані
				String tag = mImageViews.get(imageView);
				// Results for a view that has since been bound to another goods id are dropped.
				// Without braces, the inner if/else runs only when this condition holds.
				if(tag != null && tag.equals(Integer.toString(menuItemId)) && imageView.isShown())
				if (msg.obj != null) {
					imageView.setImageDrawable((Drawable) msg.obj);
				} else {
					//Зображення нема - показуємо стандартне
					imageView.setImageDrawable(defaultDrawable);
				}
			}
		};
		
		/*Завантажуємо зображення ТМЦ із бази даних у фоновому потоці
		 * і передаємо його в handler
		 * */
		mThreadPool.submit(new Runnable() {
			// Runs on a pool thread. The image is cached by getDrawableFromDb even when the view
			// is no longer shown and no message is sent.
			@Override
			public void run() {
				//Завантажуємо із бази даних зображення ТМЦ
				Drawable bmp = getDrawableFromDb(menuItemId, adapterContext);
				//Перемальовуємо зображення, тільки якщо воно показане зараз на екрані
				if(imageView.isShown()) {
					// obj may be null when the goods item has no image. The handler then shows the
					// default drawable.
					Message message = Message.obtain();
					message.obj = bmp;
					//Відсилаємо повідомлення у чергу
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Завантажує зображення із бази даних і кешує його
	 * @param menuItemId Ідентифікатор зображення (аналог id-ТМЦ)
	 * @param context контекст для доступу до бази даних і ресурсів
	 * @return посилання на Drawable (або null, якщо зображення
	 * не знайдено)
	 */
	private Drawable getDrawableFromDb(int menuItemId,
									   Context context){
		// Each job opens its own DBAdapter, and both return paths below close it.
		DBAdapter dba = new DBAdapter(context);
		dba.open();
		GoodsImage gi = dba.goodsImageAdapter.
				getItemByGoodId(menuItemId);
		BitmapDrawable image = null;

		// A null result is not cached, so goods without an image are read from the database again
		// on every bind.
		if(gi != null) {
			// 64 dp in pixels, truncated by intValue. For example, densityDpi 160 gives 64 px, 240
			// gives 96 px and 480 gives 192 px.
			if (gi.Image1 != null) {
				//Розмір зображення - 64dp у пікселях
				int desired64px = Float.valueOf((
						context.getResources().getDisplayMetrics().
								densityDpi / 160f) * 64).intValue();
				//Малюємо зображення
				image = new
						BitmapDrawable(context.getResources(),
						Utils.getPicture(gi.Image1,
								desired64px,
								desired64px, false));

				//Кешуємо зображення
				putDrawableInCache(
						Integer.toString(menuItemId),
						image);
			}

			//Закриваємо базу даних
			dba.close();

			return image;
		}else{
			//Закриваємо базу даних
			dba.close();

			return null;
		}
	}
}
