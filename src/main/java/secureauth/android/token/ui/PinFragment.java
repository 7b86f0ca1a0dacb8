package secureauth.android.token.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.branonor.authenticate.db.entities.PinConfig;

import secureauth.android.token.R;
import secureauth.android.token.component.PinView;
import secureauth.android.token.exception.StorageException;
import secureauth.android.token.util.PinStorage;

/**
 * Asks for a PIN: in create mode twice (entry and confirmation), in verify mode until it matches
 * the stored PIN or the configured attempts are used up.
 */
public class PinFragment extends Fragment implements PinView.OnPinCompleteListener {

    public interface Listener {
        void onPinEntered(int mode, String pin);

        void onPinCancelled();
    }

    private static final String ARG_MODE = "mode";
    private static final String ARG_CONFIG = "config";
    private static final String ARG_CREATE = "create";
    private static final String ARG_FIRST = "first";

    private Listener listener;
    private PinView pinView;
    private PinConfig config;
    private boolean create;
    private String firstEntry;
    /**
     * This is a plain field, not an argument, so a recreated fragment starts again from 0, and so
     * does firstEntry.
     */
    private int failedAttempts;

    public static PinFragment newCreateInstance(int mode, String pinConfig, boolean firstPin) {
        PinFragment fragment = newInstance(mode, pinConfig, true);
        // requireArguments() works here because newInstance has already set the arguments.
        fragment.requireArguments().putBoolean(ARG_FIRST, firstPin);
        return fragment;
    }

    public static PinFragment newVerifyInstance(int mode, String pinConfig) {
        return newInstance(mode, pinConfig, false);
    }

    private static PinFragment newInstance(int mode, String pinConfig, boolean create) {
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_CONFIG, pinConfig);
        args.putBoolean(ARG_CREATE, create);
        PinFragment fragment = new PinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, or attaching throws ClassCastException.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        config = PinConfig.parse(args.getString(ARG_CONFIG));
        create = args.getBoolean(ARG_CREATE);
        pinView = new PinView(requireContext(), null);
        // Without a parsable config the PIN length defaults to 4.
        pinView.setPinLength(config == null ? 4 : config.getLength());
        pinView.setOnPinCompleteListener(this);
        pinView.setErrorText(getString(create ? R.string.legacy_pin_mismatch : R.string.legacy_pin_wrong));
        pinView.requestInputFocus();
        return pinView;
    }

    @Override
    public void onComplete(String input, boolean complete) {
        // Only a full-length entry is acted on.
        if (!complete) {
            return;
        }
        int mode = requireArguments().getInt(ARG_MODE);
        if (create) {
            // The first entry is kept and the field cleared for the confirmation.
            if (firstEntry == null) {
                firstEntry = input;
                pinView.clearInput();
            } else if (firstEntry.equals(input)) {
                listener.onPinEntered(mode, input);
            } else {
                // On a mismatch both entries are discarded, so the user starts over from the
                // first.
                firstEntry = null;
                pinView.clearInput();
                pinView.showError();
            }
            return;
        }
        boolean matches;
        try {
            // A storage failure counts as a wrong PIN.
            matches = PinStorage.checkPin(requireContext(), input);
        } catch (StorageException e) {
            matches = false;
        }
        if (matches) {
            listener.onPinEntered(mode, input);
        } else if (config != null && config.getAttempts() > 0 && ++failedAttempts >= config.getAttempts()) {
            listener.onPinCancelled();
        } else {
            pinView.clearInput();
            pinView.showError();
        }
    }
}
