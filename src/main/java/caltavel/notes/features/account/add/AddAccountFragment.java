/*
 * Hosts two tabs in a ViewPager, with sign-up at position 0 and log-on at position 1, and a
 * TabLayout whose labels come from the adapter's page titles. It must be attached to a
 * MainActivity: onAttach asserts this, and onResume relies on it when it casts the context to set
 * the screen title.
 */
package caltavel.notes.features.account.add;

import caltavel.notes.app.MainActivity;
import caltavel.util.Assert;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alobarproductions.notes.R;

/**
 * Container for Sign UP and Log On views.
 */
public class AddAccountFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Assert.check(context instanceof MainActivity);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_add, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // A new adapter, and with it new child fragment instances, is built each time the view is
        // created.
        PageAdapter viewAdapter = new PageAdapter();
        viewPager.setAdapter(viewAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Linking the tab layout after the adapter is set lets it read getCount and getPageTitle
        // to build its two tabs.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onResume() {
        // The title is set on every resume rather than once, so it is restored whenever this
        // fragment returns to the foreground.
        super.onResume();
        ((MainActivity) getContext()).setTitle(R.string.AccountAddFragment_title);
    }

    /**
     * Shows either Sign Up or Log On tab.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        private AddAccountSignUpFragment signupFragment;
        private AddAccountLogOnFragment logOnFragment;

        public PageAdapter() {
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            super(getChildFragmentManager());
            signupFragment = new AddAccountSignUpFragment();
            logOnFragment = new AddAccountLogOnFragment();
        }

        /**
         * Positions other than 0 and 1 throw; getCount keeps the pager within that range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = signupFragment;
                    break;
                case 1:
                    fragment = logOnFragment;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.AccountAddFragment_signUp_title);
                    break;
                case 1:
                    title = getString(R.string.AccountAddFragment_logOn_title);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match the cases handled by getItem and getPageTitle.
            return 2;
        }
    }
}
