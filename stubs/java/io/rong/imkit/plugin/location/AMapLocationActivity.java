// Stands in for the IM SDK's io.rong.imkit.plugin.location.AMapLocationActivity (location picking on a map),
// written from the app's callers. A map renderer is not rebuilt: this plain screen says so and closes on tap.
package io.rong.imkit.plugin.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AMapLocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("地图不可用");
        // finish() is called without setResult, so an activity that started this screen for a
        // result gets RESULT_CANCELED and no data, and no location is ever picked.
        text.setOnClickListener(v -> finish());
        setContentView(text);
    }
}
