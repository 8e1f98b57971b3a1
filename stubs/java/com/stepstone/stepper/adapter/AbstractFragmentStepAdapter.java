package com.stepstone.stepper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.stepstone.stepper.Step;

/**
 * Stand-in for material-stepper's AbstractFragmentStepAdapter (not served by the registry): the
 * pages of a StepperLayout are the Step fragments createStep() makes. It keeps the legacy
 * FragmentPagerAdapter behaviour, so a step learns it became visible through
 * setUserVisibleHint(true).
 */
public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter {

    protected final Context context;
    private final SparseArray<Step> steps = new SparseArray<>();

    @SuppressWarnings("deprecation")
    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm);
        this.context = context;
    }

    /** The step shown at this position (a Fragment implementing Step). */
    public abstract Step createStep(int position);

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        steps.put(position, (Step) fragment);
        return fragment;
    }

    /** The step already made for this position, or null. */
    public Step findStep(int position) {
        return steps.get(position);
    }
}
