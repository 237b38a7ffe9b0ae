package ch.brimetra.connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.o_2;

import ch.brimetra.connect.R;

import compat.AppCompatHost;
import compat.TitleBar;

import java.util.Objects;

import screens.WebPage;

import util.ViewUtils;

public class WebviewFragment extends o_2 {

    @Override
    public final void y(final Bundle savedInstanceState) {
        super.y(savedInstanceState);
        final TitleBar toolbar = ((AppCompatHost)O()).getTitleBar();
        Objects.requireNonNull(toolbar).setTitle(WebPage.of(i).getTitle());
    }

    @Override
    public final View z(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webview, container,
                false);
        WebView webView = (WebView) ViewUtils.findChildViewById(view, R.id.webview);
        if (webView != null) {
            RelativeLayout container2 = (RelativeLayout) view;
            ViewUtils.setFragment(j());
            final String url = WebPage.of(i).getUrl();
            // JavaScript is enabled before loadUrl, so scripts run on the first load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            return container2;
        }
        // Reached only when the layout lacks the webview.
        final String missingId = view.getResources().getResourceName(R.id.webview);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
