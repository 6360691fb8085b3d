/*
 * Checks the message list screen against messages added to Cloud for a signed-up user: pages of
 * thirty newest first, pull up for the next page, pull down for page one again, quotes and braces
 * kept, and the cached list shown offline. homeWithMessages must run first; it opens Home and
 * waits until the model reports new messages. openMessages then taps the drawer's message button
 * and opens the list from the queued intent, and drag scrolls to an end and sends a down, move and
 * up sequence to the list's parent, the pull layout.
 */
package com.lantefen.intellimd.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.ui.activity.HomeActivity;
import com.lantefen.intellimd.ui.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends AppTestBase {

    private HomeActivity home;
    private String uid;

    /** The operator has sent this many messages to a user now at Home, whose message check has run. */
    private void homeWithMessages(int count) {
        signUp("13800000021", "secret1");
        uid = model().getLoginData().uid;
        // Titles and bodies carry the index from 1 to count, so with 35 the newest is number 35.
        for (int i = 1; i <= count; i++) {
            Cloud.addMessage(uid, "标题" + i, "内容" + i);
        }
        home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        waitFor("Home's message check", () -> model().readIsNewMessage());
    }

    /** The drawer's message button opens the list, as Home starts it. */
    private ListView openMessages() {
        click(home, R.id.buttonMessage);
        Intent next;
        // Home may start other screens first, so queued intents are taken until the message list's
        // one; if it never came, next would be null and throw.
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(MessageListActivity.class.getName()));
        return open(MessageListActivity.class, next).findViewById(android.R.id.list);
    }

    private static String title(ListView list, int position) {
        return ((PushObject) list.getItemAtPosition(position)).content.title;
    }

    /** Scrolls to the list's end (dy < 0) or start, then drags the pull layout by dy and lets go. */
    private static void drag(ListView list, float dy) {
        // A negative dy selects the last row so the pull starts at the list's end; a positive dy
        // selects row 0.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        idle();
        View pull = (View) list.getParent();
        // The gesture starts at the pull layout's centre; down, move by dy and up are 50 ms apart
        // in event time, and idle then lets the layout react.
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    @Test
    public void firstPageShowsNewestThirtyCachesThemAndClearsTheMark() {
        homeWithMessages(35);
        ListView list = openMessages();
        waitFor("page 1", () -> list.getCount() == 30);
        assertEquals("标题35", title(list, 0));
        // Of 35 messages the first page holds numbers 35 down to 6; the model caches the same 30
        // and opening the list clears the new-message mark.
        assertEquals("标题6", title(list, 29));
        assertEquals(30, model().getMessageList().size());
        assertFalse(model().readIsNewMessage());
    }

    @Test
    public void pullUpLoadsNextPageThenSaysItIsTheLast() {
        homeWithMessages(35);
        ListView list = openMessages();
        waitFor("page 1", () -> list.getCount() == 30);
        drag(list, -300);
        // Pulling up adds numbers 5 to 1, making 35; a second pull finds no more, shows the
        // last-page toast and leaves the count alone.
        waitFor("page 2", () -> list.getCount() == 35);
        assertEquals("标题1", title(list, 34));
        assertEquals(35, model().getMessageList().size());
        drag(list, -300);
        assertEquals(home.getString(R.string.pull_to_refresh_is_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(35, list.getCount());
    }

    @Test
    public void pullDownLoadsPageOneAgain() {
        homeWithMessages(35);
        ListView list = openMessages();
        waitFor("page 1", () -> list.getCount() == 30);
        // A message added after page one shows only after the pull down, at the top, with the page
        // still thirty long and the cache updated.
        Cloud.addMessage(uid, "标题36", "内容36");
        drag(list, 300);
        waitFor("page 1 again", () -> "标题36".equals(title(list, 0)));
        assertEquals(30, list.getCount());
        assertEquals("标题36", model().getMessageList().get(0).content.title);
    }

    @Test
    public void quotesAndBracesInAMessageAreKept() {
        homeWithMessages(1);
        // The title holds quotes and the body a closing brace inside quotes; both must come back
        // unchanged.
        Cloud.addMessage(uid, "他说\"好\"", "{\"a\":\"}\"} 完");
        ListView list = openMessages();
        waitFor("page 1", () -> list.getCount() == 2);
        PushObject newest = (PushObject) list.getItemAtPosition(0);
        assertEquals("他说\"好\" {\"a\":\"}\"} 完", newest.content.title + " " + newest.content.body);
    }

    @Test
    public void offlineShowsCachedListAndAsksForNetwork() {
        homeWithMessages(15);
        // With Wi-Fi off before the list opens, the list can only come from the cache: 15 were
        // sent but 10 show, topped by number 15, and a toast asks for a network.
        setWifi(false);
        ListView list = openMessages();
        // Home's check cached the newest ten.
        assertEquals(10, list.getCount());
        assertEquals("标题15", title(list, 0));
        assertEquals(home.getString(R.string.pleaseConnectNetwork), ShadowToast.getTextOfLatestToast());
    }
}
