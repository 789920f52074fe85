package com.selsalor.tools.controlcenterOS.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.selsalor.tools.controlcenterOS.R;

/**
 * Opens the system grant that the intent action names and, when it returns, closes and asks the
 * running control center to show its panel again. Without an
 * action it lists the grants the app needs (drawing over other apps, storage) with a button each.
 */
public class RequestPermissionActivity extends AppCompatActivity {
    public static final String ACTION_OVERLAY_PERMISSION = "ACTION_OVERLAY_PERMISSION";
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if (action == null) {
            list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            setContentView(list);
        } else if (savedInstanceState == null) {
            request(action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (list != null) {
            list.removeAllViews();
            addRow(R.string.permission_overlay, ACTION_OVERLAY_PERMISSION,
                    Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this));
            addRow(R.string.permission_storage, MusicActions.INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION,
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void addRow(int title, String action, boolean granted) {
        Button button = new Button(this);
        button.setText(getString(title) + (granted ? " \u2713" : ""));
        button.setEnabled(!granted);
        button.setOnClickListener(v -> request(action));
        list.addView(button);
    }

    private void request(String action) {
        Uri own = Uri.parse("package:" + getPackageName());
        if (ACTION_OVERLAY_PERMISSION.equals(action)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, own), 1);
        } else if (MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION.equals(action)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, own), 1);
        } else if (MusicActions.INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION.equals(action)) {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1);
        } else if (MusicActions.INTENT_EXTRA_ACESSIBILITY_PERMISSION.equals(action)) {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1);
        } else if (MusicActions.INTENT_EXTRA_CALL_PHONE_PERMISSION.equals(action)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else if (MusicActions.INTENT_EXTRA_GRANT_CAMERA_PERMISSION.equals(action)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else if (MusicActions.INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION.equals(action)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (list == null) backToPanel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (list == null) backToPanel();
    }

    private void backToPanel() {
        DragHelper.sendBroadcastAction("ACTION_REQUEST_PERMISSION_CANCEL", this);
        finish();
    }
}
