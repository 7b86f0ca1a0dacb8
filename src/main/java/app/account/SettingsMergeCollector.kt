package app.account

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import io.reactivex.Single
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/** Merges SDK settings responses and emits the merged result downstream. */
class SettingsMergeCollector(
    private val downstream: FlowCollector<com.bravora.android.sdk.api.models.response.UserSettingsResponse>,
    private val pairsRef: Ref.ObjectRef<ArrayList<Pair<ItsMeAccount, Single<DataResult<UserSettingsResponse>>>>>,
) : FlowCollector<List<Array<Any?>>> {
    /**
     * Only the first array in the incoming list is read and any later arrays are ignored; an empty
     * list makes first() throw. The cast checks only the DataResult class, so the element type is
     * not verified here. pairsRef must hold at least as many pairs as the batch has entries, or
     * the index lookup below fails.
     */
    override suspend fun emit(value: List<Array<Any?>>) {
        // Take the first batch; each entry belongs to the account at the same index in pairsRef
        @Suppress("UNCHECKED_CAST")
        val batch = value.first().map { it as DataResult<UserSettingsResponse> }

        // 1) Update bound SDK UserSettings on each account (only where success)
        batch.forEachIndexed { index, result ->
            if (result.success) {
                // Entries are matched to accounts by position alone, so the order of pairsRef must
                // match the order of the batch; failed entries are skipped but still use up their
                // index.
                val itsme = pairsRef.element[index].first
                SdkFacade.updateUserSettings(itsme, result.data)
            }
        }

        // 2) Merge successful settings: flags are OR-ed, with secure storage forcing the passcode flags
        val successfulSettings = batch.filter { it.success }.map { it.data }
        // When every result failed, or the batch is empty, the merged value is a
        // default-constructed response, and it is still saved and emitted below.
        val mergedSettings = if (successfulSettings.isEmpty()) {
            UserSettingsResponse()
        } else {
            // Each boolean is true if any successful account has it set, so one permissive account
            // enables a feature for all. For example, with isEnableFido values false and true, the
            // merged value is true. An account with requireSecureStorage true turns on all four
            // passcode flags even when its own flags are false.
            UserSettingsResponse(
                isEnableApplications = successfulSettings.any { it.isEnableApplications },
                isEnableFido = successfulSettings.any { it.isEnableFido },
                isEnableTOTP = successfulSettings.any { it.isEnableTOTP },
                isEnableTrack = successfulSettings.any { it.isEnableTrack },
                isEnableHealth = successfulSettings.any { it.isEnableHealth },
                isEnableVault = successfulSettings.any { it.isEnableVault },
                isEnableQRScan = successfulSettings.any { it.isEnableQRScan },
                isEnablePolicy = successfulSettings.any { it.isEnablePolicy },
                isEnableSettings = successfulSettings.any { it.isEnableSettings },
                isEnableBLE = successfulSettings.any { it.isEnableBLE },
                isEnableHID = successfulSettings.any { it.isEnableHID },
                isEnableCustomFeature1 = successfulSettings.any { it.isEnableCustomFeature1 },
                isEnableCustomFeature2 = successfulSettings.any { it.isEnableCustomFeature2 },
                isEnableCustomFeature3 = successfulSettings.any { it.isEnableCustomFeature3 },
                isDashboardWorkstations = successfulSettings.any { it.isDashboardWorkstations },
                isDashboardWorkstationsAuto = successfulSettings.any { it.isDashboardWorkstationsAuto },

                showPasscodeMenu =
                    successfulSettings.any { it.showPasscodeMenu || it.requireSecureStorage },
                isPasscodeRequiredToMfa =
                    successfulSettings.any { it.isPasscodeRequiredToMfa || it.requireSecureStorage },
                isFidoRequiredToMfa = successfulSettings.any { it.isFidoRequiredToMfa },
                passcodeIgnoreIfSystemPin = successfulSettings.any { it.passcodeIgnoreIfSystemPin },
                isForceEightDigitPasscode =
                    successfulSettings.any { it.isForceEightDigitPasscode || it.requireSecureStorage },
                isEnableBasicMode = successfulSettings.any { it.isEnableBasicMode },
                isPasscodeRequiredToTotp =
                    successfulSettings.any { it.isPasscodeRequiredToTotp || it.requireSecureStorage },

                // Min mobileDashboardPollSeconds (null-safe)
                mobileDashboardPollSeconds =
                    successfulSettings.minByOrNull { it.mobileDashboardPollSeconds }?.mobileDashboardPollSeconds
                        ?: successfulSettings.last().mobileDashboardPollSeconds,

                isDebugMode = successfulSettings.any { it.isDebugMode },

                // Max logLevel
                logLevel = successfulSettings.maxOf { it.logLevel },

                mobileVdiHideLogout = successfulSettings.any { it.mobileVdiHideLogout },
                requireSecureStorage = successfulSettings.any { it.requireSecureStorage },

                // Foreground location priority: MANDATORY > WHEN_AVAILABLE > DISABLED
                mobileForegroundLocation = when {
                    // The checks run in order, so the strictest setting found wins. For example,
                    // DISABLED and WHEN_AVAILABLE give WHEN_AVAILABLE, and adding MANDATORY gives
                    // MANDATORY.
                    successfulSettings.any { it.mobileForegroundLocation == ForegroundLocation.MANDATORY } -> ForegroundLocation.MANDATORY
                    // The poll interval above takes the smallest value, so 30 and 10 give 10.
                    // Because the list is non-empty here, the elvis fallback to the last entry is
                    // used only when the selected entry's own value is null. logLevel takes the
                    // largest value.
                    successfulSettings.any { it.mobileForegroundLocation == ForegroundLocation.WHEN_AVAILABLE } -> ForegroundLocation.WHEN_AVAILABLE
                    else -> ForegroundLocation.DISABLED
                },

                deviceLockEnforcement = successfulSettings.any { it.deviceLockEnforcement },
                limitGeolocationAccuracy = successfulSettings.any { it.limitGeolocationAccuracy },
            )
        }

        // 3) Save the merged settings and emit downstream
        SdkFacade.saveUserSettings(mergedSettings)
        // Saving comes before emitting, so the merged settings have already been passed to
        // saveUserSettings by the time downstream receives them. This emit suspends until the
        // downstream collector has handled the value.
        downstream.emit(mergedSettings)
    }
}
