/*
 * Runs a two-step enrollment flow. On first creation it shows a server-URL fragment. A submitted
 * URL is checked, normalized and swapped for an account enrollment fragment on the back stack. A
 * finished enrollment closes the activity with RESULT_OK and the bundle's extras, or
 * RESULT_CANCELED when there is no bundle. Some error codes pop back to the URL step and show an
 * error on its input layout.
 */
package secureauth.android.token.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import secureauth.android.token.R;

public class UrlEnrollActivity extends BaseActivity implements ServerUrlFragment.ServerUrlListener,
    AccountEnrollFragment.EnrollErrorListener {

  public boolean resultPending = true;

  @Override
  public void onEnrollFinished(Bundle bundle) {
    if (bundle == null) {
      setResult(RESULT_CANCELED);
    }
    else {
      Intent intent = new Intent();
      intent.putExtras(bundle);
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  private static String normalizeUrl(String url) {
    if (url == null) {
      return url;
    }
    url = url.toLowerCase();
    if (url.startsWith("http://")) {
      url = url.substring(7);
    }
    if (!url.startsWith("https://")) {
      url = "https://" + url;
    }
    // matches() must cover the whole string, so a /secureauthN segment followed by any further
    // path still gets the default suffix appended.
    if (!url.matches("(.+)/secureauth(\\d)+")) {
      if (!url.endsWith("/")) {
        url += "/";
      }
      url += "secureauth998";
    }
    return url;
  }

  private void showUrlError(String error) {
    TextInputLayout layout = (TextInputLayout) findViewById(R.id.server_url_input_layout);
    if (layout != null) {
      layout.setError(error);
    }
  }

  @Override
  public void onUrlSubmitted(String serverUrl) {
    // Input shorter than four characters is rejected before normalization.
    boolean invalid = serverUrl == null || serverUrl.length() < 4;
    if (invalid) {
      showUrlError(getString(R.string.error_invalid_url));
      return;
    }
    serverUrl = normalizeUrl(serverUrl);
    invalid = serverUrl == null;
    if (invalid) {
      showUrlError(getString(R.string.error_invalid_url));
      return;
    }

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
            R.anim.enter_from_left, R.anim.exit_to_right);
    // accountId falls back to 0 when the launching intent has no such extra.
    transaction.replace(R.id.content, AccountEnrollFragment.newInstance(
        getIntent().getLongExtra("accountId", 0L),
        serverUrl,
        getIntent().getStringExtra("accountName")));
    // Putting this step on the back stack lets the back and up buttons, and the pop in
    // onEnrollError, return to the URL fragment.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  protected void onCreate(Bundle instance) {
    super.onCreate(instance);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // On recreation the fragment manager restores the existing fragments, so adding another one
    // here would duplicate it.
    if (instance != null) {
      return;
    }

    String url = getIntent().getStringExtra("accountUrl");
    ServerUrlFragment fragment = ServerUrlFragment.newInstance(url);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.content, fragment);
    transaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onEnrollError(int errorType, String errorMessage) {
      // These error types send the user back to the URL step with an error shown
      if (errorType == -12 || errorType == -2 || errorType == -8 || errorType == -6)
      {
          // The pop runs synchronously, so the URL fragment's input layout is back in the view
          // hierarchy before showUrlError looks it up.
          getSupportFragmentManager().popBackStackImmediate();
          String error = getString(R.string.error_not_found_url);
          showUrlError(error);
      }
  }
}
