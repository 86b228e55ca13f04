/*
 * Shows the sections for the current base language in an expandable list and turns taps into
 * EventBus events: a group tap either requests an in-app purchase for a disabled section or lets
 * the group expand, and a child tap selects a topic or one of the section's two quizzes. On
 * creation the list view is bound by the injector, setupAdapter loads the sections and attaches
 * this fragment as click listener, and the fragment registers on the bus; onDestroyView
 * unregisters and then unbinds, undoing those steps in reverse. Progress, purchase and language
 * events only refresh the existing adapter, except a UI language change, which rebuilds it from
 * that language's sections. Section quiz clicks are gated by stored progress, may trigger an
 * unlock or a sign-in prompt, and show a lock dialog unless the app is in test mode.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.events.InAppPurchaseDonwloadFinishedEvent;
import biz.elririx.learnplaylanguages.events.InAppPurchaseRequestEvent;
import biz.elririx.learnplaylanguages.events.LanguageChangeEvent;
import biz.elririx.learnplaylanguages.events.ProgressUpdateEvent;
import biz.elririx.learnplaylanguages.events.SectionBalloonQuizSelectedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizProgressUpdated;
import biz.elririx.learnplaylanguages.events.SectionQuizSelectedEvent;
import biz.elririx.learnplaylanguages.events.SectionQuizUnlockedEvent;
import biz.elririx.learnplaylanguages.events.TopicSelectedEvent;
import biz.elririx.learnplaylanguages.events.UILanguageChangeEvent;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.SectionExpandableListAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.droidparts.util.L;

public class SectionListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Package-visible so the generated injector can assign it in onViewCreated; ButterKnife.reset
     * sets it back to null in onDestroyView.
     */
    @InjectView(R.id.list)
    ExpandableListView expandableListView;

    /**
     * Null until setupAdapter first succeeds, which is why updateAdapter checks for null before
     * notifying.
     */
    private SectionExpandableListAdapter adapter;
    /**
     * Section of the most recent group or quiz click; it is reassigned on each click before being
     * read.
     */
    private Section section;
    /**
     * Base language whose sections are listed; taken from App at view creation and replaced by
     * each UILanguageChangeEvent.
     */
    private String uiLang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sections, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setupAdapter, which dereferences expandableListView.
        ButterKnife.inject(this, view);

        uiLang = App.get().getBaseLang();

        setupAdapter(uiLang);

        // Registered last so the event handlers, which touch the adapter and the list, only run
        // once both exist.
        EventBus.getDefault().register(this);
    }

    private void setupAdapter(String uiLang)
    {
        SectionAndTopicDb db = SectionAndTopicDb.getInstance();
        // Sections are loaded per language, so a different uiLang yields a different group list.
        List<Section> sections = db.getSectionsForLang(uiLang);

        // A failure while building or attaching the adapter is only logged; the previous adapter,
        // or null, stays in the field.
        try {

            adapter = new SectionExpandableListAdapter(getActivity(), sections);

            expandableListView.setAdapter(adapter);
        } catch (Exception e) {

            L.e(e);
        }
        // The listeners are attached outside the try block, so clicks are routed here even if the
        // adapter could not be built.
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setGroupIndicator(null); // we don't use the drop down arrow
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering before the reset keeps event handlers from reaching the list after its
        // field is nulled.
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The last two child rows of a group are quiz entries: the second-last leads to the
        // section balloon quiz and the last to the section quiz; every other child is a topic.
        if(adapter.isSecondLastChild(groupPosition, childPosition)
                || adapter.isLastChild(groupPosition, childPosition))
        {
            section = (Section)adapter.getGroup(groupPosition);

            //check to see if the user has unlocked the section quiz, if not (but they have
            //unlocked the last quiz), then unlock the section quiz
            App app = App.get();
            QuizProgressManager quizProgressManager = QuizProgressManager.getInstance();

            ProgressManager progressManager = ProgressManager.getInstance();

            //get user progress in this section, foreign language
            QuizProgress progress = quizProgressManager.getOrCreate(app.getForeignLang(),
                    section);

            //is the last quiz for this section completed?
            boolean sectionQuizUnlocked = progressManager.isSectionQuizUnlocked(app.getForeignLang(),
                    section);

            //is the section quiz unlocked?
            if(!progress.unlocked && sectionQuizUnlocked)
            {
                // A signed-out user is asked to sign in; OK clears the "login" setting, opens
                // StartActivity and finishes the current activity.
                if(ParseUser.getCurrentUser() == null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(App.get().getLocalizedString("Need_To_Sign_In"))
                            .setPositiveButton(App.get().getLocalizedString("ButtonText_OK"),
                                    new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Settings.getInstance().setBool("login", false);

                                Intent intent = new Intent(SectionListFragment.this.getActivity(),
                                        StartActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                    });
                    builder.create().show();
                }
                else
                {
                    // Signed-in users get the section quiz unlocked for the foreign language, with
                    // the activity passed as context.
                    quizProgressManager.unlock(app.getForeignLang(),
                            section, getActivity());
                }
            }

            //the user has not unlocked this section quiz and is not in test mode
            if(!progress.unlocked && !Settings.isInTestMode()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(App.get().getLocalizedString("SectionQuiz_Message_Lock"))
                        .setMessage(App.get().getLocalizedString("SectionQuiz_Message_ToUnlockSectionQuiz"))
                        .setPositiveButton(App.get().getLocalizedString("ButtonText_OK"),
                                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if(adapter.isSecondLastChild(groupPosition, childPosition))
            {
                EventBus.getDefault().post(new SectionBalloonQuizSelectedEvent(section));
            }
            else
            {
                EventBus.getDefault().post(new SectionQuizSelectedEvent(section));
            }
        }
        else
        {
            // Any other child position is a topic row, so the adapter's child is cast to Topic.
            Topic topic = ((Topic)adapter.getChild(groupPosition, childPosition));
            EventBus.getDefault().post(new TopicSelectedEvent(topic));
        }
        // Returning true marks every child click as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true consumes the click so the group neither expands nor collapses; returning
        // false lets the list toggle it.
        section = (Section) adapter.getGroup(groupPosition);

        boolean isClicked = true;

        // A section is enabled per foreign language; for a disabled one the tap posts
        // InAppPurchaseRequestEvent with its id and the group stays closed.
        boolean isEnabled = App.get().isSectionEnabled(App.get().getForeignLang(), section.getId());

        if(section != null)
        {
            if(!isEnabled)
            {
                EventBus.getDefault().post(new InAppPurchaseRequestEvent(section.getId()));
                isClicked = true;
            }else
            {
                isClicked = false;
            }
        }else
        {
            isClicked = false;
        }

        return isClicked;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress may have changed while the fragment was in the background, so the rows are
        // redrawn on every resume.
        updateAdapter();
    }

    /**
     * onEventMainThread handlers are delivered on the main thread whatever thread posted, which is
     * where adapter notifications have to happen.
     */
    public void onEventMainThread(ProgressUpdateEvent event)
    {
        updateAdapter();
    }

    public void onEventMainThread(LanguageChangeEvent event)
    {
        // Expanded groups are collapsed first so no group stays open after the foreign language
        // changes.
        collapseListView();
        updateAdapter();
    }

    public void onEventMainThread(SectionQuizUnlockedEvent event)
    {
        updateAdapter();
    }

    public void onEventMainThread(InAppPurchaseDonwloadFinishedEvent event)
    {
        updateAdapter();
    }

    public void onEventMainThread(SectionQuizProgressUpdated event)
    {
        updateAdapter();
    }

    public void onEventMainThread(UILanguageChangeEvent event)
    {
        // The new UI language comes from the event's getLang. The adapter is rebuilt rather
        // than notified because the sections are loaded per language.
        uiLang = event.getLang();

        setupAdapter(uiLang);
    }

    private void collapseListView()
    {
        // Iterates over the adapter's group count, so it relies on adapter having been built.
        for(int i = 0; i < adapter.getGroupCount(); i++) {
            if(expandableListView.isGroupExpanded(i)) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    private void updateAdapter()
    {
        // Skips the refresh when no adapter exists yet, e.g. when setupAdapter failed.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
