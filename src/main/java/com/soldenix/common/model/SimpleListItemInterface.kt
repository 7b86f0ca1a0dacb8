/*
 * A shared Parcelable type, so headers and Totp entries can be handled as one kind of list item.
 */
package com.soldenix.common.model

import android.os.Parcelable

interface SimpleListItemInterface: Parcelable
