// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): billing is not rebuilt.
package com.example.android.trivialdrivesample.util;

public class IabBroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
