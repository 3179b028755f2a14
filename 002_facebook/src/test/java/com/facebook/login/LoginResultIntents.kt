package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken

/** The result intent that FacebookActivity hands back for the login it was started with: a token, or an error. */
fun loginResultIntent(started: Intent, token: AccessToken?): Intent {
    val request = started.getBundleExtra("com.facebook.LoginFragment:Request")!!
        .getParcelable<LoginClient.Request>("request")!!
    val result = if (token != null) LoginClient.Result.createTokenResult(request, token)
    else LoginClient.Result.createErrorResult(request, "login failed", null)
    return Intent().putExtra("com.facebook.LoginFragment:Result", result)
}
