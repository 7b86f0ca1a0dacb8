/*
 * Builds the log list shown in a UI: one header entry with build, account, device, policy and
 * server details, followed by entries read from the log data source. reloadLogs rebuilds the whole
 * list on the IO dispatcher and publishes it through a state flow. Loading flags go out through
 * two channels. exportLogsText joins the current list into text, and saveLogsToFile writes text to
 * a timestamped file and returns a shareable content URI, or null.
 */
package com.soldenix.common.ui.internallogger

import app.account.SdkFacade
import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import app.util.TextFileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import app.log.data.LogDataSource
import app.ui.logs.LogUiState

class LogListViewModel(
    private val application: Application,
    private val internalLogUseCase: LogDataSource,
) : ViewModel() {

    /**
     * Replaced wholesale on each reload, never appended to, so collectors always see a complete
     * list.
     */
    private val logsState: MutableStateFlow<List<LogUiState>> = MutableStateFlow(emptyList())

    // Public state flows for UI consumption
    val logs: StateFlow<List<LogUiState>> = logsState

    // Loading state for short background tasks
    private val loadingChannel: Channel<Boolean> = Channel()
    /**
     * The channel has no buffer, and receiveAsFlow hands each value to only one collector, so a
     * flag is consumed once rather than replayed.
     */
    val loadingFlow = loadingChannel.receiveAsFlow()

    private val debugLoadingChannel: Channel<Boolean> = Channel()
    val debugLoadingFlow = debugLoadingChannel.receiveAsFlow()

    /**
     * Each send runs in its own coroutine, so the caller does not suspend even if nobody is
     * collecting yet.
     */
    private fun setLoadingState(loadingState: Boolean) {
        viewModelScope.launch {
            loadingChannel.send(loadingState)
        }
    }

    private fun setDebugLoadingState(loadingState: Boolean) {
        viewModelScope.launch {
            debugLoadingChannel.send(loadingState)
        }
    }

    private suspend fun buildDebugLogs(): List<LogUiState> {
        // Header entry with build, user, device, policy and server details
        val buildLogsText = with(StringBuilder()) {
            append("** DEBUG LOGS **\n")
            append("** Build: 1118 **\n")
            append("** Version: 25.1.21 **\n")
            append("** User: ")
            val account = SdkFacade.primaryAccount
            append("${account?.email ?: "-"} **\n\n")

            append("** Device: ${Build.MANUFACTURER} **\n")
            append("** Model: ${Build.MODEL} **\n")
            append("** SysVer: ${Build.VERSION.RELEASE} **\n")
            append("** SysName: Android **\n\n")

            append("** Combined Policies **\n\n")
            append(toPrettyJson(SdkFacade.getUserSettings()))
            append("\n\n** Servers (${SdkFacade.countAccounts()}) **\n\n")

            append(buildServerList())
            append("** Activity **\n")

            toString()
        }
        // The header is a single entry with id 0, placed ahead of the stored entries.
        return listOf(LogUiState(0, buildLogsText))
    }

    /**
     * Flattens JSON by plain text replacement, which also applies inside string values. For
     * example, {"a":1,"b":"x"} becomes "a: 1" and "b: x" on separate lines.
     */
    private fun <T> toPrettyJson(any: T): String =
        Gson().toJson(any).replace(",", "\n")
            .replace("{", "")
            .replace(":", ": ")
            .replace("}", "")
            .replace("\"", "")

    private suspend fun buildServerList(): String {
        var serverList = ""
        for (account in SdkFacade.loadAllAccounts()) {
            serverList += "Server:\n${toPrettyJson(account)}\n\n"
        }
        return serverList
    }

    /**
     * Reads a snapshot of logs.value, so entries published during the export are not included.
     */
    suspend fun exportLogsText(): String = withContext(Dispatchers.IO) {
        setLoadingState(true)
        setDebugLoadingState(true)
        var text = ""
        for (line in logs.value) {
            text += "${line.log}\n"
        }
        setLoadingState(false)
        setDebugLoadingState(false)
        text
    }

    /**
     * Skips the reload when the source has no entries, which leaves the current list, header
     * included, untouched.
     */
    fun checkAndRefreshLogs() {
        viewModelScope.launch {
            val count = internalLogUseCase.getCount()
            if (count > 0) {
                reloadLogs()
            }
        }
    }

    /**
     * The millisecond field keeps names distinct for saves made within the same second.
     */
    fun createLogFileName(): String {
        return "logs_file_" + SimpleDateFormat(
            "yyyyMMdd_HHmmss_SSS",
            Locale.getDefault()
        ).format(Date()) + ".txt"
    }

    /**
     * getUriForFile throws if the provider authority or path is not configured, and the catch
     * turns that into null, like a failed write.
     */
    suspend fun saveLogsToFile(logs: String): Uri? {
        return try {
            val textFileWriter = TextFileWriter(
                fileName = createLogFileName(),
                directory = application.getExternalFilesDir("logs")?.absolutePath
            )
            val file = textFileWriter.writeText(logs, application)
            if (file != null) {
                val uri = FileProvider.getUriForFile(
                    application,
                    "${application.packageName}.fileprovider",
                    file
                )
                return uri
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun reloadLogs() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoadingState(true)
            // Each stored entry becomes "time - message", and the header is rebuilt on every
            // reload.
            logsState.value = buildDebugLogs() + internalLogUseCase.getLogs().map {
                LogUiState(it.id, "${it.time} - ${it.message}")
            }
            setLoadingState(false)
        }
    }
}
