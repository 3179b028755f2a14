/*
 * Holds a workflow's identity and its runner, and starts its step chain. first builds the index-0
 * definition from the workflow's name and its declared input and result class names, then stores
 * it as firstStepDef, replacing any earlier one.
 */
package io.smooth.auth

import kotlin.reflect.KClass

class WorkFlow<InputData, Result>(
    internal val id: Int,
    internal val name: String,
    internal val version: Int,
    internal val inputClassName: String,
    internal val resultClassName: String,
    internal val stepsRunner: StepsRunner
) {
    var firstStepDef: StepDefinition<InputData, Result, *>? = null

    fun <FS : Step<InputData, Result, FS>> first(block: (InputData) -> KClass<FS>): StepDefinition<InputData, Result, FS> {
        return StepDefinition(
            workFlowName = name,
            stepIndex = 0,
            inputDataClassName = inputClassName,
            resultClassName = resultClassName,
            step = block
        )
            .apply { firstStepDef = this }
    }
}
