/*
 * Store of work flow executions keyed by Int, adding a nullable lookup by name.
 */
package io.smooth.auth.store

import io.smooth.store.Store

interface WorkFlowStore : Store<Int, WorkFlowExecution> {
    suspend fun getByWorkFlowName(workFlowName: String): WorkFlowExecution?
}
