/*
 * A flash card whose front and back faces are two views, swapped by a half-turn flip animation.
 * The constructor injects the views and fills both faces with the first item's text and image. A
 * tap on either face reaches onClick, which forwards it to the Listener only while no flip is
 * running. rotate(View) then flips away from the tapped face. The isAnimated flag is set when a
 * flip starts and cleared when it ends, and that flag is what blocks clicks in between.
 */
package biz.elririx.learnplaylanguages.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.db.model.Item;
import biz.elririx.learnplaylanguages.utils.ImageUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class Card {

    private static final String TAG = Card.class.getSimpleName();

    @InjectView(R.id.view_card)
    public View view;

    @InjectView(R.id.front)
    View frontView;

    @InjectView(R.id.back)
    View backView;

    @InjectView(R.id.text_front)
    TextView frontTextView;

    @InjectView(R.id.text_back)
    TextView backTextView;

    @InjectView(R.id.image_front)
    ImageView frontImageView;

    @InjectView(R.id.image_back)
    ImageView backImageView;

    /**
     * Total flip time in milliseconds; each half of the turn gets 200.
     */
    private static final int DURATION = 400;

    /**
     * True from the start of a flip until its end callback, and onClick ignores taps while it is
     * set.
     */
    private boolean isAnimated;

    private final Item item1;

    private final Item item2;

    private Listener listener;

    public Card(View view, Item item1) {
        // Single-item cards keep item2 as null.
        this(view, item1, null);
    }

    public Card(View view, Item item1, Item item2) {
        this.item1 = item1;
        this.item2 = item2;

        // Initialize the view
        ButterKnife.inject(this, view);
        // Both faces show item1's text. The back differs only in the bold typeface set below,
        // which is read from the app's assets each time a card is built.
        frontTextView.setText(item1.getText());
        backTextView.setText(item1.getText());
        
        final Typeface font = Typeface.createFromAsset(
                backTextView.getContext().getAssets(), "fonts/Roboto-Bold.ttf"
        );
        backTextView.setTypeface(font);

        Drawable image1 = ImageUtils.getDrawable(view, item1.getPhoto1());
        Drawable image2 = ImageUtils.getDrawable(view, item1.getPhoto2());
        // photo1 wins when both images resolve. If neither resolves, the image views keep whatever
        // the layout gave them.
        if (image1 != null) {
            frontImageView.setImageDrawable(image1);
            backImageView.setImageDrawable(image1);

        } else if (image2 != null) {
            frontImageView.setImageDrawable(image2);
            backImageView.setImageDrawable(image2);
        }
    }

    @OnClick({R.id.front, R.id.back})
    public void onClick(View view) {
        // Taps during a flip, or before any listener is set, are dropped.
        if (!isAnimated() && listener != null) {
            listener.onCardClick(this, view);
        }
    }

    public void rotate(View view) {
        // The id names the tapped face: tapping the front turns the card to its back, and tapping
        // the back turns it to the front. Any other view does nothing.
        switch (view.getId()) {
        case R.id.front:
            rotateBack();
            break;

        case R.id.back:
            rotateFront();
            break;

        default:
            break;
        }
    }

    public void rotateFront() {
        // Direction -1 turns the opposite way from rotateBack, so flipping there and back reads as
        // one card turning over and back again.
        rotate(backView, frontView, DURATION, -1);
    }

    public void rotateBack() {
        rotate(frontView, backView, DURATION, 1);
    }

    /**
     * Rotate view front and back
     *
     * @param hide      View which is visible before rotation
     * @param show      View which has to be shown after rotation
     * @param duration  Rotation duration in milliseconds
     * @param direction Rotation direction: 1 or -1
     */
    private void rotate(final View hide, final View show, int duration, int direction) {
        try {
            AnimatorSet set = new AnimatorSet();
            // The steps play in order. For rotateBack (direction 1, 400 ms), the front turns to
            // -90° in 200 ms and is hidden. The back is then snapped to 90°, shown, and turned to
            // 0° in 200 ms. The faces swap while both are edge-on at 90°.
            set.playSequentially(
                    ObjectAnimator.ofFloat(hide, "rotationY", -direction * 90f).setDuration(
                            duration / 2),
                    ObjectAnimator.ofInt(hide, "visibility", View.GONE).setDuration(0),
                    ObjectAnimator.ofFloat(show, "rotationY", direction * 90f).setDuration(0),
                    ObjectAnimator.ofInt(show, "visibility", View.VISIBLE).setDuration(0),
                    ObjectAnimator.ofFloat(show, "rotationY", 0f).setDuration(duration / 2)
            );
            set.addListener(new AnimatorAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setAnimated(false);
                }
            });
            // Set before start so taps are blocked for the whole flip; the listener added above
            // clears it when the set ends.
            setAnimated(true);
            set.start();

        } catch (Exception e) {
            // Any failure while building or starting the animation is printed and not rethrown.
            e.printStackTrace();
        }
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public synchronized void setAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Item getItem1() {
        return item1;
    }

    public Item getItem2() {
        return item2;
    }

    public interface Listener {
        public void onCardClick(Card card, View view);
    }

    public void onDestroy() {
        // Clears every injected field and the root view reference, so the card's views are no
        // longer reachable through it afterward.
        ButterKnife.reset(this);
        view = null;
    }
}
