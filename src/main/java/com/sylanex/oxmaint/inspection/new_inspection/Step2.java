/*
 * Turns the template Step1 chose into one question per item and saves the answers as a draft.
 * onSelected builds a label plus an answer view for each item, keeping answers parallel to items
 * by index; verifyStep walks both lists together, turns each answer into an InspectionChkModel and
 * stores the whole list in DraftDB under Step1.INSPECTION_ID. The template's type and range apply
 * to every item alike. onSelected must run after Step1 has set TEMPLATE_ID, or verifyStep finds no
 * items.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.ChecklistDB2;
import com.sylanex.oxmaint.inspection.draft_inspection.DraftDB;
import com.sylanex.oxmaint.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist1;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist2;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of a new inspection: every item (ChecklistDB2) of the template chosen in Step1 is
 * answered, and a passing verifyStep stores the answers in DraftDB under Step1.INSPECTION_ID.
 * The template's type is the items' type: "1", "2", "5", "6" are answered with a condition
 * (R.array.item_condition, codes "1".."5"); "4" with a reading checked against the range
 * "min-max" held in the template's description. Any other type is answered as "1".
 */
public class Step2 extends Fragment implements Step {

    private LinearLayout items_layout;
    private List<HVI_Checklist2> items = new ArrayList<>();
    /**
     * answers.get(i) is the RadioGroup or EditText for items.get(i).
     */
    private final List<View> answers = new ArrayList<>();
    /**
     * type is one of "1", "2", "4", "5", "6"; range holds the template's "min-max" text when type
     * is "4".
     */
    private String type = "1", range = "";
    /**
     * TEMPLATE_ID whose items are shown; returning to this step with the same template keeps the
     * answers already entered.
     */
    private String loadedTemplate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_step2, container, false);
        items_layout = rootView.findViewById(R.id.items_layout);
        return rootView;
    }

    /** Lists the items of Step1's template (again only when the template changed). */
    @Override
    public void onSelected() {
        if (Step1.TEMPLATE_ID == null || Step1.TEMPLATE_ID.equals(loadedTemplate)) {
            return;
        }
        loadedTemplate = Step1.TEMPLATE_ID;
        HVI_Checklist1 template = new ChecklistDB1(getActivity()).getTemplateModel(Step1.TEMPLATE_ID);
        String t = template.getType();
        String description = template.getDescription();
        // The description must be two plain numbers joined by a dash: "10-50" or "0.5-2.5" pass,
        // while "10 - 50" or "-5-10" do not, and a type "4" template that fails falls through to
        // type "1".
        if ("4".equals(t) && description != null && description.matches("\\d+(\\.\\d+)?-\\d+(\\.\\d+)?")) {
            type = "4";
            range = description;
        } else if ("1".equals(t) || "2".equals(t) || "5".equals(t) || "6".equals(t)) {
            type = t;
        } else {
            type = "1";
        }
        items = new ChecklistDB2(getActivity()).getSubGroup(Step1.TEMPLATE_ID);
        // Both are cleared together so the new items start at index 0 in each.
        items_layout.removeAllViews();
        answers.clear();
        String[] conditions = getResources().getStringArray(R.array.item_condition);
        for (HVI_Checklist2 item : items) {
            TextView name = new TextView(getActivity());
            name.setText(item.getSub_group());
            name.setPadding(0, 24, 0, 0);
            items_layout.addView(name);
            if (type.equals("4")) {
                EditText reading = new EditText(getActivity());
                // Decimal numbers without the signed flag, so the keyboard offers no minus.
                reading.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                reading.setHint(getString(R.string.inspection_reading, range));
                items_layout.addView(reading);
                answers.add(reading);
            } else {
                RadioGroup group = new RadioGroup(getActivity());
                group.setOrientation(RadioGroup.HORIZONTAL);
                for (int i = 0; i < conditions.length; i++) {
                    RadioButton button = new RadioButton(getActivity());
                    button.setId(View.generateViewId());
                    button.setText(conditions[i]);
                    // The tag is the stored condition code, position plus one: the first entry of
                    // item_condition gives "1", the fifth "5".
                    button.setTag(String.valueOf(i + 1));
                    group.addView(button);
                }
                items_layout.addView(group);
                answers.add(group);
            }
        }
    }

    @Override
    public VerificationError verifyStep() {
        if (items.isEmpty()) {
            return error(getString(R.string.no_checklist_items));
        }
        List<InspectionChkModel> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            View answer = answers.get(i);
            String condition;
            if (answer instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) answer;
                // With nothing checked the id is -1 (View.NO_ID), findViewById returns null and
                // the answer counts as empty.
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                condition = checked == null ? "" : (String) checked.getTag();
            } else {
                condition = ((EditText) answer).getText().toString().trim();
                // Only a parseable number is kept: "12.5" stays, "abc" becomes empty; the reading
                // is not compared with range here, range travels with the model.
                try {
                    Float.parseFloat(condition);
                } catch (NumberFormatException e) {
                    condition = "";
                }
            }
            // The first unanswered item stops the step and nothing is saved.
            if (condition.isEmpty()) {
                return error(getString(R.string.answer_every_item));
            }
            InspectionChkModel model = new InspectionChkModel();
            model.setItem_id(items.get(i).getmId());
            model.setItem(items.get(i).getSub_group());
            model.setCondition(condition);
            model.setType(type);
            model.setRange(range);
            list.add(model);
        }
        new DraftDB(getActivity()).saveInspection(Step1.INSPECTION_ID, list);
        return null;
    }

    private VerificationError error(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        return new VerificationError(message);
    }

    @Override
    public void onError(VerificationError error) {
    }
}
