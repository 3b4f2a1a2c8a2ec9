/*
 * Tests another user's personal page. open lets queued work run so the location fix exists, then
 * starts the page with the user as the "user" extra and keeps it in the page field for the
 * helpers. rows lists the ids in one tab list, button finds the chat and add-friend buttons by
 * their place just above the tab group, and settle waits a fixed 300 ms so that both dynamics
 * requests finish. The tests cover the distance, the three tabs, the avatar and chat launches, a
 * friend request, a tab switch while the first list is still loading, an unknown user and the
 * user's own page.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.SupplyDemandR;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

public class PersonalActivityTest extends StandInTest {

    private PersonalActivity page;

    private PersonalActivity open(AppUserR user) {
        idle(); // the app has its location fix before this screen opens
        // The page field is assigned here, so rows and button read whichever page was opened last.
        return page = start(PersonalActivity.class, new Intent().putExtra("user", user));
    }

    private AppUserR user(String telephone) {
        // Searches the server by telephone and takes the first match.
        return this.<List<AppUserR>>call("GET", "/rest/appUser/search/" + telephone,
                TypeToken.getParameterized(List.class, AppUserR.class).getType()).getResultInfo().get(0);
    }

    /** Chat (0) and add friend (1): the buttons in the row above the tabs. */
    private View button(int i) {
        View tabs = page.findViewById(R.id.radiogroup);
        ViewGroup box = (ViewGroup) tabs.getParent();
        // Depends on the layout: the button row is the sibling directly before the tab group in
        // the same parent.
        return ((ViewGroup) box.getChildAt(box.indexOfChild(tabs) - 1)).getChildAt(i);
    }

    private String rows(int listId) {
        ListView list = page.findViewById(listId);
        StringBuilder s = new StringBuilder();
        // A list with no adapter yet reads as empty. Dynamic items give their dynamic id, and any
        // other item is cast to a supply or demand item.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            s.append(o instanceof DynamicR ? ((DynamicR) o).getDynamicID() : ((SupplyDemandR) o).getSupplyDemandID()).append(' ');
        }
        return s.toString().trim();
    }

    /** The page asks for the dynamics twice (onCreate, onResume): let both answers land before changing tab. */
    private void settle() {
        // The deadline is fixed once, then waitFor polls until wall-clock time passes it.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void personShowsTabsDistanceAvatarFriendRequestAndChat() {
        signIn("13800001001");
        // The chat library is logged in first; the callbacks ignore the result.
        EMChatManager.getInstance().login("13800001001", "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        open(user("13800001002"));
        // The distance relies on the location fix that open waited for.
        assertEquals("893m", ((TextView) page.findViewById(R.id.tv_line)).getText().toString());
        waitFor(() -> !rows(R.id.custom_listview1).isEmpty());
        settle();
        // Dynamics come newest first.
        assertEquals("3008 3002", rows(R.id.custom_listview1));
        // Each tab's list loads after its button is clicked, so each check waits for rows to
        // appear.
        click(page.findViewById(R.id.radiobtn_supply));
        waitFor(() -> !rows(R.id.custom_listview2).isEmpty());
        assertEquals("2006", rows(R.id.custom_listview2));
        click(page.findViewById(R.id.radiobtn_demand));
        waitFor(() -> !rows(R.id.custom_listview3).isEmpty());
        assertEquals("2011 2002", rows(R.id.custom_listview3));

        click(page.findViewById(R.id.img_avatar));
        Intent big = nextStarted(page);
        assertEquals(ShowBigImgActivity.class.getName(), big.getComponent().getClassName());
        // The user's stored avatar path is passed as the "uri" extra.
        assertEquals("/upload/avatar_1002.png", big.getStringExtra("uri"));
        ShowBigImgActivity bigScreen = start(ShowBigImgActivity.class, big);
        click(bigScreen.findViewById(R.id.photo_bt_exit));
        // The exit button finishes the big-picture screen.
        assertTrue(bigScreen.isFinishing());
        click(button(0));
        Intent chat = nextStarted(page);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", ((AppUserR) chat.getSerializableExtra("user")).getUserID());
        click(button(1));
        // A friend request is confirmed with the app's send-succeeded string.
        waitForToast(page.getString(R.string.send_successful));
    }

    @Test
    public void aTabChosenWhileTheFirstListLoadsLeavesEachListItsOwn() {
        signIn("13800001001");
        idle();
        // The activity is built directly rather than through open, so the test can run the main
        // looper one task at a time.
        page = Robolectric.buildActivity(PersonalActivity.class, new Intent().putExtra("user", user("13800001002"))).setup().get();
        PullToRefreshBase<?> ptr = page.findViewById(R.id.ptr_scroll_view);
        // Runs queued main-thread tasks one by one until the pull-to-refresh view reports
        // refreshing, the point where the dynamics request is out but not yet answered.
        while (!ptr.isRefreshing()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the dynamics' request
        }
        click(page.findViewById(R.id.radiobtn_supply));
        // The dynamics list still gets its own rows even though another tab was chosen meanwhile.
        waitFor(() -> rows(R.id.custom_listview1).equals("3008 3002"));
        settle(); // the supply tab loads itself only if the dynamics had come by then
        // Two outcomes are allowed: empty if the supply tab was chosen before the dynamics came,
        // otherwise its one item. Any other content, such as dynamic ids, fails.
        assertTrue(Set.of("", "2006").contains(rows(R.id.custom_listview2)));
    }

    @Test
    public void unknownPersonMyselfAndMissingAvatar() {
        AppUserR me = signIn("13800001001");
        // A user the server does not know; the page reports it with a toast and shows neither
        // dynamics nor distance.
        AppUserR unknown = new AppUserR("9999");
        unknown.setUsername("无名");
        open(unknown);
        waitForToast("用户不存在");
        assertEquals("", rows(R.id.custom_listview1));
        assertEquals("", ((TextView) page.findViewById(R.id.tv_line)).getText().toString());
        click(page.findViewById(R.id.img_avatar));
        // With no avatar the page only shows a toast and starts nothing.
        assertEquals("Ta还未上传头像", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(page));

        // On the signed-in user's own page, add friend starts the alert screen with the refusal
        // string instead of sending a request.
        open(me);
        click(button(1));
        Intent alert = nextStarted(page);
        assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals(page.getString(R.string.not_add_myself), alert.getStringExtra("msg"));
    }
}
