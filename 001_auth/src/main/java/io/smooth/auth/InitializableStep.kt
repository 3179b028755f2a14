/*
 * Contract for steps that do their own work when init() is called.
 */
package io.smooth.auth

interface InitializableStep {
    suspend fun init()
}
