/*
 * One test signs in through the login screen, opens the add-contact screen from the main screen,
 * and uses searchAndAdd to search by name and by phone number and tap the add control on the
 * single result. Adding the first two users found must toast success. Adding the third must
 * instead start AlertDialog with the not_add_myself message, and its OK button must close it.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddContactActivityTest extends StandInTest {

    private AddContactActivity screen;

    /** Searches, waits until the one user listed is the one named, and taps their add button. */
    private void searchAndAdd(String text, String username) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptr_list)).getRefreshableView();
        ((EditText) screen.findViewById(R.id.edit_note)).setText(text);
        click(screen, "查找");
        // Header views come first in the adapter, so the first result row sits at index
        // getHeaderViewsCount().
        int row = list.getHeaderViewsCount();
        // Requires exactly one row between headers and footers, and that row must be the named
        // user, so a result list left over from the previous search cannot pass.
        waitFor(() -> rows(list) - row - list.getFooterViewsCount() == 1
                && username.equals(((AppUserR) list.getAdapter().getItem(row)).getUsername()));
        // Clearing toasts first keeps the previous success toast from satisfying the next
        // waitForToast.
        ShadowToast.reset();
        // The row is built straight from the adapter, so its indicator can be clicked whether or
        // not the row is laid out on screen.
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.indicator));
    }

    @Test
    public void findsByNameOrPhoneAndSendsRequestButNotToMyself() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_telephone)).setText("13800001001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.btn_login));
        // The login screen finishing marks success; the main screen is then built from the intent
        // it started.
        waitFor(login::isFinishing);
        MainActivity main = start(MainActivity.class, nextStarted(login));
        click(main.findViewById(R.id.tv_add_contact));
        screen = start(AddContactActivity.class, nextStarted(main));

        searchAndAdd("李娜", "李娜");
        waitForToast(screen.getString(R.string.send_successful));
        searchAndAdd("13800001003", "王强");
        waitForToast(screen.getString(R.string.send_successful));

        searchAndAdd("张伟", "张伟");
        Intent alert = nextStarted(screen);
        assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
        AlertDialog dialog = start(AlertDialog.class, alert);
        assertEquals(screen.getString(R.string.not_add_myself), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        click(dialog.findViewById(R.id.btn_ok));
        assertTrue(dialog.isFinishing());
    }
}
