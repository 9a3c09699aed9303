/*
 * Connects the Unity player to native services. Static methods called from Unity post work to the
 * activity's main-thread handler and call the RK platform SDK, the Google in-app billing helper,
 * the BI manager or Adjust. Callbacks turn results into JSON and send them back with
 * UnityPlayer.UnitySendMessage. Static entry points reach the instance through the static current
 * field set in onCreate. Lifecycle overrides pass pause, resume and destroy to the SDKs, and
 * onActivityResult hands purchase results to the billing helper.
 */
package com.quabezo.tdragoncbt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valtaren.libs.callback.ProduceTransformCallback;
import com.valtaren.libs.callback.RKLibInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.TransformCallback;
import com.valtaren.libs.entity.ProduceTransform;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.Transform;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.rekoobisdk.BiManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class U3DActivity extends UnityPlayerNativeActivity
	implements IabBroadcastReceiver.IabBroadcastListener
{
	/**
	 * Every UnitySendMessage call in this class targets the Unity object with this name.
	 */
	private static String SDKManager = "SDKManager";
	/**
	 * Set in onCreate; static methods that check it do nothing until then.
	 */
	private static U3DActivity current;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * SendBiSdk joins this prefix and the counter into event names action0, action1 and so on.
	 */
	static String _Action = "action";
	static int acCount = 0;


    /**
     * Valtaren SDK
     */
	private String transCode;

    /**
     * Sends login outcomes to OnLoginNotify; cancel is reported as a failure with the message
     * "cancel".
     */
    private RKLoginCallback loginCallback = new RKLoginCallback() {

        @Override
        public void onFail(String failMsg) {
            report(false, failMsg, null);
        }

        @Override
        public void onCancel() {
            report(false, "cancel", null);
        }

        @Override
        public void onSuccess(RKUser rkUser) {
            report(true, null, rkUser);
        }

        // On failure the payload holds success and msg; on success it holds name, token and uid,
        // so user must be non-null when success is true.
        void report(boolean success, String msg, RKUser user) {
            JSONObject json = new JSONObject();
            try {
                json.put("success", success);
                if (!success) {
                    json.put("msg", msg);
                } else {
                    json.put("name", user.getUserName());
                    json.put("token", user.getToken());
                    json.put("uid", user.getUid());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The message is still sent if building the JSON threw, with whatever fields were
            // added before the exception.
            UnityPlayer.UnitySendMessage(SDKManager, "OnLoginNotify", json.toString());
            Log.d("valtaren", "login result: " + json.toString());
        }

    };

    /**
     * Initializes the SDK on the main thread and starts login and the advertising-id lookup only
     * after init succeeds; if init fails, a Toast is shown and Unity receives no OnLoginNotify.
     */
    public static void login() {
        if (current != null) {
            current.handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d("valtaren", "SDK init");
                    RKPlatformManager.getManager().rkInit(current, new RKLibInitCallback() {

                        @Override
                        public void onInitSuccess() {
                            Log.d("valtaren", "SDK init success");
                            Log.d("valtaren", "login");
                            RKPlatformManager.getManager().rkLogin(current, current.loginCallback);
                            // Runs as soon as login is requested, without waiting for its result,
                            // and reports separately through GetAdidNotify.
                            GetAdid();
                        }

                        @Override
                        public void onInitFailed(String s) {
                            String msg = "SDK init failed: " + s;
                            Log.d("valtaren", msg);
                            Toast.makeText(current, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            });
        }
    }

    /**
     * On success, msg carries the system id returned by the SDK.
     */
    private RKLogoutCallback logoutCallback = new RKLogoutCallback() {

        @Override
        public void onSuccess(String systemId) {
            report(true, systemId);
        }

        @Override
        public void onFail(String failMsg) {
            report(false, failMsg);
        }

        void report(boolean success, String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("success", success);
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(SDKManager, "OnLogoutNotify", json.toString());
            Log.d("valtaren", "logout result: " + json.toString());
        }
    };

    public static void logout() {
        if (current != null) {
            Log.d("valtaren", "logout");
            current.handler.post(new Runnable() {
                @Override
                public void run() {
                    RKPlatformManager.getManager().rkLogout(current, current.logoutCallback);
                }
            });
        }
    }

    /**
     * On failure the error code is dropped, and only success false reaches
     * OnGetTransferCodeNotify.
     */
    private ProduceTransformCallback ptCallback = new ProduceTransformCallback() {
        @Override
        public void onSuccess(ProduceTransform pt) {
            report(true, pt);
        }

        @Override
        public void onFailed(int errorCode) {
            report(false, null);
        }

        void report(boolean success, ProduceTransform pt) {
            JSONObject json = new JSONObject();
            try {
                json.put("success", success);
                if (success) {
                    // The success payload maps the transfer id to code, the uid to udid and the
                    // last time to time.
                    json.put("code", pt.getRktransid());
                    json.put("udid", pt.getRkuid());
                    json.put("time", pt.getLasttime());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(SDKManager, "OnGetTransferCodeNotify", json.toString());
            Log.d("valtaren", "get transfer code result: " + json.toString());
        }
    };

    public static void getTransferCode() {
        if (current != null) {
            Log.d("valtaren", "get transfer code");
            current.handler.post(new Runnable() {

                @Override
                public void run() {
                    RKPlatformManager.getManager().rkGetTransform(current, current.ptCallback);
                }
            });
        }
    }

    private TransformCallback transformCallback = new TransformCallback() {
        @Override
        public void onFail(int i) {
            report(false, i, null);
        }

        @Override
        public void onSuccess(Transform transform) {
            // The -1 is ignored, because report writes ec only on failure.
            report(true, -1, transform);
        }

        void report(boolean success, int i, Transform transform) {
            JSONObject json = new JSONObject();
            try {
                json.put("success", success);
                if (!success) {
                    json.put("ec", i);
                } else {
                    json.put("code", transform.getRkTrans());
                    json.put("old_uid", transform.getOldUid());
                    json.put("new_uid", transform.getNewUid());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(SDKManager, "OnVerifyTransferCodeNotify", json.toString());
            Log.d("valtaren", "verify transfer code result: " + json.toString());
        }
    };

    /**
     * The code is stored on current before posting because the Runnable reads it from there when
     * it runs; a second call before then replaces it.
     */
    public static void verifyTransferCode(String s) {
        if (current != null) {
            Log.d("valtaren", "verify code");
            current.transCode = s;
            current.handler.post(new Runnable() {

                @Override
                public void run() {
                    RKPlatformManager.getManager().rkSetTransform(current, current.transCode, current.transformCallback);
                }
            });
        }
    }

    /**
     * Created in onCreate on the main thread, so every posted Runnable runs on that thread.
     */
    private Handler handler;

    /**
     * The BI manager receives current while the RK SDK receives this; after onCreate both refer to
     * the same activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BiManager.getInstance().onPauseBi(current);
        RKPlatformManager.getManager().rkOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BiManager.getInstance().onResumeBi(current);
        RKPlatformManager.getManager().rkOnResume(this);
    }

    /**
     * The SDK is notified before super.onDestroy, and the billing helper is disposed after it.
     */
    @Override
    protected void onDestroy(){
        RKPlatformManager.getManager().rkOnDestroy(this);
        super.onDestroy();
        
        //销毁Iab
        if (mIabHelper != null) {
    		mIabHelper.disposeWhenFinished();
    		// The billing listeners check for this null and stop work once the activity is
    		// destroyed.
    		mIabHelper = null;
    	}
    }

    /**
     * Google Iab
     */
    // Debug tag, for logging
  	private static final String DriveTag = "TrivialDrive";
  	private IabHelper mIabHelper;
  	private IabBroadcastReceiver mBroadcastReceiver;
  	private static final int RequestCode = 10001;
  	/**
  	 * Written by startPay on the main thread just before pay reads it.
  	 */
  	private String mProductid;
  	/**
  	 * Passed to IabHelper for signature checking and also sent to Unity in the OnPayNotify payload
  	 * under key.
  	 */
  	private String base64EncodedPublicKey = "1234567";
  	
    /**
     * current is assigned first so the BI init and static calls can reach this instance. The
     * handler is created last, so static methods that post work depend on onCreate having
     * finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        
        BiManager.getInstance().initBi(current);
        CreatIabHelper();

        handler = new Handler();
    }

    @Override
    public void receivedBroadcast() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(DriveTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mIabHelper == null) return;
        // Results that belong to the purchase flow stay with the helper and all others go to the
        // superclass; once the helper is disposed, nothing is forwarded.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
           
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(DriveTag, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Setup runs asynchronously; on success the owned items are queried through
     * mGotInventoryListener, and on failure it only logs.
     */
    private void CreatIabHelper(){
    	// Create the helper, passing it our context and the public key to verify signatures with
        mIabHelper = new IabHelper(this, base64EncodedPublicKey);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(!result.isSuccess()){
					Log.d(DriveTag, "Problem setting up in-app billing: " + result);
	                return;
				}

                // Have we been disposed of in the meantime? If so, quit.
                if (mIabHelper == null) return;

                // IAB is fully set up. Now, lets get an inventory of stuff we own.
                try {
					// Throws if another async billing operation is running; the exception is only
					// printed, and the query is skipped.
					mIabHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
    	
    }
        
    /**
     * Reports each finished purchase to OnPayNotify with success taken from the result, then asks
     * the helper to consume it.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
    		new IabHelper.OnIabPurchaseFinishedListener() {
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(DriveTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;

            boolean success = true;
            if (result.isFailure()) {
                success = false;
            }
            
            JSONObject json = new JSONObject();
    		try {
    			json.put("success", success);
    			json.put("key", base64EncodedPublicKey);
    			// Consumption is requested whatever the result, and its outcome only reaches the
    			// log.
    			CheckConsume(purchase);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		UnityPlayer.UnitySendMessage(SDKManager, "OnPayNotify", json.toString());
    		Log.d(DriveTag, "pay result : " + json.toString());

        }	
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(DriveTag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;

            if (result.isSuccess()) {
                Log.d(DriveTag, "Consumption successful. Provisioning.");
            }
            else {
                Log.d("DriveTag", "Error while consuming: " + result);
            }
            Log.d(DriveTag, "End consumption flow.");
        }
    };
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = 
    		new IabHelper.QueryInventoryFinishedListener() {
        // Only logs the outcome; owned items are neither inspected nor consumed.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(DriveTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(DriveTag, "Failed to query inventory: " + result);
                return;
            }

            Log.d(DriveTag, "Query inventory was successful.");
        }
    };
  	
	/**
	 * Switches to the main thread and stores the product id; the result returns through
	 * onActivityResult and mPurchaseFinishedListener.
	 */
	public static void startPay(final String productID) {
        if (current != null) {
            current.handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d("valtaren", "SDK pay");
                    current.mProductid = productID;
                    current.pay();
                }
            });
        }
	}
	
	/**
	 * If another async billing operation is in progress, the exception is printed and Unity
	 * receives no OnPayNotify for this call.
	 */
	private void pay() {
        try {
			mIabHelper.launchPurchaseFlow(this, current.mProductid, RequestCode,
					mPurchaseFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
	
	private void CheckConsume(Purchase purchase){
		Log.d(DriveTag, "Check consume start");
		try {
			mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}
    
	
	/** Bi Sdk **/
	public static void SendBiSdk(String custom) {
		// Reads custom as key|value pairs: a|1|b|2|c gives {a=1, b=2}, and the unpaired c is
		// dropped by the bound check. A repeated key keeps its last value.
		String [] spl = custom.split("\\|");
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i = 0; i < spl.length;i++){
			if(i%2 == 0){
				if( (i+1) >= spl.length){
					break;
				}
				map.put(spl[i],spl[i+1]);
			}
		}
		// Each call takes the next counter value, for example action0 and then action1.
		BiManager.getInstance().sendBiEvent(current, _Action + acCount++, map);
	}
	
	/**
	 * An empty map sends nothing. Otherwise the BI event is sent only when motion is non-empty,
	 * but Unity receives SendBiEventNotify as motion:map in both cases.
	 */
	public static void SendBiSdkMap(String motion, HashMap<String, String> map) {
		if(!map.isEmpty()){
			Log.d("bisdk","Motion :" + motion + "Map : " + map.toString() + "Size :" + map.size());
			if(!motion.isEmpty() && motion.length() > 0){
				
				BiManager.getInstance().sendBiEvent(current, motion, map);
			}
			UnityPlayer.UnitySendMessage(SDKManager, "SendBiEventNotify", motion+":"+map.toString());
		}
		else{
			Log.d("bisdk","Map is Empty!!!!!!!!!!!!");
		}
	}
    
	/** Check OBB **/
	public static void checkOBB() throws PackageManager.NameNotFoundException {
		final String packageName = current.getPackageName();
		final int versionCode = current.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With versionCode 12 the file looked for is
					// Android/obb/<package>/main.12.<package>.obb on external storage.
					String path = String.format("%s/Android/obb/%s/main.%d.%s.obb", Environment.getExternalStorageDirectory(), packageName, versionCode, packageName);
					File f = new File(path);
					// Polls every 500 ms until the file exists; an exception ends the wait early
					// and is logged.
					while (!f.exists()) {
						Log.d("valtaren", "checking obb:" + path);
						Thread.sleep(500);
					}
				} catch (Exception e) {
					Log.e("valtaren", e.toString());
				}
				Log.d("valtaren", "check obb done!");
				// When the wait ends, the activity finishes and starts again with its original
				// intent.
				Intent intent = current.getIntent();
				current.finish();
				current.startActivity(intent);
			}
		});
		thread.start();
	}
	
	/**
	 * The id is requested only when Play services are available; otherwise an error dialog appears
	 * and Unity receives no GetAdidNotify.
	 */
	public static void GetAdid() {
		Log.d("Getidfa","begin get adid");
        if(CheckGoogleIsVailbility()) {
            Adjust.getGoogleAdId(current, new OnDeviceIdsRead() {
				@Override
				public void onGoogleAdIdRead(String s) {
					JSONObject json = new JSONObject();
					try {
						json.put("adid", s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("Getidfa",s);
					UnityPlayer.UnitySendMessage(SDKManager, "GetAdidNotify", json.toString());
				}
			});
        }
    }

	/**
	 * Returns true only for ConnectionResult.SUCCESS; any other code shows the Play services error
	 * dialog with PLAY_SERVICES_RESOLUTION_REQUEST.
	 */
	private static boolean CheckGoogleIsVailbility() {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(current);
    	boolean vailbility;
        if (result == ConnectionResult.SUCCESS) {
        	Log.d("google", "google service result = SUCCESS");
            vailbility = true;
        }else {
        	GooglePlayServicesUtil.getErrorDialog(result, current, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            vailbility = false;
        }
        return vailbility;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW only when an installed activity can handle it, so an
	 * unresolvable URL is ignored instead of throwing.
	 */
	public static void JumpToUrl(String urlstring) {
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_VIEW);
    	Uri content_url = Uri.parse(urlstring);
    	intent.setData(content_url);
    	if (intent.resolveActivity(current.getPackageManager()) != null) {
    		current.startActivity(intent);
    	}
	}

}
