/*
 * Robolectric tests that start MainActivity through Launcher.launch and check what each box and
 * switch on its screen shows. Device state (Build fields, declared features, sensors, the sticky
 * battery broadcast, screen qualifiers) is set before launch, because the activity reads it while
 * it is created. Broadcasts and sensor events sent after launch reach the live activity. Launch
 * joins the network thread and idles the main looper, so the public IP and ISP boxes are filled by
 * the time a test reads them. Tests that need the lookup server start it themselves and stop it in
 * a finally block.
 */
package com.welnetia.infomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import gl.ShadowGLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

import lookup.LookupServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The package manager and sensor manager shadows come from this application, so features and
     * sensors set through them are the ones the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    @Before
    public void setWifi() throws Exception {
        Launcher.setWifi("192.0.2.15", 0x010200c0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean on(Activity activity, int id) {
        return ((SwitchCompat) activity.findViewById(id)).isChecked();
    }

    @Test
    public void identityBoxesShowTheBuild() throws Exception {
        // The ShadowBuild setters must run before launch, since the boxes are filled when the
        // activity is created.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("A1");
        ShadowBuild.setHardware("qcom");
        MainActivity activity = Launcher.launch().get();
        assertEquals("Acme", text(activity, R.id.manufacturerBox));
        assertEquals("A1", text(activity, R.id.modelBox));
        assertEquals("qcom", text(activity, R.id.hardwareBox));
        // Serial and bootloader are left as Build holds them, so the test compares against those
        // values rather than fixed strings.
        assertEquals(Build.SERIAL, text(activity, R.id.serialBox));
        assertEquals(Build.BOOTLOADER, text(activity, R.id.bootloaderBox));
    }

    @Test
    public void featureSwitchesFollowDeclaredFeaturesAndRootCheck() throws Exception {
        packageManager.setSystemFeature(PackageManager.FEATURE_NFC, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        MainActivity activity = Launcher.launch().get();
        assertTrue(on(activity, R.id.nfcBox));
        assertFalse(on(activity, R.id.cameraBox));
        // no su in any of the places that findBinary looks in on this machine
        assertFalse(on(activity, R.id.rootBox));
    }

    /**
     * Temperature comes in tenths of a degree: 287 gives 28.7 ºC, and 28.7 × 9 / 5 + 32 gives
     * 83.66 ºF. Voltage comes in millivolts: 3812 / 1000 gives 3.812 V.
     */
    @Test
    public void stickyBatteryBroadcastFillsEveryBox() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("temperature", 287)
                .putExtra("technology", "Li-ion").putExtra("voltage", 3812));
        MainActivity activity = Launcher.launch().get();
        assertEquals("57%", text(activity, R.id.percentageBox));
        assertEquals("28.7 ºC/83.66 ºF", text(activity, R.id.temperatureBox));
        assertEquals("Li-ion", text(activity, R.id.technologyBox));
        assertEquals("3812 mV/3.812 V", text(activity, R.id.voltageBox));
        assertEquals("USB", text(activity, R.id.plugBox));
        assertEquals("Charging", text(activity, R.id.statusBox));
        assertEquals("Good", text(activity, R.id.healthBox));
    }

    @Test
    public void batteryPlugStatusAndHealthBranches() throws Exception {
        MainActivity activity = Launcher.launch().get();
        Object[][] cases = {
                {"plugged", BatteryManager.BATTERY_PLUGGED_AC, R.id.plugBox, R.string.plug_current},
                {"plugged", BatteryManager.BATTERY_PLUGGED_USB, R.id.plugBox, R.string.plug_usb},
                {"plugged", BatteryManager.BATTERY_PLUGGED_WIRELESS, R.id.plugBox, R.string.plug_wireless},
                {"plugged", 0, R.id.plugBox, R.string.status_not_charging},
                {"status", BatteryManager.BATTERY_STATUS_CHARGING, R.id.statusBox, R.string.status_charging},
                {"status", BatteryManager.BATTERY_STATUS_DISCHARGING, R.id.statusBox, R.string.status_discharging},
                {"status", BatteryManager.BATTERY_STATUS_NOT_CHARGING, R.id.statusBox, R.string.status_not_charging},
                // an unlisted status or health keeps the previous text
                {"status", BatteryManager.BATTERY_STATUS_FULL, R.id.statusBox, R.string.status_not_charging},
                {"health", BatteryManager.BATTERY_HEALTH_COLD, R.id.healthBox, R.string.health_cold},
                {"health", BatteryManager.BATTERY_HEALTH_DEAD, R.id.healthBox, R.string.health_dead},
                {"health", BatteryManager.BATTERY_HEALTH_GOOD, R.id.healthBox, R.string.health_good},
                {"health", BatteryManager.BATTERY_HEALTH_OVERHEAT, R.id.healthBox, R.string.health_overheat},
                {"health", BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, R.id.healthBox, R.string.health_over_voltage},
                {"health", BatteryManager.BATTERY_HEALTH_UNKNOWN, R.id.healthBox, R.string.health_over_voltage},
        };
        for (Object[] c : cases) {
            // sendBroadcast only queues delivery. Idling the main looper runs the receiver before
            // the box is read. The message names the extra and its value, so a failure shows which
            // row broke.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra((String) c[0], (int) c[1]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0] + "=" + c[1], app.getString((int) c[3]), text(activity, (int) c[2]));
        }
    }

    @Test
    public void chargingActionWithoutExtrasKeepsTheBatteryState() throws Exception {
        // The sticky intent has no status or health extras, so only the values it carries are
        // checked after the extra broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC).putExtra("temperature", 287)
                .putExtra("technology", "Li-ion").putExtra("voltage", 3812));
        MainActivity activity = Launcher.launch().get();
        // A charging broadcast with no extras must not overwrite the level, temperature,
        // technology, voltage or plug shown from the sticky intent.
        app.sendBroadcast(new Intent("android.os.action.CHARGING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("57%", text(activity, R.id.percentageBox));
        assertEquals("28.7 ºC/83.66 ºF", text(activity, R.id.temperatureBox));
        assertEquals("Li-ion", text(activity, R.id.technologyBox));
        assertEquals("3812 mV/3.812 V", text(activity, R.id.voltageBox));
        assertEquals(app.getString(R.string.plug_current), text(activity, R.id.plugBox));
    }

    @Test
    public void wifiAndGatewayAddressesComeFromTheWifiInfo() throws Exception {
        MainActivity activity = Launcher.launch().get();
        assertEquals("192.0.2.15", text(activity, R.id.privateIpBox));
        assertEquals("192.0.2.1", text(activity, R.id.gatewayIpBox));
    }

    @Test
    public void publicIpAndIspComeFromTheLookupServer() throws Exception {
        // The server is started before launch because the network thread makes its requests during
        // launch and is joined there.
        HttpsServer server = LookupServer.start();
        try {
            MainActivity activity = Launcher.launch().get();
            assertEquals("127.0.0.1", text(activity, R.id.publicIpBox));
            // stubs/hosts names 127.0.0.1 localhost
            assertEquals("localhost", text(activity, R.id.ispBox));
            // an empty answer leaves the box empty, and the ISP lookup still runs
            server.removeContext("/ip");
            server.createContext("/ip", exchange -> {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            // A second launch is needed because each activity does its lookups only once, while it
            // starts.
            activity = Launcher.launch().get();
            assertEquals("", text(activity, R.id.publicIpBox));
            assertEquals("localhost", text(activity, R.id.ispBox));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void publicIpAndIspFallBackWhenTheLookupFails() throws Exception {
        // No lookup server runs in this test, so the connections fail and both boxes show their
        // fallback values.
        MainActivity activity = Launcher.launch().get();
        assertEquals("0.0.0.0", text(activity, R.id.publicIpBox));
        assertEquals(app.getString(R.string.unknown), text(activity, R.id.ispBox));
    }

    @Test
    public void gpuBoxesShowTheRendererStrings() throws Exception {
        MainActivity activity = Launcher.launch().get();
        assertEquals(ShadowGLSurfaceView.glGetString(GL10.GL_VENDOR), text(activity, R.id.vendorBox));
        assertEquals(ShadowGLSurfaceView.glGetString(GL10.GL_RENDERER), text(activity, R.id.rendererBox));
        assertEquals(ShadowGLSurfaceView.glGetString(GL10.GL_VERSION), text(activity, R.id.versionBox));
    }

    @Test
    public void androidReleaseApiLevelAndName() throws Exception {
        ShadowBuild.setVersionRelease("15.0.1");
        MainActivity activity = Launcher.launch().get();
        assertEquals("15.0.1", text(activity, R.id.firmBox));
        // 35 is the SDK_INT this run uses. The finally block below puts it back after each case.
        assertEquals("35", text(activity, R.id.apiBox));
        assertEquals("Marshmallow", text(activity, R.id.androidBox));
        Object[][] names = {{21, "Lollipop"}, {19, "Kitkat"}, {16, "Jelly Bean"}, {14, "Ice Cream Sandwich"},
                {11, "Honeycomb"}, {9, "Gingerbread"}, {8, "Froyo"}, {7, "Android"}};
        for (Object[] name : names) {
            // getAndroidName is called by reflection on the live activity, so changing SDK_INT
            // needs no relaunch for each API level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", name[0]);
            try {
                assertEquals(name[1], ReflectionHelpers.callInstanceMethod(activity, "getAndroidName"));
            } finally {
                // Restores the level even when an assertion fails, so a failed case does not leave
                // a changed SDK_INT for the rest of the test.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
        }
    }

    @Test
    public void declaredSensorsShowTheirGroupAndReadings() throws Exception {
        // A group is shown only when its feature is declared. Proximity is declared absent and
        // must be GONE. The magnetic sensor is added with no feature flag set.
        packageManager.setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, false);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(light);
        sensors.addSensor(pressure);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetic);
        MainActivity activity = Launcher.launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lightGroup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.proximityGroup).getVisibility());

        // With a single sensor of each type registered, the event reaches the activity's listener
        // for that type and the box is updated.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {120f}).build());
        assertEquals("120.0 lux", text(activity, R.id.lightBox));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[] {1000f}).build());
        // 1000 hPa is about 111 m above standard sea-level pressure
        assertEquals("1000.0 hPa\nAltitude: 110.9 m", text(activity, R.id.barometerBox));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {1.5f, -2f, 30f}).build());
        assertEquals("X: 1.5\u00B5T\nY: -2.0\u00B5T\nZ: 30.0\u00B5T", text(activity, R.id.magneticBox));
    }

    @Test
    public void screenDpiDensityLabelAndResolution() throws Exception {
        // xhdpi is a scale of 2. Robolectric's default 320x470 dp screen then gives 640x940 pixels
        // and 320 dpi.
        RuntimeEnvironment.setQualifiers("xhdpi");
        MainActivity activity = Launcher.launch().get();
        assertEquals("320 dpi", text(activity, R.id.dpiBox));
        assertEquals("XDPI", text(activity, R.id.densityBox));
        assertEquals("640x940", text(activity, R.id.resolutionBox));
        // a scale that is none of the standard ones keeps the generic label
        RuntimeEnvironment.setQualifiers("420dpi");
        assertEquals("DPI", text(Launcher.launch().get(), R.id.densityBox));
    }

    @Test
    public void headerClickHidesAndShowsItsContainer() throws Exception {
        MainActivity activity = Launcher.launch().get();
        // Each row pairs a header CheckBox with the container it controls.
        int[][] sections = {{R.id.manufacturerHeader, R.id.manufacturerContainer}, {R.id.gpuHeader, R.id.gpuContainer},
                {R.id.featureHeader, R.id.featureContainer}, {R.id.batteryHeader, R.id.batteryContainer},
                {R.id.internetHeader, R.id.internetContainer}, {R.id.androidHeader, R.id.androidContainer},
                {R.id.sensorHeader, R.id.sensorContainer}, {R.id.screenHeader, R.id.screenContainer}};
        for (int[] section : sections) {
            CheckBox header = activity.findViewById(section[0]);
            // The first click hides the container and the second shows it again, so every section
            // ends visible for the next row.
            header.performClick();
            assertEquals(View.GONE, activity.findViewById(section[1]).getVisibility());
            header.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(section[1]).getVisibility());
        }
    }

    @Test
    public void destroyLetsTheReceiverAndSensorListenersGo() throws Exception {
        packageManager.setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<MainActivity> controller = Launcher.launch();
        // The listener is the activity itself, which registered for the declared light sensor
        // during launch.
        assertTrue(sensors.hasListener(controller.get()));
        controller.destroy();
        assertFalse(sensors.hasListener(controller.get()));
        // After destroy, no receiver is left for battery changes. This shows the activity
        // unregistered the receiver it used for the battery boxes.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}
