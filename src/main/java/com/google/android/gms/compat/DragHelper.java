/*
 * Static helpers used across the app: the shared preferences object, in-package broadcasts,
 * opening the permission screen, the store page, other apps and the gallery, loading and blurring
 * bitmaps, and checks of system settings, permissions and the device. The only shared state is the
 * application's preferences object. For blurring, applyCapturedBackground shrinks the capture to
 * 200 pixels wide, and fastBlur then runs boxPass twice: once along the rows and once along the
 * columns.
 */
package com.google.android.gms.compat;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.control.MyApplication;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

import java.io.FileNotFoundException;

/**
 * Static helpers shared by the service, the panel views and the screens.
 */
public final class DragHelper {

    /**
     * The context is ignored; every caller gets the same application-wide preferences object held
     * by MyApplication.
     */
    public static PlayerSettings getPrefs(Context context) {
        return MyApplication.preferences;
    }

    /**
     * The receivers are registered inside the app, so the broadcast stays in this package.
     */
    public static void sendBroadcastAction(String action, Context context) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public static void launchPermissionActivity(String action, Context context) {
        // NEW_TASK allows the start from a non-activity context such as a service. SINGLE_TOP
        // reuses the screen when it is already on top. The action string is passed through for
        // that screen to read.
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(action);
        context.startActivity(intent);
    }

    /** The premium purchase, as the billing helper knows it (the same check as the main screen's). */
    public static boolean isProVersion(PlayerSettings prefs) {
        // Only the context stored in prefs is used.
        return PrefUtils.isProVersion(prefs.context);
    }

    /**
     * The picked image comes back to onActivityResult with request code 12457.
     */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 12457);
    }

    public static Bitmap loadDefaultBackground(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
    }

    /**
     * Decodes the file at path, halving its size until it is no wider than the screen.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the bounds into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        // Keeps doubling while the next halving would still be at least screen wide, so the result
        // is never narrower than the screen. Example: 4000 px wide on a 1080 px screen gives
        // 4000/2 = 2000, which is at least 1080, so the sample is 2; then 4000/4 = 1000 is below
        // 1080, so it stops, and the image decodes 2000 px wide. If the bounds could not be read,
        // the loop does not run.
        while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void setImageSafely(ImageView imageView, Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void runLayoutAnimation(RecyclerView recyclerView) {
        // Each child fades in as the list is laid out again.
        LayoutAnimationController controller = new LayoutAnimationController(
                AnimationUtils.loadAnimation(recyclerView.getContext(), android.R.anim.fade_in));
        recyclerView.setLayoutAnimation(controller);
        // Requires an adapter to be set. Rebinding every row first lets the scheduled animation
        // play on the next layout pass.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public static void rateApp(Context context) {
        openMarketPage(context, context.getPackageName());
    }

    /**
     * True when the package holds a home screen activity.
     */
    public static boolean isLauncherPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Compares package names among all activities that answer the home intent.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * Shows the captured screen as the panel background, blurred like the other background types.
     */
    public static void applyCapturedBackground(Context context, ImageView backgroundView, Bitmap bitmap) {
        // The radius defaults to 15 when the setting is absent. A radius of 0 shows the capture
        // unblurred.
        int blurRadius = ControlSettings.getIntSetting(getPrefs(context), "BACKGROUND_BLUR_VALUE", 15);
        if (blurRadius != 0 && bitmap != null) {
            // Scales to 200 px wide and keeps the aspect ratio, using integer math with the
            // multiply done first. Example: 1080x2340 gives 2340*200/1080 = 433, so the result is
            // 200x433. The blur then works on far fewer pixels.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), false);
            bitmap = fastBlur(scaled, blurRadius);
        }
        setImageSafely(backgroundView, bitmap);
    }

    /**
     * True when the window parameters carry the extension flags that ask the system to blur behind
     * the window.
     */
    public static boolean isSamsungSfEffectsEnabled() {
        // Reflection probes. The first looks for a declared method and the second for a declared
        // field; finding either returns true. Throwable also covers linkage errors, so a missing
        // member just falls through.
        try {
            android.view.WindowManager.LayoutParams.class.getDeclaredMethod("semAddExtensionFlags", int.class);
            return true;
        } catch (Throwable e) {
        }
        try {
            android.view.WindowManager.LayoutParams.class.getDeclaredField("samsungFlags");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean canWriteSettings(Context context) {
        // Before API 23 this permission is granted at install and Settings.System.canWrite does
        // not exist, so the result is true.
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    public static void openMarketPage(Context context, String packageName) {
        try {
            // The market scheme needs an app that handles it. When none does, startActivity
            // throws, and the catch opens the store's web page instead; that second start is not
            // guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for no limit. The match is by class name only. On newer platform
        // versions this call lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static boolean isStoragePermissionMissing(Context context) {
        // True means the permission is not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // The listener counts as enabled when this package appears among the packages with an
        // enabled notification listener.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // NEW_TASK lets a service or application context start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The artwork bitmap of the track, else the image its artwork uri points to. No artwork at all
     * throws FileNotFoundException, as a missing artwork file does.
     */
    public static Bitmap getArtworkBitmap(Context context, MediaMetadata metadata) throws FileNotFoundException {
        // Order of preference: art bitmap, album art bitmap, art uri, then album art uri.
        Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        if (bitmap == null) bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (bitmap != null) return bitmap;
        String uri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
        if (uri == null) uri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        if (uri == null) throw new FileNotFoundException("no artwork");
        // openInputStream throws FileNotFoundException when the uri cannot be opened. decodeStream
        // returns null for data it cannot decode.
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(uri)));
    }

    public static Bitmap loadDefaultIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
    }

    public static boolean isOppoDevice() {
        // Compares the manufacturer string, ignoring case; isSamsungDevice below works the same
        // way.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasNavigationBar(Resources resources) {
        // getIdentifier returns 0 when the resource does not exist, and the id > 0 test keeps
        // getBoolean from throwing in that case.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        ComponentName expected = new ComponentName(context, serviceClass);
        // The setting is a ':'-separated list of flattened component names. It is null when no
        // service is enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) return false;
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // Each entry is unflattened and compared as a ComponentName, so the package and class
            // must both match.
            if (expected.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }

    /**
     * Box blur of the given radius, one horizontal and one vertical pass, on a copy of the bitmap.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        // Works on a mutable ARGB_8888 copy, so the source bitmap is left unchanged and setPixels
        // is allowed.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Horizontal pass: each of the h rows holds w pixels one apart, with rows w apart. The
        // result goes into out.
        boxPass(pixels, out, w, h, radius, 1, w);
        // Vertical pass over the horizontal result: each of the w columns holds h pixels w apart,
        // with columns one apart. The result is written back into pixels.
        boxPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one axis: len pixels per line
     * (step apart), lines lineStep apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, and n counts only the pixels actually
                // summed, so edge pixels average fewer neighbours. Example: radius 2 at i = 0
                // covers k = 0..2, so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha from sign-extending; the other channels are
                    // masked to 8 bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel average, and the four channels are
                // packed back into one ARGB int.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The wallpaper as a bitmap, or null when it cannot be read.
     */
    public static Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            // A bitmap drawable's own bitmap is returned as is. Any other drawable is drawn into a
            // new bitmap at its intrinsic size.
            if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hit test of a point in the parent's coordinates against the view's bounds, translation
     * included.
     */
    public static boolean isPointInView(View view, int x, int y) {
        // Translation is rounded by adding 0.5 and truncating. All four edges are inclusive, so a
        // point exactly on the right or bottom edge counts as inside.
        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        return x >= view.getLeft() + tx && x <= view.getRight() + tx
                && y >= view.getTop() + ty && y <= view.getBottom() + ty;
    }
}
