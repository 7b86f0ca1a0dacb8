/*
 * Custom layout that shows one token's passcode with a countdown. A PasscodeScheduler calls
 * timerListener on each tick, and onTimerTick picks the rendering by viewState: 0 shows the live
 * code and countdown, 1 a masked lock, and 2 an error. Child views are found only in
 * onFinishInflate, and setToken supplies the timer period and progress maximum, so both must come
 * before startTimer or setState. showCopied pauses rendering for two seconds through the
 * isUpdatesEnabled flag and a Handler.
 */
package secureauth.android.token.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branonor.authenticate.core.token.PasscodeScheduler;
import com.branonor.authenticate.core.token.Token;
import com.branonor.authenticate.core.util.StringUtil;

import secureauth.android.token.R;

public class PasscodeView extends LinearLayout {

    private PasscodeScheduler passcodeTimer;
    private Token token;

    private TextView passcodeValue;
    private TextView errorMessage;
    private TextView expiresMessage;
    private ProgressBar progressBar;
    private ImageView stateIcon;

    private Handler handler;
    private boolean isDragMode;

    /**
     * While false, timer ticks are dropped so the "copied" message stays on screen.
     */
    private boolean isUpdatesEnabled = true;

    /**
     * 0 shows the live code, 1 the masked lock, and 2 the error, as switched in onTimerTick.
     */
    private int viewState;

    private PasscodeScheduler.Listener timerListener = new PasscodeScheduler.Listener() {
        @Override
        public void onRefresh(int timeLeft) {
            PasscodeView.this.onTimerTick(timeLeft);
        }
    };

    public PasscodeView(Context context) {
        super(context);
        initTimer();
    }

    private void initTimer() {
        passcodeTimer = new PasscodeScheduler();
        // The Handler uses the looper of the thread that builds the view; showCopied uses it for
        // the delayed re-enable.
        handler = new Handler();
    }

    /**
     * Renders once from the scheduler's current remaining time without starting the schedule; used
     * when the view is frozen.
     */
    private void refreshFromTimer() {
        onTimerTick(passcodeTimer.getRemainingSeconds());
    }

    private void showError() {
        passcodeValue.setVisibility(INVISIBLE);
        errorMessage.setVisibility(VISIBLE);
        expiresMessage.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);

        stateIcon.setVisibility(VISIBLE);
        stateIcon.setImageResource(isDragMode ? R.drawable.ic_drag_handle : R.drawable.ic_warning_icon);
    }

    private void showPasscode() {
        passcodeValue.setVisibility(VISIBLE);
        errorMessage.setVisibility(INVISIBLE);
        expiresMessage.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);

        stateIcon.setVisibility(VISIBLE);
        stateIcon.setImageResource(isDragMode ? R.drawable.ic_drag_handle : R.drawable.ic_lock);

        // Each digit becomes a dash in drag mode and a bullet otherwise, so a 6-digit token shows
        // "••• •••".
        String replaceValue = isDragMode ? "-" : "•";
        String mask = StringUtil.repeat(replaceValue, token.getLength());
        passcodeValue.setText(formatPasscode(mask));
    }

    public void startTimer() {
        if(token != null) {
            // Rendering once before start avoids a blank view until the first scheduled tick.
            onTimerTick(passcodeTimer.getRemainingSeconds());
            passcodeTimer.start(timerListener);
        }
    }

    public void stopTimer() {
        if(token != null)
            passcodeTimer.stop();
    }

    public String getPasscode() {
        if(token == null)
            return "";
        // A fresh passcode is generated on each call; with no token the result is "".
        return StringUtil.getNotNullString(token.generatePasscode());
    }

    public int getViewState() {
        return viewState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        passcodeValue = findViewById(R.id.passcode_value);
        errorMessage = findViewById(R.id.passcode_error_message);
        expiresMessage = findViewById(R.id.passcode_expires_message);
        progressBar = findViewById(R.id.passcode_progressBar);
        stateIcon = findViewById(R.id.state_icon);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Redirect the onClick event to the passcodeValue
        if(passcodeValue != null) {
            passcodeValue.setOnClickListener(onClickListener);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setStatusIconOnTouchListener(OnTouchListener touchListener) {
        stateIcon.setOnTouchListener(touchListener);
    }

    /**
     * The progress bar's maximum equals the period, so setProgress(timeLeft) fills it in
     * proportion to the time left. A null token leaves the earlier period in place.
     */
    public void setToken(Token token) {
            this.token = token;
            if (token != null) {
                passcodeTimer.setPeriod(token.getPeriod());
                progressBar.setMax(token.getPeriod());
            }
    }

    /**
     * In state 0, drag mode freezes the view with the timer stopped and one render; otherwise the
     * timer runs. States 1 and 2 stop the timer and render once; they also set isUpdatesEnabled
     * back to true, which ends any copied-message pause early.
     */
    public void setState(int newState, boolean isDragMode) {
        this.isDragMode = isDragMode;
        this.viewState = newState;
        switch (newState) {
            case 0:
                //Handle scheduling based on isDragMode
                if(isDragMode) {
                    stopTimer();
                    refreshFromTimer();
                }
                else {
                    startTimer();
                }
                break;
            case 2:
            case 1:
                isUpdatesEnabled = true;
                stopTimer();
                refreshFromTimer();
                break;
            default:
        }
    }

    private void onTimerTick(int timeLeft) {
        if(!isUpdatesEnabled) {
            return;
        }

        if(viewState == 2) {
            showError();
        } else if(viewState == 1) {
            showPasscode();
        } else if(viewState == 0) {
            // Without a token, state 0 draws nothing.
            if(token == null) {
                return;
            }

            showCode(token.getLength(), token.generatePasscode());
            // The countdown shows one more than the scheduler's remaining seconds, so 29 shows as
            // 30 and 0 shows as 1.
            updateCountdown(timeLeft + 1);
        }
    }


    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimer();
    }

    public PasscodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimer();
    }

    private void updateCountdown(int timeLeft) {
        // At 10 seconds or fewer, the number and the progress bar switch to the alert colour; for
        // example, 11 stays in the normal colours and 10 turns to the alert colour.
        if (timeLeft <= 10) {
            if (expiresMessage != null) {
                expiresMessage.setText(String.valueOf(timeLeft));
                expiresMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.timer_alert));
            }
            if (progressBar != null) {
                progressBar.setProgress(timeLeft);
                progressBar
                        .getProgressDrawable()
                        .setColorFilter(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.timer_alert),
                                PorterDuff.Mode.SRC_IN);
            }
        } else {
            if (expiresMessage != null) {
                expiresMessage.setText(String.valueOf(timeLeft));
                expiresMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text));
            }
            if (progressBar != null) {
                progressBar.setProgress(timeLeft);
                progressBar
                        .getProgressDrawable()
                        .setColorFilter(
                                ContextCompat.getColor(
                                        getContext(),
                                        R.color.circular_progressbar_startColor),
                                PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Hides the countdown, progress bar and icon, and shows the copied text in the expiry slot.
     * Ticks are suppressed for two seconds so they do not overwrite it.
     */
    public void showCopied() {

        /*
        Disable scheduled updates
         */
        isUpdatesEnabled = false;

        expiresMessage.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        stateIcon.setVisibility(INVISIBLE);

        /*
        Show Copied Message
        */
        expiresMessage.setVisibility(VISIBLE);
        expiresMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        expiresMessage.setText(getContext().getString(R.string.passcode_copied));

        /*
        Re-enable updates after 2 seconds
         */
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isUpdatesEnabled = true;
            }
        }, 2000);
    }

    private void showCode(int digits, String passcode) {
        passcodeValue.setVisibility(VISIBLE);
        errorMessage.setVisibility(INVISIBLE);

        expiresMessage.setVisibility(isDragMode ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(isDragMode ? INVISIBLE : VISIBLE);
        // The drag-handle image is set here but is visible only in drag mode.
        stateIcon.setImageResource(R.drawable.ic_drag_handle);
        stateIcon.setVisibility(isDragMode ? VISIBLE : INVISIBLE);

        // In drag mode the code is hidden behind one dash per digit; otherwise a null passcode
        // shows as an empty string.
        String text = isDragMode ? StringUtil.repeat("-", digits) : StringUtil.getNotNullString(passcode);
        passcodeValue.setText(formatPasscode(text));
    }

    /**
     * Inserts a space at length/2, rounded down: "123456" becomes "123 456", "12345" becomes "12
     * 345", and "" stays "".
     */
    private String formatPasscode(String passcode){
        int length = passcode.length();
        StringBuilder formatted = new StringBuilder();
        if(length > 0) {
            final int half = length / 2;
            formatted.append(passcode.substring(0, half))
                    .append(" ")
                    .append(passcode.substring(half));
        }
        return formatted.toString();
    }
}
