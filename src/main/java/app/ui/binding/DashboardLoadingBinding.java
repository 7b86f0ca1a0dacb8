/*
 * Holds typed references for a LinearLayout loading placeholder made of four header views and ten
 * nested item bindings: five TagColorItemBinding rows, one CircleImageBinding, two
 * TokenCodeBinding and two EmptyWorkstationItemBinding. inflate creates the layout from
 * item_basic_dashboard_loading and then calls bind. bind finds each child by id in a fixed order,
 * wraps the nested ones with their own bind method and passes everything to the private
 * constructor. A missing id stops the sequence and throws a NullPointerException naming that id,
 * so a returned binding has no null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.HeaderCenteredView;

import secureauth.android.token.R;

public final class DashboardLoadingBinding
    implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderCenteredView headerMfa;

  @NonNull
  public final HeaderCenteredView headerAudits;

  @NonNull
  public final HeaderCenteredView headerWebCodes;

  @NonNull
  public final HeaderCenteredView headerWorkstation;

  @NonNull
  public final TagColorItemBinding loadingAudits1;

  @NonNull
  public final TagColorItemBinding loadingAudits2;

  @NonNull
  public final TagColorItemBinding loadingAudits3;

  @NonNull
  public final TagColorItemBinding loadingAudits4;

  @NonNull
  public final TagColorItemBinding loadingAudits5;

  @NonNull
  public final CircleImageBinding loadingMfa;

  @NonNull
  public final TokenCodeBinding loadingTotp1;

  @NonNull
  public final TokenCodeBinding loadingTotp2;

  @NonNull
  public final EmptyWorkstationItemBinding loadingWorkstation1;

  @NonNull
  public final EmptyWorkstationItemBinding loadingWorkstation2;

  private DashboardLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderCenteredView headerMfa, @NonNull HeaderCenteredView headerAudits,
      @NonNull HeaderCenteredView headerWebCodes, @NonNull HeaderCenteredView headerWorkstation,
      @NonNull TagColorItemBinding loadingAudits1, @NonNull TagColorItemBinding loadingAudits2,
      @NonNull TagColorItemBinding loadingAudits3, @NonNull TagColorItemBinding loadingAudits4,
      @NonNull TagColorItemBinding loadingAudits5, @NonNull CircleImageBinding loadingMfa,
      @NonNull TokenCodeBinding loadingTotp1, @NonNull TokenCodeBinding loadingTotp2,
      @NonNull EmptyWorkstationItemBinding loadingWorkstation1,
      @NonNull EmptyWorkstationItemBinding loadingWorkstation2) {
    this.rootView = rootView;
    this.headerMfa = headerMfa;
    this.headerAudits = headerAudits;
    this.headerWebCodes = headerWebCodes;
    this.headerWorkstation = headerWorkstation;
    this.loadingAudits1 = loadingAudits1;
    this.loadingAudits2 = loadingAudits2;
    this.loadingAudits3 = loadingAudits3;
    this.loadingAudits4 = loadingAudits4;
    this.loadingAudits5 = loadingAudits5;
    this.loadingMfa = loadingMfa;
    this.loadingTotp1 = loadingTotp1;
    this.loadingTotp2 = loadingTotp2;
    this.loadingWorkstation1 = loadingWorkstation1;
    this.loadingWorkstation2 = loadingWorkstation2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_basic_dashboard_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardLoadingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // Headers are looked up before the nested items, so if several ids are absent, the first one
      // in this sequence is the one named in the exception.
      id = R.id.heade_mfa;
      HeaderCenteredView headerMfa = ViewBindings.findChildViewById(rootView, R.id.heade_mfa);
      if (headerMfa == null) {
        break missingId;
      }

      id = R.id.header_audits;
      HeaderCenteredView headerAudits = ViewBindings.findChildViewById(rootView, R.id.header_audits);
      if (headerAudits == null) {
        break missingId;
      }

      id = R.id.header_web_codes;
      HeaderCenteredView headerWebCodes = ViewBindings.findChildViewById(rootView, R.id.header_web_codes);
      if (headerWebCodes == null) {
        break missingId;
      }

      id = R.id.header_workstation;
      HeaderCenteredView headerWorkstation = ViewBindings.findChildViewById(rootView, R.id.header_workstation);
      if (headerWorkstation == null) {
        break missingId;
      }

      id = R.id.loading_audits_1;
      // Fetched as a plain View and handed to TagColorItemBinding.bind only after the null check,
      // so the nested bind is never given null.
      View loadingAudits1 = ViewBindings.findChildViewById(rootView, R.id.loading_audits_1);
      if (loadingAudits1 == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates out of this method unchanged, and the ids
      // after this one are then never checked.
      TagColorItemBinding binding_loadingAudits1 = TagColorItemBinding.bind(loadingAudits1);

      id = R.id.loading_audits_2;
      View loadingAudits2 = ViewBindings.findChildViewById(rootView, R.id.loading_audits_2);
      if (loadingAudits2 == null) {
        break missingId;
      }
      TagColorItemBinding binding_loadingAudits2 = TagColorItemBinding.bind(loadingAudits2);

      id = R.id.loading_audits_3;
      View loadingAudits3 = ViewBindings.findChildViewById(rootView, R.id.loading_audits_3);
      if (loadingAudits3 == null) {
        break missingId;
      }
      TagColorItemBinding binding_loadingAudits3 = TagColorItemBinding.bind(loadingAudits3);

      id = R.id.loading_audits_4;
      View loadingAudits4 = ViewBindings.findChildViewById(rootView, R.id.loading_audits_4);
      if (loadingAudits4 == null) {
        break missingId;
      }
      TagColorItemBinding binding_loadingAudits4 = TagColorItemBinding.bind(loadingAudits4);

      id = R.id.loading_audits_5;
      View loadingAudits5 = ViewBindings.findChildViewById(rootView, R.id.loading_audits_5);
      if (loadingAudits5 == null) {
        break missingId;
      }
      TagColorItemBinding binding_loadingAudits5 = TagColorItemBinding.bind(loadingAudits5);

      id = R.id.loading_mfa;
      View loadingMfa = ViewBindings.findChildViewById(rootView, R.id.loading_mfa);
      if (loadingMfa == null) {
        break missingId;
      }
      // Same check-then-bind pattern as the audit rows, with CircleImageBinding as the wrapper
      // type.
      CircleImageBinding binding_loadingMfa = CircleImageBinding.bind(loadingMfa);

      id = R.id.loading_totp_1;
      View loadingTotp1 = ViewBindings.findChildViewById(rootView, R.id.loading_totp_1);
      if (loadingTotp1 == null) {
        break missingId;
      }
      // The two TOTP slots use the same wrapper type, each bound from its own child id,
      // loading_totp_1 and loading_totp_2.
      TokenCodeBinding binding_loadingTotp1 = TokenCodeBinding.bind(loadingTotp1);

      id = R.id.loading_totp_2;
      View loadingTotp2 = ViewBindings.findChildViewById(rootView, R.id.loading_totp_2);
      if (loadingTotp2 == null) {
        break missingId;
      }
      TokenCodeBinding binding_loadingTotp2 = TokenCodeBinding.bind(loadingTotp2);

      id = R.id.loading_workstation_1;
      View loadingWorkstation1 = ViewBindings.findChildViewById(rootView, R.id.loading_workstation_1);
      if (loadingWorkstation1 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_loadingWorkstation1 = EmptyWorkstationItemBinding.bind(loadingWorkstation1);

      id = R.id.loading_workstation_2;
      View loadingWorkstation2 = ViewBindings.findChildViewById(rootView, R.id.loading_workstation_2);
      if (loadingWorkstation2 == null) {
        break missingId;
      }
      EmptyWorkstationItemBinding binding_loadingWorkstation2 = EmptyWorkstationItemBinding.bind(loadingWorkstation2);

      // Arguments must follow the constructor's parameter order; the five audit bindings share one
      // type, so two swapped rows would still compile.
      return new DashboardLoadingBinding((LinearLayout) rootView, headerMfa, headerAudits,
          headerWebCodes, headerWorkstation, binding_loadingAudits1, binding_loadingAudits2,
          binding_loadingAudits3, binding_loadingAudits4, binding_loadingAudits5, binding_loadingMfa,
          binding_loadingTotp1, binding_loadingTotp2, binding_loadingWorkstation1,
          binding_loadingWorkstation2);
    }
    // id holds the last value assigned before the break, so the message names exactly the lookup
    // that returned null; for example, a missing loading_totp_2 is reported by its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
