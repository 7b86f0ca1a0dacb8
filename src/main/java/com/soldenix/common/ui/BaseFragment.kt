package com.soldenix.common.ui

import app.account.SdkFacade
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.allViews
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.soldenix.common.DialogFactory
import com.soldenix.common.MessageDisplay
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.views.ItsMeProgressBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.ui.listeners.DialogClickListener
import app.logging.Logger
import app.account.pairing.DashboardPoller
import secureauth.android.token.R

/**
 * Fragment base that routes errors from SdkFacade.errorSubject to per-type hooks, shows
 * messages as a snackbar or a single reused dialog, and disposes Rx subscriptions at pause or
 * stop.
 */
abstract class BaseFragment : BaseFragment2, MessageDisplay {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    protected var subscriptions: ArrayList<Disposable> = arrayListOf()
    protected var snackbar: Snackbar? = null

    private val onStopDisposables = CompositeDisposable()
    private val onPauseDisposables = CompositeDisposable()

    protected var progressLoading: ItsMeProgressBar? = null

    constructor() : super()
    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    /**
     * A rendezvous channel: each send suspends in lifecycleScope until a collector of
     * fragmentMessageDialogState receives it, and receiveAsFlow hands each state to only one
     * collector.
     */
    private val fragmentMessageDialogStateChannel = Channel<MessageDialogState>()
    val fragmentMessageDialogState = fragmentMessageDialogStateChannel.receiveAsFlow()

    private fun setMessageDialogState(state: MessageDialogState) {
        // Launched rather than sent directly so callers on the main thread never block; a send
        // still pending is cancelled with lifecycleScope when the fragment is destroyed.
        lifecycleScope.launch {
            fragmentMessageDialogStateChannel.send(state)
        }
    }

    /* * * * * * * * * * *
     * Progress Handling *
     * * * * * * * * * * */

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?, duration: Int?, maxLines: Int?, useSnackbar: Boolean
    ) {
        // Only the shared activity progress bar is toggled; when it was not found in onViewCreated
        // this does nothing.
        if (isLoading) {
            progressLoading?.isVisible = true
        } else {
            progressLoading?.isVisible = false
        }
        // The message is routed even when isLoading is false; both targets return early on a null
        // or blank message, so showProgressBar(false) shows nothing.
        if (useSnackbar) showSnackbarMessage(message) else showCustomMessage(message)
    }

    /* * * * * * * * * * *
     * Snackbar Handling *
     * * * * * * * * * * */
    fun showSnackbarMessage(
        message: String?,
        duration: Int? = Snackbar.LENGTH_SHORT,
        maxLines: Int? = 5,
        actionButtonText: String? = null,
        actionCallback: ((Snackbar) -> Unit)? = null
    ) {
        // Null or blank messages are dropped, so an empty snackbar is never shown.
        if (message.isNullOrBlank()) return

        // Only a null argument reaches this fallback; the parameter default is LENGTH_SHORT, so a
        // caller that omits duration gets short while one passing null gets long.
        val durationDefinite = duration ?: Snackbar.LENGTH_LONG
        val maxLinesDefinite = maxLines ?: 5

        // Without a view, because it is not created yet or already destroyed, nothing is shown and
        // snackbar keeps its previous value.
        view?.let { view ->
            val snack = Snackbar.make(view, message, durationDefinite)
            try {
                val snackBarView: View = snack.view
                // Every TextView inside the snackbar is changed, including the action button text,
                // not only the message.
                snackBarView.allViews.forEach { view ->
                    if (view is TextView) {
                        view.maxLines =
                            maxLinesDefinite
                        // Single-line mode for a limit of 0 or 1, multi-line from 2 up; for
                        // example the default of 5 gives up to five wrapped lines.
                        view.setSingleLine(maxLinesDefinite < 2)
                    }
                }
            } catch (e: Exception) {
                // A failure here only logs; the snackbar is still shown with its default text
                // layout.
                Logger.error("SnackBar text modification failed.")
            }

            // Kept so onPause can dismiss it.
            snackbar = snack
            // Without a callback no action is set, so actionButtonText alone adds no button.
            actionCallback?.let { callback ->
                snack.setAction(actionButtonText) { callback(snack) }
            }
            snackbar?.show()
        }
    }

    /* * * * * * * * * * *
     * Dialog Handling   *
     * * * * * * * * * * */
    private var alertDialog: AlertDialog? = null

    override fun showCustomMessage(
        message: String?,
        actionButtonText: String?,
        actionCallback: (() -> Unit)?
    ) {
        // Null or blank messages are dropped, so the dialog is never opened or updated with empty
        // text.
        if (message.isNullOrBlank()) return

        val buttonText = actionButtonText
            ?: LocalizedStrings.string(R.string.app_main_dialog_default_button_text)

        try {
            // A dialog already on screen is reused: its text and positive button are replaced in
            // place instead of stacking a second dialog.
            if (alertDialog?.isShowing == true) {
                alertDialog?.setMessage(message)
                // SHOWING is emitted again for an updated dialog, so collectors can see SHOWING
                // twice in a row.
                setMessageDialogState(MessageDialogState.SHOWING)
                alertDialog?.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    buttonText
                ) { _, which ->
                    when (which) {
                        // Callback first, then DISMISSED, then dismiss, the same order as clickOk
                        // in the new-dialog path.
                        DialogInterface.BUTTON_POSITIVE -> {
                            actionCallback?.invoke()
                            setMessageDialogState(MessageDialogState.DISMISSED)
                            alertDialog?.dismiss()
                        }
                    }
                }
            } else {
                createCustomMessageDialog(message, buttonText,  actionCallback)
            }
        } catch (e: Exception) {
            // Any failure while updating the live dialog falls back to building a fresh one, which
            // dismisses the old one first.
            createCustomMessageDialog(message, buttonText, actionCallback)
        }
    }

    private fun createCustomMessageDialog(
        message: String?,
        actionButtonText: String,
        actionCallback: (() -> Unit)?
    ) {
        // Closes any previous dialog so at most one message dialog is tracked in alertDialog.
        alertDialog?.dismiss()
        setMessageDialogState(MessageDialogState.SHOWING)

        // requireContext throws when the fragment is detached; that exception escapes from this
        // fallback call.
        alertDialog = DialogFactory.buildDialog(
            requireContext(),
            message = message,
            positiveText = actionButtonText,
            isCancelable = false,
            positiveColor = ContextCompat.getColor(
                requireContext(),
                R.color.color_primary_accent
            ),
            listener = object : DialogClickListener {
                // The dialog is not cancelable and has no cancel action, so OK is the only way it
                // closes apart from onDestroyView.
                override fun clickCancel() {}

                override fun clickOk() {
                    actionCallback?.invoke()
                    setMessageDialogState(MessageDialogState.DISMISSED)
                    alertDialog?.dismiss()
                }
            })
        alertDialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Prevents the dialog outliving the fragment view; no DISMISSED state is emitted for this
        // path.
        alertDialog?.dismiss()
    }
    /* * * * * * * * * * *
     * Error Handling   *
     * * * * * * * * * * */

    /**
     * Please override this method ONLY if you want to handle extra work in
     * case of an SDK usage error.
     * [onSDKAlwaysError] is still called after this method.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorUsingSdk(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorHttpException(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorDateTime(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorTimeout(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorNoInternet(error: ItsMeError) {
        progressLoading?.isVisible = false
    }

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onResponse401(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onResponse404(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onResponse418(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onResponse500(error: ItsMeError) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onErrorUnknown(error: ItsMeError) {
        progressLoading?.isVisible = false
    }

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * If new errors or general error handling mechanisms must be handled always for any error, then
     * please refactor [onSDKAlwaysError] to make use of them.
     * */
    @CallSuper
    open fun onUnpairedDevice(errorType: ErrorType.DeviceUnpaired) {}

    /**
     * Please override this method ONLY if you want to handle extra work.
     *
     * This method is called for most error types. If a particular error
     * should be handled on every occurrence, then this method must be refactored to do so.
     *
     * one of the following methods is usually called before this one:
     *  + [onErrorUsingSdk],
     *  + [onErrorHttpException],
     *  + [onErrorDateTime],
     *  + [onErrorTimeout],
     *  + [onErrorNoInternet],
     *  + [onResponse401],
     *  + [onResponse404],
     *  + [onResponse418],
     *  + [onResponse500]
     * */
    open fun onSDKAlwaysError(error: ItsMeError) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here as well as in onViewCreated so logEvent in onResume can use it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onResume() {
        super.onResume()

        // Subscribed on every resume and disposed in onPause through disposeAll, so errors are
        // only handled while the fragment is resumed.
        val subErrors = SdkFacade.errorSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        addDisposable(
            subErrors.subscribe { error ->
                when (error.errorType) {
                    ErrorType.NoInternet -> {
                        onErrorNoInternet(error)
                        onSDKAlwaysError(error)
                    }
                    ErrorType.Timeout -> {
                        onErrorTimeout(error)
                        onSDKAlwaysError(error)
                    }
                    ErrorType.HttpException -> {
                        onErrorHttpException(error)
                        onSDKAlwaysError(error)
                    }
                    // Unknown errors call only onErrorUnknown; onSDKAlwaysError is not called for
                    // them.
                    ErrorType.Unknown -> {
                        onErrorUnknown(error)
                    }
                    ErrorType.UsingSdk -> {
                        onErrorUsingSdk(error)
                        onSDKAlwaysError(error)
                    }
                    ErrorType.Validation -> {
                        onSDKAlwaysError(error)
                    }
                    ErrorType.Http401 -> {
                        onResponse401(error)
                        onSDKAlwaysError(error)
                    }
                    is ErrorType.DeviceUnpaired -> {
                        // Device-unpaired errors skip onSDKAlwaysError and call only
                        // onUnpairedDevice.
                        onUnpairedDevice(error.errorType as ErrorType.DeviceUnpaired)
                    }
                    ErrorType.Http404 -> {
                        onResponse404(error)
                        onSDKAlwaysError(error)
                    }
                    ErrorType.Http418 -> {
                        onResponse418(error)
                        onSDKAlwaysError(error)
                    }
                    ErrorType.Http500 -> {
                        onResponse500(error)
                        onSDKAlwaysError(error)
                    }
                    // Disabled has no specific hook; only onSDKAlwaysError runs.
                    ErrorType.Disabled -> {
                        onSDKAlwaysError(error)
                    }
                    ErrorType.DateTime -> {
                        onErrorDateTime(error)
                        onSDKAlwaysError(error)
                    }
                    else -> {}
                }
            }
        )
        // Logs a screen_view for each resume while the fragment is attached to an activity, tagged
        // with the activity class name and the fragment's simple class name.
        activity?.let {
            val params = bundleOf(
                "activity" to it.javaClass.name,
                "fragment" to javaClass.simpleName
            )
            firebaseAnalytics.logEvent("screen_view", params)
        }
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        // clear disposes the held items but leaves the container usable, so manageUntilStopped
        // works again after the next start.
        onStopDisposables.clear()
    }

    /*
    * Handles disposables and attached to the onPause lifecycle.
    * */
    fun Disposable.manageUntilPaused() = onPauseDisposables.add(this)

    /**
     * Adds [Disposable] object into an [ArrayList] instead.
     *
     * These are disposed in [onPause] through [disposeAll].
     *
     * @param disposable Disposable to be added/handled.
     * */
    @Deprecated(message = "Please use manageUntilPaused or manageUntilStopped", replaceWith = ReplaceWith("Disposable.manageUntilPaused / Disposable.manageUntilStopped"))
    open fun addDisposable(disposable: Disposable?) {
        // Null is ignored, so callers can pass the result of an optional subscription.
        if (disposable != null) subscriptions.add(disposable)
    }

    /**
     * Will manually dispose any [Disposable] object
     * added into subscriptions [ArrayList].
     * */
    protected fun disposeAll() {
        // Disposed items are never removed, so the list grows by one error subscription on each
        // resume for the life of the fragment.
        for (subscription in subscriptions) {
            if (!subscription.isDisposed) {
                subscription.dispose()
            }
        }
    }

    /*
    * Handles disposables and attached to the onStop lifecycle.
    * */
    fun Disposable.manageUntilStopped() = onStopDisposables.add(this)

    override fun onPause() {
        super.onPause()
        // Runs before super returns control to subclasses' later work, stopping both legacy and
        // paused subscriptions before the progress bar and snackbar are cleared.
        disposeAll()
        onPauseDisposables.clear()
        showProgressBar(false)
        snackbar?.dismiss()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            firebaseAnalytics = FirebaseAnalytics.getInstance(it)
        }

        // The progress bar belongs to the hosting activity layout, so it stays null when that
        // layout has no R.id.progressLoading.
        progressLoading = activity?.findViewById<ItsMeProgressBar>(R.id.progressLoading)
    }

    /**
     * Throws ClassCastException when the host activity is not a BaseActivity.
     */
    fun pollingUseCase(): DashboardPoller = (activity as BaseActivity).pollingUseCase

    companion object {
        val TAG: String = BaseFragment::class.java.name
    }

}
