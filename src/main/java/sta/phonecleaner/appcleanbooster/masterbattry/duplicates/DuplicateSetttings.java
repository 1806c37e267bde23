/*
 * Settings screen for a duplicate-photo scan. Three seek bars pick a similarity level, a
 * capture-time window and a location distance, and radio buttons pick camera folders, all images
 * or user-picked folders. Bar positions snap to fixed points, and timeSeconds and distanceMeters
 * turn those points into seconds and meters. Each scan is a RefreshTask subclass: its pre-step
 * counts matching MediaStore images to size a progress dialog and sets cameraOnly and folderScan
 * on the app's appCategory. Its post-step copies the criteria into AppConstants, stores FCAMERA
 * and opens DuplicatesScreen. The static selectedFolders list carries the folder picker's choice
 * to countFolderImages, and onCreate must bind views before any setup step touches them.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.duplicates;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import sta.phonecleaner.appcleanbooster.masterbattry.BaseActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.FreeAndroidCleaner;
import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppConstants;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.PreferenceStore;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.folderpicker.FolderItem;
import sta.phonecleaner.appcleanbooster.masterbattry.folderpicker.FolderPickerConfig;
import sta.phonecleaner.appcleanbooster.masterbattry.folderpicker.FolderPickerDialog;
import sta.phonecleaner.appcleanbooster.masterbattry.folderpicker.FolderSelectListener;

public class DuplicateSetttings extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest battery level written by BatteryReceiver; -1 there means the intent carried no level
     * extra.
     */
    private int batteryLevel;
    private RadioButton allRadio;
    private RadioButton cameraRadio;
    private RadioButton folderRadio;
    private Button okButton;
    private SeekBar photoSeekBar, timeSeekBar, distanceSeekBar;
    private ImageButton seekPlus1, seekMinus1;
    private ImageButton seekPlus2, seekMinus2;
    private ImageButton seekPlus3, seekMinus3;
    private LinearLayout seekLayout1, seekLayout2, seekLayout3;
    private TextView similarityText, timeText, distanceText, hintText;
    /**
     * Shared by every scan path: each task's pre-step replaces it with a new dialog, and its
     * post-step dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Built by setupFolderDialog in onCreate and rebuilt on every folder radio click, so each
     * click shows a fresh picker.
     */
    private FolderPickerDialog folderDialog;
    private BatteryReceiver batteryReceiver;
    /**
     * Set to the activity itself in onCreate. The help dialogs and the OK handler's preference
     * saves use it, so they depend on onCreate having run.
     */
    private Context dialogContext;
    // The folders picked in the folder dialog, read by the folder scan.
    public static ArrayList<FolderItem> selectedFolders = new ArrayList<>();
    /**
     * Counts MediaStore image rows whose file path matches one of three DCIM subfolder patterns,
     * to give a camera-only scan's progress dialog its maximum. Only _ID is fetched because only
     * the row count is used, and the sort order does not change that count. If the query throws,
     * or returns null so getCount throws, the exception is printed and 0 is returned. The cursor
     * is closed in finally either way.
     */
    private long countCameraImages() {
        long count = 0;
        Cursor cur = null;
        try {
            String[] projection = {BaseColumns._ID};
            // LIKE patterns where % matches any run of characters, so each one matches that folder
            // segment anywhere in the path. The three entries fill the three ? placeholders in the
            // selection in order.
            String[] filters = {"%/dcim/camera/%", "%/dcim/100MEDIA/%", "%/dcim/100andro/%"};
            String selection = MediaStore.Images.Media.DATA + " like ? OR " + MediaStore.Images.Media.DATA + " like ? OR " + MediaStore.Images.Media.DATA + " like ?";
            String sortOrder = "datetaken DESC";
            cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, filters, sortOrder);

            Log.i("CURSORCOUNT1", "" + cur.getCount());
            AppUtils.logToFile("imagecount =" + cur.getCount(), "cameracount.txt");
            count = cur.getCount();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return count;
    }

    /**
     * Counts images whose path contains the name of any folder in selectedFolders, to size a
     * folder scan's progress dialog. Each argument wraps the bare folder name in %, so it matches
     * that name anywhere in the path, not only the picked folder. For example, a folder named
     * Pictures gives '%Pictures%', which also matches a path containing Pictures2. Returns 0 when
     * the query fails.
     */
    private long countFolderImages() {
        long count = 0;
        Cursor cur = null;
        try {
            String[] projection = {BaseColumns._ID};

            String[] filters = new String[DuplicateSetttings.selectedFolders.size()];
            for (int i = 0; i < DuplicateSetttings.selectedFolders.size(); i++) {
                filters[i] = "%" + DuplicateSetttings.selectedFolders.get(i).getName() + "%";
            }
            // With two folders, nCopies gives two copies of '_data like ?' and join yields '_data
            // like ? OR _data like ?', one placeholder per entry in filters.
            String selection = TextUtils.join(" OR ", Collections.nCopies(filters.length, MediaStore.Images.Media.DATA + " like ?"));
            String sortOrder = "datetaken DESC";
            cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, filters, sortOrder);

            Log.i("CURSORCOUNT1", "" + cur.getCount());
            AppUtils.logToFile("imagecount =" + cur.getCount(), "cameracount.txt");
            count = cur.getCount();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return count;
    }

    /**
     * Looks up every widget the screen uses. setupFolderDialog, setListeners, setupLabels and
     * adjustLayoutSizes all dereference these fields, so this must run first in onCreate.
     */
    private void bindViews() {
        cameraRadio = (RadioButton) findViewById(R.id.rbtn_camera);
        allRadio = (RadioButton) findViewById(R.id.rbtn_all);
        folderRadio = (RadioButton) findViewById(R.id.rbtn_folder);

        photoSeekBar = (SeekBar) findViewById(R.id.settings_seekbar1);
        timeSeekBar = (SeekBar) findViewById(R.id.settings_seekbar2);
        distanceSeekBar = (SeekBar) findViewById(R.id.settings_seekbar3);

        seekPlus1 = (ImageButton) findViewById(R.id.btn_seekplus1);
        seekMinus1 = (ImageButton) findViewById(R.id.btn_seekminus1);
        seekPlus2 = (ImageButton) findViewById(R.id.btn_seekplus2);
        seekMinus2 = (ImageButton) findViewById(R.id.btn_seekminus2);
        seekPlus3 = (ImageButton) findViewById(R.id.btn_seekplus3);
        seekMinus3 = (ImageButton) findViewById(R.id.btn_seekminus3);

        seekLayout1 = (LinearLayout) findViewById(R.id.seeklayout1);
        seekLayout2 = (LinearLayout) findViewById(R.id.seeklayout2);
        seekLayout3 = (LinearLayout) findViewById(R.id.seeklayout3);

        similarityText = (TextView) findViewById(R.id.per_set_duplicate1);
        hintText = (TextView) findViewById(R.id.tvhint);
        timeText = (TextView) findViewById(R.id.per_set_duplicate2);
        distanceText = (TextView) findViewById(R.id.per_set_duplicate3);

        okButton = (Button) findViewById(R.id.okbtn);
        // Each new settings screen starts with an empty folder selection. Assigning a new list
        // leaves any list obtained earlier unchanged.
        DuplicateSetttings.selectedFolders = new ArrayList<>();
    }

    /**
     * Builds the folder picker and wires up its outcome. Cancelling or a null result moves the
     * choice back to Camera Roll. A non-empty choice replaces selectedFolders and starts the
     * folder scan at once, without OK being pressed and without the bar positions being saved.
     */
    private void setupFolderDialog() {
        FolderPickerConfig config = new FolderPickerConfig();

        folderDialog = new FolderPickerDialog(DuplicateSetttings.this, config);

        folderDialog.setTitle("Select Folder");
        folderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cameraRadio.setChecked(true);
            }
        });
        folderDialog.setCanceledOnTouchOutside(false);
        folderDialog.setCancelable(false);

        config.maxSelection = 1;
        config.selectionMode = 1;

        folderDialog.setFolderSelectListener(new FolderSelectListener() {
            @Override
            public void onFoldersSelected(String[] paths) {
                // A null result is treated like a cancel and puts the selection back on the camera
                // option.
                if (paths == null) {
                    cameraRadio.setChecked(true);
                    return;
                }
                // Earlier picks are dropped. Each path becomes a FolderItem whose name is its last
                // path segment, and countFolderImages matches on that name. An empty array clears
                // the list and starts nothing.
                DuplicateSetttings.selectedFolders.clear();

                for (String path : paths) {
                    File file = new File(path);
                    FolderItem folder = new FolderItem();
                    folder.setName(file.getName());
                    folder.setPath(file.getAbsolutePath());
                    DuplicateSetttings.selectedFolders.add(folder);
                    Log.e("zzz", "601 Selected Path is = " + folder.getName());
                }
                if (DuplicateSetttings.selectedFolders.size() > 0) {
                    startDuplicateScan();
                }
            }
        });
    }

    /**
     * Wires the plus/minus buttons and OK to onClick, gives each bar a snap-on-release listener
     * and the radios their hint text, then restores the saved bar positions, labels and camera/all
     * choice from DuplicatePreferences.
     */
    private void setListeners() {
        okButton.setOnClickListener(this);

        seekPlus1.setOnClickListener(this);
        seekMinus1.setOnClickListener(this);

        seekPlus2.setOnClickListener(this);
        seekMinus2.setOnClickListener(this);

        seekPlus3.setOnClickListener(this);
        seekMinus3.setOnClickListener(this);

        photoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Snaps to the nearest of five points (0, 25, 50, 75, 100), using the midpoints
                // 12, 37, 62 and 87 as cut-offs. A release at 30 falls in (12, 37], becomes 25 and
                // shows 'Slightly similar'. Snapping happens only on release, so the bar moves
                // freely while dragged.
                int progress = seekBar.getProgress();
                if (progress <= 12) {
                    seekBar.setProgress(0);
                    similarityText.setText("Least similar");
                } else if (progress > 12 && progress <= 37) {
                    seekBar.setProgress(25);
                    similarityText.setText("Slightly similar");
                } else if (progress > 37 && progress <= 62) {
                    seekBar.setProgress(50);
                    similarityText.setText("Almost similar");
                } else if (progress > 62 && progress <= 87) {
                    seekBar.setProgress(75);
                    similarityText.setText("Very similar");
                } else if (progress > 87) {
                    seekBar.setProgress(100);
                    similarityText.setText("Exact");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Snaps to eight points (0, 14, 29, 43, 57, 72, 86, 100), cutting near the
                // midpoints. A release at 40 lands in (36, 50], becomes 43 and shows '1 minute',
                // and timeSeconds(43) returns 60. The cut-offs are the same as in timeSeconds, so
                // each snap point and its label map to the same value.
                int progress = timeSeekBar.getProgress();

                //Ignore filter|1 second|5 seconds|1 minute|5 minutes|10 minutes|1 hour|24 hours
                if (progress <= 7) {

                    timeSeekBar.setProgress(0);
                    timeText.setText("Ignore filter");

                } else if (progress > 7 && progress <= 21) {

                    timeSeekBar.setProgress(14);
                    timeText.setText("1 second");

                } else if (progress > 21 && progress <= 36) {

                    timeSeekBar.setProgress(29);
                    timeText.setText("5 seconds");

                } else if (progress > 36 && progress <= 50) {

                    timeSeekBar.setProgress(43);
                    timeText.setText("1 minute");

                } else if (progress > 50 && progress <= 65) {

                    timeSeekBar.setProgress(57);
                    timeText.setText("5 minutes");

                } else if (progress > 65 && progress <= 79) {

                    timeText.setText("10 minutes");
                    timeSeekBar.setProgress(72);

                } else if (progress > 79 && progress <= 93) {

                    timeSeekBar.setProgress(86);
                    timeText.setText("1 hour");

                } else if (progress > 93) {

                    timeSeekBar.setProgress(100);
                    timeText.setText("24 hours");

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Same eight snap points and cut-offs as the time bar, matching distanceMeters. A
                // release at 80 falls in (79, 93], becomes 86 and shows '50 meters'.
                int progress = distanceSeekBar.getProgress();
                //ignore filter|1meter|2meters|5meters|10meters|20meters|50meters|100meters|
                if (progress <= 7) {

                    distanceSeekBar.setProgress(0);
                    distanceText.setText("Ignore filter");

                } else if (progress > 7 && progress <= 21) {

                    distanceSeekBar.setProgress(14);
                    distanceText.setText("1 meter");

                } else if (progress > 21 && progress <= 36) {

                    distanceSeekBar.setProgress(29);
                    distanceText.setText("2 meters");

                } else if (progress > 36 && progress <= 50) {

                    distanceSeekBar.setProgress(43);
                    distanceText.setText("5 meters");

                } else if (progress > 50 && progress <= 65) {

                    distanceSeekBar.setProgress(57);
                    distanceText.setText("10 meters");

                } else if (progress > 65 && progress <= 79) {

                    distanceText.setText("20 meters");
                    distanceSeekBar.setProgress(72);

                } else if (progress > 79 && progress <= 93) {

                    distanceSeekBar.setProgress(86);
                    distanceText.setText("50 meters");

                } else if (progress > 93) {

                    distanceSeekBar.setProgress(100);
                    distanceText.setText("100 meters");

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Checking Camera Roll writes the camera hint, and unchecking it writes the all-photos
        // hint; the All Photos listener mirrors this. Switching between those two therefore gives
        // the same text whichever listener runs last.
        cameraRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hintText.setText("Find duplicate photos amongst the ones that have been clicked with your Android device’s camera.");
                } else
                    hintText.setText("Includes all photos & the ones from different sources(if any).");
            }
        });

        allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hintText.setText("Includes all photos & the ones from different sources(if any).");
                } else
                    hintText.setText("Find duplicate photos amongst the ones that have been clicked with your Android device’s camera.");
            }
        });

        // A click listener, not a checked listener, so the picker opens even when Select Folder is
        // already checked. A failing sendEvent is printed and ignored, so the dialog still opens;
        // the dialog is rebuilt before each show.
        folderRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FreeAndroidCleaner.getInstance().sendEvent("Duplicate Setting Select folder", "Duplicate Setting Select folder", "Duplicate Setting Select folder");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setupFolderDialog();
                folderDialog.show();
            }
        });

        // setProgress does not trigger onStopTrackingTouch, so the restored positions are not
        // re-snapped. That is why the labels below are computed separately from the same saved
        // values.
        photoSeekBar.setProgress(DuplicatePreferences.getSimilarityProgress(this));
        timeSeekBar.setProgress(DuplicatePreferences.getTimeProgress(this));
        distanceSeekBar.setProgress(DuplicatePreferences.getDistanceProgress(this));

        similarityText.setText(similarityLabel(DuplicatePreferences.getSimilarityProgress(this)) + "");
        timeText.setText(timeLabelText() + "");
        int meters = distanceMeters(DuplicatePreferences.getDistanceProgress(this));
        // Singular for 1, 'Ignore filter' for 0. A saved progress of 72 gives distanceMeters 20
        // and the text '20 meters'.
        distanceText.setText((meters != 0) ? meters + (meters == 1 ? " meter" : " meters") : "Ignore filter");

        // setChecked fires the radio listeners above, which also write the hint; the explicit
        // setText covers the case where the checked state does not change. Only a camera flag is
        // saved, so a folder choice from last time comes back as All Photos.
        if (DuplicatePreferences.loadBoolean("DCAMERA", this)) {
            hintText.setText("Find duplicate photos amongst the ones that have been clicked with your Android device’s camera.");
            cameraRadio.setChecked(true);
            allRadio.setChecked(false);
        } else {
            hintText.setText("Includes all photos & the ones from different sources(if any).");
            allRadio.setChecked(true);
            cameraRadio.setChecked(false);
        }
    }

    /**
     * Gives each radio a two-line label whose second line is drawn at 80% size in grey, then sets
     * the hint from the saved camera flag the same way setListeners does.
     */
    private void setupLabels() {

        SpannableString label = new SpannableString("Camera Roll \n Includes photos clicked with your device.");
        // The span runs from index 11, the space after 'Roll', to 55, the full string length. The
        // other two labels use the same scheme with 10..47 and 13..69. Editing any label text
        // means recomputing both indexes, because setSpan throws when the end passes the length.
        label.setSpan(new RelativeSizeSpan(0.80f), 11, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 11, 55, 0);
        cameraRadio.setText(label);

        SpannableString allLabel = new SpannableString("All Photos \n Includes all photos in the device.");
        allLabel.setSpan(new RelativeSizeSpan(0.80f), 10, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        allLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 10, 47, 0);
        allRadio.setText(allLabel);

        SpannableString folderLabel = new SpannableString("Select Folder \n Scan for duplicates in specific areas of your device.");
        folderLabel.setSpan(new RelativeSizeSpan(0.80f), 13, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        folderLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#919194")), 13, 69, 0);
        folderRadio.setText(folderLabel);


        if (DuplicatePreferences.loadBoolean("DCAMERA", this)) {
            hintText.setText("Find duplicate photos amongst the ones that have been clicked with your Android device’s camera.");
        } else
            hintText.setText("Includes all photos & the ones from different sources(if any).");


    }

    /**
     * Builds the time label from the saved progress rather than the bar, choosing unit and plural
     * from the seconds value: 600 gives '10 minutes', 1 gives '1 second' and 0 gives 'Ignore
     * filter'. Values of 3600 or more reach the last branch, where 86400 gives 24 and ' hours'
     * because it is at least 7200. Every branch replaces the initial ' second'.
     */
    private String timeLabelText() {
        String timeLabel = " second";
        int seconds = timeSeconds(DuplicatePreferences.getTimeProgress(this));

        if (seconds >= 60 && seconds < 3600) {
            int minutes = seconds / 60;
            if (minutes > 1)
                timeLabel = minutes + " minutes";
            else timeLabel = minutes + " minute";
        } else if (seconds < 60 && seconds > 0) {
            if (seconds > 1)
                timeLabel = seconds + " seconds";
            else timeLabel = seconds + " second";
        } else if (seconds == 0) {
            timeLabel = "Ignore filter";
        } else
            timeLabel = (seconds / 3600) + (seconds >= 7200 ? " hours" : " hour");

        return timeLabel;
    }

    /**
     * Fills the shared BaseActivity.displayMetrics only if no screen has done so yet. One
     * LayoutParams object, taken from the first row, is then given to all three rows, so they
     * share it and all its other values.
     */
    private void adjustLayoutSizes() {
        // Size the seek bar rows relative to the screen
        LinearLayout.LayoutParams seekParams = (LinearLayout.LayoutParams) seekLayout1.getLayoutParams();

        if (BaseActivity.displayMetrics == null) {
            BaseActivity.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displayMetrics);
        }
        DisplayMetrics metrics = BaseActivity.displayMetrics;

        // Multiplying before dividing keeps integer precision. On a 1080 x 1920 screen the width
        // is 70*1080/100 = 756 px and the height is 12*1920/100 = 230 px, truncated from 230.4.
        seekParams.width = (70 * metrics.widthPixels) / 100;
        seekParams.height = (12 * metrics.heightPixels) / 100;

        seekLayout1.setLayoutParams(seekParams);
        seekLayout2.setLayoutParams(seekParams);
        seekLayout3.setLayoutParams(seekParams);

    }

    /**
     * Shows help for the distance bar. The single View parameter is the signature Android's XML
     * onClick attribute requires, and the Ok button only closes the dialog.
     */
    public void gpsdialog(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setMessage("This setting determines the location difference between the photos and ranges from 1 meter to 100 meters. If you don't want to compare photos on the basis of location, you can turn off the 'GPS' setting by sliding the slider to left.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        builder.show();
    }

    /**
     * Help text for the similarity bar, built the same way as gpsdialog.
     */
    public void matchdialog(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setMessage("You can set the Matching Level for resultant duplicate photos ranging from least similar to exact duplicates.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });


        builder.show();
    }

    /**
     * Converts any bar position, snapped or not, to one of 0, 1, 2, 5, 10, 20, 50 or 100 meters,
     * using the distance snap listener's cut-offs; 0 means no distance filter. For example, 60 is
     * in (50, 65] and returns 10. The result fills AppConstants.distanceMeters when a scan ends.
     */
    public static int distanceMeters(int progress) {

        //ignore filter|1meter|2meters|5meters|10meters|20meters|50meters|100meters|
        if (progress <= 7)
            return 0;
        else if (progress > 7 && progress <= 21)
            return 1;
        else if (progress > 21 && progress <= 36)
            return 2;
        else if (progress > 36 && progress <= 50)
            return 5;
        else if (progress > 50 && progress <= 65)
            return 10;
        else if (progress > 65 && progress <= 79)
            return 20;
        else if (progress > 79 && progress <= 93)
            return 50;
        else if (progress > 93)
            return 100;
        else
            return 0;
    }

    /**
     * Converts a bar position to 0 (no filter), 1, 5, 60, 300, 600, 3600 or 86400 seconds on the
     * same cut-offs. For example, 57 is in (50, 65] and returns 300, five minutes. The result
     * feeds AppConstants.timeSeconds and timeLabelText.
     */
    public static int timeSeconds(int progress) {

        //Ignore filter|1 second|5 seconds|1 minute|5 minutes|10 minutes|1 hour|24 hours
        if (progress <= 7)
            return 0;
        else if (progress > 7 && progress <= 21)
            return 1;
        else if (progress > 21 && progress <= 36)
            return 5;
        else if (progress > 36 && progress <= 50)
            return 60;
        else if (progress > 50 && progress <= 65)
            return 300;
        else if (progress > 65 && progress <= 79)
            return 600;
        else if (progress > 79 && progress <= 93)
            return 3600;
        else if (progress > 93)
            return 86400;
        else
            return 0;
    }

    /**
     * Uses the same five bands as the similarity snap listener; anything above 87, including
     * values past 100, is 'Exact'.
     */
    private String similarityLabel(int progress) {
        String label;

        if (progress <= 12) {
            label = "Least similar";
        } else if (progress > 12 && progress <= 37) {
            label = "Slightly similar";
        } else if (progress > 37 && progress <= 62) {
            label = "Almost similar";
        } else if (progress > 62 && progress <= 87) {
            label = "Very similar";
        } else
            label = "Exact";

        return label;
    }

    /**
     * Re-snaps after a plus/minus step of 14, cutting at multiples of 14 because the snap points
     * are spaced unevenly. Going up from 0, the bar moves 14, 28→29, 43, 57, 71→72, 86, 100. Going
     * down, 58 goes to 57 and 15 to 14, so each press moves exactly one snap point.
     */
    private void setDistanceProgress(int progress) {
        //ignore filter|1meter|2meters|5meters|10meters|20meters|50meters|100meters|
        if (progress < 14) {

            distanceSeekBar.setProgress(0);
            distanceText.setText("Ignore filter");

        } else if (progress < 28) {

            distanceSeekBar.setProgress(14);
            distanceText.setText("1 meter");

        } else if (progress < 42) {

            distanceSeekBar.setProgress(29);
            distanceText.setText("2 meters");

        } else if (progress < 56) {

            distanceSeekBar.setProgress(43);
            distanceText.setText("5 meters");

        } else if (progress < 70) {

            distanceSeekBar.setProgress(57);
            distanceText.setText("10 meters");

        } else if (progress < 84) {

            distanceText.setText("20 meters");
            distanceSeekBar.setProgress(72);

        } else if (progress < 98) {

            distanceSeekBar.setProgress(86);
            distanceText.setText("50 meters");

        } else if (progress >= 98) {

            distanceSeekBar.setProgress(100);
            distanceText.setText("100 meters");

        }
    }

    /**
     * Only relabels and never moves the bar. It acts only on exactly 0, 25, 50, 75 or 100, which
     * the ±25 buttons keep a snapped bar on; any other value leaves the text unchanged.
     */
    private void setSimilarityProgress(int progress) {
        if (progress == 0) {
            similarityText.setText("Least similar");
        } else if (progress == 25) {

            similarityText.setText("Slightly similar");

        } else if (progress == 50) {

            similarityText.setText("Almost similar");

        } else if (progress == 75) {

            similarityText.setText("Very similar");

        } else if (progress == 100) {

            similarityText.setText("Exact");

        }
    }

    /**
     * Same re-snapping as setDistanceProgress, with time labels. After a plus press from 43 the
     * bar reads 57, which is under 70, so it stays at 57 and shows '5 minutes'.
     */
    private void setTimeProgress(int progress) {
        //Ignore filter|1 second|5 seconds|1 minute|5 minutes|10 minutes|1 hour|24 hours
        if (progress < 14) {

            timeSeekBar.setProgress(0);
            timeText.setText("Ignore filter");

        } else if (progress < 28) {

            timeSeekBar.setProgress(14);
            timeText.setText("1 second");

        } else if (progress < 42) {

            timeSeekBar.setProgress(29);
            timeText.setText("5 seconds");

        } else if (progress < 56) {

            timeSeekBar.setProgress(43);
            timeText.setText("1 minute");

        } else if (progress < 70) {

            timeSeekBar.setProgress(57);
            timeText.setText("5 minutes");

        } else if (progress < 84) {

            timeText.setText("10 minutes");
            timeSeekBar.setProgress(72);

        } else if (progress < 98) {

            timeSeekBar.setProgress(86);
            timeText.setText("1 hour");

        } else if (progress >= 98) {

            timeSeekBar.setProgress(100);
            timeText.setText("24 hours");

        }
    }

    // Scans the folders picked in the folder dialog
    private void startDuplicateScan() {
        // Does what the OK button's folder branch does but saves no bar positions or camera flag
        // first. It still reads the current bars when the task ends.
        new RefreshTask(DuplicateSetttings.this) {
            @Override
            protected void onPostExecute(String successMessage) {
                super.onPostExecute(successMessage);

                progressDialog.dismiss();
                // Criteria go into static AppConstants fields for the results screen: similarity
                // as the raw bar position, time and distance converted to seconds and meters.
                AppConstants.similarity = (photoSeekBar.getProgress());
                AppConstants.timeSeconds = (timeSeconds(timeSeekBar.getProgress()));
                AppConstants.distanceMeters = (distanceMeters(distanceSeekBar.getProgress()));
                Log.d("CRITERIA0", AppConstants.distanceMeters + " " + AppConstants.similarity + "  " + AppConstants.timeSeconds);
                AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpost", "");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Intent intent = new Intent(DuplicateSetttings.this, DuplicatesScreen.class);
                intent.putExtra("FROMCAMERA", cameraRadio.isChecked());
                AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask onpost screen called " + cameraRadio.isChecked(), "");
                PreferenceStore preferenceStore = new PreferenceStore(DuplicateSetttings.this);
                preferenceStore.putBoolean("FCAMERA", cameraRadio.isChecked());
                // finish is called before startActivity, so pressing back on the results screen
                // does not return here.
                finish();
                startActivity(intent);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                try {
                    // Progress arrives as text. A value that is not an integer is printed and
                    // skipped, and the bar stays where it was.
                    progressDialog.setProgress(Integer.parseInt(values[0]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpre", "");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                // Sets the scan scope on the shared appCategory before the superclass pre-step
                // runs; folderScan true marks a folder scan.
                FreeAndroidCleaner.getInstance().appCategory.cameraOnly = cameraRadio.isChecked();
                FreeAndroidCleaner.getInstance().appCategory.folderScan = true;
                progressDialog = new ProgressDialog(DuplicateSetttings.this);
                progressDialog.setMessage("Fetching images...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                // The folder image count becomes the progress maximum. A count of 0 leaves the
                // dialog's default maximum in place.
                long imageCount = countFolderImages();
                if (imageCount > 0) {
                    progressDialog.setMax((int) imageCount);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                super.onPreExecute();
            }
        }.execute(new String[0]);
    }

    @Override
    public void onClick(View v) {
        // Plus/minus buttons move their bar one step, guarded so a bar already at 0 or 100 does
        // not move, then re-snap and relabel through the set*Progress helpers.
        switch (v.getId()) {
            case R.id.btn_seekplus1:
                if (photoSeekBar.getProgress() < 100) {
                    photoSeekBar.setProgress(photoSeekBar.getProgress() + 25);
                    setSimilarityProgress(photoSeekBar.getProgress());
                }
                break;
            case R.id.btn_seekminus1:
                if (photoSeekBar.getProgress() > 0) {
                    photoSeekBar.setProgress(photoSeekBar.getProgress() - 25);
                    setSimilarityProgress(photoSeekBar.getProgress());
                }
                break;
            case R.id.btn_seekplus2:
                if (timeSeekBar.getProgress() < 100) {
                    timeSeekBar.setProgress(timeSeekBar.getProgress() + 14);
                    setTimeProgress(timeSeekBar.getProgress());
                }
                break;
            case R.id.btn_seekminus2:
                if (timeSeekBar.getProgress() > 0) {
                    timeSeekBar.setProgress(timeSeekBar.getProgress() - 14);
                    setTimeProgress(timeSeekBar.getProgress());
                }
                break;
            case R.id.btn_seekplus3:
                if (distanceSeekBar.getProgress() < 100) {
                    distanceSeekBar.setProgress(distanceSeekBar.getProgress() + 14);
                    setDistanceProgress(distanceSeekBar.getProgress());
                }
                break;
            case R.id.btn_seekminus3:
                if (distanceSeekBar.getProgress() > 0) {
                    distanceSeekBar.setProgress(distanceSeekBar.getProgress() - 14);
                    setDistanceProgress(distanceSeekBar.getProgress());
                }
                break;
            case R.id.okbtn:
                // OK first saves the raw bar positions and whether Camera Roll is checked. It then
                // starts one of three scans, chosen by the checked radio: camera, all photos, or
                // otherwise the folders in selectedFolders.
                DuplicatePreferences.saveSimilarityProgress(dialogContext, photoSeekBar.getProgress());
                DuplicatePreferences.saveTimeProgress(dialogContext, timeSeekBar.getProgress());
                DuplicatePreferences.saveDistanceProgress(dialogContext, distanceSeekBar.getProgress());

                DuplicatePreferences.saveBoolean(dialogContext, cameraRadio.isChecked(), "DCAMERA");

                if (cameraRadio.isChecked()) {

                    // The camera branch keeps its task in the refreshTask field. On completion it
                    // passes FROMCAMERA true and does not call finish, so this screen stays below
                    // the results.
                    refreshTask = new RefreshTask(this) {
                        @Override
                        protected void onPostExecute(String successMessage) {
                            super.onPostExecute(successMessage);

                            AppConstants.similarity = (photoSeekBar.getProgress());
                            AppConstants.timeSeconds = (timeSeconds(timeSeekBar.getProgress()));
                            AppConstants.distanceMeters = (distanceMeters(distanceSeekBar.getProgress()));
                            AppUtils.log("DuplicateSetttings", " DuplicacyRefreshAsyncTask  onPostExecute", "");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            progressDialog.dismiss();

                            Intent intent = new Intent(DuplicateSetttings.this, DuplicatesScreen.class);
                            intent.putExtra("FROMCAMERA", true);
                            PreferenceStore preferenceStore = new PreferenceStore(DuplicateSetttings.this);
                            preferenceStore.putBoolean("FCAMERA", true);
                            startActivity(intent);
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            try {
                                progressDialog.setProgress(Integer.parseInt(values[0]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            // Here the superclass pre-step runs first; the other branches run it
                            // last, after the dialog is shown.
                            super.onPreExecute();
                            FreeAndroidCleaner.getInstance().appCategory.cameraOnly = true;
                            FreeAndroidCleaner.getInstance().appCategory.folderScan = false;
                            AppUtils.log("DuplicateSetttings", " DuplicacyRefreshAsyncTask  preexecute", "");
                            progressDialog = new ProgressDialog(DuplicateSetttings.this);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                            progressDialog.setMessage("Fetching images...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setCancelable(false);
                            // Sizes the bar from the three DCIM path patterns in
                            // countCameraImages.
                            long imagecount = countCameraImages();
                            if (imagecount > 0) {
                                progressDialog.setMax((int) imagecount);
                            }
                            progressDialog.show();

                        }
                    };
                    refreshTask.execute("", "", "");


                } else if (allRadio.isChecked()) {

                    // A local variable that shadows the refreshTask field, leaving the field as it
                    // was.
                    RefreshTask refreshTask = new RefreshTask(DuplicateSetttings.this) {
                        @Override
                        protected void onPostExecute(String successMessage) {
                            super.onPostExecute(successMessage);


                            progressDialog.dismiss();
                            AppConstants.similarity = (photoSeekBar.getProgress());
                            AppConstants.timeSeconds = (timeSeconds(timeSeekBar.getProgress()));
                            AppConstants.distanceMeters = (distanceMeters(distanceSeekBar.getProgress()));
                            Log.d("CRITERIA0", AppConstants.distanceMeters + " " + AppConstants.similarity + "  " + AppConstants.timeSeconds);
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpost", "");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            Intent intent = new Intent(DuplicateSetttings.this, DuplicatesScreen.class);
                            intent.putExtra("FROMCAMERA", cameraRadio.isChecked());
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask onpost screen called " + cameraRadio.isChecked(), "");
                            PreferenceStore preferenceStore = new PreferenceStore(DuplicateSetttings.this);
                            preferenceStore.putBoolean("FCAMERA", cameraRadio.isChecked());
                            finish();
                            startActivity(intent);
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            try {
                                progressDialog.setProgress(Integer.parseInt(values[0]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpre", "");
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                            // cameraOnly gets cameraRadio.isChecked(), which is false here because
                            // the camera branch was not taken.
                            FreeAndroidCleaner.getInstance().appCategory.cameraOnly = cameraRadio.isChecked();
                            FreeAndroidCleaner.getInstance().appCategory.folderScan = false;
                            progressDialog = new ProgressDialog(DuplicateSetttings.this);
                            progressDialog.setMessage("Fetching images...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            // Counts every external image, with no selection, to size the bar.
                            long imagecount = countAllImages();
                            if (imagecount > 0) {
                                progressDialog.setMax((int) imagecount);
                            }
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.show();
                            super.onPreExecute();
                        }
                    };

                    refreshTask.execute(new String[0]);
                } else {
                    // Reached when neither Camera Roll nor All Photos is checked. It runs the same
                    // folder scan as startDuplicateScan, after the saves above.
                    RefreshTask refreshTask = new RefreshTask(DuplicateSetttings.this) {
                        @Override
                        protected void onPostExecute(String successMessage) {
                            super.onPostExecute(successMessage);

                            AppConstants.similarity = (photoSeekBar.getProgress());
                            AppConstants.timeSeconds = (timeSeconds(timeSeekBar.getProgress()));
                            AppConstants.distanceMeters = (distanceMeters(distanceSeekBar.getProgress()));
                            progressDialog.dismiss();
                            Log.d("CRITERIA0", AppConstants.distanceMeters + " " + AppConstants.similarity + "  " + AppConstants.timeSeconds);
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpost", "");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            Intent intent = new Intent(DuplicateSetttings.this, DuplicatesScreen.class);
                            intent.putExtra("FROMCAMERA", cameraRadio.isChecked());
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask onpost screen called " + cameraRadio.isChecked(), "");
                            PreferenceStore preferenceStore = new PreferenceStore(DuplicateSetttings.this);
                            preferenceStore.putBoolean("FCAMERA", cameraRadio.isChecked());
                            finish();
                            startActivity(intent);
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            try {
                                progressDialog.setProgress(Integer.parseInt(values[0]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            AppUtils.log("DuplicateSetttings", "DuplicacyRefreshAsyncTask called onpre", "");
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                            FreeAndroidCleaner.getInstance().appCategory.cameraOnly = cameraRadio.isChecked();
                            FreeAndroidCleaner.getInstance().appCategory.folderScan = true;
                            progressDialog = new ProgressDialog(DuplicateSetttings.this);
                            progressDialog.setMessage("Fetching images...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            long imageCount = countFolderImages();
                            if (imageCount > 0) {
                                progressDialog.setMax((int) imageCount);
                            }
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.show();
                            super.onPreExecute();
                        }
                    };

                    refreshTask.execute(new String[0]);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Holds only the camera branch's task.
     */
    private RefreshTask refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.log("DuplicateSetttings", "onCreate", "");
        dialogContext = this;
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
        // registering and every later change until onDestroy unregisters it.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        bindViews();
        setupFolderDialog();
        setListeners();
        setupLabels();
        adjustLayoutSizes();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Hides the reset entry of menu_settings; the up arrow is still handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_reset).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // SDK_INT > 23 means API 24 or newer, and the flag is static on RefreshTask. Because
            // unregistering sits in the same try, an exception there is printed and
            // super.onDestroy still runs.
            if (Build.VERSION.SDK_INT > 23) {
                RefreshTask.api24Plus = true;
            }
            this.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.action_reset) {
            // Reset puts similarity at 25 and both time and distance at 72, the '10 minutes' and
            // '20 meters' snap point. The distance text is picked from the saved distance
            // progress, not from the new bar value.
            photoSeekBar.setProgress(25);
            similarityText.setText("Slightly similar");


            distanceSeekBar.setProgress(72);
            timeSeekBar.setProgress(72);
            timeText.setText("10 minutes");
            distanceText.setText((distanceMeters(DuplicatePreferences.getDistanceProgress(this)) != 0) ? "20 meter" : "Ignore filter");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag lets other screens close this one: it is checked every time the activity
        // comes back to the front.
        if (AppConstants.finishRequested) {
            finish();
        }

    }

    /**
     * Help text for the time bar, built the same way as gpsdialog.
     */
    public void timedialog(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setMessage("Time Interval determines an interval between capture dates ranging from 1 second to 24 hours. If you don't want to compare photos on the basis of Time Interval, you can turn off 'Time Interval' setting by sliding the slider to the left.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        builder.show();
    }

    //BroadcastReceiver that tracks the battery level
    public class BatteryReceiver extends BroadcastReceiver {

        int level = -1;//will hold the battery level number

        @Override
        public void onReceive(Context context, Intent intent) {
            // level stays -1 when the intent has no level extra, and is copied into the activity's
            // batteryLevel.
            level = intent.getIntExtra("level", -1);
            intent.getIntExtra("scale", -1);
            intent.getIntExtra("temperature", -1);
            intent.getIntExtra("voltage", -1);

            batteryLevel = level;
        }
    }

    /**
     * Counts every row in the external images table using a null selection. Like the other
     * counters, it returns 0 if the query throws or returns null, and closes the cursor in
     * finally.
     */
    private long countAllImages() {
        long count = 0;
        Cursor cur = null;
        try {
            String[] projection = {BaseColumns._ID};
            String sortOrder = "datetaken DESC";
            cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            count = cur.getCount();

        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return count;
    }

}
