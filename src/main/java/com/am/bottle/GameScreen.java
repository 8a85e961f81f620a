/*
 * Runs the game screen: an ad banner, the sector wheel drawn by GameView, a bottle image above it
 * and a hidden challenge caption. Tapping the bottle spins it by a random angle, starting from
 * where the last spin stopped. While it turns, the bottle can't be tapped and the caption is
 * hidden. When the spin ends, GameView highlights the sector the total angle points to, and a
 * random message from ChallengesStorage is shown. The player count comes from the launching
 * intent.
 */
package com.am.bottle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.am.adlib.BannerPreview;
import com.am.bottle.storage.ChallengesStorage;
import com.am.bottle.utils.RandomNumberGenerator;

public class GameScreen extends Activity {
    private static final String TAG = GameScreen.class.getName();

    /**
     * Intent extra key; the value is read back as an Integer, which MainScreen supplies as
     * position + 2.
     */
    public static final String PLAYERS_NUMBER = "playerNumber";

    private FrameLayout gameFrameLayout;
    private GameView gameView;
    private int playersNumber;
    private ImageView bottleImageView;

    private RandomNumberGenerator randomNumberGenerator = new RandomNumberGenerator();
    private TextView challengeTextView;
    /**
     * Total rotation so far, in degrees; each spin starts here, so the bottle turns on from its
     * resting angle instead of snapping back to 0.
     */
    private float fromDegrees = 0;
    private ChallengesStorage challengesStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout rLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        View mView = LayoutInflater.from(getBaseContext()).inflate(R.layout.game_screen, null, false);
        mView.setLayoutParams(mViewParams);
        rLayout.addView(mView);

        setContentView(rLayout);
        /**AD initialization**/

        int appId = 465;


        Display display = getWindowManager().getDefaultDisplay();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        BannerPreview bPreview = BannerPreview.getInstance(); //returns an instance of a BannerPreview

        bPreview.setBannerSettings(appId, rLayout, this, display, rotation);
        bPreview.smallAdPreview(); //makes a small ad preview
        gameFrameLayout = (FrameLayout) findViewById(R.id.game_frame_layout);
        challengesStorage = new ChallengesStorage(this);


        // The intent must carry this extra; GameView falls back to 2 players if the value is
        // outside 2 to 8.
        playersNumber = (Integer) getIntent().getExtras().get(PLAYERS_NUMBER);
        // Children added later to a FrameLayout are drawn on top, so this order puts the wheel at
        // the bottom, the bottle above it and the caption over both.
        initGameView();
        initBottleImageView();
        initChallengeTextView();
    }

    private void initChallengeTextView() {
        challengeTextView = new TextView(GameScreen.this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The caption spans the full width at the bottom, raised 120 px, and stays GONE until the
        // first spin ends.
        layoutParams.bottomMargin = 120;
        challengeTextView.setLayoutParams(layoutParams);
        challengeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.textbackground));
        challengeTextView.setTextSize(30);
        challengeTextView.setTextColor(Color.BLACK);
        challengeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        challengeTextView.setVisibility(View.GONE);
        challengeTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        gameFrameLayout.addView(challengeTextView);
    }

    private void initGameView() {
        gameView = new GameView(this, playersNumber);
        gameFrameLayout.addView(gameView);
    }

    private void initBottleImageView() {
        bottleImageView = new ImageView(this);
        bottleImageView.setImageDrawable((getResources().getDrawable(R.drawable.bottle2)));
        FrameLayout.LayoutParams bottleImageViewLayoutParams = new FrameLayout.LayoutParams(270, 270);
        bottleImageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        bottleImageView.setLayoutParams(bottleImageViewLayoutParams);

        gameFrameLayout.addView(bottleImageView);
        bottleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each spin is at least one and a half turns, and the duration is 700 ms per full
                // turn: 540 degrees gives 540 / 360 * 700 = 1050 ms, and 3600 degrees gives 7000
                // ms.
                final int toDegrees = randomNumberGenerator.getRandomNumberInRange(540, 360 * 10);
                long animationDurationInMillis = (long) (toDegrees / (360.0f) * 700);

                final float newToDegree = (fromDegrees + toDegrees);
                // The pivot is given in pixels at the image's centre, so the bottle spins in
                // place; both angles are cumulative.
                RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, newToDegree,
                        bottleImageView.getWidth() / 2, bottleImageView.getHeight() / 2);
                Log.i(TAG, "Degree:" + newToDegree);

                bottleImageView.setAnimation(rotateAnimation);
                rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimation.setDuration(animationDurationInMillis); // animation duration in milliseconds
                // Fill-after keeps the final rotation once the animation stops, which is why
                // fromDegrees matches the angle the bottle shows.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setFillEnabled(true);

                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // INVISIBLE rather than GONE keeps the caption's space, so nothing shifts
                        // while the bottle spins.
                        challengeTextView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Passes the cumulative angle; GameView reduces it modulo 360 to pick the
                        // sector.
                        gameView.highlightFallingSectorNumber(newToDegree);
                        bottleImageView.setClickable(true);
                        String challengeMessage = challengesStorage.getRandomChallengeMessage();
                        challengeTextView.setText(challengeMessage);
                        challengeTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // This is updated before the animation runs, while the listener uses the captured
                // newToDegree, so it still gets this spin's end angle.
                fromDegrees = newToDegree;
                bottleImageView.startAnimation(rotateAnimation);
                // Taps are blocked until onAnimationEnd turns clicking back on, so a second spin
                // can't start during a running one.
                bottleImageView.setClickable(false);
            }
        });
    }
}
