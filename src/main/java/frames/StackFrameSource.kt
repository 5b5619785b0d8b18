/*
 * Models a chain of frames, each pointing to its caller, ended by null.
 */
package frames

interface StackFrameSource {
    val callerFrame: StackFrameSource?
}
