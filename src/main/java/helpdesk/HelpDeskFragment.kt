package helpdesk

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.binding.ReportMessageBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import restrictions.RestrictionManager
import secureauth.android.token.R

/**
 * Contacts the help desk: the typed message is sent by e-mail to the address the device
 * management restrictions give (RestrictionManager.helpdeskEmail).
 */
class HelpDeskFragment : BaseFragment(R.layout.report_message) {

    // Any return from the e-mail app closes this screen, whatever the result.
    private val emailSender =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ReportMessageBinding.bind(view)
        binding.btContinue.setOnClickListener {
            // An empty field is sent as an empty text.
            sendEmail(binding.etMessage.text?.toString().orEmpty())
        }
    }

    private fun sendEmail(message: String) {
        // Without a help desk address in the restrictions, tapping continue does nothing.
        val helpDeskEmail = RestrictionManager(requireContext()).helpdeskEmail ?: return
        // ACTION_SENDTO with a mailto: URI offers only e-mail apps. The recipient goes in
        // EXTRA_EMAIL.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(helpDeskEmail))
            .putExtra(Intent.EXTRA_SUBJECT, LocalizedStrings.string(R.string.help_desk_subject))
            .putExtra(Intent.EXTRA_TEXT, message)
        // With no e-mail app installed, tapping send does nothing.
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            emailSender.launch(emailIntent)
        }
    }

    companion object {
        fun newInstance() = HelpDeskFragment()
    }
}
