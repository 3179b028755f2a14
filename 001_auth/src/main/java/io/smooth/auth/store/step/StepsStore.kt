/*
 * Store of step records keyed by Int, also looked up by step class or by flow name and index.
 */
package io.smooth.auth.store.step

import io.smooth.auth.Step
import io.smooth.store.Store
import kotlin.reflect.KClass

interface StepsStore : Store<Int, StepExecutionDetails<*, *>> {
    suspend fun getByStep(step: KClass<out Step<*, *, *>>): StepExecutionDetails<*, *>?
    suspend fun getByFlowNameAndIndex(flowName: String, stepIndex: Int): StepExecutionDetails<*, *>?
}
