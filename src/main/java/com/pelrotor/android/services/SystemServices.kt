/*
 * Context extensions that look up the telephony and window system services, already cast to their
 * types.
 */
package com.pelrotor.android.services

import android.content.Context
import android.telephony.TelephonyManager
import android.view.WindowManager

/**
 * The non-null cast throws if getSystemService returns null.
 */
fun Context.getTelephonyManager(): TelephonyManager =
    getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

fun Context.getWindowManager(): WindowManager =
    getSystemService(Context.WINDOW_SERVICE) as WindowManager
