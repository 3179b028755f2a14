/*
 * Throwable for a work flow not running; the message embeds its name.
 */
package io.smooth.auth.error

import io.smooth.auth.WorkFlow

class WorkFlowNotRunningError(
    val workFlow: WorkFlow<*, *>
) : Throwable("Work flow (${workFlow.name}) is not running")
