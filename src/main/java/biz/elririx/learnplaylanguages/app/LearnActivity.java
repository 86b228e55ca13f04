package biz.elririx.learnplaylanguages.app;

import android.content.Intent;
import android.os.Bundle;

import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.SectionAndTopicDb;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;

/**
 * Learning a topic on a phone: hosts LearnFragment for the "topic" extra and takes the results of
 * the game (request 2) and the topic quiz (request 3) that its play dialog starts.
 */
public class LearnActivity extends BaseActivity {

    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (Topic) getIntent().getSerializableExtra("topic");
        setTitle(topic.getText());

        Bundle arguments = new Bundle();
        arguments.putSerializable("topic", topic);
        LearnFragment fragment = new LearnFragment();
        fragment.setArguments(arguments);
        setContentFragment(fragment, savedInstanceState);
    }

    /**
     * After a game or a topic quiz the play dialog shows again; a won topic quiz may open the
     * section quiz.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra("completed", false)) {
            return;
        }
        PlayDialogFragment.show(topic, getFragmentManager());

        if (requestCode == 3) {
            String lang = App.get().getForeignLang();
            Section section = SectionAndTopicDb.getInstance().getSection(lang, topic.getSectionId());
            QuizProgress progress = QuizProgressManager.getInstance().getOrCreate(lang, section);
            if (!progress.unlocked && ProgressManager.getInstance().isSectionQuizUnlocked(lang, section)) {
                QuizProgressManager.getInstance().unlock(lang, section, this);
            }
        }
    }
}
