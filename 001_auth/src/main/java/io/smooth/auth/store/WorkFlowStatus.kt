/*
 * Lifecycle states a work flow execution record can hold.
 */
package io.smooth.auth.store

enum class WorkFlowStatus {
    NEW,
    EXECUTING,
    DONE,
    TERMINATED
}
