/*
 * Exercises XListView's two triggers, a footer click for load-more and a pull-down drag for
 * refresh, by counting listener calls. setUp gives each test a fresh list with a two-row adapter
 * and a listener that increments refreshes or loads. Each trigger fires once and then stays
 * blocked until stopLoadMore or stopRefresh is called. Load-more does nothing until
 * setPullLoadEnable(true).
 */
package welnonor.com.gktapp.customui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /**
     * Sends down, move and up events at x 0 with event times 0, 10 and 20 ms, so the list sees a
     * single gesture from fromY to toY.
     */
    private void drag(float fromY, float toY) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, fromY, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, toY, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, toY, 0));
    }

    @Test
    public void footerLoadsMoreOnlyWhenEnabledAndOncePerLoad() {
        list.getmFooterView().performClick();
        // Load-more is off by default, so the footer click is ignored.
        assertEquals(0, loads);

        list.setPullLoadEnable(true);
        list.getmFooterView().performClick();
        // The second click lands while the first load is still running and must not fire again.
        list.getmFooterView().performClick();
        assertEquals(1, loads);

        // Ends the running load so the next footer click can start another one.
        list.stopLoadMore();
        list.getmFooterView().performClick();
        assertEquals(2, loads);
    }

    @Test
    public void pullingDownFarEnoughRefreshesOnceUntilStopped() {
        drag(0, 20);
        // A 20-pixel pull stays below the refresh distance, so nothing fires.
        assertEquals(0, refreshes);

        drag(0, 2000);
        // A second far pull during the running refresh is ignored, which keeps the count at 1.
        drag(0, 2000);
        assertEquals(1, refreshes);

        list.stopRefresh();
        drag(0, 2000);
        assertEquals(2, refreshes);

        list.stopRefresh();
        list.setPullRefreshEnable(false);
        // stopRefresh was called first, so the only thing that can block this far drag is the
        // disabled flag; the count stays at 2.
        drag(0, 2000);
        assertEquals(2, refreshes);
    }
}
