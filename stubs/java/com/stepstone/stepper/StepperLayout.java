package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * Stand-in for material-stepper's StepperLayout (not served by the registry): the steps of an
 * adapter in a pager the user cannot swipe, and one button below, "Next" or, on the last step,
 * "Complete". The button asks the current step's verifyStep(): an error stays on the step
 * (Step.onError and StepperListener.onError); null moves to the next step (onSelected), or on the
 * last step calls StepperListener.onCompleted.
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);
    }

    private final ViewPager pager;
    private final Button nextButton;
    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(context);
        nextButton.setId(View.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(nextButton, lp);
        nextButton.setOnClickListener(v -> onNext());
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        updateButton();
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return pager.getCurrentItem();
    }

    /** The Next/Complete button. */
    public Button getNextButton() {
        return nextButton;
    }

    private void onNext() {
        int position = pager.getCurrentItem();
        Step step = adapter.findStep(position);
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) listener.onError(error);
            return;
        }
        if (position == adapter.getCount() - 1) {
            if (listener != null) listener.onCompleted(nextButton);
            return;
        }
        pager.setCurrentItem(position + 1, false);
        updateButton();
        Step next = adapter.findStep(position + 1);
        if (next != null) next.onSelected();
    }

    private void updateButton() {
        boolean last = adapter != null && pager.getCurrentItem() == adapter.getCount() - 1;
        nextButton.setText(last ? "Complete" : "Next");
    }
}
