/*
 * Lets an activity publish its activity results as a flow for providers to collect.
 */
package io.smooth.way.auth.android

import android.content.Intent
import kotlinx.coroutines.flow.Flow

interface HasActivityResult {

    data class ActivityResultData(val requestCode: Int, val resultCode: Int, val data: Intent)

    fun listenToActivityResult(): Flow<ActivityResultData>
}
