/*
 * Hosts a WebView with JavaScript enabled and the HTTP client's default user agent, and keeps a
 * progress spinner and an error label in step with the page's start, finish and error callbacks.
 * JavaScript alert and confirm calls become native dialogs. URLs matching registered prefixes are
 * not navigated but passed to the listener, which also receives titles, errors and page-finish
 * events. A focus request that fails and a requested history clear are both held in flags and
 * applied at the next page finish, after which the overridable onPageFinished hook runs.
 */
package ru.cn.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ru.cn.view.Focusable;
import ru.dorvolio.httpclient.HttpClient;
import ru.onlain.tv.mobile.moe.R;

public class WebviewFragment extends Fragment implements Focusable {
    protected WebView webView;
    private TextView errorText;
    private View progress;
    /**
     * Set by showProgressUntilSetUrl(); read in onViewCreated so a request made before the view
     * exists still shows the spinner once it is inflated.
     */
    private boolean showProgressUntilSetUrl = false;
    /**
     * Becomes true at the first page start, finish or error; from then on
     * showProgressUntilSetUrl() does nothing because the WebView callbacks own the spinner.
     */
    private boolean webViewControlsProgress = false;
    /**
     * Set when requestFocus() fails; the next onPageFinished retries focus and clears it, and
     * stopLoading() cancels the retry.
     */
    private boolean needRequestFocus = false;
    /**
     * Set by load(url, true) and consumed in onPageFinished, so history is cleared only after the
     * new page has loaded and it becomes the only entry, making goBack() return false.
     */
    private boolean needClearHistory = false;

    private WebviewFragmentListener listener;

    /**
     * URL prefixes compared with startsWith in onPageStarted and shouldOverrideUrlLoading; being a
     * set, adding the same prefix twice has no effect.
     */
    private Set<String> handledUrls = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the layout must provide the progress, error_text and webView
        // ids looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.progress);
        errorText = (TextView) view.findViewById(R.id.error_text);

        // showProgressUntilSetUrl() may run from onCreate, when progress is still null and only
        // the flag is set, so the flag is applied here.
        if (showProgressUntilSetUrl) {
            progress.setVisibility(View.VISIBLE);
        }

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = HttpClient.defaultUserAgent();
        webView.getSettings().setUserAgentString(userAgent);
        // Returning true from these handlers means the app shows the dialog itself and must call
        // confirm() or cancel() on the JsResult, otherwise the page's script stays blocked waiting
        // for an answer.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // An alert has only OK, so dismissing it with back also calls confirm() to let the
                // script continue.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                // OK maps to confirm(), giving true to the page's confirm() call; the Cancel
                // button and dismissal both map to cancel(), giving false.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (listener != null) {
                    listener.onPageFinishLoading(webView);
                }

                // Marks that page callbacks now drive the spinner, which disables later
                // showProgressUntilSetUrl() calls.
                webViewControlsProgress = true;
                progress.setVisibility(View.GONE);

                // Retries a focus request that failed before the page was ready.
                if (needRequestFocus) {
                    needRequestFocus = false;
                    webView.requestFocus();
                }

                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }

                // Subclass hook runs last, after the focus and history steps above.
                WebviewFragment.this.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Prefixes intercepted by shouldOverrideUrlLoading are skipped here, so the
                // spinner and error label stay as they were for those URLs.
                for (String handledUrl : handledUrls) {
                    if (url.startsWith(handledUrl)) {
                        return;
                    }
                }

                webViewControlsProgress = true;
                progress.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (listener != null) {
                    listener.onError(errorCode, description);
                }

                // The error label replaces the spinner and is hidden again at the next
                // onPageStarted.
                webViewControlsProgress = true;
                progress.setVisibility(View.GONE);

                errorText.setText(description);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For any URL starting with a registered prefix the listener gets the full URL and
                // true cancels the navigation; false lets the WebView load it normally.
                for (String handledUrl : handledUrls) {
                    if (url.startsWith(handledUrl)) {
                        if (listener != null) {
                            listener.handleUrl(url);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void addHandledUrl(String url) {
        handledUrls.add(url);
    }

    /**
     * Returns whether a back step was taken, so the caller knows if the back press was consumed.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean isFocused() {
        // Reports the WebView's focusable state, not whether it currently holds focus.
        return webView.isFocusable();
    }

    /**
     * The history clear is deferred to onPageFinished of this load.
     */
    public void load(String url, boolean isClearHistory) {
        needClearHistory = isClearHistory;

        load(url);
    }

    /**
     * Every load passes through here, and subclasses may override it.
     */
    protected void load(String url) {
        webView.loadUrl(url);
    }

    protected void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean requestFocus() {
        if (!webView.requestFocus()) {
            needRequestFocus = true;
            return false;
        }

        return true;
    }

    public void setListener(WebviewFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Has no effect once page callbacks have run; before the view exists only the flag is stored,
     * and onViewCreated shows the spinner.
     */
    public void showProgressUntilSetUrl() {
        if (!webViewControlsProgress) {
            showProgressUntilSetUrl = true;
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopLoading() {
        needRequestFocus = false;
        webView.stopLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any load in progress when the view is torn down; stopLoading() also drops a
        // pending focus retry.
        stopLoading();
    }
    /**
     * Every call is made from WebView callbacks on the UI thread.
     */
    public interface WebviewFragmentListener {
        void onReceivedTitle(String title);
        void onError(int errorCode, String description);
        void onPageFinishLoading(WebView webView);
        void handleUrl(String url);
    }
}
