/*
 * Checks that game events fan out to the Facebook and Google analytics sinks by reading what each
 * one logs through Robolectric's ShadowLog. Ordinary events are only echoed to the QWLog tag,
 * while a PaySucced event becomes a Recharge event in both sinks, with its cent amount turned into
 * currency units.
 */
package com.dorratro.log;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alralix.fishbase.QWLog;
import com.dorratro.log.qw.ThirdLogApi;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest {

    /**
     * Gathers every message ShadowLog recorded under the tag, in order.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void uploadUserInfoReachesBothSinksCustomEventAndSendsNothing() throws Exception {
        SDKGumptech game = startGame();
        // showLog must be on, or the QWLog lines checked below are not written.
        QWLog.showLog = true;
        game.UploadUserInfo("{\"level\":3}");
        String event = "UploadUserInfo\t{\"level\":3}";
        List<String> log = log(QWLog.TAG);
        // The last five QWLog lines are: the event, then each sink's name followed by the same
        // event.
        assertEquals(asList(event, "FacebookAnalyticsLog", event, "GoogleAnalyticsLog", event),
                log.subList(log.size() - 5, log.size()));
        assertEquals(asList(), log(AppEventsLogger.TAG));
        assertEquals(asList(), log(Tracker.TAG));
    }

    @Test
    public void paySuccessSendsRechargeToBothSinks() throws Exception {
        startGame();
        // AMOUNT "1999" is in cents: Facebook logs it as value 19.99 and the Tracker event as a
        // whole-unit value of 19.
        ThirdLogApi.GetInstance().WriteEvent("PaySucced", "{\"ITEM_NAME\":\"gold\",\"AMOUNT\":\"1999\"}");
        String facebook = log(AppEventsLogger.TAG).get(0);
        assertTrue(facebook, facebook.matches("com.happy.fisher Recharge value=\\S+ itemName=gold"));
        // The value is compared as a number so that its text format does not matter.
        assertEquals(19.99, Double.parseDouble(facebook.replaceAll(".*value=(\\S+).*", "$1")), 1e-5);
        assertEquals(asList("UA-00000000-0 {type=event, category=Action, action=Recharge, label=gold, value=19}"),
                log(Tracker.TAG));
    }

    @Test
    public void anAmountThatIsNotIntegerTextReachesTheCallerAndSendsNothing() throws Exception {
        startGame();
        // "19.99" is not integer text, so the parse throws to the caller and neither sink logs
        // anything.
        assertThrows(NumberFormatException.class, () -> ThirdLogApi.GetInstance()
                .WriteEvent("PaySucced", "{\"ITEM_NAME\":\"gold\",\"AMOUNT\":\"19.99\"}"));
        assertEquals(asList(), log(AppEventsLogger.TAG));
        assertEquals(asList(), log(Tracker.TAG));
    }
}
