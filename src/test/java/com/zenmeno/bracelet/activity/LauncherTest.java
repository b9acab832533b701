package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01, J02: the first run, from the launcher through the guide and the profile to the G1 main page. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunGoesFromTheGuideThroughTheProfileToTheG1MainPage() {
        Activity guide = Host.launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        Host.idle(500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        Host.idle(500);
        assertEquals(1, Remember.getInt("braceletType", 0));

        Activity profile = Host.next(guide);
        assertTrue(profile instanceof BasicInfoSetActivity);
        Host.click(profile, R.id.nextLayout);
        Activity main = Host.next(profile);
        assertTrue(main instanceof MainBraceletG1Activity);

        UserInfo user = BraceletSql.getInstance(main).getMainUserInfo(Remember.getLong("current_account_id", 0));
        assertEquals(170, (int) user.height);
        assertEquals(1, user.braceletType);
    }
}
