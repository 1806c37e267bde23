/*
 * Shows a preview screen for the files of one group held in
 * FreeAndroidCleaner.getInstance().appCategory, whose mediaFiles, groupName and selectedPosition
 * are read directly. A Gallery backed by GalleryAdapter shows one thumbnail per file and dims it
 * when the file is marked. Selecting a thumbnail records selectedIndex, loads the file into the
 * large preview with Glide, fills imageInfo for the details menu and syncs the checkbox with the
 * file's marked flag. Tapping checkLayout toggles that flag through markFile or unmarkFile and
 * keeps markedCount in step. It refuses any mark that would leave the group with no unmarked file.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;

public class ImageViewerScreen extends AppCompatActivity {
    private Context context;
    private CheckBox checkBox;
    private ImageView previewImage;
    private Gallery previewGallery;
    private TextView imageCheckText;
    private RelativeLayout checkLayout;
    TextView groupHeading;
    private int screenWidth, screenHeight;
    DisplayMetrics displayMetrics;
    GalleryAdapter galleryAdapter;
    private ImageView selectedGalleryImage;
    /**
     * Index into mediaFiles of the last selected gallery item. It stays 0 until onItemSelected
     * first runs, and both click handlers act on it.
     */
    int selectedIndex = 0;
    /**
     * Set in onItemSelected. Before any selection it is null, and the details dialog's string
     * concatenation then shows the text null.
     */
    private String imageInfo;
    /**
     * Counted once in onCreate, then changed by one on each toggle instead of being recounted.
     */
    private int markedCount;

    private int countMarked() {
        ArrayList<MediaFile> items = FreeAndroidCleaner.getInstance().appCategory.mediaFiles;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            MediaFile item = items.get(i);
            if (item.marked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true only when at least two files are unmarked, so marking one more still leaves
     * one. For example, three files with one marked leave two unmarked and return true; after one
     * more mark only one is unmarked and it returns false.
     */
    private boolean canSelectMore() {
        ArrayList<MediaFile> items = FreeAndroidCleaner.getInstance().appCategory.mediaFiles;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            MediaFile item = items.get(i);
            if (!item.marked) {
                count++;
            }
        }
        return count > 1;
    }

    private int countMarkedPhotos() {
        int count = 0;
        for (int i = 0; i < FreeAndroidCleaner.getInstance().appCategory.mediaFiles.size(); i++) {
            if (FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(i).marked) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer_screen);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("Preview");
        // Must be set before readScreenMetrics, which gets the window service from context.
        this.context = this;

        // Created before readScreenMetrics fills it. The screen sizes it yields are used below and
        // by GalleryAdapter.
        this.displayMetrics = new DisplayMetrics();

        readScreenMetrics();
        this.markedCount = countMarked();

        LinearLayout llp = (LinearLayout) findViewById(R.id.parent_gallery);

        previewGallery = findViewById(R.id.preview_group_img);
        imageCheckText = findViewById(R.id.image_check);
        checkBox = findViewById(R.id.parent_check);
        checkLayout = findViewById(R.id.check_layout);
        groupHeading = findViewById(R.id.tv_group_heading_name);
        selectedGalleryImage = findViewById(R.id.selected_gallery);
        previewImage = findViewById(R.id.preview_img);

        // The selected-image frame is 35 percent of each screen dimension, e.g. 378 by 672 on a
        // 1080 by 1920 screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth * 35 / 100,
                screenHeight * 35 / 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectedGalleryImage.setLayoutParams(lp);

        // Any exception while wiring the gallery is only printed. The checkbox and checkLayout
        // setup after the catch still runs.
        try {
            groupHeading.setText("Group: " + FreeAndroidCleaner.getInstance().appCategory.groupName);
            galleryAdapter = new GalleryAdapter(context);
            previewGallery.setAdapter(galleryAdapter);
            previewGallery.setSelection(FreeAndroidCleaner.getInstance().appCategory.selectedPosition);
            previewGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    selectedIndex = position;
                    MediaFile groupItem = FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(position);
                    imageInfo = "Name: " + groupItem.name + "\n\n" +
                            "Path: " + groupItem.path + "\n\n" +
                            "Width: " + groupItem.width + "\n\n" +
                            "Height: " + groupItem.height + "\n\n" +
                            "Size: " + AppUtils.formatSize(groupItem.size);
                    RequestBuilder
                            request = Glide.with(ImageViewerScreen.this).load(new File(groupItem.path)).placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb).centerCrop();

                    request.into(previewImage);
                    // The checkbox must match the file's flag, because the checkLayout handler
                    // chooses between marking and unmarking from the checkbox state.
                    checkBox.setChecked(groupItem.marked);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            imageCheckText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Refreshes the thumbnails when the selected file is marked, or when fewer
                    // than size minus one files are marked, meaning at least two remain unmarked.
                    // For example, with four files and two marked, 2 < 3 passes.
                    if (FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(selectedIndex).marked
                            || countMarkedPhotos() < FreeAndroidCleaner.getInstance().appCategory.mediaFiles.size() - 1) {//unmarked items are one at least
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The checkbox itself takes no touches or focus, so its state changes only through
        // checkLayout and stays tied to the marked flag.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {//fresh marking in a groups
                    boolean isCanSelect = canSelectMore();
                    if (isCanSelect) {

                        checkBox.setChecked(true);
                        markedCount++;
                        FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(selectedIndex).marked = true;
                        // The flag is set on the list entry and markFile then receives that same
                        // object.
                        FreeAndroidCleaner.getInstance().appCategory.markFile(FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(selectedIndex));
                    } else {
                        Toast.makeText(ImageViewerScreen.this, "All photos of the same group cannot be marked", Toast.LENGTH_LONG).show();
                    }
                } else {
                    checkBox.setChecked(false);
                    markedCount--;
                    FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(selectedIndex).marked = false;
                    FreeAndroidCleaner.getInstance().appCategory.unmarkFile(FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(selectedIndex));
                }
                // Thumbnail dimming is not redrawn here; notifyDataSetChanged in the
                // imageCheckText handler does that.
                imageCheckText.setText("" + markedCount + " Marked for delete out of " + FreeAndroidCleaner.getInstance().appCategory.mediaFiles.size());
            }
        });

    }


    public class GalleryAdapter extends BaseAdapter {

        public GalleryAdapter(Context c) {
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            a.getResourceId(0, 0);
            a.recycle();
        }

        @Override
        public int getCount() {
            return FreeAndroidCleaner.getInstance().appCategory.mediaFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call, so convertView is not reused and each
            // thumbnail is loaded through Glide again.
            ImageView imageView = new ImageView(context);
            try {
                RequestBuilder
                        request = Glide.with(ImageViewerScreen.this).load(new File(FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(position).path)).placeholder(R.drawable.broken_thumb).error(R.drawable.broken_thumb).centerCrop();
                request.into(imageView);
                if (FreeAndroidCleaner.getInstance().appCategory.mediaFiles.get(position).marked) {
                    // Marked files are drawn at alpha 150 out of 255, and unmarked ones at full
                    // opacity.
                    imageView.setAlpha(150);
                } else {
                    imageView.setAlpha(255);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnails are 32 percent of each screen dimension with integer division, e.g. 345
            // by 614 on a 1080 by 1920 screen.
            imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth * 32 / 100,
                    screenHeight * 32 / 100));

            return imageView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imageviewr, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This only asks the runtime for a collection; it does not force one.
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_imagedetail) {

            // Shows the text built for the current selection. The empty Ok listener means the
            // button just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ImageViewerScreen.this);
            builder.setMessage(imageInfo + "");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the default display's pixel size for the current orientation. context and
     * displayMetrics must already be set, as onCreate does before calling it.
     */
    public void readScreenMetrics() {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

    }
}
