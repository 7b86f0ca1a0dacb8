/*
 * Robolectric tests of the authenticator-code tab. They add codes by hand and from a scanned
 * otpauth QR image, then show, edit and delete them and reload the tab, checking that the stored
 * entries reappear. The code on screen is compared with an RFC 6238 value computed locally.
 * openCodes, addSheet, fill and row drive the screens, qr renders a URI into a PNG passed to
 * CameraFeed.show, and TotpStore's contents persist across relaunched screens within a test.
 */
package secureauth.android.token

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.totp.TotpFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.soldenix.common.database.TotpStore
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.splash.SplashActivity
import java.io.File
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CameraFeed
import stubs.server.AppServer

@RunWith(RobolectricTestRunner::class)
class TotpTest {
    private val app = AppDriver()
    /**
     * Each test instance starts its own server, which tearDown stops.
     */
    private val server = AppServer.start(0)
    // RFC 6238's SHA-1 seed "12345678901234567890" in Base32
    private val seed = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    @After
    fun tearDown() = server.stop()

    private fun rfc6238(step: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("12345678901234567890".toByteArray(), "RAW")) }
        // ByteBuffer is big-endian by default, so the time step becomes the 8-byte big-endian
        // counter the algorithm expects.
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        // The offset is the low nibble of the last digest byte (0 to 15), so bytes o through o+3
        // always fall inside the 20-byte SHA-1 digest.
        val o = h[19].toInt() and 0xf
        // Masking the first byte with 0x7f keeps the 31-bit value non-negative.
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        // Keeps six digits with leading zeros restored, e.g. a remainder of 42 becomes "000042".
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    /** Starts the app from its launcher and opens the codes tab. */
    private fun openCodes(): TotpFragment {
        // The cast gives access to supportFragmentManager, which is needed to find the tab's
        // fragment.
        val main = app.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN), MainActivity::class.java) as FragmentActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_totp
        app.settle()
        // single() fails unless exactly one codes fragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<TotpFragment>().single()
    }

    private fun addSheet(codes: TotpFragment): View {
        shadowOf(codes.requireActivity()).clickMenuItem(R.id.action_totp_add)
        app.settle()
        // The sheet is taken as the most recently added child fragment.
        return codes.childFragmentManager.fragments.last().requireView()
    }

    /** Fills the code's screen and saves: the screen closes once the code is stored, or shows why it can't be. */
    private fun fill(title: String, account: String, key: String?): Activity {
        // The form's activity is captured before saving, so its isFinishing can be read after it
        // closes.
        val a = app.activity()
        a.findViewById<EditText>(R.id.editTitle).setText(title)
        a.findViewById<EditText>(R.id.editAccount).setText(account)
        // A null key leaves the key field as it is, which is how edits keep the stored secret.
        key?.let { a.findViewById<EditText>(R.id.editKey).setText(it) }
        // The dialog showing before the click is kept so a newly shown error dialog can be told
        // apart by identity.
        val shown = ShadowDialog.getLatestDialog()
        a.findViewById<View>(R.id.saveButton).performClick()
        // Saving ends in one of two ways: the form finishes, or a different dialog appears.
        app.settleUntil { a.isFinishing || ShadowDialog.getLatestDialog() !== shown }
        return a
    }

    /**
     * Only rows the list has laid out are searched; first() throws if no title matches.
     */
    private fun row(codes: TotpFragment, title: String) = codes.requireView().findViewById<RecyclerView>(R.id.recyclerTotp)
        .children.first { it.findViewById<TextView>(R.id.textTitle)?.text == title }

    private fun qr(text: String): File = File.createTempFile("otpauth", ".png").also { png ->
        val m = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val img = java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // A true module is dark and becomes black (0); all other pixels are white.
        for (x in 0 until 300) for (y in 0 until 300) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        javax.imageio.ImageIO.write(img, "png", png)
    }

    @Test
    fun aScannedCodeLabelledWithAPairedAccountIsLinkedToIt() {
        // The pairing uid returned here must equal the one stored on the scanned code.
        val cy = AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", "cy@example.com") }).get("code").asString)
        // the label names the account as its licence host and e-mail address
        val host = java.net.URI(server.baseUrl()).host
        CameraFeed.show(qr("otpauth://totp/$host:cy@example.com?secret=JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI"))
        // Camera permission is granted before the scanner opens.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        addSheet(openCodes()).findViewById<View>(R.id.scanWithQrCode).performClick()
        app.follow()
        // blockingFirst reads the store's current list, and singleOrNull gives null until exactly
        // one entry with that account exists.
        val linked = { TotpStore.observeTotps().blockingFirst().singleOrNull { it.account == "cy@example.com" }?.pairingUid }
        app.settleUntil { linked() != null }
        assertEquals(cy, linked())
    }

    @Test
    fun codesAddedByHandAndByQrShowRfc6238EditDeleteAndSurviveARestart() {
        AppDriver.register(server.createInvitation(JsonObject().apply { addProperty("email", "ann@example.com") }).get("code").asString)

        addSheet(openCodes()).findViewById<View>(R.id.enterManually).performClick()
        app.follow()
        // With an empty key the form stays open.
        assertFalse(fill("Bank", "me@bank", "").isFinishing)
        assertTrue(fill("Bank", "me@bank", seed).isFinishing)

        // the camera is a stand-in: the lens sees a PNG of the otpauth QR
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        addSheet(openCodes()).findViewById<View>(R.id.scanWithQrCode).performClick()
        app.follow()
        // This QR's shorter secret is rejected, and the scanner stays open showing the
        // invalid-code message.
        CameraFeed.show(qr("otpauth://totp/Shop:ann@shop?secret=JBSWY3DP&issuer=Shop"))
        app.settleUntil { app.activity().getString(R.string.pair_invalid_qr_code) in app.texts() }
        assertFalse(app.activity().isFinishing)
        assertTrue(app.texts().toString(), app.activity().getString(R.string.pair_invalid_qr_code) in app.texts())
        app.settle()
        app.settle()
        // A valid QR is stored and closes the scanner.
        CameraFeed.show(qr("otpauth://totp/Shop:ann@shop?secret=JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI&issuer=Shop"))
        app.settleUntil { app.activity().isFinishing }
        assertTrue(app.activity().isFinishing)

        // a restart in one test is a fresh launch of the app's screens over the same stored codes
        var codes = openCodes()
        app.settleUntil { app.texts().containsAll(listOf("Bank", "me@bank", "Shop", "ann@shop")) }
        // The RFC 6238 time step is the number of 30-second windows since the epoch.
        val step = System.currentTimeMillis() / 30_000
        val texts = app.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Bank", "me@bank", "Shop", "ann@shop")))
        val code = row(codes, "Bank").findViewById<TextView>(R.id.textTotpCode).text.toString()
        // The previous step is accepted too, because the code on screen may have been computed
        // just before a 30-second boundary passed.
        assertTrue(code, code == rfc6238(step) || code == rfc6238(step - 1))

        // Edit mode reveals each row's edit and delete buttons.
        shadowOf(codes.requireActivity()).clickMenuItem(R.id.action_totp_edit)
        app.settle()
        AppDriver.shown(row(codes, "Bank").findViewById(R.id.btnEditAccount)).performClick()
        app.follow()
        // Only the title changes; the null key keeps the existing secret.
        assertTrue(fill("My bank", "me@bank", null).isFinishing)

        codes = openCodes()
        app.settleUntil { "My bank" in app.texts() && "Bank" !in app.texts() }
        assertTrue(app.texts().toString(), "My bank" in app.texts() && "Bank" !in app.texts())
        shadowOf(codes.requireActivity()).clickMenuItem(R.id.action_totp_edit)
        app.settle()
        AppDriver.shown(row(codes, "Shop").findViewById(R.id.btnDelete)).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.settle()
        app.settle()
        // Reopening the tab shows what the store now holds.
        openCodes()
        app.settleUntil { "My bank" in app.texts() && "Shop" !in app.texts() }
        assertTrue(app.texts().toString(), "My bank" in app.texts() && "Shop" !in app.texts())
    }
}
