/*
 * Builds the dialog's views in code when the page is created, from the Builder that the page
 * arguments carry: a dimmed full-screen frame with a white box centred in it, holding the title
 * and, only when a button text was set, the button.
 */
package com.autonavi.business.pages.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.business.webivew.presenter.NonePresenter;

/**
 * An alert dialog shown as a see-through page over the page that started it (see
 * AbstractBasePage.startAlertDialogPage): a title and a button. The button runs its listener and
 * closes the dialog; back closes it too.
 */
public class NodeAlertDialogPage extends AbstractBasePage<NonePresenter> implements PageTheme.Transparent {

    /** Argument that holds the Builder. */
    public static final String KEY_BUILDER = "node_alert_dialog_builder";

    /** Told when a button of the dialog is clicked. */
    public interface NodeDialogFragmentOnClickListener {
        void onClick(NodeAlertDialogPage dialog);
    }

    /** What the dialog shows. */
    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private String mPositiveText;
        private NodeDialogFragmentOnClickListener mPositiveListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setPositiveButton(int textId, NodeDialogFragmentOnClickListener listener) {
            mPositiveText = mActivity.getString(textId);
            mPositiveListener = listener;
            return this;
        }
    }

    @Override
    protected NonePresenter createPresenter() {
        return new NonePresenter();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // The arguments must hold a Builder under KEY_BUILDER, as startAlertDialogPage puts it;
        // the title and button below read its fields directly.
        final Builder builder = (Builder) getArguments().getObject(KEY_BUILDER);
        // 16 dp in pixels, truncated by the cast: density 2.0 gives 32, density 1.5 gives 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        // Half-transparent black (alpha 0x80 of 0xFF) dims the page that stays visible below.
        root.setBackgroundColor(0x80000000);
        // A clickable root takes the touches on the dimmed area, so they don't reach the views
        // underneath; it has no listener, so tapping outside the box does not close the dialog.
        root.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setText(builder.mTitle);
        box.addView(title);
        // No text means no button; a null listener still gives a button that only closes the
        // dialog.
        if (builder.mPositiveText != null) {
            TextView positive = new TextView(context);
            positive.setText(builder.mPositiveText);
            positive.setGravity(Gravity.END);
            positive.setPadding(0, pad, 0, 0);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mPositiveListener != null) {
                        builder.mPositiveListener.onClick(NodeAlertDialogPage.this);
                    }
                    // finish runs after the listener, so the listener still sees the dialog open.
                    finish();
                }
            });
            box.addView(positive);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Side margins of twice the padding (64 px at density 2.0) keep the box off the screen
        // edges; its height wraps the title and button.
        params.leftMargin = params.rightMargin = 2 * pad;
        root.addView(box, params);
        setContentView(root);
    }
}
