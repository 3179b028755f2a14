/*
 * Step that takes Int input and produces a String; init waits for its input flow to finish, then
 * publishes a fixed result.
 */
package io.smooth.auth

import kotlinx.coroutines.flow.collect
import kotlin.reflect.KClass

class MySecondStep : Step<Int, String, MySecondStep>, InitializableStep {
    override fun flowStep(): KClass<MySecondStep> {
        return MySecondStep::class
    }

    override suspend fun init() {
        // Drain the input before publishing the result
        getInput().collect { }
        setResult("wee2")
    }
}
