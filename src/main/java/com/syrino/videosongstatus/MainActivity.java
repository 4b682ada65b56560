package com.syrino.videosongstatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrino.videosongstatus.fragments.DownloadsFragment;
import com.syrino.videosongstatus.fragments.LatestFragment;
import com.syrino.videosongstatus.fragments.PopularFragment;

/**
 * Home screen: the Latest, Popular and Downloads tabs, and a search box whose search action opens
 * SearchResultActivity with the typed text.
 */
public class MainActivity extends AppCompatActivity {

    EditText editSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsAdapter());
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        editSearch = findViewById(R.id.editSearch);
        editSearch.setOnEditorActionListener(new SearchActionListener());
    }

    /**
     * Back from another screen, the Downloads tab's view is built again, so that it reads the
     * database anew; the pager keeps it alive while a neighbouring tab shows. The state saved at
     * onStop stands until onStart, and this commit changes nothing that it holds.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadsFragment) {
                getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
            }
        }
    }

    class SearchActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
            intent.putExtra("search_string", editSearch.getText().toString());
            startActivity(intent);
            return true;
        }
    }

    class TabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"Latest", "Popular", "Downloads"};

        TabsAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LatestFragment();
                case 1:
                    return new PopularFragment();
                default:
                    return new DownloadsFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
