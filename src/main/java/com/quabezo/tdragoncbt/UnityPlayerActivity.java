/*
 * Subclass of UnityPlayerNativeActivity that adds no members and inherits all its behaviour.
 */
package com.quabezo.tdragoncbt;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
  
}
