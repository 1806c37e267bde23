/*
 * onCreate sets up a three-column grid whose SectionGridAdapter wraps PhotoAdapter with group
 * headers, then starts GroupTask. GroupTask rebuilds the groups in the shared
 * FreeAndroidCleaner.appCategory on a worker thread and hands over to showGroups, which flattens
 * the groups into shownFiles for PhotoAdapter and builds one header per group. onResume redraws
 * from the same shared state, and the delete button works on its markedFiles.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.CpuCoolerResultActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.AppCategoryInfo;
import sta.phonecleaner.appcleanbooster.masterbattry.component.SectionGridAdapter;

/**
 * The duplicate photos screen (extra "FROMCAMERA" names the source). It groups the photos of
 * FreeAndroidCleaner.appCategory that look alike at AppConstants.similarity and, with those
 * filters on, were taken within AppConstants.timeSeconds and AppConstants.distanceMeters of the
 * group's first photo; all but the first of each group are marked. A tap on a photo previews its
 * group in ImageViewerScreen; Delete removes the marked files and shows the result.
 */
public class DuplicatesScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Every group's files in group order; adapter positions index into it, and each section starts
     * at the offset where its group begins.
     */
    private final ArrayList<MediaFile> shownFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noDuplicatesText;
    private View deleteButton;
    private PhotoAdapter photoAdapter;
    private SectionGridAdapter sectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicates_screen);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_duplicates);
        noDuplicatesText = (TextView) findViewById(R.id.tv_no_duplicates);
        deleteButton = findViewById(R.id.btn_delete_duplicates);
        deleteButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoAdapter();
        sectionAdapter = new SectionGridAdapter(this, R.layout.duplicate_group_header, recyclerView, photoAdapter);
        recyclerView.setAdapter(sectionAdapter);
        new GroupTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks changed in ImageViewerScreen show when this screen comes back.
        if (!shownFiles.isEmpty()) {
            showGroups();
        }
    }

    /**
     * True when the time filter is off (0), when the dates are at most timeSeconds apart, or when
     * either date cannot be parsed; the dates are compared as milliseconds, so 600 seconds allows
     * 600000.
     */
    private static boolean takenWithinTime(MediaFile first, MediaFile second) {
        if (AppConstants.timeSeconds == 0) {
            return true;
        }
        try {
            return Math.abs(Long.parseLong(first.dateTaken) - Long.parseLong(second.dateTaken)) <= AppConstants.timeSeconds * 1000L;
        } catch (Exception e) {
            return true;
        }
    }

    /** Groups the photos as NotificationIntentService does, with the screen's filters. */
    private class GroupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppCategoryInfo category = FreeAndroidCleaner.getInstance().appCategory;
            category.prepare();
            // Raises the bar from 0.9 by similarity thousandths: 25 gives 0.925 and 100 gives 1.0.
            float threshold = 0.9f + AppConstants.similarity / 1000f;
            for (MediaFile mediaFile : category.images) {
                DuplicateGroup match = null;
                // Each photo is compared only with each group's first photo and joins the first
                // group that passes both the time filter and the threshold, so the order of images
                // decides which photo leads a group.
                for (DuplicateGroup group : category.groups) {
                    MediaFile first = group.files.get(0);
                    if (takenWithinTime(first, mediaFile)
                            && DuplicateMatcher.similarity(first, mediaFile, AppConstants.distanceMeters, null) >= threshold) {
                        match = group;
                        break;
                    }
                }
                // A photo that matches no group starts its own, as its first file.
                if (match == null) {
                    match = new DuplicateGroup();
                    match.files = new ArrayList<>();
                    category.groups.add(match);
                }
                match.files.add(mediaFile);
            }
            // Groups of one are dropped before marking, so only real duplicates get marked.
            category.countDuplicates();
            for (DuplicateGroup group : category.groups) {
                // Starting at 1 keeps each group's first photo unmarked.
                for (int i = 1; i < group.files.size(); i++) {
                    category.markFile(group.files.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showGroups();
        }
    }

    /**
     * Rebuilt from the shared groups on every call, so marks changed elsewhere show up: group
     * sizes 3 and 2 give sections starting at 0 and 3 over five files.
     */
    private void showGroups() {
        ArrayList<DuplicateGroup> groups = FreeAndroidCleaner.getInstance().appCategory.groups;
        shownFiles.clear();
        SectionGridAdapter.Section[] sections = new SectionGridAdapter.Section[groups.size()];
        for (int g = 0; g < groups.size(); g++) {
            int marked = 0;
            for (MediaFile mediaFile : groups.get(g).files) {
                marked += mediaFile.marked ? 1 : 0;
            }
            sections[g] = new SectionGridAdapter.Section(shownFiles.size(), "Group " + (g + 1),
                    "" + groups.get(g).files.size(), marked + " marked");
            shownFiles.addAll(groups.get(g).files);
        }
        // With no groups, only the empty message is shown.
        noDuplicatesText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        photoAdapter.notifyDataSetChanged();
        sectionAdapter.setSections(sections);
    }

    /** Opens the photo's group in ImageViewerScreen at the photo. */
    private void openPreview(MediaFile mediaFile) {
        // A photo that is in no group opens nothing.
        AppCategoryInfo category = FreeAndroidCleaner.getInstance().appCategory;
        for (int g = 0; g < category.groups.size(); g++) {
            int position = category.groups.get(g).files.indexOf(mediaFile);
            if (position >= 0) {
                // Stores the group's list itself, not a copy, together with the one-based group
                // number and the photo's index, for the viewer to read.
                category.mediaFiles = category.groups.get(g).files;
                category.groupName = "" + (g + 1);
                category.selectedPosition = position;
                startActivity(new Intent(this, ImageViewerScreen.class));
                return;
            }
        }
    }

    /** Deletes the marked files and their media store rows, then shows the space freed. */
    @Override
    public void onClick(View v) {
        AppCategoryInfo category = FreeAndroidCleaner.getInstance().appCategory;
        long freed = 0;
        int notDeleted = 0;
        // The media store row and the images entry are removed only when the delete succeeds;
        // failures are counted for the result screen.
        for (MediaFile mediaFile : category.markedFiles) {
            File file = new File(mediaFile.path);
            // Read before deleting, because a deleted file reports a length of 0.
            long size = file.length();
            if (file.delete()) {
                freed += size;
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{mediaFile.path});
                category.images.remove(mediaFile);
            } else {
                notDeleted++;
            }
        }
        // Cleared after the loop, because removing entries during the for-each would throw
        // ConcurrentModificationException; failed files lose their place in the list too.
        category.markedFiles.clear();
        Intent intent = new Intent(this, CpuCoolerResultActivity.class);
        intent.putExtra("TYPE", "DUPLICATE");
        intent.putExtra("DATA", AppUtils.formatSize(freed));
        intent.putExtra("not_deleted", notDeleted);
        startActivity(intent);
        // Closes this screen so the result screen replaces it.
        finish();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return shownFiles.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(DuplicatesScreen.this)
                    .inflate(R.layout.duplicate_photo_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MediaFile mediaFile = shownFiles.get(position);
            RecyclingImageView imageView = (RecyclingImageView) holder.itemView.findViewById(R.id.img_duplicate);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Samples down by the smaller side over 200: 4000 x 3000 gives 15, and a missing size
            // of 0 gives 1.
            options.inSampleSize = Math.max(1, Math.min(mediaFile.width, mediaFile.height) / 200);
            Bitmap bitmap = DuplicateMatcher.decode(mediaFile.path, options);
            if (bitmap != null) {
                imageView.setImageDrawable(new RecyclableDrawable(getResources(), bitmap));
            } else {
                imageView.setImageResource(R.drawable.broken_thumb);
            }
            ((CheckBox) holder.itemView.findViewById(R.id.chk_duplicate)).setChecked(mediaFile.marked);
            // Each bind sets a new listener that captures the file at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(mediaFile);
                }
            });
        }
    }
}
