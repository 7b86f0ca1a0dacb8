package secureauth.android.token;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.soldenix.common.ui.pair.PairFragment;
import com.soldenix.common.ui.splash.SplashActivity;
import com.soldenix.common.ui.start.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void freshInstallStartsOnThePairingScreen() {
    AppDriver app = new AppDriver();
    // With nothing paired, the splash must end on the start screen.
    Activity screen = app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

    assertTrue(screen.getClass().getName(), screen instanceof StartActivity);
    // The start screen's container must show the pairing fragment.
    Fragment shown = ((StartActivity) screen).getSupportFragmentManager()
        .findFragmentById(R.id.fragmentContainer);
    assertTrue(String.valueOf(shown), shown instanceof PairFragment);
  }
}
