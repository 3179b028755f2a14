/*
 * Declares what the Application must supply for auth startup: the supported providers and linking
 * entries are required, while the use-case executor class and constraint list have defaults.
 */
package io.smooth.auth.android.starter

import io.smooth.auth.android.AuthLinking
import io.smooth.auth.provider.AuthProvider
import io.smooth.constraint.Constraint
import io.smooth.session.android.def.DefaultSession
import io.smooth.use_cases.android.WorkManagerUseCaseExecutor
import io.smooth.use_cases.executor.UseCaseExecutor
import kotlin.reflect.KClass

interface AuthServiceConfig {
    fun supportedProviders(): Set<AuthProvider<Int, DefaultSession, *, *>>

    /**
     * Only the class is returned, not an instance, and AuthServiceInitializer hands it to
     * AndroidAuthService.init.
     */
    fun useCaseExecutorClass(): KClass<out UseCaseExecutor<*>> = WorkManagerUseCaseExecutor::class

    fun constraints(): List<Constraint<*>> = mutableListOf()

    fun authLinkingList(): List<AuthLinking<*>>
}
