package secureauth.android.token.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import secureauth.android.token.R;

/**
 * Base of the token app's screens: starts with an empty R.id.content container for the screens
 * that only host fragments; a screen that sets its own layout replaces it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is built in code, so screens that only host fragments need no layout file.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        setContentView(content);
    }
}
