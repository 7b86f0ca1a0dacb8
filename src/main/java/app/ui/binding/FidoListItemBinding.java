/*
 * Binds a Fido list row from list_item_fido as two nested bindings, a child row and a group row,
 * under a LinearLayout root. bind finds layoutChild and binds it at once through
 * FidoChildItemBinding, then finds layoutGroup and binds it through FidoStatusItemBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class FidoListItemBinding implements ViewBinding {
    public final FidoChildItemBinding child;
    public final FidoStatusItemBinding group;
    private final LinearLayout rootView;

    private FidoListItemBinding(LinearLayout linearLayout, FidoChildItemBinding fidoChildItemBinding, FidoStatusItemBinding fidoStatusItemBinding) {
        this.rootView = linearLayout;
        this.child = fidoChildItemBinding;
        this.group = fidoStatusItemBinding;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FidoListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.list_item_fido, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static FidoListItemBinding bind(View view) {
        int id = R.id.layoutChild;
        View childView = ViewBindings.findChildViewById(view, id);
        if (childView != null) {
            // The child is bound before layoutGroup is checked, so a missing view inside the child
            // layout raises that binding's own exception even when layoutGroup is missing too.
            FidoChildItemBinding bind = FidoChildItemBinding.bind(childView);
            id = R.id.layoutGroup;
            View groupView = ViewBindings.findChildViewById(view, id);
            if (groupView != null) {
                return new FidoListItemBinding((LinearLayout) view, bind, FidoStatusItemBinding.bind(groupView));
            }
        }
        // id only ever holds layoutChild or layoutGroup here; exceptions from the nested bind
        // calls propagate from those calls instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
