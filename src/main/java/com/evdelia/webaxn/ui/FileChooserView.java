/*
 * Shows the model's value as a URL in a WebView and ties the page to it. The page gets a
 * WebPageHandler for the view and this widget as its lifecycle listener, so resume and destroy
 * reach the WebView. When the web content asks for a file, the chooser intent is started for
 * request 2005 and the callback is kept in filePathCallback.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.MediaHolder;

import unnamed.Page;
import unnamed.WidgetModel;

/** A web widget; a page's file input opens the file chooser (request 2005) and gets its answer. */
public class FileChooserView extends ColorUtils implements Page.LifecycleListener {
    public ValueCallback<Uri[]> filePathCallback;
    private final WidgetModel model;
    private final WebView view;

    public FileChooserView(Context context, WidgetModel model, Page page) {
        super(context);
        this.model = model;
        view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of being handed to another
        // app.
        view.setWebViewClient(new WebViewClient());
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                filePathCallback = callback;
                MediaHolder.captureTarget = model;
                AppUtils.externalScreenOpen = true;
                AppUtils.skipResumeCheck = true;
                ((Activity) context).startActivityForResult(params.createIntent(), 2005);
                return true;
            }
        });
        if (model.value != null) {
            view.loadUrl(model.value);
        }
        page.setActiveHandler(new WebPageHandler(view));
        page.setLifecycleListener(this);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        view.onResume();
    }

    @Override
    public void onDestroy() {
        view.destroy();
    }

    @Override
    public WidgetModel getWidgetModel() {
        return model;
    }

    @Override
    public View getView() {
        return view;
    }
}
