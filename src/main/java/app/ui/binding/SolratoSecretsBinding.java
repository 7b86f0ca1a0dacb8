/*
 * Maps the solrato_secrets layout onto typed fields: a toggle switch, three buttons, a line chart,
 * a scroll view and its inner container, a progress bar, many text views and a nested toolbar
 * binding. inflate creates the view tree and hands its root to bind. bind looks up each view by id
 * in a fixed order, nests the toolbar through ToolbarBinding.bind, and builds the holder from all
 * results at once. The root view also serves as layoutContent, so both fields refer to one
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.soldenix.style.ItsMeTextView;
import com.github.mikephil.charting.charts.LineChart;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

/**
 * Holds one typed field per view in the solrato_secrets layout. Every field is non-null once built,
 * because bind() either finds all of them or throws. Instances come only from inflate() or bind().
 */
public final class SolratoSecretsBinding implements ViewBinding {
  /**
   * Same instance as layoutContent, and the value getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the id anonymisation_switch_button, not an id matching the field name, so searching
   * the layout by field name will not find it.
   */
  @NonNull
  public final SwitchCompat anonymisationSwitch;

  @NonNull
  public final Button btnNewForegroundNotification;

  /**
   * A LineChart looked up like any other view; bind does not configure it in any way.
   */
  @NonNull
  public final LineChart chart;

  @NonNull
  public final ItsMeTextView informationAngle;

  @NonNull
  public final ItsMeTextView informationAngleLabel;

  @NonNull
  public final ItsMeTextView informationAnonymousUserId;

  @NonNull
  public final ItsMeTextView informationTimeDelta;

  @NonNull
  public final ItsMeTextView latestFcm;

  @NonNull
  public final ItsMeTextView latestFcmLabel;

  @NonNull
  public final ItsMeTextView latestLocation;

  @NonNull
  public final ItsMeTextView latestLocationLabel;

  @NonNull
  public final ItsMeTextView latestTime;

  /**
   * Its id is camelCase, latestTimeISO, unlike the snake_case ids of neighbouring text views such
   * as latest_time.
   */
  @NonNull
  public final ItsMeTextView latestTimeISO;

  @NonNull
  public final ItsMeTextView latestTimeISOLabel;

  @NonNull
  public final ItsMeTextView latestTimeLabel;

  /**
   * Not found by id: bind stores the root view here.
   */
  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ItsMeTextView plotChart;

  @NonNull
  public final ItsMeTextView plotTitle;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  @NonNull
  public final ItsMeTextView savedDataLabel;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Found by searching the tree under the root rather than under scrollView, so moving it within
   * the hierarchy does not affect bind.
   */
  @NonNull
  public final ConstraintLayout scrollViewContainer;

  @NonNull
  public final Button sendDataButton;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final ItsMeTextView timeLabel;

  @NonNull
  public final ItsMeTextView titleLatest;

  /**
   * Holds the ToolbarBinding built from the view with id toolbarContainer, not that view itself.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  @NonNull
  public final ItsMeTextView useridLabel;

  private SolratoSecretsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat anonymisationSwitch, @NonNull Button btnNewForegroundNotification,
      @NonNull LineChart chart, @NonNull ItsMeTextView informationAngle,
      @NonNull ItsMeTextView informationAngleLabel, @NonNull ItsMeTextView informationAnonymousUserId,
      @NonNull ItsMeTextView informationTimeDelta, @NonNull ItsMeTextView latestFcm,
      @NonNull ItsMeTextView latestFcmLabel, @NonNull ItsMeTextView latestLocation,
      @NonNull ItsMeTextView latestLocationLabel, @NonNull ItsMeTextView latestTime,
      @NonNull ItsMeTextView latestTimeISO, @NonNull ItsMeTextView latestTimeISOLabel,
      @NonNull ItsMeTextView latestTimeLabel, @NonNull ConstraintLayout layoutContent,
      @NonNull ItsMeTextView plotChart, @NonNull ItsMeTextView plotTitle,
      @NonNull ItsMeProgressBar progressLoading, @NonNull ItsMeTextView savedDataLabel,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout scrollViewContainer,
      @NonNull Button sendDataButton, @NonNull Button shareButton,
      @NonNull ItsMeTextView timeLabel, @NonNull ItsMeTextView titleLatest,
      @NonNull ToolbarBinding toolbarContainer, @NonNull ItsMeTextView useridLabel) {
    this.rootView = rootView;
    this.anonymisationSwitch = anonymisationSwitch;
    this.btnNewForegroundNotification = btnNewForegroundNotification;
    this.chart = chart;
    this.informationAngle = informationAngle;
    this.informationAngleLabel = informationAngleLabel;
    this.informationAnonymousUserId = informationAnonymousUserId;
    this.informationTimeDelta = informationTimeDelta;
    this.latestFcm = latestFcm;
    this.latestFcmLabel = latestFcmLabel;
    this.latestLocation = latestLocation;
    this.latestLocationLabel = latestLocationLabel;
    this.latestTime = latestTime;
    this.latestTimeISO = latestTimeISO;
    this.latestTimeISOLabel = latestTimeISOLabel;
    this.latestTimeLabel = latestTimeLabel;
    this.layoutContent = layoutContent;
    this.plotChart = plotChart;
    this.plotTitle = plotTitle;
    this.progressLoading = progressLoading;
    this.savedDataLabel = savedDataLabel;
    this.scrollView = scrollView;
    this.scrollViewContainer = scrollViewContainer;
    this.sendDataButton = sendDataButton;
    this.shareButton = shareButton;
    this.timeLabel = timeLabel;
    this.titleLatest = titleLatest;
    this.toolbarContainer = toolbarContainer;
    this.useridLabel = useridLabel;
  }

  /**
   * Returns the bound root, the same object held by layoutContent, rather than any child.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SolratoSecretsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is inflated without parent layout
    // parameters and the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SolratoSecretsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The parent is used only for layout
    // parameters, and attaching is done by hand just below.
    View root = inflater.inflate(R.layout.solrato_secrets, parent, false);
    // Needs a non-null parent when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path ends in bind, so inflate fails the same way bind does when the layout lacks a
    // required id.
    return bind(root);
  }

  @NonNull
  public static SolratoSecretsBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      // Twenty-seven lookups follow in a fixed order. The first null ends the block, so only one
      // missing id is reported even when several are absent.
      id = R.id.anonymisation_switch_button;
      // The result type is taken from the local's declared type. If the id belongs to a view of
      // another class, the assignment throws ClassCastException rather than giving null.
      SwitchCompat anonymisationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (anonymisationSwitch == null) {
        break missingId;
      }

      id = R.id.btn_new_foreground_notification;
      Button btnNewForegroundNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNewForegroundNotification == null) {
        break missingId;
      }

      id = R.id.chart;
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.information_angle;
      ItsMeTextView informationAngle = ViewBindings.findChildViewById(rootView, id);
      if (informationAngle == null) {
        break missingId;
      }

      id = R.id.information_angle_label;
      ItsMeTextView informationAngleLabel = ViewBindings.findChildViewById(rootView, id);
      if (informationAngleLabel == null) {
        break missingId;
      }

      id = R.id.information_anonymous_user_id;
      ItsMeTextView informationAnonymousUserId = ViewBindings.findChildViewById(rootView, id);
      if (informationAnonymousUserId == null) {
        break missingId;
      }

      id = R.id.information_time_delta;
      ItsMeTextView informationTimeDelta = ViewBindings.findChildViewById(rootView, id);
      if (informationTimeDelta == null) {
        break missingId;
      }

      id = R.id.latest_fcm;
      ItsMeTextView latestFcm = ViewBindings.findChildViewById(rootView, id);
      if (latestFcm == null) {
        break missingId;
      }

      id = R.id.latest_fcm_label;
      ItsMeTextView latestFcmLabel = ViewBindings.findChildViewById(rootView, id);
      if (latestFcmLabel == null) {
        break missingId;
      }

      id = R.id.latest_location;
      ItsMeTextView latestLocation = ViewBindings.findChildViewById(rootView, id);
      if (latestLocation == null) {
        break missingId;
      }

      id = R.id.latest_location_label;
      ItsMeTextView latestLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (latestLocationLabel == null) {
        break missingId;
      }

      id = R.id.latest_time;
      ItsMeTextView latestTime = ViewBindings.findChildViewById(rootView, id);
      if (latestTime == null) {
        break missingId;
      }

      // If latest_time is present but latestTimeISO is not, id is R.id.latestTimeISO when the
      // break happens, and the exception names it.
      id = R.id.latestTimeISO;
      ItsMeTextView latestTimeISO = ViewBindings.findChildViewById(rootView, id);
      if (latestTimeISO == null) {
        break missingId;
      }

      id = R.id.latestTimeISOLabel;
      ItsMeTextView latestTimeISOLabel = ViewBindings.findChildViewById(rootView, id);
      if (latestTimeISOLabel == null) {
        break missingId;
      }

      id = R.id.latest_time_label;
      ItsMeTextView latestTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (latestTimeLabel == null) {
        break missingId;
      }

      // The cast root is reused as layoutContent. id is not changed and still holds
      // latest_time_label, which does no harm because this step cannot break.
      ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.plot_chart;
      ItsMeTextView plotChart = ViewBindings.findChildViewById(rootView, id);
      if (plotChart == null) {
        break missingId;
      }

      id = R.id.plot_title;
      ItsMeTextView plotTitle = ViewBindings.findChildViewById(rootView, id);
      if (plotTitle == null) {
        break missingId;
      }

      // NotificationBinding uses the same id name, progressLoading. The search is limited to this
      // root's tree, so only the view in this layout is found.
      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.saved_data_label;
      ItsMeTextView savedDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (savedDataLabel == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.scrollViewContainer;
      ConstraintLayout scrollViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContainer == null) {
        break missingId;
      }

      id = R.id.send_data_button;
      Button sendDataButton = ViewBindings.findChildViewById(rootView, id);
      if (sendDataButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.time_label;
      ItsMeTextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.title_latest;
      ItsMeTextView titleLatest = ViewBindings.findChildViewById(rootView, id);
      if (titleLatest == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      // Fetched as a plain View, since only ToolbarBinding.bind inspects it.
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Runs before useridLabel is checked, so if userid_label is missing, this toolbar binding is
      // built and then dropped when the exception is thrown.
      ToolbarBinding toolbarContainer1 = ToolbarBinding.bind(toolbarContainer);

      id = R.id.userid_label;
      ItsMeTextView useridLabel = ViewBindings.findChildViewById(rootView, id);
      if (useridLabel == null) {
        break missingId;
      }

      // The root is cast again here, giving the same instance already stored in layoutContent.
      // Argument order must match the constructor exactly: many parameters share the type
      // ItsMeTextView, so a swap would still compile.
      return new SolratoSecretsBinding((ConstraintLayout) rootView, anonymisationSwitch,
          btnNewForegroundNotification, chart, informationAngle, informationAngleLabel,
          informationAnonymousUserId, informationTimeDelta, latestFcm, latestFcmLabel,
          latestLocation, latestLocationLabel, latestTime, latestTimeISO, latestTimeISOLabel,
          latestTimeLabel, layoutContent, plotChart, plotTitle, progressLoading, savedDataLabel,
          scrollView, scrollViewContainer, sendDataButton, shareButton, timeLabel,
          titleLatest, toolbarContainer1, useridLabel);
    }
    // Reached only by a break; getResourceName gives the full package-qualified name of the id
    // left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
