/*
 * Self-typed step contract in which getInput and setResult delegate to the WorkFlowService
 * singleton, identifying the calling step by the class that flowStep() returns.
 */
package io.smooth.auth

import io.smooth.auth.store.step.StepExecutionDetails
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

interface Step<InputData : Any?, Result : Any?, FS : Step<InputData, Result, FS>>  {

    suspend fun getInput(): Flow<InputData?> {
        return WorkFlowService.getInstance().getInput(flowStep())
    }

    suspend fun setResult(result: Result): StepExecutionDetails<InputData, Result> {
        return WorkFlowService.getInstance().setResult(flowStep(), result)
    }

    /**
     * Must return the implementing class itself, since it is the key that both default methods
     * pass on.
     */
    fun flowStep(): KClass<FS>
}
