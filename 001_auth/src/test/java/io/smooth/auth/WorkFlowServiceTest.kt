/*
 * Tests WorkFlowService against the in-memory flow and step stores. The cases are a two-step flow
 * running to DONE and handing on its first result, terminate on running and done flows, restarts
 * after terminate, after DONE and after a version change, and exact store lookups. RecordingStep
 * adds every input it gets to a shared companion list, so a test can see how often, and with what,
 * the first step ran. Each test gets fresh stores as instance fields, and setUp rebinds the
 * service to them and clears the list, which would otherwise outlive the test instance.
 */
package io.smooth.auth

import io.smooth.auth.error.WorkFlowAlreadyDoneError
import io.smooth.auth.store.WorkFlowStatus
import io.smooth.auth.store.step.StepStatus
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import kotlin.reflect.KClass

/** Records its input; sets the input's length as result, except for "wait", which never finishes. */
class RecordingStep : Step<String, Int, RecordingStep>, InitializableStep {
    /**
     * Kept in the companion because MyStepsRunner creates a new RecordingStep for every run.
     */
    companion object { val inputs = mutableListOf<String?>() }

    override fun flowStep(): KClass<RecordingStep> = RecordingStep::class

    override suspend fun init() {
        getInput().collect { inputs += it }
        // Example: input "go" sets result 2. Input "wait" sets no result, so the step never
        // finishes and the flow stays EXECUTING.
        if (inputs.last() != "wait") setResult(inputs.last()!!.length)
    }
}

class WorkFlowServiceTest {
    private val flowStore = MyFlowStore()
    /**
     * JUnit makes a new test instance per test, so every test starts with empty stores.
     */
    private val stepsStore = MyStepsStore()

    @Before
    fun setUp() {
        WorkFlowService.init(flowStore, stepsStore)
        RecordingStep.inputs.clear()
    }

    /**
     * Every call uses the name "recording", so later runs find the execution stored by earlier
     * ones. Version lets a test present a changed flow.
     */
    private fun recordingFlow(version: Int = 1) =
        WorkFlow<String, Int>(2, "recording", version, "kotlin.String", "kotlin.Int", MyStepsRunner())
            .apply { first { RecordingStep::class }.next { MySecondStep::class } }

    private fun exampleFlow() =
        WorkFlow<String, Int>(1, "example", 1, "kotlin.String", "kotlin.Int", MyStepsRunner())
            .apply { first { MyStep::class }.next { MySecondStep::class } }

    /**
     * Throws NullPointerException when no execution is stored under the name.
     */
    private fun status(name: String) = runBlocking { flowStore.getByWorkFlowName(name)!!.workFlowStatus }

    @Test
    fun twoStepFlowRunsToDoneAndHandsTheFirstResultOn() = runBlocking {

        WorkFlowService.getInstance().runWorkFlow(exampleFlow(), "hello")

        assertEquals(WorkFlowStatus.DONE, status("example"))
        // Index 1 is the second of the two steps, so indexes count from zero.
        assertEquals(1, flowStore.getByWorkFlowName("example")!!.lastExecutedStepIndex)
        val second = stepsStore.getByStep(MySecondStep::class)!!
        // MyStep's result for "hello" became MySecondStep's input, and "wee2" is what MySecondStep
        // produced.
        assertEquals(1, second.inputData)
        assertEquals(StepStatus.DONE, second.status)
        assertEquals("wee2", second.result)
    }

    @Test
    fun terminateStopsARunningFlowAndRefusesADoneOne() = runBlocking {
        val service = WorkFlowService.getInstance()
        // No result is set for "wait", so runWorkFlow returns with the flow still EXECUTING.
        service.runWorkFlow(recordingFlow(), "wait")
        assertEquals(WorkFlowStatus.EXECUTING, status("recording"))

        service.terminateFlow(recordingFlow())
        assertEquals(WorkFlowStatus.TERMINATED, status("recording"))

        // The terminated flow is reset, and "go" lets it finish as DONE.
        service.runWorkFlow(recordingFlow(), "go")
        try {
            service.terminateFlow(recordingFlow())
            throw AssertionError("a DONE flow was terminated")
        } catch (expected: WorkFlowAlreadyDoneError) {
            assertEquals(WorkFlowStatus.DONE, status("recording"))
        }
    }

    @Test
    fun aTerminatedDoneOrChangedFlowIsResetAndRunsFromTheFirstStep() = runBlocking {
        val service = WorkFlowService.getInstance()
        service.runWorkFlow(recordingFlow(), "wait")
        service.terminateFlow(recordingFlow())

        service.runWorkFlow(recordingFlow(), "after terminate")
        service.runWorkFlow(recordingFlow(), "after done")
        service.runWorkFlow(recordingFlow(version = 2), "new version")

        // All four inputs are recorded in order, so a terminated flow, a DONE flow and a version
        // change each restarted at RecordingStep.
        assertEquals(listOf("wait", "after terminate", "after done", "new version"), RecordingStep.inputs)
        val execution = flowStore.getByWorkFlowName("recording")!!
        assertEquals(WorkFlowStatus.DONE, execution.workFlowStatus)
        assertEquals(2, execution.workFlowVersion)
        // The last run's result, 11 for "new version", reached the second step.
        assertEquals("new version".length, stepsStore.getByStep(MySecondStep::class)!!.inputData)
    }

    @Test
    fun storesMatchExactlyAndSetResultNeedsARecord() = runBlocking {
        try {
            // setResult throws IllegalArgumentException when no record exists yet for the step.
            MyStep().setResult(1)
            throw AssertionError("setResult without a record passed")
        } catch (expected: IllegalArgumentException) {
        }
        WorkFlowService.getInstance().runWorkFlow(exampleFlow(), "hello")

        assertEquals(1, stepsStore.getByFlowNameAndIndex("example", 1)!!.stepIndex)
        // Lookups need both the name and the index to match, and index 0 has no record after the
        // run.
        assertNull(stepsStore.getByFlowNameAndIndex("example", 0))
        assertNull(stepsStore.getByFlowNameAndIndex("other", 1))
        // No MyStep record is found once the flow has finished.
        assertNull(stepsStore.getByStep(MyStep::class))
        assertNull(flowStore.getByWorkFlowName("other"))
    }
}
