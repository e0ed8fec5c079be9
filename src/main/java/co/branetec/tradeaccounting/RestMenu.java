package co.branetec.tradeaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.tradeaccounting.activities.PreviewDish;
import co.branetec.tradeaccounting.activities.editors.document.EditorMenuOrder;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.CustomerOrder;
import co.branetec.tradeaccounting.entities.DocumentDetail;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.entities.RestaurantTable;
import co.branetec.tradeaccounting.main_menu.GrandMenuDataExchanger;
import co.branetec.tradeaccounting.utils.TAConstants;
import co.branetec.tradeaccounting.utils.TAPreferences;
import co.branetec.agclasses.utils.Defence;
import co.branetec.agclasses.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RestMenu extends Activity {

	private static final int RequestPreviewDish = 1;
	private static final int RequestTCUDataExchange = 2;
	private static final int RequestOrderEdit = 3;

	// ListView
	ListView lstGood;

	// Картинки для категорий
	Gallery galGoodsCategory;
	
	FrameLayout layoutMain;

	// Изображения групп товаров
	private ArrayList<GoodsCategoryBitmap> listGCBitmap;

	// Список товаров
	private ArrayList<Good> listGood = new ArrayList<Good>();

	// Список груп товаров
	private ArrayList<GoodsCategory> listGoodsCategory = new ArrayList<GoodsCategory>();

	// Nested Classes
	GoodsCategoryListAdapter goodsCategoryListAdapter;
	GoodLoadClient goodLoadClient;

	TextView txtGoodsCategoryName;
	TextView txtAmount;
	TextView txtOrderedPositions;
	TextView txtTableNumber;

	Button btnViewOrder;

	/**
	 * Static, so the selected category outlives this activity instance and is shared by every
	 * RestMenu. The gallery reads it to choose colour or black-and-white pictures.
	 */
	private static int goodsCategoryId = 0;

	private static int goodsCategoryPosition = 0;

	/**
	 * Created with the activity on the main thread, so posted runnables may touch views.
	 */
	private Handler mHandler = new Handler();

	// Заказ для текущего стола
	public CustomerOrder customerOrder = null;

	// Список ресторанных столов
	ArrayList<RestaurantTable> restaurantTables = null;

	// Номер выбранного стола
	public int restaurantTableId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// pick it up. The screen is locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_menu);
		setTitle(TAPreferences.getApplicationName(this));

		// The launching intent must carry extras. When the key is absent, the gallery starts on
		// the first category.
		goodsCategoryPosition = getIntent().getExtras().getInt("GoodsCategoryPosition", 0);

		txtGoodsCategoryName = (TextView) findViewById(R.id.txtGoodCategoryName);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		txtOrderedPositions = (TextView) findViewById(R.id.txtOrderedPositions);
		txtTableNumber = (TextView) findViewById(R.id.txtTableNumber);
		

		btnViewOrder = (Button) findViewById(R.id.btnViewOrder);
		btnViewOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderEdit();
			}
		});
		layoutMain = (FrameLayout) findViewById(R.id.layoutMain);

		galGoodsCategory = (Gallery) findViewById(R.id.gallery);
		galGoodsCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The gallery position indexes listGoodsCategory directly, so both must come from
				// the same list.
				GoodsCategory goodsCategory = listGoodsCategory.get(position);
				goodsCategoryPosition = position;
				goodsCategoryId = goodsCategory.Id;
				// Redraws the gallery so the newly selected category shows its colour picture and
				// the others turn black-and-white.
				goodsCategoryListAdapter.notifyDataSetChanged();

				// A fresh task is needed on every click, because an AsyncTask can be executed only
				// once.
				goodLoadClient = new GoodLoadClient();
				goodLoadClient.execute((Void) null);
			}
		});

		lstGood = (ListView) findViewById(R.id.lstMainList);
		registerForContextMenu(lstGood);
		lstGood.setFastScrollEnabled(true);

		loadData();

		lstGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		// The host starts this screen directly, so it makes the main menu's evaluation check:
		// confirming the message opens Registration (26), checked again in onActivityResult.
		if (!allowToWork()) {
			Utils.msgBox(periodExpiredListener, "Evaluation period has expired!", this);
		}
	}

	DialogInterface.OnClickListener periodExpiredListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startActivityForResult(new Intent(RestMenu.this, Registration.class), 26);
		}
	};

	private boolean allowToWork() {
		return new Defence(this).allowToWork(TAPreferences.getApplicationType(this),
				TAPreferences.getDateOfStartEvaluation(this), TAPreferences.getAnswerKey(this));
	}

	// *****************************************
	// ** GoodAdapter
	// *****************************************
	private class GoodAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		// The lists as they were when this adapter was made: a background reload replaces the
		// fields, and a new adapter shows the new lists.
		private ArrayList<Good> goods = listGood;
		private ArrayList<Bitmap> goodBitmaps = listGoodBitmap;

		public GoodAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return goods.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the Good; callers get an Integer.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_menu_item, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imgGood = (ImageView) convertView.findViewById(R.id.imgGoodIsFull);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtGoodItemName);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
				holder.btnAddToOrder = (Button) convertView.findViewById(R.id.btnAddToOrder);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// представление видимого пункта
			holder.item = goods.get(position);

			if (holder.item.getFirstImage() == null) {
				if (holder.item.GoodType == TAConstants.GoodType.Good) {
					if (holder.item.Quantity > 0) {
						holder.imgGood.setImageResource(R.drawable.ico_good_full);
					}
					else {
						holder.imgGood.setImageResource(R.drawable.ico_good_empty);
					}
				} else {
					holder.imgGood.setImageResource(R.drawable.ico_settings);
				}
			} else {
				// listGoodBitmap is built in the same order as listGood inside loadGoodList, so
				// the same position picks this good's picture.
				holder.imgGood.setImageBitmap(goodBitmaps.get(position));
			}
			holder.txtName.setText(holder.item.Name);
			holder.txtPrice.setText(holder.item.getSalePrice1Formatted());
			holder.txtDescription.setText(holder.item.Description);

			holder.onClickBind();

			return convertView;
		}

		private class ViewHolder {
			ImageView imgGood;
			TextView txtName;
			TextView txtPrice;
			TextView txtDescription;
			Good item;

			Button btnAddToOrder;

			// Привязка обработчиков нажатий
			public void onClickBind() {
				imgGood.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// заполним намерение на просмотр блюда
						Intent previewIntent = new Intent(getBaseContext(), PreviewDish.class);

						Bundle ItemBundle = new Bundle();
						ItemBundle.putSerializable("GOOD_ITEM", item);
						previewIntent.putExtras(ItemBundle);

						startActivityForResult(previewIntent, RequestPreviewDish);

					}
				});

				btnAddToOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						addToOrderWithAnimation(item, imgGood);
					}
				});

			}
		}
	}

	// Анимация перемещения картинки на заказ
	protected void addToOrderWithAnimation(Good item, ImageView placedImage){
		// найдём координаты картинки товара, который будем анимировать
		int[] loc = new int[2];
		placedImage.getLocationOnScreen(loc);
		
		// Загрузим изображение
       	Bitmap bmpPicture = item.getFirstImage() == null ? null : item.getFirstImage().getPicture(192, 128, false);
       	
       	final ImageView imageView = new ImageView(this); // создаём новый ImageView		
       	imageView.setImageBitmap(bmpPicture); // устанавливаем в него наше изображение
       	// Alpha runs from 0 to 255, so 127 draws the flying copy at about half opacity.
       	imageView.setAlpha(127);
       	layoutMain.addView(imageView, 192, 128); //добавим его в лэйаут
       	
       	//укажем позицию и размеры ImageView, такое-же, что и у исходной картинки полученное чуть выше
       	FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(192, 128);
       	fl.leftMargin = loc[0];
       	fl.topMargin = loc[1];
       	imageView.setLayoutParams(fl);
        imageView.setVisibility(View.VISIBLE);
       	
        // Distance from the picture's top to the bottom of the layout. For example, a 1200 px high
        // layout and a picture at y=300 give a 900 px slide.
        int yDistance = layoutMain.getHeight() - loc[1];
        TranslateAnimation slide = new TranslateAnimation(0,0,0,yDistance); // создадим анимацию из точки, где находится картинка, вниз до нижнего края
       	slide.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
       	slide.setDuration(1000);
       	// Keeps the copy at its end position after the animation finishes.
       	slide.setFillAfter(true);
       	imageView.startAnimation(slide);
       	
       	//добавим товар в заказ
	       	addToOrder(item);
	}

	// Загрузка изорбражения
	private ArrayList<Bitmap> listGoodBitmap;

	public class GoodLoadClient extends AsyncTask<Void, Integer, Long> {

		public ProgressDialog dialog;

		/**
		 * Stays the same empty literal unless doInBackground catches an exception.
		 */
		String errorMessage = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Void... unused) {
			try {

				// Runs off the main thread and replaces both listGood and listGoodBitmap.
				loadGoodList(goodsCategoryId);

			} catch (Exception ex) {
				errorMessage = ex.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long unused) {
			// The list view gets its new adapter only when this runnable runs on the main thread,
			// 300 ms after loading ends.
			mHandler.postDelayed(mShowGoodListTask, 300);

			if (errorMessage != "") {
				// Запишем сообщение об ошибке
				Utils.msgBox(errorMessage, RestMenu.this);
			}

			super.onPostExecute(unused);
		}

	}

	private Runnable mShowGoodListTask = new Runnable() {
		public void run() {

			txtGoodsCategoryName.setText(listGoodsCategory.get(goodsCategoryPosition).Name);
			lstGood.setAdapter(new GoodAdapter(RestMenu.this));
		}
	};

	private void getResturantTables() {
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		restaurantTableId = TAPreferences.getSetectedRestaurantTableId(this);

		restaurantTables = dbAdapter.restaurantTablesAdapter.getList();
		// The stored table id may no longer exist after a data exchange. In that case the first
		// table is shown, which needs at least one table in the list.
		RestaurantTable restaurantTable = dbAdapter.restaurantTablesAdapter.getItem(restaurantTableId, restaurantTables);
		if (restaurantTable == null) {
			restaurantTable = restaurantTables.get(0);
		}
		txtTableNumber.setText(this.getString(R.string.txtTableNumber) + " " + restaurantTable.Name);

		dbAdapter.close();
	}

	private void loadData() {

		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		listGoodsCategory = dbAdapter.goodsCategoryAdapter.getList("");
		// The category list may not be empty; a position past its end (fewer categories after a
		// data exchange) falls back to the first category.
		if (goodsCategoryPosition >= listGoodsCategory.size())
			goodsCategoryPosition = 0;
		goodsCategoryId = listGoodsCategory.get(goodsCategoryPosition).Id;

		dbAdapter.close();

		// Получим номер выбранного стола и его наименование
		getResturantTables();
		// Загрузка изображений для групп товаров
		listGCBitmap = new ArrayList<GoodsCategoryBitmap>();
		// Built in the same order as listGoodsCategory, so the gallery adapter can index both with
		// one position.
		for (GoodsCategory item : listGoodsCategory) {
			GoodsCategoryBitmap gcBitmap = new GoodsCategoryBitmap();
			gcBitmap.Id = item.Id;
			// Each category keeps a black-and-white and a colour 192x192 version; the selection
			// decides which one is shown.
			gcBitmap.bwPicture = item.getPicture(192, 192, true);
			gcBitmap.colorPicture = item.getPicture(192, 192, false);
			listGCBitmap.add(gcBitmap);
		}

		// Адаптер галереи групп товаров
		goodsCategoryListAdapter = new GoodsCategoryListAdapter(this);
		galGoodsCategory.setAdapter(goodsCategoryListAdapter);

		txtGoodsCategoryName.setText(listGoodsCategory.get(goodsCategoryPosition).Name);
		loadGoodList(goodsCategoryId);

		lstGood.setAdapter(new GoodAdapter(this));
	}

	private void loadGoodList(int goodsCategoryId) {
		// Загрузка товаров
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		listGood = dbAdapter.goodAdapter.getList("", goodsCategoryId, true, TAConstants.GoodType.Good, true);
		// The list rows lack the description and images: each dish is read whole; the
		// "No items found." placeholder (Id 0) stays as it is.
		for (int i = 0; i < listGood.size(); i++)
			if (listGood.get(i).Id != 0)
				listGood.set(i, dbAdapter.goodAdapter.getItem(listGood.get(i).Id));

		dbAdapter.close();

		// Загрузка изображений для товаров
		listGoodBitmap = new ArrayList<Bitmap>();
		for (Good good : listGood) {
			Bitmap goodBitmap = good.getFirstImage() == null ? null : good.getFirstImage().getPicture(192, 128, false);
			listGoodBitmap.add(goodBitmap);
		}
	}

	// ****** Menu ******
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.o_restaurant_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.mnuItemPreferences) {
			Intent myIntent = new Intent(this, Preferences.class);
			startActivity(myIntent);
		}

		if (item.getItemId() == R.id.mnuItemTCUDataImport) {
			Intent myIntent = new Intent(this, GrandMenuDataExchanger.class);
			startActivityForResult(myIntent, RequestTCUDataExchange);
		}

		if (item.getItemId() == R.id.mnuItemTableSelect) {
			
			// Dialog entries follow the order of restaurantTables. The highlighted entry stays at
			// 0 when the current id is not found.
			String[] strRestaurantTableNames = new String[restaurantTables.size()];
			
			int i = 0;
			int selectedPosition = 0;
			for (RestaurantTable tableItem : restaurantTables) {
				strRestaurantTableNames[i] = tableItem.Name;
				
				if(tableItem.Id == restaurantTableId) {
					selectedPosition = i;
				}
				
				i++;
			}
			
			new AlertDialog.Builder(this).setTitle(R.string.txtRestaurantTables)
				.setSingleChoiceItems(strRestaurantTableNames, selectedPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new table is saved in preferences before the table caption is
						// reloaded from it.
						if(which >= 0 && which < restaurantTables.size()) {
							restaurantTableId = restaurantTables.get(which).Id;
							TAPreferences.setSetectedRestaurantTableId(RestMenu.this, restaurantTableId);
							getResturantTables();
							dialog.cancel();
						}

					}
				}).show();

			return true;
		}

		// Every menu item is reported as handled, including ones not matched above.
		return true;
	}

	// **************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Registration did not lift the expired evaluation: the screen closes.
		if (requestCode == 26 && !allowToWork()) {
			finish();
			return;
		}

		// Any result from the exchange screen reloads categories, goods and tables, since the
		// stored data may have changed.
		if (requestCode == RequestTCUDataExchange) {
			// После обновления всй информации перезаполним интерфейс

			loadData();
		}

		// The order editor's "back to menu" hands back the order under "CustomerOrder" with
		// RESULT_CANCELED, and the returned copy replaces the one held here. Back hands back
		// nothing; the placed order comes with RESULT_OK and is not read here.
		if (requestCode == RequestOrderEdit && resultCode == Activity.RESULT_CANCELED && intent != null) {
			this.customerOrder = (CustomerOrder) intent.getExtras().get("CustomerOrder");
	        orderRefresh();
		}
		
		// The preview screen returns the chosen good under "GOOD_ITEM" with RESULT_OK.
		if (requestCode == RequestPreviewDish && resultCode == Activity.RESULT_OK) {
			Good goodItem = (Good)intent.getExtras().get("GOOD_ITEM");
			
			addToOrder(goodItem);
		}
		
	}

	// Добавим строку к заказу
	protected DocumentDetail addToOrder(Good item) {
	    // The first added good creates the order.
	    if (customerOrder == null) {
			customerOrder = customerOrderCreate();
	    }

	    DocumentDetail detailItem = null;
	      
	    // Поиск существующей строки
	    for (DocumentDetail i : customerOrder.detail) {
	      // Lines are matched by good id. A good already in the order gets its quantity raised by
	      // one instead of a second line.
	      if(i.GoodId != item.Id) continue; 
	      detailItem = i;
	      detailItem.setQuantity(i.Quantity + 1);
	    
	      // пересчет итоговых сумм и обновление экрана
	      customerOrder.calcAmount();
	    
	      orderRefresh();
	      return detailItem;
	    };

	    // Создание новой строки
	    detailItem = new DocumentDetail();
	    detailItem.setGoodItem(item);
	    // A new line starts at quantity 1 with the good's first price.
	    detailItem.Quantity = 1;
	    detailItem.SalePrice = item.Price1;

	    customerOrder.addDetailItem(detailItem);

	    orderRefresh();
	    return detailItem;
	};

	public CustomerOrder customerOrderCreate() {
		return new CustomerOrder();
	};

	// Обновим информацию об общей сумме и количестве позиций в заказе
	protected void orderRefresh() {
	    // Creates an empty order when none exists, so the totals always have something to show.
	    if (customerOrder == null) {
	    	customerOrder = customerOrderCreate();
	    }

	    txtAmount.setText(this.getString(R.string.txtOrderedAmount) + " " + customerOrder.getAmountWithMoneyName());
	    // The quantity sum is rounded for display, so 2.4 shows as 2.
	    txtOrderedPositions.setText(this.getString(R.string.txtOrderedPositions) + " " + Long.toString(Math.round(customerOrder.getSumQuantity())));

	}


	protected void orderEdit(){
		// If anything here throws, the editor is not started and the exception is only logged.
		try {
			// Before the first dish is added the editor opens an empty order.
			if (customerOrder == null) {
				customerOrder = customerOrderCreate();
			}
			
			for(DocumentDetail detailItem : customerOrder.detail) {
				// Each line's good is replaced by getCopy(true) before the order is serialized
				// into the intent.
				detailItem.setGoodItem(detailItem.getGoodItem().getCopy(true));
			}
			
			// Sorts the live detail list in place, first by category name and then by good name,
			// both ignoring case. "drinks/Tea" comes before "Soups/Borscht", and the order stays
			// sorted afterwards.
			Collections.sort(customerOrder.detail, new Comparator<DocumentDetail>() {
				public int compare(DocumentDetail d1, DocumentDetail d2) {
					int categoryCompare = d1.getGoodItem().getGoodsCategory().Name.compareToIgnoreCase(d2.getGoodItem().getGoodsCategory().Name);
					if(categoryCompare == 0) {
						categoryCompare = d1.getGoodItem().Name.compareToIgnoreCase(d2.getGoodItem().Name);
					}
					return categoryCompare;
				};
			});
			// заполним намерение на редактирование документа
			Bundle bundle = new Bundle();
			bundle.putSerializable("CustomerOrder", this.customerOrder);
			
			Intent newIntent = new Intent(this, EditorMenuOrder.class);
			newIntent.putExtras(bundle);
			startActivityForResult(newIntent, RequestOrderEdit);

		} catch (Exception e) {
			Log.w("Error", e.toString());
		}
	};

	// Адаптер для категорий (gallery)
	public class GoodsCategoryListAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private LayoutInflater mInflater;

		public GoodsCategoryListAdapter(Context context) {

			TypedArray attr = context.obtainStyledAttributes(R.styleable.HelloGallery);
			// Falls back to 0, meaning no background, when the style has no such attribute. The
			// TypedArray must be recycled after reading.
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();

			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return listGoodsCategory.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			GoodsCategory goodsCategory = listGoodsCategory.get(position);
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_menu_category, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imgCategory = (ImageView) convertView.findViewById(R.id.imgGoodsCatogory);
				holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtGoodCategoryName);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Заполним изображение
			if (goodsCategory.Image1 != null) {
				// Only the selected category is drawn in colour. listGCBitmap is indexed by
				// position, the same as listGoodsCategory.
				if (goodsCategory.Id == goodsCategoryId) {
					holder.imgCategory.setImageBitmap(listGCBitmap.get(position).colorPicture);
				} else {
					holder.imgCategory.setImageBitmap(listGCBitmap.get(position).bwPicture);
				}
			} else {
				// Categories without their own image share one drawable.
				holder.imgCategory.setImageResource(R.drawable.index2);
			}

			holder.imgCategory.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imgCategory.setBackgroundResource(mGalleryItemBackground);
			holder.txtCategoryName.setText(goodsCategory.Name);

			return convertView;
		}

		public class ViewHolder {
			ImageView imgCategory;
			TextView txtCategoryName;

		}
	}

	// Цветное и чёрно-белое изображение группы товаров
	private class GoodsCategoryBitmap {
		public int Id;
		public Bitmap bwPicture;
		public Bitmap colorPicture;

	}

}
