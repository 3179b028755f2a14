/*
 * In-memory, Int-keyed StepsStore that finds step execution details either by step class or by
 * workflow name plus step index, searching the first snapshot emitted by getAll().
 */
package io.smooth.auth

import io.smooth.auth.store.step.StepExecutionDetails
import io.smooth.auth.store.step.StepsStore
import io.smooth.store.memory.PerpetualInMemoryStore
import kotlinx.coroutines.flow.firstOrNull
import kotlin.reflect.KClass

class MyStepsStore : PerpetualInMemoryStore<Int, StepExecutionDetails<*, *>>(), StepsStore {
    override suspend fun getByStep(step: KClass<out Step<*, *, *>>): StepExecutionDetails<*, *>? {
        return getAll().firstOrNull()?.firstOrNull {
            // This is exact Java class equality, so a subclass of the requested step does not
            // match.
            it.stepClass == step.java
        }
    }

    override suspend fun getByFlowNameAndIndex(flowName: String, stepIndex: Int): StepExecutionDetails<*, *>? {
        return getAll().firstOrNull()?.firstOrNull {
            it.workFlowName == flowName && it.stepIndex == stepIndex
        }
    }

}
