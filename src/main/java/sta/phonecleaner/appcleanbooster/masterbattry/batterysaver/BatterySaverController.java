/*
 * Each reader is a static method that asks a system service or the settings provider, and returns
 * false where the service or setting is missing. The only writer is the screen timeout, and
 * writing Settings.System needs the app to be allowed to change system settings.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.batterysaver;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads the device settings that drain the battery (Wi-Fi, Bluetooth, mobile data, GPS and
 * location, hotspot, auto sync, vibrate ringer, brightness above 100, auto brightness, screen
 * timeout) and writes the screen timeout. A timeout of 15 s or less counts as "off", the
 * battery saver's setting.
 */
public class BatterySaverController {
    /**
     * Screen timeout in milliseconds.
     */
    private static final int SAVER_TIMEOUT = 15000;

    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isMobileDataOn(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // From API 17 the mobile data setting is read from Settings.Global, before that from
        // Settings.Secure; a missing value reads as 0, which counts as off.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(resolver, "mobile_data", 0) == 1;
        }
        return Settings.Secure.getInt(resolver, "mobile_data", 0) == 1;
    }

    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationModeOn(Context context) {
        // LOCATION_MODE exists from API 19; older devices fall back to the GPS provider alone.
        if (Build.VERSION.SDK_INT < 19) {
            return isGpsOn(context);
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isAutoBrightnessOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static boolean isBrightnessOn(Context context) {
        // Brightness is on a 0 to 255 scale; only a value above 100 counts, and a missing value
        // reads as 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) > 100;
    }

    public static boolean isAutoSyncOn(Context context) {
        // The global sync switch for all accounts; the context is not needed.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isVibrationOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the vibrate ringer mode counts; normal and silent both give false.
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /** The Wi-Fi hotspot state is hidden API; a device that does not tell counts as off. */
    public static boolean isHotspotOn(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The reflective call throws on devices without the method; that, a null manager and
            // any other exception all land in the catch.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTimeoutOff(Context context) {
        // A missing setting reads as 60000 ms, so it is not off; 15000 gives true and 30000 gives
        // false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000)
                <= SAVER_TIMEOUT;
    }

    public static void setScreenTimeout(Context context, int timeout) {
        // The timeout is in milliseconds.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /** Sets the shortest screen timeout, 15 s. */
    public static void applySaverTimeout(Context context) {
        setScreenTimeout(context, SAVER_TIMEOUT);
    }
}
