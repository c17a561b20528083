/*
 * Shows the CPU and battery temperatures and runs a counter animation whose size depends on how
 * long ago the last run finished. onCreate picks targetCount from the time stored in prefs and
 * binds oclBtnstart. That click posts problemplus, which counts up to targetCount and then binds
 * oclBtnOk. That click posts problemminus, which counts down to zero, marks the button successful
 * and saves the activity's creation time. All steps share handler, problemCounter, targetCount and
 * currentTime, so the two runnables only work in that order.
 */
package com.dorvevex.systembooster;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marozzi.roundbutton.RoundButton;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Both runnables parse this text with Integer.parseInt, so it must always hold a plain
     * integer.
     */
    TickerView problemCounter;
    ProgressBar progressBar;
    TextView cputext,batterytext,statusText;
    ImageView statusImage;
    RoundButton boostButton;
    Date currentTime;
    Handler handler;
    /**
     * Static because the static temperature helpers use it, so onCreate must assign it before
     * either helper runs.
     */
    static DecimalFormat decimalFormat;
    /**
     * Set once in onCreate to 3..52 or 1..2, depending on the time since the last stored run.
     */
    int targetCount;
    SharedPreferences prefs;

    Runnable problemplus = new Runnable() {
        @Override
        public void run() {
            int currentProblem = Integer.parseInt(problemCounter.getText());
            problemCounter.setText(String.valueOf(currentProblem+ 1));
            // The counter stops exactly at the target: with target 3 from 0, the chain posts after
            // showing 1 and 2, and after showing 3 the check 3 < 3 fails. Each step waits 50 to
            // 299 ms.
            if(currentProblem+1 < targetCount)
                handler.postDelayed(problemplus,new Random().nextInt(250)+50);
            else
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        statusImage.setVisibility(View.VISIBLE);
                        boostButton.setOnClickListener(oclBtnOk);
                    }
                },3000);
        }
    };

    Runnable problemminus = new Runnable() {
        @Override
        public void run() {
            int currentProblem = Integer.parseInt(problemCounter.getText());
            problemCounter.setText(String.valueOf(currentProblem- 1));
            // Stops when the counter reaches 0: showing 0 from 1 makes 1 > 1 false. Each step
            // waits 100 to 899 ms.
            if(currentProblem > 1)
                handler.postDelayed(problemminus,new Random().nextInt(800)+100);
            else
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boostButton.setResultState(RoundButton.ResultState.SUCCESS);
                        // Saves the time captured in onCreate, not the moment of finishing, under
                        // the key that onCreate later reads back.
                        prefs.edit().putLong("data", currentTime.getTime()).commit();
                    }
                },10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        decimalFormat = new DecimalFormat("#.0");
        // Captured once and used both for the elapsed-time check and as the value saved after the
        // countdown.
        currentTime = Calendar.getInstance().getTime();
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);

        boostButton = findViewById(R.id.bt);
        statusText = findViewById(R.id.textView2);
        statusImage = findViewById(R.id.imageView2);
        cputext = findViewById(R.id.textView3_2);
        batterytext = findViewById(R.id.textView4_2);
        problemCounter = findViewById(R.id.textView5_2);
        problemCounter.setCharacterLists(TickerUtils.provideNumberList());
        progressBar = findViewById(R.id.progressBar);
        cputext.setText(cpuTemperature());
        batterytext.setText(batteryTemperature(this));
        handler = new Handler();
        // A missing entry reads as 0, so on first launch the elapsed time is huge and the large
        // range is chosen.
        long lastData = prefs.getLong("data", 0);
        // more than two hours since the last boost: show many problems, otherwise only one or two
        if((currentTime.getTime() - lastData) / DateUtils.HOUR_IN_MILLIS >= 2 )
            targetCount = new Random().nextInt(50) + 3;
        else
            targetCount = new Random().nextInt(2)+1;

        boostButton.setOnClickListener(oclBtnstart);
    }

    View.OnClickListener oclBtnOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            statusText.setVisibility(View.INVISIBLE);
            statusImage.setVisibility(View.INVISIBLE);
            // Clearing the listener keeps a second click from starting another problemminus chain
            // alongside this one.
            boostButton.setOnClickListener(null);
            boostButton.startAnimation();
            handler.post(problemminus);
        }
    };

    View.OnClickListener oclBtnstart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            statusText.setVisibility(View.INVISIBLE);
            statusText.setText("BOOST");
            statusImage.setVisibility(View.INVISIBLE);
            statusImage.setImageResource(R.drawable.rocket);
            progressBar.setVisibility(View.VISIBLE);
            boostButton.setOnClickListener(null);
            handler.post(problemplus);
        }
    };

    public static String cpuTemperature() {
        String line;
        try {
            Process process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            // Waits for cat to exit before reading its single output line.
            process.waitFor();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = reader.readLine();
            reader.close();
            process.destroy();
            if (line != null) {
                float temp = Float.parseFloat(line);
                // The zone reports millidegrees: "42500" becomes 42.5 and formats as "42.5 °C".
                // With the "#.0" pattern, the 0.0 fallback prints ".0 °C".
                return decimalFormat.format(temp / 1000) + " °C";
            } else {
                return decimalFormat.format(0.0) + " °C";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return decimalFormat.format(0.0) + " °C";
        }
    }

    public static String batteryTemperature(Context context) {
        // Registering a null receiver just returns the last sticky battery broadcast. Its reading
        // of 315 becomes 31.5 °C.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // the battery reports tenths of a degree
        float batt = intent.getIntExtra("temperature", 0) / 10f;
        return decimalFormat.format(batt) + " °C";
    }
}
