package com.zenrinor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.Gestures;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.dao.ThemeDao;
import com.zenrinor.launcher.theme.detail.ThemeCategoryFragment;
import com.zenrinor.launcher.theme.detail.ThemeOnlineFragment;
import com.zenrinor.stubserver.Endpoint;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** T8 online theme lists and T9 the online theme detail, against the local store server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start();
    }

    @After
    public void tearDown() throws Exception {
        StoreServer.stop(server);
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    @Test
    public void latestThemesPageOnScroll() throws Exception {
        FragmentActivity activity = StoreServer.host(ThemeOnlineFragment.newInstance(0));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 30 of the 36 themes, newest first, and the footer
        assertTrue(StoreServer.await(rows(list, 31)));
        assertNotNull(Gestures.find(list, TextView.class, "Moon Nature 30"));

        list.scrollBy(0, 100000);
        assertTrue(StoreServer.await(rows(list, 37)));
        List<Endpoint.Request> requests = server.requests("/v2/themes/recently/a");
        assertEquals("startIndex=30", requests.get(requests.size() - 1).rawQuery);
    }

    @Test
    public void categoryOpensItsThemes() throws Exception {
        FragmentActivity activity = StoreServer.host(ThemeCategoryFragment.newInstance(2));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertTrue(StoreServer.await(rows(list, 5)));
        ((View) Gestures.find(list, TextView.class, "Cute").getParent()).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("cute", intent.getStringExtra("id"));
        ThemeCategoriesListActivity themes = Robolectric.buildActivity(ThemeCategoriesListActivity.class, intent)
                .setup().get();
        RecyclerView cute = (RecyclerView) themes.findViewById(R.id.recyclerview);
        // the nine themes of the category and the footer
        assertTrue(StoreServer.await(rows(cute, 10)));
    }

    @Test
    public void themeDetailFavourite() throws Exception {
        FragmentActivity activity = StoreServer.host(ThemeOnlineFragment.newInstance(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertTrue(StoreServer.await(rows(list, 31)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

        final ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        final View page = detail.findViewById(R.id.vp_content);
        // the three recommended themes come from the promote answer
        assertTrue(StoreServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) page.findViewById(R.id.title_three);
                return title != null && title.getText().length() > 0;
            }
        }));
        page.findViewById(R.id.favorite).performClick();
        assertTrue(ThemeDao.getInstance(detail).isFavorite(intent.getStringExtra("pkgName")));
    }
}
