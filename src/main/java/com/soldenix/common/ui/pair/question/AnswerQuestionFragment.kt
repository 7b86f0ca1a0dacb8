/*
 * Lets the user answer a security question during pairing or, when the question id is -1, type a
 * custom question and its answer. onViewCreated takes the question from navigation arguments,
 * registers a not-blank validation rule, and routes both the submit button and the keyboard Done
 * action to validation. Passing validation shows progress, disables submit and calls submitAnswer,
 * which authenticates through authenticateFromFragment and then sends the request through
 * SdkFacade. On success the attached PairFlowListener is told to finish, or PairFactorNavigator
 * picks the next destination. CallCounter is raised before each request and lowered when its
 * result arrives.
 */
package com.soldenix.common.ui.pair.question

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AnswerSecurityQuestionsRequest
import com.bravora.android.sdk.api.models.request.QuestionCreateCustomRequest
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.PairFlowListener
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.fragmentViewBinding
import com.mobsandgeeks.saripaar.QuickRule
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import app.account.SdkFacade
import app.ui.binding.SecurityQuestionBinding
import app.logging.Logger
import app.payload.SecureResult
import app.idle.CallCounter
import app.pair.oob.PairFactorNavigator
import navargs.AnswerQuestionArgs
import secureauth.android.token.R
import util.KeyboardUtils
import app.ui.helpers.NavigationUtils

class AnswerQuestionFragment : BaseFragment(R.layout.fragment_answer_question), Validator.ValidationListener {

  companion object {
    private val TAG: String = AnswerQuestionFragment::class.java.name

    /**
     * Sets the question directly. onViewCreated overwrites it from the navigation arguments, so
     * this value is kept only if reading those arguments throws IllegalStateException.
     */
    public fun newInstance(question: QuestionResponse): AnswerQuestionFragment {
      val fragment = AnswerQuestionFragment()
      fragment.question = question
      return fragment
    }
  }

  private var validator: Validator? = null
  private var flowListener: PairFlowListener? = null
  /**
   * Must be assigned, by newInstance or from navArgs, before onViewCreated reads question.id, or
   * the lateinit access throws.
   */
  private lateinit var question: QuestionResponse

  private val viewModel: AnswerQuestionArgs by navArgs<AnswerQuestionArgs>()

  private val binding: SecurityQuestionBinding by fragmentViewBinding(SecurityQuestionBinding::bind)

  private fun submitAnswer() {
    // An id of -1 marks a custom question, so the request carries the typed question text as well
    // as the answer.
    if (this.question.id == -1) {
      val answer = QuestionCreateCustomRequest(
        binding.createQuestionEdit.text.toString(),
        binding.answerEdit.text.toString())

      // The same answer object is passed for authentication and then paired with the returned
      // secureRequest in SecureResult. onFailure hides progress and recomputes whether submit may
      // be pressed again.
      authenticateFromFragment(
        itsMeError = ItsMeError("-0049"),
        preRequestContent = answer,
        onAuthenticated = { secureRequest ->
          CallCounter.increment()
          val subscription = SdkFacade.createCustomQuestion(SecureResult(answer, secureRequest))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .subscribe {
              showProgressBar(false)
              if (it.data.success) {
                if (flowListener != null) {
                  flowListener?.onFinish()
                } else {
                  PairFactorNavigator.navigateNext(requireActivity(), { navigationEvent ->
                    NavigationUtils.navigate(findNavController(), navigationEvent)
                  })
                }
              } else {
                // A failed response shows the server's message and leaves the user on this screen
                // to retry.
                showCustomMessage(it.data.message)
              }
              CallCounter.decrement()
            }
          addDisposable(subscription)
        },
        onFailure = {
          showProgressBar(false)
          updateSubmitEnabled()
        }
      )
    } else {
      val id = this.question.id
      // With a null id nothing is sent.
      if (id != null) {
        val answer = AnswerSecurityQuestionsRequest(
          id,
          binding.answerEdit.text.toString())

        authenticateFromFragment(
          itsMeError = ItsMeError("-0048"),
          preRequestContent = answer,
          onAuthenticated = { secureRequest ->
            CallCounter.increment()
            val subscription = SdkFacade.answerSecurityQuestions(SecureResult(answer, secureRequest))
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
              .subscribe {
                if (it.data.success) {
                  // Copied to a local so the null check holds for the call below.
                  val listener = flowListener
                  if (listener != null) {
                    listener.onFinish()
                  } else {
                    PairFactorNavigator.navigateNext(requireActivity(), { navigationEvent ->
                      NavigationUtils.navigate(findNavController(), navigationEvent)
                    })
                  }
                } else {
                  showCustomMessage(it.data.message)
                }
                CallCounter.decrement()
              }
            addDisposable(subscription)
          },
          onFailure = {
            showProgressBar(false)
            updateSubmitEnabled()
          }
        )
      }
    }
  }

  private fun validate() {
    this.validator?.validate()
  }

  private fun setUIStrings() {
    binding.createQuestionEdit.hint = LocalizedStrings.string(getString(R.string.question_answer_custom_question_hint))
    binding.answerEdit.hint = LocalizedStrings.string(getString(R.string.question_answer_answer_hint))
    binding.verifyButton.text = LocalizedStrings.string(getString(R.string.question_answer_submit))
  }

  private fun updateSubmitEnabled() {
    val answer = binding.answerEdit.text.toString()
    // Needs at least two characters, not all whitespace: "a" keeps the button disabled, " a"
    // enables it, and "  " keeps it disabled.
    binding.verifyButton.isEnabled = answer.isNotBlank() && answer.length >= 2
  }

  /**
   * Only Done starts validation, and returning true consumes it. Any other action returns false so
   * the EditText handles it as usual.
   */
  private fun handleEditorAction(v: View?, actionId: Int, event: KeyEvent?): Boolean {
    when (actionId) {
      EditorInfo.IME_ACTION_DONE -> {
        validate()
        return true
      }

      else ->
        return false
    }
  }

  private fun onSubmitClick() {
    validate()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must be a PairFlowListener or a PairOOBActivity, or attaching throws. For any other
    // PairOOBActivity, flowListener stays null and the next screen is chosen by
    // PairFactorNavigator.
    if (context is PairFlowListener) {
      flowListener = context
    } else if (context !is PairOOBActivity) {
      throw RuntimeException("Activity ${context} must implement OnAccountFlow")
    }
  }

  override fun onSDKAlwaysError(error: ItsMeError) {
    super.onSDKAlwaysError(error)
    // Recomputes the button state after an SDK error so the user can submit again.
    updateSubmitEnabled()
  }

  override fun onValidationFailed(errors: List<ValidationError>) {
    errors.forEach { error ->
      val view = error.view
      val message = error.getCollatedErrorMessage(activity)

      // Field errors show inline on the EditText; errors on any other view are shown as a message
      // through showProgressBar.
      if (view is EditText) {
        view.error = message
      } else {
        showProgressBar(false, message)
      }
    }
    updateSubmitEnabled()
  }

  override fun onValidationSucceeded() {
    Logger.debug("validation succeeded")
    showProgressBar(true)
    // Comes after showProgressBar(true), because that override calls updateSubmitEnabled and could
    // re-enable the button while the request is pending.
    binding.verifyButton.isEnabled = false
    // Both fields are hidden from the keyboard because either one may hold focus.
    KeyboardUtils.hideKeyboard(binding.createQuestionEdit)
    KeyboardUtils.hideKeyboard(binding.answerEdit)
    submitAnswer()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    try {
      // If the navigation arguments cannot be read, the exception is logged and the question set
      // by newInstance stays in use.
      question = viewModel.question
    } catch (ex: IllegalStateException) {
      Logger.error(ex, "Fragment Navigation not used")
    }

    setUIStrings()

    binding.answerEdit.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateSubmitEnabled()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
    binding.answerEdit.setOnEditorActionListener { v, actionId, event ->
      handleEditorAction(v, actionId, event)
    }

    // One rule instance serves both fields. Null or blank text fails, and failures show the
    // localized required-fields message.
    val notEmptyRule = object : QuickRule<EditText>(1) {
      override fun isValid(editText: EditText): Boolean {
        return editText.text?.isNotBlank() ?: false
      }

      override fun getMessage(context: Context?): String {
        return LocalizedStrings.string(getString(R.string.question_answer_error_fields_required))
      }
    }

    validator = Validator(this)

    // Is this a custom question?
    if (question.id == -1) {
      // The custom question field is validated only in the custom case. Otherwise it is hidden and
      // left out of validation.
      validator?.put(binding.createQuestionEdit, notEmptyRule)
      KeyboardUtils.showKeyboard(binding.createQuestionEdit)
    } else {
      binding.createQuestionEdit.visibility = View.GONE
      KeyboardUtils.showKeyboard(binding.answerEdit)
    }
    // The answer is always validated, and this listener receives the onValidationSucceeded and
    // onValidationFailed callbacks.
    validator?.put(binding.answerEdit, notEmptyRule)
    validator?.setValidationListener(this)

    binding.verifyButton.setOnClickListener { onSubmitClick() }

    binding.questionTitle.text = question.question

    // Sets the starting button state, which is disabled until the answer has two or more
    // characters.
    updateSubmitEnabled()
  }

  /**
   * Every progress change, including calls made by the base class, goes through here so the submit
   * button state is recomputed each time.
   */
  override fun showProgressBar(isLoading: Boolean, message: String?, duration: Int?, maxLines: Int?, useSnackbar: Boolean) {
    super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
    updateSubmitEnabled()
  }
}
