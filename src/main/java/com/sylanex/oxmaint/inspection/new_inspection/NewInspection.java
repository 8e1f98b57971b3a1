package com.sylanex.oxmaint.inspection.new_inspection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * A new inspection (started from inspection.Dashboard): Step1 (vehicle, meter reading,
 * checklist), Step2 (the checklist's answers) and Step3 (result, signatures, report) in a
 * stepper. Completing Step3 generates the report, whose dialog closes this screen.
 */
public class NewInspection extends BaseActivity implements StepperLayout.StepperListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);
        setTitle(R.string.new_inspection);
        StepperLayout stepperLayout = findViewById(R.id.stepperLayout);
        stepperLayout.setAdapter(new StepperAdapter(getSupportFragmentManager(), this));
        stepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {
        // Step3 has started the report; its dialog finishes this screen.
    }

    @Override
    public void onError(VerificationError verificationError) {
        // each step shows its own message
    }

    static class StepperAdapter extends AbstractFragmentStepAdapter {

        StepperAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public Step createStep(int position) {
            switch (position) {
                case 0:
                    return new Step1();
                case 1:
                    return new Step2();
                default:
                    return new Step3();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
