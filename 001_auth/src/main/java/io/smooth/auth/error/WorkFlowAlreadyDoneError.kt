/*
 * Throwable for an already-done work flow; the message embeds its name.
 */
package io.smooth.auth.error

import io.smooth.auth.WorkFlow

class WorkFlowAlreadyDoneError(
    val workFlow: WorkFlow<*, *>
) : Throwable("Work flow (${workFlow.name}) already done")
