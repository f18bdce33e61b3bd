/*
 * Number key for the Sudoku pad: it inflates a digit label with three overlays (a note circle, a
 * mask and a lock), all hidden at first, and the game toggles them by state. The label text comes
 * from the numText XML attribute.
 */
package com.fendebex.puzzle.sudoku;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendebex.puzzle.R;

public class NumSelectorView extends ConstraintLayout {
    private final TextView num;
    private final View circle;
    private final View mask;
    private final View lock;

    public NumSelectorView(Context context) {
        this(context, null);
    }

    public NumSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final View root = LayoutInflater.from(context).inflate(R.layout.sudoku_num_selector, this);
        // The typed array is recycled after the loop, once numText has been read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumSelectorView);
        num = root.findViewById(R.id.num);
        circle = root.findViewById(R.id.circle);
        mask = root.findViewById(R.id.mask);
        lock = root.findViewById(R.id.lock);
        for (int i = 0; i < a.length(); i++) {
            final int id = a.getIndex(i);
            if (id == R.styleable.NumSelectorView_numText) {
                num.setText(a.getString(id));
            }
        }
        a.recycle();
        circle.setVisibility(INVISIBLE);
        mask.setVisibility(INVISIBLE);
        lock.setVisibility(INVISIBLE);
    }

    public void highLightLast(boolean highlight) {
        final int color;
        if (highlight) {
            // Colors come from theme attributes, so they follow the active theme.
            color = getColor(R.attr.colorT5);
        } else {
            color = getColor(R.attr.colorT6);
        }
        num.setTextColor(color);
    }

    /**
     * Resolves a theme attribute, following references, and returns its raw data as the color.
     */
    private int getColor(int attrRes) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * A hidden key is marked activated, which its background can style, and stops taking clicks.
     */
    public void setHide(boolean hide) {
        num.setVisibility(hide ? INVISIBLE : VISIBLE);
        setActivated(hide);
        setClickable(!hide);
    }

    public void setLockMask(boolean lockMask) {
        mask.setVisibility(lockMask ? VISIBLE : INVISIBLE);
    }

    /**
     * A locked key shows the lock without the mask; an unlocked key shows the mask. setLockMask
     * changes the mask alone.
     */
    public void setLocked(boolean locked) {
        lock.setVisibility(locked ? VISIBLE : INVISIBLE);
        mask.setVisibility(locked ? INVISIBLE : VISIBLE);
    }

    /**
     * The circle marks the key while note mode is on.
     */
    public void setNote(boolean note) {
        circle.setVisibility(note ? VISIBLE : INVISIBLE);
    }
}
