/*
 * Part of the stand-in for the app's backend server (see BackendStandIn.java and stubs/backend/README.md).
 */
package backend.standin;

/** A request the stand-in refuses; it is answered with this status and the error envelope {"code","message"}. */
final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
