/*
 * Shows a page with a back label, a title, content text and a progress area whose bar and message
 * are set on request. The presenter is built from this page. initViews must run after onCreate has
 * set the layout, and before showProgress, which uses the views it looks up.
 */
package com.valdevia.ajx3.debugger;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.minimap.common.R;
import com.valdevia.pages.fragmentcontainer.page.AbstractBasePage;

import unnamed.DownloadPresenter;

public class DownloadPage extends AbstractBasePage<DownloadPresenter> {

    public View progressLayout;
    private ProgressBar progressBar;
    private TextView msgText;
    public TextView backButton;
    public TextView titleText;
    public TextView contentText;

    @Override
    protected final DownloadPresenter createPresenter() {
        return new DownloadPresenter(this);
    }

    @Override
    public final void onCreate(Context context) {
        super.onCreate(context);
        setContentView(R.layout.ajxdebug_download_layout);
    }

    /**
     * Looks up every view from the layout set in onCreate; tapping the back label closes the page.
     */
    public final void initViews() {
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        msgText = (TextView) findViewById(R.id.msg);
        backButton = (TextView) findViewById(R.id.debug_title_back);
        titleText = (TextView) findViewById(R.id.debug_title_text);
        contentText = (TextView) findViewById(R.id.debug_content_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void showProgress(String msg, int progress) {
        // The container's loading view is made visible as well; if it is null, that step is
        // skipped and only this page's progress area changes.
        View root = getPageContainer().loadingView;
        if (null != root) {
            root.setVisibility(View.VISIBLE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        msgText.setText(msg);
    }
}
