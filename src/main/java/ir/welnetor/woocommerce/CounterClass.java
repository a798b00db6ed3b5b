package ir.welnetor.woocommerce;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to the end of an offer, writing the hours left (all of them, days included),
 * minutes and seconds into its three views.
 */
public class CounterClass extends CountDownTimer {

    private TextView h, m, s;

    public CounterClass(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setH(TextView h) {
        this.h = h;
    }

    public void setM(TextView m) {
        this.m = m;
    }

    public void setS(TextView s) {
        this.s = s;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        show(seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public void onFinish() {
        show(0, 0, 0);
    }

    private void show(long hours, long minutes, long seconds) {
        if (h != null)
            h.setText(String.format(Locale.ENGLISH, "%02d", hours));
        if (m != null)
            m.setText(String.format(Locale.ENGLISH, "%02d", minutes));
        if (s != null)
            s.setText(String.format(Locale.ENGLISH, "%02d", seconds));
    }
}
