/*
 * Binds in-memory flow and step stores to WorkFlowService, builds a two-step flow and runs it on
 * the first argument. It prints the stored records, then calls terminate, which fails because the
 * flow is already DONE. A second run starts the flow again from its first step.
 */
package io.smooth.auth

import io.smooth.auth.error.WorkFlowAlreadyDoneError
import kotlinx.coroutines.runBlocking

/**
 * Runs a two-step flow with the first argument as its input, then shows terminate and a second run.
 */
fun main(args: Array<String>) = runBlocking {
    val flowStore = MyFlowStore()
    val stepsStore = MyStepsStore()
    // Binds the service to these stores before getInstance is called.
    WorkFlowService.init(flowStore, stepsStore)
    val workFlow = WorkFlow<String, Int>(1, "example", 1, "kotlin.String", "kotlin.Int", MyStepsRunner())
    workFlow.first { MyStep::class }.next { MySecondStep::class }
    val service = WorkFlowService.getInstance()
    val input = args.firstOrNull() ?: "input"

    service.runWorkFlow(workFlow, input)
    println("flow run with \"$input\": ${flowStore.getByWorkFlowName(workFlow.name)}")
    println("last step: ${stepsStore.getByStep(MySecondStep::class)}")
    try {
        // The first run leaves the flow DONE, so this throws WorkFlowAlreadyDoneError, as the
        // tests assert.
        service.terminateFlow(workFlow)
    } catch (e: WorkFlowAlreadyDoneError) {
        println("terminate: ${e.message}")
    }
    // A DONE flow is reset and runs again from its first step.
    service.runWorkFlow(workFlow, input)
    println("second run: ${flowStore.getByWorkFlowName(workFlow.name)}")
}
