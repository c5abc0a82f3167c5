/*
 * Checks the app's utility classes against Robolectric's application: the favourites table in
 * DatabaseHandler, the sleep timer kept by SharedPref, the time arithmetic in Tools, and the two
 * background fetch tasks. Each fetch test records every onEnd answer in a list and calls waitFor
 * until the list reaches the expected size, so a request is only checked after its callback has
 * run. The second request in a test reuses the same listener, so its answer is the next index in
 * that list.
 */
package com.Calteto.Portugal;

import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.RadioTask;
import com.Calteto.Portugal.utils.SharedPref;
import com.Calteto.Portugal.utils.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppHost {

    @Test
    public void favouritesTableAddsFindsListsAndRemovesById() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.AddtoFavorite(new ItemRadio("7", "Radio 7", "7.png", "http://radio.example/7", "News"));
        // The apostrophe in this name must come back unchanged from getFavRow.
        db.AddtoFavorite(new ItemRadio("8", "Radio 8's", "8.png", "http://radio.example/8", "Pop"));

        assertTrue(db.checkFav("7"));
        assertEquals("Radio 8's", db.getFavRow("8").get(0).getRadio_name());
        assertEquals(2, db.getAllData().size());

        // The assertions expect removal to go by id alone, so an ItemRadio that carries only the
        // id is enough.
        db.RemoveFav(new ItemRadio("7"));
        assertFalse(db.checkFav("7"));
        assertEquals(0, db.getFavRow("7").size());
        // Row 8 is then the only one left, so it sits at index 0.
        assertEquals("8", db.getAllData().get(0).getRadio_id());
    }

    @Test
    public void sleepTimerIsTurnedOffOnlyOnceItsEndHasPassed() {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // The end time is 60000 ms in the future, so the check must leave the timer on.
        sharedPref.setSleepTime(true, System.currentTimeMillis() + 60000, 5);
        sharedPref.setCheckSleepTime();
        assertTrue(sharedPref.getIsSleepTimeOn());

        // The end time is 1 ms in the past, so the same check must now switch the timer off.
        sharedPref.setSleepTime(true, System.currentTimeMillis() - 1, 5);
        sharedPref.setCheckSleepTime();
        assertFalse(sharedPref.getIsSleepTimeOn());
    }

    @Test
    public void timeHelpers() {
        // the sleep dialog writes its minutes as "minutes/60:minutes%60"
        Tools tools = new Tools(RuntimeEnvironment.getApplication());
        // The text is read as hours:minutes. 5 min × 60000 = 300000 ms, and 1 h 30 min = 90 ×
        // 60000 = 5400000 ms.
        assertEquals(300000, tools.convertToMilliSeconds("00:05"));
        assertEquals(5400000, tools.convertToMilliSeconds("01:30"));

        // The text is read as h:mm:ss: 3600000 + 2 × 60000 + 30 × 1000 = 3750000 ms.
        long total = Tools.calculateTime("1:02:30");
        assertEquals(3750000, total);
        // Turning 40 % into a seek position and back again must give 40.
        assertEquals(40, Tools.getProgressPercentage(Tools.getSeekFromPercentage(40, total), total));
        assertEquals("1:02:30", Tools.milliSecondsToTimer(total));
        // With no whole hour the hour field is dropped: 245000 ms is 4 min 5 s, and the seconds
        // are padded to two digits.
        assertEquals("4:05", Tools.milliSecondsToTimer(245000));
    }

    @Test
    public void radioTaskParsesStationsAndGivesAnEmptyListOnFailure() {
        // Answers from both requests collect here in callback order, so the second request's
        // answer is at index 1.
        final List<ArrayList<ItemRadio>> answers = new ArrayList<>();
        RadioTask.RadioListListener listener = new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, ArrayList<ItemRadio> arrayListRadio) {
                answers.add(arrayListRadio);
            }
        };
        new RadioTask(listener).execute("http://api.radio-app.example/pt/services/api.php?get_recent_radio&page=2");
        waitFor("the page", () -> answers.size() == 1);
        assertTrue(answers.get(0).size() > 0);
        assertTrue(answers.get(0).get(0).getRadio_url().startsWith("http://"));

        // A path with no station data must still reach onEnd, with an empty list rather than null.
        new RadioTask(listener).execute("http://api.radio-app.example/pt/nothing-here");
        waitFor("the failure", () -> answers.size() == 2);
        assertTrue(answers.get(1).isEmpty());
    }

    @Test
    public void otherTaskHandsOnTheBodyAndReportsAFailedRequestAsAnError() {
        final List<String> answers = new ArrayList<>();
        OtherTask.RadioListListener listener = new OtherTask.RadioListListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String result) {
                answers.add(result);
            }
        };
        new OtherTask(listener).execute("http://app.example/pt/services/api.php?get_package_name");
        waitFor("the answer", () -> answers.size() == 1);
        assertTrue(answers.get(0).contains("package_name"));

        new OtherTask(listener).execute("http://app.example/pt/acc/no-such-page.php");
        waitFor("the failure", () -> answers.size() == 2);
        // A failed request still calls onEnd, with a result that mentions an error instead of a
        // body.
        assertTrue(answers.get(1).contains("error"));
    }
}
