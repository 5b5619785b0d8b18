/*
 * Defines an unchecked exception for programming errors and collectLogs, which runs a block, logs
 * any Exception it throws and rethrows it unchanged. The log tag joins the caller's simple class
 * name and this exception's simple name.
 */
package com.cyvavel.caloriecounter.core.utils

import com.cyvavel.caloriecounter.core.utils.logging.Logger

class ProgrammerMistakeException : RuntimeException {
    
    constructor(message: String) : super(message)
    
    constructor(message: String?, cause: Throwable?) : super(message, cause)

    /** [code] is the caller's error code ([defaultCode] everywhere in the app); it is not kept. */
    constructor(message: String, code: Int) : super(message)
    
    companion object {
        const val defaultCode: Int = 0
        // The block's return value is discarded. Throwables that are not Exceptions, such as
        // Errors, pass through without being logged.
        fun collectLogs(caller: Any, context: String, test: () -> Any?) {
            try {
                test.invoke();
            } catch (throwable: Exception) {
                // A Class passed as caller, as from a static context, is named by itself rather
                // than as "Class". For example, Foo::class.java gives the tag
                // "Foo.ProgrammerMistakeException".
                if (caller is Class<*>) {
                    Logger.errorTagged(throwable, caller.simpleName + "." + ProgrammerMistakeException::class.java.simpleName, context);
                } else {
                    Logger.errorTagged(throwable, caller.javaClass.simpleName + "." + ProgrammerMistakeException::class.java.simpleName, context);
                }
                throw throwable
            }
        }
    }
}
