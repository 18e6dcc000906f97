/*
 * Runs the app's main screen: a two-page pager with the diary at page 0 and the calendar at page
 * 1, a start screen fragment shown over them, and sub-screens stacked on the fragment back stack.
 * Most entry points (drawer items, start screen actions, diary clicks, incoming links) lead to
 * pushFragment or showDayFactorInput. Each of those adds a fragment, gives its back-stack entry
 * the fragment's class simple name, and locks the drawer closed. When the back stack drains, a
 * listener runs refreshAfterBackStackEmpty, which unlocks the drawer, refreshes the pages and
 * starts a server sync. The selected day lives in the application object, and the start screen
 * timestamps live in the User singleton, so both outlive this activity.
 */
package com.vallalix.android.m_sense;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.fragments.AccountFragment;
import com.vallalix.android.m_sense.ui.fragments.AnalysisStartFragment;
import com.vallalix.android.m_sense.ui.fragments.BackPressHandler;
import com.vallalix.android.m_sense.ui.fragments.CalendarFragment;
import com.vallalix.android.m_sense.ui.fragments.DayFactorInputFragment;
import com.vallalix.android.m_sense.ui.fragments.DiaryFragment;
import com.vallalix.android.m_sense.ui.fragments.HeadacheFactorPagerAdapter;
import com.vallalix.android.m_sense.ui.fragments.HeadacheQuestionaireFragment;
import com.vallalix.android.m_sense.ui.fragments.HeadacheSummaryFragment;
import com.vallalix.android.m_sense.ui.fragments.LoggedInAccountFragment;
import com.vallalix.android.m_sense.ui.fragments.MarkdownFragment;
import com.vallalix.android.m_sense.ui.fragments.PdfReportFragment;
import com.vallalix.android.m_sense.ui.fragments.ReminderFragment;
import com.vallalix.android.m_sense.ui.fragments.SetNewPasswordFragment;
import com.vallalix.android.m_sense.ui.fragments.SettingsFragment;
import com.vallalix.android.m_sense.ui.fragments.StartscreenLockedFragment;
import com.vallalix.android.m_sense.ui.pager.TabFragmentPagerAdapter;
import com.vallalix.android.m_sense.ui.views.calendar.CalendarView;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryFactorView;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.m_sense.util.ToastUtil;
import com.vallalix.android.msense.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens for pager page changes, diary clicks and calendar day clicks, and routes each to the
 * matching screen.
 */
public class MainActivity extends EnvCheckActivity
        implements ViewPager.OnPageChangeListener, GoogleApiClient.OnConnectionFailedListener,
        DiaryFragment.DiaryInteractionListener, CalendarView.DayClickListener {
    /**
     * Tag passed to NonFatalWarning when an incoming link has an unexpected path.
     */
    private static final String logTag = MainActivity.class.getSimpleName();

    /**
     * Start screen choices handed to handleStartscreenAction, each mapped to one screen and one
     * tracking event.
     */
    public enum StartscreenAction {
        NAV_SHOW_CURRENT_HEADACHE, NAV_MEDITATION, NAV_DIARY, NAV_ANALYSIS, NAV_DATA_ENTRY
    }


    /**
     * Taken from the pager adapter in onCreate rather than created here, so it points at the page
     * instance the pager actually shows.
     */
    private DiaryFragment diaryFragment;
    private StartscreenLockedFragment startscreenFragment;
    /**
     * Created once per activity and reused on every showDayFactorInput call; restored from saved
     * state when the activity is recreated.
     */
    private DayFactorInputFragment dayFactorFragment;
    /**
     * Reused by showSubfactorInput, which sets the quantity and questionnaire on it before each
     * push.
     */
    private HeadacheQuestionaireFragment headacheSubfactorFragment;
    /**
     * Reused by reportHeadache and showHeadacheDay, which set the day and the selected headache id
     * before each push.
     */
    private HeadacheSummaryFragment headachesContainerFragment;
    private CalendarFragment calendarFragment;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;

    private ImageView reportHeadacheButton;

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Resolved once in onCreate and applied to the status bar by updateStatusBar.
     */
    private int mossColor;


    private boolean sessionFlag = false;

    /**
     * Kept in a field so onDestroy can remove this same listener instance from the fragment
     * manager.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * The application object holds the current day, so the diary, calendar and headache screens
     * all see the value onDaySelected stores.
     */
    private LocalDate getSelectedDate() {
        return ((MsenseApplication) getApplication()).getCurrentDay();
    }

    /**
     * A calendar tap stores the tapped day as the current day and then switches to the diary page.
     */
    @Override
    public void onDaySelected(LocalDate date) {
        ((MsenseApplication) getApplication()).setCurrentDay(date);
        showDiary();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Must run after toolbar and drawerLayout are assigned, because createDrawerToggle reads
        // both fields; onPostCreate later syncs its icon.
        drawerToggle = createDrawerToggle();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Drawer open and close are only tracked as interaction events; slide and state
                // callbacks are left empty.
                MsenseApplication.getInstance().trackScreenAndEvent("Interaction", "Menu", "Opened");
            }

            @Override
            public void onDrawerClosed(View view) {
                MsenseApplication.getInstance().trackScreenAndEvent("Interaction", "Menu", "Closed");
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        navigationView = (NavigationView) findViewById(R.id.drawerNavigationView);

        // Vertical Scroll bar change için kullanilabilir
        NavigationMenuView nmv = (NavigationMenuView) navigationView.getChildAt(0);
        // NavigationView may not expose the menu view as its first child, so the cast result is
        // checked before use.
        if (nmv != null) nmv.setVerticalScrollBarEnabled(false);

        navigationView.getHeaderView(0).findViewById(R.id.drawer_header_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the header icon shows the installed version name followed by the
                // version code in parentheses; if the package lookup fails, only the stack trace
                // is printed and no dialog appears.
                PackageInfo pInfo = null;
                try {
                    pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    String versionCode = pInfo.versionCode + "";
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.dialog_title_msense_version)
                            .content(version + " (" + versionCode + ")")
                            .positiveText(R.string.dialog_button_ok)
                            .show();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        setupNavigation(navigationView);

        reportHeadacheButton = (ImageView) findViewById(R.id.report_headache_toolbar_button);
        reportHeadacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportHeadache();
            }
        });


        // The start screen is declared in the layout, so it is looked up by id rather than
        // created.
        startscreenFragment = (StartscreenLockedFragment) getSupportFragmentManager().findFragmentById(R.id.start_fragment);
        viewPager = (ViewPager) findViewById(R.id.vpPager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // After recreation the fragment manager has already restored the pages, so the adapter
        // returns that restored instance when it finds one, and a new fragment only when none
        // exists yet.
        diaryFragment = ((MainPagerAdapter) viewPager.getAdapter()).getDiaryFragment(viewPager);
        calendarFragment = ((MainPagerAdapter) viewPager.getAdapter()).getCalendarFragment(viewPager);
        viewPager.addOnPageChangeListener(this);

        // Set on every creation, because a calendar fragment restored from saved state comes back
        // without this listener.
        calendarFragment.setDayClickListener(this);


        // Only fragments that were added when state was saved were stored, so the others come back
        // null here and are created fresh below.
        if (savedInstanceState != null) {
            dayFactorFragment = (DayFactorInputFragment) getSupportFragmentManager().getFragment(savedInstanceState, "dayFactorFragment");
            headacheSubfactorFragment = (HeadacheQuestionaireFragment) getSupportFragmentManager().getFragment(savedInstanceState, "headacheSubfactorFragment");
            headachesContainerFragment = (HeadacheSummaryFragment) getSupportFragmentManager().getFragment(savedInstanceState, "headachesContainerFragment");

            // Clears the back stack and shows the start screen when isStartscreenNeeded says a new
            // day has begun.
            if (isStartscreenNeeded())
                resetToStartscreen();
        }

        // initiate Fragments if not present:
        if (dayFactorFragment == null){
            dayFactorFragment = new DayFactorInputFragment();
        }

        if (headacheSubfactorFragment == null){
            headacheSubfactorFragment = new HeadacheQuestionaireFragment();
        }

        if (headachesContainerFragment == null)
            headachesContainerFragment = new HeadacheSummaryFragment();


        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The refresh runs only when the last entry is popped, i.e. when the user is back
                // on the diary or calendar pages.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    refreshAfterBackStackEmpty();
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // ContextCompat resolves the color on all API levels, and the value is applied right away
        // by updateStatusBar.
        mossColor = android.support.v4.content.ContextCompat.getColor(this, R.color.moss);
        updateStatusBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // putFragment needs a fragment that is attached to this manager, so each reusable fragment
        // is stored only while it is added.
        if (dayFactorFragment.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "dayFactorFragment", dayFactorFragment);
        if (headacheSubfactorFragment.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "headacheSubfactorFragment", headacheSubfactorFragment);
        if (headachesContainerFragment.isAdded())
            getSupportFragmentManager().putFragment(savedInstanceState, "headachesContainerFragment", headachesContainerFragment);


        // Fragment references are put into the bundle before super saves the manager state.
        super.onSaveInstanceState(savedInstanceState);

        // Records that the diary and calendar pager was showing, not the start screen, when state
        // was saved.
        if (isStartscreenHidden()) {
            savedInstanceState.putBoolean("calendarDiaryPagerVisible", true);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * True only when all three hold: the introduction was finished before today, the current hour
     * is past 3, and the start screen was last shown on an earlier day. The introduction's time is
     * read in the app time zone, the last-shown time in UTC, so a show near midnight can count as
     * a different day than in the app time zone.
     */
    private boolean isStartscreenNeeded() {

        DateTime createdAt = new DateTime(User.getInstance().getIntroShownAt(), MsenseApplication.getAppTimeZone());
        DateTime lastStartscreenShown = new DateTime(User.getInstance().getLastStartscreenShown(), DateTimeZone.UTC);
        DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());

        // Example: introduction finished yesterday and start screen last shown yesterday; at 02:30
        // today the hour check fails (2 is not above 3), and at 04:10 all three checks pass, so
        // the start screen is due.
        return (now.toLocalDate().compareTo(createdAt.toLocalDate()) > 0)
                && (now.getHourOfDay() > 3)
                && (now.toLocalDate().compareTo(lastStartscreenShown.toLocalDate()) > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preloads health data from 60 days before today to 5 days after, so the diary and
        // calendar have nearby days available.
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        LocalDate rangeStart = today.minusDays(60);
        LocalDate rangeEnd = today.plusDays(5);
        HealthDataStore.getInstance().loadDayRange(rangeStart, rangeEnd, null);


        DateTime now = DateTime.now(MsenseApplication.getAppTimeZone());

        if (Headache.hasOpenHeadache()) {
            setReportButtonVisible(true);
        } else
            setReportButtonVisible(false);

        // Back stack size as it stands when the activity resumes.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();

        // The current day is reset to today before the reset, so screens opened from the start
        // screen act on today.
        if (isStartscreenNeeded()) {
            ((MsenseApplication) getApplicationContext()).setCurrentDay(now.toLocalDate());
            resetToStartscreen();
        } else if (stackCount == 0 && isStartscreenHidden()) {
        }


        // check for version dependent dialog
        if (User.getInstance().hasFlag("show_update_info_dialog")) {
            // The flag is removed before the resource lookup, so the dialog is tried at most once
            // even when no text resource exists.
            User.getInstance().removeFlag("show_update_info_dialog");
            String dialog_resname = "dialog_update_info_text_v" + "1.0.3.5".replace(".", "_");
            int resid = getResources().getIdentifier(dialog_resname, "string", getPackageName());
            // ignore if not created
            if (resid != 0) {
                DialogHelper.createDialog(this, "Neues in dieser Version", false)
                        .content(getString(resid))
                        .positiveText(R.string.dialog_button_ok)
                        .cancelable(true)
                        .canceledOnTouchOutside(false)
                        .show();
            }
        }

        // Runs on every resume and reads the current intent, which onNewIntent replaces, so a link
        // delivered while running is handled here, once.
        handleAppLinkIntent();
    }

    /**
     * Handles incoming app links and custom-scheme links that open the
     * password reset screen.
     * <p/>
     * Path: /password-reset?token=
     * <p/>
     * Custom-scheme: m-sense with host password-reset
     */
    private void handleAppLinkIntent() {
        // Reads whatever intent onNewIntent last stored, or the launch intent.
        Intent intent = getIntent();

        Uri uri = intent.getData();
        // Only VIEW intents with data are treated as links; anything else falls through with no
        // effect.
        if (uri != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // handled once: a later resume finds no link in the intent
            intent.setData(null);
            String scheme = uri.getScheme();
            String host = uri.getHost();

            // Custom-scheme links use the host as the command name, while app links use the first
            // path segment.
            if (scheme.equals("m-sense")) {
                // handle custom-scheme:
                if (host.equals("password-reset"))
                    handlePasswordReset(uri);
            } else if (host.equals("api.service.example")) {
                // handle app-link
                List<String> path = uri.getPathSegments();
                // An app link must have at most one path segment; e.g. /password-reset gives one
                // segment and is accepted, while /a/b gives two and only logs a warning.
                if (path.size() > 1) {
                    new NonFatalWarning(logTag, "Invalid App-Link URI:" + uri);
                } else {
                    if (!path.isEmpty() && path.get(0).equals("password-reset")) {
                        handlePasswordReset(uri);
                    }
                }

            }
        }
    }


    private void handlePasswordReset(Uri uri) {
        // Without a token query parameter the link is dropped silently and no screen opens.
        if (uri.getQueryParameterNames().contains("token")) {
            String token = uri.getQueryParameter("token");

            // The token is handed to the fragment before it is pushed, so the screen has it when
            // it starts.
            SetNewPasswordFragment resetFragment = new SetNewPasswordFragment();
            resetFragment.setResetToken(token);
            pushFragment(resetFragment);
        }
    }

    /**
     * Each case opens its screen and sets the two tracking labels; only after the switch is the
     * event recorded, and an unknown action returns early without tracking.
     */
    public void handleStartscreenAction(StartscreenAction action) {
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());

        String action2 = null, targetName = null;
        switch (action) {
            case NAV_SHOW_CURRENT_HEADACHE:
                action2 = "REPORT_MIGRAINE";
                targetName = "Migraine chosen";
                showHeadacheDay(today);
                break;
            case NAV_DATA_ENTRY:
                FactorBase chosenFactor = null;

                // Opens the first factor that today still lacks; when nothing is missing, it falls
                // back to the humidity factor found by its global id string resource.
                if ((chosenFactor = HealthDataStore.getInstance().getDay(today).firstMissingFactor()) != null) {
                    showDayFactorInput(chosenFactor, today);
                } else {
                    showDayFactorInput((FactorBase) FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_weather_day_humidity)), today);
                }

                action2 = "ENTER_DATA";
                targetName = "Start Logging";
                break;
            case NAV_MEDITATION:
                // Meditation is shown as one more day factor, looked up by its global id, in the
                // same input screen.
                showDayFactorInput((FactorBase) FactorManager.getInstance().getFactorByGlobalId(getString(R.string.factor_globalId_day_pmr)), today);
                action2 = "START_MEDITATION";
                targetName = "Start Meditation";
                break;
            case NAV_DIARY:
                action2 = "CONTINUE_TO_DIARY";
                targetName = "Continue to Diary";
                showDiary();
                break;
            case NAV_ANALYSIS:
                action2 = "SHOW ANALYSIS";
                targetName = "Show Analysis";
                showAnalysis();
                break;
            default:
                return;
        }
        MsenseApplication.getInstance().trackScreenAndEvent(
                "StartDialogInteraction", action2, targetName);
    }

    private android.support.v7.app.ActionBarDrawerToggle createDrawerToggle() {
        // The toggle ties the drawer to the toolbar's navigation icon and uses the two string
        // resources for accessibility announcements.
        return new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The returned flag tells NavigationView whether to mark the tapped item
                        // as selected.
                        return onDrawerItemSelected(menuItem);
                    }
                });

    }

    /**
     * Returning true marks the item as selected. Share returns false so it never stays
     * highlighted, and the early returns also return false and leave the drawer open.
     */
    public boolean onDrawerItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.draweritem_diary:
                showDiary();
                break;
            case R.id.draweritem_calendar:
                showCalendar();
                break;
            case R.id.draweritem_report_headache:
                reportHeadache();
                break;
            case R.id.draweritem_analysis:
                showAnalysis();
                break;

            case R.id.draweritem_pdf_report:
                // The PDF report needs at least KitKat and an email on the user; otherwise a toast
                // is shown and the drawer stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (User.getInstance().getEmail() == null) {
                        ToastUtil.showToast(this, "Du benötigst ein Nutzerkonto um den Arztreport erstellen zu können.");
                        return false;
                    } else
                        pushFragment(new PdfReportFragment());
                } else {
                    ToastUtil.showToast(this, "Der Arztreport im PDF-Format kann erst ab Android Version 5.0 erstellt werden.");
                    return false;
                }
                break;
            case R.id.draweritem_reminder:
                pushFragment(new ReminderFragment());
                break;
            case R.id.draweritem_settings:
                pushFragment(new SettingsFragment());
                break;
            case R.id.draweritem_feedback:
                openSupportChat();
                break;
            case R.id.draweritem_share: {
                // Sends a plain-text recommendation through the system chooser, addressed to the
                // user's own email when one is known.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Hallo,\n" +
                        "probiere doch mal die Migräne- und Kopfschmerz-App 'M-sense' aus, sie kann " +
                        "dir helfen deine Kopfschmerzen zu reduzieren.\n" +
                        "Mehr Informationen findest du unter www.product.example");
                intent.setType("text/plain");

                String targetEmail = User.getInstance().getEmail();
                if (targetEmail != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{targetEmail});
                    intent.putExtra(Intent.EXTRA_EMAIL, targetEmail);
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, new String[]{"Probier mal die Migräne- und Kopfschmerz-App 'M-sense'"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Probier mal die Migräne- und Kopfschmerz-App 'M-sense'");
                startActivity(Intent.createChooser(intent, "M-sense weiterempfehlen"));
            }
            break;
            case R.id.draweritem_account:
                Fragment fragment;
                // Users with an auth token get the logged-in account screen, all others the
                // sign-in account screen.
                if (User.getInstance().hasAuthToken())
                    fragment = new LoggedInAccountFragment();
                else
                    fragment = new AccountFragment();
                pushFragment(fragment);
                break;
            case R.id.draweritem_medical_product:
                // Each legal screen is the same markdown fragment loaded from a different asset
                // path.
                pushFragment(MarkdownFragment.newInstance("Zweckbestimmung", "markdown/de_Zweckbestimmung.md"));
                break;
            case R.id.draweritem_termsofuse:
                pushFragment(MarkdownFragment.newInstance("TermsOfUse", "markdown/de_TermsOfUse.md"));
                break;
            case R.id.draweritem_impressum:
                pushFragment(MarkdownFragment.newInstance("Impressum", "markdown/de_Impressum.md"));
                break;
            default:
                Toast.makeText(this, "Screen not implemented yet", Toast.LENGTH_SHORT).show();
                return false;
        }
        // Reached only by items that opened something; closing here hides the drawer behind the
        // new screen.
        drawerLayout.closeDrawers();

        return menuItem.getItemId() != R.id.draweritem_share;
    }


    private void showAnalysis() {
        pushFragment(new AnalysisStartFragment());
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //none
    }

    /**
     * Set by onPageSelected and read by onPageScrollStateChanged once the pager comes to rest.
     */
    int currentTabPosition = 0;

    @Override
    public void onPageSelected(int i) {
        currentTabPosition = i;
        // Only pages 0 and 1 exist, so any page other than 0 is tracked as the calendar.
        String title = currentTabPosition == 0 ? "Diary" : "Calendar";
        MsenseApplication.getInstance().trackScreenWithEvent("Main", title);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // State 0 is the idle scroll state, so the title and checked drawer item change only after
        // a swipe settles, based on the last selected page.
        if (i == 0) {
            if (currentTabPosition == 1) {
                toolbarTitle.setText(getString(R.string.title_calendar));
                navigationView.setCheckedItem(R.id.draweritem_calendar);
            } else {
                toolbarTitle.setText(getString(R.string.title_diary));
                navigationView.setCheckedItem(R.id.draweritem_diary);
            }
        }
    }

    /**
     * Moves to page 0 and passes false to onLocationSetupDone, which hides the start screen if it
     * is showing.
     */
    public void showDiary() {
        viewPager.setCurrentItem(0, true);
        toolbarTitle.setText(getString(R.string.title_diary));
        MsenseApplication.getInstance().trackScreenWithEvent("Main", "Diary");
        updateStatusBar();

        onLocationSetupDone(false);
    }


    /**
     * Like showDiary, but for page 1; it does not call updateStatusBar.
     */
    public void showCalendar() {
        viewPager.setCurrentItem(1, true);
        toolbarTitle.setText(getString(R.string.title_calendar));
        MsenseApplication.getInstance().trackScreenWithEvent("Main", "Calendar");

        onLocationSetupDone(false);
    }


    /**
     * Uses the day held in the application object, not today, and passes -1 as the selected
     * headache id, where showHeadacheDay passes 0.
     */
    public void reportHeadache() {
        headachesContainerFragment.setDay(getSelectedDate());
        headachesContainerFragment.setSelectedHeadacheId(-1);
        showHeadachesContainer();
    }

    public void showHeadacheDay(LocalDate date) {

        // The summary opens only when the day has entries; otherwise the error is logged and
        // nothing is shown.
        if (!HealthDataStore.getInstance().getEntries(date).isEmpty()) {
            headachesContainerFragment.setDay(date);
            headachesContainerFragment.setSelectedHeadacheId(0);
            showHeadachesContainer();
        } else {
            MsenseApplication.getInstance().logError(new IllegalStateException("No headache qtys found for that day. This should not happen."));
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer's state is restored, so the toolbar icon matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Uses factorInputContainer instead of the subfragment container and skips the duplicate check
     * in pushFragmentWithOptions, but still names its back-stack entry after the class.
     */
    public void showDayFactorInput(FactorBase factor, LocalDate day) {
        // Factor and day are set on the reused fragment before it is added, so it starts up with
        // them.
        dayFactorFragment.setSelectedFactor(factor);
        dayFactorFragment.onDayChanged(day);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.factorInputContainer, dayFactorFragment);
        transaction.setTransition(4097);
        transaction.show(dayFactorFragment);
        transaction.addToBackStack(dayFactorFragment.getClass().getSimpleName());

        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of it being lost if the activity is then restored.
        transaction.commitAllowingStateLoss();

        // The diary leaves the foreground and the drawer stays shut until
        // refreshAfterBackStackEmpty reverses both.
        diaryFragment.setForeground(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Pushed without the fade transition, onto the same back stack as the other sub-screens.
     */
    public void showSubfactorInput(HeadacheFactorPagerAdapter.HeadacheQuestionaire questionaire, FactorQty headache) {
        headacheSubfactorFragment.setQty(headache);
        headacheSubfactorFragment.setQuestionaire(questionaire);
        pushFragmentAnimated(headacheSubfactorFragment, false);

    }

    public void showHeadachesContainer() {
        pushFragment(headachesContainerFragment);
    }


    public void pushFragment(Fragment fragment) {
        pushFragmentAnimated(fragment, true);
    }

    public void pushFragmentAnimated(Fragment fragment, boolean fade) {
        pushFragmentWithOptions(fragment, fade, true);
    }
    /**
     * The commit flag only decides whether a back-stack entry is added; the transaction is
     * committed either way, and without an entry Back does not remove the fragment and the
     * duplicate check cannot see it.
     */
    public void pushFragmentWithOptions(Fragment fragment, boolean fade, boolean commit) {

        // skip if the same fragment class is already on top of the back stack
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count >= 1) {
            // Works because every entry is named with the class simple name; e.g. opening Settings
            // while Settings is on top does nothing.
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            if (fragment.getClass().getSimpleName().equals(name))
                return;

        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.subfragmentContainer, fragment);
        if (fade) {
            trans.setTransition(4097);
        }
        trans.show(fragment);

        if (commit)
            trans.addToBackStack(fragment.getClass().getSimpleName());
        trans.commitAllowingStateLoss();

        // The drawer stays locked while any sub-screen is up; refreshAfterBackStackEmpty unlocks
        // it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        diaryFragment.setForeground(false);

        // Rebuilds the options menu so it matches the screen now on top.
        invalidateOptionsMenu();
    }

    /**
     * Pops the back stack, including nested fragments. Tries the callback
     * {@link BackPressHandler#isNavigationEnabled()} on each added fragment first
     * and stops if the back press was handled.
     *
     * @param manager the fragment manager to pop
     * @return true if the back press was handled or an entry was popped
     */
    public static boolean popBackStackAll(FragmentManager manager) {

        // Goes depth first: for each added fragment the handler check comes first, then its child
        // manager, and only after the list this manager's own stack. A nested back stack is
        // therefore popped before its parent's.
        List<Fragment> fragmentList = manager.getFragments();

        if (fragmentList != null && !fragmentList.isEmpty()) {

            for (Fragment f : fragmentList) {
                if (f != null && f.isAdded()) {
                    // A fragment that takes the back press stops the walk, and nothing is popped.
                    if (f instanceof BackPressHandler && ((BackPressHandler) f).isNavigationEnabled())
                        return true;

                    // going deeper:
                    if (f.getChildFragmentManager() != null && popBackStackAll(f.getChildFragmentManager())) {
                        return true;
                    }


                }
            }
        }
        // popBackStackImmediate removes the top entry synchronously, so a caller that reads the
        // count afterwards sees the reduced value.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            manager.executePendingTransactions();
            return true;
        } else
            return false;
    }


    /**
     * false hides the start screen if it is visible. true shows it, stamps the time it was shown,
     * and refreshes its title, tracking, content and status bar; those refresh steps run even when
     * it was already visible.
     */
    public void onLocationSetupDone(boolean ok) {
        if (!ok) {
            if (startscreenFragment.isAdded() && startscreenFragment.isVisible()) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.hide(startscreenFragment);
                trans.commitAllowingStateLoss();
            }
        } else {

            if (startscreenFragment.isAdded() && !(startscreenFragment.isVisible())) {

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.show(startscreenFragment);
                trans.commitAllowingStateLoss();

                // remember when the start screen was shown
                User.getInstance().setLastStartscreenShown(DateTime.now().getMillis());

                // Checking the invisible item leaves no visible drawer entry marked while the
                // start screen is up.
                navigationView.setCheckedItem(R.id.draweritem_invisible);


            }
            toolbarTitle.setText("");
            MsenseApplication.getInstance().trackScreenWithEvent("Main", "Startscreen");

            startscreenFragment.updateContent();
            updateStatusBar();

        }
    }

    private boolean isStartscreenHidden() {
        // A start screen that is not added also counts as hidden.
        return !(startscreenFragment.isAdded() && startscreenFragment.isVisible());

    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Captured before anything is popped, so the checks below compare against the size before
        // this back press.
        int stackCount = fragmentManager.getBackStackEntryCount();

        boolean handled = MainActivity.popBackStackAll(fragmentManager);

        if (!handled) {

            if (stackCount == 2) {

                String name = fragmentManager.getBackStackEntryAt(1).getName();
                MsenseApplication.getInstance().trackScreenWithEvent("DayFactorInput", name);
            }

            // With an empty stack and the start screen hidden, Back shows the start screen instead
            // of leaving the activity; otherwise the default handling runs.
            if (stackCount == 0 && isStartscreenHidden()) {
                onLocationSetupDone(true);
            } else
                super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && stackCount == 1) {
            showDiary();
        }


        // Runs only when the start screen is still showing after the steps above; if the selected
        // day's fractionCached is exactly 1.0, the diary is shown instead, which hides the start
        // screen.
        if (stackCount == 1 && !isStartscreenHidden()) {
            if (HealthDataStore.getInstance().getDay(getSelectedDate()).fractionCached() == 1.0f)
                showDiary();

            startscreenFragment.updateContent();
        }

    }

    /**
     * Repeats onBackPressed until the stack is empty, so each pop takes the same path as a user
     * back press, then shows the start screen.
     */
    public void resetToStartscreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() != 0) {
            onBackPressed();
        }
        onLocationSetupDone(true);
    }

    private void refreshAfterBackStackEmpty() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view, a throwaway view is used so the call still has a window token to
        // pass.
        if (v == null)
            v = new View(this);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Both pages are refreshed only while added, since the pager may not have attached them
        // yet.
        if (calendarFragment.isAdded())
            calendarFragment.refreshCalendar();
        if (diaryFragment.isAdded())
            diaryFragment.setForeground(true);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


        // A server sync is started every time the back stack empties, i.e. after each sub-screen
        // is closed.
        Intent syncServiceIntent = new Intent(this, ServerSyncIntent.class);
        startService(syncServiceIntent);

        // The checked drawer item and tracked screen follow the pager's current page.
        if (viewPager.getCurrentItem() == 0) {
            navigationView.setCheckedItem(R.id.draweritem_diary);
            MsenseApplication.getInstance().trackScreenWithEvent("Main", "Diary");
        } else {
            navigationView.setCheckedItem(R.id.draweritem_calendar);
            MsenseApplication.getInstance().trackScreenWithEvent("Main", "Calendar");
        }
        if (Headache.hasOpenHeadache()) {
            setReportButtonVisible(true);
        } else
            setReportButtonVisible(false);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception, e.g. when the diary view no longer exists, is ignored so that
            // teardown continues.
            hideKeyboard(diaryFragment.getView().getWindowToken());
        } catch (Exception e) {
        }
        // Removed so the listener does not call into this activity after it is destroyed.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener); //remove back stack listener

        super.onDestroy();

    }

    private void hideKeyboard(IBinder binder) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binder, 0);
    }

    @Override
    public void onFactorClicked(View view, LocalDate date) {
        // Only clicks on DiaryFactorView open the input screen; other views are ignored.
        if (view instanceof DiaryFactorView) {
            FactorBase factor = ((DiaryFactorView) view).getFactor();

            MsenseApplication.getInstance().trackScreenAndEvent("DiaryInteraction",
                    "Click " + FactorNames.getName(factor), "DiaryClick");
            showDayFactorInput(factor, date);
        }

    }

    @Override
    public void onInfoToolbarClicked(LocalDate date) {

        // Days with headache entries open the headache summary; other days open their first
        // missing factor, and a fully filled day opens nothing.
        if (HealthDataStore.getInstance().getEntries(date).size() > 0) {
            showHeadacheDay(date);
        } else {
            FactorBase factor = HealthDataStore.getInstance().getDay(date).firstMissingFactor();
            if (factor != null)
                showDayFactorInput(factor, date);

        }

    }

    public void setReportButtonVisible(boolean doIt) {
    }

    public void updateStatusBar() {
        setStatusBarColor2(mossColor);

    }

    /**
     * Window.setStatusBarColor exists only from Lollipop on, so older devices keep their default
     * status bar color.
     */
    public void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);

        }
    }


    /**
     * Pager adapter holding the diary and calendar pages of the {@link MainActivity}.
     */
    public static class MainPagerAdapter extends TabFragmentPagerAdapter {

        /**
         * Two pages: index 0 is the diary and index 1 the calendar, matching showDiary and
         * showCalendar.
         */
        private static int pageCount = 2;
        DiaryFragment diaryFragment;
        CalendarFragment calendarFragment;

        /**
         * Kept for findPageFragment's tag lookup.
         */
        private FragmentManager fragmentManager2;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager2 = fragmentManager;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Prefers the fragment the manager already holds under the pager's tag, which is the case
         * after recreation, and otherwise falls back to getItem's cached instance.
         */
        public DiaryFragment getDiaryFragment(ViewGroup viewGroup) {
            DiaryFragment fragment = (DiaryFragment) findPageFragment(viewGroup, 0);
            return fragment == null ? (DiaryFragment) getItem(0) : fragment;

        }

        public CalendarFragment getCalendarFragment(ViewGroup viewGroup) {
            CalendarFragment fragment = (CalendarFragment) findPageFragment(viewGroup, 1);
            return fragment == null ? (CalendarFragment) getItem(1) : fragment;

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (diaryFragment == null)
                        diaryFragment = new DiaryFragment();
                    fragment = diaryFragment;
                    break;
                case 1:
                    if (calendarFragment == null)
                        calendarFragment = new CalendarFragment();
                    fragment = calendarFragment;
                    break;

            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives a placeholder title, e.g. "Page 1" for the calendar.
            return "Page " + position;
        }

        public Fragment findPageFragment(ViewGroup viewGroup, int position) {
            // The tag comes from makeFragmentName using the pager's view id and the page's item
            // id; findFragmentByTag returns null when that page has not been added yet.
            String name = makeFragmentName(viewGroup.getId(), getItemId(position));
            return fragmentManager2.findFragmentByTag(name);
        }
    }


}
