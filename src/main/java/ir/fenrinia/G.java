/*
 * Application subclass that, when the process starts, fills static fields the rest of the app
 * reads: the application context, two typefaces from assets, the default preferences, the
 * DownloadManager, saved flags and ids, and the current user read from the private file "mid". Its
 * static helpers all build on contex: toasts, dp conversion, UTF-8 file reads and writes under the
 * app's internal or external files folder, a retry dialog for a failed msaOkHttp request, and
 * sending the FCM id to the server. None of them may run before onCreate has set contex.
 */
package ir.fenrinia;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class G extends Application {
    /**
     * Values for PostProvider's dbtype column: FAVETYPE for bookmarks, DOWNLOADTYPE for downloaded
     * posts.
     */
    public static final int FAVETYPE = 1;
    public static final int DOWNLOADTYPE = 2;
    /**
     * Request URLs are made by appending a script or file name, so each base keeps its trailing
     * slash.
     */
    public static final String imgUrld = "http://img.example/images/";
    public static final String FILE_URL = "http://files.example/files/";
    public static final String msaServerUrlCheck = "http://check.example/api2/";

    /**
     * Set once in onCreate to the application context, so it holds no activity.
     */
    public static Context contex;
    public static Typeface tf3;
    public static Typeface tf4;
    public static SharedPreferences preferenceManager;
    public static DownloadManager downloadManager;
    public static String Mode = "";
    public static String HellpNum;
    public static String idMeUser;
    public static String nameMeUser;
    /**
     * Mirrors the "PREMIUM" preference; inAppBillingActivity updates both together.
     */
    public static boolean PREMIUM;
    public static boolean isOffline;
    public static boolean isIsOfflineError;
    public static String firstNotificationID;
    public static String MsaFirstNotificationID;

    @Override
    public void onCreate() {
        super.onCreate();
        contex = getApplicationContext();
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/tf3.ttf");
        tf4 = Typeface.createFromAsset(getAssets(), "fonts/tf4.ttf");
        preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // "0" when the value was never saved.
        HellpNum = preferenceManager.getString("HellpNum", "0");
        // Set by inAppBillingActivity once the billing service reports a purchase.
        PREMIUM = preferenceManager.getBoolean("PREMIUM", false);
        firstNotificationID = preferenceManager.getString("firstNotificationID", "");
        MsaFirstNotificationID = preferenceManager.getString("MsaFirstNotificationID", "");
        // The user saved by setname.php / profileupdate.php as {"id","name"}.
        String mid = readFile(new File(getFilesDir() + "/", "mid"));
        // readFile gives "" when the file is missing, so with no saved user idMeUser and
        // nameMeUser both stay null.
        if (!mid.equals("")) {
            try {
                JSONObject js = new JSONObject(mid);
                // getString throws when "id" is absent; the catch below then leaves both user
                // fields null.
                idMeUser = js.getString("id");
                nameMeUser = js.has("name") ? js.getString("name") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setMode(String mode) {
        Mode = mode;
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(contex, text, duration).show();
    }

    public static void showFildBox(final msaOkHttp okHttp, Context context) {
        // Set while the downloaded questions are browsed offline: no failure box then.
        if (isIsOfflineError) return;
        new MaterialDialog.Builder(context)
                .title("خطا در ارتباط")
                .content("ارتباط با سرور برقرار نشد. لطفا اتصال اینترنت را بررسی کنید.")
                .positiveText("تلاش مجدد")
                .negativeText("انصراف")
                .typeface(tf3, tf3)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Run builds its body again from the stored params and keeps the same
                        // result handler, so the retry repeats the request exactly.
                        okHttp.Run();
                    }
                })
                .show();
    }

    public static void runOnUIThread(Runnable runnable) {
        // The runnable always runs later, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static int dpToPixels(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 pixels.
        return (int) (dp * contex.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String readFileExternal(String dir, String name) {
        // dir is joined to the folder path as text, so it needs a leading "/" to name a subfolder.
        return readFile(new File(contex.getExternalFilesDir(null) + dir, name));
    }

    public static void writeFileExternal(String dir, String name, String text) {
        writeFile(new File(contex.getExternalFilesDir(null) + dir, name), text);
    }

    public static void createFileOwn2(String dir, String name) {
        File file = new File(contex.getExternalFilesDir(null) + dir, name);
        file.getParentFile().mkdirs();
        try {
            // createNewFile leaves an existing file untouched and only reports false.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFileInternal(String dir, String name, String text) {
        writeFile(new File(contex.getFilesDir() + dir, name), text);
    }

    public static void sendFCMtoM() {
        String regId = contex.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
        if (!TextUtils.isEmpty(regId)) {
            // No result handler is set, so deliver drops both the reply and any failure.
            new msaOkHttp()
                    .with(contex)
                    .url(msaServerUrlCheck + "savefcm.php")
                    .addPostParams("regid", regId)
                    .Run();
        }
    }

    // The file's text, or "" when it does not exist.
    private static String readFile(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file length and readFully fills it exactly.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static void writeFile(File file, String text) {
        file.getParentFile().mkdirs();
        // Opening without append truncates an existing file, so the text replaces the old content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
