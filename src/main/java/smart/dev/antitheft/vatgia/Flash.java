package smart.dev.antitheft.vatgia;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Static camera state shared by every Flash instance. gotCam records whether cam was obtained
 * through Camera.open(), and pon and poff hold the torch and off parameter sets applied by
 * enableFlash().
 */
public class Flash {

    private static final String TAG = "Flash";
    public static boolean gotCam = false;
    public static Camera cam = null;
    public static Camera.Parameters pon;
    public static Camera.Parameters poff;
    /**
     * Changed only through incRunning() and decRunning(). Nothing in this class reads it, so the
     * count means whatever its callers agree on.
     */
    private static int running = 0;

    // Shared counter accessors for callers that run enableFlash() repeatedly.
    public static int getRunning() {
        return running;
    }

    public static void incRunning() {
        running++;
    }

    public static void decRunning() {
        running--;
    }

    // releaseCam()
    // Releases the camera that Camera.open() gave, so that the next constructor or enableFlash()
    // call can open it again.
    public static void releaseCam() {
        if (gotCam) {
            try {
                gotCam = false;
                if (cam != null) {
                    cam.release();
                    cam = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // cancelTasks()
    // Cancels the flash task of whichever alarm started one, so that none opens the camera again
    // once it is released.
    public static void cancelTasks() {
        AsyncTask<?, ?, ?>[] tasks = {AntiTheftServiceImpl.FlashMove, BroadcastChanger.FlashCharger,
                BroadcastFullChanging.manageFlash, BroadcastSDcard.FlashSD, SensorProximity.FlashProximity,
                SimChangedReceiver.FlashSIM};
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    // loadParameters()
    // Loads torch mode and flash off mode into on and off parameters
    public static void loadParameters() {
        try {
            // Fetched twice rather than sharing one reference, so setting torch mode on pon does
            // not overwrite off mode on poff.
            pon  = cam.getParameters();
            poff = cam.getParameters();

            pon.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            poff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Flash(){
        // A camera that is already held is not reopened. Only the parameter sets are refreshed.
        if (!gotCam) {
            try {
                cam = Camera.open();
                gotCam = cam != null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                gotCam = false;
                return;
            } catch (RuntimeException r) {
                // Already an instance of Camera open.
                Log.d(TAG, "Constructor: Unable to open the camera. Is already Opened??");
                gotCam = false;
                return;
            }
            loadParameters();
        } else {
            loadParameters();
        }
    }

    // enableFlash(Long, Long)
    // Turns flash on for onTime, then off for offTime.
    public void enableFlash(long onTime, long offTime) {
        // If the camera cannot be opened, the call still sleeps onTime + offTime before returning.
        // A caller looping on this keeps the same cycle length, for example 500 + 500 = 1000 ms,
        // instead of spinning.
        if (!gotCam) {
            try {
                cam = Camera.open();
                gotCam = cam != null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                gotCam = false;
                try {
                    Thread.sleep(onTime + offTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return;
            } catch (RuntimeException r) {
                // Already an instance of Camera open.
                Log.d(TAG, "enableFlash: Unable to open the camera. Is already Opened??");
                gotCam = false;
                try {
                    Thread.sleep(onTime + offTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return;
            }
            loadParameters();
        }

        // Turn flash on
        try {
            cam.setParameters(pon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sleep for onTime
        try {
            // An interrupt is only logged. The off step below still runs, so an interrupted sleep
            // does not leave the torch on.
            Thread.sleep(onTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Turn flash off
        try {
            cam.setParameters(poff);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sleep for offTime
        try {
            Thread.sleep(offTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
