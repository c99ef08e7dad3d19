/*
 * Checks that JsonUtils.sortJsonList orders JSON rows by a numeric field ascending and puts rows
 * lacking that field after all the others.
 */
package welnonor.com.gktapp.caiji.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /** The nearby-events list is shown nearest first; rows without a position go last. */
    @Test
    public void sortsByDistanceNearestFirst() throws Exception {
        // The input is out of order on purpose, with the row missing "distance" in the middle.
        // Passing therefore needs both the numeric comparison (35.0 before 1200.5) and the rule
        // for the missing value.
        List<JSONObject> rows = Arrays.asList(
                new JSONObject("{\"id\":\"far\",\"distance\":1200.5}"),
                new JSONObject("{\"id\":\"none\"}"),
                new JSONObject("{\"id\":\"near\",\"distance\":35.0}"));
        List<JSONObject> sorted = JsonUtils.sortJsonList(rows, "distance");
        assertEquals("near", sorted.get(0).getString("id"));
        assertEquals("far", sorted.get(1).getString("id"));
        assertEquals("none", sorted.get(2).getString("id"));
    }
}
