package wifi

import android.net.wifi.WifiSsid
import com.google.gson.annotations.SerializedName

/**
 * Представление сырых данных одного Wi-Fi-сигнала
 * с основными полями, включая SSID, BSSID и уровень сигнала.
 */
data class RawWifi(
    // Название сети (SSID)
    @SerializedName("SSID")
    private var ssid: String? = null,

    // Дистанция до источника в сантиметрах
    @SerializedName("distanceCm")
    private val distanceCm: Int? = null,

    // Признак поддержки 802.11mc RTT
    @SerializedName("is80211McRTTResponder")
    private val is80211McRTTResponder: Boolean? = null,

    // Флаги сети
    @SerializedName("flags")
    private val flags: Int? = null,

    // Оценка качества сети
    @SerializedName("networkQosScore")
    private val networkQosScore: Int? = null,

    // Время обнаружения сигнала
    @SerializedName("seen")
    private val seen: Long? = null,

    // Временная метка блокировки
    @SerializedName("blackListTimestamp")
    private val blackListTimestamp: Int? = null,

    // Частота сигнала
    @SerializedName("frequency")
    private val frequency: Int? = null,

    // Неудачи при получении IP
    @SerializedName("numIpConfigFailures")
    private val numIpConfigFailures: Int? = null,

    // Кандидат на автоподключение
    @SerializedName("isAutoJoinCandidate")
    private val isAutoJoinCandidate: Int? = null,

    // Тип доступа к интернету
    @SerializedName("internetAccessType")
    private val internetAccessType: Int? = null,

    // SSID (альтернатива)
    @SerializedName("sSID")
    private var sSID: String? = null,

    // Уровень QoS
    @SerializedName("networkQosLevel")
    private val networkQosLevel: Int? = null,

    // Временная метка обнаружения
    @SerializedName("timestamp")
    private var timestamp: Long? = null,

    // Поддерживаемые режимы
    @SerializedName("capabilities")
    private val capabilities: String? = null,

    // Уровень сигнала
    @SerializedName("level")
    private val level: Int? = null,

    // Количество использований
    @SerializedName("numUsage")
    private val numUsage: Int? = null,

    // Станд. отклонение дистанции
    @SerializedName("distanceSdCm")
    private val distanceSdCm: Int? = null,

    // Объект SSID, не участвует в сериализации
    @Transient
    private val wifiSsid: WifiSsid? = null,

    // Имя оператора
    @SerializedName("operatorFriendlyName")
    private val operatorFriendlyName: String? = null,

    // Центральная частота 0
    @SerializedName("centerFreq0")
    private val centerFreq0: Int? = null,

    // Центральная частота 1
    @SerializedName("centerFreq1")
    private val centerFreq1: Int? = null,

    // Название места
    @SerializedName("venueName")
    private val venueName: String? = null,

    // BSSID
    @SerializedName("bSSID")
    private var bSSID: String? = null,

    // Сеть ненадёжная?
    @SerializedName("untrusted")
    private val untrusted: Boolean? = null,

    // Ширина канала
    @SerializedName("channelWidth")
    private val channelWidth: Int? = null,

    // Количество подключений
    @SerializedName("numConnection")
    private val numConnection: Int? = null,

    // Статус автоподключения
    @SerializedName("autoJoinStatus")
    private val autoJoinStatus: Int? = null

) {
    // Геттеры и сеттеры
    fun getBSSID(): String? = bSSID
    // Reads the field bound to JSON key "sSID", separate from "SSID"; Gson matches keys
    // case-sensitively, so the two can hold different values after parsing.
    fun getSSIDAlt(): String? = sSID
    // Reads the field bound to key "SSID"; it is the only field shown by toString().
    fun getSSID(): String? = ssid
    fun getTimestamp(): Long? = timestamp
    // Marked @Transient, so Gson neither writes nor reads it; after deserialization this stays
    // null unless the object was built with it directly.
    fun getWifiSsid(): WifiSsid? = wifiSsid

    // These setters exist because bSSID, sSID, ssid and timestamp are the only var fields; the
    // rest are fixed after construction.
    fun setBSSID(value: String?) {
        bSSID = value
    }

    fun setSSIDAlt(value: String?) {
        sSID = value
    }

    fun setSSID(value: String?) {
        ssid = value
    }

    // Null is accepted; data class equals() and hashCode() include this field, so changing it
    // changes equality with other instances.
    fun setTimestamp(value: Long?) {
        timestamp = value
    }

    // Overrides the generated data class toString(), so only the SSID appears in logs and every
    // other field, including BSSID, is left out.
    override fun toString(): String = "RawWifi(SSID=$ssid)"
}
