// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): billing is not rebuilt.
package com.example.android.trivialdrivesample.util;

/** What the user owns: nothing, as nothing is paid here. */
public class Inventory {
}
