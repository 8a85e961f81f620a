/*
 * Shows the start screen: an ad banner and a grid of player-count buttons. Tapping a button opens
 * GameScreen with the chosen count. Each time the screen is created, it checks the challenge
 * storage and fills it only when the storage yields no message.
 */
package com.am.bottle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.am.adlib.BannerPreview;
import com.am.bottle.storage.ChallengesStorage;
import com.am.bottle.storage.ChallengesStoragePopulator;

public class MainScreen extends Activity {
    private static final String TAG = MainScreen.class.getName();
    private GridView buttonsGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike GameScreen, the flags are set before the title is removed; both still come before
        // setContentView, which requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        RelativeLayout rLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        View mView = LayoutInflater.from(getBaseContext()).inflate(R.layout.main_screen, null, false);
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

        initButtonsGridView();
        populateChallengesDatabaseIfEmpty();
    }

    private void initButtonsGridView() {
        buttonsGridView = (GridView) findViewById(R.id.buttons_grid_view);
        buttonsGridView.setAdapter(new ButtonsAdapter(this));
        buttonsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent playGameIntent = new Intent(MainScreen.this, GameScreen.class);
                // Position 0 is the button labelled 2, so adding 2 turns the position into a
                // player count from 2 to 7.
                playGameIntent.putExtra(GameScreen.PLAYERS_NUMBER, position + 2);

                startActivity(playGameIntent);
            }
        });

    }

    private void populateChallengesDatabaseIfEmpty() {
        try {
            ChallengesStorage challengesStorage = new ChallengesStorage(MainScreen.this);
            // A null random message is taken to mean the store is empty, and only then are the
            // challenges written.
            if (challengesStorage.getRandomChallengeMessage() == null) {
                Log.i(TAG, "populate challenges db");
                ChallengesStoragePopulator storagePopulator = new ChallengesStoragePopulator(MainScreen.this);
                storagePopulator.populate();
            }
            Log.i(TAG, "Challenges db is not empty");
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so creating the activity stops instead of going
            // on without challenges.
            throw new RuntimeException("Populate db", e);
        }
    }
}
