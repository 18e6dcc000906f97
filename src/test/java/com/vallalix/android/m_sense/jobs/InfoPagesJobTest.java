package com.vallalix.android.m_sense.jobs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.introduction.fragments.IntroPagerAdapter;
import com.vallalix.android.m_sense.introduction.fragments.LegalFragment;
import com.vallalix.android.m_sense.libs.mdv.MarkdownView;
import com.vallalix.android.m_sense.ui.fragments.HeadacheEntryFragment;
import com.vallalix.android.m_sense.ui.fragments.MarkdownFragment;
import com.vallalix.android.m_sense.ui.fragments.MoodScaleFragment;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryInfoToolbar;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: each info page opens from where the app offers it and shows its text. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    /** The first view of the given type under the root, in layout order. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, so the first match in layout order wins; null when the tree holds none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The added fragment of the given type in the manager or the managers of its fragments. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Depth-first through child managers, but only of added fragments; removed ones and their
        // children are skipped.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T found = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An info page is open in the activity and shows the heading of the markdown asset. */
    private static void assertPageShown(FragmentActivity activity, String asset) throws Exception {
        AppTestSupport.idle();
        // The asset's first line is taken as "# Title", and dropping its first two characters
        // leaves "Title"; an empty asset makes readLine return null and this throws.
        String heading = new BufferedReader(new InputStreamReader(activity.getAssets().open(asset), "UTF-8"))
                .readLine().substring(2);
        MarkdownFragment page = fragment(activity.getSupportFragmentManager(), MarkdownFragment.class);
        assertNotNull(asset, page);
        // The markdown view's shadow keeps the last HTML loaded, which must carry the heading as
        // an h1.
        String html = shadowOf(find(page.getView(), MarkdownView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>" + heading + "</h1>"));
        // Closes the page so the next one opens from the same place.
        activity.onBackPressed();
        AppTestSupport.idle();
    }

    @Test
    public void eachInfoPageOpensWithItsText() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        // a headache of today, so the diary leads to the day's headaches
        FactorQty headache = FactorManager.getInstance().getHeadache().createUnclassifiedQuantity();
        // One hour after the start of today in the app's time zone and two hours long, so the
        // headache lies wholly within today.
        DateTime morning = app.getCurrentDay().toDateTimeAtStartOfDay(MsenseApplication.getAppTimeZone()).plusHours(1);
        headache.setInterval(morning, morning.plusHours(2));
        headache.save();

        // the privacy statement: the link on the intro's legal page
        IntroActivity intro = (IntroActivity) AppTestSupport.launch();
        ((ViewPager) intro.findViewById(R.id.viewpager_introduction)).setCurrentItem(IntroPagerAdapter.IntroScreen.INTRO_LEGAL.ordinal());
        AppTestSupport.idle();
        fragment(intro.getSupportFragmentManager(), LegalFragment.class).getView()
                .findViewById(R.id.intro_selector_legal_data_privacy_terms).findViewById(R.id.selectorLink).performClick();
        assertPageShown(intro, "markdown/de_PrivacyStatement.md");
        intro.checkUserVersion();
        MainActivity main = (MainActivity) AppTestSupport.follow(AppTestSupport.follow(intro));

        // terms of use, imprint and medical product: the drawer
        AppTestSupport.openDrawerItem(main, R.id.draweritem_termsofuse);
        assertPageShown(main, "markdown/de_TermsOfUse.md");
        AppTestSupport.openDrawerItem(main, R.id.draweritem_impressum);
        assertPageShown(main, "markdown/de_Impressum.md");
        AppTestSupport.openDrawerItem(main, R.id.draweritem_medical_product);
        assertPageShown(main, "markdown/de_Zweckbestimmung.md");

        // a factor's info: the info icon of its input screen, opened from the diary
        DiaryJobTest.showDiary(main);
        // Kept before a factor is opened, so the diary is still at hand after the input closes.
        View diary = main.findViewById(R.id.vpPager);
        DiaryJobTest.row(main, "mood").performClick();
        AppTestSupport.idle();
        fragment(main.getSupportFragmentManager(), MoodScaleFragment.class).getView().findViewById(R.id.infoIcon).performClick();
        assertPageShown(main, "markdown/factor_info/de_info_mood.md");
        // The first back press, in assertPageShown, closed the info page; this one closes the
        // factor input.
        main.onBackPressed();
        AppTestSupport.idle();

        // the headache diagnosis: the type of a headache in the day's headaches, opened from the diary's info bar
        find(diary, DiaryInfoToolbar.class).performClick();
        AppTestSupport.idle();
        fragment(main.getSupportFragmentManager(), HeadacheEntryFragment.class).getView()
                .findViewById(R.id.headache_type_block).performClick();
        assertPageShown(main, "markdown/de_info_headache_diagnosis.md");
    }
}
