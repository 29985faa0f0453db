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
        private final List<String> mErrors;

        public ValidationException(String message, List<String> errors) {
            super(message + ": " + errors);
            mErrors = errors;
        }

        public List<String> getErrors() {
            return mErrors;
        }
    }
}
