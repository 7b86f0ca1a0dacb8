package secureauth.android.token

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.keys.callback.CompletionListener
import app.keys.callback.ReaderActivityListener
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import hid.sdk.MobileKeysManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.hid.DoorReaders
import stubs.hid.KeyService
import trigger.OpeningTriggerCallback

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoorKeysTest {
    private val keys = MobileKeysManager.INSTANCE

    /** Sets the endpoint up as the register screen does; returns the error it reported, if any. */
    private fun register(code: String): MobileKeysException? {
        var result: Result<Unit>? = null
        val listener = object : CompletionListener {
            override fun onError(exception: MobileKeysException) { result = Result.failure(exception) }
            override fun onComplete() { result = Result.success(Unit) }
        }
        keys.subscribeHIDEndpointSetupEvents(listener)
        keys.endpointSetup(code)
        shadowOf(Looper.getMainLooper()).idle()
        keys.unsubscribeHIDEndpointSetupEvents(listener)
        return result!!.exceptionOrNull() as MobileKeysException?
    }

    @Test
    fun emptyInvitationCodeIsRefused() {
        val before = keys.listMobileKeys.size
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, register("")?.errorCode)
        assertEquals(before, keys.listMobileKeys.size)
    }

    @Test
    fun registeredKeyIsListedAndOpensTheClosestReader() {
        assertEquals(null, register(KeyService.createInvitation("Acme", "Front door", "0042")))
        assertTrue(keys.isEndpointSetupCompleted)
        assertTrue(keys.listMobileKeys.any { it.label == "Front door" && it.cardNumber == "0042" })

        val results = mutableListOf<Pair<String, OpeningStatus>>()
        val listener = object : ReaderActivityListener {
            override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) = Unit
            override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult?) {
                results += reader!!.name to openingResult!!.openingStatus
            }
        }
        keys.registerReaderConnections(Robolectric.buildActivity(Activity::class.java).setup().get())
        keys.subscribeHIDReaderActivityEvents(listener)
        val trigger = OpeningTriggerCallback {}
        keys.scanConfiguration.rootOpeningTrigger.addAll(listOf(trigger))
        keys.startScanning()
        DoorReaders.inRange("Lobby", -70)
        DoorReaders.inRange("Office", -40)

        assertTrue(trigger.isStarted && trigger.isEnabled && trigger.shouldOpen())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Office" to OpeningStatus.SUCCESS), results)

        keys.stopScanning()
        keys.unsubscribeHIDReaderActivityEvents(listener)
        keys.unregisterReaderConnections()
    }
}
