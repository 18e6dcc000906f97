package com.vallalix.android.m_sense.ui.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement class for {@link android.support.v4.app.FragmentPagerAdapter}
 * and {@link android.support.v4.app.FragmentStatePagerAdapter}.
 * The pager keeps the fragments always loaded (althoug they're possibly detached), but 
 * only calls setUserVisibleHint on the currently active one.
 */
public abstract class TabFragmentPagerAdapter extends PagerAdapter {

	protected final FragmentManager fragmentManager;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;

    /**
     * Called before the shown pages change; nothing to prepare here.
     */
    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        
        // Fragments are looked up by item id, not position, so a subclass that overrides getItemId
        // keeps fragments matched when pages move.
        final long itemId = getItemId(position);

        // Do we already have this fragment? name is defined by internal implementation of support library
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);

        if (fragment != null) {
            // A fragment already in the manager is re-attached rather than created again, keeping
            // its state.
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, 
                    makeFragmentName(container.getId(), itemId));
        }
        
        // if its not the active fragment
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * Detaches the fragment of a page that is no longer shown.
     * {@inheritDoc}
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detached, not removed: the fragment stays in the manager so instantiateItem can reattach
        // it by tag.
        curTransaction.detach((Fragment) object);
    }

    /**
     * Method which tells the pager which current fragment is active.
     * Can be used to call setUserVisibleHint
     * {@inheritDoc}
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        
        // Only changes of primary page flip the hints, so repeated calls for the same page do
        // nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    /**
     * Commits the pending transaction and runs it right away.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Running pending transactions immediately makes the fragment views exist before the
            // pager checks isViewFromObject.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        Fragment fragment = (Fragment) object; 
        return fragment.getView() == view;
    }
    
    /**
     * No state is saved.
     */
    @Override
    public Parcelable saveState() {
        // Returning null with an empty restoreState relies on the fragment manager to restore the
        // fragments themselves.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     * 
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the Fragment which has to be used by this adapter
     * @param position Position within adapter
     * @return the fragemt which is selected by the position
     */
    public abstract Fragment getItem(int position);

    public Fragment getFragmentAt(ViewPager pager, int position) {
        String name = makeFragmentName(pager.getId(), getItemId(position));
        // Only finds fragments the manager already holds; pages never created return null and are
        // skipped by the callers.
        return fragmentManager.findFragmentByTag(name);
    }

    /**
     * Method that returns the fragment name for consistent access
     * @param viewId view id
     * @param id fragment id
     * @return fragment name
     */
    public static String makeFragmentName(final int viewId, final long id) {
        // Example: container id 42 and item id 3 give "android:switcher:42:3".
        return "android:switcher:" + viewId + ":" + id;
    }
}
