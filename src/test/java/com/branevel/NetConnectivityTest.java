/*
 * Checks how NetConnectivity reports the network state to the game. Each test sets the active
 * network through Robolectric's connectivity manager shadow and sends a broadcast. It then drains
 * the main looper so the receiver runs at once. The tests compare the recorded messages: TRUE only
 * for a connected network, and GlobalErrorHandler.OnConnectionChanged when no callback was set.
 */
package com.branevel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetConnectivityTest {
	private Activity activity;
	private ShadowConnectivityManager connectivity;

	@Before
	public void setUp() {
		// The instance and the message list are static, so each test clears them first.
		NetConnectivity._instance = null;
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		connectivity = shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * Null means no active network at all; otherwise it is a Wi-Fi network, marked available, in
	 * the given state.
	 */
	private void network(NetworkInfo.State state) {
		connectivity.setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		// The broadcast is only queued on the main looper; idling delivers it before the next step
		// changes the network.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityChangeSendsTrueThenFalseToTheCallback() {
		NetConnectivity.instance().SetCallback("Net", "OnChanged");
		NetConnectivity.instance().Register();
		network(NetworkInfo.State.CONNECTED);
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		// No network and a disconnected one should both report FALSE, giving three messages for
		// three broadcasts.
		network(null);
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		network(NetworkInfo.State.DISCONNECTED);
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		assertEquals(asList("Net.OnChanged: TRUE", "Net.OnChanged: FALSE", "Net.OnChanged: FALSE"), UnityPlayer.messages);
	}

	@Test
	public void wifiStateChangeRunsTheCheckAndUnRegisterStopsIt() {
		// SetCallback is never called here, so the expected message goes to GlobalErrorHandler.
		NetConnectivity.instance().Register();
		network(NetworkInfo.State.CONNECTED);
		broadcast("android.net.wifi.WIFI_STATE_CHANGED");
		NetConnectivity.instance().UnRegister();
		broadcast("android.net.wifi.WIFI_STATE_CHANGED");
		broadcast("android.net.conn.CONNECTIVITY_CHANGE");
		// Only the first broadcast counts; after UnRegister neither action should reach the
		// plug-in.
		assertEquals(asList("GlobalErrorHandler.OnConnectionChanged: TRUE"), UnityPlayer.messages);
	}

	@Test
	public void checkConnectionWithoutCallbackReportsToGlobalErrorHandler() {
		network(null);
		// The message is expected straight away, with no broadcast and no looper idle.
		NetConnectivity.instance().CheckConnection();
		assertEquals(asList("GlobalErrorHandler.OnConnectionChanged: FALSE"), UnityPlayer.messages);
	}
}
