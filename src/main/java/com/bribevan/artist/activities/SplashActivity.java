/*
 * Plays an intro animation and then sends the user to a login or home screen. onCreate starts
 * three animations together: the bottom icon spins, one text image slides in from the left and
 * another from the right. When the right-hand slide ends, the center icon appears and bounces, and
 * when the bounce ends the tag line fades in and splashTread starts. That thread waits two
 * seconds, then on the UI thread opens LoginActivity when the stored user ID is empty and
 * HomeActivity otherwise, and finishes the splash.
 */
package com.bribevan.artist.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevan.artist.R;
import com.bribevan.artist.others.GetApiToken;
import com.bribevan.artist.utils.MyBounceInterpolator;
import com.bribevan.artist.utils.UserPrefData;

public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned at the end of onCreate and started only from the bounce end callback, which runs on
     * a later frame after onCreate has returned, so it is set by then.
     */
    Thread splashTread;
    ImageView imgPlayCenterIcon,imgPlayIconBottom,imgPlayText,imgGlamText;
    TextView txtTagLine;

    /**
     * Direction keys accepted by applyTranslateAnimation, compared with equals.
     */
    final String TRANSLATE_FROM_LEFT = "left";
    final String TRANSLATE_FROM_RIGHT = "right";
    int fromDegrees = 0;

    public Animator applyFadeAnimation(View view) {
        // The XML animator defines the fade, its duration is then overridden to 1000 ms, and the
        // returned Animator is already running.
        Animator fadeAnimator = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.fade_in);
        fadeAnimator.setTarget(view);
        fadeAnimator.setDuration(1000);
        fadeAnimator.start();
        return fadeAnimator;
    }

    public  Animation applyBounceAnimation(AppCompatActivity appCompatActivity,View view) {
        // load the animation
        final Animation myAnim = AnimationUtils.loadAnimation(appCompatActivity,
                R.anim.bounce);

// Use bounce interpolator with amplitude 0.2 and frequency 20
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        // Replaces any interpolator set in the bounce XML, so the curve comes from
        // MyBounceInterpolator.
        myAnim.setInterpolator(interpolator);

        view.startAnimation(myAnim);
        return myAnim;
    }

    public  void applyRotateAnimation(View view){
        final Animation myAnim = AnimationUtils.loadAnimation(SplashActivity.this,R.anim.rotate);
        view.startAnimation(myAnim);
        // Fill-after keeps the view at its final rotation instead of snapping back when the
        // animation ends.
        myAnim.setFillAfter(true);
    }

    /**
     * direction must be TRANSLATE_FROM_LEFT or TRANSLATE_FROM_RIGHT; any other value leaves myAnim
     * null and the next call fails.
     */
    public Animation applyTranslateAnimation(View view,String direction){
        Animation myAnim=null;
        if(direction.equals(TRANSLATE_FROM_LEFT)) {
            myAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.translate_from_left);

        }else if(direction.equals(TRANSLATE_FROM_RIGHT)){
            myAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.translate_from_right);
        }
        view.startAnimation(myAnim);
        myAnim.setFillAfter(true);
        // The caller can attach a listener to this returned animation, as onCreate does to chain
        // the bounce.
        return myAnim;
    }

    public void init(){
        imgPlayIconBottom=(ImageView)findViewById(R.id.imgPlayIconBottom);
        imgGlamText=(ImageView)findViewById(R.id.imgGlamText);
        imgPlayCenterIcon=(ImageView)findViewById(R.id.imgPlayCenterIcon);
        imgPlayText=(ImageView)findViewById(R.id.imgPlayText);
        txtTagLine=(TextView)findViewById(R.id.txtTagLine);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);
        // init has to follow setContentView, since findViewById searches that layout, and precede
        // the animations below, which use its fields.
        init();
        GetApiToken.getApiToken(this);

        // These three animations start together, and only the right-hand slide has a listener, so
        // it alone drives the next step.
        spin(imgPlayIconBottom);
        applyTranslateAnimation(imgPlayText,TRANSLATE_FROM_LEFT);
        applyTranslateAnimation(imgGlamText,TRANSLATE_FROM_RIGHT).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Made visible right before its bounce starts.
                imgPlayCenterIcon.setVisibility(View.VISIBLE);
                applyBounceAnimation(SplashActivity.this, imgPlayCenterIcon).setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        applyFadeAnimation(txtTagLine);
                        // Starting the thread here makes the two-second wait count from the end of
                        // the bounce, not from launch.
                        splashTread.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, here the thread
                    // itself, and returns after 2000 ms unless notified or interrupted.
                    synchronized(this){
                        // Wait given period of time
                        wait(2000);
                    }

                    // Navigation has to happen on the UI thread, so the step after the wait is
                    // posted there.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            // A splash the user has already left with Back opens nothing.
                            if (isFinishing())
                                return;
                            //check user is logged in or not.
                            UserPrefData prefData=new UserPrefData(SplashActivity.this);
                            String userId=prefData.getUserId();
                            Log.d("userId:",userId);

                            Intent i = null;
                            // An empty stored user ID means no user is logged in, so login is
                            // shown, and any other ID goes straight to home.
                            if(userId.equals("")) {
                                i = new Intent(getApplicationContext(), LoginActivity.class);
                            }else{
                                i = new Intent(getApplicationContext(), HomeActivity.class);
                            }
                            startActivity(i);
                            // Finishing removes the splash from the back stack, so Back from the
                            // next screen does not return here.
                            finish();

                        }
                    });
                }
                catch(InterruptedException ex){

                }
            }
        };
    }

    /**
     * Rotates from fromDegrees (0) to 10000 degrees over 24 seconds about a pivot at 50% width and
     * 60% height of the view, about 417 degrees per second.
     */
    public void spin(View target) {
        // Configure animation parameters
        RotateAnimation ranim = new RotateAnimation(fromDegrees, 10000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, (float) 0.6);
        ranim.setDuration(1000 * 24L);
        ranim.setFillAfter(true);

        target.startAnimation(ranim);
    }

}
