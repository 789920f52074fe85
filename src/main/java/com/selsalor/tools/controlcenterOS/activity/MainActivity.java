package com.selsalor.tools.controlcenterOS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.compat.PopupAdActivity;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.billing.BillingHelper;
import com.selsalor.tools.controlcenterOS.fragment.HomeButtonFragment;

/**
 * The main screen: the home button settings list under a toolbar, with a warning row shown while
 * a required permission is missing.
 */
public class MainActivity extends PopupAdActivity {
    public BillingHelper billingHelper = new BillingHelper();
    public BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = (success, sku) -> {
        if (!success) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
        }
    };
    private View permissionWarning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        permissionWarning = findViewById(R.id.permission_warning);
        permissionWarning.setOnClickListener(v ->
                startActivity(new Intent(this, RequestPermissionActivity.class)));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new HomeButtonFragment()).commit();
        }
    }

    public void setPermissionWarningVisible(boolean visible) {
        permissionWarning.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
