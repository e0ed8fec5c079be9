/*
 * Runs as a sticky started service that asks the platform for location fixes from the best enabled
 * coarse and fine providers and keeps the best fix seen so far. Start requests reach onStart
 * through the base onStartCommand; onStart sets the agent id and registers this service as the
 * listener in getLocation. Each fix goes to onLocationChanged, where isBetterLocation decides
 * whether it replaces currentBestLocation. When it does and GPS tracking is enabled in
 * preferences, a SubmitLocationTask stores the fix in the local database and posts the
 * not-uploaded rows to the server off the main thread. The agentId field is written by onStart and
 * read by those tasks.
 */
package co.branetec.tradeaccounting.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.branetec.agclasses.utils.DateUtils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.TCUMobileLocation;
import co.branetec.tradeaccounting.utils.TAPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GpsTracker extends Service implements LocationListener
{

    private final String TAG = "GpsTracker";
    /**
     * One id for every notification this service posts, so a newer "saved" or "sent" notification
     * replaces the previous one rather than adding another.
     */
    private int NOTIFICATION = 10002;
    /**
     * Passed to requestLocationUpdates as the minimum movement in metres; together with
     * MIN_TIME_BW_UPDATES (30,000 ms, i.e. 30 s) it limits how often onLocationChanged fires.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30;
    private int agentId;
    private String providerFine;
    private String providerCoarse;
    protected LocationManager locationManager;
    /**
     * Latest fix known to the service: the last known fix taken in getLocation, then every
     * non-null fix from onLocationChanged, whether or not it was judged better.
     */
    Location location;
    /**
     * 120,000 ms; fixes further apart than this in time are judged on age alone in
     * isBetterLocation.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Null until the first fix arrives, so the first non-null fix is always accepted.
     */
    private Location currentBestLocation;
    /**
     * Metres of accuracy loss that a newer fix from the same provider may carry and still replace
     * the current best.
     */
    private static final int MINIMUM_ACCURACY = 48;

    /**
     * Carries one fix and a context onto a background thread; each instance opens and closes its
     * own DBAdapter.
     */
    private class SubmitLocationTask extends AsyncTask<String, Void, Boolean> {

        private Location location;
        private Context context;

        public SubmitLocationTask(Location location, Context con){
            this.location = location;
            this.context = con;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: ");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DBAdapter adapter = new DBAdapter(context);
                adapter.open();
                // The inner try exists so the opened adapter is closed on failure; an exception
                // from the constructor or open() reaches the outer catch and returns false without
                // calling close().
                try {
                    Log.w(TAG, "Location Changed doInBackground");
                    Log.w(TAG, "Longtitude2 " + Double.toString(location.getLongitude()));
                    Log.w(TAG, "Latitude2 " + Double.toString(location.getLatitude()));
                    TCUMobileLocation item = new TCUMobileLocation();
                    item.AgentId = agentId;
                    item.Latitude = location.getLatitude();
                    item.Longitude = location.getLongitude();
                    // Device time is the fix's own timestamp, formatted in the device's current
                    // zone, not the time of saving.
                    item.DeviceTime = getLocationTime(location);
                    item.IsUploaded = false;
                    item.Provider = location.getProvider();
                    item.Accuracy = location.getAccuracy();
                    adapter.tCUMobileLocationAdapter.update(item);
                    Log.w(TAG, "Location Updated into Database");
                    showNotificationSavedToDatabase(getLocationTime(location));


                    ArrayList<TCUMobileLocation> list = adapter.tCUMobileLocationAdapter.getListNotUploaded();
                    String url = TCUExchanger.getTcuServiceUri
                            (TAPreferences.getHostingIP(context), TAPreferences.getHostingPort(context));

                    Log.w(TAG, "Location Sending Started");
                    TCUExchanger.PostLocationList(list, adapter, url);
                    Log.w(TAG, "Location Sending Sended Successfully");
                    // Uses the moment of sending, not the fix time, so the saved and sent
                    // notifications can show different times.
                    showNotificationSend(DateUtils.getTimeToString(new Date()));
                    adapter.tCUMobileLocationAdapter.deleteUploaded();
                    Log.w(TAG, "Location Deleted Uploaded");


                    // close() sits on both the success and the failure path because there is no
                    // finally block; any new exit path must close the adapter too.
                    adapter.close();
                } catch (Exception eno){
                    eno.printStackTrace();
                    adapter.close();
                    return false;
                }
            } catch (Exception e){
                return false;
            }
            return true;
        }

        /**
         * Location.getTime() is UTC milliseconds since the epoch; setting the default zone on the
         * format from DateUtils makes the string show local wall-clock time.
         */
        private String getLocationTime(Location location) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            Log.d(TAG, "Time zone: " + timeZone.getDisplayName());
            SimpleDateFormat format = DateUtils.getDateFormat();
            format.setTimeZone(timeZone);
            return format.format(new Date(location.getTime()));
        }
    }

    /**
     * Called from the background task thread; posting under NOTIFICATION replaces any earlier
     * notification from this service.
     */
    private void showNotificationSavedToDatabase(String time) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.txtGpsServiceTitle))
                .setContentText(String.format(getString(R.string.txtGpsSavedNotification), time))
                .setSmallIcon(R.drawable.navigate)
                .build();
        mNotificationManager.notify(NOTIFICATION, mBuilder);
    }

    /**
     * Same id as the saved notification, so after a successful upload the "sent" text replaces the
     * "saved" text.
     */
    private void showNotificationSend(String time) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.txtGpsServiceTitle))
                .setContentText(String.format(getString(R.string.txtGpsSentNotification), time))
                .setSmallIcon(R.drawable.navigate)
                .build();
        mNotificationManager.notify(NOTIFICATION, mBuilder);
    }

    private void startServiceForeground() {
        Notification mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.txtGpsServiceTitle))
                .setContentText("GPS Service was started")
                .setSmallIcon(R.drawable.navigate)
                .build();
        startForeground(NOTIFICATION, mBuilder);
    }


    /**
     * The system creates services through this no-argument constructor; setup happens in onStart.
     */
    public GpsTracker(){}

    @Override
    public void onCreate() {
        Log.w(TAG, "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            Log.w(TAG, "GPS Service onStart");
            // Falls back to 0 when the extra is absent. The system restarts the sticky service
            // with a null intent; the agent id then comes from the settings, as its starters pass it.
            agentId = intent != null ? intent.getExtras().getInt("AgentId", 0) : TAPreferences.getAgentId(this);
            Log.w(TAG, "Agent Id= " + Integer.toString(agentId));
            getLocation();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Null when no start reached getLocation, so nothing was registered.
        if (locationManager != null)
            locationManager.removeUpdates(GpsTracker.this);
        Log.w(TAG, "On Destroy Triggered!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Execute onStart
        try {
            // The base implementation calls onStart, which reads the agent id and registers for
            // updates, so removing this call stops tracking from starting.
            super.onStartCommand(intent, flags, startId);
        } catch (Exception e){
            e.printStackTrace();
        }
        //Restart service in case of being killed
        return Service.START_STICKY;
    }

    /**
     * Asks for the best enabled provider under fine and then coarse accuracy, registers this
     * listener on each one found, and returns a last known fix. The fine provider is handled
     * second, so its last known fix, possibly null, overwrites the coarse one. When neither
     * provider exists, location keeps its previous value; exceptions are logged and the current
     * value is returned.
     */
    public Location getLocation() {
        try {
            Log.w(TAG, "getLocation Started");
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria c = new Criteria();
            c.setAltitudeRequired(false);
            c.setBearingRequired(false);
            // No altitude, bearing or paid provider is required; these settings carry over to the
            // coarse query below, which changes only the accuracy.
            c.setCostAllowed(false);
            c.setAccuracy(Criteria.ACCURACY_FINE);
            // enabledOnly is true, so a null result means no enabled provider matches.
            providerFine = locationManager.getBestProvider(c, true);
            Log.w(TAG, "providerFine " + providerFine);

            c.setAccuracy(Criteria.ACCURACY_COARSE);
            providerCoarse = locationManager.getBestProvider(c, true);
            Log.w(TAG, "providerCoarse " + providerCoarse);

            if (providerCoarse != null)
            {
                locationManager.requestLocationUpdates(providerCoarse, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(providerCoarse);
            }
            if (providerFine != null)
            {
                locationManager.requestLocationUpdates(providerFine, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(providerFine);
            }
            if ((providerCoarse == null) && (providerFine == null)) {
                Log.w(TAG, "All Prviders Null");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return location;
    }


    /**
     * Tests run in this order: an age gap beyond two minutes decides first, then better accuracy,
     * then newer fixes that are not less accurate, then newer fixes from the same provider no more
     * than 48 m worse. Example: old fix 10 m, new fix 20 s newer at 50 m from the same provider
     * gives delta 40, which is not significant, so the result is true. At 60 m the delta is 50 and
     * the result is false.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            Log.w(TAG, "IsBetterLocation. New Location. Old Location is null.");
            return true;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if(isSignificantlyNewer){
            Log.w(TAG, "IsBetterLocation isSignificantlyNewer");
            return true;
        }
        if(isSignificantlyOlder){
            Log.w(TAG, "IsBetterLocation isSignificantlyOlder return false");
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > MINIMUM_ACCURACY;

        // Check whether the new location fix is from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Checked before plain age, so an older fix within two minutes still wins if it is more
        // accurate.
        if(isMoreAccurate) {
            Log.w(TAG, "IsBetterLocation isMoreAccurate");
            return true;
        }
        if(isNewer && !isLessAccurate) {
            Log.w(TAG, "IsBetterLocation isNewer && !isLessAccurate");
            return true;
        }
        if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Log.w(TAG, "IsBetterLocation isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
            return true;
        }
        Log.w(TAG, "IsBetterLocation false");
        return false;
    }

    /**
     * Null-safe equality: two null providers match, one null does not.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location == null) {
            Log.w(TAG, "Location Changed. New Location is null");
            return;
        }
        Log.w(TAG, "Location Changed " + location.getProvider());
        // Recorded before the comparison, so location follows the latest fix even when it is
        // rejected.
        this.location = location;
        // The comparison and the update of currentBestLocation run even when tracking is off, so
        // after tracking is turned on, fixes are compared against ones seen meanwhile.
        if (isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
            Log.w(TAG, "Location Provider " + location.getProvider());
            Log.w(TAG, "Current Best Location Provider " + currentBestLocation.getProvider());

            //check if location tracing is on
            if(TAPreferences.getAllowGPSTracking(this)){
                Log.w(TAG, "Location Tracking Location Tracking is On");
                // A new task runs for each accepted fix; it gets the application context rather
                // than the service.
                new SubmitLocationTask(currentBestLocation,  getApplicationContext()).execute();
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.w(TAG, "onProviderDisabled " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.w(TAG, "onProviderEnabled " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status changes are only logged; registration and the best fix are unaffected.
        Log.w(TAG, "onStatusChanged " + provider);
        if (status == LocationProvider.OUT_OF_SERVICE) {
            Log.w(TAG, "status = OUT_OF_SERVICE");
        }
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            Log.w(TAG, "status = TEMPORARILY_UNAVAILABLE");
        }
        if (status == LocationProvider.AVAILABLE) {
            Log.w(TAG, "status = AVAILABLE");
        }
    }


}
