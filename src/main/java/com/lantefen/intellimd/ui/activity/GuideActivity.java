/*
 * Shows a three-page picture guide with dot indicators and then leaves for the home screen if
 * logged in, or the login screen otherwise, saving is_first_login as false in shared preferences.
 * Two paths do the leaving: the Enter button and a tap on the last page's picture. The pager
 * adapter decodes each page's bitmap on first display and recycles it when the page is destroyed,
 * sharing the bitmaps array indexed like resIDs.
 */
package com.lantefen.intellimd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.view.IndicatorView;
import com.lantefen.intellimd.utils.SharePrefsHelper;
import com.branoro.foundation.simple.adapter.DataArrayPagerAdapter;
import com.branoro.foundation.utils.BitmapUtils;

public class GuideActivity extends BaseActivity {

    private IndicatorView viewIndicator;
    private Button buttonEnter;

    /**
     * The bitmaps array below is indexed like this array, so both must stay the same length.
     */
    private final Integer[] resIDs = {
            R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private final Bitmap[] bitmaps = new Bitmap[resIDs.length];

    /**
     * 新手指导页
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // 绑定适配器
        viewPager.setAdapter(new GuidePageAdapter(resIDs));
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewIndicator = (IndicatorView) findViewById(R.id.viewIndicator);
        viewIndicator.setIndicatorDrawable(R.drawable.indicator_normal, R.drawable.indicator_selected);
        viewIndicator.setIndicatorPadding(10);
        viewIndicator.setIndicatorCount(resIDs.length);
        // 立即体验
        buttonEnter = (Button) findViewById(R.id.buttonEnter);
        // Starts invisible; a tap on the last page's picture runs the same navigation.
        buttonEnter.setVisibility(View.INVISIBLE);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the next screen from the login state held by the app model.
                boolean isLoggedIn = App.getInstance().getModel().isLoggedIn();
                if (isLoggedIn) {
                    HomeActivity.startActivity(GuideActivity.this);
                } else {
                    LoginActivity.startActivity(GuideActivity.this, true);
                }
                // Records the flag after starting the next screen and before this activity
                // finishes.
                SharePrefsHelper prefsHelper = new SharePrefsHelper("com.lantefen.intellimd");//保存是否是第一次登录
                prefsHelper.setBoolean("is_first_login",false);
                finish();
            }
        });
    }

    private class GuidePageAdapter extends DataArrayPagerAdapter<Integer> {
        public GuidePageAdapter(Integer[] array) {
            super(array);
        }

        @Override
        protected View createView(ViewGroup container, int position, Integer data) {
            return new ImageView(container.getContext());
        }

        @Override
        protected void setView(ViewGroup container, int position, View view, Integer data) {
            Resources resources = container.getResources();
            int resId = resIDs[position];

            if (bitmaps[position] == null) {
                bitmaps[position] = BitmapFactory.decodeResource(resources, resId);
            }
            ImageView viewPicture = (ImageView) view;
            // CENTER_CROP fills the whole page and may trim edges.
            viewPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewPicture.setImageBitmap(bitmaps[position]);
            viewPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the last page responds, at position 2 with three images; taps on the
                    // other pages do nothing.
                    if (position == bitmaps.length - 1) {
                        boolean isLoggedIn = App.getInstance().getModel().isLoggedIn();
                        if (isLoggedIn) {
                            HomeActivity.startActivity(GuideActivity.this);
                        } else {
                            LoginActivity.startActivity(GuideActivity.this, true);
                        }
                        SharePrefsHelper prefsHelper = new SharePrefsHelper("com.lantefen.intellimd");//保存是否是第一次登录
                        prefsHelper.setBoolean("is_first_login",false);
                        GuideActivity.this.finish();
                    }
                }
            });
        }

        @Override
        protected void destroyView(ViewGroup container, int position, View view, Integer data) {
            ImageView viewPicture = (ImageView) view;
            viewPicture.setImageBitmap(null);

            // Recycling frees the page's pixels; the slot is nulled so setView decodes again if
            // the page returns.
            if (bitmaps[position] != null) {
                BitmapUtils.recycleBitmap(bitmaps[position]);
                bitmaps[position] = null;
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Moves the highlighted dot to the selected page.
            viewIndicator.setCurrentIndex(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


}
