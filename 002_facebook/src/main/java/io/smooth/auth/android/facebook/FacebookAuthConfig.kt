/*
 * Holds the list of Facebook permissions that login requests.
 */
package io.smooth.auth.android.facebook

class FacebookAuthConfig(val permissions: List<String>)
