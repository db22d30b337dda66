/*
 * A dialog with two buttons: cancel records an analytics event, switches off both smart charging
 * and the charge locker, and then falls through to dismiss, while ok only dismisses. Both
 * listeners are attached in onCreate, so the buttons do nothing before the dialog is shown.
 */
package com.zenrinor.launcher.simplelocker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.ChargeSettings;

public class DisableSmartChargeDialog extends Dialog implements View.OnClickListener {

  public DisableSmartChargeDialog(Context context) {
    super(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_disable_smart_charge);
    findViewById(R.id.dialog_cancel).setOnClickListener(this);
    findViewById(R.id.dialog_ok).setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dialog_cancel:
        AnalyticsTracker.sendCategoryEvent("battery_charging", "battery_close_action");
        disableSmartCharge();
        // falls through to dismiss the dialog
      case R.id.dialog_ok:
        dismiss();
        break;
    }
  }

  private void disableSmartCharge() {
    // The changed-setting mark is written only while isLockerUserSet reports false. The two flags
    // below are turned off in either case, and the labeled event is sent after both writes.
    if (!ChargeSettings.isLockerUserSet(getContext())) {
      ChargeSettings.markChargeSettingChanged(getContext());
    }
    ChargeSettings.setSmartChargeEnabled(getContext(), false);
    ChargeSettings.setChargeLockerEnabled(getContext(), false);
    AnalyticsTracker.sendLabeledEvent("simple_locker_category", "battery_charging", "close");

  }
}
