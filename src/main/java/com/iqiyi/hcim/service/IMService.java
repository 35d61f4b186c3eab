/*
 * Android Service that holds the IM connection and relays events between the connector, receiver
 * and sender callbacks and the listeners kept on a static ServiceBinder. Once a connector key
 * exists, a start command runs initServices on a single daemon thread and guards it with a flag.
 * That setup configures the store and connector, registers a broadcast receiver, installs this
 * service as listener everywhere, optionally starts push work and a background socket connect, and
 * starts heartbeat pings. Socket and session events go to SocketNotifier and SessionNotifier,
 * while messages, commands, notices and errors go to the binder's listeners.
 */
package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.client.ConnectConfig;
import com.iqiyi.hcim.client.HeartbeatManager;
import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.client.LoginManager;
import com.iqiyi.hcim.client.MessageReceiver;
import com.iqiyi.hcim.client.MessageSender;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.service.state.ConnState;
import com.iqiyi.hcim.service.state.StateCallback;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class IMService extends Service
		implements ImConnector.ConnectionListener, ImConnector.DataListener, MessageReceiver.OnReceiveListener,
		MessageSender.MessageStore, ConnState.ConnStateListener {

	/**
	 * Static, so every instance of the service, and callers of getBinder, share the same binder
	 * and the listeners set on it.
	 */
	private static ServiceBinder binder = new ServiceBinder();

	/**
	 * One worker thread makes queued initialization tasks run one after another; daemon threads do
	 * not keep the process's JVM alive.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IMService-single");
			t.setDaemon(true);
			return t;
		}
	});
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Set only after initServices returns on the executor thread, so later start commands skip
	 * initialization.
	 */
	private boolean initialized = false;

	public static ServiceBinder getBinder() {
		return binder;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Logger.debug("IMService onCreate.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("IMService onStartCommand.");

		String connectorKey = ContextUtils.getConnectorKey(IMService.this);
		// Without a connector key nothing is initialized; a later start command that finds a key
		// will do it.
		if (TextUtils.isEmpty(connectorKey)) {
			Logger.debug("IMService onStartCommand, connector has not been initialized yet.");
		} else if (initialized) {
			Logger.debug("IMService onStartCommand, is launched.");
			// Already set up: the listener is told immediately instead of waiting for
			// initialization.
			try {
				final ServiceBinder.ConnectListener connectListener = binder.getConnectListener();
				if (connectListener != null) {
					connectListener.onConnectReady();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Checked again inside the task because several start commands can queue tasks
					// before the first sets the flag; running on one thread, the later tasks see
					// true and do nothing.
					if (!initialized) {
						initServices();
						// Set even when initServices caught a failure partway, so a failed setup
						// is not retried by later start commands.
						initialized = true;
						Logger.debug("IMService onStartCommand, init done.");
						try {
							final ServiceBinder.ConnectListener connectListener = binder.getConnectListener();
							if (connectListener != null) {
								connectListener.onConnectReady();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		// Keeps the default Service restart behaviour.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Runs even if registration never happened; the resulting exception is caught and logged
		// inside unregisterImReceiver.
		unregisterImReceiver();
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Order matters: store config comes before the getConfig calls that follow, and listeners are
	 * registered before connecting so early connection callbacks reach this service. Any Throwable
	 * skips every remaining step.
	 */
	private void initServices() {
		try {
			initStoreConfig();
			registerImReceiver();
			MessageSender.INSTANCE.setListener(this);
			MessageReceiver.INSTANCE.setListener(this);
			ConnState.INSTANCE.setListener(this);
			startStoreIfNeeded();
			registerCallbacks(this, this);
			connectServerInBackground();
			HeartbeatManager.INSTANCE.startPingTask();
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}

	/**
	 * Only an unconfigured SDK whose store config fills successfully gets ConnState and
	 * ImConnector initialized; an already-configured SDK leaves both untouched.
	 */
	private void initStoreConfig() {
		boolean configable;
		if (!ImSdk.INSTANCE.isConfigured()) {
			configable = ImSdk.INSTANCE.fillStoreConfig(this);
		} else {
			configable = false;
		}
		if (configable) {
			Logger.debug("IMService fillStoreConfig, fill successful, init connector...");
			ConnectConfig config = ImSdk.INSTANCE.getConfig();
			ConnState.init(getApplicationContext());
			ImConnector.INSTANCE.init(getApplicationContext(), config.getServiceName(),
					config.isDebuggerEnable());
		}
	}

	private void registerImReceiver() {
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		// Wakes the receiver on screen off, user unlock and connectivity changes.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			registerReceiver(connectivityReceiver, filter);
		} catch (Throwable e) {
			Logger.logError("IMService registerImReceiver", e);
		}
	}

	private void unregisterImReceiver() {
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Throwable e) {
			Logger.logError("IMService unregisterImReceiver", e);
		}
	}

	private void startStoreIfNeeded() {
		boolean isPersistence = ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive();
		if (isPersistence) {
			SocketNotifier.INSTANCE.startPushWork();
		}
	}

	private void registerCallbacks(ImConnector.ConnectionListener connectionListener, ImConnector.DataListener dataListener) {
		ImConnector.INSTANCE.setConnectionListener(connectionListener);
		ImConnector.INSTANCE.setDataListener(dataListener);
	}

	private void connectServerInBackground() {
		boolean isPersistence = ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive();
		if (!isPersistence) {
			return;
		}
		try {
			// The socket connect runs on another thread, so initServices goes on to start pings
			// without waiting; the alarm is scheduled only after connectSocket returns.
			Executors.newCachedThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Logger.debug("IMService connectServer on background");
					ImConnector.INSTANCE.connectSocket();
					TimeUtils.scheduleAlarm(IMService.this);
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMessage(BaseMessage message) {
		try {
			ServiceBinder.MessageListener messageListener = binder.getMessageListener();
			if (messageListener != null) {
				return messageListener.onMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onCommand(BaseCommand command) {
		try {
			ServiceBinder.CommandListener commandListener = binder.getCommandListener();
			if (commandListener != null) {
				return commandListener.onCommand(command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onNotice(BaseNotice notice) {
		try {
			// Notices are delivered through the command listener; there is no separate notice
			// listener.
			ServiceBinder.CommandListener commandListener = binder.getCommandListener();
			if (commandListener != null) {
				return commandListener.onNotice(notice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onError(BaseError error) {
		try {
			ServiceBinder.CommandListener commandListener = binder.getCommandListener();
			if (commandListener != null) {
				commandListener.onError(error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageResponse(String id) {
		Logger.debug("IMService, onMessageACKReceive: " + id);
	}

	@Override
	public void onResult(BaseMessage message) {
		try {
			ServiceBinder.MessageListener messageListener = binder.getMessageListener();
			if (messageListener != null) {
				messageListener.onMessageSent(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<BaseMessage> getPendingMessages() {
		try {
			ServiceBinder.MessageListener messageListener = binder.getMessageListener();
			if (messageListener != null) {
				return messageListener.getPendingMessages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<BaseMessage>();
	}

	@Override
	public void onReceive(int cmd, byte[] data) {
		try {
			// Logs the full content of every received packet.
			Logger.debug("IMService, onDataReceived: " + Arrays.toString(data));
			SocketNotifier.INSTANCE.notifyDataReceived(cmd, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnected() {
		try {
			Logger.debug("IMService, onSocketConnected.");
			SocketNotifier.INSTANCE.notifySocketConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionClosed() {
		try {
			Logger.debug("IMService, onSocketClosed.");
			SocketNotifier.INSTANCE.notifySocketClosed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionError(Throwable error) {
		// These calls sit outside the try, so an exception from ConnState or LoginManager reaches
		// the connector. The connection state is marked as errored and a login restart is
		// requested before any listener is notified.
		Logger.debug("IMService, onSocketClosedOnError: " + error.getMessage());
		Logger.logError(error);
		ConnState.INSTANCE.onSocketClosedOnError();
		LoginManager.INSTANCE.asyncRestart();
		try {
			SocketNotifier.INSTANCE.notifySocketClosedOnError(error);
			// The detail is the error's message, which may be null.
			SessionNotifier.INSTANCE.notifySessionError(StateCallback.SessionError.OTHER.withDetail(error.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginSuccess(LoginInfo loginInfo, DeviceInfo deviceInfo) {
		try {
			Logger.debug("IMService, onLoginSuccess.");
			SessionNotifier.INSTANCE.notifySessionStarted(loginInfo, deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginIncorrect() {
		try {
			Logger.debug("IMService, onLoginIncorrect.");
			// Reported as an authentication failure rather than a generic session error.
			SessionNotifier.INSTANCE.notifySessionError(StateCallback.SessionError.AUTH_FAILED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogout() {
		try {
			Logger.debug("IMService, onLogout.");
			SessionNotifier.INSTANCE.notifySessionStopped();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
