/*
 * Shows the user guide of the UI language as one text. onCreate sets the localized title and
 * passes InfoFragment to setContentFragment, which adds the fragment only on a fresh start, so a
 * recreated screen keeps the restored one. The fragment then reads the guide's strings from
 * UserGuideDb for App's base language and joins them with HTML tags into a single string for the
 * text view.
 */
package biz.elririx.learnplaylanguages.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.UserGuideDb;

import java.util.Map;

/**
 * Information: the user guide in the UI language.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocalizedTitle("MenuTitle_Info");
        setContentFragment(new InfoFragment(), savedInstanceState);
    }

    public static class InfoFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_info, container, false);
        }

        /**
         * The guide's title, then each page that has a title or a text, in page order.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Map<String, String> guide = UserGuideDb.getInstance().getUserGuidesForLang(App.get().getBaseLang());
            StringBuilder html = new StringBuilder("<h2>" + guide.get("user_guide_main_title") + "</h2>");
            // Page keys are zero-padded, so page 3 reads "user_guide_page03_title" and
            // "user_guide_page03_text"; no page after 16 is ever read.
            for (int page = 1; page <= 16; page++) {
                String title = guide.get(String.format("user_guide_page%02d_title", page));
                String text = guide.get(String.format("user_guide_page%02d_text", page));
                // A page is left out when it has no title entry, or when its title and text are
                // both empty strings.
                if (title != null && !(title.isEmpty() && text.isEmpty())) {
                    html.append("<p><b>").append(title).append("</b><br/>").append(text).append("</p>");
                }
            }
            ((TextView) view.findViewById(R.id.text)).setText(html.toString());
        }
    }
}
