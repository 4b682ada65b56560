/*
 * Startup screen that registers OneSignal push notifications, checks connectivity and fetches ad
 * settings before moving on to MainActivity. When online, GetAdsDetails requests settings for a
 * fixed package name, stores the reply's "status" flag and, when it is true, the "add_status"
 * value in Constants, then starts MainActivity and finishes. When offline, an alert is shown whose
 * OK button closes the activity.
 */
package com.syrino.videosongstatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syrino.videosongstatus.utils.Constants;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity{
    protected int _splashTime = 2000;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);

        // Notifications that arrive while the app is in front are shown as normal notifications,
        // and the device is unsubscribed while the user has notifications turned off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        if (isOnline()) {

            TextView tv = findViewById(R.id.txt_appname);
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "RobotoMono-Bold.ttf"));

            if (isOnline()) {
                // The return skips the offline dialog; navigation happens only after the reply is
                // handled in onPostExecute.
                new GetAdsDetails().execute("com.videozone.videosongstatus");
                return;
            }

        }
        // Reached only when offline; the activity then ends only through the dialog's OK button.
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("No internet connectivity").setPositiveButton(android.R.string.ok, new FinishOnOkListener()).show();

    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            //should check null because in air plan mode it will be null
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            // Any failure while querying connectivity counts as offline, so the offline dialog is
            // shown.
            return false;
        }
    }
    class FinishOnOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Ad settings request for the package name in params[0]; the reply goes through the
     * responseStr field, and onPostExecute both stores the settings and leaves the splash screen.
     */
    private class GetAdsDetails  extends AsyncTask<String, String, String> {

        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection conn = null;
            try {
                // The package name travels in the query string; no request body is written.
                URL url = new URL("http://api.videozone.example/live-app/book_app/service/videozone.php?package_name="+strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);

                BufferedInputStream responseStream;

                // Replies with status 400 and above are read from the error stream and parsed the
                // same way.
                if (conn.getResponseCode() >= 400)
                    responseStream = new BufferedInputStream(conn.getErrorStream());
                else
                    responseStream = new BufferedInputStream(conn.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuffer response = new StringBuffer();

                while ((line = responseStreamReader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                responseStreamReader.close();

                responseStr = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // Any exception here, including one from a null responseStr after a failed
                // request, leaves the ad settings as they were; MainActivity opens all the same.
                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("Response on post" + responseStr);

                String status = jsonObject.optString("status");

                // optBoolean accepts a JSON boolean or the string "true" in any case; anything
                // else, including a missing key, gives false.
                Constants.ADS_STATUS=jsonObject.optBoolean("status");
                if (status.equals("true")) {
                    // Read only when status is "true"; otherwise ADS_TYPE keeps whatever value it
                    // already had.
                    JSONObject dataObject=jsonObject.optJSONObject("data");
                    Constants.ADS_TYPE=dataObject.optString("add_status");
                    System.out.println("Constants.ADS_TYPE==="+Constants.ADS_TYPE);


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(SplashActivity.this,MainActivity.class));
            // Finishing removes the splash from the back stack, so Back in MainActivity does
            // not return here.
            finish();
        }
    }


}
