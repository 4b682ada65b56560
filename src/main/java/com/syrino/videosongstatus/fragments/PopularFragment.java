/*
 * Shows a scrollable list of videos fetched from a server for category "1", with pull-to-refresh,
 * a scroll-to-top button, and tap-to-play that may first show a full-screen ad. onCreateView wires
 * the views and, when the network is up, starts GetPopularVideos. That task POSTs the category in
 * the background and, on the main thread, parses the JSON reply into populerVideoList, the list
 * PopularAdapter displays. A tap stores the row index in pos; if an interstitial is loaded it is
 * shown and the player opens when the ad closes, otherwise the player opens at once. On Android M
 * and later, opening the player also needs write-storage permission, which is requested through
 * this fragment when missing.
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
import com.syrino.videosongstatus.adapter.PopularAdapter;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.MarginDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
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

public class PopularFragment extends Fragment {

       /**
        * Index of the last tapped row, set before an ad is shown so onAdClosed can open the same
        * video after the ad is dismissed.
        */
       int pos=0;
        /**
         * Fetch-and-parse task: the network call runs off the main thread, and parsing plus list
         * updates run in onPostExecute on the main thread, where touching the adapter's list is
         * allowed.
         */
        public class GetPopularVideos extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Carries the reply text from doInBackground to onPostExecute; doInBackground always
             * returns null, so the result parameter is not used for this.
             */
            String responseStr;

            /**
             * Expects args[0] to be the category id; an empty args array throws inside the try,
             * leaving responseStr unset.
             */
            @Override
            protected String doInBackground(String... args) {
                try {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(Constants.POPULER_VIDEOURL);
                        conn = (HttpURLConnection) url.openConnection();
                        // A body is written below, so output is turned on.
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);


                        // Builds the form body; Constants.getQuery turns these pairs into the text
                        // written to the stream.
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("category_id", args[0]));

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(Constants.getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();

                        // Reading the status code completes the request, so it must come after the
                        // body is written and the writer closed.
                        int responseCode = conn.getResponseCode();


                        // Status 400 and above comes from getErrorStream, and its body is still
                        // stored in responseStr, so onPostExecute parses error pages the same way
                        // as successes.
                        if (responseCode >= 400) {
                            InputStream error = new BufferedInputStream(conn.getErrorStream());

                            InputStreamReader isr = new InputStreamReader(error);
                            BufferedReader br = new BufferedReader(isr);

                            StringBuffer buf_error = new StringBuffer();
                            String line_error;
                            while ((line_error = br.readLine()) != null) {
                                // Each line gets a '\r' appended, so the lines "a" and "b" become
                                // "a\rb\r"; JSONObject treats '\r' as whitespace, so parsing is
                                // unaffected.
                                buf_error.append(line_error).append('\r');
                            }
                            br.close();
                            responseStr = buf_error.toString();
                            Log.d("Login data::::", responseStr);

                        } else {
                            // For status codes below 400, the normal response body is read.
                            InputStream output = new BufferedInputStream(conn.getInputStream());

                            InputStreamReader isr = new InputStreamReader(output);
                            BufferedReader br = new BufferedReader(isr);

                            StringBuffer buf = new StringBuffer();
                            String line;
                            while ((line = br.readLine()) != null) {
                                buf.append(line).append('\r');
                            }
                            br.close();
                            responseStr = buf.toString();
                            Log.d("Login data::::", responseStr);

                        }


                    } catch (Exception e) {
                        // Any I/O or URL failure is only printed; responseStr keeps its previous
                        // value, which is null on a fresh task.
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Runs on the main thread after doInBackground finishes, so it can safely change
             * populerVideoList and the views.
             */
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // A null or non-JSON response throws here, before the list is cleared, so the
                    // old rows stay; the catches below stop the refresh spinner.
                    JSONObject jsonObject = new JSONObject(responseStr);
                    System.out.println("Response on post" + responseStr);
                    // optString yields an empty string when "status" is absent, so the equals
                    // check below fails and the list ends up empty.
                    String status = jsonObject.optString("status");

                    // The list is cleared before the status check, so any reply whose status is
                    // not "true" empties the screen instead of keeping old rows.
                    populerVideoList.clear();
                    if (status.equals("true")) {

                        // optJSONArray returns null when "data" is missing; the length call then
                        // throws and lands in the generic catch after the list was cleared, which
                        // refreshes the list.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        // An empty "data" array adds nothing and leaves an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject videoObject = jsonArray.optJSONObject(i);
                            // Missing keys become empty strings through optString, so a Video is
                            // still added with blank fields; a null element from optJSONObject
                            // throws and goes to the generic catch.
                            populerVideoList.add(new Video(
                                    videoObject.optString("id"),
                                    videoObject.optString("name"),
                                    videoObject.optString("video"),
                                    videoObject.optString("thumb"),
                                    videoObject.optString("category_id")));

                        }
                    }
                    // notifyData runs after the list is rebuilt, so the adapter redraws with the
                    // new rows.
                    swipeToRefreshVideo.setRefreshing(false);
                    notifyData();


                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeToRefreshVideo.setRefreshing(false);
                    Toast.makeText(swipeToRefreshVideo.getContext(), "Could not load videos", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeToRefreshVideo.setRefreshing(false);
                    notifyData();
                    Toast.makeText(swipeToRefreshVideo.getContext(), "Could not load videos", Toast.LENGTH_SHORT).show();
                }
            }
        }

        PopularAdapter popularAdapter;
        /**
         * Shared by the task, the adapter and the click handlers; it is cleared and refilled in
         * place, never replaced, so the adapter keeps the same reference.
         */
        ArrayList<Video> populerVideoList = new ArrayList<>();
        SwipeRefreshLayout swipeToRefreshVideo;
        RecyclerView recyclerPopular;
        LinearLayoutManager linearLayoutManager;
        FloatingActionButton buttonScrollTop;
        /**
         * Stays null unless ads are enabled for AdMob, and the click handler checks for null
         * before showing it.
         */
        InterstitialAd mInterstitialAd;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_popular, container, false);
            swipeToRefreshVideo = view.findViewById(R.id.swipeToRefreshVideo);
            recyclerPopular = view.findViewById(R.id.recyclerPopular);
            buttonScrollTop = view.findViewById(R.id.buttonScrollTop);


            // Margins come from MarginDecoration; fixed size tells RecyclerView that item changes
            // don't resize the RecyclerView itself.
            recyclerPopular.addItemDecoration(new MarginDecoration(getActivity()));
            recyclerPopular.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerPopular.setLayoutManager(linearLayoutManager);
            // The spinner is shown up front and cleared in onPostExecute, whether the reply
            // parses or not.
            swipeToRefreshVideo.setRefreshing(true);
            // Offline, no task runs, so nothing clears the spinner set above; the dialog's OK
            // button finishes the host activity.
            if (Constants.isNetworkConnected(getActivity())) {
                // Category "1" is hard-coded and becomes the category_id form field in
                // doInBackground.
                new GetPopularVideos().execute("1");
            } else {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage("No internet connectivity").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();

            }

            // The task was started before this line, but onPostExecute is posted to the main
            // thread, which is still busy inside onCreateView, so the adapter exists before
            // results arrive.
            popularAdapter = new PopularAdapter(getActivity(), populerVideoList);
            recyclerPopular.setAdapter(popularAdapter);
            // A pull redraws the current rows and starts a fresh fetch; the list only changes when
            // that fetch's onPostExecute runs.
            swipeToRefreshVideo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    notifyData();
                    new GetPopularVideos().execute("1");

                }
            });
            recyclerPopular.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The button appears once the first visible row index passes 9: at index 9 it
                    // hides, at index 10 it shows.
                    if (linearLayoutManager.findFirstVisibleItemPosition() > 9) {
                        buttonScrollTop.show();
                    } else {
                        buttonScrollTop.hide();
                    }
                }
            });
            buttonScrollTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerPopular.smoothScrollToPosition(0);
                }
            });
            popularAdapter.setOnClickListenerItem(new PopularAdapter.OnClickListenerItem() {
                @Override
                public void onClickedItem(int pos) {

                    // Stored before the ad branch, because onAdClosed has no other way to know
                    // which row was tapped.
                    PopularFragment.this.pos = pos;


                    // When an ad is loaded, the player is not opened here; the ad listener's
                    // onAdClosed opens it after the user dismisses the ad.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        // Below API 23, storage permission is granted at install, so the player
                        // opens without a runtime check.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        {
                            Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                            Bundle bundle = new Bundle();
                            // Key "id" carries the category id, while the video's own id goes
                            // under "videoId".
                            bundle.putString("id", populerVideoList.get(pos).getCategory_id());
                            bundle.putString("videoId", populerVideoList.get(pos).getId());
                            bundle.putString("name", populerVideoList.get(pos).getName());
                            bundle.putString("video", populerVideoList.get(pos).getVideo());
                            bundle.putString("thumb", populerVideoList.get(pos).getThumb());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // When permission is missing, the request is made and this tap opens
                            // nothing; onRequestPermissionsResult only shows a toast, so the user
                            // must tap again after granting.
                            if (checkAndRequestPermissions()) {
                                Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id",populerVideoList.get(pos).getCategory_id());
                                bundle.putString("videoId",populerVideoList.get(pos).getId());
                                bundle.putString("name",populerVideoList.get(pos).getName());
                                bundle.putString("video",populerVideoList.get(pos).getVideo());
                                bundle.putString("thumb", populerVideoList.get(pos).getThumb());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }

                }
            });
            // Ads load only when both flags match; otherwise mInterstitialAd stays null and every
            // tap opens the player directly.
            if (Constants.ADS_STATUS && Constants.ADS_TYPE.equals("admob")) {
                loadFullScreenAds();
            }

            return view;
        }



        /**
         * Creates a new InterstitialAd on each call and starts loading it; isLoaded stays false
         * until loading succeeds, so taps made earlier skip the ad.
         */
        void loadFullScreenAds(){
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(Constants.ADS_ADMOB_FULLSCREEN_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A new ad is requested as soon as one closes, so a later tap can show
                    // another; the player launch below uses the pos saved by the tap.
                    loadFullScreenAds();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", populerVideoList.get(pos).getCategory_id());
                        bundle.putString("videoId", populerVideoList.get(pos).getId());
                        bundle.putString("name", populerVideoList.get(pos).getName());
                        bundle.putString("video", populerVideoList.get(pos).getVideo());
                        bundle.putString("thumb", populerVideoList.get(pos).getThumb());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        if (checkAndRequestPermissions()) {
                            Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", populerVideoList.get(pos).getCategory_id());
                            bundle.putString("videoId", populerVideoList.get(pos).getId());
                            bundle.putString("name", populerVideoList.get(pos).getName());
                            bundle.putString("video", populerVideoList.get(pos).getVideo());
                            bundle.putString("thumb", populerVideoList.get(pos).getThumb());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        /**
         * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts
         * the system prompt and returns false at once, without waiting for the answer.
         */
        private boolean checkAndRequestPermissions() {
            int permissionSTORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionSTORAGE != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // Requested through the fragment, so the answer reaches this fragment's callback.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_WRITE);
                return false;
            }
            return true;
        }

        /**
         * Does nothing before onCreateView has set both the RecyclerView and the adapter.
         */
        private void notifyData() {
            if (recyclerPopular != null) {
                if (popularAdapter != null) {
                    // Clearing the recycled view pool drops cached row holders, so every row is
                    // rebound from new holders on notifyDataSetChanged.
                    recyclerPopular.getRecycledViewPool().clear();
                    popularAdapter.notifyDataSetChanged();
                }

            }

        }

        /**
         * Request code that ties the permission prompt to the matching case in
         * onRequestPermissionsResult.
         */
        private static final int MY_PERMISSIONS_REQUEST_WRITE = 1;

        /**
         * Handles only request code 1; other codes fall through the switch without any action.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE: {
                    // Only the first result is checked, since the request holds at most one
                    // permission; an empty array, as when the prompt is cancelled, counts as not
                    // granted.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Permission Granted Successfully", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
