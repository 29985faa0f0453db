/*
 * Takes one snapshot of the phone's telephony state and stores it for later reading: SIM and
 * network operator codes, the primary network type, the visible cells and the age of an optional
 * location fix. Subscriber, device and line identifiers are read only when the caller passes true
 * for hasPhonePermission; otherwise they are "N/A". The constructor fills every final field and
 * collects cells through CellsInfo.obtainFrom. Callers then chain setDataNetworkStateReading,
 * setPhoneState and applyNetworkMeasurement on the same instance to add readings gathered
 * elsewhere. Cell values are kept in SparseIntArray maps keyed by the SIGNAL_INFO_PARAM_*
 * constants.
 */
package com.brilabex.traffic.signal.data;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import com.brilabex.traffic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SignalInfoEntity
{

	/**
	 * Cell network types stored under {@link #SIGNAL_INFO_PARAM_TYPE}
	 */
	private static final int SIGNAL_INFO_TYPE_GSM   = 1;
	/**
	 * Values stored under the SIGNAL_INFO_PARAM_TYPE key of a cell map; CellInfoCollectingHelper
	 * compares the result of Utils.Network.getCellType against these to decide which identity keys
	 * to fill.
	 */
	private static final int SIGNAL_INFO_TYPE_WCDMA = 2;
	private static final int SIGNAL_INFO_TYPE_LTE   = 3;

	/**
	 * Key for the type value in both identity and signal maps. It does not collide with any of the
	 * identity or signal keys (0x00 to 0x0b), so a map can hold the type next to any of them.
	 */
	private static final int SIGNAL_INFO_PARAM_TYPE = 12;

	/**
	 * Cell identity specific parameters available for particular signal info types
	 */
	private static final int SIGNAL_INFO_PARAM_MCC         = 0x02;
	/**
	 * Identity keys; the trailing notes name the cell types that fill each key, and MCC and MNC
	 * are filled for every type read from CellInfo.
	 */
	private static final int SIGNAL_INFO_PARAM_MNC         = 0x03;
	private static final int SIGNAL_INFO_PARAM_PSC         = 0x04; //WCDMA
	private static final int SIGNAL_INFO_PARAM_CI          = 0x05; //LTE
	private static final int SIGNAL_INFO_PARAM_CELL_ID     = 0x00; //GSM, WCDMA
	private static final int SIGNAL_INFO_PARAM_LOCATION_ID = 0x01; //GSM, WCDMA
	private static final int SIGNAL_INFO_PARAM_PCI         = 0x06; //LTE
	private static final int SIGNAL_INFO_PARAM_TAC         = 0x07; //LTE
	private static final int SIGNAL_INFO_PARAM_UARFCN      = 0x0b; //LTE

	/**
	 * Signal specific parameters available for all types
	 */
	private static final int SIGNAL_INFO_PARAM_ASU_LEVEL = 0x08;
	/**
	 * DBM and RSSI share key 0x09, so a reader finds a neighboring cell's RSSI in the same slot
	 * where other cells keep their dBm value.
	 */
	private static final int SIGNAL_INFO_PARAM_DBM       = 0x09;
	private static final int SIGNAL_INFO_PARAM_RSSI      = 0x09; //neighboring cell info
	private static final int SIGNAL_INFO_PARAM_LEVEL     = 0x0a;

	/**
	 * Identity fields are final and set once in the constructor; they hold "" or "N/A" rather than
	 * a placeholder when the data is unavailable.
	 */
	private final String mSimOperator;
	private final String mSubscriberId;
	private final String mImei;
	private final String mMsisdn;

	private final String mNetworkOperator;
	private final int    mPrimaryNetworkType;

	private final CellsInfo mCellsInfo;

	/**
	 * Stays 0 and mSignalStrengths stays null until setPhoneState is called, so readers must allow
	 * for both.
	 */
	private int mPhoneState;
	private SparseIntArray mSignalStrengths;

	@Nullable
	private final Location mLocation;
	/**
	 * Age of mLocation in whole seconds at construction time, or 0 when there is no location.
	 */
	private final int mLocationTimeOffset;

	@NonNull
	private final List<DataNetworkState> mNetworkStateList;
	@NonNull
	private final List<NetworkMeasurement> mNetworkMeasurements;
	@Nullable
	private final String mCountryCode;

	/**
	 * Lint checks for hardware identifiers and permissions are suppressed here; the caller's
	 * hasPhonePermission flag alone decides whether the protected getters are called.
	 */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	public SignalInfoEntity(TelephonyManager telephonyManager, boolean hasPhonePermission, @Nullable String countryIsoCode, @Nullable Location location)
	{
		mCountryCode = countryIsoCode;
		// The SIM operator is read only when the SIM is ready; in every other SIM state an empty
		// string is stored instead.
		mSimOperator = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperator() : "";

		// Without permission all three identifiers become the literal "N/A". The flag is not
		// re-checked here, so passing true without the runtime permission makes these platform
		// calls fail.
		if(hasPhonePermission)
		{
			mSubscriberId = telephonyManager.getSubscriberId();
			mImei = telephonyManager.getDeviceId();
			mMsisdn = telephonyManager.getLine1Number();
		}
		else
		{
			mSubscriberId = "N/A";
			mMsisdn = "N/A";
			mImei = "N/A";
		}

		mNetworkOperator = telephonyManager.getNetworkOperator();
		mPrimaryNetworkType = telephonyManager.getNetworkType();

		mLocation = location;
		if (mLocation != null)
		{
			// From API 17 the age is measured on the monotonic elapsed-realtime clock, so changing
			// the wall clock does not shift it. Older releases fall back to wall-clock
			// milliseconds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// Example: a fix stamped 90.7 s of elapsed time ago gives 90,700,000,000 ns, which
				// toSeconds truncates to 90. Math.min caps the long at Integer.MAX_VALUE before
				// the cast so a huge age cannot wrap, but a negative difference is passed through
				// unchanged.
				mLocationTimeOffset = (int) Math.min(Integer.MAX_VALUE, TimeUnit.NANOSECONDS.toSeconds(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()));
			}
			else
			{
				mLocationTimeOffset = (int) Math.min(Integer.MAX_VALUE, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - location.getTime()));
			}
		}
		else
		{
			// A missing location is reported as offset 0, the same as a fix taken this second, so
			// check getLocation for null before trusting the offset.
			mLocationTimeOffset = 0;
		}

		// Cell collection runs synchronously here, so the cells reflect the moment of
		// construction, not the moment the entity is read.
		mCellsInfo = CellsInfo.obtainFrom(telephonyManager);
		mNetworkStateList = new ArrayList<>();
		mNetworkMeasurements = new ArrayList<>();
	}

	/**
	 * Appends rather than replaces, so calling it twice keeps both batches. A null list makes
	 * addAll throw a NullPointerException.
	 */
	public SignalInfoEntity setDataNetworkStateReading(List<DataNetworkState> networkStateList)
	{
		mNetworkStateList.addAll(networkStateList);
		return this;
	}

	/**
	 * Overwrites both the service state and the signal-strength map each time; the map reference
	 * is kept as given by PhoneState.
	 */
	public SignalInfoEntity setPhoneState(PhoneState phoneState)
	{
		mPhoneState = phoneState.getServiceState();
		mSignalStrengths = phoneState.getSignalStrengths();
		return this;
	}

	/**
	 * Like setDataNetworkStateReading, this accumulates into the final list and returns this for
	 * chaining.
	 */
	public SignalInfoEntity applyNetworkMeasurement(List<NetworkMeasurement> networkMeasurements)
	{
		this.mNetworkMeasurements.addAll(networkMeasurements);
		return this;
	}

	@Nullable
	public String getCountryCode()
	{
		return mCountryCode;
	}

	/**
	 * Instance initializers run before the constructor body whatever their position, so the
	 * timestamp is taken when the object is created. The current wall-clock milliseconds are
	 * converted by Utils.Conversion into the int returned by getTimeStamp.
	 */
	private final int mTimeStamp = Utils.Conversion.unixTimeInMillisToBrilabexTimeInSeconds(System.currentTimeMillis());

	public int getTimeStamp()
	{
		return mTimeStamp;
	}

	public String getSimOperator()
	{
		return mSimOperator;
	}

	public String getSubscriberId()
	{
		return mSubscriberId;
	}

	public String getImei()
	{
		return mImei;
	}

	public String getMsisdn()
	{
		return mMsisdn;
	}

	public String getNetworkOperator()
	{
		return mNetworkOperator;
	}

	public int getPrimaryNetworkType()
	{
		return mPrimaryNetworkType;
	}

	public CellsInfo getCellsInfo()
	{
		return mCellsInfo;
	}

	/**
	 * Null until setPhoneState has been called.
	 */
	public SparseIntArray getSignalStrengths()
	{
		return mSignalStrengths;
	}

	public int getPhoneState()
	{
		return mPhoneState;
	}

	@Nullable
	public Location getLocation()
	{
		return mLocation;
	}

	public int getLocationTimeOffset()
	{
		return mLocationTimeOffset;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this entity.
	 */
	@NonNull
	public List<NetworkMeasurement> getNetworkMeasurements()
	{
		return mNetworkMeasurements;
	}

	@NonNull
	public List<DataNetworkState> getNetworkStateList()
	{
		return mNetworkStateList;
	}

	/**
	 * Holds two lists filled once by obtainFrom: cells with separate identity and signal maps, and
	 * neighboring cells with a single map. The constructor is private, so instances come only from
	 * SignalInfoEntity's constructor.
	 */
	public static class CellsInfo
	{

		private final List<NeighboringCell> mNeighboringCellInfo;
		private final List<RegisteredCell>  mRegisteredCellsInfo;

		private static CellsInfo obtainFrom(@NonNull TelephonyManager telephonyManager)
		{
			CellsInfo cells = new CellsInfo();
			// The verbose collector is the one used, which puts every supported CellInfo in the
			// registered list regardless of its registration flag.
			CellInfoCollectingHelper.getAllCellInfoVerbose(telephonyManager, cells);
			return cells;
		}

		private CellsInfo()
		{
			mNeighboringCellInfo = new ArrayList<>();
			mRegisteredCellsInfo = new ArrayList<>();
		}

		public List<RegisteredCell> getRegisteredCellsInfo()
		{
			return mRegisteredCellsInfo;
		}

		public List<NeighboringCell> getNeighboringCellsInfo()
		{
			return mNeighboringCellInfo;
		}

		private static class CellInfoCollectingHelper
		{
			/**
			 * Replaces a null platform result with an immutable empty list so the callers'
			 * for-each loops simply run zero times.
			 */
			@NonNull
			private static <T> List<T> checkNull(List<T> list)
			{
				return list == null ? Collections.<T>emptyList() : list;
			}

			/**
			 * Sorts cells by registration. Before API 17 only the legacy neighboring list is read.
			 * From API 17 a registered cell gets an identity map plus a signal map, while an
			 * unregistered cell gets only its identity map with its dBm added under
			 * SIGNAL_INFO_PARAM_DBM.
			 */
			private static void getAllCellInfo(@NonNull TelephonyManager telephonyManager, @NonNull CellsInfo cells)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					List<NeighboringCellInfo> neighboringCellInfo = checkNull(telephonyManager.getNeighboringCellInfo());

					for (NeighboringCellInfo cellInfo : neighboringCellInfo)
					{
						SparseIntArray neighboringInfo = new SparseIntArray();
						// Utils.Network.getCellType maps the platform network type to one of the
						// type constants; any other result keeps only the type and RSSI keys.
						int type = Utils.Network.getCellType(cellInfo.getNetworkType());
						neighboringInfo.put(SIGNAL_INFO_PARAM_TYPE, type);
						if (type == SIGNAL_INFO_TYPE_GSM)
						{
							neighboringInfo.put(SIGNAL_INFO_PARAM_CELL_ID, cellInfo.getCid());
							neighboringInfo.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellInfo.getLac());

						} else if (type == SIGNAL_INFO_TYPE_WCDMA)
						{
							neighboringInfo.put(SIGNAL_INFO_PARAM_PSC, cellInfo.getPsc());
						}
						// Stored under key 0x09, the same key used for dBm elsewhere.
						neighboringInfo.put(SIGNAL_INFO_PARAM_RSSI, cellInfo.getRssi());
						cells.mNeighboringCellInfo.add(new NeighboringCell(neighboringInfo));
					}
				}
				else
				{
					// CellInfo subclasses other than GSM, WCDMA and LTE match no branch and are
					// skipped without any entry.
					List<CellInfo> cellInfoList = checkNull(telephonyManager.getAllCellInfo());

					for (CellInfo _cellInfo : cellInfoList)
					{
						if (_cellInfo instanceof CellInfoGsm)
						{
							CellInfoGsm cellInfo = (CellInfoGsm) _cellInfo;
							CellIdentityGsm cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SignalInfoEntity.SIGNAL_INFO_TYPE_GSM);
							ciData.put(SIGNAL_INFO_PARAM_CELL_ID, cellIdentity.getCid());
							ciData.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellIdentity.getLac());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());
							/**
							* if is registered get signal strength info, otherwise only concern about Cell Identity
							* */
							if (cellInfo.isRegistered())
							{
								CellSignalStrengthGsm signalStrengthGsm = cellInfo.getCellSignalStrength();
								SparseIntArray signalData = new SparseIntArray();
								signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_GSM);
								signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthGsm.getAsuLevel());
								signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthGsm.getDbm());
								signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthGsm.getLevel());
								cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
							}
							else
							{
								// The unregistered cell keeps a single map, so its dBm goes into
								// the identity map instead of a separate signal map.
								ciData.put(SIGNAL_INFO_PARAM_DBM, cellInfo.getCellSignalStrength().getDbm());
								cells.mNeighboringCellInfo.add(new NeighboringCell(ciData));
							}

						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
							(_cellInfo instanceof CellInfoWcdma))
						{
							// CellInfoWcdma exists only from API 18, which is why this branch also
							// checks the SDK level before the instanceof test.
							CellInfoWcdma cellInfo = (CellInfoWcdma) _cellInfo;
							CellIdentityWcdma cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_WCDMA);
							ciData.put(SIGNAL_INFO_PARAM_CELL_ID, cellIdentity.getCid());
							ciData.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellIdentity.getLac());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());
							ciData.put(SIGNAL_INFO_PARAM_PSC, cellIdentity.getPsc());
							/**
							* if is registered get signal strength info, otherwise only concern about Cell Identity
							* */
							if (cellInfo.isRegistered())
							{
								CellSignalStrengthWcdma signalStrengthWcdma = cellInfo.getCellSignalStrength();
								SparseIntArray signalData = new SparseIntArray();
								signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_WCDMA);
								signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthWcdma.getAsuLevel());
								signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthWcdma.getDbm());
								signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthWcdma.getLevel());
								cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
							}
							else
							{
								ciData.put(SIGNAL_INFO_PARAM_DBM, cellInfo.getCellSignalStrength().getDbm());
								cells.mNeighboringCellInfo.add(new NeighboringCell(ciData));
							}
						}
						else if (_cellInfo instanceof CellInfoLte)
						{
							CellInfoLte cellInfo = (CellInfoLte) _cellInfo;
							CellIdentityLte cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_LTE);
							ciData.put(SIGNAL_INFO_PARAM_CI, cellIdentity.getCi());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());
							ciData.put(SIGNAL_INFO_PARAM_PCI, cellIdentity.getPci());
							ciData.put(SIGNAL_INFO_PARAM_TAC, cellIdentity.getTac());

							// The EARFCN getter exists only from API 24, so on older releases the
							// UARFCN key is simply absent from the map.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
							{
								ciData.put(SIGNAL_INFO_PARAM_UARFCN, cellIdentity.getEarfcn());
							}
							/**
							 * if is registered get signal strength info, otherwise only concern about Cell Identity
							 * */
							if (cellInfo.isRegistered())
							{
								CellSignalStrengthLte signalStrengthLte = cellInfo.getCellSignalStrength();
								SparseIntArray signalData = new SparseIntArray();
								signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_LTE);
								signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthLte.getAsuLevel());
								signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthLte.getDbm());
								signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthLte.getLevel());
								cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
							}
							else
							{
								ciData.put(SIGNAL_INFO_PARAM_DBM, cellInfo.getCellSignalStrength().getDbm());
								cells.mNeighboringCellInfo.add(new NeighboringCell(ciData));
							}
						}
					}
				}
			}

			/**
			 * Gathers every visible cell without looking at its registration flag. From API 17,
			 * each GSM, WCDMA (API 18 and up) or LTE CellInfo becomes a RegisteredCell with an
			 * identity map and a signal map holding ASU level, dBm and level. Then, on every API
			 * level, the legacy neighboring list is read and appended, so one cell may show up in
			 * both lists.
			 */
			private static void getAllCellInfoVerbose(@NonNull TelephonyManager telephonyManager, @NonNull CellsInfo cells)
			{
				// Below API 17 this block is skipped and only the neighboring list below is
				// filled.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					List<CellInfo> cellInfoList = checkNull(telephonyManager.getAllCellInfo());

					for (CellInfo _cellInfo : cellInfoList)
					{
						// Each branch builds two separate maps and both carry the type key, so
						// either map can be read on its own.
						if (_cellInfo instanceof CellInfoGsm)
						{
							CellInfoGsm cellInfo = (CellInfoGsm) _cellInfo;
							CellIdentityGsm cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SignalInfoEntity.SIGNAL_INFO_TYPE_GSM);
							ciData.put(SIGNAL_INFO_PARAM_CELL_ID, cellIdentity.getCid());
							ciData.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellIdentity.getLac());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());

							CellSignalStrengthGsm signalStrengthGsm = cellInfo.getCellSignalStrength();
							SparseIntArray signalData = new SparseIntArray();
							signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_GSM);
							signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthGsm.getAsuLevel());
							signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthGsm.getDbm());
							signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthGsm.getLevel());
							cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
							(_cellInfo instanceof CellInfoWcdma))
						{
							// The WCDMA identity map also holds PSC next to cell id and location
							// id.
							CellInfoWcdma cellInfo = (CellInfoWcdma) _cellInfo;
							CellIdentityWcdma cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_WCDMA);
							ciData.put(SIGNAL_INFO_PARAM_CELL_ID, cellIdentity.getCid());
							ciData.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellIdentity.getLac());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());
							ciData.put(SIGNAL_INFO_PARAM_PSC, cellIdentity.getPsc());

							CellSignalStrengthWcdma signalStrengthWcdma = cellInfo.getCellSignalStrength();
							SparseIntArray signalData = new SparseIntArray();
							signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_WCDMA);
							signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthWcdma.getAsuLevel());
							signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthWcdma.getDbm());
							signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthWcdma.getLevel());
							cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
						}
						else if (_cellInfo instanceof CellInfoLte)
						{
							CellInfoLte cellInfo = (CellInfoLte) _cellInfo;
							CellIdentityLte cellIdentity = cellInfo.getCellIdentity();
							SparseIntArray ciData = new SparseIntArray();
							ciData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_LTE);
							ciData.put(SIGNAL_INFO_PARAM_CI, cellIdentity.getCi());
							ciData.put(SIGNAL_INFO_PARAM_MCC, cellIdentity.getMcc());
							ciData.put(SIGNAL_INFO_PARAM_MNC, cellIdentity.getMnc());
							ciData.put(SIGNAL_INFO_PARAM_PCI, cellIdentity.getPci());
							ciData.put(SIGNAL_INFO_PARAM_TAC, cellIdentity.getTac());

							// On API 24 and up the EARFCN is stored under the UARFCN key; older
							// releases leave that key out.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
							{
								ciData.put(SIGNAL_INFO_PARAM_UARFCN, cellIdentity.getEarfcn());
							}
							CellSignalStrengthLte signalStrengthLte = cellInfo.getCellSignalStrength();
							SparseIntArray signalData = new SparseIntArray();
							signalData.put(SIGNAL_INFO_PARAM_TYPE, SIGNAL_INFO_TYPE_LTE);
							signalData.put(SIGNAL_INFO_PARAM_ASU_LEVEL, signalStrengthLte.getAsuLevel());
							signalData.put(SIGNAL_INFO_PARAM_DBM, signalStrengthLte.getDbm());
							signalData.put(SIGNAL_INFO_PARAM_LEVEL, signalStrengthLte.getLevel());
							cells.mRegisteredCellsInfo.add(new RegisteredCell(ciData, signalData));
						}
					}
				}


				// Runs after the CellInfo pass on every API level, adding legacy neighboring
				// entries after any registered ones.
				List<NeighboringCellInfo> neighboringCellInfo = checkNull(telephonyManager.getNeighboringCellInfo());

				for (NeighboringCellInfo cellInfo : neighboringCellInfo)
				{
					SparseIntArray neighboringInfo = new SparseIntArray();
					// Only GSM gets cell id and location id, and only WCDMA gets PSC; every other
					// type keeps just the type and RSSI keys.
					int type = Utils.Network.getCellType(cellInfo.getNetworkType());
					neighboringInfo.put(SIGNAL_INFO_PARAM_TYPE, type);
					if (type == SIGNAL_INFO_TYPE_GSM)
					{
						neighboringInfo.put(SIGNAL_INFO_PARAM_CELL_ID, cellInfo.getCid());
						neighboringInfo.put(SIGNAL_INFO_PARAM_LOCATION_ID, cellInfo.getLac());

					} else if (type == SIGNAL_INFO_TYPE_WCDMA)
					{
						neighboringInfo.put(SIGNAL_INFO_PARAM_PSC, cellInfo.getPsc());
					}
					// RSSI is written last and shares key 0x09 with dBm, so consumers read
					// neighbor strength from the DBM slot.
					neighboringInfo.put(SIGNAL_INFO_PARAM_RSSI, cellInfo.getRssi());
					cells.mNeighboringCellInfo.add(new NeighboringCell(neighboringInfo));
				}
			}

		}

		/**
		 * Base for both cell kinds: holds the identity map keyed by SIGNAL_INFO_PARAM_* and hands
		 * out the same map instance, not a copy.
		 */
		public static abstract class Cell
		{
			private final SparseIntArray mCellInfo;

			Cell(SparseIntArray cellInfo)
			{
				mCellInfo = cellInfo;
			}

			public SparseIntArray getData()
			{
				return mCellInfo;
			}
		}

		/**
		 * Pairs the identity map with a separate signal map holding type, ASU level, dBm and
		 * level.
		 */
		public static class RegisteredCell extends Cell
		{
			private final SparseIntArray mCellSignalInfo;

			/**
			 * The constructor is private, so only code inside CellsInfo can create registered
			 * cells.
			 */
			private RegisteredCell(SparseIntArray cellInfo, SparseIntArray cellSignalInfo)
			{
				super(cellInfo);
				mCellSignalInfo = cellSignalInfo;
			}

			public SparseIntArray getSignalData()
			{
				return mCellSignalInfo;
			}
		}

		/**
		 * Carries only one map; depending on its source it may hold a dBm or RSSI value under key
		 * 0x09 next to the identity keys.
		 */
		public static class NeighboringCell extends Cell
		{
			private NeighboringCell(SparseIntArray cellInfo)
			{
				super(cellInfo);
			}
		}
	}

}
