/*
 * In-memory, Int-keyed WorkFlowStore that looks up workflow executions by workflow name.
 */
package io.smooth.auth

import io.smooth.auth.store.WorkFlowExecution
import io.smooth.auth.store.WorkFlowStore
import io.smooth.store.memory.PerpetualInMemoryStore
import kotlinx.coroutines.flow.firstOrNull

class MyFlowStore : PerpetualInMemoryStore<Int, WorkFlowExecution>(), WorkFlowStore {
    override suspend fun getByWorkFlowName(workFlowName: String): WorkFlowExecution? {
        // Only the first snapshot emitted by getAll() is searched, and the result is null if
        // nothing is emitted or no name matches.
        return getAll().firstOrNull()?.firstOrNull {
            it.workFlowName == workFlowName
        }
    }
}
