/*
 * Binds a server environment settings screen: editable ID and URL fields with labels, debug and
 * SSL switches, a save button, a header, a progress bar, a scroll container and an included
 * toolbar. The inflate overloads build activity_server_environment and pass its root to bind. bind
 * checks every required child in order and throws on the first absent one. The included toolbar is
 * wrapped in its own ToolbarBinding, and the root ConstraintLayout is reused as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class ServerEnvironmentBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * container always refers to the same view as root, because bind takes both from rootView.
     */
    @NonNull public final ConstraintLayout container;
    @NonNull public final ConstraintLayout content;
    @NonNull public final ConstraintLayout currentServer;
    @NonNull public final ItsMeEditText serverIdValue;
    @NonNull public final ItsMeEditText serverUrlValue;
    @NonNull public final HeaderView currentServerHeader;
    @NonNull public final ItsMeProgressBar loadingProgress;
    @NonNull public final ScrollView contentScroll;
    @NonNull public final SwitchMaterial debugSwitch;
    @NonNull public final SwitchMaterial sslSwitch;
    /**
     * This is a nested binding for the included toolbar, not a view; the toolbar's own children
     * are reached through it.
     */
    @NonNull public final ToolbarBinding toolbar;
    @NonNull public final ItsMeTextView serverIdText;
    @NonNull public final ItsMeTextView serverUrlText;
    @NonNull public final ItsMeButton saveButton;

    /**
     * There are fifteen positional parameters, several of them sharing a type: three
     * ConstraintLayouts, two ItsMeEditTexts, two SwitchMaterials and two ItsMeTextViews. An
     * argument swapped among these in bind would compile and silently misassign fields.
     */
    private ServerEnvironmentBinding(@NonNull ConstraintLayout root,
            @NonNull ItsMeButton saveButton,
            @NonNull ConstraintLayout content,
            @NonNull ConstraintLayout currentServer,
            @NonNull ItsMeEditText serverIdValue,
            @NonNull ItsMeEditText serverUrlValue,
            @NonNull HeaderView currentServerHeader,
            @NonNull ConstraintLayout container,
            @NonNull ItsMeProgressBar loadingProgress,
            @NonNull ScrollView contentScroll,
            @NonNull SwitchMaterial debugSwitch,
            @NonNull SwitchMaterial sslSwitch,
            @NonNull ToolbarBinding toolbar,
            @NonNull ItsMeTextView serverIdText,
            @NonNull ItsMeTextView serverUrlText) {
        this.root = root;
        this.saveButton = saveButton;
        this.content = content;
        this.currentServer = currentServer;
        this.serverIdValue = serverIdValue;
        this.serverUrlValue = serverUrlValue;
        this.currentServerHeader = currentServerHeader;
        this.container = container;
        this.loadingProgress = loadingProgress;
        this.contentScroll = contentScroll;
        this.debugSwitch = debugSwitch;
        this.sslSwitch = sslSwitch;
        this.toolbar = toolbar;
        this.serverIdText = serverIdText;
        this.serverUrlText = serverUrlText;
    }

    /**
     * This overload suits an activity that calls setContentView on getRoot afterwards, since the
     * view is created without a parent and never attached.
     */
    @NonNull
    public static ServerEnvironmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ServerEnvironmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is always inflated detached, and the optional addView below does the attaching.
        // A true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_server_environment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServerEnvironmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The lookup order fixes which ID is reported when several are missing: btn_save
            // first, tv_server_url last.
            id = R.id.btn_save;
            ItsMeButton saveButton = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.cl_content;
            ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.cl_current_server;
            ConstraintLayout currentServer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (currentServer == null) {
                break missingId;
            }

            id = R.id.et_server_id_value;
            ItsMeEditText serverIdValue = (ItsMeEditText) ViewBindings.findChildViewById(rootView, id);
            if (serverIdValue == null) {
                break missingId;
            }

            id = R.id.et_server_url_value;
            ItsMeEditText serverUrlValue = (ItsMeEditText) ViewBindings.findChildViewById(rootView, id);
            if (serverUrlValue == null) {
                break missingId;
            }

            id = R.id.hv_current_server;
            HeaderView currentServerHeader = (HeaderView) ViewBindings.findChildViewById(rootView, id);
            if (currentServerHeader == null) {
                break missingId;
            }

            // The root is taken directly because findChildViewById only searches below rootView.
            // If the root is not a ConstraintLayout, this cast fails before the progress bar
            // lookup.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.progressLoading;
            ItsMeProgressBar loadingProgress = (ItsMeProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.sv_content;
            ScrollView contentScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = R.id.switch_debug;
            SwitchMaterial debugSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
            if (debugSwitch == null) {
                break missingId;
            }

            id = R.id.switch_ssl;
            SwitchMaterial sslSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
            if (sslSwitch == null) {
                break missingId;
            }

            id = R.id.toolbarContainer;
            // The toolbar include is found as a plain View and then wrapped. An exception from
            // ToolbarBinding.bind propagates directly and skips this method's missing-ID message.
            View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
            if (toolbarContainer == null) {
                break missingId;
            }
            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarContainer);

            id = R.id.tv_server_id;
            ItsMeTextView serverIdText = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (serverIdText == null) {
                break missingId;
            }

            id = R.id.tv_server_url;
            ItsMeTextView serverUrlText = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (serverUrlText == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order, not the field declaration order.
            // For example, container goes seventh, after currentServerHeader.
            return new ServerEnvironmentBinding((ConstraintLayout) rootView,
                    saveButton,
                    content,
                    currentServer,
                    serverIdValue,
                    serverUrlValue,
                    currentServerHeader,
                    container,
                    loadingProgress,
                    contentScroll,
                    debugSwitch,
                    sslSwitch,
                    toolbar,
                    serverIdText,
                    serverUrlText);
        }
        // If, say, only switch_ssl is absent, id is R.id.switch_ssl at the break and the message
        // carries its full resource name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
