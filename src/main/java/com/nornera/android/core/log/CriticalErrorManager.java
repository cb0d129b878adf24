/*
 * Turns error reports from SDK modules into upload events: each report is logged, then on
 * background threads checked against the module and the ERROR_UPLOAD state, built into a payload
 * map and handed to a DataController backed by a SQLite store. The constructor wires that
 * controller and records itself as the manager the static notifyError uses; getInstance builds and
 * starts a default one when none exists. start schedules a delayed task that turns on the
 * controller's transmission interval, and stop turns it off. An optional RequestListener hears
 * about each way a report can be dropped.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.private_.DefaultEndpoints;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.util.time.TimeProviderImpl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Responsible for providing an abstract way for notifying errors on the SDK modules.
 * <p/>
 * It also decides whether the errors should be sent to the servers.
 */
public class CriticalErrorManager implements ErrorNotifier, ErrorLogger, Thread.UncaughtExceptionHandler
{
	private static final String logTag = LogHelper.getTag( CriticalErrorManager.class );

	private static final DateFormat isoDateFormat =
			new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH );

	static
	{
		// The pattern writes a literal 'Z', so the zone must be UTC for the text to be correct;
		// epoch 0 formats as 1970-01-01T00:00:00.000Z.
		isoDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}

	/**
	 * One ErrorHandlerManager is shared by every instance and passed to each DataRequestor; no
	 * handlers are added to it here.
	 */
	@AccessedByTests
	private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

	@AccessedByTests
	private SaltedDelayedTask delayedTask;

	@AccessedByTests
	private DataController dataController;

	private TimeProvider timeProvider;

	/**
	 * Guarded by locking on the map itself; its entries are copied into every later payload.
	 */
	private final Map<String, Serializable> extraParams;

	/**
	 * The manager the static notifyError reports to: the last one made, else one made (and
	 * started) on first use, uploading to DefaultEndpoints.errorNotifier.
	 */
	private static CriticalErrorManager instance;

	/**
	 * Must be called with a non-null context, since it is stored for later ContextHolder lookups
	 * and handed to the helper, requestor and controller.
	 */
	public CriticalErrorManager( @NonNull Context context, DataControllerConfig dataControllerConfig, TimeProvider timeProvider )
	{

		// Must come first: deleteErrorDatabase and addDeviceInfo read the context through
		// ContextHolder.getContext().
		ContextHolder.setContext( context );
		this.timeProvider = timeProvider;
		extraParams = new HashMap<>();
		LazyCloseSQLiteOpenHelper sqLiteOpenHelper = new LazyCloseSQLiteOpenHelper( context, dataControllerConfig.getDatabaseName(), null, dataControllerConfig.getDatabaseVersion(), this );
		DatabaseStorage dbStorage =
				new DatabaseStorage( sqLiteOpenHelper, dataControllerConfig.getMaxDatabaseRows(), dataControllerConfig.getMaxFileSize(), timeProvider );

		DataRequestor dataRequestor = new DataRequestor( context, errorHandlerManager );
		JSONProcessor dataProcessor = new JSONProcessor();

		dataController = new DataController.Builder()
				.setContext( context )
				.setDataControllerConfig( dataControllerConfig )
				.setStorage( dbStorage )
				.setProcessor( dataProcessor )
				.setRequestor( dataRequestor )
				.setUncaughtExceptionHandler( this )
				.build();
		// Set last, after the controller is built, so getInstance only sees a fully wired manager.
		instance = this;
	}

	/**
	 * Synchronized so two first callers cannot both build a default manager; the constructor
	 * assigns instance, which is then returned.
	 */
	public static synchronized CriticalErrorManager getInstance()
	{
		if ( instance == null )
		{
			DataControllerConfig config = new DataControllerConfig();
			config.setService( RestfulMethod.post( DefaultEndpoints.errorNotifier().getUrl() ) );
			config.setDatabaseName( "NorneRaErrorNotifierDB" );
			config.setDatabaseVersion( 1 );
			config.setDataControllerId( "NorneRaErrorNotifier" );
			new CriticalErrorManager( ContextHolder.getContext(), config, new TimeProviderImpl() ).start();
		}
		return instance;
	}

	/**
	 * Forgets the last manager made, so that the static notifyError makes (and starts) a new one.
	 */
	@VisibleForTesting
	public static synchronized void reset()
	{
		instance = null;
	}

	@Override
	public synchronized void start()
	{
		try
		{
			// Calling start again invalidates the earlier task before replacing it.
			if ( delayedTask != null )
			{
				delayedTask.invalidate();
			}
			delayedTask = new SaltedDelayedTask()
			{
				@Override
				protected void runDelayed()
				{
					try
					{
						// Both enabling transmissions and removing the old database wait until
						// ERROR_UPLOAD reports valid when the task runs; any failure is swallowed.
						if ( Environment.CoreModulesManager.ERROR_UPLOAD.isValid() )
						{
							dataController.enableTransmissionsInterval( true );
							deleteErrorDatabase();
						}
					}
					catch (Throwable throwable)
					{
						// unable to prevent errors
					}
				}

				@Override
				protected void onError( Throwable throwable )
				{

				}
			};
			delayedTask.start( logTag );
		}
		catch (Throwable throwable)
		{
			// unable to prevent errors
		}
	}

	/**
	 * Deletes the old error database, if present
	 */
	@VisibleForTesting
	void deleteErrorDatabase()
	{
		if ( ContextHolder.getContext().getDatabasePath( "NorneRaCriticalError" ).exists() )
		{
			ContextHolder.getContext().deleteDatabase( "NorneRaCriticalError" );
		}
	}

	@Override
	public void stop()
	{
		// Does nothing if start never ran.
		if ( delayedTask != null )
		{
			dataController.enableTransmissionsInterval( false );
			delayedTask.invalidate();
		}
	}

	/**
	 * A later call with the same name replaces the earlier value.
	 */
	public void addExtraParam( String paramName, Serializable paramValue )
	{
		synchronized ( extraParams )
		{
			extraParams.put( paramName, paramValue );
		}
	}

	/**
	 * The three-argument forms upload now with no listener; only the four-argument logError lets
	 * the caller defer the upload.
	 */
	@Override
	public void notifyError( final String tag, final Throwable e, final Module module )
	{
		notifyError( tag, e, module, true, null );
	}

	@Override
	public void logError( String tag, Throwable throwable, Module module )
	{
		notifyError( tag, throwable, module, true, null );
	}

	@Override
	public void logError( String tag, Throwable throwable, Module module, boolean uploadNow )
	{
		notifyError( tag, throwable, module, uploadNow, null );
	}

	/**
	 * Goes through getInstance, so the first call may create and start a default manager.
	 */
	public static void notifyError( final String tag, final Throwable e, final Module module, boolean isUrgent )
	{
		getInstance().notifyError( tag, e, module, isUrgent, null );
	}

	/**
	 * Logging happens at once on the caller's thread; the checks and upload run later in the
	 * background.
	 */
	public void notifyError( final String tag, final Throwable e, final Module module, final boolean uploadNow, @Nullable final RequestListener<byte[]> requestListener )
	{
		LogHelper.logCriticalError( tag, e );
		ThreadPool.executeInBackground( new Runnable()
		{
			@Override
			public void run()
			{
				// Only when this returns true is the module set invalid and the report uploaded;
				// otherwise the listener gets "Invalid module".
				if ( module.isValidAndInvalidate() )
				{
					try
					{
						module.setInvalid();

						// Outside production nothing is uploaded and only the listener is told.
						if ( Environment.isProductionEnvironment() )
						{
							uploadError( tag, e, module, uploadNow, requestListener );
						}
						else if ( requestListener != null )
						{
							requestListener.onRequestFailed( new NorneRaException( "Environment state may be Production." ) );
						}
					}
					catch (Throwable throwable)
					{
						// unable to prevent errors
						if ( requestListener != null )
						{
							requestListener.onRequestFailed( new NorneRaException( "Notify error has failed", throwable ) );
						}
					}
				}
				else if ( requestListener != null )
				{
					requestListener.onRequestFailed( new NorneRaException( "Invalid module" ) );
				}
			}
		} );
	}

	private void uploadError( final String tag, final Throwable throwable, final Module module, final boolean uploadNow, @Nullable final RequestListener<byte[]> requestListener )
	{
		// A second hop onto the thread pool, so ERROR_UPLOAD is checked at the moment of
		// insertion, not when notifyError was called.
		ThreadPool.execute( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if ( Environment.CoreModulesManager.ERROR_UPLOAD.isValid() )
					{
						// A null throwable gives the message "null" here, then fails in
						// stackTraceToString; the catch below reports that as "Critical Error
						// insertion has failed".
						Map<String, Serializable> payloadMap = createErrorPayload( tag, module, NorneRaException.getFormattedMessage( throwable ), stackTraceToString( throwable ) );
						dataController.addEvent( 0, payloadMap, uploadNow, requestListener );
					}
					else if ( requestListener != null )
					{
						requestListener.onRequestFailed( new NorneRaException( "Invalid ERROR_UPLOAD module" ) );
					}
				}
				catch (Throwable insertError)
				{
					// unable to prevent errors
					if ( requestListener != null )
					{
						requestListener.onRequestFailed( new NorneRaException( "Critical Error insertion has failed", insertError ) );
					}
				}
			}
		} );
	}

	private Map<String, Serializable> createErrorPayload( String tag, Module module, String message, String stacktrace )
	{
		Map<String, Serializable> payload = new HashMap<String, Serializable>();

		payload.put( "type", "sdk_error_log" );
		payload.put( "app_package_name", ContextHolder.getContext().getPackageName() );
		payload.put( "sdk_code_version", 30303 );
		synchronized ( isoDateFormat )
		{
			payload.put( "sdt", isoDateFormat.format( new Date( timeProvider.currentTimeMillis() ) ) );
		}
		// Spaces and tabs become underscores, so "Net Err\tX" is sent as "Net_Err_X"; a null tag
		// throws and ends in the catch in uploadError.
		payload.put( "tag", tag
				.replace( ' ', '_' )
				.replace( '\t', '_' ) );
		payload.put( "error_msg", message );
		payload.put( "stacktrace", stacktrace );
		payload.put( "module", String.valueOf( module ) );
		payload.put( "sender_name", "Android-API" );

		// device information
		addDeviceInfo( payload );

		// Added after the built-in keys, so an extra param named, say, "tag" overrides the
		// built-in value.
		synchronized ( extraParams )
		{
			payload.putAll( extraParams );
		}

		return payload;
	}

	private void addDeviceInfo( Map<String, Serializable> payload )
	{
		payload.put( "os", "android" );
		payload.put( "os_version", String.valueOf( Device.ANDROID_VERSION_CODE ) );
		payload.put( "device_model", Device.MODEL );
		payload.put( "device_manufacturer", Device.MANUFACTURER );
		payload.put( "mad_id", Device.getAdOrDeviceId( ContextHolder.getContext() ) );
		payload.put( "google_aid", Device.getGoogleAdvertisingId( ContextHolder.getContext() ) );
		payload.put( "ilm_id", Device.getDeviceId( ContextHolder.getContext() ) );

	}

	private static String stackTraceToString( Throwable t )
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		// printStackTrace also writes the chain of causes, so the text covers nested exceptions.
		t.printStackTrace( pw );
		return sw.toString();
	}

	/**
	 * Invalidates the error upload module when an uncaught exception occurs.
	 */
	@Override
	public void uncaughtException( Thread thread, Throwable ex )
	{
		// Registered as the DataController's uncaught exception handler in the constructor, so
		// failures there reach ERROR_UPLOAD through this call.
		if ( Environment.CoreModulesManager.ERROR_UPLOAD.isValidAndInvalidate() )
		{
		}
	}

	/**
	 * Returns null when nothing was added under paramName.
	 */
	public Serializable getExtraParamValue( String paramName )
	{
		return extraParams.get( paramName );
	}
}
