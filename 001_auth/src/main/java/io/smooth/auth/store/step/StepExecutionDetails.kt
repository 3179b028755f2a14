/*
 * Immutable record of one step run; result and resultClassName are nullable, unlike the input
 * fields.
 */
package io.smooth.auth.store.step

data class StepExecutionDetails<out InputData, out Result>(
    val id: Int,
    val workFlowName: String,
    val inputData: InputData,
    val inputDataClassName: String,
    val stepClass: Class<*>,
    val stepIndex: Int,
    val status: StepStatus,
    val result: Result?,
    val resultClassName: String?
)
