/*
 * Supplies the default ServerConfig: a true flag plus a fixed list of seven server base URLs, kept
 * private so callers receive them only through createDefaultConfig.
 */
package com.soldenix.common

import config.ServerConfig

object ServerEnvironments {

    private val serverUrls = listOf(
        "https://mfa.authvendor.example",
        "https://dev.shieldapp.example",
        "https://m2m.authvendor-net.example",
        "https://mfa.identityco.example",
        "https://mfa.identityco-dev.example",
        "https://eg.retailclient.authvendor.example/",
        "https://eg-dev.apac.authvendor-us.example/"
    )

    fun createDefaultConfig(): ServerConfig {
        return ServerConfig(true, serverUrls)
    }

}
