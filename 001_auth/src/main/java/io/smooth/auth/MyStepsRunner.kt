package io.smooth.auth

import kotlin.reflect.KClass

/**
 * Creates the given step class and runs it through its InitializableStep.init().
 */
class MyStepsRunner : StepsRunner {
    override suspend fun <InputData, Result, FS : Step<InputData, Result, FS>> run(inputData: InputData, step: KClass<FS>) {
        (step.java.getDeclaredConstructor().newInstance() as InitializableStep).init()
    }
}
