/*
 * Hosts a search screen that filters phrase pairs from the foreign-language sections the user has
 * enabled. The same screen sends the typed text to an online translation service once typing
 * pauses for a second. SearchFragment owns the list, the text box and the two translation views;
 * its TranslateOperation task reads the shared asyncText and language-code fields and writes
 * translatedText back for the UI thread. A favourites mode, chosen by the "isFavorite" intent
 * extra, reuses the same fragment with the search box and translation panel hidden. PhotoFragment
 * separately shows one named image at a fixed enlarged card size.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.ProductListDb;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.events.FavouritesSwitchEvent;
import biz.elririx.learnplaylanguages.events.SearchAdapterReloadEvent;
import biz.elririx.learnplaylanguages.singleton.AnalyticsManager;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.SearchAdapter;
import biz.elririx.learnplaylanguages.utils.ImageUtils;
import biz.elririx.learnplaylanguages.utils.NetworkUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.translate.Translate;
import com.google.api.services.translate.model.TranslationsListResponse;
import com.google.api.services.translate.model.TranslationsResource;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Shared by all instances: rebuilt at the start of every TranslateOperation run and read by
     * getListOfParameters, which therefore only works after that rebuild.
     */
    static Translate translator;


    /**
     * Argument key under which PhotoFragment expects the name of the image to show.
     */
    public static final String ARGS_PHOTO = "photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        updateActionBarTitle(App.get().getLocalizedString("MenuTitle_Search"));
        isFavorite = false;

        // The star button in search mode starts this activity with this extra set to true,
        // switching the screen into favourites mode.
        if (getIntent().getExtras().get("isFavorite")!= null ){
            isFavorite = (boolean) getIntent().getExtras().get("isFavorite");
        }

        // Only on first creation; after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one in the container.
        if (savedInstanceState == null) {
            SearchFragment fragment = new SearchFragment();
            fragment.isFavorite = isFavorite;
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // Collects each enabled section id once; the contains check drops repeats if a section id
        // appears more than once for the language.
        List<Integer> enabledSectionIds = new ArrayList<Integer>();

        String foreignLang = App.get().getForeignLang();
        List<Section> foreignSections = SectionAndTopicDb.getInstance().getSectionsForLang(foreignLang);

        for (Section section : foreignSections) {
            if (App.get().isSectionEnabled(foreignLang, section.getId()) && !enabledSectionIds.contains(section.getId())) {
                enabledSectionIds.add(section.getId());
            }
        }
        // Kept for onBackPressed, which walks these pairs to tidy favourite notes.
        items = ItemsDb.getInstance().search(foreignLang, App.get().getBaseLang(), enabledSectionIds);
    }

    @Override
    public void onBackPressed() {
        View view = this.getCurrentFocus();
        // Closes the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Search mode syncs progress on exit. Favourites mode instead stores an empty note for
        // each favourited phrase whose note still equals the localized placeholder, so the
        // placeholder text is never kept as a real note.
        if (!isFavorite)
            ProgressManager.getInstance().syncWithParse();
        else {
            for (Pair<Item, Item> thisItem : items) {
                if (Settings.getInstance().isItemFavorited(thisItem.first)) {
                    if (Settings.getInstance().getUserNoteOfPhrase(thisItem.first).equals(App.get().getLocalizedString("Tap_Here_To_Add_note")))
                        Settings.getInstance().saveFavoritePhrase(thisItem.first, "");
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Drives the search UI: the list filter follows every edit of searchView, while translation is
     * debounced through textNotChangedHandler and run by TranslateOperation. isLanguageReversed
     * decides which of sourceTextView and translatedTextView holds the typed text and which holds
     * the result.
     */
    public static class SearchFragment extends ListFragment {

        @InjectView(R.id.edit_search)
        EditText searchView;

        @InjectView(R.id.translatedTextView)
        TextView translatedTextView;

        /**
         * Text most recently handed to translation; set on the UI thread just before each
         * TranslateOperation starts and read by it in the background.
         */
        private String asyncText;


        @InjectView(R.id.sourceTextView)
        TextView sourceTextView;

        @InjectView(R.id.switchBingLanguageButton)
        ImageButton switchLangButton;

        private ImageButton favStarImageButton;
        private Exception translateException;
        /**
         * Result of the last successful request, written in doInBackground and read in
         * onPostExecute; null means no translation is shown.
         */
        private String translatedText;
        private Handler handler;
        private boolean isOnTablet = Settings.getInstance().getBool("kIsTablet", false);
        /**
         * False: typed text is in the UI language and shown in sourceTextView, and the foreign
         * translation goes to translatedTextView. True: the roles and language codes are swapped.
         */
        private boolean isLanguageReversed = false;
        private Boolean isStarChecked = false;
        /**
         * Holds at most one pending translation run; each keystroke clears it before posting a new
         * one.
         */
        private Handler textNotChangedHandler = new Handler();
        private SearchAdapter adapter;
        public boolean isFavorite;
        private String fromLanguageCode;
        private String toLanguageCode;
        RotateAnimation rotate;

        @InjectView(R.id.translateFrameLayout)
        FrameLayout translateFrameLayout;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Options menu, with its favourites star, is only offered in single-pane layout.
            if (!App.get().isTwoPane()) {
                setHasOptionsMenu(true);
            }
        }

        @Override
        public void onResume() {
            // Adapter is null until onViewCreated has run, so the first resume skips the refresh.
            if (adapter != null) adapter.notifyDataSetChanged();
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Registration here pairs with unregistering in onDestroyView, so events only arrive
            // while the view and adapter exist.
            EventBus.getDefault().register(this);
            return inflater.inflate(R.layout.fragment_search, container, false);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            EventBus.getDefault().unregister(this);
        }

        /**
         * Under EventBus naming, onEvent runs on the posting thread, unlike onEventMainThread
         * below.
         */
        public void onEvent(SearchAdapterReloadEvent event) {
            adapter.notifyDataSetChanged();
        }


        /**
         * when the switch language button is being pressed
         */

        @OnClick(R.id.switchBingLanguageButton)
        public void switchBingLanguageTapped() {

            // One full turn about the button's centre lasting 750 ms, repeated once, so the button
            // spins twice over 1.5 s.
            rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(750);
            rotate.setRepeatCount(1);

            switchLangButton.startAnimation(rotate);

            // Toggles direction, swaps the two language codes, moves asyncText into the view that
            // now holds input, and enlarges whichever view shows the result (25 against 20). It
            // then retranslates the same text the other way.
            if (!isLanguageReversed) {
                isLanguageReversed = true;
                // asyncText is "" from onViewCreated until the first debounced run, so the views
                // are left alone when nothing has been sent yet.
                if (!this.asyncText.equals(""))
                    translatedTextView.setText(this.asyncText);
                ProductListDb pldb = App.get().getProductListDatabase();
                this.toLanguageCode = App.get().getLocalizedString("Bing_Language_Code");
                this.fromLanguageCode = pldb.getValue(App.get().getForeignLang(), "Bing_Language_Code");
                sourceTextView.setTextSize(25);
                translatedTextView.setTextSize(20);
            } else {
                isLanguageReversed = false;
                if (!this.asyncText.equals(""))
                    sourceTextView.setText(this.asyncText);
                ProductListDb pldb = App.get().getProductListDatabase();
                this.fromLanguageCode = App.get().getLocalizedString("Bing_Language_Code");
                this.toLanguageCode = pldb.getValue(App.get().getForeignLang(), "Bing_Language_Code");
                translatedTextView.setTextSize(25);
                sourceTextView.setTextSize(20);
            }
            (new TranslateOperation()).execute("");
        }


        private void hideSoftKeyBoard() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) { // verify if the soft keyboard is open
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            handler = new Handler();
            // Injection must precede every use of the annotated fields below; before it they are
            // null.
            ButterKnife.inject(this, view);

            // Analytics errors are caught so that tracking can never abort view setup.
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("base_lang", App.get().getBaseLang());
                params.put("foreign_lang", App.get().getForeignLang());
                AnalyticsManager.getInstance().trackEvent("Search View", params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Starts asyncText non-null so switchBingLanguageTapped can compare it before any
            // typing.
            this.asyncText = "";
            translatedTextView.setText("");
            sourceTextView.setText("");
            translatedTextView.setTextSize(25);
            sourceTextView.setTextSize(20);

            ProductListDb pldb = App.get().getProductListDatabase();
            // Default direction: from the UI language's code to the foreign language's code,
            // matching isLanguageReversed being false.
            this.fromLanguageCode = App.get().getLocalizedString("Bing_Language_Code");
            this.toLanguageCode = pldb.getValue(App.get().getForeignLang(), "Bing_Language_Code");

            List<Integer> enabledSectionIds = new ArrayList<Integer>();

            String foreignLang = App.get().getForeignLang();
            List<Section> foreignSections = SectionAndTopicDb.getInstance().getSectionsForLang(foreignLang);

            for (Section section : foreignSections) {
                if (App.get().isSectionEnabled(foreignLang, section.getId()) && !enabledSectionIds.contains(section.getId())) {
                    enabledSectionIds.add(section.getId());
                }
            }
            // Builds the list from the same enabled-section filter the activity uses.
            List<Pair<Item, Item>> items = ItemsDb.getInstance().search(foreignLang, App.get().getBaseLang(), enabledSectionIds);
            adapter = new SearchAdapter(items);
            setListAdapter(adapter);

            searchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key translates nothing itself, since the text watcher already
                    // does. Online it only hides the keyboard and consumes the action; offline it
                    // shows a network dialog and returns false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        NetworkUtils nu = NetworkUtils.getInstance(getActivity());
                        if (nu.isOnline()) {
                            Log.e(TAG, "ONLINE");
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                            return true;
                        } else {
                            Log.e(TAG, "OFFLINE");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(App.get().getLocalizedString("NetworkError_NetworkRequired"));
                            builder.setMessage(App.get().getLocalizedString("NetworkError_NetworkEnable"));
                            builder.setCancelable(true);
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert = builder.create();

                            // show it
                            alert.show();
                        }
                    }
                    return false;
                }
            });

            searchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {

                    final String text = s.toString();
                    // Debounce: cancel the pending run, then post a new one 1 s later. Typing "c",
                    // "ca", "cat" within a second sends only "cat", one second after the last key.
                    textNotChangedHandler.removeCallbacksAndMessages(null);

                    // Left-aligned while there is text, centred when empty.
                    if (s.length() != 0) {
                        searchView.setGravity(Gravity.LEFT);
                    } else
                        searchView.setGravity(Gravity.CENTER);

                    // Echo the typed text at once into the input-side view for the current
                    // direction; the translation fills the other view later.
                    if (!isLanguageReversed) {
                        sourceTextView.setText(text);
                    } else {
                        translatedTextView.setText(text);
                    }

                    textNotChangedHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Set on the UI thread right before execute so the background task
                                // reads this exact text.
                                asyncText = text;
                                (new TranslateOperation()).execute("");

                                Log.v("BRX", "TranslateOperation AGAIN: " + asyncText);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 1 * 1000);
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The list filter runs on every change with no delay, unlike translation.
                    adapter.getFilter().filter(s.toString());

                }

            });
            searchView.setHint(App.get().getLocalizedString("MenuTitle_Search"));


            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Hides the keyboard as soon as the user starts dragging the list.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            adapter.setShowFavourites(isFavorite);

            // Reapplies a filter only for existing text of two or more characters; shorter text
            // leaves the list unfiltered here.
            if (searchView.getText() != null && searchView.getText().length() >= 2)
                adapter.getFilter().filter(searchView.getText().toString());


            // Favourites mode hides the search box and translation panel. On tablets the action
            // bar title is left unchanged.
            if (isFavorite) {
                if (!isOnTablet) {
                    ((SearchActivity) getActivity()).updateActionBarTitle(App.get().getLocalizedString("MenuTitle_Favorite_List"));
                }

                searchView.setVisibility(View.GONE);
                translateFrameLayout.setVisibility(View.GONE);
            } else {
                if (!isOnTablet) {
                    ((SearchActivity) getActivity()).updateActionBarTitle(App.get().getLocalizedString("MenuTitle_Search"));
                }
                searchView.setVisibility(View.VISIBLE);
                translateFrameLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.search, menu);
            MenuItem menuItem = menu.findItem(R.id.action_favourites);
            // In search mode the star opens a new SearchActivity in favourites mode. In favourites
            // mode the star is hidden instead.
            if (!isFavorite) {
                if (menuItem != null && menuItem.getActionView() != null) {
                    favStarImageButton = ((ImageButton) menuItem.getActionView().findViewById(R.id.star_ImageButton));
                    if (favStarImageButton != null) {
                        menuItem.expandActionView();
                        favStarImageButton.setImageResource(R.drawable.icon_star_on);
                        favStarImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SearchFragment.this.getActivity(), SearchActivity.class);
                                intent.putExtra("isFavorite", true);
                                startActivity(intent);
                            }
                        });
                    }
                    menuItem.getActionView().setTag(isStarChecked);
                }
            } else ((ImageButton) menuItem.getActionView().findViewById(R.id.star_ImageButton)).setVisibility(View.GONE);
        }

        public void onEventMainThread(final FavouritesSwitchEvent event) {

        }

        /**
         * doInBackground records analytics, builds the client from the configured root URL,
         * requests one translation and leaves the result in translatedText. onPostExecute runs on
         * the UI thread and reads the translatedText and asyncText fields rather than its
         * argument.
         */
        private class TranslateOperation extends AsyncTask<String, Void, String> {


            @Override
            protected String doInBackground(String... params) {

                try {
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("search_text", asyncText);
                    AnalyticsManager.getInstance().trackEvent("Bing Search Start", params2);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Rebuilt on every run, so a change to "translate_root_url" takes effect on
                    // the next request; no request initializer is set.
                    translator = new Translate.Builder(
                            new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                            .setRootUrl(Settings.getInstance().getConfigValue("translate_root_url"))
                            .setApplicationName("Gtranslate Android").build();

                    Log.v("BRX", "fromLanguageCode: " + fromLanguageCode);
                    Log.v("BRX", "toLanguageCode: " + toLanguageCode);
                    Log.v("BRX", "translatedText: " + translatedText);
                    Log.v("BRX", "wantToBeTranslatedText: " + asyncText);

                        Log.v("TranslateOperation", "!isLanguageReversed: " + !isLanguageReversed);

                        try {

                            // Uses the direction fixed when this task was started, so a switch
                            // mid-flight affects only later runs.
                            TranslationsListResponse response =
                                    getListOfParameters(fromLanguageCode, toLanguageCode, asyncText).execute();

                            StringBuffer sb = new StringBuffer();
                            // Keeps the last entry's text; one input string yields one entry, so
                            // "cat" gives that word's single translation.
                            for (TranslationsResource translationsResource : response.getTranslations())
                                translatedText = translationsResource.getTranslatedText();
                            return sb.toString();

                        } catch (IOException e) {
                            // Network errors are logged, and no earlier translation stands for
                            // this text.
                            translatedText = null;
                            Log.e("ERROR", "Got error while trying to translate");
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any non-IO failure is kept in translateException.
                    translateException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Until a translation has succeeded, or after a network error, translatedText is
                // null and the output view shows the localized "no translation" text.
                if (translatedText == null || asyncText == null) {
                    if (!isLanguageReversed)
                        translatedTextView.setText(App.get().getLocalizedString("Bing_No_Translation"));
                    else
                        sourceTextView.setText(App.get().getLocalizedString("Bing_No_Translation"));

                } else {

                    Log.v("BRX", "fromLanguageCode: " + fromLanguageCode);
                    Log.v("BRX", "toLanguageCode: " + toLanguageCode);
                    Log.v("BRX", "translatedText: " + translatedText);
                    Log.v("BRX", "wantToBeTranslatedText: " + asyncText);


                    // Analytics failure is caught so the result is still shown.
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("search_text", asyncText);
                        params.put("result_text", translatedText);
                        params.put("status", "success");
                        params.put("error", "");
                        AnalyticsManager.getInstance().trackEvent("Bing Search Result", params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    // Result goes to the output-side view and the sent text to the input side,
                    // matching the direction described at isLanguageReversed.
                    if (!isLanguageReversed) {
                        translatedTextView.setText(translatedText);
                        sourceTextView.setText(asyncText);
                    } else {
                        sourceTextView.setText(translatedText);
                        translatedTextView.setText(asyncText);
                    }

                }
            }
        }
    }

    /**
     * Displays the image named by the ARGS_PHOTO argument, which must be supplied when the
     * fragment is created.
     */
    public static class PhotoFragment extends Fragment {
        private String photo;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            photo = getArguments().getString(ARGS_PHOTO);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_photo, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.inject(this, view);

            // The enlarged size is derived from the card dimensions. If card_width were 200 px,
            // the image would be 200 × 1.5 = 300 px wide.
            Drawable drawable = ImageUtils.getDrawable(view, photo);
            float scaledDensity = 1.5f;
            int scaledWidth = (int) (view.getContext().getResources().getDimensionPixelSize(R.dimen.card_width) * scaledDensity);
            int scaledHeight = (int) (view.getContext().getResources().getDimensionPixelSize(R.dimen.card_height) * scaledDensity);

            ImageView imageView = new ImageView(view.getContext());
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The layout's root must be a FrameLayout; the image is added centred in it with the
            // enlarged size.
            FrameLayout frame = (FrameLayout) view;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
            layoutParams.gravity = Gravity.CENTER;
            frame.addView(imageView, layoutParams);
        }
    }

    /**
     * Builds a request for one string. The target language is passed positionally, the source is
     * set explicitly and the API key comes from Settings. The request is only sent when the caller
     * calls execute.
     */
    private static Translate.Translations.List getListOfParameters(String fromLanguage, String toLanguage, String textToTranslate) throws IOException {
        Translate.Translations.List list = translator.new Translations().list(
                Collections.singletonList(textToTranslate),
                toLanguage);
        list.setKey(Settings.getInstance().getGoogleAPIID());
        list.setSource(fromLanguage);

        return list;
    }

    /* HELPER METHODS */
    private void updateActionBarTitle(String title) {
        // Replaces the plain title with a centred custom view. setTitle("") keeps the default
        // title empty, and each call inflates a fresh view.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View theView = inflator.inflate(R.layout.item_title, null);
            final TextView titleTextView = (TextView) theView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            actionBar.setCustomView(theView, layoutParams);
        }
    }

    /**
     * Read from the launching intent in onCreate and used by onBackPressed to choose between
     * syncing and tidying notes.
     */
    private boolean isFavorite;
    private List<Pair<Item, Item>> items;

}
