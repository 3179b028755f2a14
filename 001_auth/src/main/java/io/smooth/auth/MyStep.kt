package io.smooth.auth

import kotlinx.coroutines.flow.collect
import kotlin.reflect.KClass

/**
 * Takes String input and publishes the fixed result 1, ignoring the input values.
 */
class MyStep : Step<String, Int, MyStep>, InitializableStep {

    override fun flowStep(): KClass<MyStep> {
        return MyStep::class
    }

    override suspend fun init() {
        // Drain the input before publishing the result
        getInput().collect { }
        setResult(1)
    }
}
