/*
 * Backs an expandable list with one group per section. Under each group come the section's topic
 * rows, then two extra rows: a balloon-quiz score and the section quiz's progress. getChild
 * returns null for the extra rows, so getChildView tells rows apart by position with
 * isSecondLastChild and isLastChild. Each row reads its open state, scores, progress and award
 * from App, Settings, ItemsDb, QuizProgressManager and ProgressManager each time it is bound, so
 * nothing is cached here.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.app.App;
import biz.elririx.learnplaylanguages.db.ItemsDb;
import biz.elririx.learnplaylanguages.db.QuizProgressManager;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;
import biz.elririx.learnplaylanguages.db.model.Section;
import biz.elririx.learnplaylanguages.db.model.Topic;
import biz.elririx.learnplaylanguages.singleton.ProgressManager;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.utils.ImageUtils;

import java.util.List;

/**
 * Sections with their topics; after the topics each section has a balloon-quiz row and a
 * section-quiz row. Rows show whether a section is open, each topic's award, the best balloon
 * score and the section quiz's progress.
 */
public class SectionExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Read on every call, so changes to this list only show after notifyDataSetChanged.
     */
    private final List<Section> sections;

    public SectionExpandableListAdapter(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    /**
     * With 3 topics there are 5 children, so child 3 is the balloon row and child 4 is the quiz
     * row.
     */
    public boolean isSecondLastChild(int groupPosition, int childPosition) {
        return childPosition == getChildrenCount(groupPosition) - 2;
    }

    public boolean isLastChild(int groupPosition, int childPosition) {
        return childPosition == getChildrenCount(groupPosition) - 1;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds the two extra rows, so a section with no topics still has 2 children.
        return sections.get(groupPosition).getTopics().size() + 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<Topic> topics = sections.get(groupPosition).getTopics();
        // Null for the two extra rows, so callers must check the position before casting to Topic.
        return childPosition < topics.size() ? topics.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return sections.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position, so ids repeat across groups; hasStableIds below reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_section_group, parent, false);
        Section section = sections.get(groupPosition);
        // Depends on the current foreign language, so the same section can be open for one
        // language and locked for another.
        boolean enabled = App.get().isSectionEnabled(App.get().getForeignLang(), section.getId());

        ((TextView) view.findViewById(R.id.text)).setText(section.getText());
        ((TextView) view.findViewById(R.id.text2)).setText(enabled ? "" : App.get().getLocalizedString("Upgrade-Buy"));
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageDrawable(ImageUtils.getDrawable(icon, section.getIcon()));
        // A locked section shows its icon at 40% opacity with the Upgrade-Buy label; an open one
        // clears the label so a recycled view does not keep it.
        icon.setAlpha(enabled ? 1.0f : 0.4f);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_section_child, parent, false);
        Section section = sections.get(groupPosition);
        String lang = App.get().getForeignLang();
        TextView text = (TextView) view.findViewById(R.id.text);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView award = (ImageView) view.findViewById(R.id.image);
        // These resets come first because views are recycled across all three row kinds. Without
        // them, a topic's blinking award or a locked quiz row's faded icon would carry over.
        award.clearAnimation();
        award.setImageDrawable(null);
        icon.setAlpha(1.0f);

        if (isSecondLastChild(groupPosition, childPosition)) {
            icon.setImageResource(R.drawable.balloon_red);
            text.setText(App.get().getLocalizedString("SectionTitle_UserProgress-YourScores"));
            // Shows the balloon score stored for this section and language over ItemsDb's item
            // count for the section, for example "7 / 20".
            text2.setText(Settings.getInstance().getBalloonQuizScore(section, lang) + " / "
                    + ItemsDb.getInstance().getCount(section));
        } else if (isLastChild(groupPosition, childPosition)) {
            // getOrCreate returns a record even before the quiz has ever been opened; while it is
            // locked, the icon is dimmed.
            QuizProgress progress = QuizProgressManager.getInstance().getOrCreate(lang, section);
            icon.setImageResource(R.drawable.icon_section_quiz_progress);
            icon.setAlpha(progress.unlocked ? 1.0f : 0.4f);
            text.setText(App.get().getLocalizedString("SectionQuiz_Text_Quiz"));
            text2.setText(progress.getCompletedCount() + " / " + progress.getTotalCount());
        } else {
            Topic topic = (Topic) getChild(groupPosition, childPosition);
            icon.setImageDrawable(ImageUtils.getDrawable(icon, topic.getImage1()));
            text.setText(topic.getText());
            // Cleared because a recycled view may still hold a score or progress line.
            text2.setText("");
            // A result of 0 leaves the award empty.
            award.setImageResource(getAwardResId(topic.getId()));
            // Only starts the blink; clearAnimation at the top stops it when the view is bound
            // again.
            if (Settings.getInstance().getTopicNeedBlink(topic.getId())) {
                award.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
            }
        }
        return view;
    }

    /**
     * The topic's award: gold, silver or bronze by its play progress, else learner once learned.
     */
    private static int getAwardResId(int topicId) {
        int learnProgress = ProgressManager.getInstance().topicLearnProgress(topicId);
        int playProgress = ProgressManager.getInstance().topicPlayProgress(topicId);
        // Play progress is checked before learn progress. Play 4 gives silver even when learn is
        // 5. Play 1 with learn 2 gives learner, and both below 2 give 0.
        if (playProgress >= 5) {
            return R.drawable.award_gold_64x64;
        } else if (playProgress >= 3) {
            return R.drawable.award_silver_64x64;
        } else if (playProgress >= 2) {
            return R.drawable.award_bronze_64x64;
        } else if (learnProgress >= 2) {
            return R.drawable.award_learner_64x64;
        }
        return 0;
    }
}
