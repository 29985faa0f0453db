package com.brilabex.traffic;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.movement.collector.TrafficDataCollector;
import com.brilabex.traffic.movement.data.FcdEntity;
import com.brilabex.traffic.movement.sender.TrafficDataSender;
import com.brilabex.traffic.signal.collector.SignalCollector;
import com.brilabex.traffic.signal.data.SignalInfoEntity;
import com.brilabex.traffic.signal.sender.SignalSender;
import com.brilabex.traffic.utils.MissingPermissionException;
import com.brilabex.traffic.utils.Utils;
import com.brilabex.traffic.utils.permission.PermissionCheckService;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Background service that collects and sends traffic data.
 * <p>
 * This service collects and sends traffic data as long as all needed permissions are granted,
 * SDK is initialized, etc.. This service may run as foreground.
 *
 * @see INotificationConfiguration
 * @see TrafficDataSDK#initialize(Context)
 */
public class TrafficDataCollectionService extends Service implements CollectorService {

	/**
	 * Notification id used when running in foreground.
	 */
	public static final int NOTIFICATION_ID = 4343;

	/**
	 * The extra may hold a String[] of collector types or a single String.
	 */
	public static final String KEY_START_COLLECTOR = "collector_start";

	public static final String COLLECTOR_TRAFFIC = "collector_type_traffic";

	public static final String COLLECTOR_SIGNAL = "collector_type_signal";

	private static final String TAG = "TrafficDCService";
	/**
	 * 5 minutes = 300 s and 1 minute = 60 s, the bounds of the permission re-check window.
	 */
	private static final long FIVE_MINUTES_IN_SEC = TimeUnit.MINUTES.toSeconds(5);
	private static final long ONE_MINUTE_IN_SEC = TimeUnit.MINUTES.toSeconds(1);

	@Nullable
	private Utils.Geometry mGeometry;

	@NonNull
	private LocationManager mLocationManager;

	/**
	 * Stays null until the traffic collector subscribes to its provider observable. Foreground
	 * switching is a no-op until then.
	 */
	private ObservableEmitter<Collection<String>> mLocationProviders;

	private final ITrafficDataService.Stub mBinder = new ITrafficDataService.Stub() {
		@Override
		public int getPid() throws RemoteException {
			return android.os.Process.myPid();
		}

		@Override
		public boolean isForeground() throws RemoteException {
			return TrafficDataCollectionService.this.isForeground();
		}

		@Override
		public void startForeground(@Nullable INotificationConfiguration configuration) throws RemoteException {
			TrafficDataCollectionService.this.startForeground(configuration);
		}

		@Override
		public void stopForeground() {
			TrafficDataCollectionService.this.stopForeground();
		}

		@Override
		public int registerServiceCallback(final ITrafficDataServiceCallback callback) throws RemoteException {
			// The callback's hashCode is the key, and the caller must pass it back to
			// unregisterServiceCallback.
			int key = callback.hashCode();
			// mMissingPermissions is a BehaviorSubject, so a new subscriber at once receives the
			// last permission reported missing.
			Disposable disposable = mMissingPermissions.subscribe(callback::onPermissionNotGranted, Throwable::printStackTrace);
			synchronized (mSubscribers) {
				mSubscribers.put(key, disposable);
			}
			return key;
		}

		@Override
		public void unregisterServiceCallback(int callbackId) throws RemoteException {
			synchronized (mSubscribers) {
				Disposable disposable = mSubscribers.get(callbackId);
				if (disposable != null) {
					// The entry is removed before disposal, so a second unregister with the same id
					// does nothing.
					mSubscribers.remove(callbackId);
					disposable.dispose();
				}
			}
		}
	};

	/**
	 * Disposables to callbacks.
	 */
	private final SparseArray<Disposable> mSubscribers = new SparseArray<>();

	/**
	 * Permissions not granted.
	 */
	private final Subject<String> mMissingPermissions = BehaviorSubject.create();

	/**
	 * Running state of this service.
	 */
	private boolean mForeground = false;

	private final Map<String, Sender> mSenders = new ConcurrentHashMap<>();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mLocationManager = (LocationManager) base.getSystemService(LOCATION_SERVICE);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The callback entries are disposed and dropped. Returning true makes the system call
		// onRebind for the next client.
		synchronized (mSubscribers) {
			for (int i = 0; i < mSubscribers.size(); i++) {
				mSubscribers.valueAt(i).dispose();
			}
			mSubscribers.clear();
		}
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	/**
	 * Is this service running as foreground.
	 *
	 * @return if is running as foreground, <code>false</code> otherwise
	 * @see Service#startForeground(int, Notification)
	 */
	@Override
	public boolean isForeground() {
		return mForeground;
	}

	/**
	 * Start this service as foreground using {@link INotificationConfiguration}.
	 *
	 * @param configuration to be applied when running as foreground
	 * @throws RemoteException if fails
	 */
	private void startForeground(@Nullable final INotificationConfiguration configuration) throws RemoteException {
		// Only works while the traffic collector's emitter is alive; otherwise mForeground stays
		// false and no notification is shown.
		if (mLocationProviders != null && !mLocationProviders.isDisposed()) {
			Notification notification = buildNotification(configuration);
			startForeground(NOTIFICATION_ID, notification);
			mForeground = true;
			// In the foreground both GPS and network providers are requested. In the background
			// only the passive provider is used.
			Set<String> providers = new HashSet<>(2);
			providers.add(LocationManager.GPS_PROVIDER);
			providers.add(LocationManager.NETWORK_PROVIDER);
			mLocationProviders.onNext(providers);
		}
	}

	/**
	 * Stop foreground mode.
	 */
	private void stopForeground() {
		if (mLocationProviders != null && !mLocationProviders.isDisposed()) {
			mForeground = false;
			mLocationProviders.onNext(Collections.singleton(LocationManager.PASSIVE_PROVIDER));
			// true also removes the notification posted by startForeground.
			stopForeground(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		// On an unsupported API level this start is stopped and not restarted by the system.
		if (Utils.Api.isSatisfied()) {
			if (intent != null && intent.hasExtra(KEY_START_COLLECTOR)) {
				String[] collectors = intent.getStringArrayExtra(KEY_START_COLLECTOR);
				if (collectors == null) {
					// A missing extra still yields a one-element array holding null.
					collectors = new String[]{intent.getStringExtra(KEY_START_COLLECTOR)};
				}
				for (String collector : collectors) {
					startCollecting(collector);
				}
			} else {
				// With no collector extra, only traffic collection starts.
				startCollecting(COLLECTOR_TRAFFIC);
			}
			// The base Service implementation returns START_STICKY.
			result = super.onStartCommand(intent, flags, startId);
		} else {
			Log.d(TAG, "API " + Build.VERSION.SDK_INT + " isn't sufficient");
			stopSelfResult(startId);
			result = START_NOT_STICKY;
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Utils.Api.isSatisfied()) {
			// load countries geometry information:
			Utils.Geometry.obtainAsync(getAssets(), 4326, new Utils.Geometry.OnGeometryReadyListener() {
				@Override
				public void onGeometryReady(Utils.Geometry geometry) {
					// mGeometry stays null until loading succeeds. Until then, and after a
					// failure, getCountryCode uses the geocoder.
					TrafficDataCollectionService.this.mGeometry = geometry;
				}

				@Override
				public void onGeometryFailed() {
					// there's no alternative, we don't have Geometry ready...
				}
			});
		} else {
			Log.d(TAG, "API " + Build.VERSION.SDK_INT + " isn't sufficient");
		}
	}

	private void startCollecting(String collectorType) {
		Sender sender = mSenders.get(collectorType);
		// A type with a live sender is left alone, so repeated start commands do not open
		// duplicate collectors.
		if (sender == null || !sender.isSubscribed()) {
			DeviceIdentification.observeDeviceData(TrafficDataCollectionService.this)
					.subscribe(deviceData -> {
						Sender newSender = null;
						switch (collectorType) {
							case TrafficDataCollectionService.COLLECTOR_TRAFFIC:
								Observable<Collection<String>> locationProvidersObservable = Observable.create(emitter -> {
									// Each subscription replaces the stored emitter and begins
									// with the passive provider only.
									mLocationProviders = emitter;
									emitter.onNext(Collections.singleton(LocationManager.PASSIVE_PROVIDER));
								});
								TrafficDataCollector trafficDataCollector = new TrafficDataCollector(TrafficDataCollectionService.this);
								Observable<FcdEntity> trafficObservable = trafficDataCollector.observeTrafficData(mLocationManager, locationProvidersObservable)
										.retryWhen(errors -> errors.flatMap(throwable -> throwable instanceof MissingPermissionException ? Observable.error(throwable) : Observable.just(throwable)));
								newSender = TrafficDataSender.subscribeTo(trafficObservable, TrafficDataCollectionService.this, deviceData);
								break;
							case TrafficDataCollectionService.COLLECTOR_SIGNAL:
								SignalCollector signalCollector = new SignalCollector(TrafficDataCollectionService.this);
								TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
								ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
								Observable<SignalInfoEntity> signalInfoObservable = signalCollector.observeSignalData(mLocationManager, telephonyManager, connectivityManager);
								newSender = SignalSender.subscribeTo(signalInfoObservable, TrafficDataCollectionService.this, deviceData);
								break;
						}

						// The new sender replaces any previous one for this type, and the old one
						// is disposed so both never run at once.
						Sender oldSender = mSenders.put(collectorType, newSender);
						if (oldSender != null) {
							oldSender.dispose();
						}
					}, throwable -> stopSelf());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Sender current : mSenders.values()) {
			current.dispose();
		}
		// Completing the subject sends onComplete to every callback still subscribed.
		mMissingPermissions.onComplete();
	}

	@Override
	public boolean hasPermissionGranted(String permission) {
		return Utils.Permissions.isPermissionGranted(this, permission);
	}

	@Override
	public void permissionNotGranted(String permission) {
		// Every registered callback is told before the re-check is scheduled.
		mMissingPermissions.onNext(permission);

		switch (permission) {
			case Manifest.permission.ACCESS_FINE_LOCATION:
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
					// Re-check between 1 and 5 minutes later. setUpdateCurrent replaces a pending
					// task with the same tag, and the task does not survive a reboot.
					OneoffTask permissionTask = new OneoffTask.Builder()
							.setService(PermissionCheckService.class)
							.setExecutionWindow(ONE_MINUTE_IN_SEC, FIVE_MINUTES_IN_SEC)
							.setTag("fine_permission_permission_task")
							.setPersisted(false)
							.setUpdateCurrent(true) // replace the current one
							.build();
					GcmNetworkManager.getInstance(this).schedule(permissionTask);
				}
				break;
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
					OneoffTask permissionTask = new OneoffTask.Builder()
							.setService(PermissionCheckService.class)
							.setExecutionWindow(ONE_MINUTE_IN_SEC, FIVE_MINUTES_IN_SEC)
							.setTag("coarse_permission_permission_task")
							.setPersisted(false)
							.setUpdateCurrent(true) // replace the current one
							.build();
					GcmNetworkManager.getInstance(this).schedule(permissionTask);
				}
				break;
		}
	}

	/**
	 * Creates notification for this service. If {@link INotificationConfiguration} is <code>null</code>,
	 * default values are used.
	 *
	 * @param configuration to be applied when running as foreground
	 * @return notification used for foreground running
	 * @throws RemoteException if fails
	 * @see INotificationConfiguration
	 */
	private Notification buildNotification(@Nullable final INotificationConfiguration configuration) throws RemoteException {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		String title, content, actionTitle;
		PendingIntent intent, actionButtonPendingIntent;
		int smallIcon;
		Bitmap largeIcon;

		if (configuration != null) {
			// A null or empty configured string falls back to the default resource text.
			title = getStringSafe(configuration.getNotificationTitle(), getString(R.string.service_foreground_title));
			content = getStringSafe(configuration.getNotificationContent(), getString(R.string.service_foreground_content_text));
			intent = configuration.getPendingIntent();
			int drawable = configuration.getNotificationSmallIcon();
			// 0 means no icon was configured, so the default location icon is used.
			if (drawable != 0) {
				smallIcon = drawable;
			} else {
				smallIcon = R.drawable.ic_stat_location;
			}
			largeIcon = configuration.getNotificationLargeIcon();
			actionTitle = configuration.getActionTitle();
			actionButtonPendingIntent = configuration.getActionButtonPendingIntent();
		} else {
			// create the default notification
			title = getString(R.string.service_foreground_title);
			content = getString(R.string.service_foreground_content_text);
			intent = null;
			smallIcon = R.drawable.ic_stat_location;
			largeIcon = null;
			actionButtonPendingIntent = null;
			// The default path has no action intent, so this title is never shown as a button.
			actionTitle = getString(R.string.service_stop_foreground);
		}
		// set content intent:
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		// set action button:
		if (actionButtonPendingIntent != null) {
			// Icon id 0 adds the action without an icon.
			builder.addAction(0, actionTitle, actionButtonPendingIntent);
		}
		// set large icon
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		return builder.setSmallIcon(smallIcon)
				.setContentTitle(title)
				.setContentText(content).build();
	}

	private String getStringSafe(@Nullable final String set, @NonNull final String def) {
		return !TextUtils.isEmpty(set) ? set : def;
	}

	@Nullable
	@Override
	public String getCountryCode(Location location) {
		// The offline geometry lookup is tried first. The geocoder is used only when it yields
		// nothing.
		String countryCode = Utils.Location.getCountryCode(mGeometry, location);
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = Utils.Location.getCountryCodeUsingGeocoder(this, location);
		}
		return countryCode;
	}
}
