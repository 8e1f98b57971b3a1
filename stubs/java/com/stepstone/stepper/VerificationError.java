package com.stepstone.stepper;

/**
 * Stand-in for material-stepper's VerificationError (not served by the registry): why a step
 * refused to let the stepper move on.
 */
public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
