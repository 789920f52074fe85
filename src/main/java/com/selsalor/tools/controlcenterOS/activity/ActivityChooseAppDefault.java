package com.selsalor.tools.controlcenterOS.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launcher apps; the app picked is saved, as package, label and activity joined by
 * "-_-", under the key given in the "choose_app_default" extra.
 */
public class ActivityChooseAppDefault extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("choose_app_default");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        ArrayList<String> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(pm).toString());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ResolveInfo app = apps.get(position);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key,
                    app.activityInfo.packageName + "-_-" + labels.get(position) + "-_-" + app.activityInfo.name).apply();
            finish();
        });
        setContentView(list);
    }
}
