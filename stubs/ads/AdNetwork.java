// Stand-in for the ad service, which is not rebuilt here: it records which network was
// started and gives a plain placeholder view where a banner would show. No ads are fetched.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AdNetwork {
    public static final ArrayList<String> started = new ArrayList<>();

    public static void init(Context context, String network) {
        started.add(network);
    }

    public static View banner(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        return view;
    }
}
