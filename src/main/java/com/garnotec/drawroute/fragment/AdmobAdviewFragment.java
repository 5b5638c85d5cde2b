/*
 * Inflates the ad layout and, once its views are injected, loads one ad into the AdView using a
 * request built with no added options.
 */
package com.garnotec.drawroute.fragment;

import android.support.v4.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringArrayRes;
import com.garnotec.drawroute.R;

@EFragment(R.layout.adview_admob)
public class AdmobAdviewFragment
        extends Fragment {

    @ViewById(R.id.adview_admob)
    AdView adView;

    @StringArrayRes(R.array.admob_test_devices)
    String[] admobTestDevices;

    /**
     * Runs after AndroidAnnotations injects the views, so adView is already set when loadAd is
     * called.
     */
    @AfterViews
    void initViews() {
        AdRequest.Builder builder = new AdRequest.Builder();

        adView.loadAd(builder.build());
    }
}
