package com.branevel;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @brief A class which will give you the network change notification
 */

public class NetConnectivity {
	
	public static NetConnectivity _instance;
	private NetworkChangeReceiver netchangeReceiver;
	private Class<?>   _unityPlayerClass;
	private Method   _unitySendMessageMethod;
	private Field  _unityPlayerActivityField;
	private Activity _activity;
	IntentFilter filterConnectivityChange;
	IntentFilter filterWifiStateChange ;
	private String goName="GlobalErrorHandler";
    private String methodName="OnConnectionChanged";
	
	public static NetConnectivity instance() {
        if (_instance == null) {
            _instance = new NetConnectivity();
        }
        return _instance;
    }
	public NetConnectivity() {
        try {
            _unityPlayerClass       = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            _activity                 = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            filterConnectivityChange = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filterWifiStateChange = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
            netchangeReceiver = new NetworkChangeReceiver();
        } catch (ClassNotFoundException e) {
            Log.i("NetConnectivity", "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e) {
           Log.i("NetConnectivity", "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e) {
            Log.i("NetConnectivity", "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }
	/**
     * @brief Sends a result to the native side via UnitySendMessage
     * @param go The GameObject name on native side
     * @param methodName The MethodName on native side
     * @param message The result message to be sent to native side
     */

	public void UnitySendMessage(String go, String methodName, String message) {
        if (message == null)
            message = "";
		if (_unitySendMessageMethod != null) {
			try {
				_unitySendMessageMethod.invoke(null, go, methodName, message);
			} catch (IllegalArgumentException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i("Branevel","could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {
			Toast.makeText(_activity, "UnitySendMessage:\n" + methodName + "\n" + message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
     * @brief Sets the receiver of the connectivity results on native side
     * @param objectName The GameObject name on native side
     * @param callBackName The MethodName on native side
     */
	
	public void SetCallback(String objectName, String callBackName)
	{
		goName=objectName;
		methodName=callBackName;
	}
	/**
     * @brief Will get called in order to register for network change notifications
     */
	
	public void Register(){
        _activity.registerReceiver(netchangeReceiver, filterConnectivityChange);
        _activity.registerReceiver(netchangeReceiver, filterWifiStateChange);
	}
	/**
     * @brief Will get called in order to unregister from the network change notifications
     */
	
	public void UnRegister(){
		_activity.unregisterReceiver(netchangeReceiver);
	}
	/**
     * @brief Will get called by NetworkChangeReceiver in order to check whether network is reachable or not
     */
	
	public void CheckConnection(){
		ConnectivityManager connMgr = (ConnectivityManager) _activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		String res;
		if (networkInfo != null && networkInfo.isConnected()) {res="TRUE";}
		else res="FALSE";
		UnitySendMessage(goName, methodName, res);
	}
}
