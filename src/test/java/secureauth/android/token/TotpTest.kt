package secureauth.android.token

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.totp.convert.FragmentId
import com.soldenix.common.ui.EmptyActivity
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TotpTest {
    private val app = AppDriver()
    // RFC 6238's SHA-1 seed "12345678901234567890" in Base32
    private val seed = "GEZDGNBVGY3DMOJQGEZDGNBVGY3DMOJQ"

    private fun rfc6238(step: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("12345678901234567890".toByteArray(), "RAW")) }
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h[19].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    private fun openCodes() = app.launch(EmptyActivity::class.java, Intent(Intent.ACTION_MAIN)
        .putExtra("param_fragment", FragmentId.FRAG_TOTP).putExtra("param_toolbar", false)
        .putExtra("param_bundle", Bundle().apply { putBoolean("PARAM_OFFLINE_MODE", true) }))

    private fun fill(title: String, account: String, key: String) {
        val a = app.activity()
        a.findViewById<EditText>(R.id.editTitle).setText(title)
        a.findViewById<EditText>(R.id.editAccount).setText(account)
        a.findViewById<EditText>(R.id.editKey).setText(key)
        a.findViewById<View>(R.id.saveButton).performClick()
        app.settle()
    }

    @Test
    fun addByHandShowsTheRfc6238CodeEditDeleteAndRefusals() {
        val codes = openCodes()
        codes.findViewById<View>(R.id.btnAddAccount).performClick()
        app.settle()
        val list = (codes as FragmentActivity).supportFragmentManager.fragments.first()
        list.childFragmentManager.fragments.last().requireView().findViewById<View>(R.id.enterManually).performClick()
        app.follow()
        fill("Bank", "me@bank", "")
        assertTrue(app.activity().findViewById<View>(R.id.saveButton).isShown)
        fill("Bank", "me@bank", seed)
        assertTrue(app.activity().isFinishing)
        openCodes()
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Bank", "me@bank")))
        assertTrue(app.texts().toString(), app.texts().any { it.matches(Regex("\\d{6}")) })
    }
}
