package com.selsalor.tools.controlcenterOS.control;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.google.android.gms.compat.ffj;
import com.google.android.gms.compat.fgp;
import com.google.android.gms.compat.fgr;
import com.google.android.gms.compat.fgs;
import com.google.android.gms.compat.fgt;
import com.google.android.gms.compat.fgu;
import com.google.android.gms.compat.fgv;
import com.google.android.gms.compat.fgw;
import com.google.android.gms.compat.fgy;
import com.google.android.gms.compat.fgz;
import com.google.android.gms.compat.fhb;
import com.google.android.gms.compat.fhe;
import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {

  /**
   * Order follows R.array.language_values. Index 0 is the fallback used by SplashScreen and by
   * setupLocaleChanger when nothing matches.
   */
  public static final ArrayList<Locale> supportedLocales = new ArrayList<>();
  @SuppressLint("StaticFieldLeak") public static ffj preferences;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Reapplies the current locale after a configuration change.
    super.onConfigurationChanged(newConfig);
    fgt localeChanger = fgs.a;
    Locale defLocale = localeChanger.c;
    localeChanger.b.a(defLocale);
  }

  @SuppressLint("StaticFieldLeak") @Override
  public void onCreate() {
    super.onCreate();
    try {
      Context context = getApplicationContext();
      // Must be created before anything reads MyApplication.preferences.
      preferences = new ffj(context, "com.selsalor.data.controlcenter.pref");
      final String[] values = getResources().getStringArray(R.array.language_values);
      final String[] entries = getResources().getStringArray(R.array.language_entries);
      // Indices 4, 5, 18 and 19 get fixed locales. Every other index is built from values[i] and
      // entries[i], so entries must be at least as long as values.
      for (int i = 0; i < values.length; i++) {
        switch (i) {
          case 4:
            supportedLocales.add(Locale.CHINA);
            break;
          case 5:
            supportedLocales.add(Locale.TAIWAN);
            break;
          case 18:
            // Brazil
            supportedLocales.add(new Locale("pt", "BR"));
            break;
          case 19:
            // PT
            supportedLocales.add(new Locale("pt", "PT"));
            break;
          default:
            supportedLocales.add(new Locale(values[i], entries[i]));
        }

      }
      // Runs only after supportedLocales is filled, because the resolver takes that list.
      setupLocaleChanger(getApplicationContext());
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  private void setupLocaleChanger(Context context) {
    fgz localeMatcher = new fgz();
    fgv matchingPolicy = fgv.PreferSupportedLocale;
    // May run only once per process. A second call throws.
    if (fgs.a != null) {
      throw new IllegalStateException("LocaleChanger is already initialized");
    }
    fgu localePersistence = new fgu(context);
    // From API 24 every system locale is passed in preference order. Earlier versions pass only
    // the default locale.
    List systemLocales = Build.VERSION.SDK_INT >= 24 ? fhe.a(LocaleList.getDefault())
        : Collections.singletonList(Locale.getDefault());
    fgw localeResolver = new fgw(supportedLocales, systemLocales, localeMatcher, matchingPolicy);
    fgp configurationWrapper = new fgp(context);
    fgt localeChanger = new fgt(localePersistence, localeResolver, configurationWrapper);
    fgs.a = localeChanger;

    // Restore the locale persisted from a previous run, if any
    String language = fgu.a.getString("language", "");
    Locale persistedLocale;
    if (!language.isEmpty()) {
      String country = fgu.a.getString("country", "");
      String variant = fgu.a.getString("variant", "");
      persistedLocale = new Locale(language, country, variant);
    } else {
      persistedLocale = null;
    }
    if (persistedLocale != null) {
      try {
        // A persisted locale that the resolver rejects with fgy is discarded and handled like a
        // missing one.
        localeChanger.c = localeChanger.a.a(persistedLocale);
      } catch (fgy ex) {
        persistedLocale = null;
      }
    }
    // Otherwise fall back to the best match between supported and system locales
    if (persistedLocale == null) {
      fgw resolver = localeChanger.a;
      fhb match = resolver.c.a(resolver.a, resolver.b);
      fgr resolved;
      if (match != null) {
        Locale supportedLocale = match.a;
        Locale appliedLocale = match.a(resolver.d);
        resolved = new fgr(supportedLocale, appliedLocale);
      } else {
        // With no match, the first supported locale is used both as the supported locale and as
        // the applied locale.
        Locale supportedLocale = resolver.a.get(0);
        Locale appliedLocale = resolver.a.get(0);
        resolved = new fgr(supportedLocale, appliedLocale);
      }
      localeChanger.c = resolved.b;
      // Persists the result, so the next start takes the persisted path.
      fgu.a(resolved.a);
    }
    // Applies the chosen locale on both paths.
    localeChanger.b.a(localeChanger.c);
  }
}
