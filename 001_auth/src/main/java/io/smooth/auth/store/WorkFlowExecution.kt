/*
 * Immutable record of one work flow run: identity, version, status, last step index.
 */
package io.smooth.auth.store

data class WorkFlowExecution(
    val id: Int,
    val workFlowName: String,
    val workFlowVersion: Int,
    val workFlowStatus: WorkFlowStatus,
    val lastExecutedStepIndex: Int,
)
