package info.syviren.stickermaker.activities;

import android.app.Activity;
import android.os.Bundle;

import info.syviren.stickermaker.starsrating.RatingDialog;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rating asked after 3 days and 5 runs; 4 stars or more go to the store
        new RatingDialog().showIfMeetsConditions(this, getFragmentManager(), 3, 5, 4);
    }

    @Override
    public void onBackPressed() {
        LoadingActivity.interstitial.show(this);
        super.onBackPressed();
    }
}
