/*
 * Builds a three-page ViewPager from the public testTab1 fields a1, a2 and a3 inside a layout that
 * is inflated once, and styles a TabLayout supplied from outside to match it. onCreateView posts
 * the pager setup and the tab styling to the UI thread, so they run after the view has been
 * returned. Callers can configure a1 to a3 until that posted work runs, because setupViewPager
 * reads them only then. setViewTab supplies and styles the tabs, and notifys refreshes the
 * adapter; both read viewPager, which stays null until the posted setup has run.
 */
package ir.fenrinia.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.fenrinia.R;
import ir.fenrinia.Views.tabTxtView;
import ir.fenrinia.listAdapter.sh_ExtraRecyclerview;

import java.util.ArrayList;
import java.util.List;

public class frgShRecycleView extends  Fragment{

    /**
     * Kept so that later onCreateView calls return the same view without inflating it or setting
     * up the pager again.
     */
    View view;
    ViewPager viewPager;
    /**
     * Supplied through setViewTab; the page-change listener and the posted setup read it.
     */
    public  TabLayout tabLayout ;
    /**
     * The three pages are created with the fragment and exposed so callers can configure them, for
     * example through addJsonParams or setFave, before testTab1 builds their views.
     */
    FragmentManager fragmentManager;public testTab1 a1 = new testTab1();
    public testTab1 a2 = new testTab1();
    public testTab1 a3 = new testTab1();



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
            view = inflater.inflate(R.layout.sh_extera_recycler_view_frg, container, false);

            final FragmentActivity activity = getActivity();
            // The thread only posts the block back to the UI thread, so the pager setup runs after
            // this method has returned view. activity is captured now because the block runs
            // later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager = (ViewPager) view.findViewById(R.id.viewpager4);
                            setupViewPager(viewPager);
                            // The tabs may not have been supplied yet; setViewTab does this
                            // styling when they arrive.
                            if (tabLayout != null) {
                                tabLayout.setupWithViewPager(viewPager);
                                // Styling is chosen by tab index: index 0 gets ic_downloadha, 1
                                // gets ic_mahboobha and 2 gets ic_tazeha, each with its own second
                                // colour string, and all three set the title text to 13sp.
                                for (int i = 0; tabLayout.getTabCount() > i; i++) {
                                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                                    switch (i) {
                                        case 0:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_downloadha, "646464", "75B934"));
                                            ((tabTxtView) tabLayout.getTabAt(0).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            break;
                                        case 1:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_mahboobha, "646464", "DE2C51"));
                                            ((tabTxtView) tabLayout.getTabAt(1).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            break;
                                        case 2:
                                            tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_tazeha, "646464", "F6A32D"));

                                            ((tabTxtView) tabLayout.getTabAt(2).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                            break;


                                    }
                                }
                                // setupWithViewPager selects the tab of the current item, which is
                                // index 2 after setupViewPager, so the indicator starts with that
                                // tab's color2.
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
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the pages children of this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // A null page is skipped and the pages after it move down one index, while the tab styling
        // picks icons by index. For example, with a1 null, a2 sits at index 0 and its tab gets
        // ic_downloadha.
        if (a1 !=null)
        adapter.addFragment(a1, "متداول ها");
        if (a2 !=null)

        adapter.addFragment(a2, "محبوب ها");
        if (a3 !=null)
            adapter.addFragment(a3, "تازه ها");
        viewPager.setAdapter(adapter);
        // Opens on index 2, the third page when all three are present, without a scroll animation.
        viewPager.setCurrentItem(2,false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // One tab exists per page, so position indexes the tabs directly; tabLayout must
                // be set by the time a page is selected.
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
     * Keeps the tabs, then binds and styles them on the UI thread. getActivity() and viewPager are
     * read when the posted block runs, so the fragment must still be attached and its posted setup
     * must have run by then.
     */
    public void setViewTab(final TabLayout tabs){
        tabLayout=tabs;

        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabs != null) {
                            // setupWithViewPager rebuilds the tabs from the adapter, so the custom
                            // views have to be set after it.
                            tabs.setupWithViewPager(viewPager);
                            for (int i = 0; tabs.getTabCount() > i; i++) {
                                TabLayout.Tab tab = tabs.getTabAt(i);

                                switch (i) {
                                    case 0:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_downloadha, "646464", "75B934"));
                                        ((tabTxtView) tabLayout.getTabAt(0).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        break;
                                    case 1:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_mahboobha, "646464", "DE2C51"));
                                        ((tabTxtView) tabLayout.getTabAt(1).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        break;
                                    case 2:
                                        tab.setCustomView(new tabTxtView(getContext()).setData((String) viewPager.getAdapter().getPageTitle(i), R.drawable.ic_tazeha, "646464", "F6A32D"));
                                        ((tabTxtView) tabLayout.getTabAt(2).getCustomView()).txtTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                        break;


                                }
                            }
                            // The indicator takes color2 from the custom view of whichever tab is
                            // selected after the rebuild.
                            final tabTxtView customTab = (tabTxtView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView();
                            tabs.setSelectedTabIndicatorColor(customTab.color2);
                        }

                    }
                });
            }
        }).start();


    }
    /**
     * Makes the pager re-read the adapter; viewPager must already have been set by the posted
     * setup in onCreateView.
     */
    public void notifys(){
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Pages and titles are kept in two lists that addFragment fills in step, so index i of each
     * list belongs to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final ArrayMap<Integer, sh_ExtraRecyclerview> mSh_extraRecyclerviews = new ArrayMap<Integer, sh_ExtraRecyclerview>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the stored page instance; FragmentPagerAdapter calls this only for a
            // position with no attached fragment yet.
            return mFragmentList.get(position);
        }
        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);

        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must run before setAdapter for the page to be counted; setupViewPager adds all pages
         * first.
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
