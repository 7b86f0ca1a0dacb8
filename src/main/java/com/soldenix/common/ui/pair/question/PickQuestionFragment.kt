/*
 * Shows the list of security questions to pick from during pairing and routes the chosen one
 * onward. The questions are fetched on an IO thread and handled on the main thread, and one
 * locally built entry for writing your own question is added at the end. A tapped row goes to the
 * attached PairFlowListener if there is one; otherwise the fragment navigates through its nav
 * controller. The skip button stays visible only when showSkip is true. That flag comes from the
 * navigation arguments if they exist, or else keeps the value set by newInstance.
 */
package com.soldenix.common.ui.pair.question

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import app.account.SdkFacade
import app.accountlist.QuestionAdapter
import app.idle.CallCounter
import app.ui.helpers.NavigationUtils
import app.pair.oob.PairFactorNavigator
import app.totp.convert.ProfileField
import app.ui.listeners.DialogClickListener
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.soldenix.common.DialogFactory
import app.ui.binding.OnboardingStepBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.pair.PairFlowListener
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import navargs.PickQuestionArgs
import secureauth.android.token.R
import timber.log.Timber

class PickQuestionFragment : BaseFragment(R.layout.fragment_pick_security_questions) {
    companion object {
        private val TAG = PickQuestionFragment::class.java.name

        /**
         * Sets the flag directly, with no arguments bundle, so reading the navigation args in
         * onViewCreated throws and is caught, and this value stays in force.
         */
        fun newInstance(showSkip: Boolean): PickQuestionFragment {
            return PickQuestionFragment().apply { this.showSkip = showSkip }
        }
    }

    private var accountFlowListener: PairFlowListener? = null
    private var showSkip = false
    private val binding by viewBinding(OnboardingStepBinding::bind)
    /**
     * Reads the navigation arguments lazily and throws IllegalStateException when the fragment has
     * no arguments bundle, as it does when built through newInstance.
     */
    private val viewModel: PickQuestionArgs by NavArgsLazy(PickQuestionArgs::class) { arguments ?: throw IllegalStateException("Fragment $this has null arguments") }

    private fun setUIStrings() {
        binding.btnSkip.text = LocalizedStrings.string(R.string.question_pick_skip)
        binding.textStepTitle.text = LocalizedStrings.string(R.string.question_pick_select_a_security_question)
    }

    private fun loadQuestions() {
        showProgressBar(true)
        // Must be balanced by a decrement in the subscribe callbacks, on both the response path
        // and the error path.
        CallCounter.increment()
        val disposable = SdkFacade.getSecurityQuestions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.success) {
                    // The response items are copied into a mutable list, so the extra entry is
                    // always the last row and the adapter and the click handler index the same
                    // list.
                    val questions = resp.items.toMutableList().apply {
                        val string = LocalizedStrings.string(R.string.question_pick_answer_your_own_security_question)
                        // The entry takes its text from the localized strings rather than from the
                        // server, with -1 as its second argument.
                        add(QuestionResponse(string, -1))
                    }
                    binding.viewLine.visibility = View.VISIBLE
                    binding.recyclerView.adapter = QuestionAdapter(questions) { position ->
                        val question = questions[position]
                        // With no listener attached, the safe call yields null, and the elvis
                        // branch navigates to the answer screen with the same question instead.
                        accountFlowListener?.onQuestionReceived(question)
                            ?: NavigationUtils.navigate(findNavController(), QuestionActions.answerAction(question))
                    }
                    binding.recyclerView.scrollToPosition(0)
                }
                showProgressBar(false)
                // Runs even when the response reports failure, and is null-safe because no adapter
                // may have been set yet.
                binding.recyclerView.adapter?.notifyDataSetChanged()
                CallCounter.decrement()
            }, { e ->
                Timber.e(e, "Failed to load security questions")
                showProgressBar(false)
                CallCounter.decrement()
            })
        addDisposable(disposable)
    }

    private fun onSkipClicked(view: View) {
        // A pairing host gets the QUESTION profile directly. Otherwise a confirmation dialog
        // opens, and its OK button asks PairFactorNavigator for the next step, which is then sent
        // through this fragment's nav controller.
        accountFlowListener?.onProfileSelected(ProfileField.QUESTION) ?: DialogFactory.createSkipPairingDialog(requireContext(), object : DialogClickListener {
            override fun clickOk() {
                PairFactorNavigator.navigateNext(requireActivity()) {
                    NavigationUtils.navigate(this@PickQuestionFragment.findNavController(), it)
                }
            }
        }).show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that is neither a PairFlowListener nor a PairOOBActivity is rejected. A
        // PairOOBActivity that doesn't implement the listener leaves accountFlowListener null, so
        // every action uses navigation.
        if (context is PairFlowListener) {
            accountFlowListener = context
        } else if (context !is PairOOBActivity) {
            throw RuntimeException("Activity $context must implement OnAccountFlow")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // This must run before the skip button is configured below, because it can replace the
            // value set by newInstance.
            showSkip = viewModel.showSkip
        } catch (e: IllegalStateException) {
            Timber.d(e, "Fragment Navigation not used")
        }
        setUIStrings()
        binding.recyclerView.setHasFixedSize(true)
        loadQuestions()
        if (showSkip) {
            binding.btnSkip.setOnClickListener { view12 -> onSkipClicked(view12) }
        } else {
            binding.btnSkip.visibility = View.GONE
        }
    }
}
