// A plain stand-in for Unity's player, the host that loads this plug-in; Unity can't be had here.
// It holds only what the plug-in reaches by reflection: the current activity, and UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Each message the game got, as "gameObject.methodName: message"; plug-in threads may add to it */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		String line = gameObject + "." + methodName + ": " + message;
		System.out.println(line);
		messages.add(line);
	}
}
