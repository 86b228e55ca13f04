/*
 * Progress screen for the language being learned. UserProgressFragment labels its views with
 * localized strings, then showProgress fills in the award counts, the learn and play counts with
 * their percentages, and a best-times list over every topic. The reset button asks first; on
 * confirmation it clears ProgressManager and the quiz progress of the foreign language, then runs
 * showProgress again on the same view, so the new values show without the screen being built
 * again.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.Award;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.ui.BestTimesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's progress in the language being learned: awards, word competency, best times, and
 * resetting it all.
 */
public class UserProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocalizedTitle("MenuTitle_UserProgress");
        setContentFragment(new UserProgressFragment(), savedInstanceState);
    }

    public static class UserProgressFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_user_progress, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            App app = App.get();
            ((TextView) view.findViewById(R.id.title)).setText(app.getLocalizedString("SectionTitle_UserProgress-YourScores"));
            ((TextView) view.findViewById(R.id.text1)).setText(app.getLocalizedString("CellTitle_UserProgress-WordCompetency"));
            ((TextView) view.findViewById(R.id.text2)).setText(app.getLocalizedString("CellTitle_UserProgress-BestTimes"));
            TextView resetView = (TextView) view.findViewById(R.id.button_reset);
            resetView.setText(app.getLocalizedString("CellTitle_UserProgress-ResetStatistics"));
            resetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReset();
                }
            });
            showProgress(view);
        }

        private void showProgress(View view) {
            App app = App.get();
            String lang = app.getForeignLang();
            ProgressManager progressManager = ProgressManager.getInstance();
            SectionAndTopicDb sectionAndTopicDb = SectionAndTopicDb.getInstance();

            // Awards are counted per award type for lang; each count is turned into text by string
            // concatenation.
            Map<Award, Integer> awards = progressManager.getAwards(lang);
            ((TextView) view.findViewById(R.id.text_gold)).setText("" + awards.get(Award.GOLD));
            ((TextView) view.findViewById(R.id.text_silver)).setText("" + awards.get(Award.SILVER));
            ((TextView) view.findViewById(R.id.text_bronze)).setText("" + awards.get(Award.BRONZE));
            ((TextView) view.findViewById(R.id.text_learner)).setText("" + awards.get(Award.LEANER));

            ((TextView) view.findViewById(R.id.text_learn)).setText(progressManager.learnedPhraseCount()
                    + " (" + sectionAndTopicDb.getLearnProgress(lang) + "%)");
            ((TextView) view.findViewById(R.id.text_play)).setText(progressManager.playedLevelsCount()
                    + " (" + sectionAndTopicDb.getPlayProgress(lang) + "%)");

            // One row per topic, paired with the text of its section; sections come from
            // SectionAndTopicDb for the base language rather than lang, in the order it returns
            // them. Above this, learnedPhraseCount and playedLevelsCount take no language while
            // both percentages are for lang, so 120 phrases at 35 shows "120 (35%)".
            List<Pair<Topic, String>> bestTimes = new ArrayList<>();
            for (Section section : sectionAndTopicDb.getSectionsForLang(app.getBaseLang())) {
                for (Topic topic : section.getTopics()) {
                    bestTimes.add(new Pair<>(topic, section.getText()));
                }
            }
            ((ListView) view.findViewById(R.id.list)).setAdapter(new BestTimesAdapter(bestTimes));
        }

        private void confirmReset() {
            final App app = App.get();
            // Cancel has no listener, so it only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage(app.getLocalizedString("ConfirmMessage_UserProgress-Reset"))
                    .setPositiveButton(app.getLocalizedString("ButtonTitle_UserProgress-Reset"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ProgressManager.reset takes no language, while the quiz reset covers
                            // only the current foreign language; getView is the view onViewCreated
                            // filled.
                            ProgressManager.getInstance().reset();
                            QuizProgressManager.getInstance().reset(app.getForeignLang());
                            showProgress(getView());
                        }
                    })
                    .setNegativeButton(app.getLocalizedString("ButtonText_Cancel"), null)
                    .show();
        }
    }
}
