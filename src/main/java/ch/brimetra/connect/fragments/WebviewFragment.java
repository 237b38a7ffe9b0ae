/*
 * Shows a web page described by the fragment arguments. onCreate sets the action bar title from
 * WebPage.of(arguments). onCreateView inflates the layout, applies the language, enables
 * JavaScript and loads the page's URL into the WebView.
 */
package ch.brimetra.connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;

import java.util.Objects;

import screens.WebPage;

import app.util.ViewUtils;

public class WebviewFragment extends Fragment {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar toolbar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        // requireNonNull throws if the host activity has no support action bar, so this fragment
        // needs a host that has one.
        Objects.requireNonNull(toolbar).setTitle(WebPage.of(getArguments()).getTitle());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webview, container,
                false);
        WebView webView = ViewBindings.findChildViewById(view, R.id.webview);
        if (webView != null) {
            RelativeLayout layout = (RelativeLayout) view;
            // The language is applied to the context before the page is loaded.
            ViewUtils.applyLanguage(getContext());
            final String url = WebPage.of(getArguments()).getUrl();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            return layout;
        }
        // No webview in the layout: the exception names its resource id.
        final String missingId = view.getResources().getResourceName(R.id.webview);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
