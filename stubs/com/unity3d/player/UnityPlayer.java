// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the engine is not rebuilt.
// It is a plain view, and each message for the game is logged under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
