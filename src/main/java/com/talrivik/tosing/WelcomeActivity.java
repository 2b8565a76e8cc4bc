/*
 * Shows a splash image, then after a 300 ms delay opens either the introduction screen or the home
 * screen and finishes itself. The choice is made from the isFirst shared preference, read on the
 * timer's background thread.
 */
package com.talrivik.tosing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    private Timer mTimer = new Timer();
    private MyTask mTimerTask;
    ImageView imageView;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        intiView();

    }

    private void intiView() {

        imageView = (ImageView) findViewById(R.id.activity_welcome_iv);

        imageView.setImageResource(R.mipmap.welcome_update);

    }

    @Override
    protected void onResume() {
        // A TimerTask cannot be scheduled twice, so any pending task is cancelled and a fresh one
        // is scheduled on each resume, which restarts the 300 ms delay.
        if (mTimer != null && mTimerTask != null)
            mTimerTask.cancel();
        mTimerTask = new MyTask();
        mTimer.schedule(mTimerTask, 300);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Cancelling the timer drops any task not yet run, so leaving before the delay ends
            // opens no next screen.
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    class MyTask extends TimerTask {
        @Override
        public void run() {

            // Defaults to true, so a missing preference leads to the introduction screen.
            boolean isFirst = getSharedPreferences("isFirst", Context.MODE_PRIVATE).getBoolean("isFirst", true);


            if (isFirst) {
                Intent intent = new Intent(getApplicationContext(), IntrodutionActivity.class);
                startActivity(intent);
            } else {

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);

            }
            WelcomeActivity.this.finish();
        }
    }
}
