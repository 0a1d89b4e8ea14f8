/*
 * Shows a help site in a WebView inside a fragment and keeps the last help page's HTML so that a
 * recreated view can show it again. After a page finishes loading with no pending redirect,
 * injected JavaScript sends the page's markup back through the "HTMLOUT" bridge. The bridge stores
 * the markup only when the page last started has the same scheme and host as HELP_URL.
 * Pull-to-refresh and refreshPage, which the main activity can call, both reload the help address.
 */
package helios.hos.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

public class VsHelpAndSupportFragment extends Fragment implements UIRefreshPage {

    private View root;
    private WebView webView;
    private static String HELP_URL = "https://help.example";
    private String stringHtml;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private volatile String currentUrl;

    private static boolean isHelpUrl(String url) {
        if (url == null) return false;
        Uri help = Uri.parse(HELP_URL);
        Uri uri = Uri.parse(url);
        return help.getScheme().equals(uri.getScheme()) && help.getHost().equals(uri.getHost());
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_vs_help_and_support, container, false);

        // Registers this instance in the activity's static field so refreshPage calls reach it.
        VsMainActivity.uiRefreshPage = this;

        mySwipeRefreshLayout = root.findViewById(R.id.mySwipeRefreshLayout);

        webView = root.findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach MyJavascriptInterface as window.HTMLOUT, which the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Prefer the HTML captured from the last loaded page, if any
        if(stringHtml != null && !stringHtml.isEmpty()){
            // The base URL lets relative links and resources in the stored HTML resolve against
            // the help site.
            webView.loadDataWithBaseURL(HELP_URL, this.stringHtml, "text/html", "utf-8", null);
        }else {
            webView.loadUrl(HELP_URL);
        }

        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    webView.loadUrl(HELP_URL);
                }
        );

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshPage() {
        // webView is assigned only in onCreateView, so this must not be called before the view
        // exists.
        webView.loadUrl(HELP_URL);
    }

    public class MyWebViewClient extends WebViewClient {
        /**
         * onPageStarted clears this flag and shouldOverrideUrlLoading sets it; onPageFinished
         * captures HTML only while it is false.
         */
        private boolean isRedirected;

        private MyWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the refresh spinner after every finished load, whether or not a swipe started
            // it.
            mySwipeRefreshLayout.setRefreshing(false);

            if(!isRedirected) {
                // Hand the page's HTML to MyJavascriptInterface.getHTML
                view.loadUrl("javascript:(function() { " +
                        "window.HTMLOUT.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();");
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // getHTML reads this from the JavaScript bridge thread, not the UI thread, hence
            // volatile.
            currentUrl = url;
            isRedirected = false;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens each link in this WebView, and returns true because the load is already
            // handled here.
            view.loadUrl(url);
            isRedirected = true;
            return true;
        }
    }


    public class MyJavascriptInterface
    {
        private MyJavascriptInterface()
        {
        }

        @JavascriptInterface
        public void getHTML(String html)
        {
            // Discards HTML from pages outside the help host, so the stored copy always comes from
            // the help site.
            if (isHelpUrl(currentUrl)) {
                stringHtml = html;
            }
        }
    }

}
