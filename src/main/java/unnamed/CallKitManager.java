/*
 * Connects an app's VoIP calls to an external call service bound through an explicit Intent, and
 * relays the service's requests back to the app. The manager is a process-wide singleton. The
 * usual order is: checkOsSupport or init stores the Application; init creates the worker thread
 * and starts counting activities; reportIncomingCall stores the call and binds if needed. On
 * connection, callbackStub is registered and the stored call is replayed through bindListener.
 * Service requests are posted to workHandler and forwarded to appCallback. Every start or stop of
 * an activity re-sends a foreground flag to the service.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.voip.service.VoipCall;

public class CallKitManager {

    private static final String TAG = "CallKitManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile CallKitManager instance;

    public Application application;
    public Handler workHandler;
    /**
     * Number of activities started but not yet stopped; it never goes below zero.
     */
    public int activityCount;
    /**
     * Set from the bindService return value and from the connection callbacks. A true result from
     * bindService only means the request was accepted, so callService can still be null while this
     * is true.
     */
    public boolean bound;
    /**
     * Set only by init; until then reportIncomingCall refuses calls with code 5.
     */
    public boolean registered = false;
    public CallKitCallback appCallback;
    public BindResultCallback uiCallback;
    /**
     * The call being reported, kept so bindListener can hand it to the service once a connection
     * arrives.
     */
    public VoipCall currentCall;
    public ICallKitService callService;

    public interface BindStateListener {
        void onSuccess();

        void onFailure();
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from both creating one.
     */
    public static CallKitManager getInstance() {
        if (instance == null) {
            synchronized (CallKitManager.class) {
                if (instance == null) {
                    instance = new CallKitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps activityCount in step with started and stopped activities, and pushes the new
     * foreground state after each change.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            CallKitLog.d(TAG, "onActivityStarted mActivityCount : " + activityCount);
            notifyCallUi();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Clamp for a stop with no matching start, for example an activity started before init
            // registered these callbacks, which would otherwise take the count to -1.
            if (activityCount < 0) {
                activityCount = 0;
            }
            CallKitLog.d(TAG, "onActivityStopped mActivityCount : " + activityCount);
            notifyCallUi();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Binder methods arrive on binder threads. Each posts its work to workHandler so appCallback
     * runs on the call_sdk thread in arrival order, and any exception from the app is logged
     * instead of returned to the service. workHandler and appCallback come from init, so init must
     * run before the service calls back.
     */
    public ICallKitCallback callbackStub = new ICallKitCallback.Stub() {
        @Override
        public void answerCall(String callId, int callType) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "answerCall mIsBind " + bound);
                try {
                    appCallback.onAnswerCall(callId, callType);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "answerCall: " + e);
                }
            });
        }

        @Override
        public void answerCall(String callId) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "answerCall mIsBind " + bound);
                try {
                    appCallback.onAnswerCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "answerCall: " + e);
                }
            });
        }

        @Override
        public void rejectCall(String callId) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "rejectCall mIsBind " + bound);
                try {
                    appCallback.onRejectCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "rejectCall: " + e);
                }
            });
        }

        @Override
        public void mute(String callId, boolean mute) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "mute mIsBind " + bound);
                try {
                    appCallback.onMute(callId, mute);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "mute: " + e);
                }
            });
        }

        @Override
        public void disconnectCall(String callId) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "disconnectCall mIsBind " + bound);
                try {
                    appCallback.onDisconnectCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "disconnectCall: " + e);
                }
            });
        }

        @Override
        public void changeAudioRoute(String callId, int audioRoute) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "changeAudioRoute mIsBind " + bound);
                try {
                    appCallback.onChangeAudioRoute(callId, audioRoute);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "changeAudioRoute: " + e);
                }
            });
        }

        @Override
        public void changeCallType(String callId, int type) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "changeCallType callId " + callId + " , callType " + type);
                try {
                    appCallback.onRejectCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "rejectCall: " + e);
                }
            });
        }

        @Override
        public void onCallKitEvent(int event, Bundle extras) throws RemoteException {
            workHandler.post(() -> {
                CallKitLog.d(TAG, "onCallKitEvent: event = " + event + ", extras = " + extras);
                try {
                    appCallback.onCallKitEvent(event, extras);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "onCallKitEvent: " + e);
                }
            });
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                CallKitLog.d(TAG, "onServiceConnected: name " + componentName);
                // Turns the raw binder into the service interface that every later call in this
                // class goes through.
                callService = ICallKitService.Stub.asInterface(iBinder);
                // The callback is registered with the caller's package only on Android Q and
                // later; on older versions the service gets no callbackStub here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String callingPackage = application.getOpPackageName();
                    CallKitLog.d(TAG, "onServiceConnected: callingPackage " + callingPackage);
                    callService.registerCallback(callbackStub, callingPackage);
                }
                setBound(true);
                // Hands off to bindListener, which replays any stored call and notifies
                // uiCallback. If registerCallback throws, this line is skipped and only the error
                // is logged.
                bindListener.onSuccess();
            } catch (Exception e) {
                CallKitLog.e(TAG, "onServiceConnected: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CallKitLog.d(TAG, "onServiceDisconnected: name " + componentName);
            setBound(false);
            bindListener.onFailure();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // onBindingDied and onNullBinding run the interface's default behaviour first; both
            // then mark the manager unbound and report failure.
            ServiceConnection.super.onBindingDied(name);
            try {
                CallKitLog.d(TAG, "onBindingDied: componentName " + name);
                setBound(false);
                bindListener.onFailure();
                if (appCallback != null) {
                    // Also tells the app through event 102 that the binding died, but only when
                    // init has supplied a callback.
                    appCallback.onCallKitEvent(102, null);
                }
            } catch (Exception e) {
                CallKitLog.e(TAG, "onBindingDied: " + e);
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
            CallKitLog.d(TAG, "onNullBinding: componentName " + name);
            setBound(false);
            bindListener.onFailure();
        }
    };

    /**
     * Forwards a state change to the service. States 7, 9 and 0 also drop the tracked call and
     * uiCallback, so a later reconnection does not replay a finished call. The service is notified
     * even when no call is tracked; any exception, including a null callService, is only logged.
     */
    public void updateCallState(String callId, int callState) {
        CallKitLog.d(TAG, "updateCallState mIsBind " + bound + ", callId = " + callId + ", callState = " + callState);
        try {
            if (currentCall != null) {
                currentCall.setCallState(callState);
                if (callState == 7 || callState == 9 || callState == 0) {
                    currentCall = null;
                    uiCallback = null;
                }
            }
            callService.updateCallState(callId, callState);
        } catch (Exception e) {
            CallKitLog.e(TAG, "updateCallState: " + e);
        }

    }

    /**
     * Hands an incoming call to the service, then re-sends the foreground flag so the service
     * knows whether the app is visible.
     */
    public final void addIncomingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.d(TAG, "addIncomingCallImpl mIsBind " + bound + ", voipCallAttribute = " + voipCallAttribute);
        try {
            callService.addIncomingCall(voipCallAttribute);
            notifyCallUi();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addIncomingCallImpl: " + e);
        }
    }

    public final void addOutgoingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.d(TAG, "addOutgoingCallImpl mIsBind " + bound + ", voipCallAttribute = " + voipCallAttribute);
        try {
            callService.addOutgoingCall(voipCallAttribute);
            notifyCallUi();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addOutgoingCallImpl: " + e);
        }
    }

    /**
     * Binds to a fixed service component, adding the caller's package as an extra on Q and later.
     * BIND_AUTO_CREATE starts the service if it is not running. The application field must already
     * be set.
     */
    public final boolean bindCallKitService() {
        CallKitLog.d(TAG, "bindCallKitService mIsBind " + bound);
        Intent serviceIntent = new Intent("android.call.action.callservice").setComponent(new ComponentName("com.os.callservice", "com.os.callservice.voip.CallService"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String callingPackage = application.getOpPackageName();
            CallKitLog.d(TAG, "bindCallKitService callingPackage " + callingPackage);
            serviceIntent.putExtra("package_name", callingPackage);
        }
        bound = application.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /**
     * Asks the service's content provider whether calls can be handled. A null reply, a false
     * "isWorkable" flag or any exception returns 11; otherwise it returns 0. It also stores the
     * Application, so register and bindCallKitService can work without an earlier init.
     */
    public int checkOsSupport(Application application) {
        CallKitLog.d(TAG, "on");
        this.application = application;
        try {
            Uri uri = Uri.parse("content://com.os.callService.provider.voipCall");
            Bundle bundle = application.getContentResolver().call(uri, "isOSSupport", null, null);
            if (bundle == null) {
                return 11;
            }

            boolean isWorkable = bundle.getBoolean("isWorkable");
            if (!isWorkable) {
                return 11;
            }
        } catch (Exception e) {
            return 11;
        }

        CallKitLog.d(TAG, "on: ERROR_NONE");
        return 0;
    }

    /**
     * Creates the worker thread only once, but registers the lifecycle callbacks on every call.
     */
    public final void init(Application application, CallKitCallback appCallback) {
        CallKitLog.d(TAG, "init context " + application + " , callback " + appCallback);
        this.application = application;
        this.appCallback = appCallback;
        if (workHandler == null) {
            HandlerThread workThread = new HandlerThread("call_sdk");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }

        this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        registered = true;
    }

    /**
     * Sends event 101 with "foreground" set to true when activityCount is 0. For example, one
     * started activity gives false, and after it stops the flag is true. Nothing is sent while
     * unbound.
     */
    public final void notifyCallUi() {
        if (!bound) {
            CallKitLog.e(TAG, "notifyCallUI faild because not bind");
            return;
        }
        try {
            CallKitLog.d(TAG, "notifyCallUI mActivityCount : " + activityCount);
            Bundle extras = new Bundle();
            extras.putBoolean("foreground", activityCount <= 0);
            callService.sendEvent(101, extras);
        } catch (Exception e) {
            CallKitLog.e(TAG, "notifyCallUI exception : " + e);
        }
    }

    /**
     * Reuses the Application stored earlier by checkOsSupport or init; it must be set before this
     * is called.
     */
    public void register(CallKitCallback appCallback) {
        CallKitLog.d(TAG, "register");
        init(application, appCallback);
    }

    /**
     * Returns 5 before registration and 0 otherwise, whatever happens with binding. When unbound,
     * the call is only stored and a bind is started; bindListener.onSuccess adds it after the
     * connection succeeds.
     */
    public int reportIncomingCall(VoipCall voipCallAttribute) {
        CallKitLog.d(TAG, "reportIncomingCall: mIsBind = " + bound + ", voipCallAttribute = " + voipCallAttribute);
        if (!registered) {
            CallKitLog.e(TAG, "reportIncomingCall: not register");
            return 5;
        }
        currentCall = voipCallAttribute;
        if (bound) {
            addIncomingCallImpl(voipCallAttribute);
        } else {
            bindCallKitService();
        }
        return 0;
    }

    /**
     * Direction 1 replays the stored call as incoming; any other value replays it as outgoing.
     */
    public BindStateListener bindListener = new BindStateListener() {
        @Override
        public void onSuccess() {
            if (currentCall != null) {
                if (currentCall.getDirection() == 1) {
                    addIncomingCallImpl(currentCall);
                } else {
                    addOutgoingCallImpl(currentCall);
                }
            }
            if (uiCallback != null) {
                uiCallback.onBindSuccess();
            }
        }

        @Override
        public void onFailure() {
            if (uiCallback != null) {
                uiCallback.onBindFailed();
            }
        }
    };
}
