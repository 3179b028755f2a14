/*
 * Drives a workflow through its steps one at a time and stores progress so that a later run can
 * resume. runWorkFlow remembers the flow in memory, loads or resets its stored execution, and
 * chooses the step index to start from. runWorkFlowBasedOnStepIndex reads the previous step's
 * stored result and asks that step's next definition which step class runs next, or marks the flow
 * DONE when there is none. runStep saves an EXECUTING step record and hands the step to the flow's
 * stepsRunner, which reports back through setResult to continue at the following index. init must
 * be called before getInstance.
 */
package io.smooth.auth

import io.smooth.auth.store.WorkFlowExecution
import io.smooth.auth.store.WorkFlowStatus
import io.smooth.auth.store.WorkFlowStore
import io.smooth.auth.store.step.StepExecutionDetails
import io.smooth.auth.store.step.StepStatus
import io.smooth.auth.store.step.StepsStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlin.reflect.KClass

class WorkFlowService(private val workFlowStore: WorkFlowStore, private val stepsStore: StepsStore) {

    companion object {
        private var instance: WorkFlowService? = null

        /**
         * Calling init again replaces the shared instance, and with it the in-memory map of
         * running flows.
         */
        fun init(store: WorkFlowStore, stepsStore: StepsStore) {
            instance = WorkFlowService(store, stepsStore)
        }


        fun getInstance(): WorkFlowService {
            // Throws NullPointerException if init has not been called.
            return instance!!
        }
    }

    private val workFlowCoordinator = WorkFlowCoordinator(workFlowStore)
    private val stepsCoordinator = StepsCoordinator(stepsStore)
    /**
     * Keyed by workflow name, so a flow with the same name replaces an earlier one. setResult
     * looks flows up here, so only flows started by runWorkFlow on this instance can continue.
     */
    private val runningFlows = mutableMapOf<String, WorkFlow<*, *>>()

    suspend fun <InputData : Any, Result, WF : WorkFlow<InputData, Result>> terminateFlow(workFlow: WF) {
        workFlowCoordinator.terminateFlow(workFlow = workFlow)
    }

    suspend fun <InputData, Result, WF : WorkFlow<InputData, Result>> runWorkFlow(
        workFlow: WF,
        inputData: InputData
    ) {
        runningFlows[workFlow.name] = workFlow

        val workFlowExecution = workFlowCoordinator.getExecutionDetails(workFlow = workFlow)
        if (workFlowExecution == null) {
            workFlowCoordinator.createOrResetWorkFlowExecution(workFlow = workFlow)
            runWorkFlowBasedOnStepIndex(workFlow, inputData as Any, 0)
        } else {
            var execution: WorkFlowExecution = workFlowExecution
            // A finished or outdated execution is reset before resuming from its last executed step
            if (workFlowExecution.workFlowStatus == WorkFlowStatus.TERMINATED ||
                workFlowExecution.workFlowStatus == WorkFlowStatus.DONE ||
                workFlowExecution.workFlowVersion != workFlow.version
            ) {
                execution = workFlowCoordinator.createOrResetWorkFlowExecution(workFlow = workFlow)
            }
            // For example, a stored lastExecutedStepIndex of 2 resumes at index 3, and which step
            // runs there is chosen from step 2's stored result.
            runWorkFlowBasedOnStepIndex(
                workFlow,
                inputData as Any,
                execution.lastExecutedStepIndex + 1
            )
        }
    }

    // Runs the step following the previous step's result, or the first step when nothing ran before
    private suspend fun runWorkFlowBasedOnStepIndex(
        workFlow: WorkFlow<*, *>,
        inputData: Any?,
        runStepWithIndex: Int
    ) {
        val prevStepExecution = stepsCoordinator.getExecutionDetails(
            workFlowName = workFlow.name,
            stepIndex = runStepWithIndex - 1
        )
        if (prevStepExecution != null) {
            // The definition is resolved from the chain that starts at firstStepDef, because the
            // stored record holds the previous result but not the choice of what follows it.
            val prevStepDef = stepsCoordinator.getStepDef(
                targetStepIndex = runStepWithIndex - 1,
                stepDef = workFlow.firstStepDef
            )
            val prevStepResult = prevStepExecution.result as Any

            // This is null when there is no next definition or when its step lambda returns no
            // class for this result. Either case ends the flow below.
            val nextStep = (prevStepDef as StepDefinition<Any, Any, *>).nextStepDef?.step?.invoke(prevStepResult)

            if (nextStep != null) {
                // lastExecutedStep records the previous index, not the index that is about to run.
                workFlowCoordinator.changeWorkFlowStatus(
                    workFlow = workFlow,
                    newStatus = WorkFlowStatus.EXECUTING,
                    lastExecutedStep = runStepWithIndex - 1
                )
                runStep(workFlow, prevStepResult, runStepWithIndex, nextStep)
            } else {
                workFlowCoordinator.changeWorkFlowStatus(
                    workFlow = workFlow,
                    newStatus = WorkFlowStatus.DONE,
                    lastExecutedStep = runStepWithIndex - 1
                )
            }
        } else {
            workFlowCoordinator.changeWorkFlowStatus(
                workFlow = workFlow,
                newStatus = WorkFlowStatus.EXECUTING,
                lastExecutedStep = -1
            )
            // On this path the input must be non-null. setResult passes null, so it depends on the
            // previous step's record being found.
            runStep(
                workFlow,
                inputData!!,
                0,
                (workFlow.firstStepDef as StepDefinition<Any, *, *>).step.invoke(inputData)
            )
        }
    }

    private suspend fun runStep(
        workFlow: WorkFlow<*, *>,
        inputData: Any,
        stepIndex: Int,
        step: KClass<out Step<*, *, *>>,
    ) {
        // The record is saved before the runner starts so that setResult can later find it by step
        // class. qualifiedName!! throws for anonymous or local input classes.
        val stepExecutionDetails: StepExecutionDetails<*, *> = StepExecutionDetails(
            id = -1,
            workFlowName = workFlow.name,
            inputData = inputData,
            inputDataClassName = inputData::class.qualifiedName!!,
            stepClass = step.java,
            stepIndex = stepIndex,
            status = StepStatus.EXECUTING,
            result = null,
            resultClassName = null
        )
        stepsCoordinator.saveStepExecution(stepExecutionDetails)
        // The cast to KClass<Nothing> lets the untyped step class satisfy the runner's generic
        // signature.
        workFlow.stepsRunner.run<Any, Any, Nothing>(inputData, step as KClass<Nothing>)
    }

    internal suspend fun <InputData, Result, FS : Step<InputData, Result, FS>> setResult(
        step: KClass<FS>, result: Result
    ): StepExecutionDetails<InputData, Result> {
        val stepExecution = stepsCoordinator.setResult(step, result)
        val workFlow = runningFlows[stepExecution.workFlowName]!!
        // Continuing here chains the following step from within the result callback.
        runWorkFlowBasedOnStepIndex(workFlow, null, stepExecution.stepIndex + 1)
        return stepExecution
    }

    internal suspend fun <InputData, Result, FS : Step<InputData, Result, FS>> getInput(
        step: KClass<FS>
    ): Flow<InputData?> {
        // The flow emits one value, looked up when getInput is called, and emits null when no step
        // record is found.
        return flowOf(stepsCoordinator.getStep<InputData, Result, FS>(step)).map { it?.inputData as? InputData }
    }
}
