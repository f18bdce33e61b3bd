/*
 * Shows hint text as HTML in a full-screen dialog. The text is pushed down by the top margin given
 * at construction, and the apply button only dismisses the dialog.
 */
package com.fendebex.puzzle.sudoku;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendebex.puzzle.R;
import com.fendebex.puzzle.utils.ExtensionsKt;

public class DialogTip extends Dialog {
    private final int top;
    private TextView textView;

    public DialogTip(Context context, int top) {
        super(context);
        this.top = top;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.setFullScreen(this);
        setContentView(R.layout.sudoku_dialog_tip);
        findViewById(R.id.apply).setOnClickListener(v -> dismiss());
        textView = findViewById(R.id.sudoku_tips_text);
        ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).topMargin = top;
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        getWindow().setDimAmount(0.1f);
        // Transparent window background with only a light dim behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * super.show() comes first because the first show runs onCreate, which finds textView. Each
     * new hint then starts scrolled to the top.
     */
    public void show(String html) {
        super.show();
        textView.setText(Html.fromHtml(html));
        textView.scrollTo(0, 0);
    }
}
