/*
 * Builds a two-page ViewPager of testTab2 pages inside a layout that is inflated once, styles a
 * TabLayout supplied from outside to match it, and asks both pages to load data. onCreateView
 * inflates the layout and posts the pager setup, the page requests and the tab styling to the UI
 * thread, so that work runs after the view has been returned. The tabs can arrive before that
 * posted work runs, in which case it styles them, or after it, in which case setViewTab styles
 * them itself. The page-change listener recolours the tab indicator from the selected tab's custom
 * view, so it relies on tabLayout having been set.
 */
package ir.fenrinia.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.fenrinia.R;
import ir.fenrinia.Views.tabTxtView;

import java.util.ArrayList;
import java.util.List;

public class frgShCategory extends  Fragment{
    /**
     * The inflated layout is kept so that later onCreateView calls return the same view instead of
     * inflating it and setting up the pager again.
     */
    View view;
    /**
     * Stays null until the posted setup in onCreateView runs; request and setViewTab both read it.
     */
    ViewPager viewPager;
    /**
     * Supplied from outside through setViewTab; nothing in this class creates a TabLayout.
     */
    public TabLayout tabLayout ;
    FragmentManager fragmentManager;



    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view==null) {
            final FragmentActivity activity = getActivity();

            // attachToRoot is false because the caller adds the returned view to container itself.
            view = inflater.inflate(R.layout.sh_extera_recycler_view_frg, container, false);

            // The new thread only hands the block back to the UI thread through runOnUiThread, so
            // the pager setup runs in a later UI pass, after this method has returned view.
            // activity is captured now because the block runs later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager = (ViewPager) view.findViewById(R.id.viewpager4);
                            setupViewPager(viewPager);
                            // Must follow setupViewPager, because request looks up the adapter's
                            // pages at indices 0 and 1.
                            request();
                            // The tabs may not have been supplied yet; setViewTab does this same
                            // styling when they arrive.
                            if (tabLayout != null) {
                                tabLayout.setupWithViewPager(viewPager);
                                // Each tab gets a tabTxtView built from the adapter title at its
                                // index, an icon and two colour strings. For example, index 0 gets
                                // the first title and ic_a_z, and index 1 gets the second title
                                // and ic_1_9.
                                for (int i = 0; tabLayout.getTabCount() > i; i++) {
                                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                                    switch (i) {
                                        case 0:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_a_z, "646464", "75b934"));
                                            ((tabTxtView) tabLayout.getTabAt(0).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            break;
                                        case 1:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_1_9, "646464", "f6a32d"));
                                            ((tabTxtView) tabLayout.getTabAt(1).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            break;
                                        case 2:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), 0, "646464", "75B934"));

                                            break;
                                    }
                                }
                                // setupWithViewPager selects the tab of the pager's current item,
                                // which is 1 after setupViewPager, so the indicator starts with
                                // that tab's color2.
                                final tabTxtView customTab = (tabTxtView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView();
                                tabLayout.setSelectedTabIndicatorColor(customTab.color2);
                            }
                        }
                    });
                }
            }).start();

        }
        return view;
    }
    /**
     * The adapter uses the child fragment manager, so the pages belong to this fragment. Pages are
     * added in order, and the pager opens on index 1, the second page, without a scroll animation.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());


        // Two separate instances are needed because each position holds its own page, and request
        // calls each one with a different argument.
        testTab2 fragment1 = new testTab2();
        testTab2 fragment2 = new testTab2();
        adapter.addFragment(fragment1, "بر اساس الفبا");
        adapter.addFragment(fragment2, "بر اساس تکرار");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1,false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // tabLayout must be set by the time a page is selected, and position indexes the
                // tabs directly because there is one tab per page.
                final tabTxtView customTab = (tabTxtView) tabLayout.getTabAt(position).getCustomView();
                tabLayout.setSelectedTabIndicatorColor(customTab.color2);
                Log.d("msaasff",customTab.color2+"");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Keeps the TabLayout and styles its tabs on the UI thread, once viewPager and its adapter
     * exist, since titles are read from them.
     */
    public void setViewTab(final TabLayout tabs){
        tabLayout=tabs;
        // Before its pager exists, onCreateView styles the tabs kept above once it sets the pager up.
        if (viewPager == null) return;
        // getActivity() is read when the thread runs, so the fragment must still be attached to an
        // activity at that point.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (tabs != null) {
                            // setupWithViewPager rebuilds the tabs from the adapter, so the custom
                            // views have to be set after this call, not before it.
                            tabs.setupWithViewPager(viewPager);
                            for (int i = 0; tabs.getTabCount() > i; i++) {
                                TabLayout.Tab tab = tabs.getTabAt(i);
                                switch (i) {
                                    case 0:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_a_z, "646464", "75b934"));
                                        ((tabTxtView) tabLayout.getTabAt(0).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        break;
                                    case 1:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_1_9, "646464", "f6a32d"));
                                        ((tabTxtView) tabLayout.getTabAt(1).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        break;
                                    case 2:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), 0, "646464", "75B934"));

                                        break;
                                }
                            }
                            // Same rule as in onCreateView: the indicator takes color2 from the
                            // selected tab's custom view.
                            final tabTxtView customTab = (tabTxtView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView();
                            tabs.setSelectedTabIndicatorColor(customTab.color2);
                        }

                    }
                });
            }
        }).start();


    }
    /**
     * Calls requestMyPage with "1" on the page at index 0 and with "2" on the page at index 1.
     * getItem returns the stored instances, so these calls reach the same objects the pager shows.
     * viewPager must already be set up with at least two pages, or the list lookup throws
     * IndexOutOfBoundsException.
     */
    public void request(){

        ((testTab2)((ViewPagerAdapter)viewPager.getAdapter()).getItem(0)).requestMyPage("1");
        ((testTab2)((ViewPagerAdapter)viewPager.getAdapter()).getItem(1)).requestMyPage("2");

    }
    /**
     * Pages and titles are served from two lists that addFragment fills in step, so the title at
     * an index always belongs to the page at that index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the stored instance rather than creating one; FragmentPagerAdapter only
            // calls this when no fragment for that position is already attached.
            return mFragmentList.get(position);
        }
        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);

        }
        @Override
        public int getCount() {
            // This count is also the number of tabs that setupWithViewPager creates.
            return mFragmentList.size();
        }

        /**
         * Pages should be added before viewPager.setAdapter; pages added later are not seen until
         * the adapter is notified.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException for any position past the last added page.
            return mFragmentTitleList.get(position);
        }
    }
}
