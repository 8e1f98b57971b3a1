package com.sylanex.oxmaint.inspection.draft_inspection;

/**
 * One answered checklist item of an inspection in progress (a row of DraftDB).
 * type: "1", "2", "5", "6" pass/fail items (condition "1".."5", see R.array.item_condition);
 * "4" a reading (condition = the value) checked against range "min-max".
 */
public class InspectionChkModel {

    private String inspection_id, item_id, item, condition, type, range;

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
