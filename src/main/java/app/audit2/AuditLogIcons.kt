/*
 * Resolves the icon for an audit log entry. resolveAppIcon first matches the lowercased
 * application name, and if none matches it falls back to the applicationType, and for web_app also
 * to the log type. Credential provider entries in either path defer to workstationIconRes, which
 * picks a resource id from the workstation's operating system text.
 */
package app.audit2

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.res.DrawableIds
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import java.util.Locale

/**
 * Returns a drawable resource id, not a Drawable; a missing workstation or os gives the others
 * icon.
 */
fun AuditLogResponse.workstationIconRes(): Int {
    val workstation = this@workstationIconRes.workstation
    val os = workstation?.os ?: return DrawableIds.ic_cp_others
    // Windows is tested before macOS, case-insensitively and by substring: "Microsoft Windows 11"
    // gives the Windows icon, "macOS 14" the Mac icon, and "Ubuntu" falls to others.
    val icon =
        "windows".takeIf {
            os.contains(
                it,
                ignoreCase = true,
            )
        }?.let { DrawableIds.ic_cp_windows }
            ?: "macos".takeIf {
                os.contains(
                    it,
                    ignoreCase = true,
                )
            }?.let {
                DrawableIds.ic_cp_mac
            } ?: DrawableIds.ic_cp_others

    return icon
}

fun AuditLogResponse.resolveAppIcon(context: Context): Drawable? {
    // Locale.ROOT keeps lowercasing independent of the device locale, so a name like "SAML" or
    // "Zoom" still matches the lowercase keys below.
    val appName = application.lowercase(Locale.ROOT)
    when (appName) {
        "saml" -> return ContextCompat.getDrawable(context, DrawableIds.ic_saml)
        "support" -> return ContextCompat.getDrawable(context, DrawableIds.ic_call_center)
        "hid" -> {
            // Setup and access types get their own icons and any other type the door-access icon,
            // which is also requested again if getDrawable returns null.
            return applicationType?.let {
                when (it) {
                    "setup" -> ContextCompat.getDrawable(context, DrawableIds.ic_hid_setup)
                    "access" -> ContextCompat.getDrawable(context, DrawableIds.ic_hid_app_access)
                    else -> ContextCompat.getDrawable(context, DrawableIds.ic_hid_door_access)
                } ?: ContextCompat.getDrawable(context, DrawableIds.ic_hid_door_access)
            }
        }

        "wauna" -> return ContextCompat.getDrawable(context, DrawableIds.ic_wauna_vpn)
        "account management" -> return if (tfa!!.type == "Supervisor Audit") {
            // Only an exact, case-sensitive tfa type of "Supervisor Audit" selects the supervisor
            // log icon; every other account management entry uses the account management icon.
            ContextCompat.getDrawable(context, DrawableIds.ic_supervisor_log)
        } else {
            ContextCompat.getDrawable(context, DrawableIds.ic_account_management)
        }

        "confluence/jira clould" -> return ContextCompat.getDrawable(context, DrawableIds.ic_confluence)
        "jira" -> return ContextCompat.getDrawable(context, DrawableIds.ic_jira)
        "wordpress" -> return ContextCompat.getDrawable(context, DrawableIds.ic_wordpress)
        "azure" -> return ContextCompat.getDrawable(context, DrawableIds.ic_azure)
        "gmail" -> return ContextCompat.getDrawable(context, DrawableIds.ic_gmail)
        "remote" -> return ContextCompat.getDrawable(context, DrawableIds.ic_remote_desktop)
        "zendesk" -> return ContextCompat.getDrawable(context, DrawableIds.ic_zendesk)
        "credential provider" -> return ContextCompat.getDrawable(context, workstationIconRes())
        "supervisor audit" -> return ContextCompat.getDrawable(context, DrawableIds.ic_supervisor_log)
        "grafana" -> return ContextCompat.getDrawable(context, DrawableIds.ic_grafana)
        "github" -> return ContextCompat.getDrawable(context, DrawableIds.ic_github)
        "okta" -> return ContextCompat.getDrawable(context, DrawableIds.ic_okta)
        "acceptto dashboard" -> return ContextCompat.getDrawable(context, DrawableIds.ic_acceptto_dashboard)
        "office" -> return ContextCompat.getDrawable(context, DrawableIds.ic_office)
        "zoom" -> return ContextCompat.getDrawable(context, DrawableIds.ic_zoom)
        "radius" -> return ContextCompat.getDrawable(context, DrawableIds.ic_radius)
    }

    // Reached only when no application name above matched; a null applicationType goes to else and
    // gets the generic authentication icon, as does any unlisted type.
    return when (applicationType?.lowercase(Locale.ROOT)) {
        "span" -> ContextCompat.getDrawable(context, DrawableIds.ic_auth_log)
        "bpan" -> ContextCompat.getDrawable(context, DrawableIds.ic_auth_log)
        "pan" -> ContextCompat.getDrawable(context, DrawableIds.ic_auth_log)
        "pinfo" -> ContextCompat.getDrawable(context, DrawableIds.ic_pinfo_log)
        "pcode" -> ContextCompat.getDrawable(context, DrawableIds.ic_passcode_log)
        "migrated" -> ContextCompat.getDrawable(context, DrawableIds.ic_migrated)
        "qr_pair" -> ContextCompat.getDrawable(context, DrawableIds.ic_pair_qr)
        "url_pair" -> ContextCompat.getDrawable(context, DrawableIds.ic_pair_url)
        "web_app" -> {
            // Web app entries split on logType: continuous authentication and risk evaluation logs
            // share one icon, and everything else gets the generic one.
            val type = AuditLogType.from(logType)
            when {
                type == AuditLogType.CONTINUOUS_AUTHENTICATION || type == AuditLogType.RISK_EVAL_LOG ->
                    ContextCompat.getDrawable(context, DrawableIds.ic_cont_auth_log)
                else -> ContextCompat.getDrawable(context, DrawableIds.ic_generic_authentication)
            }
        }

        "credential_provider" -> ContextCompat.getDrawable(context, workstationIconRes())
        else -> ContextCompat.getDrawable(context, DrawableIds.ic_generic_authentication)
    }
}
