/*
 * Shows one screen of facts about the device and keeps its battery and sensor readings up to date.
 * onCreate fills most fields in a single pass from build constants, package feature flags, a check
 * for an su binary, Wi-Fi addresses and the OS version. Slower or asynchronous values arrive later
 * through callbacks: a background thread fetches the public address and provider over HTTP, a 1x1
 * GL surface reports the GPU strings, a battery receiver fires on battery broadcasts, and the
 * activity's own onSensorChanged receives sensor events. onDestroy undoes the receiver and
 * listener registrations that onCreate made, and expandCollapse shows or hides sections from
 * header checkboxes.
 */
package com.welnetia.infomatic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Also acts as the sensor listener, so every registered sensor reports into the one
 * onSensorChanged and is told apart by sensor type.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {
    private static final String TAG = "MainActivity";
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Set in onCreate and used again in onDestroy to remove this activity's sensor registrations.
     */
    private SensorManager sensorManager;
    /**
     * Each field is assigned only when its feature or sensor-list check in onCreate passes, so on
     * devices without that hardware it stays null.
     */
    private Sensor accelerometer, barometer, gyroscope, humidity, light, magnetic, proximity, temperature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or those lookups would
        // return null.
        super.onCreate(savedInstanceState);
        // The static fields read in the following lines are set once here and never refreshed
        // later in this activity.
        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.manufacturerBox)).setText(Build.MANUFACTURER);
        ((TextView) findViewById(R.id.modelBox)).setText(Build.MODEL);
        ((TextView) findViewById(R.id.hardwareBox)).setText(Build.HARDWARE);
        ((TextView) findViewById(R.id.serialBox)).setText(Build.SERIAL);
        ((TextView) findViewById(R.id.bootloaderBox)).setText(Build.BOOTLOADER);
        ((SwitchCompat) findViewById(R.id.widgetBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS));
        ((SwitchCompat) findViewById(R.id.bluetoothBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
        ((SwitchCompat) findViewById(R.id.cameraBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA));
        ((SwitchCompat) findViewById(R.id.camera_flashBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
        ((SwitchCompat) findViewById(R.id.camera_frontBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        ((SwitchCompat) findViewById(R.id.fingerprintBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT));
        ((SwitchCompat) findViewById(R.id.gamepadBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_GAMEPAD));
        ((SwitchCompat) findViewById(R.id.infraredBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR));
        ((SwitchCompat) findViewById(R.id.location_gpsBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        ((SwitchCompat) findViewById(R.id.location_networkBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK));
        ((SwitchCompat) findViewById(R.id.microphoneBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE));
        ((SwitchCompat) findViewById(R.id.multitouchBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
        ((SwitchCompat) findViewById(R.id.nfcBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        ((SwitchCompat) findViewById(R.id.rootBox)).setChecked(findBinary("su"));
        ((SwitchCompat) findViewById(R.id.sensor_accelerometerBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
        ((SwitchCompat) findViewById(R.id.sensor_barometerBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER));
        ((SwitchCompat) findViewById(R.id.sensor_gyroscopeBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE));
        ((SwitchCompat) findViewById(R.id.sensor_heart_rateBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE));
        ((SwitchCompat) findViewById(R.id.sensor_humidityBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY));
        ((SwitchCompat) findViewById(R.id.sensor_lightBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT));
        ((SwitchCompat) findViewById(R.id.sensor_orientationBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS));
        ((SwitchCompat) findViewById(R.id.sensor_proximityBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY));
        ((SwitchCompat) findViewById(R.id.sensor_temperatureBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE));
        ((SwitchCompat) findViewById(R.id.telephonyBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
        ((SwitchCompat) findViewById(R.id.touchscreenBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
        ((SwitchCompat) findViewById(R.id.wifiBox)).setChecked(getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI));
        ((TextView) findViewById(R.id.privateIpBox)).setText(wifiIP());
        ((TextView) findViewById(R.id.gatewayIpBox)).setText(gatewayIP());
        ((TextView) findViewById(R.id.firmBox)).setText(Build.VERSION.RELEASE);
        ((TextView) findViewById(R.id.apiBox)).setText(String.valueOf(Build.VERSION.SDK_INT));
        ((TextView) findViewById(R.id.androidBox)).setText(getAndroidName());

        // Network access has to stay off the main thread because Android throws on network calls
        // made there; the thread posts its results back through runOnUiThread.
        new NetworkThread().start();
        // 1x1 surface, only used to read the GPU strings from the GL context
        GLSurfaceView surfaceView = new GLSurfaceView(this);
        // onSurfaceCreated runs on the GL thread once a context exists, and that is the only point
        // where glGetString can return values; nothing is drawn, so the other two callbacks are
        // empty.
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // The three strings are copied into final locals so the Runnable below can capture
                // them.
                final String vendor = gl.glGetString(GL10.GL_VENDOR);
                final String renderer = gl.glGetString(GL10.GL_RENDERER);
                final String version = gl.glGetString(GL10.GL_VERSION);
                // Views may only be changed on the thread that created them, so the GL thread
                // hands the update to the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.vendorBox)).setText(vendor);
                        ((TextView) findViewById(R.id.rendererBox)).setText(renderer);
                        ((TextView) findViewById(R.id.versionBox)).setText(version);
                    }
                });
            }

            // Left empty on purpose: resizing does not affect the strings read above.
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            // Left empty on purpose: the surface is never drawn to.
            @Override
            public void onDrawFrame(GL10 gl) {

            }
        });
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(surfaceView);
        // addView with no params gives the view default parameters from the parent, so this call
        // returns non-null only because it runs after addView.
        ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
        surfaceParams.width = 1;
        surfaceParams.height = 1;
        // Setting the params again triggers a new layout with the 1x1 size.
        surfaceView.setLayoutParams(surfaceParams);

        // Registered without a handler, so onReceive runs on the main thread and can update views
        // directly.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The charging and discharging actions carry no battery extras, so they are read
                // from the sticky battery broadcast.
                if (!Intent.ACTION_BATTERY_CHANGED.equals(i.getAction())) {
                    // With a null receiver, registerReceiver registers nothing and returns the
                    // current sticky battery intent, or null when none exists, in which case the
                    // fields keep their last values.
                    i = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (i == null) {
                        return;
                    }
                }
                // Any missing extra reads as 0, and 0 matches none of the plug, status or health
                // cases below except the plug default.
                int batteryLevel = i.getIntExtra("level", 0);
                int plug = i.getIntExtra("plugged", 0);
                int health = i.getIntExtra("health", 0);
                int status = i.getIntExtra("status", 0);
                int temperature = i.getIntExtra("temperature", 0);
                String technology = i.getStringExtra("technology");
                int voltage = i.getIntExtra("voltage", 0);
                // Temperature comes in tenths of a degree Celsius and voltage in millivolts; for
                // example 305 gives 30.5 ºC and 9*30.5/5+32 = 86.9 ºF, and 4123 mV gives 4.123 V.
                double cTemp = temperature / 10.0;
                double fTemp = ((9 * cTemp) / 5) + 32;
                double volts = voltage / 1000.0;

                ((TextView) findViewById(R.id.percentageBox)).setText(batteryLevel + "%");

                ((TextView) findViewById(R.id.temperatureBox)).setText(cTemp + " ºC/" + new DecimalFormat("#.##").format(fTemp) + " ºF");
                ((TextView) findViewById(R.id.technologyBox)).setText(technology);
                ((TextView) findViewById(R.id.voltageBox)).setText(voltage + " mV/" + volts + " V");

                // Any value other than AC, USB or wireless, including 0 for unplugged, shows the
                // not-charging text.
                switch (plug) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        ((TextView) findViewById(R.id.plugBox)).setText(R.string.plug_current);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        ((TextView) findViewById(R.id.plugBox)).setText(R.string.plug_usb);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        ((TextView) findViewById(R.id.plugBox)).setText(R.string.plug_wireless);
                        break;
                    default:
                        ((TextView) findViewById(R.id.plugBox)).setText(R.string.status_not_charging);
                }

                // A status with no case here, such as full or unknown, leaves the text from the
                // previous broadcast in place.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        ((TextView) findViewById(R.id.statusBox)).setText(R.string.status_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        ((TextView) findViewById(R.id.statusBox)).setText(R.string.status_discharging);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        ((TextView) findViewById(R.id.statusBox)).setText(R.string.status_not_charging);
                        break;
                }

                // As with status, a health value not listed here leaves the previous text
                // unchanged.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        ((TextView) findViewById(R.id.healthBox)).setText(R.string.health_cold);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        ((TextView) findViewById(R.id.healthBox)).setText(R.string.health_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        ((TextView) findViewById(R.id.healthBox)).setText(R.string.health_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        ((TextView) findViewById(R.id.healthBox)).setText(R.string.health_overheat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        ((TextView) findViewById(R.id.healthBox)).setText(R.string.health_over_voltage);
                        break;
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state at once and fills the fields on startup. The two extra actions trigger the
        // same onReceive, which then reads that sticky broadcast.
        IntentFilter batteryFilter = new IntentFilter();
        // Battery extras are read from this action directly; the two actions after it are handled
        // through the sticky lookup in onReceive.
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction("android.os.action.CHARGING");
        batteryFilter.addAction("android.os.action.DISCHARGING");
        // Because this action is sticky, onReceive runs right after registration with the current
        // state.
        registerReceiver(batteryReceiver, batteryFilter);

        // All sensor registrations go through this manager; onDestroy uses the same field to
        // remove them.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Each block below follows the same pattern: check the feature flag, take the default
        // sensor, register at the fastest delivery rate and make its display group visible. Groups
        // whose check fails keep whatever visibility the layout gives them.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.accelerometerGroup).setVisibility(View.VISIBLE);
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
            barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.barometerGroup).setVisibility(View.VISIBLE);
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.gyroscopeGroup).setVisibility(View.VISIBLE);
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY)) {
            humidity = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            sensorManager.registerListener(this, humidity, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.humidityGroup).setVisibility(View.VISIBLE);
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
            light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.lightGroup).setVisibility(View.VISIBLE);
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_FASTEST);
            findViewById(R.id.proximityGroup).setVisibility(View.VISIBLE);
        }
        // The magnetic sensor is detected from the sensor list instead of a feature flag, and no
        // group is made visible for it; its readings go straight to magneticBox.
        if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
            magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_FASTEST);
        }
        // From API 21 on, the ambient temperature feature flag decides. Below that, the sensor
        // list is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE)) {
                temperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                sensorManager.registerListener(this, temperature, SensorManager.SENSOR_DELAY_FASTEST);
                findViewById(R.id.temperatureGroup).setVisibility(View.VISIBLE);
            }
        } else {
            if (sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE).size() > 0) {
                temperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                sensorManager.registerListener(this, temperature, SensorManager.SENSOR_DELAY_FASTEST);
                findViewById(R.id.temperatureGroup).setVisibility(View.VISIBLE);
            }
        }

        // Width and height are the default display's pixel metrics, while dpi comes from the
        // resources' display metrics.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // densityDpi is a whole number such as 160 or 480, shown as for example "480 dpi".
        int dpi = getResources().getDisplayMetrics().densityDpi;
        ((TextView) findViewById(R.id.dpiBox)).setText(Integer.toString(dpi) + " dpi");
        ((TextView) findViewById(R.id.densityBox)).setText(getScreenDensity());
        ((TextView) findViewById(R.id.resolutionBox)).setText(Integer.toString(width) + "x" + Integer.toString(height));
    }

    /**
     * Takes the clicked view and casts it to CheckBox, so it works only for checkbox headers; the
     * checked state decides whether the matching container is shown.
     */
    public void expandCollapse(View v) {
        CheckBox check = (CheckBox) v;
        // The checks are independent ifs, but a view has one id, so one branch runs for each click
        // as long as the header ids differ.
        if (v.getId() == R.id.manufacturerHeader) {
            setState(R.id.manufacturerContainer, check.isChecked());
        }
        if (v.getId() == R.id.gpuHeader) {
            setState(R.id.gpuContainer, check.isChecked());
        }
        if (v.getId() == R.id.featureHeader) {
            setState(R.id.featureContainer, check.isChecked());
        }
        if (v.getId() == R.id.batteryHeader) {
            setState(R.id.batteryContainer, check.isChecked());
        }
        if (v.getId() == R.id.internetHeader) {
            setState(R.id.internetContainer, check.isChecked());
        }
        if (v.getId() == R.id.androidHeader) {
            setState(R.id.androidContainer, check.isChecked());
        }
        if (v.getId() == R.id.sensorHeader) {
            setState(R.id.sensorContainer, check.isChecked());
        }
        if (v.getId() == R.id.screenHeader) {
            setState(R.id.screenContainer, check.isChecked());
        }
    }

    /**
     * GONE, unlike INVISIBLE, removes the container from layout so the space it used collapses.
     */
    private void setState(int id, boolean visible) {
        View v = findViewById(id);
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as any listed directory holds a file with the given name; for "su" the
     * first probe is "/sbin/su". Only existence is tested, not whether the file can be run.
     */
    private boolean findBinary(final String binaryName) {
        boolean found = false;
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        // The loop stops at the first hit, so the order of the array only changes how many paths
        // are probed.
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The ip and isp fields are written on this thread and then read inside the Runnable posted to
     * the UI thread.
     */
    private class NetworkThread extends Thread {
        private String ip, isp;
        public void run() {
            try {
                ip = getIp();
                isp = getIsp();
            } catch (IOException e) {
                // The exception is logged with its stack trace before falling back to the
                // defaults.
                Log.e(TAG, e.getMessage(), e);
                if (ip == null) {
                    ip = "0.0.0.0";
                }
                isp = getResources().getString(R.string.unknown);
            }

            // Both text views are set together on the UI thread, after both lookups have either
            // succeeded or fallen back.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.publicIpBox)).setText(ip);
                    ((TextView) findViewById(R.id.ispBox)).setText(isp);
                }
            });
        }
    }

    /**
     * Only a single read() is used, so the result is whatever arrived in that first chunk, capped
     * at 1024 bytes, or empty when the answer is. It is decoded with the platform default charset.
     */
    private String getIp() throws IOException {
        // The response body is taken as the address text exactly as sent, with nothing trimmed or
        // parsed.
        URL url = new URL("https://lookup.example/ip");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // read returns -1 when the stream ends at once, and a negative length would make the
            // String constructor throw, so max turns that case into length 0.
            return new String(buffer, 0, Math.max(read, 0));
        } finally {
            // disconnect sits in finally so the connection is released whether reading succeeds or
            // throws; the exception still propagates to NetworkThread.
            connection.disconnect();
        }
    }

    /**
     * Works the same way as getIp against its own URL: one read of up to 1024 bytes, decoded with
     * the default charset.
     */
    private String getIsp() throws IOException {
        URL url = new URL("https://lookup.example/isp");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            // As in getIp, a -1 from read is clamped to 0 so an empty body gives an empty string.
            return new String(buffer, 0, Math.max(read, 0));
        } finally {
            // Released in finally so an exception still disconnects before it reaches
            // NetworkThread.
            connection.disconnect();
        }
    }

    private String wifiIP() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return Formatter.formatIpAddress(wi.getIpAddress());
    }

    /**
     * Reads the gateway from the Wi-Fi DHCP info and formats it with the same byte order as
     * wifiIP.
     */
    private String gatewayIP() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        return Formatter.formatIpAddress(di.gateway);
    }

    /**
     * Checks run from the newest level down, so the first match is the highest name that applies;
     * API 19 gives "Kitkat", API 23 and above all give "Marshmallow", and anything below Froyo
     * keeps "Android".
     */
    private String getAndroidName() {
        String androidName = "Android";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidName = "Marshmallow";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            androidName = "Lollipop";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            androidName = "Kitkat";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            androidName = "Jelly Bean";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            androidName = "Ice Cream Sandwich";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            androidName = "Honeycomb";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            androidName = "Gingerbread";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            androidName = "Froyo";
        }

        return androidName;
    }

    /**
     * Compares the density scale for exact equality; 0.75, 1, 1.5, 2, 3 and 4 are exact floats and
     * match, while a scale such as 2.625 matches nothing and returns "DPI".
     */
    private String getScreenDensity() {
        String density = "DPI";
        float scale = getResources().getDisplayMetrics().density;
        if (scale == 0.75f) {
            density = "LDPI";
        } else if (scale == 1f) {
            density = "MDPI";
        } else if (scale == 1.5f) {
            density = "HDPI";
        } else if (scale == 2f) {
            density = "XDPI";
        } else if (scale == 3f) {
            density = "XXDPI";
        } else if (scale == 4f) {
            density = "XXXDPI";
        }

        return density;
    }

    /**
     * The annotation silences lint's warning about passing concatenated strings to setText.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent se) {
        // Events arrive on the main thread because no handler was given at registration, so views
        // can be updated here directly.
        switch (se.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The first three values are the X, Y and Z axes of the reading.
                float ax = se.values[0];
                float ay = se.values[1];
                float az = se.values[2];

                ((TextView) findViewById(R.id.accelerometerBox)).setText("X: " + ax + " m/s" + '\u00B2' + "\n" +
                        "Y: " + ay + " m/s" + '\u00B2' + "\n" + "Z: " + az + " m/s" + '\u00B2');
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float mx = se.values[0];
                float my = se.values[1];
                float mz = se.values[2];

                // Builds three lines of the form "X: <value>µT", one per axis.
                StringBuilder builder = new StringBuilder();
                builder.append("X: ");
                builder.append(mx);
                builder.append('\u00B5');
                builder.append("T");
                builder.append("\n");
                builder.append("Y: ");
                builder.append(my);
                builder.append('\u00B5');
                builder.append("T");
                builder.append("\n");
                builder.append("Z: ");
                builder.append(mz);
                builder.append('\u00B5');
                builder.append("T");
                ((TextView) findViewById(R.id.magneticBox)).setText(builder.toString());
                break;
            case Sensor.TYPE_PRESSURE:
                float pressure = se.values[0];

                StringBuilder pressureBuilder = new StringBuilder();
                pressureBuilder.append(pressure);
                pressureBuilder.append(" hPa");

                // getAltitude estimates height in meters from the reading against standard
                // sea-level pressure; a reading of 1013.25 hPa gives 0 m.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    pressureBuilder.append("\n");
                    // The altitude is passed as the format argument of the altitude_level string
                    // resource.
                    pressureBuilder.append(getResources().getString(R.string.altitude_level, SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure)));
                }
                ((TextView) findViewById(R.id.barometerBox)).setText(pressureBuilder.toString());
                break;
            // Only the raw axis values are shown here, each on its own line with no unit text.
            case Sensor.TYPE_GYROSCOPE:
                float gx = se.values[0];
                float gy = se.values[1];
                float gz = se.values[2];

                ((TextView) findViewById(R.id.gyroscopeBox)).setText("X: " + gx + "\n" + "Y: " + gy + "\n" + "Z: " + gz);
                break;
            case Sensor.TYPE_LIGHT:
                float lux = se.values[0];

                ((TextView) findViewById(R.id.lightBox)).setText(lux + " lux");
                break;
            // Shows the first value followed by " cm".
            case Sensor.TYPE_PROXIMITY:
                float cm = se.values[0];

                ((TextView) findViewById(R.id.proximityBox)).setText(cm + " cm");
                break;
            // Shows the first value as a percentage.
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                float humidity = se.values[0];

                ((TextView) findViewById(R.id.humidityBox)).setText(humidity + " %");
                break;
            // Shows the first value followed by " ºC", the same label the battery temperature
            // uses.
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                float temperature = se.values[0];

                StringBuilder temperatureBuilder = new StringBuilder();
                temperatureBuilder.append(temperature);
                temperatureBuilder.append(" ºC");
                ((TextView) findViewById(R.id.temperatureABox)).setText(temperatureBuilder);
                break;
        }
    }

    /**
     * Part of the listener interface; accuracy changes do not change any display.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        // Removes the registrations made in onCreate, so no battery or sensor callback reaches
        // this activity after it is destroyed.
        super.onDestroy();
        // The guard covers the case where onCreate never reached the line that assigns the
        // receiver.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // Each sensor is removed separately, using the same fields that onCreate filled.
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, barometer);
        sensorManager.unregisterListener(this, gyroscope);
        sensorManager.unregisterListener(this, humidity);
        sensorManager.unregisterListener(this, light);
        sensorManager.unregisterListener(this, magnetic);
        sensorManager.unregisterListener(this, proximity);
        sensorManager.unregisterListener(this, temperature);
    }
}
