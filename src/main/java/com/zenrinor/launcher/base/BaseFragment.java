package com.zenrinor.launcher.base;

import android.support.v4.app.Fragment;

/** The common base of the launcher's support-library fragments (theme store, fonts, app lock, weather). */
public class BaseFragment extends Fragment {
}
