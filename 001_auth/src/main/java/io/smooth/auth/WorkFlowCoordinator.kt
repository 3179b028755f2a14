/*
 * Keeps the stored execution record of a WorkFlow in a WorkFlowStore, saving it under the
 * workflow's id and reading it back by the workflow's name. Each status change copies the current
 * WorkFlowExecution, writes the copy through saveWorkFlowExecutionDetails and hands it back.
 * createOrResetWorkFlowExecution writes a NEW record with step index -1, which terminateFlow and
 * the status changers then read from the store.
 */
package io.smooth.auth

import io.smooth.auth.error.WorkFlowAlreadyDoneError
import io.smooth.auth.store.WorkFlowExecution
import io.smooth.auth.store.WorkFlowStatus
import io.smooth.auth.store.WorkFlowStore
import io.smooth.store.Store.SaveDto

class WorkFlowCoordinator(
    private val workFlowStore: WorkFlowStore
) {

    internal suspend fun <InputData, Result, WF : WorkFlow<InputData, Result>> getExecutionDetails(
        workFlow: WF
    ): WorkFlowExecution? = workFlowStore.getByWorkFlowName(workFlow.name)

    internal suspend fun <InputData, Result, WF : WorkFlow<InputData, Result>> terminateFlow(
        workFlow: WF
    ) {
        // The !! throws a NullPointerException when no record is stored under this name, so an
        // execution must have been created first.
        val executionDetails = getExecutionDetails(workFlow)!!

        if (executionDetails.workFlowStatus == WorkFlowStatus.DONE) {
            throw WorkFlowAlreadyDoneError(workFlow)
        }

        // Terminating sets lastExecutedStepIndex back to -1, the same value a new execution starts
        // with.
        changeWorkFlowStatus(
            executionDetails = executionDetails,
            newStatus = WorkFlowStatus.TERMINATED,
            lastExecutedStep = -1,
        )
    }

    internal suspend fun changeWorkFlowStatus(
        executionDetails: WorkFlowExecution,
        newStatus: WorkFlowStatus,
        lastExecutedStep: Int? = null
    ): WorkFlowExecution {
        // A null lastExecutedStep keeps the stored index, while passing 3 records 3 along with the
        // new status.
        val newExecutionDetails = if (lastExecutedStep == null) executionDetails.copy(
            workFlowStatus = newStatus
        ) else executionDetails.copy(
            workFlowStatus = newStatus,
            lastExecutedStepIndex = lastExecutedStep
        )
        saveWorkFlowExecutionDetails(newExecutionDetails)
        return newExecutionDetails
    }

    internal suspend fun changeWorkFlowStatus(
        workFlow: WorkFlow<*, *>,
        newStatus: WorkFlowStatus,
        lastExecutedStep: Int? = null,
        workFlowVersion: Int = workFlow.version
    ): WorkFlowExecution? {
        // apply hands back the record as it was read, not the updated copy that was saved, so the
        // returned status is the old one; the result is null when nothing is stored.
        return getExecutionDetails(workFlow)?.apply {
            changeWorkFlowStatus(this, newStatus, lastExecutedStep)
        }
    }

    internal suspend fun saveWorkFlowExecutionDetails(executionDetails: WorkFlowExecution) {
        workFlowStore.save(
            SaveDto(
                key = executionDetails.id,
                data = executionDetails
            )
        )
    }

    internal suspend fun createOrResetWorkFlowExecution(workFlow: WorkFlow<*, *>): WorkFlowExecution {
        // The record takes its id from workFlow.id, so each save for the same workflow uses the
        // same key.
        return WorkFlowExecution(
            id = workFlow.id,
            workFlowName = workFlow.name,
            workFlowStatus = WorkFlowStatus.NEW,
            lastExecutedStepIndex = -1,
            workFlowVersion = workFlow.version
        ).also { newExecutionDetails ->
            saveWorkFlowExecutionDetails(
                newExecutionDetails
            )
        }
    }

}
