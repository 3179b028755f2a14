package io.smooth.way.auth.error.support

/**
 * Reported when the device can't run the provider (for instance, no Google Play services).
 */
class ProviderNotSupportedError : Throwable("Auth provider is not supported on this device")
