/*
 * An empty singleton that serves as the receiver for the app extension property.
 */
package app.core

object App
