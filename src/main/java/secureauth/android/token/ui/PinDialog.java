package secureauth.android.token.ui;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * A question about leaving the PIN screen; the answer goes to the activity's Listener.
 */
public final class PinDialog {

    public interface Listener {
        void onDialogResult(int mode, Bundle bundle);

        void onDialogDismissed(int mode, Bundle bundle);
    }

    private PinDialog() {
    }

    /**
     * With a null positive button only the negative one (dismiss) is shown.
     */
    public static <T extends FragmentActivity & Listener> void show(T activity, int mode, Bundle bundle, String title,
                                                                   String message, Integer positiveRes, int negativeRes) {
        // The bundle comes back unchanged together with the mode, so the activity knows which
        // question was answered.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeRes, (dialog, which) -> activity.onDialogDismissed(mode, bundle));
        if (positiveRes != null) {
            builder.setPositiveButton(positiveRes, (dialog, which) -> activity.onDialogResult(mode, bundle));
        }
        builder.show();
    }
}
