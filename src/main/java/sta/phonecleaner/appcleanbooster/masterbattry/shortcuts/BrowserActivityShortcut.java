/*
 * Reads a term from the search field when the keyboard's search action fires and shows an alert
 * instead when the term is empty or AppUtils reports no network. Otherwise it closes itself and
 * starts PrivateBrowser with the term in the "SEARCHTEXT" extra. Any other editor action is
 * returned as unhandled, so the field's default handling runs.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import sta.phonecleaner.appcleanbooster.masterbattry.R;
import sta.phonecleaner.appcleanbooster.masterbattry.Util.AppUtils;
import sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module.PrivateBrowser;

/**
 * Dialog-styled screen that takes a search term and passes it to PrivateBrowser; the close
 * icon only finishes it.
 */
public class BrowserActivityShortcut extends AppCompatActivity implements View.OnClickListener {
    EditText searchInput;
    Context activityContext;
    String searchText;

    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Assigns the dialog animation style to this window's attributes, so the screen's
        // transitions use it.
        getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        setContentView(R.layout.activity_browsershortcut);
        // Kept so the anonymous listener below can build AlertDialogs on the activity rather than
        // on the application context, which dialogs need.
        this.activityContext = this;
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
        this.searchInput = (EditText) findViewById(R.id.edittextSearch);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 3 is the IME search action
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                BrowserActivityShortcut.this.searchText = BrowserActivityShortcut.this.searchInput.getText().toString();
                // Only an exactly empty string is rejected; a term made only of spaces passes on
                // to the network check.
                if (BrowserActivityShortcut.this.searchText.equals("")) {
                    AlertDialog.Builder emptyAlert = new AlertDialog.Builder(BrowserActivityShortcut.this.activityContext, R.style.AppCompatAlertDialogStyle);
                    emptyAlert.setTitle("Cannot be empty !");
                    emptyAlert.setIcon(android.R.drawable.ic_dialog_alert);
                    emptyAlert.setMessage("Please type something to search. ");
                    emptyAlert.setPositiveButton("OK", null);
                    emptyAlert.show();
                } else if (!AppUtils.isNetworkConnected(BrowserActivityShortcut.this.activityContext)) {
                    AlertDialog.Builder offlineAlert = new AlertDialog.Builder(BrowserActivityShortcut.this.activityContext, R.style.AppCompatAlertDialogStyle);
                    offlineAlert.setTitle("No internet connection !");
                    offlineAlert.setIcon(android.R.drawable.ic_dialog_alert);
                    offlineAlert.setMessage("Please check your internet connection and try again.");
                    offlineAlert.setPositiveButton("OK", null);
                    offlineAlert.show();
                } else {
                    // finish() only requests closing, so the startActivity call below still runs
                    // from this activity; the shortcut screen does not stay behind the browser.
                    BrowserActivityShortcut.this.finish();
                    Intent intent = new Intent(BrowserActivityShortcut.this.getApplicationContext(), PrivateBrowser.class);
                    // Reads the field again rather than searchText; both hold the same text at
                    // this point.
                    intent.putExtra("SEARCHTEXT", "" + BrowserActivityShortcut.this.searchInput.getText().toString());
                    BrowserActivityShortcut.this.startActivity(intent);
                }
                // Returning true in all three branches consumes the search action, so the alert or
                // the browser launch replaces the keyboard's default handling.
                return true;
            }
        });
    }
}
