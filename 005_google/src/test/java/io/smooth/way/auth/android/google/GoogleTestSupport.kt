package io.smooth.way.auth.android.google

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.smooth.way.auth.android.HasActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The app's manifest gives this meta-data in a real app; Robolectric merges no library manifest. */
class GmsTestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!.metaData =
            Bundle().apply { putInt("com.google.android.gms.version", 12451000) }
    }
}

/** Stands in for a device with Google Play services. */
@Implements(GoogleApiAvailability::class)
class PlayServicesOnDevice {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

/** Stands in for an account that an earlier sign-in left on the device. */
@Implements(GoogleSignIn::class)
class CachedSignIn {
    companion object {
        var account: GoogleSignInAccount? = null

        @JvmStatic
        @Implementation
        fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account
    }
}

/** An app's activity: it hands every activity result to the providers. */
class HostActivity : FragmentActivity(), HasActivityResult {
    private val results = MutableSharedFlow<HasActivityResult.ActivityResultData>(extraBufferCapacity = 8)

    override fun listenToActivityResult(): Flow<HasActivityResult.ActivityResultData> = results

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        results.tryEmit(HasActivityResult.ActivityResultData(requestCode, resultCode, data ?: Intent()))
    }
}
