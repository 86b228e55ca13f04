/*
 * Hosts the home screen, a section list, and sends each user action either to a detail pane beside
 * the list on tablets or to a separate activity on phones; the mode depends on whether the
 * inflated layout contains section_detail_container. Other screens reach it through EventBus
 * events, received only between onResume and onPause, and each handler loads, replaces or removes
 * a detail fragment or starts an activity. The fragment back stack starts with the section list as
 * its first entry, and both back handling and updateTitleBar read the stack count and the top
 * entry's name to decide what to show. It also builds the in-app purchase menus, choosing
 * purchase, restore and store-page rows by build flags and by single- or group-language mode, and
 * passes the chosen SKU to the matching billing path.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.IAPParseModel;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.BalloonActivityCloseEvent;
import biz.elririx.learnplaylanguages.events.BalloonQuizBackEvent;
import biz.elririx.learnplaylanguages.events.DownloadCompletedEvent;
import biz.elririx.learnplaylanguages.events.InAppPurchaseRequestEvent;
import biz.elririx.learnplaylanguages.events.LanguageChangeEvent;
import biz.elririx.learnplaylanguages.events.PhotoSelectedEvent;
import biz.elririx.learnplaylanguages.events.PlayFinishedEvent;
import biz.elririx.learnplaylanguages.events.QuizFinishedEvent;
import biz.elririx.learnplaylanguages.events.SectionBalloonQuizSelectedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizBackEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizCompletedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizSelectedEvent;
import biz.elririx.learnplaylanguages.events.SetTopicTitleEvent;
import biz.elririx.learnplaylanguages.events.TopicSelectedEvent;
import biz.elririx.learnplaylanguages.events.UILanguageChangeEvent;
import biz.elririx.learnplaylanguages.events.UserNoteOpenEvent;
import biz.elririx.learnplaylanguages.singleton.AmazonAppStoreManager;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.BillingProcessorManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.ServerManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.ImageUtils;

import butterknife.ButterKnife;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.util.intent.IntentFactory;
import org.json.JSONException;

/**
 * Listens to the fragment back stack so the options menu and the title bar are rebuilt after every
 * push and pop, including the first commit of the section list.
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Main-thread handler; the purchase dialogs post their restore actions through it, so each
     * restore runs after the click callback has returned and the dialog has been dismissed.
     */
    private Handler handler = new Handler();


    /**
     * True only when the layout has section_detail_container. Set once in onCreate and read by
     * most handlers to choose between a detail-pane fragment and a separate activity.
     */
    private boolean isTwoPane; //is tablet

    /**
     * The activity itself, used by the dialog builders and cast back to Activity for the billing
     * purchase call.
     */
    private Context context;
    private int phraseID;
    private String phraseName;
    private LinearLayout userNoteLinearLayout;
    private EditText userNoteEditText;
    private Button saveNoteButton;
    private Button cancelNoteButton;
    private FrameLayout blurFrameLayout;
    private TextView phraseNameUserNoteTextView;
    /**
     * Balloon quiz fragment now in the detail pane. It is replaced by a new instance on each
     * SectionBalloonQuizSelectedEvent and set to null once removed, so the close and back handlers
     * skip removal when it is already null.
     */
    private SectionBalloonQuizActivity.SectionBalloonQuizFragment balloonFragment = new SectionBalloonQuizActivity.SectionBalloonQuizFragment();
    /**
     * Section quiz fragment now in the detail pane. It is replaced on each
     * SectionQuizSelectedEvent and nulled after SectionQuizBackEvent removes it; the null checks
     * stop a second removal of the same instance.
     */
    private SectionQuizActivity.SectionQuizFragment sectionQuizFragment = new SectionQuizActivity.SectionQuizFragment();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById below, since the two-pane test depends
        // on which layout resource was inflated.
        setContentView(R.layout.activity_main);

        context = this;
        // Writes the default only once: syncAuto becomes false only when the key is absent, so a
        // value chosen earlier is kept.
        if (!Settings.getInstance().checkContains("syncAuto")) {
            Settings.getInstance().setBool("syncAuto", false);
        }

        // Only the two-pane layout contains section_detail_container, so its presence decides the
        // mode. kIsTablet is set to true here but never cleared here, so on a phone it keeps
        // whatever value it already had.
        if (findViewById(R.id.section_detail_container) != null) { //2 pane only
            isTwoPane = true;
            Settings.getInstance().setBool("kIsTablet", true);
        }

        // Because the listener is added before the first commit, that commit also triggers
        // onBackStackChanged and so refreshes the menu and title bar.
        getFragmentManager().addOnBackStackChangedListener(this);

        // Runs only on a fresh start. After recreation the fragment manager restores the list
        // fragment and its back stack entry, and adding the list again would put a second copy on
        // top.
        if (savedInstanceState == null) {
                SectionListFragment fragment = new SectionListFragment();
                // The root list goes onto the back stack, so the home screen has a stack count of
                // 1. onBackPressed and updateTitleBar treat any count above 1 as a pushed screen.
                // Example on a tablet: home 1, search 2, favourites 3.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.list_container, fragment, "sections")
                        .addToBackStack(null)
                        .commit();

        }
        // The commit above has not executed yet, so this pass may read a count of 0 and draw the
        // home bar. onBackStackChanged draws it again once the transaction has been applied.
        updateTitleBar();

        // The two-pane branch is empty, so onCreate does nothing more for tablets after the title
        // bar.
        if (isTwoPane) {
        }
    }


    /**
     * Hides the keyboard only when the input method reports that it is accepting text. The window
     * token comes from getCurrentFocus, so a view must hold focus.
     */
    private void hideSoftKeyBoard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }




    public void onEvent(UserNoteOpenEvent event) {
        if (isTwoPane) {
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Injection runs after onCreate, once the content view exists, so the injected views can
        // be found.
        ButterKnife.inject(this);

        // Sends the user to StartActivity unless both the start flag and the login flag are true.
        // This activity is not finished, so it stays in the task below StartActivity.
        if (!Settings.getInstance().getBool("start",false) || !Settings.getInstance().getBool("login",false))
        {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the handlers here only receive events posted while
        // the activity is in the foreground. Plain register is used, so events posted while paused
        // are not delivered to it afterwards.
        EventBus.getDefault().register(this);
        // Progress is synced with Parse on every resume, but only when a Parse user is logged in.
        if (ParseUser.getCurrentUser() != null) {
            ProgressManager.getInstance().syncWithParse();
            Log.d("onResume_MainActivity~~~~~~~~`", "~~~~~~~`");
        }
        // Phone: the whole bar is rebuilt, which picks up a language chosen in another activity.
        // Tablet: the custom bar from updateTitleBar stays in place and only its flag is redrawn
        // for the current foreign language.
        if (!isTwoPane) {

            updateTitleBar();

        } else {
            ImageView flag = (ImageView) findViewById(R.id.icon_flag);
            flag.setImageResource(ImageUtils.getLanguageDrawableResId(flag, App.get().getForeignLang()));
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);


        // Only the phone layout inflates the menu. The tablet bar has its own search, info and
        // language buttons in the custom view, so it would otherwise show the search action twice.
        if (!isTwoPane) {
            getMenuInflater().inflate(R.menu.main, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up arrow that updateTitleBar shows on pushed phone screens acts exactly like the
            // back key, including its Parse sync and finish rules.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.action_search:

                // The menu search always opens the normal search list, not the favourites.
                showSearchActivity(false);
                handled = true;
                break;
        }
        // Items not handled here fall through to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    public void onBackStackChanged() {
        // The menu depends on isTwoPane and the bar depends on the back stack count and top entry
        // name, so both are rebuilt after each change.
        invalidateOptionsMenu();
        updateTitleBar();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay open over the screen that is revealed.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The root list entry is never popped: with a count of 1, back finishes the activity
        // instead of leaving the list container empty. Example: count 3 pops to 2; count 2 syncs
        // progress with Parse and pops to the home list; count 1 finishes.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            if (getFragmentManager().getBackStackEntryCount() == 2) {
                ProgressManager.getInstance().syncWithParse();
            }
            getFragmentManager().popBackStack();

        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On return from a started activity the phone title bar is redrawn, picking up any change
        // in foreign language. The tablet bar is left as it is here.
        if (!isTwoPane) {
            updateTitleBar();

        }

        // The billing processor gets the result first. Super only sees results the billing
        // processor did not handle, such as those of other started activities.
        if (!BillingProcessorManager.getInstance().bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /*++++++++++++++++++++event loading +++++++++++++++++++++++*/
    private void loadLearnTopic(Topic topic) {
        // Tablet: the learn fragment replaces the detail pane with no back stack entry, so back
        // never steps through earlier topics and the title bar keeps reading only the list-side
        // entries. Phone: LearnActivity gets the topic as a serializable extra under the key
        // topic.
        if (isTwoPane) { //- 2 pane



            Bundle arguments = new Bundle(); // learn topic,show topic to tab
            arguments.putSerializable("topic", topic);
            LearnFragment fragment = new LearnFragment();
            fragment.setArguments(arguments);

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.section_detail_container, fragment)
                    .commit();
            // The back stack does not change here, so onBackStackChanged will not fire; the bar is
            // refreshed directly.
            updateTitleBar();

        } else {// 1pane
            Intent intent = new Intent(this, LearnActivity.class);
            intent.putExtra("topic", topic);
            startActivity(intent);
        }
    }


    /**
     * Plain onEvent runs on the posting thread, so this event has to be posted from the main
     * thread because loadLearnTopic may commit a fragment transaction. The tablet detail back
     * button set up for SetTopicTitleEvent also posts it.
     */
    public void onEvent(TopicSelectedEvent event) {
        Topic topic = event.topic;
        loadLearnTopic(topic);
    }

    public void onEvent(SectionQuizSelectedEvent event) {
        Section section = event.section;
        if (isTwoPane) { //-- 2 pane
            Bundle arguments = new Bundle();
            arguments.putSerializable("section", section);
            // A new fragment is created and kept in the field so that SectionQuizBackEvent later
            // removes this exact instance. Like topics, it is not put on the back stack.
            sectionQuizFragment = new SectionQuizActivity.SectionQuizFragment();
            sectionQuizFragment.setArguments(arguments); // no stack here
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.section_detail_container, sectionQuizFragment)
                    .commit();
            updateTitleBar();

        } else {
            Intent intent = new Intent(this, SectionQuizActivity.class);
            intent.putExtra("section", section);
            startActivity(intent);
        }
    }

    public void onEvent(SectionBalloonQuizSelectedEvent event) {

        Section section = event.section;
        if (isTwoPane) { //-- 2 pane
            Bundle arguments = new Bundle();

            // Same pattern as the section quiz. The instance is kept in balloonFragment so that
            // BalloonActivityCloseEvent and BalloonQuizBackEvent can remove it.
            balloonFragment=new SectionBalloonQuizActivity.SectionBalloonQuizFragment();
            arguments.putSerializable("section", section);
            balloonFragment.setArguments(arguments); // no stack here
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.section_detail_container, balloonFragment)
                    .commit();
            updateTitleBar();

        } else {
            Intent intent = new Intent(this, SectionBalloonQuizActivity.class);
            intent.putExtra("section", section);
            startActivity(intent);
        }
    }

    /*--------------------------------------------------------------------------------*/



///////////

    public void onEventMainThread(LanguageChangeEvent event) {
        // Runs on the main thread. Redraws the flag and title for the new language and empties the
        // detail pane, whose fragment was built for the previous language.
        updateTitleBar();
        clearDetailContainer();
    }


    public void onEventMainThread(UILanguageChangeEvent event) {
        // Same response for a change of interface language, since the title image name comes from
        // the localized Title_NavBar string.
        updateTitleBar();
        clearDetailContainer();
    }

    public void onEventMainThread(SectionQuizCompletedEvent event) {
        // On tablets the finished section quiz is replaced by an empty detail pane. On phones
        // clearDetailContainer does nothing.
        clearDetailContainer();
    }

    public void onEventMainThread(PlayFinishedEvent event) {
        // Tablet only: reloads the learn view for the played topic and opens PlayDialogFragment
        // over it. On phones this event changes nothing here.
        if (isTwoPane) {
            loadLearnTopic(event.topic);
            PlayDialogFragment.show(event.topic, getFragmentManager());
            updateTitleBar();

        }
    }

    public void onEventMainThread(QuizFinishedEvent event) {

        // Tablet: the same reload and dialog as PlayFinishedEvent. After that, in both modes, the
        // topic's section is looked up in the current foreign language so its section quiz can be
        // unlocked.
        if (isTwoPane) {
            loadLearnTopic(event.topic);
            PlayDialogFragment.show(event.topic, getFragmentManager());
            updateTitleBar();

        }
        // unlock the section quiz of the topic's section
        App app = App.get();
        SectionAndTopicDb sectionManager = SectionAndTopicDb.getInstance();
        QuizProgressManager quizProgressManager = QuizProgressManager.getInstance();
        ProgressManager progressManager = ProgressManager.getInstance();
        Section section = sectionManager.getSection(app.getForeignLang(), event.topic.getSectionId());
        // getOrCreate returns the stored quiz progress for the section, or makes a record for a
        // section that has none yet, so progress is never null here.
        QuizProgress progress = quizProgressManager.getOrCreate(app.getForeignLang(), section);

        // Unlocks at most once: only when the stored progress is still locked and ProgressManager
        // reports the section quiz as unlockable for this language. A section that is already
        // unlocked skips the call.
        if (!progress.unlocked && progressManager.isSectionQuizUnlocked(app.getForeignLang(), section)) {
            quizProgressManager.unlock(app.getForeignLang(), section, this);


        }
    }

    public void onEvent(PhotoSelectedEvent event) {
        // Tablet only: the selected photo fills the detail pane, again with no back stack entry.
        // On phones this handler does nothing.
        if (isTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("photo", event.photo);

            SearchActivity.PhotoFragment fragment = new SearchActivity.PhotoFragment();
            fragment.setArguments(arguments);

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.section_detail_container, fragment)
                    .commit();
        }

    }

    /**
     * Shows the buy list built by the InAppPurchaseRequestEvent handler and then dismisses the
     * progress dialog that handler opened. options and skus line up by index: a row below
     * skus.size() buys the SKU at the same index, and the trailing rows are extra actions.
     * isGoogleBuild is tested first, so the single- and group-language branches are only reached
     * when it is false.
     */
    public void showPurchaseOptions(final List<String> options, final List<String> skus, final ProgressDialog progressDialog) {
        // Rows are one per SKU plus a final restore row. Example with two SKUs: which 0 and 1 buy
        // skus[0] and skus[1], and which 2 restores.
        if (Settings.isGoogleBuild()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // Tracking is wrapped in try/catch. For the restore row, which equals
                            // skus.size(), so skus.get throws; the catch prints the trace and no
                            // purchase event is recorded before the click is handled.
                            try {
                                Map<String, String> dimensions = new HashMap<String, String>();

                                dimensions.put("iap_identifier", skus.get(which));

                                AnalyticsManager.getInstance().trackEvent("Purchase", dimensions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (which < skus.size()) {
                                // The purchase route depends on the build: isAmazonBuild uses
                                // AmazonAppStoreManager, isChinaBuild records the purchase on the
                                // Parse user, and any other build goes through the billing
                                // processor with this activity.
                                if (Settings.isAmazonBuild()) {
                                    AmazonAppStoreManager.getInstance().purchase(skus.get(which));
                                } else if (Settings.isChinaBuild()) {
                                    // The Parse path needs a logged-in user. The current user is
                                    // queried again by object id in the background, and the
                                    // callback works on the returned object.
                                    if (ParseUser.getCurrentUser() != null) {
                                        IAPParseModel IAPParseModel = Settings.getInstance().getIAPParseModel(skus.get(which));
                                        ParseUser currentUser = new ParseUser();
                                        final ParseQuery<ParseUser> query = ParseUser.getQuery();
                                        query.getInBackground(ParseUser.getCurrentUser().getObjectId(), new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(final ParseUser object, ParseException e) {
                                                // On success the IAP identifier is appended to
                                                // purchasedIAPArray unless it is already there, so
                                                // buying again leaves a single entry; a missing list
                                                // is created holding just this identifier. On a
                                                // query error nothing is recorded.
                                                if (e == null) {
                                                    List<String> purchasedIAPArray = (List<String>) object.get("purchasedIAPArray");

                                                    if (purchasedIAPArray != null) {
                                                        if (!purchasedIAPArray.contains(IAPParseModel.getIdentifier())) {
                                                            purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                        }
                                                    } else {
                                                        purchasedIAPArray = new ArrayList<>();
                                                        purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                    }

                                                    object.put("purchasedIAPArray", purchasedIAPArray);

                                                    // The save runs in the background and is not
                                                    // awaited, so the download URL request for the
                                                    // identifier and name starts right away.
                                                    object.saveInBackground();
                                                    ServerManager.getInstance().getDownloadURLFromAlipay(IAPParseModel.getIdentifier(), IAPParseModel.getName());

                                                }
                                            }
                                        });

                                    } else {
                                        // No user is signed in. Ok clears the login flag, opens
                                        // StartActivity and finishes this activity; Cancel only
                                        // closes the dialog, and the purchase is dropped.
                                        new AlertDialog.Builder(MainActivity.this).setMessage("You need to sign in to purchase")
                                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Settings.getInstance().setBool("login",false);
                                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                                startActivity(intent);
                                                finish();


                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                    }
                                } else {
                                    BillingProcessorManager.getInstance().bp.purchase((Activity) context, skus.get(which));

                                }
                            } else {
                                // Restore row. isChinaBuild refreshes the current Parse user with
                                // fetchIfNeeded, which loads its data only when it is not already
                                // available, and prints any error. Other builds call the matching
                                // store manager's restorePurchase.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Settings.isAmazonBuild()) {
                                            AmazonAppStoreManager.getInstance().restorePurchase();
                                        } else if (Settings.isChinaBuild()) {
                                            try {
                                                ParseUser.getCurrentUser().fetchIfNeeded();

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            BillingProcessorManager.getInstance().restorePurchase();
                                        }
                                    }
                                });


                            }
                        }
                    }).setTitle(App.get().getLocalizedString("Upgrade-Buy"));

            // The progress dialog stays up until the list is shown, so it covers the whole product
            // lookup.
            builder.create().show();
            progressDialog.dismiss();

        } else if (Settings.getInstance().isSingleLanguageApp()) {

            // Single-language rows are the one SKU, a prompt row that opens the store page, and a
            // restore row. which 0 buys skus[0], 1 opens the store page, 2 restores.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // For rows 1 and 2, skus.get is out of range; the catch prints it and
                            // no purchase event is tracked for them.
                            try {
                                Map<String, String> dimensions = new HashMap<String, String>();

                                dimensions.put("iap_identifier", skus.get(which));

                                AnalyticsManager.getInstance().trackEvent("Purchase", dimensions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only row 0 is a purchase here, using the same three store routes as
                            // the branch above.
                            if (which == 0) {
                                if (Settings.isAmazonBuild()) {
                                    AmazonAppStoreManager.getInstance().purchase(skus.get(which));
                                } else if (Settings.isChinaBuild()) {
                                    if (ParseUser.getCurrentUser() != null) {
                                        IAPParseModel IAPParseModel = Settings.getInstance().getIAPParseModel(skus.get(which));
                                        ParseUser currentUser = new ParseUser();
                                        final ParseQuery<ParseUser> query = ParseUser.getQuery();
                                        query.getInBackground(ParseUser.getCurrentUser().getObjectId(), new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(final ParseUser object, ParseException e) {
                                                if (e == null) {
                                                    List<String> purchasedIAPArray = (List<String>) object.get("purchasedIAPArray");

                                                    if (purchasedIAPArray != null) {
                                                        if (!purchasedIAPArray.contains(IAPParseModel.getIdentifier())) {
                                                            purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                        }
                                                    } else {
                                                        purchasedIAPArray = new ArrayList<>();
                                                        purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                    }

                                                    object.put("purchasedIAPArray", purchasedIAPArray);

                                                    object.saveInBackground();
                                                    ServerManager.getInstance().getDownloadURLFromAlipay(IAPParseModel.getIdentifier(), IAPParseModel.getName());

                                                }
                                            }
                                        });

                                    } else {
                                        new AlertDialog.Builder(MainActivity.this).setMessage("You need to sign in to purchase")
                                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Settings.getInstance().setBool("login",false);
                                                
                                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                                startActivity(intent);
                                                finish();

                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                    }
                                } else {
                                    BillingProcessorManager.getInstance().bp.purchase((Activity) context, skus.get(which));

                                }

                            } else if (which == 2) {
                                // Restore row in the single-language layout. It is posted to the
                                // handler and routed by store just like the restore above.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Settings.isAmazonBuild()) {
                                            AmazonAppStoreManager.getInstance().restorePurchase();
                                        } else if (Settings.isChinaBuild()) {
                                            try {
                                                ParseUser.getCurrentUser().fetchIfNeeded();

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            BillingProcessorManager.getInstance().restorePurchase();
                                        }
                                    }
                                });


                            } else if (which == 1) {
                                //open google play to download other app;
                                Intent intent = IntentFactory.PlayStore.getAppIntent((Activity) MainActivity.this, "biz.elririx.learnplaylanguages");
                                // The intent opens the store page for the package name given as a
                                // literal. The group branch below passes getPackageName() instead.
                                startActivity(intent);
                            }
                        }
                    }).setTitle(App.get().getLocalizedString("Upgrade-Buy"));

            builder.create().show();
            progressDialog.dismiss();
            
        /* group language app */
        } else if (Settings.getInstance().isGroupLanguageApp()) {

            // Group rows are the single-language SKU, the group SKU, the store prompt and restore.
            // which 0 or 1 buys skus[which], 2 opens the store page, 3 restores. Tracking records
            // rows 0 and 1; rows 2 and 3 throw inside the try and are only printed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            try {
                                Map<String, String> dimensions = new HashMap<String, String>();
                                dimensions.put("iap_identifier", skus.get(which));

                                AnalyticsManager.getInstance().trackEvent("Purchase", dimensions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Rows 0 and 1 both purchase, so the index is passed straight to
                            // skus.get.
                            if (which < 2) {
                                if (Settings.isAmazonBuild()) {
                                    AmazonAppStoreManager.getInstance().purchase(skus.get(which));
                                } else if (Settings.isChinaBuild()) {
                                    if (ParseUser.getCurrentUser() != null) {
                                        IAPParseModel IAPParseModel = Settings.getInstance().getIAPParseModel(skus.get(which));
                                        ParseUser currentUser = new ParseUser();
                                        final ParseQuery<ParseUser> query = ParseUser.getQuery();
                                        query.getInBackground(ParseUser.getCurrentUser().getObjectId(), new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(final ParseUser object, ParseException e) {
                                                if (e == null) {
                                                    List<String> purchasedIAPArray = (List<String>) object.get("purchasedIAPArray");

                                                    if (purchasedIAPArray != null) {
                                                        if (!purchasedIAPArray.contains(IAPParseModel.getIdentifier())) {
                                                            purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                        }
                                                    } else {
                                                        purchasedIAPArray = new ArrayList<>();
                                                        purchasedIAPArray.add(IAPParseModel.getIdentifier());

                                                    }

                                                    object.put("purchasedIAPArray", purchasedIAPArray);

                                                    object.saveInBackground();
                                                    ServerManager.getInstance().getDownloadURLFromAlipay(IAPParseModel.getIdentifier(), IAPParseModel.getName());

                                                }
                                            }
                                        });

                                    } else {
                                        new AlertDialog.Builder(MainActivity.this).setMessage("You need to sign in to purchase")
                                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Settings.getInstance().setBool("login",false);

                                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                                startActivity(intent);
                                                finish();


                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                    }
                                } else {

                                    BillingProcessorManager.getInstance().bp.purchase((Activity) context, skus.get(which));
                                }
                            } else if (which == 3) {
                                // The test for row 3 comes before the test for row 2; since the
                                // values are distinct, the order does not change the outcome.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (Settings.isAmazonBuild()) {
                                            AmazonAppStoreManager.getInstance().restorePurchase();
                                        } else if (Settings.isChinaBuild()) {
                                            try {
                                                ParseUser.getCurrentUser().fetchIfNeeded();


                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            BillingProcessorManager.getInstance().restorePurchase();
                                        }
                                    }
                                });

                            } else if (which == 2) {/*open google play to download other app;*/

                                // Opens the store page for this app's own package, as reported at
                                // runtime.
                                Intent intent = IntentFactory.PlayStore.getAppIntent((Activity) MainActivity.this, MainActivity.this.getPackageName());
                                startActivity(intent);
                            }

                        }
                    }).setTitle(App.get().getLocalizedString("Upgrade-Buy"));

            builder.create().show();
            progressDialog.dismiss();


        }
    }

                 /**
                  * Removes the balloon fragment from whichever container holds it, then nulls the
                  * field. A repeated close, or a later click on the tablet back button, then skips
                  * removal.
                  */
                 public void onEvent(BalloonActivityCloseEvent event) {
                     if (balloonFragment!= null) {
                         getFragmentManager() // 2 pane or single topic
                                 .beginTransaction()
                                 .remove(balloonFragment)
                                 .commit();
                     }
                     balloonFragment= null;


                  }


    /**
     * Builds the purchase menu for the requested section. Each mode (google build, single-language
     * app, group-language app) gathers its SKUs, refuses to offer a purchase while any of them is
     * still downloading, opens a cancelable progress dialog and calls showPurchaseOptions with row
     * texts that line up with the SKU list.
     */
    public void onEvent(InAppPurchaseRequestEvent event) {


        if (Settings.getInstance().isGoogleBuild()) {
            // SKUs come from BillingProcessorManager for the current foreign language and the
            // section id carried by the event.
            final List<String> skus = BillingProcessorManager.getInstance().getSkusForSection(App.get().getForeignLang(), event.sectionId);

            Boolean isDownloading = false;
            // Stops at the first SKU reported as downloading. A JSONException from the check is
            // printed, and that SKU counts as not downloading.
            for (String build : skus) {
                try {
                    if (Settings.getInstance().checkIfDownloading(build)) {
                        isDownloading = true;
                        break;
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
            /*IAP part*/
            if (!isDownloading) {

                final String requestProduct = App.get().getLocalizedString("IAP_Message_RequestingProducts");
                // The last two arguments make the dialog indeterminate and cancelable, so the user
                // can dismiss it with back if the lookup never completes.
                final ProgressDialog progressDialog = ProgressDialog.show(this, null, requestProduct, true, true);
                final List<String> options = new ArrayList<String>();
                if (Settings.isChinaBuild()) {
                    if (ParseUser.getCurrentUser() != null) {

                        // Every IAP model is fetched from Parse in the background and cached in
                        // Settings.IAPParseModelList. getIAPParseModel reads that cache here and
                        // again in showPurchaseOptions.
                        ParseQuery<IAPParseModel> query = ParseQuery.getQuery(IAPParseModel.class);
                        query.findInBackground(new FindCallback<IAPParseModel>() {
                            public void done(List<IAPParseModel> IAPParseModelListFromParse, ParseException e) {
                                if (e == null) {
                                    // cache the IAP models fetched from Parse

                                    Settings.getInstance().IAPParseModelList = IAPParseModelListFromParse;
                                    // A row is added only for SKUs that have a model, and the menu
                                    // opens only when the row count reaches skus.size(), that is,
                                    // once every SKU has matched; the restore row is appended at
                                    // that point. Example: two SKUs with models give two rows of
                                    // the form name (price SGD), then restore. On a query error no
                                    // menu opens.
                                    for (String build : skus) {
                                        IAPParseModel iapParseModel = Settings.getInstance().getIAPParseModel(build);
                                        if (iapParseModel != null) {

                                            String name = iapParseModel.getName();
                                            String price = iapParseModel.getPrice();
                                            String str = name + " (" + price + " SGD)";
                                            options.add(str);

                                            if (options.size() == skus.size()) {
                                                options.add(App.get().getLocalizedString("Upgrade-RestorePurchase"));
                                                showPurchaseOptions(options, skus, progressDialog);
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    } else {

                        // Not signed in. Ok clears the login flag, closes both dialogs and moves
                        // to StartActivity, finishing this activity; Cancel closes both dialogs.
                        new AlertDialog.Builder(this).setMessage(App.get().getLocalizedString("Need_To_Sign_In"))
                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                progressDialog.dismiss();
                                Settings.getInstance().setBool("login",false);
                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                progressDialog.dismiss();
                            }
                        }).create().show();
                    }

                }else {
                    // Other stores: each row's text comes from getTitleAndPriceFromProductID for
                    // its SKU, followed by one restore row.
                    for (String build : skus) {
                        String itemAndPriceText = BillingProcessorManager.getInstance().getTitleAndPriceFromProductID(build);
                        options.add(itemAndPriceText);
                    }

                    options.add(App.get().getLocalizedString("Upgrade-RestorePurchase"));

                    // This check sits in the else of the isChinaBuild test, so it holds here and
                    // the menu is always shown from this branch.
                    if (!Settings.isChinaBuild()) {
                        showPurchaseOptions(options, skus, progressDialog);
                    }
                }




            }else {
                Log.e("still downloding","still donloding");
                // A SKU is still downloading, so only a notice is shown and no progress dialog or
                // purchase list opens.
                new AlertDialog.Builder(this).setMessage(App.get().getLocalizedString("IAP_Notice_Message"))
                        .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
            }



        } else if (Settings.getInstance().isSingleLanguageApp()) {

            String currentFLang = App.get().getForeignLang();
            // Single-language app: the one SKU is looked up in getSkuFull by the current foreign
            // language code and held in a one-item list, so it fits the shared index rules.
            final String sku = (String) BillingProcessorManager.getInstance().getSkuFull().get(currentFLang);
            final List<String> skus = new ArrayList<String>();
            skus.add(sku);

            // if downloading, don't offer a purchase
            Boolean isDownloading = false;
            try {
                // With only one SKU, its download state alone decides whether the menu is offered.
                if (Settings.getInstance().checkIfDownloading(sku)) {
                    isDownloading = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (!isDownloading) {

                final String requestProduct = App.get().getLocalizedString("IAP_Message_RequestingProducts");
                final ProgressDialog progressDialog = ProgressDialog.show(this, null, requestProduct, true, true);
                final List<String> options = new ArrayList<String>();
                if (Settings.isChinaBuild()) {

                    if (ParseUser.getCurrentUser() != null)
                    {

                        ParseQuery<IAPParseModel> query = ParseQuery.getQuery(IAPParseModel.class);
                        query.findInBackground(new FindCallback<IAPParseModel>() {
                            public void done(List<IAPParseModel> iapParseModelList, ParseException e) {
                                if (e == null) {
                                    // cache the IAP models fetched from Parse

                                    Settings.getInstance().IAPParseModelList = iapParseModelList;

                                    // Same rule as the multi-SKU case: with one SKU, a single
                                    // matched model brings the row count to 1 and opens the menu.
                                    IAPParseModel iapParseModel = Settings.getInstance().getIAPParseModel(sku);
                                    if (iapParseModel != null) {

                                        String name = iapParseModel.getName();
                                        String price = iapParseModel.getPrice();
                                        String str = name + " (" + price + " SGD)";
                                        options.add(str);

                                        if (options.size() == skus.size()) {
                                            options.add(App.get().getLocalizedString("Upgrade-RestorePurchase"));
                                            showPurchaseOptions(options, skus, progressDialog);
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        new AlertDialog.Builder(this).setMessage(App.get().getLocalizedString("Need_To_Sign_In"))
                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog.dismiss();
                                Settings.getInstance().setBool("login",false);
                                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                progressDialog.dismiss();
                            }
                        }).create().show();
                    }

                }else {
                    // Rows must match the single-language indices in showPurchaseOptions: 0 is the
                    // SKU, 1 the store prompt, 2 restore.
                    for (String build : skus) {
                        String itemAndPriceText = BillingProcessorManager.getInstance().getTitleAndPriceFromProductID(build);
                        options.add(itemAndPriceText);
                    }// single language, all-languages prompt and restore purchase
                    options.add(App.get().getLocalizedString("Check_All_Language_Prompt"));
                    options.add(App.get().getLocalizedString("Upgrade-RestorePurchase"));


                    if (!Settings.isChinaBuild()) {
                        showPurchaseOptions(options, skus, progressDialog);
                    }

                }
            } else {
                Log.e("still donloding", "still donloding");
                new AlertDialog.Builder(this).setMessage(App.get().getLocalizedString("IAP_Notice_Message"))
                        .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
            }

            /* group language*/
        } else if (Settings.getInstance().isGroupLanguageApp()) {

            String currentFLang = App.get().getForeignLang();
            // Two SKUs in a fixed order: skus[0] is the single-language SKU from getSkuFull and
            // skus[1] the group SKU from getSkuGroupMap, both keyed by the current foreign
            // language. showPurchaseOptions relies on this order.
            String singleLanguageSKUfromGroupLanguage = (String) BillingProcessorManager.getInstance().getSkuFull().get(currentFLang);

            String GroupLanguageSKU = (String) BillingProcessorManager.getInstance().getSkuGroupMap().get(currentFLang);
            final List<String> skus = new ArrayList<String>();

            skus.add(singleLanguageSKUfromGroupLanguage);
            skus.add(GroupLanguageSKU); //skus.get(0) ==  chose single language; skus.get(1) ==  chose group language;
            Boolean isDownloading = false;
            try {
                // A download of either SKU blocks the menu.
                if (Settings.getInstance().checkIfDownloading(GroupLanguageSKU) || Settings.getInstance().checkIfDownloading(singleLanguageSKUfromGroupLanguage)) {
                    isDownloading = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (!isDownloading) {

                final String requestProduct = App.get().getLocalizedString("IAP_Message_RequestingProducts");
                final ProgressDialog progressDialog = ProgressDialog.show(this, null, requestProduct, true, true);
                final List<String> options = new ArrayList<String>();

                {
                    // No Parse path in this mode. Rows come from billing titles, then the store
                    // prompt at index 2 and restore at index 3; the list is shown only when
                    // isChinaBuild is false.
                    for (String build : skus) {
                        String itemAndPriceText = BillingProcessorManager.getInstance().getTitleAndPriceFromProductID(build);
                        options.add(itemAndPriceText);
                    }

                    options.add(App.get().getLocalizedString("Check_All_Language_Prompt"));
                    options.add(App.get().getLocalizedString("Upgrade-RestorePurchase"));

                    if (!Settings.isChinaBuild()) {
                        showPurchaseOptions(options, skus, progressDialog);
                    }
                }


            } else {
                Log.e("still donloding", "still donloding");
                // Same download notice as the other modes; the user only acknowledges it.
                new AlertDialog.Builder(this).setMessage(App.get().getLocalizedString("IAP_Notice_Message"))
                        .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
            }

        }
    }


    public void onEvent(DownloadCompletedEvent event) {

    }


    public void onEventMainThread(SetTopicTitleEvent event) {
        // Tablet only. Shows the detail back button and points it at the topic carried by this
        // event; a click posts TopicSelectedEvent again, whose handler reloads that topic's learn
        // fragment in the detail pane. Each event replaces the button's earlier listener.
        if (isTwoPane) {
            Button btn = (Button) findViewById(R.id.button_title_back_details);
            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EventBus.getDefault().post(new TopicSelectedEvent(event.topic));
                    }
                });
            }

        }
    }

    public void onEventMainThread(BalloonQuizBackEvent event) {
        // Tablet only. Arms the detail back button to remove the balloon fragment; the removal
        // happens on click, not when the event arrives.
        if (isTwoPane) {
            Button btn = (Button) findViewById(R.id.button_title_back_details);
            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (balloonFragment!= null) {
                            getFragmentManager() // 2 pane or single topic
                                    .beginTransaction()
                                    .remove(balloonFragment)
                                    .commit();
                        }


                        balloonFragment= null;

                    }
                });
            }

        }
    }

    public void onEventMainThread(SectionQuizBackEvent event) {
        // With isCreatingBackButton false, the section quiz fragment is removed at once in either
        // mode. With true, only the tablet detail back button is armed to remove it on click; a
        // phone with true does nothing.
        if (!event.isCreatingBackButton) {
            if (sectionQuizFragment != null) {
                getFragmentManager() // 2 pane or single topic
                        .beginTransaction()
                        .remove(sectionQuizFragment)
                        .commit();
            }

            sectionQuizFragment= null;
        } else if (isTwoPane) {
            Button btn = (Button) findViewById(R.id.button_title_back_details);

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (sectionQuizFragment!= null) {
                            getFragmentManager() // 2 pane or single topic
                                    .beginTransaction()
                                    .remove(sectionQuizFragment)
                                    .commit();
                        }
                        sectionQuizFragment= null;

                    }
                });
            }

        }
    }

    /**
     * Tablet: search replaces the list container and is pushed under the name MenuTitle_Search,
     * which updateTitleBar uses both to recognise search and as a localization key. The star calls
     * this with isFavorite true, pushing a second search entry; the count of 3 is then shown as
     * the favourite list.
     */
    private void showSearchActivity(final boolean isFavorite) {

        if (isTwoPane) {
            SearchActivity.SearchFragment searchFragment = new SearchActivity.SearchFragment();
            searchFragment.isFavorite = isFavorite;
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.replace(R.id.list_container, searchFragment);
            t.addToBackStack("MenuTitle_Search");
            t.commit();
        } else {
            // Phone: search runs in its own activity with the isFavorite extra.
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("isFavorite", false);
            startActivity(intent);
        }
    }

    /**
     * Tablet: settings replaces the list and is pushed as MenuTitle_Settings&Info, a name
     * updateTitleBar localizes for the title. Phone: starts PreferenceActivity.
     */
    private void onInfoButtonClick(final View v) {

        if (isTwoPane) {
            PreferenceActivity.SettingsFragment settingsFragment = new PreferenceActivity.SettingsFragment();
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.replace(R.id.list_container, settingsFragment);
            t.addToBackStack("MenuTitle_Settings&Info");
            t.commit();
        } else {
            Intent intent = new Intent(this, PreferenceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * In a single-language app the language popup is replaced by a dialog that offers the full
     * app's store page: Yes opens it with ACTION_VIEW and No cancels. In other apps showLangPopup
     * opens at once.
     */
    public void validateAppBeforeOpenLangPopup() {
        if (Settings.getInstance().isSingleLanguageApp()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
            alertDialogBuilder.setTitle(getLocalizedString("Not_Available_In_Single_Language"));

            alertDialogBuilder
                    .setMessage(getLocalizedString("Check_All_Language_Prompt"))
                    .setCancelable(true)
                    .setPositiveButton(getLocalizedString("Yes"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=biz.elririx.learnplaylanguages"));
                            startActivity(goToMarket);
                        }
                    })
                    .setNegativeButton(getLocalizedString("No"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            AlertDialog alrtDialog = alertDialogBuilder.create();
            alrtDialog.show();
        } else {
            showLangPopup();
        }
    }

    /**
     * Rebuilds the action bar from isTwoPane and the back stack. setCustomView with a layout id
     * inflates a new custom view on each call, so every view is looked up again, every listener is
     * attached again, and visibility set in an earlier pass is gone. Does nothing when the
     * activity has no action bar.
     */
    private void updateTitleBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            if (isTwoPane) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(R.layout.view_actionbar_twopane);
                // The flag shows the current foreign language; ImageUtils maps the language code
                // to a drawable id.
                ImageView flag = (ImageView) findViewById(R.id.icon_flag);
                flag.setImageResource(ImageUtils.getLanguageDrawableResId(flag, App.get().getForeignLang()));

                ImageView title = (ImageView) findViewById(R.id.image_title);
                ImageView titleLogo = (ImageView) findViewById(R.id.title_logo);

                // Title_NavBar holds an image file name. Dropping its last 4 characters removes a
                // 4-character extension before it is resolved as a drawable name, e.g. title.png
                // gives drawable/title. The value must be longer than 4 characters, and
                // getIdentifier returns 0 when no such drawable exists.
                String temp = "drawable/" + App.get().getLocalizedString("Title_NavBar");
                String imageURI = temp.substring(0, temp.length() - 4);
                int resID = getResources().getIdentifier(imageURI, null, getPackageName());

                title.setImageDrawable(getResources().getDrawable(resID));
                // The same drawable fills both the title image and the logo view in the tablet
                // bar.
                titleLogo.setImageDrawable(getResources().getDrawable(resID));


                // These three listeners are set on every pass because the custom view was just
                // inflated again.
                findViewById(R.id.button_lang).setOnClickListener(new View.OnClickListener() { //changelang

                    @Override
                    public void onClick(final View v) {
                        validateAppBeforeOpenLangPopup();


                    }
                });

                findViewById(R.id.button_info).setOnClickListener(new View.OnClickListener() { //info
                    @Override
                    public void onClick(final View v) {
                        onInfoButtonClick(v);
                    }
                });


                findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() { //search
                    @Override
                    public void onClick(final View v) {
                        showSearchActivity(false);
                    }
                });

                // A count above 1 means a screen has been pushed over the root list. The info and
                // language buttons are hidden, and a back button and a text title appear.
                if (getFragmentManager().getBackStackEntryCount() > 1) {  // if there are any other fragments, then show the detail titlebar
                    findViewById(R.id.button_info).setVisibility(View.INVISIBLE);
                    findViewById(R.id.button_lang).setVisibility(View.INVISIBLE);

                    Button title_back_details_btn = (Button) findViewById(R.id.button_title_back);
                    LinearLayout titleTextLinearLayout = (LinearLayout) findViewById(R.id.titleTextLinearLayout);
                    TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

                    Boolean isFavoriteList = false;

                    // A count above 2 is read as the favourite list, which is reached by pushing a
                    // second search from the star. Example: count 2 shows MenuTitle_Search, count
                    // 3 shows MenuTitle_Favorite_List.
                    if (getFragmentManager().getBackStackEntryCount() > 2) {
                        isFavoriteList = true;
                    }

                    title_back_details_btn.setVisibility(View.VISIBLE);
                    titleTextLinearLayout.setVisibility(View.VISIBLE);
                    if (!isFavoriteList) {
                        titleTextView.setText(getLocalizedString("MenuTitle_Search"));
                    } else {
                        titleTextView.setText(getLocalizedString("MenuTitle_Favorite_List"));
                    }
                    // The bar's back button goes through onBackPressed, so the Parse sync at count
                    // 2 and the finish at count 1 still apply.
                    title_back_details_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onBackPressed();

                        }
                    });


                    // Reads the top entry's name as given to addToBackStack: MenuTitle_Search for
                    // search and MenuTitle_Settings&Info for settings. The root list entry was
                    // added with a null name, but it is never on top here because the count is
                    // above 1.
                    int backStackEntryCount = getFragmentManager().getBackStackEntryCount() - 1;
                    String fragmentTag = getFragmentManager().getBackStackEntryAt(backStackEntryCount).getName();

                    // Search screen: the search button is hidden, and the star that opens
                    // favourites is shown only on the plain search (count 2). Both the star and
                    // its frame push favourites.
                    if ("MenuTitle_Search".equals(fragmentTag)) {

                        findViewById(R.id.button_search).setVisibility(View.INVISIBLE);
                        ImageButton startButton = (ImageButton) findViewById(R.id.starButton);
                        FrameLayout starButtonFrameLayout = (FrameLayout) findViewById(R.id.starFrameLayout);
                        if (!isFavoriteList) {
                            startButton.setVisibility(View.VISIBLE);
                            starButtonFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            startButton.setVisibility(View.GONE);
                            starButtonFrameLayout.setVisibility(View.GONE);

                        }

                        starButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSearchActivity(true);
                                // This pass runs before the new commit executes, so it still sees
                                // the old count; onBackStackChanged draws the bar again once the
                                // entry has been added.
                                updateTitleBar();
                            }
                        });
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSearchActivity(true);
                                updateTitleBar();
                            }
                        });
                    } else {
                        // Any other pushed screen, such as settings: the entry name is localized
                        // as the title, replacing the search title set a few lines up. Example:
                        // settings at count 2 first gets the search text, then its own.
                        findViewById(R.id.button_search).setVisibility(View.INVISIBLE);
                        titleTextView.setText(getLocalizedString(fragmentTag));

                    }
                }

            } else {
                // Phone with a pushed fragment: a plain text title from the top entry name, plus
                // an up arrow that onOptionsItemSelected maps to back.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    int backStackEntryCount = getFragmentManager().getBackStackEntryCount() - 1;
                    String fragmentTag = getFragmentManager().getBackStackEntryAt(backStackEntryCount).getName();

                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setTitle(App.get().getLocalizedString(fragmentTag));

                } else {
                    App.get().getBaseLang().toLowerCase();

                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                    // Phone home screen: a custom bar with the flag, the title image and the
                    // language and info buttons; search is reached through the options menu here.
                    actionBar.setCustomView(R.layout.view_actionbar_title);
                    ImageView flag = (ImageView) findViewById(R.id.icon_flag);
                    flag.setImageResource(ImageUtils.getLanguageDrawableResId(flag, App.get().getForeignLang()));

                    ImageView title = (ImageView) findViewById(R.id.image_title);

                    // The same extension-stripping rule as the tablet bar: the localized value
                    // must be longer than 4 characters and name an existing drawable.
                    String temp = "drawable/" + App.get().getLocalizedString("Title_NavBar");
                    String imageURI = temp.substring(0, temp.length() - 4);
                    int resID = getResources().getIdentifier(imageURI, null, getPackageName());

                    title.setImageDrawable(getResources().getDrawable(resID));


                    findViewById(R.id.button_lang).setOnClickListener(new View.OnClickListener() { //changelang

                        @Override
                        public void onClick(final View v) {
                            validateAppBeforeOpenLangPopup();

                        }
                    });

                    findViewById(R.id.button_info).setOnClickListener(new View.OnClickListener() { //info
                        @Override
                        public void onClick(final View v) {
                            onInfoButtonClick(v);
                        }
                    });



                }

            }
        }
    }


    /**
     * Tablet only: an empty Fragment replaces whatever fills the detail pane, with no back stack
     * entry, so the title bar and back handling are unaffected.
     */
    private void clearDetailContainer() {
        if (isTwoPane) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.section_detail_container, new Fragment())
                    .commit();
        }
    }


}
