/*
 * Records step executions for workflows in a StepsStore and looks them up. createStepExecution
 * saves a step as EXECUTING. setResult later finds that record by step class, copies it with
 * status DONE and the result, and saves it again, so it needs an earlier createStepExecution for
 * the same class. getStepDef walks a definition chain to a given index.
 */
package io.smooth.auth

import io.smooth.auth.store.step.StepExecutionDetails
import io.smooth.auth.store.step.StepStatus
import io.smooth.auth.store.step.StepsStore
import io.smooth.store.Store.SaveDto
import kotlin.reflect.KClass

class StepsCoordinator(private val stepsStore: StepsStore) {
    internal suspend fun getExecutionDetails(
        workFlowName: String,
        stepIndex: Int
    ): StepExecutionDetails<*, *>? =
        stepsStore.getByFlowNameAndIndex(workFlowName, stepIndex)

    internal fun getStepDef(targetStepIndex: Int, stepDef: StepDefinition<*, *, *>?): StepDefinition<*, *, *>? {
        // Recurses along nextStepDef until the index matches. For example, target 2 starting from
        // index 0 visits 0, 1 and 2, and the result is null if the chain ends first.
        return if (stepDef != null && targetStepIndex != stepDef.stepIndex)
            getStepDef(targetStepIndex, stepDef.nextStepDef)
        else
            stepDef
    }

    internal suspend inline fun <InputData, Result, S : Step<InputData, Result, S>> createStepExecution(
        workFlowName: String,
        inputData: InputData,
        stepIndex: Int,
        stepClass: KClass<S>,
    ): StepExecutionDetails<*, *> {
        val stepExecution = StepExecutionDetails(
            id = -1,
            workFlowName = workFlowName,
            inputDataClassName = inputData!!::class.qualifiedName!!,
            inputData = inputData,
            stepClass = stepClass.java,
            stepIndex = stepIndex,
            status = StepStatus.EXECUTING,
            resultClassName = null,
            result = null
        )
        saveStepExecution(stepExecution)
        return stepExecution
    }

    internal suspend fun saveStepExecution(stepExecution: StepExecutionDetails<*, *>) {
        stepsStore.save(SaveDto(-1, stepExecution))
    }

    internal suspend fun <InputData, Result, FS : Step<InputData, Result, FS>> getStep(step: KClass<FS>): StepExecutionDetails<*, *>? =
        stepsStore.getByStep(step)

    @Suppress("UNCHECKED_CAST")
    internal suspend fun <InputData, Result, FS : Step<InputData, Result, FS>> setResult(
        step: KClass<FS>,
        result: Result,
    ): StepExecutionDetails<InputData, Result> {
        // Throws if nothing is stored for this class. The cast checks only the raw type, since the
        // generic arguments are erased.
        val stepExecution: StepExecutionDetails<InputData, Result> = getStep(step)
            as? StepExecutionDetails<InputData, Result>
            ?: throw IllegalArgumentException("Can't set result for a step that doesn't exists")
        return stepExecution
            .copy(
                status = StepStatus.DONE,
                result = result
            )
            .also { saveStepExecution(it) }
    }
}
