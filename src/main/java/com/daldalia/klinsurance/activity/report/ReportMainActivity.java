/*
 * Shows two pages of ReporFragment for one project, fragment types 1 and 2, in a ViewPager kept in
 * step with a two-button RadioGroup. Selecting a radio button moves the pager and records the page
 * in position; swiping a page checks the matching button and sets the add button's label. The add
 * button opens CreatSimReportAcitivty on page 0 or CreatReportActivity on page 1, passing
 * projectId. onResume rebuilds the views and returns to the page held in position.
 */
package com.daldalia.klinsurance.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.fragment.ReporFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportMainActivity extends FragmentActivity implements View.OnClickListener {

    private RadioGroup mGroup;
    private TextView btnAdd;
    private ImageView btnBack;
    private ViewPager mPager;
    /**
     * Set only by the radio listener; swiping reaches it too, because onPageSelected checks a
     * radio button, which runs that listener.
     */
    private int position;
    private String projectId;// 哪个项目的Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_main);
        projectId = getIntent().getStringExtra("projectId");
        initView();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.content);
        mGroup = (RadioGroup) findViewById(R.id.group);
        mGroup.setOnCheckedChangeListener(new CheckedChangeListener());
        // The listener is attached first, so this check also sets position to 0.
        mGroup.check(R.id.rbtnone);
        // initView runs again on every resume, so each call installs a new adapter with new
        // fragment objects.
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mPager.setOnPageChangeListener(new PageChangeListener());
        // With only two pages, a limit of 2 keeps both pages' fragments alive while the other one
        // is shown.
        mPager.setOffscreenPageLimit(2);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnAdd = (TextView) findViewById(R.id.btnAdd);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    private class CheckedChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbtnone:
                    mPager.setCurrentItem(0);
                    position = 0;
                    break;
                case R.id.rbtntwo:
                    mPager.setCurrentItem(1);
                    // Only the second tab sets the label here; the first tab's label is set in
                    // onPageSelected and onResume.
                    btnAdd.setText(getResources().getString(R.string.head_string_addreport));
                    position = 1;
                    break;
            }
        }

    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // Both fragments are built up front, for type 1 and type 2, with the same project id.
            fragments.add(new ReporFragment(1, projectId, ReportMainActivity.this));
            fragments.add(new ReporFragment(2, projectId, ReportMainActivity.this));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two fragments created in the constructor.
            return 2;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Checking the button runs CheckedChangeListener, which records position and
                    // moves the pager to the page already shown.
                    mGroup.check(R.id.rbtnone);
                    btnAdd.setText(getResources().getString(R.string.head_string_addsimplereport));
                    break;
                case 1:
                    mGroup.check(R.id.rbtntwo);
                    btnAdd.setText(getResources().getString(R.string.head_string_addreport));
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnAdd:
                // Chosen by the page showing now, so the label and the activity opened always
                // match.
                switch (mPager.getCurrentItem()) {

                    case 0:
                        Intent intentCreatSimReportAcitivty = new Intent(this,
                                CreatSimReportAcitivty.class);
                        intentCreatSimReportAcitivty.putExtra("projectId", projectId);
                        startActivity(intentCreatSimReportAcitivty);

                        break;
                    case 1: {
                        Intent intentCreatReportActivity = new Intent(this,
                                CreatReportActivity.class);
                        intentCreatReportActivity.putExtra("projectId", projectId);
                        startActivity(intentCreatReportActivity);

                    }
                    break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView 会重置页签，先记住之前的位置再恢复
        int positionOld = position;
        initView();
        // On the first launch position is still 0, so the first page is shown.
        switch (positionOld) {


            case 0:
                mGroup.check(R.id.rbtnone);
                btnAdd.setText(getResources().getString(R.string.head_string_addsimplereport));
                mPager.setCurrentItem(0);
                break;
            case 1:
                mGroup.check(R.id.rbtntwo);
                btnAdd.setText(getResources().getString(R.string.head_string_addreport));
                mPager.setCurrentItem(1);

                break;

        }
    }

}
