package com.selsalor.tools.controlcenterOS.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selsalor.tools.controlcenterOS.fragment.SettingsFragment3;

/**
 * Hosts SettingsFragment3.
 */
public class Settings3Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment3()).commit();
        }
    }
}
