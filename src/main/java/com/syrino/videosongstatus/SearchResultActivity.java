/*
 * Shows keyword search results for videos in a list and opens the player screen for a tapped row,
 * with an interstitial ad shown first when one is loaded. The search text arrives in the launching
 * Intent's "search_string" extra and is put in the edit box. GetSearchVideos posts it to
 * Constants.SEARCH_VIDEOURL on a worker thread, and its onPostExecute parses the JSON reply into
 * searchVideoList, which the adapter shares, then refreshes the list. A tap stores the row index
 * in pos; if an ad is ready, FullScreenAdListener opens the player after it closes, otherwise
 * ItemClickListener opens it directly. On Android 6.0 and later the player opens only once
 * write-storage permission is held.
 */
package com.syrino.videosongstatus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syrino.videosongstatus.adapter.SearchVideoAdapter;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;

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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class SearchResultActivity extends AppCompatActivity{

    /**
     * Initial query from the Intent; it stays null if the extra is absent, and setText(null) then
     * leaves the box empty.
     */
    String searchString;
    EditText searchTextView;
    ImageButton action_up_btn, action_empty_btn;
    TextView txtMessageNoResult;
    FloatingActionButton buttonScrollTop;

    RecyclerView recyclerViewSearch;
    /**
     * The adapter is built with this same list object, and it is only cleared and refilled in
     * place, so the adapter always sees the current results.
     */
    ArrayList<Video> searchVideoList = new ArrayList<>();

    SearchVideoAdapter serchVideoAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 1;

    InterstitialAd mInterstitialAd;
    /**
     * Index of the last tapped row, read by FullScreenAdListener because onAdClosed receives no
     * position.
     */
    int pos=0;

    /**
     * Replaces mInterstitialAd with a new ad and starts loading it asynchronously; until loading
     * finishes isLoaded() is false, so ItemClickListener opens the player without an ad.
     */
    void loadFullScreenAds(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.ADS_ADMOB_FULLSCREEN_ID);
        mInterstitialAd.setAdListener(new FullScreenAdListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    class FullScreenAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // The next ad is requested before navigating because a shown interstitial is not shown
            // again.
            loadFullScreenAds();
            // Below API 23 the storage permission is granted at install time, so no runtime check
            // is made.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                // In the extras, "id" carries the category id while "videoId" carries the video's
                // own id.
                Intent i=new Intent(SearchResultActivity.this,VideoPlayScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", searchVideoList.get(pos).getCategory_id());
                bundle.putString("videoId", searchVideoList.get(pos).getId());
                bundle.putString("name", searchVideoList.get(pos).getName());
                bundle.putString("video", searchVideoList.get(pos).getVideo());
                bundle.putString("thumb", searchVideoList.get(pos).getThumb());
                i.putExtras(bundle);
                startActivity(i);
            }
            else{
                // When permission is missing this requests it and returns false, so the player is
                // not opened from this close.
                if(checkAndRequestPermissions()){
                    Intent i=new Intent(SearchResultActivity.this,VideoPlayScreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", searchVideoList.get(pos).getCategory_id());
                    bundle.putString("videoId", searchVideoList.get(pos).getId());
                    bundle.putString("name", searchVideoList.get(pos).getName());
                    bundle.putString("video", searchVideoList.get(pos).getVideo());
                    bundle.putString("thumb", searchVideoList.get(pos).getThumb());
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Intent i = getIntent();
        if (i != null) {
            // Both the first search and the edit box text come from this extra.
            searchString = i.getStringExtra("search_string");
        }
        searchTextView = findViewById(R.id.searchTextView);
        action_up_btn = findViewById(R.id.action_up_btn);
        action_empty_btn = findViewById(R.id.action_empty_btn);
        txtMessageNoResult = findViewById(R.id.txtMessageNoResult);
        buttonScrollTop = findViewById(R.id.fabGoToTopSearch);

        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewSearch.setLayoutManager(linearLayoutManager);
        recyclerViewSearch.setItemAnimator(new DefaultItemAnimator());

        // The adapter reads searchVideoList directly, so notifyData is enough to show new results.
        serchVideoAdapter = new SearchVideoAdapter(this,searchVideoList);
        recyclerViewSearch.setAdapter(serchVideoAdapter);

        recyclerViewSearch.setOnTouchListener(new RecyclerTouchListener());
        recyclerViewSearch.addOnScrollListener(new RecyclerScrollListener());

        buttonScrollTop.setOnClickListener(new ScrollTopClickListener());
        serchVideoAdapter.setOnClickListenerItem(new ItemClickListener());

        searchTextView.setText(searchString);
        // Puts the cursor after the last character so typing continues the existing query.
        searchTextView.setSelection(searchTextView.getText().length());

        searchTextView.setOnEditorActionListener(new EditorActionListener());
        searchTextView.addTextChangedListener(new SearchTextWatcher());
        searchTextView.setOnFocusChangeListener(new FocusChangeListener());

        action_up_btn.setOnClickListener(new UpBackClickListener());
        action_empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not clear the list; the old results stay until the next
                // search.
                searchTextView.setText(null);
                showKeyboard(searchTextView);
            }
        });

        if (Constants.ADS_STATUS && Constants.ADS_TYPE.equals("admob")) {
            loadFullScreenAds();
        }

        // The first search runs at once with whatever the box holds, even if empty; only
        // EditorActionListener rejects blank text.
        new GetSearchVideos().execute(searchTextView.getText().toString());
    }


    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts an
     * asynchronous request and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int permissionWRITE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWRITE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_WRITE);
            return false;
        }
        return true;
    }


    public void showKeyboard(final View view) {

        // On API level 10 and lower, focus is cleared first so requestFocus starts from an
        // unfocused view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (view.hasFocus())
                view.clearFocus();
        }
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void hideKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token; the flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Emptying the recycled view pool makes the list build fresh row views for the new results
     * instead of reusing pooled ones; the null checks skip the refresh if the list or adapter does
     * not exist.
     */
    private void notifyData() {
        if (recyclerViewSearch != null && serchVideoAdapter != null) {
            recyclerViewSearch.getRecycledViewPool().clear();
            serchVideoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * One search request: params[0] is posted on a worker thread, the raw reply is kept in
     * responseStr, and onPostExecute parses it on the UI thread. A new instance is created for
     * every search because an AsyncTask runs only once.
     */
    public class GetSearchVideos extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SearchResultActivity.this);
            progressDialog.show();
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(Constants.SEARCH_VIDEOURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Constants.getQuery turns these pairs into the body text written below as UTF-8.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("keyword", strings[0]));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Constants.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                BufferedInputStream responseStream;

                // For status 400 and above the body is read from the error stream, so an error
                // reply also lands in responseStr and is parsed like any other.
                if (conn.getResponseCode() >= 400)
                    responseStream = new BufferedInputStream(conn.getErrorStream());
                else
                    responseStream = new BufferedInputStream(conn.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuffer response = new StringBuffer();

                while ((line = responseStreamReader.readLine()) != null) {
                    response.append(line);
                    // readLine drops line breaks, so '\r' is appended after each line; the JSON
                    // parser treats it as whitespace.
                    response.append('\r');
                }
                responseStreamReader.close();

                responseStr = response.toString();
                Log.d("Login data::::", responseStr);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released in both the success and failure paths.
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
                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("Response on post" + responseStr);

                // optString turns a JSON boolean true into "true", so both a boolean and a string
                // status match the check below.
                String status = jsonObject.optString("status");

                // Cleared before the status check, so a reply whose status is not "true" empties
                // the list and shows the no-result message.
                searchVideoList.clear();
                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject videoObject = jsonArray.optJSONObject(i);

                        // Missing keys become empty strings because optString defaults to ""; the
                        // constructor order is id, name, video, thumb, category_id.
                        Video searchVideoListBean = new Video(videoObject.optString("id"), videoObject.optString("name"), videoObject.optString("video"), videoObject.optString("thumb"), videoObject.optString("category_id"));
                        searchVideoList.add(searchVideoListBean);
                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                notifyData();
                if (searchVideoList != null && searchVideoList.size() > 0) {
                    txtMessageNoResult.setVisibility(View.GONE);
                } else {
                    txtMessageNoResult.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(SearchResultActivity.this, "Could not load videos", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Also reached when the request failed and responseStr stayed null.
                e.printStackTrace();
                progressDialog.dismiss();
                notifyData();
                Toast.makeText(SearchResultActivity.this, "Could not load videos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the keyboard on any touch of the list and returns false, so the RecyclerView still
     * scrolls and delivers item clicks.
     */
    class RecyclerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard(searchTextView);
            return false;
        }
    }

    class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The jump-to-top button appears from the eleventh row on: a first visible index of 10
            // shows it, 9 hides it.
            if (linearLayoutManager.findFirstVisibleItemPosition() > 9)
                buttonScrollTop.show();
            else
                buttonScrollTop.hide();

        }
    }



    class ScrollTopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            recyclerViewSearch.smoothScrollToPosition(0);
        }
    }



    /**
     * Typing triggers nothing; all three callbacks are empty, and a search runs only from
     * EditorActionListener.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus gained opens the keyboard and focus lost closes it.
            if (hasFocus) {
                showKeyboard(searchTextView);
            } else {
                hideKeyboard(searchTextView);
            }

        }
    }

    /**
     * Handles any editor action, such as the keyboard's search key, and returns true to consume
     * it. Text that is empty or only whitespace is refused with a toast and the clear button is
     * hidden.
     */
    class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (searchTextView.getText().toString().trim().equals("")) {
                action_empty_btn.setVisibility(View.GONE);
                Toast.makeText(SearchResultActivity.this, "Please enter search text", Toast.LENGTH_SHORT).show();
            } else {
                action_empty_btn.setVisibility(View.VISIBLE);
                // The untrimmed text is sent, so leading and trailing spaces reach the server.
                new GetSearchVideos().execute(searchTextView.getText().toString());
            }
            return true;
        }
    }

    /**
     * Closes the activity when a dialog button is pressed.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }



    class ItemClickListener implements SearchVideoAdapter.OnClickListenerItem{
        @Override
        public void onClickedItem(int pos) {
            // Stored for FullScreenAdListener, which needs this index once the ad closes.
            SearchResultActivity.this.pos=pos;
            // When an ad is ready, the player opens only from onAdClosed, not here.
            if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
            else{
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    Intent i=new Intent(SearchResultActivity.this,VideoPlayScreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", searchVideoList.get(pos).getCategory_id());
                    bundle.putString("videoId", searchVideoList.get(pos).getId());
                    bundle.putString("name", searchVideoList.get(pos).getName());
                    bundle.putString("video", searchVideoList.get(pos).getVideo());
                    bundle.putString("thumb", searchVideoList.get(pos).getThumb());
                    i.putExtras(bundle);
                    startActivity(i);
                }
                else{
                    if(checkAndRequestPermissions()){
                        Intent i=new Intent(SearchResultActivity.this,VideoPlayScreenActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", searchVideoList.get(pos).getCategory_id());
                        bundle.putString("videoId", searchVideoList.get(pos).getId());
                        bundle.putString("name", searchVideoList.get(pos).getName());
                        bundle.putString("video", searchVideoList.get(pos).getVideo());
                        bundle.putString("thumb", searchVideoList.get(pos).getThumb());
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                }
            }
        }
    }


    class UpBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Only a toast reports the result; the player is not opened here, so after granting, the row
     * has to be tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted Successfully", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

}
