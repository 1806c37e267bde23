/*
 * Shows the files of the current social-app cache entry, taken from FreeAndroidCleaner's
 * primarySocialApp.currentCache, as an image grid or a list, and lets the user pick and delete
 * them. Both adapters read the same list the cache holds. Their checkboxes and the select-all box
 * change selection through the cache, then redraw the selected count, size value and unit,
 * animating the number with animateCount. The delete button runs an AsyncTask that deletes in the
 * background, then on the main thread works out the freed bytes and opens CpuCoolerResultActivity.
 * Tapping an item opens it in another app by category, retrying with a FileProvider URI when the
 * plain file URI fails.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.CpuCoolerResultActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.FileItem;
import sta.phonecleaner.appcleanbooster.masterbattry.socialapp_gird.CacheItem;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.ImageLoader;

public class FilesListScreen extends BaseActivity implements View.OnClickListener	{
	private TextView sizeUnitText;
	TextView sizeText;
	private GridView gridView;
	private ListView listView;
	private CheckBox selectAllBox;
	private DisplayMetrics displayMetrics;
	/**
	 * Stays null until the first window focus change creates it, so the card animation runs only
	 * once per screen.
	 */
	private CardAnimator listAnimator;
	public static String defaultText = "";
	private SocialImageGridAdapter gridAdapter;
	private SocialFilesAdapter listAdapter;
	private String fileType;
	private boolean recoveredFlag;
	/**
	 * selectedSize mirrors the cache's selected byte count after each checkbox click;
	 * recoveredSize is reset, filled and trimmed by the three steps of the delete task.
	 */
	private long selectedSize = 0, recoveredSize = 0;

	/**
	 * Converts dp to pixels with the screen density, adding 0.5 before the int cast so the value
	 * is rounded rather than cut; at density 2.0, 83.33 dp gives 166.66 + 0.5 = 167.16, so 167 px.
	 */
	private int dpToPx(float dp)
	{
		float density = (getResources()
				.getDisplayMetrics().density);

		return (int) (dp * density + 0.5f);
	}
	
	/**
	 * Looks up the views and routes the back and delete buttons to this activity's onClick; it
	 * reads displayMetrics, so onCreate must fill that first or this throws.
	 */
	private void initViews() {
		sizeUnitText = (TextView) findViewById(R.id.mediadisplay_sizetv_unit);
		gridView = (GridView)findViewById(R.id.grid);
		listView = (ListView)findViewById(R.id.listview);
		selectAllBox = (CheckBox)findViewById(R.id.checkAll);
		sizeText = (TextView) findViewById(R.id.mediadisplay_sizetv);
		ImageView iv_header_back = (ImageView) findViewById(R.id.iv_back);
		iv_header_back.setOnClickListener(this);
		Button deleteBtn = (Button) findViewById(R.id.btnfiledelete);
		deleteBtn.setOnClickListener(this);
		TextView headerText = (TextView) findViewById(R.id.tv_gird);
		Typeface tf =sizeUnitText.getTypeface();
		// Text sizes are shares of the screen height in integer pixels: with a 1920 px height the
		// unit text gets 1920*6/100 = 115 px and the size number 1920*9/100 = 172 px, each fitted
		// to its typeface by FontScaler.fitTextSize.
		int heightPixels=displayMetrics.heightPixels;
        sizeUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(tf,  heightPixels* 6/100));

		tf =((TextView)findViewById(R.id.mediadisplay_sizetv)).getTypeface();
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScaler.fitTextSize(tf, heightPixels*9/100));
	}

	/**
	 * Counts the TextView from start to end over 200 ms. Each frame is rounded to two decimals by the
	 * evaluator below.
	 */
	public void animateCount(float start, float end, final TextView textView) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
		valueAnimator.setDuration(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Float.toString writes zero as "0.0", so a count that lands on zero shows as a
				// plain "0"; any other value is shown in Float.toString form, such as "1.5".
				if (valueAnimator.getAnimatedValue().toString().equalsIgnoreCase("0.0")) {
					textView.setText("0");
					return;
				}
				textView.setText(valueAnimator.getAnimatedValue().toString());
			}
		});
		valueAnimator.setEvaluator(new TypeEvaluator<Float>() {
			// Interpolates linearly and cuts the result to at most two decimals by formatting and
			// parsing back; start 0, end 3 and fraction 0.333 give 0.999, which formats as "1" and
			// returns 1.0. Any parse failure returns 0, so the TextView then shows "0".
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				float value;
				try {
					String startText = String.valueOf(startValue).replace(",", "");
					String endText = String.valueOf(endValue).replace(",", "");
					float from = Float.parseFloat(startText);
					float current = from + (Float.parseFloat(endText) - from) * fraction;
					// US symbols keep the dot as decimal separator, which is the form
					// Float.parseFloat reads back on the next line.
					DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
					value = Float.parseFloat(decimalFormat.format((double) current).replace(",", ""));
				} catch (Exception e) {
					e.printStackTrace();
					value = 0.0f;
				}
				return value;
			}
		});
		valueAnimator.start();
	}


	public void openFile(Context context, File file) {
		Uri fromFile = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String mimeType = "application/msword";
		if (!(file.toString().contains(".doc") || file.toString().contains(".docx"))) {
			if (file.toString().contains(".pdf")) {
				mimeType = "application/pdf";
			} else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
				mimeType = "application/vnd.ms-powerpoint";
			} else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
				mimeType = "application/vnd.ms-excel";
			} else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
				mimeType = "application/x-wav";
			} else if (file.toString().contains(".rtf")) {
				mimeType = "application/rtf";
			} else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
				mimeType = "audio/x-wav";
			} else if (file.toString().contains(".gif")) {
				mimeType = "image/gif";
			} else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
				mimeType = "image/jpeg";
			} else if (file.toString().contains(".txt")) {
				mimeType = "text/plain";
			} else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
				mimeType = "video/*";
			} else {
				mimeType = "*/*";
			}
		}
		intent.setDataAndType(fromFile, mimeType);
		// context may not be an Activity, and starting an activity from such a context needs
		// NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				intent.setDataAndType(FileProvider.getUriForFile(context, "sta.phonecleaner.appcleanbooster.masterbattry.provider", file), "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} catch (Exception unused) {
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Points at the cache's file list once onCreate runs; the delete button scans it for selected
	 * entries.
	 */
	private ArrayList<FileItem> items = new ArrayList<>();
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {

			case R.id.iv_back: {
				finish();
			}	break;
			// An empty selection only shows a toast, so no task starts and no result screen opens.
			case R.id.btnfiledelete:{
				boolean noneSelected = true;
				for (int i =0; i < items.size(); ++i){
					if (items.get(i).selected){
						noneSelected = false;
						break;
					}
				}
				if (noneSelected){
					Toast.makeText(this,"Please select at least one item to delete.", Toast.LENGTH_SHORT).show();
				}else {
					new AsyncTask<String,String,String>(){

						@Override
						protected String doInBackground(String... arg0) {
							// Deletes the selected files, counting the size of each in recoveredSize.
							for (int i = 0; i < items.size(); i++)
								if (items.get(i).selected) {
									recoveredSize += items.get(i).length;
									// The result of delete is not checked here; onPostExecute
									// finds failed deletes by testing which selected files still
									// exist.
									new File(items.get(i).absolutePath).delete();
								}
							return null;
						}

						@Override
						protected void onPostExecute(final String result) {
							final ArrayList<String> path=new ArrayList<>();
							File file;
							for(int i=0;i<items.size();i++)
								if(items.get(i).selected)
								{
									file=new File(items.get(i).absolutePath);
									if(file.exists())
									{
										path.add(items.get(i).absolutePath);
										recoveredSize-=items.get(i).length;
									}
								}
							// The result screen tells how many selected files are left. The shared
							// flags are set before it starts.
							{
								Intent intent = new Intent(FilesListScreen.this, CpuCoolerResultActivity.class);
								// Only the count of surviving files is sent, not their paths; the
								// freed size goes as formatted text under DATA.
								intent.putExtra("not_deleted", path.size());
								AppConstants.resultFlag = true;
								intent.putExtra("DATA", "" + AppUtils.formatSize(recoveredSize));
								intent.putExtra("TYPE", "Recovered");
								finish();
								recoveredFlag=true;
								AppConstants.resultOpened = true;
								startActivity(intent);
							}
							super.onPostExecute(result);
						};
						@Override
						protected void onPreExecute() {
							// Zeroed before the background loop so a second delete does not add to
							// the first run's total.
							recoveredSize=0;
							super.onPreExecute();
						};
					}.execute();

				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Android requires this window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_social_grid);
		int grpitemPosition =	getIntent().getIntExtra("grp_position", 0);
		int childitemPosition = getIntent().getIntExtra("child_position", 0);
		// Filled before initViews, which sizes the text from heightPixels.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initViews();
		try {
			FreeAndroidCleaner.getInstance().sendEvent(
					"Social Detail Screen", "Social Detail Screen", "Social Detail Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The entry to show comes from shared app state that has to be set before this screen
		// starts.
		final CacheItem cacheItem = FreeAndroidCleaner.getInstance().primarySocialApp.currentCache;
		// Both fields and the cache share one list, and visibleItems must be set before the
		// adapters are built because their constructors hand it to ArrayAdapter.
		visibleItems = cacheItem.files;
		items = cacheItem.files;

		// category ordinal 0 is shown as an image grid, every other one as a list
		if (cacheItem.category.ordinal() != 0){
			listAdapter=	new SocialFilesAdapter(FilesListScreen.this);
			// The row adapter is wrapped in a ListSectionAdapter given the header layout and the
			// id of its header view.
			ListSectionAdapter listSectionAdapter = new ListSectionAdapter(this, listAdapter, R.layout.list_item_header, R.id.header);
			listView.setAdapter(listSectionAdapter);
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

		}
		else {
			gridAdapter = new SocialImageGridAdapter(FilesListScreen.this);
			ListSectionAdapter gridSectionAdapter = new ListSectionAdapter(this, gridAdapter, R.layout.list_item_header, R.id.header);
			gridView.setAdapter(gridSectionAdapter);
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		}


        // The select-all box starts checked only when every file is selected; the size is split
        // into a number in sizeText and a unit in sizeUnitText.
        selectAllBox.setChecked(cacheItem.selectedCount == cacheItem.totalCount);
		sizeText.setText(AppUtils.formatSizeValue(cacheItem.selectedSize));
		TextView tvCount = (TextView) findViewById(R.id.tv_social_count);
		TextView tvTitle = (TextView) findViewById(R.id.tv_social_type);
		tvTitle.setText(cacheItem.title);
		tvCount.setText(cacheItem.getCountText());
		sizeUnitText.setText(AppUtils.formatSizeUnit (FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.selectedSize));
		{
			// Applies select-all or deselect-all to the cache, then redraws count, size and unit.
			// The old number is read from sizeText first, since the next setText overwrites it;
			// the animation then counts from that old value to the new one, such as 1.5 up to
			// 12.25 over 200 ms.
			selectAllBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (selectAllBox.isChecked()) {
						cacheItem.selectAll();
					} else {
						cacheItem.deselectAll();
					}

					float shownSize = Float.parseFloat(sizeText.getText().toString());
					sizeText.setText(AppUtils.formatSizeValue(cacheItem.selectedSize));
					TextView tvCount = (TextView) findViewById(R.id.tv_social_count);
					tvCount.setText(cacheItem.getCountText());
					selectedSize=cacheItem.selectedSize;
					sizeUnitText.setText(AppUtils.formatSizeUnit (FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.selectedSize));
					float newSize = Float.parseFloat(String.valueOf(AppUtils.formatSizeValue(selectedSize)).replace(",", ""));
					animateCount(Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) shownSize)), Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) newSize)), sizeText);

					// Only the adapter for the shown category exists, so each is null-checked
					// before its rows are redrawn with the new checkbox states.
					if(gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}


				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (listAnimator == null) {
			listAnimator = new CardAnimator();
			listAnimator.animate(listView, AppUtils.animationPrimary);
		}
	}

	private ArrayList<FileItem> visibleItems = new ArrayList<>();

	/**
	 * Binds list rows from visibleItems, the cache's own list; the same position is used to read a
	 * row's item and to call the cache's select and deselect.
	 */
	public class SocialFilesAdapter extends ArrayAdapter<FileItem>	{
		/**
		 * Thumbnail size in pixels for Glide's override, from dp at the screen density.
		 */
		int thumbWidth = dpToPx(83.33f);
		int thumbHeight = dpToPx(76.33f);
		ImageLoader mediaLoader;
		private LayoutInflater inflater;

		public SocialFilesAdapter(Context context) {
			super(context, 0, visibleItems);
			this.mediaLoader = new ImageLoader(context, true, true);
			this.mediaLoader.clearCache();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public FileItem getItem(int i) {
			return visibleItems.get(i);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FileItem item = getItem(position);
			View view = convertView;
			// A row is inflated only when no recycled view is passed in; texts, checkbox and
			// listeners are set again on each bind so a reused row acts on its new position.
			if (convertView == null) {
				view = this.inflater.inflate(R.layout.item_list_social_files,null);
			}
			final ImageView imageView = (ImageView) view.findViewById(R.id.junklistitemimage);
			TextView textView = (TextView) view.findViewById(R.id.junklistitemapp);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.junklistitemcheck);
			TextView textView2 = (TextView) view.findViewById(R.id.junklistitemsize);
			textView.setText(item.name);
			textView2.setText(AppUtils.formatSize(item.length));
			// A click changes selection only through the cache, and the header texts are then read
			// back from the cache's counts and size.
			checkBox.setChecked(item.selected);
			// startSize is taken when the row is bound, not when the box is clicked, so the animation
			// starts from the selected size at bind time.
			float  startSize = Float.parseFloat(AppUtils.formatSizeValue(FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.selectedSize));
			final CacheItem cacheItem = FreeAndroidCleaner.getInstance().primarySocialApp.currentCache;
			{
				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (checkBox.isChecked()) {
							FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.select(position);
						}
						else {
							FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.deselect(position);
							selectAllBox.setChecked(false);
						}
						// Recomputed from the cache counts after each toggle, so the select-all
						// box ends checked only when every file is selected.
						selectAllBox.setChecked(cacheItem.selectedCount == cacheItem.totalCount);
						sizeText.setText(AppUtils.formatSizeValue(cacheItem.selectedSize));
						TextView tvCount = (TextView)findViewById(R.id.tv_social_count);
						tvCount.setText(cacheItem.getCountText());
						selectedSize=cacheItem.selectedSize;
						sizeUnitText.setText(AppUtils.formatSizeUnit (selectedSize));
						float newSize = Float.parseFloat(String.valueOf(AppUtils.formatSizeValue(selectedSize)).replace(",", ""));
						animateCount(Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) startSize)), Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) newSize)), sizeText);
					}
				});
			}
			// ordinal 3: documents; 2 and 4: thumbnails loaded from the file; others: audio placeholder
			if(cacheItem.category.ordinal() == 3){
				imageView.setImageResource(R.drawable.placeholder_doc);
			}
			else if(cacheItem.category.ordinal() == 2 || cacheItem.category.ordinal() == 4) {
				Glide.with(FilesListScreen.this).load(item.file).placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb).override(thumbWidth,
						thumbHeight).centerCrop().into(imageView);
			}
			else {
				imageView.setImageResource(R.drawable.placeholder_audio);
			}
			// Tapping a row opens the file in another app by category; ordinals other than 1 to 4
			// have no case and do nothing.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();

					switch (cacheItem.category.ordinal()){
						case 2:
						case 4:
							intent.setAction(Intent.ACTION_VIEW);
							try {
								// The file URI is tried first; if starting it throws, the
								// FileProvider URI with read permission is tried, and a toast
								// shows when that also fails.
								intent.setDataAndType(Uri.parse("file://" + visibleItems.get(position).absolutePath), "video/mp4");
								startActivity(intent);
							}catch (Exception e){
								e.printStackTrace();
								try {
									intent.setDataAndType(FileProvider.getUriForFile(FilesListScreen.this, "sta.phonecleaner.appcleanbooster.masterbattry.provider", visibleItems.get(position).file),
											"video/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent);
								} catch (Exception ex) {
									Toast.makeText(FilesListScreen.this, "Sorry no activity found to open this type of file.", Toast.LENGTH_SHORT).show();
								}
							}
							recoveredFlag = true;
							break;
						case 1:
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse("file://" + visibleItems.get(position).absolutePath), "audio/*");
							try {
								startActivity(intent);
							} catch (Exception ex) {
								try {
									// Audio gets the same two-step open as video; a failed retry
									// has its stack trace printed.
									Uri uri = FileProvider.getUriForFile(FilesListScreen.this, "sta.phonecleaner.appcleanbooster.masterbattry.provider", visibleItems.get(position).file);
									Log.d("TTTT",""+uri.toString());
									intent.setDataAndType(uri, "audio/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent);
								}catch (Exception exx)	{
									exx.printStackTrace();
								}
								try {
									ex.printStackTrace();
								}catch (Exception exx)	{
									Toast.makeText(FilesListScreen.this, "Sorry no activity found to open this type of file.", Toast.LENGTH_SHORT).show();
								}
							}
							break;
						case 3:
							try {
								// Document rows go through openFile, which picks the MIME type
								// from the path.
								openFile(FilesListScreen.this, visibleItems.get(position).file);
							} catch (Exception e) {
								Toast.makeText(FilesListScreen.this, "Sorry no activity found to open this type of file.", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							break;
					}
				}
			});
			return view;
		}
	}






	/**
	 * Binds grid cells from the same visibleItems list; its checkbox also writes item.selected
	 * directly besides calling the cache, and it builds the count text itself as selected/total,
	 * such as "3/12".
	 */
	public class SocialImageGridAdapter extends ArrayAdapter<FileItem>	{
		int thumbWidth = dpToPx(83.33f);
		int thumbHeight = dpToPx(76.33f);
		private LayoutInflater inflater;

		public SocialImageGridAdapter(Context context) {
			super(context, 0, visibleItems);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public FileItem getItem(int i) {
			return visibleItems.get(i);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FileItem item = getItem(position);
			View view = convertView;
			// As in the list, a cell is inflated only without a recycled view, and listeners are
			// bound again each time for the current position.
			if (convertView == null) {
				view = this.inflater.inflate(R.layout.item_grid_social_img, null);
			}

			final ImageView imageView = (ImageView) view.findViewById(R.id.junklistitemimage);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.junklistitemcheck);
			checkBox.setChecked(item.selected);
			// As in the list rows, the animation's start value is the selected size when the cell
			// was bound.
			float  startSize = Float.parseFloat(AppUtils.formatSizeValue(FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.selectedSize));
			final CacheItem cacheItem = FreeAndroidCleaner.getInstance().primarySocialApp.currentCache;
			{
				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (checkBox.isChecked()) {
							FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.select(position);
							item.selected=true;
						}
						else {
							FreeAndroidCleaner.getInstance().primarySocialApp.currentCache.deselect(position);
							item.selected=false;
							selectAllBox.setChecked(false);
						}
						selectAllBox.setChecked(cacheItem.selectedCount == cacheItem.totalCount);
						sizeText.setText(AppUtils.formatSizeValue(cacheItem.selectedSize));
						TextView tvCount = (TextView)findViewById(R.id.tv_social_count);
						tvCount.setText(cacheItem.selectedCount+"/"+cacheItem.totalCount);
						selectedSize=cacheItem.selectedSize;
						sizeUnitText.setText(AppUtils.formatSizeUnit (selectedSize));
						float newSize = Float.parseFloat(String.valueOf(AppUtils.formatSizeValue(selectedSize)).replace(",", ""));
						animateCount(Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) startSize)), Float.parseFloat(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format((double) newSize)), sizeText);
					}
				});
			}
			{
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent();
						// only image entries (ordinal 0) are opened from the grid
						if (cacheItem.category.ordinal() == 0) {
							// Same two-step open as the list: the file URI first, then a
							// FileProvider content URI with read permission, then a toast.
							try {
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + visibleItems.get(position).absolutePath), "image/*");
								startActivity(intent);
							}catch (Exception ex) {
								intent.setAction(Intent.ACTION_VIEW);
								try {
									intent.setDataAndType(FileProvider.getUriForFile(FilesListScreen.this, "sta.phonecleaner.appcleanbooster.masterbattry.provider", visibleItems.get(position).file), "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(FilesListScreen.this, "Sorry no activity found to open this type of file.", Toast.LENGTH_SHORT).show();
								}
							}
							recoveredFlag = true;
						}
					}
				});
			}



			// Glide fills the thumbnail for every category except ordinal 2, resized to the
			// dp-based size and center-cropped; loads that fail show broken_thumb.
			if(cacheItem.category.ordinal() != 2) {
				Glide.with(FilesListScreen.this).load(item.file).placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb).override(thumbWidth,
						thumbHeight).centerCrop().into(imageView);
			}
			return view;
		}
	}

}
