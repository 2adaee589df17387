package sellevio.xiaoyu.com.sellevio;

import android.os.Bundle;
import android.webkit.WebView;

import myview.MyActivity;

/**
 * Shows the page whose address comes in the extra "URL".
 */
public class WebActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The caller must set the "URL" extra; getStringExtra gives null without it.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
