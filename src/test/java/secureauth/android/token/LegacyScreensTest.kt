package secureauth.android.token

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.branonor.authenticate.db.entities.PinConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import secureauth.android.token.ui.HelpDeskActivity
import secureauth.android.token.ui.PinActivity
import secureauth.android.token.ui.SettingActivity
import secureauth.android.token.util.PinStorage

@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {

    @Test
    fun olderAppsSettingsListItsRowsAndOpenPinAndHelpDesk() {
        AppDriver()
        PinStorage.savePin(ApplicationProvider.getApplicationContext(), "1234")
        PinStorage.savePinConfig(ApplicationProvider.getApplicationContext(), PinConfig(true, 3, 30, 4).serialize())
        val settings = Robolectric.buildActivity(SettingActivity::class.java,
            Intent().putExtra("help_desk_email", "help@example.com")).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.list_setting)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as android.widget.TextView).text.toString() }
        assertEquals(listOf(settings.getString(R.string.settings_change_pin), settings.getString(R.string.help_desk_title),
            settings.getString(R.string.settings_send_feedback)), rows)

        list.getChildAt(1).performClick()
        val helpDesk = shadowOf(settings).nextStartedActivity
        assertEquals(HelpDeskActivity::class.java.name, helpDesk.component!!.className)
        Robolectric.buildActivity(HelpDeskActivity::class.java, helpDesk).setup()

        list.getChildAt(0).performClick()
        val pin = shadowOf(settings).nextStartedActivity
        assertEquals(PinActivity::class.java.name, pin.component!!.className)
        val pinScreen = Robolectric.buildActivity(PinActivity::class.java, pin).setup().get()
        assertEquals(1, pinScreen.supportFragmentManager.fragments.size)
    }
}
