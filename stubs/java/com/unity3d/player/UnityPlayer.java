// Stand-in for the Unity player's com.unity3d.player.UnityPlayer (the Unity host is not here):
// UnitySendMessage keeps each message it receives as {gameObject, method, message}.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
    }
}
