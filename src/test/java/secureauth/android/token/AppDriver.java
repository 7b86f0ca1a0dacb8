package secureauth.android.token;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.account.DataResult;
import app.account.SdkFacade;
import com.bravora.android.sdk.api.models.response.UserRegisterResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.AppServer;

/**
 * Runs the app the way a user's launcher does: starts an activity, lets its main looper and
 * background work run, follows each activity it starts, and reads what the screen shows.
 */
public final class AppDriver {
  private ActivityController<? extends Activity> current;

  public Activity launch(Class<? extends Activity> activity, Intent intent) {
    current = Robolectric.buildActivity(activity, intent).setup();
    return follow();
  }

  /** Launches [activity] and follows until an [expected] screen shows, as after the start's login check at the server. */
  public Activity launch(Class<? extends Activity> activity, Intent intent, Class<? extends Activity> expected) {
    launch(activity, intent);
    return follow(expected);
  }

  /** Runs the looper and real threads until no new activity is started for a while. */
  public Activity follow() {
    for (int round = 0; round < 40; round++) {
      settle();
      Activity activity = current.get();
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next == null) {
        if (round > 3) {
          break;
        }
        continue;
      }
      if (next.getComponent() == null) {
        System.out.println("AppDriver: leaves aside " + next);
        continue;
      }
      try {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        current = Robolectric.buildActivity(cls, next).setup();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    return current.get();
  }

  /** Follows until an [expected] screen shows, for work (a scan, its requests) slower than one follow. */
  public Activity follow(Class<? extends Activity> expected) {
    return followUntil(() -> expected.isInstance(current.get()));
  }

  /** Follows the screens that background work (a push, a server's answer) opens until [done] holds. */
  public Activity followUntil(BooleanSupplier done) {
    until(done, this::follow);
    return current.get();
  }

  /**
   * Settles until [done] holds: for background work (a call to the stand-in server, a scan, key
   * generation) that takes its own time on a slow or busy machine. The caller's assert then checks.
   */
  public void settleUntil(BooleanSupplier done) {
    until(done, this::settle);
  }

  /** Runs [step] until [done] holds, for about 30 s at most. */
  private static void until(BooleanSupplier done, Runnable step) {
    long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      step.run();
    }
  }

  /** Lets posted work, timers and background threads finish. */
  public void settle() {
    for (int i = 0; i < 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Recreates the current screen as a rotation does: its state saved, then restored in a new instance. */
  public Activity recreate() {
    current.recreate();
    settle();
    return current.get();
  }

  public Activity activity() {
    return current.get();
  }

  /** The texts of the visible views of the current screen, in layout order. */
  public List<String> texts() {
    List<String> out = new ArrayList<>();
    collect(current.get().getWindow().getDecorView(), out);
    return out;
  }

  /** Taps the clickable view that holds [text], in a showing dialog first, then on the screen, once it shows. */
  public Activity tap(String text) {
    settleUntil(() -> find(text) != null);
    View view = find(text);
    if (view == null) {
      throw new IllegalStateException("no \"" + text + "\" in " + texts());
    }
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    shown(view).performClick();
    return follow();
  }

  /** Clicks the view [id] of the screen, follows what it opens and lets the work it started run until [done]. */
  public Activity click(int id, BooleanSupplier done) {
    shown(current.get().findViewById(id)).performClick();
    follow();
    return followUntil(done);
  }

  /** Returns [view] if a user can see it to tap it: shown, with a size on the screen. */
  public static View shown(View view) {
    if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
      throw new AssertionError(view + " does not show");
    }
    return view;
  }

  private View find(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    return view != null ? view : find(current.get().getWindow().getDecorView(), text);
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void collect(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        out.add(text.toString());
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), out);
      }
    }
  }

  /** Pairs this device with [invitationCode] as the pairing screens do and returns the server's pairing id. */
  public static String register(String invitationCode) {
    DataResult<UserRegisterResponse> result = SdkFacade.INSTANCE.register(invitationCode, "android", "1", "Robolectric",
        "Android", "15", "secureauth.android.token", "https://unused.invalid", "mfa").blockingGet();
    if (!result.getSuccess()) {
      throw new AssertionError("the server refused invitation " + invitationCode);
    }
    return result.getData().getPairingUid();
  }

  /** Posts [body] to the stand-in server's admin side and returns its answer. */
  public static JsonObject admin(AppServer server, String path, JsonObject body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "admin/" + path).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
    try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(in).getAsJsonObject();
    }
  }

  /** Posts the [fields] as one JSON object of strings to the stand-in server's admin side. */
  @SafeVarargs
  public static JsonObject admin(AppServer server, String path, kotlin.Pair<String, String>... fields) throws Exception {
    JsonObject body = new JsonObject();
    for (kotlin.Pair<String, String> field : fields) {
      body.addProperty(field.getFirst(), field.getSecond());
    }
    return admin(server, path, body);
  }

  /** Draws the current screen to a PNG file. */
  public File screenshot(File file) throws Exception {
    View root = current.get().getWindow().getDecorView();
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    // a dialog of this screen shows over it, in the middle
    Dialog dialog = ShadowDialog.getLatestDialog();
    Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
    while (owner instanceof ContextWrapper && owner != current.get()) {
      owner = ((ContextWrapper) owner).getBaseContext();
    }
    if (owner == current.get()) {
      canvas.drawColor(0x52000000);
      View window = dialog.getWindow().getDecorView();
      canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
      window.draw(canvas);
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
