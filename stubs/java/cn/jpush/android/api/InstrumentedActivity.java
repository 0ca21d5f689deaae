// Stand-in for the JPush SDK's activity base class: a plain Activity (there is no push
// service to report the activity's life cycle to).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
