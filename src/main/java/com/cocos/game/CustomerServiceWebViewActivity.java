/*
 * Hosts a full-screen WebView for a customer-service page whose URL and API base URL arrive as
 * intent extras set by start. onCreate finishes at once when the URL is missing. Otherwise it
 * builds the WebView, loads the page and exposes a JavaScript bridge that returns the page's query
 * parameters and the API base URL and lets the page close the activity. File-upload requests from
 * the page open an image picker, and the WebView callback is held in a field until the picker
 * returns.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class CustomerServiceWebViewActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_API_URL = "extra_api_url";

    private WebView webView;
    private Handler closeHandler;
    private String customerServiceUrl;
    private String apiBaseUrl;
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Registered as a field initializer, since AndroidX requires result launchers to exist before
     * the activity starts. A cancel or empty result sends null, and the callback is cleared so it
     * is answered only once.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            Uri[] results = null;
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                results = new Uri[]{result.getData().getData()};
            }
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
            }
        }
    );

    /**
     * Bridge class for JavaScript interface
     */
    public class CustomerServiceBridge {
        /**
         * Both values are fixed when the bridge is built in setupWebView, before the page loads.
         */
        private final String pageUrl;
        private final String apiBaseUrl;

        CustomerServiceBridge(String pageUrl, String apiBaseUrl) {
            this.pageUrl = pageUrl;
            this.apiBaseUrl = apiBaseUrl;
        }

        @JavascriptInterface
        public String getApiBaseUrl() {
            // Returns an empty string instead of null, so the page never gets a JS null.
            return apiBaseUrl != null ? apiBaseUrl : "";
        }

        @JavascriptInterface
        public String getPlayerInfo() {
            try {
                Uri uri = Uri.parse(pageUrl);
                JSONObject resultJson = new JSONObject();

                // Every query parameter becomes a string field, and a parameter without a value
                // becomes "".
                for (String key : uri.getQueryParameterNames()) {
                    String value = uri.getQueryParameter(key);
                    resultJson.put(key, value != null ? value : "");
                }

                // 转换类型：ts 和 entryType 转 number
                if (resultJson.has("ts")) {
                    try {
                        // "ts=42" becomes the number 42; a value that does not parse stays a
                        // string.
                        resultJson.put("ts", Long.parseLong(resultJson.getString("ts")));
                    } catch (Exception ignored) {
                    }
                }

                if (resultJson.has("entryType")) {
                    try {
                        // Same rule as ts: a value that does not parse as an int stays a string.
                        resultJson.put("entryType", Integer.parseInt(resultJson.getString("entryType")));
                    } catch (Exception ignored) {
                    }
                }

                // 转换 PARAMS 为 params
                if (resultJson.has("PARAMS") && !resultJson.has("params")) {
                    // PARAMS is copied to params only when params is absent, and PARAMS itself is
                    // kept.
                    resultJson.put("params", resultJson.getString("PARAMS"));
                }

                return resultJson.toString();

            } catch (Exception e) {
                e.printStackTrace();
                return ""; // 错误返回空
            }
        }

        /**
         * Close the WebView from JavaScript
         */
        @JavascriptInterface
        public void close() {
            // JavaScript interface calls arrive on a WebView background thread, so finish is
            // posted to the UI thread.
            runOnUiThread(() -> {
                finish();
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get parameters from intent
        customerServiceUrl = getIntent().getStringExtra(EXTRA_URL);
        apiBaseUrl = getIntent().getStringExtra(EXTRA_API_URL);
        // Without a URL there is nothing to show, so the activity closes before any WebView is
        // created.
        if (customerServiceUrl == null || customerServiceUrl.isEmpty()) {
            Toast.makeText(this, "获取客服参数失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupWebView();
        loadCustomerServiceUrl();
    }

    private void setupWebView() {
        webView = new WebView(this);
        setContentView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page reaches the bridge methods through this global name.
        webView.addJavascriptInterface(new CustomerServiceBridge(customerServiceUrl, apiBaseUrl), "roadWebViewService");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("CustomerService", "JS: " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier chooser that was never answered gets null first, so its callback is
                // not left open.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                }
                fileChooserCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                pickImageLauncher.launch(intent);
                // Returning true tells the WebView the app will deliver the result through the
                // stored callback.
                return true;
            }
        });
    }

    private void loadCustomerServiceUrl() {
        if (customerServiceUrl != null && !customerServiceUrl.isEmpty()) {
            webView.loadUrl(customerServiceUrl);
        } else {
            webView.loadUrl("about:blank");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // The page is stopped and blanked before destroy so its scripts stop running on the
            // way out.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and leaves the activity only when there
        // is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static method to start this activity
     *
     * @param activity      The calling activity
     * @param customerServiceUrl The customer-service URL to load
     * @param apiBaseUrl    The API base URL exposed to the page
     */
    public static void start(Activity activity, String customerServiceUrl, String apiBaseUrl) {
        // The extra keys must match the ones read in onCreate; a null or empty URL makes the
        // activity finish at once.
        Intent intent = new Intent(activity, CustomerServiceWebViewActivity.class);
        intent.putExtra(EXTRA_URL, customerServiceUrl);
        intent.putExtra(EXTRA_API_URL, apiBaseUrl);
        activity.startActivity(intent);
    }
}
