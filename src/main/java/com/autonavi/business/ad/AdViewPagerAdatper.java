/*
 * Builds ViewPager pages on demand. Each instantiateItem call decodes one item's local picture
 * into a full-size, centre-cropped ImageView and adds it to the container, and destroyItem removes
 * it again. The page view is itself the key object, which isViewFromObject compares by identity.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of a multi-picture splash: one picture per ad item, each page answering taps with the
 * given listener.
 */
public class AdViewPagerAdatper extends PagerAdapter {
    private final AdResult mAdResult;
    private final OnClickListener mClickListener;
    private final Activity mActivity;

    public AdViewPagerAdatper(AdResult adResult, OnClickListener clickListener, Activity activity) {
        mAdResult = adResult;
        mClickListener = clickListener;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A result without items yields zero pages, so instantiateItem, which reads adItemList
        // without a null check, is never called for it.
        return mAdResult.adItemList == null ? 0 : mAdResult.adItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdItem item = mAdResult.adItemList.get(position);
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Prefers the background picture and falls back to the resource file. When both are empty
        // the page stays blank but still answers taps.
        String path = !TextUtils.isEmpty(item.bgPicFilePath) ? item.bgPicFilePath : item.resFilePath;
        if (!TextUtils.isEmpty(path)) {
            // The file is decoded again each time the page is built. decodeFile returns null for a
            // file it cannot decode, which leaves the view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        imageView.setOnClickListener(mClickListener);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
