/*
 * Describes one step of a named workflow as a function that picks a step class from its input, and
 * links steps into a forward chain through next.
 */
package io.smooth.auth

import kotlin.reflect.KClass

data class StepDefinition<InputData, Result, FS : Step<InputData, Result, FS>>(
	val workFlowName : String,
	val stepIndex : Int,
	val inputDataClassName : String,
	val resultClassName : String,
	val step : (InputData) -> KClass<FS>
) {
	var nextStepDef : StepDefinition<Result, *, *>? = null

	/**
	 * Each call builds the next definition, one index higher, whose input type is this step's
	 * result. Calling next twice on one definition overwrites the earlier link.
	 */
	inline fun <reified NextResult : Any, FS : Step<Result, NextResult, FS>> next(noinline block: (Result) -> KClass<FS>): StepDefinition<Result, NextResult, FS> {
		return StepDefinition(
			workFlowName = workFlowName,
			stepIndex = stepIndex + 1,
			inputDataClassName = resultClassName,
			resultClassName = NextResult::class.qualifiedName!!,
			step = block
		)
			.also { nextStepDef = it }
	}
}
