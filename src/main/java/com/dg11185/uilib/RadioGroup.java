/*
 * Keeps one checked RadioButton among all RadioButtons nested at any depth inside this
 * LinearLayout. When inflation finishes, it walks the child tree once, collects each RadioButton
 * and registers itself as that button's listener. When a collected button becomes checked, check
 * turns every other collected button off.
 */
package com.dg11185.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可嵌套布局的RadioGroup：内部任意层级的RadioButton只能选中一个
 */
public class RadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Filled only once, in onFinishInflate, so buttons added to the tree later are not tracked.
     */
    private final List<RadioButton> buttons = new ArrayList<>();

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findButtons(this);
    }

    /**
     * A RadioButton is collected and not searched further; any other ViewGroup is searched
     * recursively.
     */
    private void findButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                buttons.add((RadioButton) child);
                ((RadioButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                findButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Sets each collected button checked only if its id matches; an id that matches no button
     * unchecks them all.
     */
    public void check(int id) {
        for (RadioButton button : buttons) {
            button.setChecked(button.getId() == id);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The unchecking done by check calls back here with false and is ignored, so one newly
        // checked button causes exactly one pass over the list.
        if (isChecked) {
            check(buttonView.getId());
        }
    }
}
