package de.solnebex.dranevan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Singleton, to handle the users permissions grant/reject on runtime started requests. Note, that you can only use one instance at
 * the time - e.g. when handling a service to handle requests async. So, make sure you handle the request in sync mode.
 *
 * An example:
 * <code>
 *   UserPermissionsManager.getInstance().requestServicePermissionsFor(this, UserPermissionsManager.SERVICE_FINE_LOCATION , new UserPermissionsManager.UserPermissionsManagerListener() {
 *       @Override
 *       public void onUserPermissionsRequest(ArrayList<String> grantedPermissions,ArrayList<String> permissionsRejectedShouldRationale, ArrayList<String> permissionsRejectedFinal) {
 *         // handle request...
 *       }
 *   });
 * </code>
 */
public class UserPermissionsManager {

    // region :: constants

    public static final int SERVICE_COARSE_LOCATION = 1000;  // ACCESS_COARSE_LOCATION

    public static final int SERVICE_FINE_LOCATION = 1001;  // ACCESS_FINE_LOCATION

    public static final int SERVICE_CALL_PHONE = 1002;  // CALL_PHONE

    public static final int SERVICE_CAMERA = 1003;  // CAMERA

    public static final int SERVICE_READ_CONTACTS = 1004;  // READ_CONTACTS

    public static final int SERVICE_WRITE_EXTERNAL = 1005;  // WRITE_EXTERNAL_STORAGE

    public static final int SERVICE_RECORD_AUDIO = 1006;  // RECORD_AUDIO

    /**
     * Requests all seven permissions listed below in a single dialog round.
     */
    public static final int SERVICE_ALL_PERMISSIONS = 1007;  // all permissions needed for this App

    public static final int SERVICE_GEO_CAMERA = 1008;  // action: aquire geotags + camera from device

    public static final int SERVICE_GEO_CAMERA_SAVE = 1009;  // action: aquire geotags + save images to device + camera from device

    // endregion

    // region :: fields

    private static UserPermissionsManager userPermissionsManagerSingleton = null;

    /**
     * All four maps are keyed by the request code made in requestServicePermissionsFor. Entries
     * live until onRequestPermissionsResult removes them.
     */
    private Map<Integer, ArrayList<String>> permissionsGrantedPerRc = new HashMap();

    private Map<Integer, ArrayList<String>> permissionsRejectedFinallyPerRc = new HashMap();

    private Map<Integer, UserPermissionsManagerListener> listeners = new HashMap();

    /**
     * The activity is kept so the result handler can ask whether a rationale should be shown.
     */
    private Map<Integer, Activity> activities = new HashMap();

    // endregion

    // region :: Singleton

    private UserPermissionsManager() {

    }

    /**
     * Created lazily without locking, so calls are expected on one thread.
     */
    public static UserPermissionsManager getInstance() {

        if (userPermissionsManagerSingleton == null) {
            userPermissionsManagerSingleton = new UserPermissionsManager();
        }

        return userPermissionsManagerSingleton;

    }

    // endregion

    // region :: methods

    public void requestServicePermissionsFor(Activity activity, int service, UserPermissionsManagerListener listener) {

        // The request code is random in 0..9998. If a code is drawn that is still pending, its map
        // entries are replaced by this request.
        int rc = new Random().nextInt(9999);
        permissionsGrantedPerRc.put(rc, new ArrayList<String>());
        permissionsRejectedFinallyPerRc.put(rc, new ArrayList<String>());
        listeners.put(rc, listener);
        activities.put(rc, activity);

        ArrayList<String> permissions = new ArrayList<>();
        // A service value not listed here adds no permissions. The listener is then called at once
        // with an empty granted list.
        switch (service) {
            case SERVICE_COARSE_LOCATION: {

                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;

            }

            case SERVICE_FINE_LOCATION: {

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;

            }

            case SERVICE_CALL_PHONE: {

                permissions.add(Manifest.permission.CALL_PHONE);
                break;

            }

            case SERVICE_CAMERA: {

                permissions.add(Manifest.permission.CAMERA);
                break;

            }

            case SERVICE_READ_CONTACTS: {

                permissions.add(Manifest.permission.READ_CONTACTS);
                break;

            }

            case SERVICE_WRITE_EXTERNAL: {

                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            }

            case SERVICE_RECORD_AUDIO: {

                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;

            }

            case SERVICE_ALL_PERMISSIONS: {

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            }

            case SERVICE_GEO_CAMERA: {

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.CAMERA);
                break;

            }

            case SERVICE_GEO_CAMERA_SAVE: {

                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;

            }

        }

        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        for (String p : permissions) {

            // Runtime checks only exist from API 23 (M) on. Below that, manifest permissions are
            // granted at install, so every permission counts as granted.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) { // >= M

                if (ActivityCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {

                    permissionsGrantedPerRc.get(rc).add(p); // we have permission here

                } else {

                    permissionsToRequest.add(p); // add permission to request...

                }

            } else { // < M

                permissionsGrantedPerRc.get(rc).add(p); // we have permission here

            }

        }

        // When nothing is missing, no system callback follows, so this request's map entries are
        // removed right after the listener ran.
        if (permissionsToRequest.size() > 0) {

            // only request if permission is missing...
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), rc);

        } else {

            // all already granted, so no need to wait. Call immediate...
            listener.onUserPermissionsRequest(permissionsGrantedPerRc.get(rc), new ArrayList<String>(), permissionsRejectedFinallyPerRc.get(rc));
            permissionsGrantedPerRc.remove(rc);
            permissionsRejectedFinallyPerRc.remove(rc);
            listeners.remove(rc);
            activities.remove(rc);

        }

    }

    // endregion

    // region ::  listeners

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The rationale list is built per result only and is never stored in the maps.
        ArrayList<String> permissionsRejectedShouldRationale = new ArrayList<>();

        // requestCode must be one issued here and still pending. Otherwise the map lookups return
        // null. The activity has to forward its own onRequestPermissionsResult to this method.
        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // granted...

                permissionsGrantedPerRc.get(requestCode).add(permissions[i]);

            } else { // rejected

                // A denial with no rationale wanted is treated as final, as with "don't ask
                // again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(activities.get(requestCode), permissions[i])) {

                    permissionsRejectedShouldRationale.add(permissions[i]); // still request...

                } else {

                    permissionsRejectedFinallyPerRc.get(requestCode).add(permissions[i]); // finally rejected for this session
                }

            }

        }

        // The granted list holds both the permissions granted before the dialog and those granted
        // in it.
        listeners.get(requestCode).onUserPermissionsRequest(permissionsGrantedPerRc.get(requestCode), permissionsRejectedShouldRationale, permissionsRejectedFinallyPerRc.get(requestCode));

        // Entries are cleared only after the listener ran. A second result with the same code
        // would find no entries.
        permissionsGrantedPerRc.remove(requestCode);
        permissionsRejectedFinallyPerRc.remove(requestCode);
        listeners.remove(requestCode);
        activities.remove(requestCode);

    }

    // endregion

    // region :: Interface

    public interface UserPermissionsManagerListener {

        void onUserPermissionsRequest(ArrayList<String> permissionsGranted, ArrayList<String> permissionsRejectedShouldRationale, ArrayList<String> permissionsRejectedFinal);

    }

    // endregion

}
