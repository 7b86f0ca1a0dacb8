/*
 * Wraps a banner list item so callers get its icon, message and title as typed fields. inflate
 * builds the view tree from list_item_banner and passes its root to bind. bind looks up each child
 * by ID and fails on the first one that is absent. The result holds final references and never
 * looks views up again, so a caller can keep it for the item's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class BannerItemBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final AppCompatImageView bannerIcon;
    @NonNull public final ItsMeTextView bannerMessage;
    @NonNull public final ItsMeTextView bannerTitle;

    private BannerItemBinding(@NonNull ConstraintLayout root,
            @NonNull AppCompatImageView bannerIcon,
            @NonNull ItsMeTextView bannerMessage,
            @NonNull ItsMeTextView bannerTitle) {
        this.root = root;
        this.bannerIcon = bannerIcon;
        this.bannerMessage = bannerMessage;
        this.bannerTitle = bannerTitle;
    }

    @NonNull
    public static BannerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater derive layout params from a
        // non-null parent without adding the view; the add happens below only on request, and a
        // true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.list_item_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerItemBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this labeled block to the single throw below, and id
        // still holds the ID that failed. For example, if banner_message is absent, the block
        // exits with id equal to R.id.banner_message and the title lookup never runs.
        missingId: {
            id = R.id.banner_icon;
            AppCompatImageView bannerIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (bannerIcon == null) {
                break missingId;
            }

            id = R.id.banner_message;
            ItsMeTextView bannerMessage = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (bannerMessage == null) {
                break missingId;
            }

            id = R.id.banner_title;
            ItsMeTextView bannerTitle = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (bannerTitle == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
            // ClassCastException here instead of the missing-view error.
            return new BannerItemBinding((ConstraintLayout) rootView, bannerIcon, bannerMessage, bannerTitle);
        }
        // getResourceName gives the "package:type/entry" form, so a missing title yields "Missing
        // required view with ID: <package>:id/banner_title".
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
