package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.msense.R;

/**
 * A plain activity with the app's theme that hosts one fragment of the diary screens in a test.
 */
public class DiaryTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and AppCompat's theme check already
        // see it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /** Adds the fragment on the back stack, as the app pushes its screens. */
    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        // commit() only schedules the transaction, so running it here makes the fragment's view
        // exist when show returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** The first ViewPager below the view. */
    public static ViewPager findPager(View view) {
        // Depth first, in child order: the first pager found wins, and null means there is none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
