/*
 * Runs one step class with the given input; WorkFlow is given an implementation.
 */
package io.smooth.auth

import kotlin.reflect.KClass

interface StepsRunner {
	suspend fun <InputData, Result, S : Step<InputData, Result, S>> run(inputData: InputData, step: KClass<S>)
}
