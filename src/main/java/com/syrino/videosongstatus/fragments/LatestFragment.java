/*
 * Fetches the latest videos from a server, shows them in a swipe-to-refresh list, and opens
 * VideoPlayScreenActivity for a tapped video. onCreateView turns on the spinner and starts a
 * GetLatestVideos task, or shows an error dialog when offline. It then binds latestVideoList to a
 * LatestAdapter. The task fills that same list on the main thread in onPostExecute and calls
 * notifyData, and a pull to refresh clears the list and runs the task again. On Android 6.0 and
 * later, a tap opens the player only if write-storage permission is already held; otherwise it
 * requests the permission and stops.
 */
package com.syrino.videosongstatus.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.VideoPlayScreenActivity;
import com.syrino.videosongstatus.adapter.LatestAdapter;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.MarginDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment {

    SwipeRefreshLayout swipeToRefreshVideo;
    RecyclerView recyclerLatest;
    FloatingActionButton buttonScrollTop;
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 1;
    /**
     * Created with the fragment and only cleared or appended to afterwards, so the adapter and
     * each fetch result share this one instance.
     */
    ArrayList<Video> latestVideoList =new ArrayList<>();
    LatestAdapter latestAdapter;
    LinearLayoutManager linearLayoutManager;
    InterstitialAd mInterstitialAd;
    /**
     * Row index of the last tap, read by AdClosedListener.
     */
    int pos=0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        swipeToRefreshVideo=view.findViewById(R.id.swipeToRefreshVideo);
        recyclerLatest=view.findViewById(R.id.recyclerLatest);
        buttonScrollTop=view.findViewById(R.id.buttonScrollTop);

        recyclerLatest.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerLatest.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerLatest.setLayoutManager(linearLayoutManager);

        // The spinner starts on and is switched off in onPostExecute, also when the response
        // fails to parse.
        swipeToRefreshVideo.setRefreshing(true);
        if (Constants.isNetworkConnected(getActivity())) {
            // The argument is sent as the category_id form field. "1" is passed both here and on
            // refresh.
            new GetLatestVideos().execute("1");
        }else {
            // When offline, no request is made. Pressing Ok in this dialog closes the host
            // activity through ErrorDialogClickListener.
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage("No internet connectivity").setPositiveButton(android.R.string.ok, new ErrorDialogClickListener()).show();
        }

        /*
        * Refresh list
         */
        swipeToRefreshVideo.setOnRefreshListener(new RefreshListener());

        /*
        * Show data to recyclerview
         */

        latestAdapter=new LatestAdapter(getActivity(),latestVideoList);
        // Results reach the list only in onPostExecute, which runs on the main thread after
        // onCreateView returns, so the adapter is already attached when notifyData runs.
        recyclerLatest.setAdapter(latestAdapter);

        recyclerLatest.addOnScrollListener(new ScrollListener());
        buttonScrollTop.setOnClickListener(new ScrollTopClickListener());
        latestAdapter.setOnClickListenerItem(new ItemClickListener());
        // The interstitial is only preloaded when ads are on and the type is "admob"; otherwise
        // mInterstitialAd stays null.
        if (Constants.ADS_STATUS && Constants.ADS_TYPE.equals("admob")) {
            loadFullScreenAds();
        }
        return view;
    }


    /**
     * Ends the hosting activity, not just the dialog, when Ok is pressed on the offline warning.
     */
    class ErrorDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    }
    class ScrollTopClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Animates back to the first row. Once index 9 or lower is first visible, the scroll
            // listener hides this button.
            recyclerLatest.smoothScrollToPosition(0);
        }
    }
    class ScrollListener extends RecyclerView.OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The button shows once the first visible row index is above 9, that is from index 10,
            // the eleventh row. At index 9 or lower it is hidden.
            if(linearLayoutManager.findFirstVisibleItemPosition() >9){
                buttonScrollTop.show();

            }else{
                buttonScrollTop.hide();

            }

        }
    }


    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
                // Clears and notifies before the new fetch so the old rows disappear at once;
                // onPostExecute then appends the new results to the empty list. The swipe gesture
                // itself shows the spinner, and onPostExecute turns it off.
                latestVideoList.clear();
                notifyData();
                new GetLatestVideos().execute("1");

        }
    }


    /*
    * Get Latest Videos
     */

    public class GetLatestVideos extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts category_id as a UTF-8 form body to Constants.LATEST_VIDEOURL. The response body
         * is stored in responseStr rather than returned, so the return value is null and
         * onPostExecute reads the field.
         */
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection=null;
            try {
                URL url=new URL(Constants.LATEST_VIDEOURL);
                urlConnection=(HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Create the data
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("category_id", params[0]));

                // Send the post data
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Constants.getQuery(postParams));
                writer.flush();
                writer.close();
                os.close();

                // Get response from server
                BufferedInputStream bis = null;
                // Responses with code 400 or above are read from the error stream, so an error
                // body is still captured and goes through the same JSON parse later.
                if (urlConnection.getResponseCode() >= 400) {
                    bis = new BufferedInputStream(urlConnection.getErrorStream());
                } else {
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                }
                BufferedReader responseStream = new BufferedReader(
                        new InputStreamReader(bis));
                String line = "";
                StringBuffer responseMessage = new StringBuffer();
                // Lines are joined with a carriage return, which JSON parsing treats as
                // whitespace. For example, the lines {"a": and 1} become {"a":\r1}\r.
                while ((line = responseStream.readLine()) != null) {
                    responseMessage.append(line);
                    responseMessage.append('\r');
                }
                responseStream.close();
                responseStr = responseMessage.toString();
                Log.d("Login data::::", responseStr);

            }catch (Exception e) {
                // Network and I/O failures are only printed. responseStr then stays null, the
                // parse in onPostExecute throws, and its catch reports the failure.
                e.printStackTrace();
            }finally {
                if(urlConnection!=null)
                    urlConnection.disconnect();
            }
            return null;
        }
        /**
         * Written by doInBackground and read by onPostExecute. A new task object is made for each
         * fetch, so the field starts as null every time.
         */
        String responseStr;
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{

                JSONObject obj=new JSONObject(responseStr);
                System.out.println("Response on post"+responseStr);
                // Videos are appended only when status is the string "true"; on a parse failure
                // the catches below stop the spinner and say that loading failed.
                if(obj.optString("status").equals("true")) {
                    // If data is missing or not an array, feedArray is null and the length call
                    // throws; the generic catch below turns that into the failure toast.
                    JSONArray feedArray = obj.optJSONArray("data");

                    // Storing Videos List in ArrayList
                    for (int i = 0; i < feedArray.length(); i++) {
                        JSONObject feedObj = feedArray.optJSONObject(i);
                        // Missing keys give empty strings from optString, so each element that is
                        // an object still becomes a Video.
                        Video objVideo = new Video(feedObj.optString("id"), feedObj.optString("name"),feedObj.optString("video"),feedObj.optString("thumb"),feedObj.optString("category_id"));
                        latestVideoList.add(objVideo);
                    }
                }
                // This also runs when status is anything other than "true", so the spinner stops
                // and the list is redrawn even when nothing was added.
                swipeToRefreshVideo.setRefreshing(false);
                notifyData();

            } catch (JSONException e) {
                e.printStackTrace();
                swipeToRefreshVideo.setRefreshing(false);
                Toast.makeText(swipeToRefreshVideo.getContext(), "Could not load videos", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                swipeToRefreshVideo.setRefreshing(false);
                Toast.makeText(swipeToRefreshVideo.getContext(), "Could not load videos", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /*
    * A method to update after swipe to refresh, for show new data
    */
    private void notifyData()
    {
        // Skipped if the view or adapter does not exist yet. Clearing the recycled pool first
        // makes notifyDataSetChanged rebind every row rather than reuse cached row views.
        if (recyclerLatest!=null && latestAdapter!=null) {
            recyclerLatest.getRecycledViewPool().clear();
            latestAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles row taps. Below Android 6.0 the player opens directly; from 6.0 on it opens only if
     * checkAndRequestPermissions reports that the permission is already held.
     */
    class ItemClickListener implements LatestAdapter.OnClickListenerItem {
        public void onClickedItem(int position) {
            pos=position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // No runtime permission needed below Marshmallow
                Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", latestVideoList.get(position).getCategory_id());
                bundle.putString("videoId", latestVideoList.get(position).getId());
                bundle.putString("name", latestVideoList.get(position).getName());
                bundle.putString("video", latestVideoList.get(position).getVideo());
                bundle.putString("thumb", latestVideoList.get(position).getThumb());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Marshmallow or above: storage permission must be granted first
                if (checkAndRequestPermissions()) {
                    Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", latestVideoList.get(position).getCategory_id());
                    bundle.putString("videoId", latestVideoList.get(position).getId());
                    bundle.putString("name", latestVideoList.get(position).getName());
                    bundle.putString("video", latestVideoList.get(position).getVideo());
                    bundle.putString("thumb", latestVideoList.get(position).getThumb());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * fragment's own permission request, whose answer arrives in onRequestPermissionsResult, and
     * returns false.
     */
    private boolean checkAndRequestPermissions() {


        int permissionWriteStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_WRITE);
            return false;
        }

        return true;
    }

    /**
     * Only reports the outcome with a toast and does not open the player. Just the first result is
     * checked, since only one permission is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(),"Permission Granted Successfully", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(),"Permission not granted", Toast.LENGTH_SHORT).show();

                }
                break;
            }
        }
    }



    /**
     * Makes a new interstitial for each load and attaches AdClosedListener, so closing an ad
     * starts the next load.
     */
    void loadFullScreenAds()
    {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(Constants.ADS_ADMOB_FULLSCREEN_ID);
        mInterstitialAd.setAdListener(new AdClosedListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * When an ad closes, loads the next interstitial and then opens the player for pos, using the
     * same permission check as a row tap.
     */
    class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadFullScreenAds();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // No runtime permission needed below Marshmallow
                Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", latestVideoList.get(pos).getCategory_id());
                bundle.putString("videoId", latestVideoList.get(pos).getId());
                bundle.putString("name", latestVideoList.get(pos).getName());
                bundle.putString("video", latestVideoList.get(pos).getVideo());
                bundle.putString("thumb", latestVideoList.get(pos).getThumb());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Marshmallow or above: storage permission must be granted first
                if (checkAndRequestPermissions()) {
                    Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", latestVideoList.get(pos).getCategory_id());
                    bundle.putString("videoId", latestVideoList.get(pos).getId());
                    bundle.putString("name", latestVideoList.get(pos).getName());
                    bundle.putString("video", latestVideoList.get(pos).getVideo());
                    bundle.putString("thumb", latestVideoList.get(pos).getThumb());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }
}
