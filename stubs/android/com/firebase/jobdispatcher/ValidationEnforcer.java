/*
 * Stand-in for firebase-jobdispatcher's validation (not served): the unchecked exception that
 * building an invalid job throws.
 */
package com.firebase.jobdispatcher;

import java.util.List;

public final class ValidationEnforcer {

    private ValidationEnforcer() {
    }

    public static final class ValidationException extends RuntimeException {
        /**
         * Errors go only into the message; the library's exception also offers getErrors.
         */
        public ValidationException(String message, List<String> errors) {
            super(message + ": " + errors);
        }
    }
}
