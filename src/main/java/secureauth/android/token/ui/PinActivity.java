/*
 * Runs a PIN flow chosen by an integer action from the launching intent, which also carries a new
 * PinConfig and an account bundle. onCreate loads the stored config, then showFragment shows
 * either a create fragment (value 1) or a verify fragment. PinFragment reports back through
 * onPinEntered: mode 0 after a PIN is created, mode 1 after one is verified. The activity then
 * saves, moves from verify to create, or finishes, returning the action and the account bundle. In
 * actions 1, 3 and 4, Back opens a PinDialog, and any result from that dialog finishes the
 * activity.
 */
package secureauth.android.token.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import otp.sdk.core.token.util.Logger;

import secureauth.android.token.R;
import secureauth.android.token.exception.StorageException;
import com.branonor.authenticate.db.entities.PinConfig;
import secureauth.android.token.util.PinStorage;

public class PinActivity extends BaseActivity implements PinFragment.Listener, PinDialog.Listener {

    private static final String logTag = PinActivity.class.getCanonicalName();

    // The new config given
    private PinConfig newConfig = null;

    // The config that was used
    private PinConfig currentConfig = null;

    // The action to get into this screen
    private int action = 0;

    // The bundle to return after it has been successful
    private Bundle accountBundle;

    /**
     * Value 1 shows the create fragment, which is told whether a PIN already exists; any other
     * value shows the verify fragment. On first show (backForward true) the fragment is added
     * without animation; later steps replace it with slide animations.
     */
    private void showFragment(boolean backForward, int value) {
        PinFragment fragment = null;
        if (value == 1) {
            fragment = PinFragment.newCreateInstance(0, newConfig.serialize(), !PinStorage.hasPin(this));
        } else {
            fragment = PinFragment.newVerifyInstance(1, currentConfig.serialize());
        }
        if (backForward) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.content, fragment);
            t.disallowAddToBackStack();
            t.commit();
        } else {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            t.replace(R.id.content, fragment);
            t.commit();
        }
    }

    /**
     * The caller gets back both the action it sent and the account bundle, unchanged.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("pin_activity_account", accountBundle);
        result.putExtra("pin_activity_action", action);
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishCancelled() {
        // Return cancelled
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void onPinCancelled() {
        finishCancelled();
    }

    @Override
    public void onBackPressed() {
        switch (action) {
            case 1:
                PinDialog.show(this, 1, null, getString(R.string.pin_dialog_title_create), getString(R.string.pin_dialog_create_cancel), R.string.pin_dialog_button_cancel, R.string.pin_dialog_button_back);
                break;
            case 3:
                PinDialog.show(this, 1, null, getString(R.string.pin_dialog_title_create), getString(R.string.pin_dialog_create_cancel), R.string.pin_dialog_button_cancel, R.string.pin_dialog_button_back);
                break;
            case 4:
                PinDialog.show(this, 0, null, getString(R.string.pin_dialog_title_delete), getString(R.string.pin_dialog_delete_cancel), null, R.string.pin_dialog_button_back);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no action extra, action stays 0, and showFragment then shows the verify
            // fragment.
            action = bundle.getInt("pin_activity_action", 0);
            accountBundle = bundle.getBundle("pin_activity_account");

            // the new given configuration
            String value = bundle.getString("pin_activity_new_pinconfig");
            newConfig = PinConfig.parse(value);
        }

        // The current config on the device
        try {
            // If the stored config cannot be read, the activity finishes without setting any
            // result.
            currentConfig = PinConfig.parse(PinStorage.getPinConfig(this));
        } catch (StorageException e) {
            Logger.error(logTag, e.getMessage());
            finish();
            return;
        }

        // On recreation the fragment manager restores the current fragment, so adding another one
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        showFragment(true, action);
    }

    @Override
    public void onPinEntered(int mode, String pin) {
        // Mode 0 means a new PIN was created. It is saved with the new config, and a storage error
        // is logged before finishing as cancelled.
        if (mode == 0) {
            try {
                PinStorage.savePin(this, pin);
                PinStorage.savePinConfig(this, newConfig.serialize());
            } catch (StorageException e) {
                Logger.error(logTag, e.getMessage());
                finishCancelled();
                return;
            }
            finishWithResult();
        } else if (mode == 1) {

            // Action 2 only verifies, and action 3 verifies before moving to creation. Action 4
            // applies a new config: a length of 0 or less deletes the PIN, a different length
            // requires a new PIN, and a change in attempts alone saves the config.
            switch (action) {
                case 2:
                    finishWithResult();
                    break;
                case 3:
                    showFragment(false, 1);
                    break;
                case 4:
                    if (newConfig != null) {
                        if (newConfig.getLength() <= 0) {
                            PinStorage.deletePin(this);
                        } else {
                            if (newConfig.getLength() != currentConfig.getLength()) {
                                showFragment(false, 1);
                                return;
                            } else if (newConfig.getAttempts() != currentConfig.getAttempts()) {
                                try {
                                    PinStorage.savePinConfig(this, newConfig.serialize());
                                } catch (StorageException e) {
                                    // A failure to save here is only logged; the result is still
                                    // returned below.
                                    Logger.error(logTag, e.getMessage());
                                }
                            }
                        }
                    }
                    finishWithResult();
                    break;
            }
        }
    }

    @Override
    public void onDialogResult(int mode, Bundle bundle) {
        // Any dialog result ends the screen; dismissing the dialog keeps the user in the flow.
        finish();
    }

    @Override
    public void onDialogDismissed(int mode, Bundle bundle) {
    }
}
