package com.welnetia.infomatic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;

import lookup.LookupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app as Android would, with Robolectric as its host: `mvn test -Dtest=Launcher`. It
 * starts the lookup stand-in, sets the device state that Android holds (the sticky battery broadcast,
 * the Wi-Fi connection and its DHCP info), starts MainActivity and prints every field of its screen.
 * Its name keeps it out of the test command's scan.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        HttpsServer lookup = LookupServer.start();
        try {
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("level", 80).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB)
                    .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
                    .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("temperature", 287)
                    .putExtra("technology", "Li-ion").putExtra("voltage", 3812));
            setWifi("192.0.2.15", 0x010200c0);
            print(launch().get().findViewById(R.id.mainLayout));
        } finally {
            lookup.stop(0);
        }
    }

    /** Wi-Fi with this address, and DHCP info with this gateway, in DhcpInfo's byte order. */
    static void setWifi(String address, int gateway) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Starts MainActivity, lets its network thread finish and runs what it posted. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("NetworkThread")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            CharSequence value = view instanceof SwitchCompat
                    ? (((SwitchCompat) view).isChecked() ? "on" : "off") : ((TextView) view).getText();
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + value);
        }
    }
}
