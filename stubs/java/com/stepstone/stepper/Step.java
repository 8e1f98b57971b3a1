package com.stepstone.stepper;

/**
 * Stand-in for the material-stepper library's Step (com.stepstone.stepper, not served by the
 * registry): a page of a StepperLayout. verifyStep() returns null to let the stepper move on,
 * or the error that keeps it on this step (passed to onError).
 */
public interface Step {

    VerificationError verifyStep();

    /** Called when the step becomes the current one. */
    void onSelected();

    void onError(VerificationError error);
}
