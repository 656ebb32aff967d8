/*
 * Shows the splash layout, fading in three text views and fading and spinning the logo, then opens
 * Courses when the logo animation ends.
 */
package com.example.barrymadej.studentprogresstrackerdatabase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        TextView title = findViewById(R.id.textViewSplashScreenTitle);
        // This single fade Animation object is started on the title and on both text views below.
        Animation animationFade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        title.startAnimation(animationFade);

        ImageView logo = findViewById(R.id.imageViewLogo);
        Animation animationFadeAndSpin = AnimationUtils.loadAnimation(this, R.anim.fade_in_and_spin);
        logo.startAnimation(animationFadeAndSpin);

        TextView splashScreenText = findViewById(R.id.textViewSplashSscreentext);
        splashScreenText.startAnimation(animationFade);

        TextView splashPageInfo = findViewById(R.id.textViewSplashPageInfo);
        splashPageInfo.startAnimation(animationFade);

        // The listener is attached after startAnimation; this still works because the animation
        // only begins timing when the view first draws, after onCreate returns.
        animationFadeAndSpin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(SplashScreen.this, Courses.class);
                SplashScreen.this.startActivity(intent);
                // finish removes the splash screen from the back stack, so pressing Back in
                // Courses does not return here.
                SplashScreen.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
