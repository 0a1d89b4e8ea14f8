/*
 * Backs a tabbed pager of inspection screens, pairing each fragment with a tab title given as a
 * string resource id at the same index. The page count comes from the titles list, so the fragment
 * list must have at least as many entries. instantiateItem writes the fragment actually attached
 * back into the list.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class VsInspectionPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    private final Context mContext;
    private final ArrayList<Integer> tabsTitles;

    public VsInspectionPagerAdapter(Context context, ArrayList<Integer> titles, ArrayList<Fragment> fragmentList, FragmentManager fm) {
        // With this behaviour only the visible page's fragment reaches the resumed state; the
        // other pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        tabsTitles = titles;
        fragments = fragmentList;
    }

    public int getCount() {
        return tabsTitles.size();
    }

    @NonNull
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Nullable
    public CharSequence getPageTitle(int i) {
        return mContext.getResources().getString(tabsTitles.get(i));
    }

    /**
     * FragmentPagerAdapter can return a fragment the FragmentManager already holds, for example
     * after a restore, instead of the list's instance. Storing it back keeps getItem and any
     * caller using the list pointed at the fragment that is really on screen.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
}
