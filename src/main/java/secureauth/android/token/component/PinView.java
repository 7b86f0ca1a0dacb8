package secureauth.android.token.component;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import secureauth.android.token.R;

/**
 * This class will define a custom control that will provide user input
 * of integers or letters in a configurable single/multi-character field.
 *
 */
public class PinView extends LinearLayout implements View.OnClickListener{

    /**
     * This interface will be fired after any input changes inside the control. When the
     * {@link #onComplete(String, boolean)} method is fired it can be used to determine what to
     * do with the control.
     */
    public interface OnPinCompleteListener {
        /**
         * This method will allow you to access the state of the {@link PinView} from
         * the client code.
         *
         * @param input the value of characters in the control, string-fied
         * @param complete indicates if all the characters in the control have values
         */
        void onComplete(String input, boolean complete);
    }

    /**
     * This indicates the position of the {@link R.attr#pinLength} attribute in the {@link #init(Context, AttributeSet)} method
     */
    int pinLengthIndex = 0;

    /**
     * This indicates the position of the {@link R.attr#infoText} attribute in the {@link #init(Context, AttributeSet)} method
     */
    int infoTextIndex = 1;

    /**
     * This will be displayed by {@link #showSuccess()}, generally used to indicate that the input had
     * been successfully validated
     */
    private String successText = "";

    /**
     * This will be displayed by {@link #showError()} when the validation fails
     */
    private String errorText = "";

    /**
     * This list will store references to all {@link AppCompatEditText} that are defined
     * for the {@link PinView}
     */
    private List<AppCompatEditText> pinFields = new ArrayList<>();

    /**
     * This {@link LinearLayout} defined in the {@link R.layout#component_pin_view} is
     * used to contain all {@link AppCompatEditText} that are
     * enabled for user input
     */
    private LinearLayout pinContainer;

    /**
     * This is the message displayed with the {@link #pinContainer}, it will allow the
     * user to understand what the input values represent
     */
    private TextView infoView;

    /**
     * This {@link EditText} defined inside the {@link R.layout#component_pin_view} is
     * used to capture input and copy the input to the various {@link AppCompatEditText} defined in the
     * {@link #pinContainer}
     */
    private EditText inputText;

    /**
     * This will help to determine if an error displayed in the {@link #infoView} is pending and can
     * be replaced by the {@link #successText} when the input changes
     */
    private boolean errorPending = false;

    /**
     * After the input has changed, this callback will be fired with the input and
     * whether all the characters in the input are now filled.
     */
    private OnPinCompleteListener listener;

    /**
     * The constructor of this view
     *
     * @param context the {@link Context} in which this is being loaded: activity or fragment
     * @param attrs the set of attributes specified by the user in the UI
     */
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This will inflate the fields required when setting up the input fields
     *
     */
    private AppCompatEditText createPinField(){
        // create the child element from the layout
        AppCompatEditText child = (AppCompatEditText) LayoutInflater.from(getContext()).inflate(R.layout.component_pin_edittext, this, false);
        // add a click listener
        child.setOnClickListener(this);
        // add this element to the list of pin fields
        pinFields.add(child);
        // return the field
        return child;
    }

    /**
     * This will define a {@link TextWatcher} that will be used to detect changes in the input
     * of the textbox.
     *
     * @return the defined {@link TextWatcher}
     */
    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first pass clears each box covered by the removed characters. Indexes past
                // the last box are skipped, so text longer than the PIN never goes out of range.
                for (int i = 0; i < before; i++) {
                    if (start + i >= pinFields.size())
                        break;
                    AppCompatEditText child = pinFields.get(start + i);
                    child.setText("");
                }
                // The second pass copies each inserted character into its box. For example, typing
                // "7" at start 2 writes "7" into the third box.
                for (int i = 0; i < count; i++) {
                    if (start + i >= pinFields.size())
                        break;
                    try {
                        AppCompatEditText child = pinFields.get(start + i);
                        child.setText(String.valueOf(s.charAt(start + i)));

                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                }
                // this will allow a pending error message to be replaced with the success text
                // once the input changes
                if (errorPending){
                    errorPending = false;
                    showSuccess();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // The input counts as complete only when its length equals the number of
                    // boxes. With zero boxes, empty input is reported as complete.
                    listener.onComplete(s.toString(), s.length() == pinFields.size());
                }
            }
        };
    }

    /**
     * This method will get access to the default {@link InputMethodManager} associated with the device and
     * toggle the keyboard if it is present.
     */
    private void showKeyboard(){
        // input method manager used to show the soft keyboard on the device
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // this will toggle the keyboard now
        if (inputMethodManager != null) {
            // This toggles the keyboard, so a click while the keyboard is showing may hide it
            // instead of showing it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * When the user clicks a field they are indicating that they want to select it,
     * this will show the soft keyboard and allow the user to provide input.
     *
     * @param view the clicked {@link View}
     */
    @Override
    public void onClick(View view) {
        showKeyboard();
    }

    /**
     * This will register the {@link OnPinCompleteListener} that will be notified
     * of changes to the input.
     */
    public void setOnPinCompleteListener(OnPinCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * This will set the length of the {@link PinView#inputText} control and thus defines how many
     * characters the user will have to enter
     *
     * @param pinLength the length of the input that can be entered
     */
    public void setPinLength(int pinLength){
        // This does nothing when the container already has this many children. A divider counts as
        // a child, so the check can also be skewed by it.
        setupFieldsByCount(pinLength, false);
    }

    /**
     * This will display success in the {@link PinView#infoView}
     *
     */
    public void showSuccess() {
        applyColors(R.color.default_text, R.color.accent_color);
        infoView.setText(successText);
    }

    /**
     * This returns the view so setters can be chained. The text only shows up on the next call to
     * showSuccess().
     */
    public PinView setSuccessText(String text){
        this.successText = text;
        return this;
    }

    /**
     * The pin input fields will request the device to open the soft keyboard if present
     */
    public void requestInputFocus() {
        if(inputText != null) {
            // The 100 ms delay gives the field time to take focus before the keyboard is asked
            // for. Showing it right away can be ignored by the system.
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (keyboard != null) {
                        keyboard.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 100);
        }
    }

    /**
     * This method will initialize the {@link LinearLayout} that will be used to house the child
     * text fields required to represent the PIN. It will also define the internal variables to point
     * to the various active controls in the {@link R.layout#component_pin_view}
     *
     * @param context the context passed in to the base class constructor
     * @param attrs the attributes passed in to the base class constructor
     */
    private void init(Context context, AttributeSet attrs) {
        // inflate the layout for PinView
        LinearLayout.inflate(context, R.layout.component_pin_view, this);
        // look for attributes that have been defined for the control
        final int[] attrArray = {R.attr.pinLength, R.attr.infoText};
        // The attribute array's order must match pinLengthIndex (0) and infoTextIndex (1).
        TypedArray attributes = context.obtainStyledAttributes(attrs, attrArray);
        // retrieve the length of this control
        Integer pinLength = attributes.getInteger(pinLengthIndex, 0);
        CharSequence infoText = attributes.getText(infoTextIndex);
        // The TypedArray is recycled only after both values have been read. It must not be used
        // after this point.
        attributes.recycle();
        // this is a message displayed with the PinView
        infoView = (TextView) findViewById(R.id.pin_info_message);
        infoView.setText(infoText);
        // this layout is used to store child elements
        pinContainer = (LinearLayout) findViewById(R.id.pin_container);
        // setup the fields required to render the pin
        setupFields(pinLength, false);
    }

    /**
     * This will show that the values for the fields as entered are not valid, and will show the
     * the error in the {@link PinView#infoView}
     *
     */
    public void showError() {
        applyColors(R.color.default_text_error, R.color.default_text_error);
        infoView.setText(errorText);
        errorPending = true;
    }

    /**
     * This is the error text that will be displayed if the validation fails
     *
     * @param text the error text to display when validation fails
     * @return this
     */
    public PinView setErrorText(String text) {
        errorText = text;
        return this;
    }

    /**
     * Setup at runtime the fields to accept input. This will be a set of boxes that the user can type into
     *
     * @param fieldCount the number of fields to create and append to the UI at runtime
     * @param addDivider if true this will divide the fields using a separator
     */
    public void setupFieldsByCount(int fieldCount, boolean addDivider) {
        setupFields(fieldCount, addDivider);
    }

    private void setupFields(Integer fieldCount, boolean addDivider){
        // The fields are rebuilt only when the number of children differs from fieldCount. A
        // rebuild drops the old boxes together with their list.
        if (pinContainer != null && pinContainer.getChildCount() != fieldCount) {
            pinFields = new ArrayList<>();
            pinContainer.removeAllViews();
            // A fieldCount of zero or less creates no boxes, but the input is still set up with
            // that length limit.
            for (int i = 1; i <= fieldCount; i++) {
                pinContainer.addView(createPinField());
            }
            if(addDivider) {
                // The separator is added after the boxes, so its index fieldCount / 2 falls
                // between the two halves. For example, 6 boxes put it at position 3, giving three
                // and three.
                addMiddleSeparator(fieldCount);
            }
            // Each rebuild adds another TextWatcher to the same input field. Watchers from earlier
            // setups stay attached and also run on every change.
            setupInput(fieldCount);
        }
    }

    /**
     * This will set up the {@link EditText} that will be used to obtain user input
     * for the {@link PinView}. All user data entry is copied from this field to each one of the
     * separate {@link AppCompatEditText} fields defined in {@link R.layout#component_pin_edittext}
     * through the {@link #createTextWatcher()}
     *
     * @param length the length of the text box
     */
    private void setupInput(int length){
        inputText = (EditText) findViewById(R.id.input_text);
        inputText.addTextChangedListener(createTextWatcher());
        // The length filter caps the input at one character per box, so the watcher rarely sees
        // indexes past the last box.
        inputText.requestFocus();
        // limit the input to the number of fields
        inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });

    }

    /**
     * This will add a decorator between the fields used to capture input, this decoration
     * is simply a text field that has been defined in the {@link R.layout#component_pin_textview}, this
     * text field will be placed in the middle of the fields and can be used to show a divider
     *
     * @param fieldCount if not more than 1, this will not create the decorator field
     */
    private void addMiddleSeparator(Integer fieldCount) {
        if (fieldCount > 1) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.component_pin_textview, this, false);
            pinContainer.addView(textView, fieldCount / 2);
        }
    }


    /**
     * This will set the text color of the info message and the fields and apply
     * the {@link ColorStateList} as background tint to the fields
     *
     * @param infoTextColor the {@link secureauth.android.token.R.color} that will be applied to the info text and the fields' text
     * @param fieldBackgroundTint the {@link secureauth.android.token.R.color} that will be applied to the form fields
     */
    @SuppressLint("RestrictedApi")
    private void applyColors(int infoTextColor, int fieldBackgroundTint){
        // The same colour is applied to the info text and to every box's text.
        int color = getResources().getColor(infoTextColor);
        // The tint is loaded as a state list, so the box background can change with the view's
        // state.
        ColorStateList stateList = ContextCompat.getColorStateList(getContext(), fieldBackgroundTint);
        infoView.setTextColor(color);
        for (int i = 0; i < pinFields.size(); i++) {
            pinFields.get(i).setTextColor(color);
            pinFields.get(i).setSupportBackgroundTintList(stateList);
        }
    }

    /**
     * This will remove any content that is currently stored in
     * the fields rendered by the active {@link R.layout#component_pin_view}
     *
     */
    public void clearInput(){
        if(inputText != null) {
            // Clearing the text fires the watcher, which empties every box and tells the listener
            // the input is incomplete.
            inputText.getText().clear();
            inputText.requestFocus();
        }
    }

}
