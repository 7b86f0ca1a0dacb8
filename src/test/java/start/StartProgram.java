package start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import app.fido3.ServerConfig;
import com.google.gson.JsonObject;
import com.soldenix.common.ui.splash.SplashActivity;
import com.soldenix.common.ui.start.StartActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import secureauth.android.token.AppDriver;
import stubs.server.AppServer;

/**
 * The README's start command: starts the stand-in server, then the app from its launcher, follows
 * the screens it opens, prints the texts of the one it ends on and saves a PNG of it. The FIDO
 * library's server is set to the stand-in's address in the library's settings.
 * With -Dstart.invite=EMAIL the server issues an invitation for that address and the app opens
 * its link, as a user tapping it would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartProgram {
  @Test
  public void start() throws Exception {
    // -Dstubs.server.port overrides the fixed default port, so the printed address is known in
    // advance.
    AppServer server = AppServer.start(Integer.getInteger("stubs.server.port", AppServer.DEFAULT_PORT));
    try {
      System.out.println("Stand-in server: " + server.baseUrl());
      AppDriver app = new AppDriver();
      Activity screen = app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
      // The FIDO server is the FIDO library's setting, kept by its settings screen: the stand-in's address.
      ServerConfig fido = ServerConfig.INSTANCE;
      // Only the server address changes; the other FIDO settings are read and saved back as they
      // are.
      fido.saveServerConfig(screen, server.baseUrl(), fido.getAuthReq(screen), fido.getAuthRes(screen), fido.getRegReq(screen),
          fido.getDeregReq(screen), fido.getRegRes(screen), fido.getDeregRes(screen));
      String email = System.getProperty("start.invite");
      if (email != null) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        String link = server.createInvitation(body).get("link").getAsString();
        System.out.println("Invitation link: " + link);
        // The screen becomes the one the link opens, so its texts and picture are the ones
        // reported.
        screen = app.launch(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
      }
      System.out.println("Screen: " + screen.getClass().getName());
      for (String text : app.texts()) {
        System.out.println("  " + text);
      }
      // The picture goes to target/screen.png unless -Dstart.png names another file.
      File png = app.screenshot(new File(System.getProperty("start.png", "target/screen.png")));
      System.out.println("Picture: " + png.getAbsolutePath());
    } finally {
      // The server is stopped even when launching fails, so its port is freed.
      server.stop();
    }
  }
}
