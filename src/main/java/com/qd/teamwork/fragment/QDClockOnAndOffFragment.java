/*
 * Hosts a two-tab pager for attendance. In sign mode, the first tab is QDPunchFragment when isNew
 * or QDClockFragment otherwise, followed by QDSignFragment; in statistics mode, it is a
 * self-record page followed by QDSummaryFragment. In sign mode, the host reuses SignService's last
 * successful fix, or checks location permission and makes one AMap location request.
 * handleLocation then passes the coordinates and address to both tabs. isNew comes from the
 * arguments written by newInstance and is read in onAttach, before onActivityCreated builds the
 * tabs.
 */
package com.qd.teamwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.service.SignService;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.permission.runtime.Permission;
import unnamed.PermissionUtil;
import androidx.fragment.app.FragmentPagerAdapter;

public class QDClockOnAndOffFragment extends QDBaseFragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Matched to fragments by position, so the chosen string array needs an entry for each of the
     * two pages.
     */
    public String[] titles;

    public List<Fragment> fragments;

    /**
     * Only the two pages for the current mode are created; the other fields stay null.
     */
    public QDClockFragment clockFragment;
    public QDPunchFragment punchFragment;
    public QDSignFragment signFragment;
    public QDSelfRecordFragment selfRecordFragment;
    public QDSelfRecordNewFragment selfRecordNewFragment;
    public QDSummaryFragment summaryFragment;

    public View rootView;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public boolean isNew;

    public boolean isStatistics;
    public double latitude;
    public double longitude;
    public String address;

    /**
     * The flag goes into the arguments so that it comes back when the fragment is recreated.
     */
    public static QDClockOnAndOffFragment newInstance(boolean isNew) {
        QDClockOnAndOffFragment fragment = new QDClockOnAndOffFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNew", isNew);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null result is ignored. On failure, only the punch page is told; QDClockFragment gets no
     * call and keeps its button state.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0) {
                    handleLocation(amapLocation);
                } else {
                    QDUtil.showToast(context, R.string.location_error);
                    if (isNew) {
                        punchFragment.onLocationLost();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clock_on_and_off, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires creation through newInstance, because getArguments() is read directly.
        isNew = getArguments().getBoolean("isNew", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Titles must be chosen before setupTabs attaches the adapter, which reads them.
        if (isStatistics) {
            titles = getResources().getStringArray(R.array.statistics_title_tabs);
        } else {
            titles = getResources().getStringArray(R.array.sign_title_tabs);
        }
        setupTabs();

        if (!isStatistics) {
            // A cached successful fix is reused, and the return skips both the permission check
            // and a new request.
            if (SignService.getInstance() != null && SignService.getInstance().getLastLocation() != null) {
                if (SignService.getInstance().getLastLocation().getErrorCode() == 0) {
                    handleLocation(SignService.getInstance().getLastLocation());
                    return;
                }
            }

            PermissionUtil.checkLocationPermission(this, new QDResultCallBack() {
                @Override
                public void onError(String message) {
                    // Request code 150 ties this dialog to the check in onActivityResult.
                    PermissionUtil.showPermissionDialog(QDClockOnAndOffFragment.this, 150, "位置", Permission.Group.LOCATION);
                }

                @Override
                public void onSuccess(Object data) {
                    startLocation();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When that screen comes back with RESULT_CANCELED, location is started without checking
        // permission again.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 150) {
            startLocation();
        }
    }

    /**
     * Once location is set for a single shot with the cache off, the listener gets one fresh fix
     * with an address. Any exception while building or starting the client is only printed, so no
     * location arrives.
     */
    public final void startLocation() {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        try {
            locationClient = new AMapLocationClient(getActivity().getApplicationContext());
            locationClient.setLocationListener(locationListener);

            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationOption.setLocationCacheEnable(false);
            locationOption.setNeedAddress(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Tab
     */
    public final void setupTabs() {
        // Page 0 is the clock or record page and page 1 is the sign or summary page, and the
        // titles follow that order. Behavior 1 is FragmentPagerAdapter's
        // resume-only-current-fragment value. An offscreen limit of 2 keeps both pages alive, so
        // the references held here stay attached.
        fragments = new ArrayList<Fragment>();
        if (isStatistics) {
            if (isNew) {
                selfRecordNewFragment = new QDSelfRecordNewFragment();
                fragments.add(selfRecordNewFragment);
            } else {
                selfRecordFragment = new QDSelfRecordFragment();
                fragments.add(selfRecordFragment);
            }
            summaryFragment = QDSummaryFragment.newInstance(isNew);
            fragments.add(summaryFragment);
        } else {
            if (isNew) {
                punchFragment = new QDPunchFragment();
                fragments.add(punchFragment);
            } else {
                clockFragment = new QDClockFragment();
                fragments.add(clockFragment);
            }
            signFragment = new QDSignFragment();
            fragments.add(signFragment);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * The self-record pages exist only in statistics mode, so the call returns without action
     * otherwise or when this fragment is detached.
     */
    public void refreshSelfRecord() {
        if (!isAdded()) {
            return;
        }

        if (!isStatistics) {
            return;
        }

        if (isNew) {
            selfRecordNewFragment.refreshIfAdded();
        } else {
            selfRecordFragment.refresh();
        }
    }

    public final void handleLocation(AMapLocation amapLocation) {
        address = amapLocation.getAddress();
        amapLocation.getDescription();
        longitude = amapLocation.getLongitude();
        latitude = amapLocation.getLatitude();
        QDLog.e("QDGaoDeLocationActivity", "the longitude is:" + longitude + ", the latitude is:" + latitude);
        // The mode picks which first-tab fragment exists; the sign page gets the fix in both
        // modes, with isNew passed along.
        if (isNew) {
            punchFragment.onLocationReceived(latitude, longitude, address);
        } else {
            clockFragment.setLocation(latitude, longitude, address, false);
        }
        signFragment.setLocation(latitude, longitude, address, isNew);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AMap client created by startLocation; it stays null when a cached fix was
        // used.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Reads the outer fragments and titles fields, so it must be created after setupTabs fills
     * them.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
