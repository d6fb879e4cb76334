/*
 * Shows three tabs, albums, explore and settings, in a ViewPager under a SlidingTabLayout once the
 * views are bound. Page selections and returns to the top of the stack are passed on to the
 * visible page. Back first returns to the first tab, and only from there does the base class
 * handle it.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.component.CustomViewPagerAdapter;
import pereira.agnaldo.wallpaperchanger.component.SlidingTabLayout;

@EFragment(R.layout.fragment_main)
public class MainFragment
        extends BaseFragment {

    @ViewById(R.id.slide_tab_step_by_step)
    protected SlidingTabLayout tabs;
    @ViewById(R.id.view_pager_step_by_step)
    protected ViewPager pager;

    @AfterViews
    protected void onCreate() {

        tabs.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.grey));

        // All pages are kept alive, so switching tabs does not resume a page by itself; onResume
        // is called directly on the page just selected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                PagerAdapter adapter = pager.getAdapter();
                if (adapter instanceof CustomViewPagerAdapter) {
                    Fragment fragment = ((CustomViewPagerAdapter) adapter).getItem(position);
                    if (fragment != null) {
                        fragment.onResume();
                    }
                }
            }
        });
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {

            // The order here must match titles below: index 0 is albums, 1 explore, 2 settings.
            ArrayList<BaseFragment> baseFragments = new ArrayList<>();
            baseFragments.add(AlbumsFragment_.builder().build());
            baseFragments.add(ExploreFragment_.builder().build());
            baseFragments.add(SettingsFragment_.builder().build());

            final String[] titles =
                    new String[]{getString(R.string.albuns_upper), getString(R.string.explore), getString(R.string.setting_upper)};

            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(), titles, baseFragments);

            // Distribute the tabs evenly across the layout
            tabs.setDistributeEvenly(true);
            tabs.setCustomTabColorizer(position -> ContextCompat.getColor(getActivity(), R.color.white));

            // The limit equals the page count, 3, so all three pages stay created while swiping.
            pager.setOffscreenPageLimit(adapter.getCount());
            pager.setCurrentItem(0);
            pager.setAdapter(adapter);

            tabs.setViewPager(pager);
        }

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackFromTopStack() {
        super.onBackFromTopStack();

        // Only the page currently shown is told, so it can run its own handling for the return.
        int currentItem = pager.getCurrentItem();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null && adapter instanceof CustomViewPagerAdapter) {
            CustomViewPagerAdapter customViewPagerAdapter = (CustomViewPagerAdapter) adapter;
            Fragment fragment = customViewPagerAdapter.getItem(currentItem);
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackFromTopStack();
            }
        }
    }



    @Override
    public boolean onBackPressed() {
        boolean result;
        // Example: on the settings tab (index 2) back moves to albums and is consumed; on albums
        // it falls through to the base class. The null check covers a call before the views are
        // bound.
        if (pager != null && pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
            result = true;
        } else {

            result = super.onBackPressed();
        }
        return result;
    }

}
