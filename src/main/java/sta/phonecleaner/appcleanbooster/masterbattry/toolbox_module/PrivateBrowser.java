/*
 * onCreate wires the WebView and the address box, and when a search term came in it puts it in the
 * box and opens it. The keyboard action and that start path both go through openText, which
 * chooses between loading the text as an address and running it as a search. The page listener
 * writes each finished page's URL back into the box, so after a redirect the box shows where the
 * page ended up. Back walks the WebView's history before it leaves the screen.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.toolbox_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import sta.phonecleaner.appcleanbooster.masterbattry.HomeActivity;
import sta.phonecleaner.appcleanbooster.masterbattry.R;

/**
 * The private browser: a WebView under an address and search box. A search term comes in the
 * "SEARCHTEXT" extra (BrowserActivityShortcut sends it). Typed text that is a web address opens
 * that page, other text a web search. Nothing is kept after the screen closes: history, cache,
 * form data, cookies and web storage are cleared in onDestroy.
 */
public class PrivateBrowser extends AppCompatActivity {
    static final String SEARCH_URL = "https://www.google.com/search?q=";
    WebView webView;
    EditText addressInput;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_browser);
        this.webView = (WebView) findViewById(R.id.webview_browser);
        this.addressInput = (EditText) findViewById(R.id.edittext_address);
        WebSettings settings = this.webView.getSettings();
        // JavaScript runs and cookies are accepted while the screen is open; form data and the
        // HTTP cache are not kept, and whatever remains is wiped in onDestroy.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptCookie(true);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                PrivateBrowser.this.addressInput.setText(url);
            }
        });
        this.addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // The text is trimmed, so an empty box or one holding only spaces loads nothing;
                // the listener returns true either way, which consumes the keyboard action.
                String text = PrivateBrowser.this.addressInput.getText().toString().trim();
                if (text.length() > 0) {
                    openText(text);
                }
                return true;
            }
        });
        String searchText = getIntent().getStringExtra("SEARCHTEXT");
        if (searchText != null && searchText.length() > 0) {
            this.addressInput.setText(searchText);
            openText(searchText);
        }
    }

    /** Loads the text as a page when it is a web address, else as a web search. */
    void openText(String text) {
        if (Patterns.WEB_URL.matcher(text).matches()) {
            this.webView.loadUrl(text.contains("://") ? text : "http://" + text);
        } else {
            // encode declares a checked exception; if it fails, nothing loads and the box keeps
            // the text.
            try {
                this.webView.loadUrl(SEARCH_URL + URLEncoder.encode(text, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBackPressed() {
        // Each back press steps one page back in the WebView; the screen is left only when no
        // history is left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        // The result screen's browser card sends NOTI_RESULT_BACK: leaving goes home then.
        if (getIntent().getBooleanExtra("NOTI_RESULT_BACK", false)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    protected void onDestroy() {
        // The clearing has to come before destroy, because the WebView can't be used after it.
        // CookieManager and WebStorage are shared by the whole process, so their data is cleared
        // for every WebView in the app, not only this one.
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.clearFormData();
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        this.webView.destroy();
        super.onDestroy();
    }
}
