/*
 * Holds one process-wide mutable ServiceHandle, null until something assigns delegate.
 */
package shared

import services.ServiceHandle

object SharedState {

    var delegate: ServiceHandle? = null
}
