/*
 * Builds the NavDirections for the URL-input-to-web-view action, carrying the URL under the "url"
 * key that PairWebViewFragment reads.
 */
package com.soldenix.common.ui.pair

import android.os.Bundle
import androidx.navigation.NavDirections
import secureauth.android.token.R

/**
 * The private constructor leaves the companion factory as the only way to create directions.
 */
class UrlInputDirections private constructor() {

    companion object {
        fun toWebViewAction(url: String): NavDirections = ActionUrlInputToWebview(url)
    }

    private class ActionUrlInputToWebview(
        private val url: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_url_input_to_webview

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("url", url)
                return result
            }

        /**
         * Equality and hashCode depend only on the URL, so two actions for the same URL are
         * interchangeable.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionUrlInputToWebview) return false
            if (url != other.url) return false
            return true
        }

        override fun hashCode(): Int {
            return url.hashCode()
        }

        override fun toString(): String {
            return "ActionUrlInputToWebview(url=$url)"
        }
    }
}
