/*
 * Feeds the data usage list: each StorageStats entry becomes a row with the app's label, its
 * received and sent bytes as formatted sizes, a bar for its share of the listed traffic, and its
 * icon. Rows are inflated once and reused through a ViewHolder kept in the view's tag. Icons are
 * looked up from the package manager on every bind.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.datausage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.apps.StorageStats;

public class AppUsageAdapter extends ArrayAdapter<StorageStats> {
    private final Context context;
    private LayoutInflater inflater;
    private ArrayList<StorageStats> appList;

    public AppUsageAdapter(Context context, int textViewResourceId, ArrayList<StorageStats> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        this.inflater = ((AppCompatActivity) this.context).getLayoutInflater();
        this.appList = objects;
    }

    /**
     * Returns the installed app's icon. When the package is not found, NameNotFoundException
     * leaves appinfo null and the app's own launcher icon is used instead.
     */
    private Drawable loadAppIcon(String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo = null;

        try {
            appinfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable icon;
        if(appinfo != null) {
            icon = appinfo.loadIcon(pm);
        } else {
            icon = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        return icon;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StorageStats appItem;

        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached. Otherwise the holder from the tag already points at them.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.datausage_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.img_appnoti_du);
            holder.appName = (TextView) convertView.findViewById(R.id.tvapp_du);
            holder.downloadedText = (TextView) convertView.findViewById(R.id.tvlastused_du);
            holder.messageText = (TextView) convertView.findViewById(R.id.tvappmsg_du);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbar_appusage_du);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        appItem = appList.get(position);
        // These fields carry data usage values: path holds the label, totalSize the received
        // bytes, lastModified the sent bytes, dirCount the 0–100 share and name the package name.
        holder.appName.setText(appItem.path);
        holder.downloadedText.setText("Downloaded: " + AppUtils.formatSize(appItem.totalSize));
        holder.messageText.setText("Uploaded: " + AppUtils.formatSize(appItem.lastModified));
        holder.progressBar.setProgress(appItem.dirCount);
        holder.icon.setImageDrawable(loadAppIcon(appItem.name));

        return convertView;
    }

    class ViewHolder {
        TextView appName;
        TextView downloadedText;
        TextView messageText;
        ImageView icon;
        ProgressBar progressBar;
    }
}
