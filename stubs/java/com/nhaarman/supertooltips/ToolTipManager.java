/*
 * Replacement for the tooltip library's manager (com.nhaarman.supertooltips is not served here). It
 * shows one ToolTip at a time as a view added to the activity's content frame, above the view it
 * is for (below it when there is no room above), closes it on a tap on it or on
 * closeActiveToolTip, and release() closes it and forgets the activity.
 */
package com.nhaarman.supertooltips;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Keeps at most one tooltip in activeToolTip, as showToolTip closes the last one first. It
 * measures the text against the content width, centres it on the view but clamps it inside the
 * content, puts it above the view if it fits, else below, and scales it up from the view's centre.
 * Call release last: it drops the activity that showToolTip and dp use.
 */
public class ToolTipManager {
    private Activity activity;
    private TextView activeToolTip;

    public ToolTipManager(Activity activity) {
        this.activity = activity;
    }

    public void showToolTip(ToolTip toolTip, View view) {
        closeActiveToolTip();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        TextView toolTipView = new TextView(activity);
        toolTipView.setText(toolTip.getText());
        toolTipView.setTextColor(toolTip.getTextColor());
        int padding = dp(8);
        toolTipView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.getColor());
        background.setCornerRadius(dp(4));
        toolTipView.setBackground(background);
        toolTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActiveToolTip();
            }
        });

        toolTipView.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(),
                        content.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = toolTipView.getMeasuredWidth();
        int height = toolTipView.getMeasuredHeight();
        int[] contentLocation = new int[2];
        int[] viewLocation = new int[2];
        content.getLocationInWindow(contentLocation);
        view.getLocationInWindow(viewLocation);
        int viewLeft = viewLocation[0] - contentLocation[0];
        int viewTop = viewLocation[1] - contentLocation[1];

        int x = Math.max(0, Math.min(viewLeft + (view.getWidth() - width) / 2, content.getWidth() - width));
        int y = viewTop - height >= 0 ? viewTop - height : viewTop + view.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        content.addView(toolTipView, params);
        activeToolTip = toolTipView;

        if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW) {
            toolTipView.setPivotX(viewLeft + view.getWidth() / 2f - x);
            toolTipView.setPivotY(y < viewTop ? height : 0);
            toolTipView.setScaleX(0f);
            toolTipView.setScaleY(0f);
            toolTipView.animate().scaleX(1f).scaleY(1f);
        }
    }

    public void closeActiveToolTip() {
        if (activeToolTip != null) {
            activeToolTip.animate().cancel();
            ((ViewGroup) activeToolTip.getParent()).removeView(activeToolTip);
            activeToolTip = null;
        }
    }

    public void release() {
        closeActiveToolTip();
        activity = null;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
