/*
 * Binds a layout whose FrameLayout root holds one required WebView. bind finds the WebView by ID
 * and fails if it is absent. It then keeps both views in the returned holder. There is no inflate
 * method, so the caller supplies the inflated root.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class WebViewBinding implements ViewBinding {
    @NonNull private final FrameLayout root;
    @NonNull public final WebView webView;

    private WebViewBinding(@NonNull FrameLayout root,
            @NonNull WebView webView) {
        this.root = root;
        this.webView = webView;
    }

    @NonNull
    public static WebViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.webview;
            WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // If the root is not a FrameLayout, this cast throws ClassCastException even though
            // the WebView was found.
            return new WebViewBinding((FrameLayout) rootView, webView);
        }
        // A missing webview ID is the only lookup that can reach this throw.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
