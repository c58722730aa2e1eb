/*
 * Exercises the native video list opened from a hybrid page through the toNativeVideoList prompt,
 * against a StubServer serving a temporary web directory. Each test checks what the list shows and
 * which requests the server recorded: the first page and its row texts, appending pages while
 * scrolling down until one is empty, prepending earlier pages while scrolling up, likes, share and
 * buy, and per-row operations with video caching. The server starts once for the class. Before
 * each test the home URL is pointed at it, and all pages are closed after each test.
 */
package com.belrovik.app.view.activity;

import static com.belrovik.app.Pages.idle;
import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.start;
import static com.belrovik.app.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrovik.app.Pages;
import com.belrovik.app.R;
import com.belrovik.app.StubServer;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.model.VideoModel;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.utils.MyFileNameGenerator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The native video list against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File web = Files.createTempDirectory("web").toFile();
        new File(web, "media").mkdirs();
        // The only media file served; the row-choosing test plays and caches it as the video of
        // g1.
        Files.write(new File(web, "media/g1.mp4").toPath(), "g1 video".getBytes());
        server = new StubServer(web);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() {
        // The assertion checks that the list endpoint is built from the home URL set here, so list
        // requests reach this server.
        SettingData.getInstance().setHomeUrl(server.url);
        assertTrue(ConstantDef.GET_NATIVE_VIDEO_LIST.startsWith(server.url));
    }

    @After
    public void closePages() {
        Pages.closeAll();
    }

    /**
     * The shadow only records started intents. So this checks that the page asked for
     * VideoListActivity, then starts that same intent as a real activity.
     */
    private static VideoListActivity openList(String args) {
        HybridActivity page = open(HybridActivity.class, server.url);
        prompt(page, "toNativeVideoList", args);
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        return start(VideoListActivity.class, list).get();
    }

    private static List<String> ids(VideoListActivity list) {
        List<String> ids = new ArrayList<>();
        for (VideoModel video : list.getAdapterData()) {
            ids.add(video.getGoodsId());
        }
        return ids;
    }

    /**
     * Counts recorded request lines that contain part, such as a method with a path or a query
     * parameter.
     */
    private static long requests(String part) {
        return server.requests.stream().filter(r -> r.contains(part)).count();
    }

    private static ListView listView(VideoListActivity list) {
        return list.findViewById(R.id.lv_video);
    }

    /** The user scrolls to the item at position and lets go. */
    private static void scrollTo(VideoListActivity list, int position) {
        ListView lv = listView(list);
        lv.setSelection(position);
        // setSelection alone does not notify the scroll listener. Calling onScrollStateChanged
        // with SCROLL_STATE_IDLE after the layout settles is what makes the list react to the new
        // position.
        idle(100);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static TextView rowText(VideoListActivity list, int row, int id) {
        // Lays out the rows so getChildAt(row) returns a view. It is called each time because
        // clicks change the row contents.
        shadowOf(listView(list)).populateItems();
        return listView(list).getChildAt(row).findViewById(id);
    }

    @Test
    public void openingShowsTheRowsOfThePage() {
        // An empty order is sent as order=1. The ProgressDialog shown while loading is dismissed
        // once the three rows arrive.
        VideoListActivity list = openList("{\"pageNo\":1,\"pageSize\":3,\"cat\":\"\",\"order\":\"\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> list.getAdapterData().size() == 3);
        assertFalse(progress.isShowing());
        assertEquals(List.of("g1", "g2", "g3"), ids(list));
        String sent = server.requests.stream().filter(r -> r.contains("/video/list?")).findFirst().get();
        assertTrue(sent, sent.contains("order=1") && sent.contains("pageNo=1") && sent.contains("pageSize=3"));
        assertEquals("保温杯", rowText(list, 0, R.id.tv_title).getText().toString());
        assertEquals("券后价：117", rowText(list, 0, R.id.tv_price).getText().toString());
        assertEquals("3", rowText(list, 0, R.id.tv_like_count).getText().toString());

        // With a malformed json extra, the list shows no dialog and sends no request.
        long before = server.requests.size();
        ShadowDialog.reset();
        start(VideoListActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("json", "{pageNo"));
        idle(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, server.requests.size());
    }

    @Test
    public void scrollingDownAppendsPagesUntilOneIsEmpty() {
        // With pages of 4, reaching row 3 loads page 2 (8 rows) and reaching row 7 loads page 3,
        // which has only 2 rows (10 in all). Reaching row 9 asks for page 4, which is empty. After
        // that, scrolling to the end again requests no page 5 and the list stays at 10.
        VideoListActivity list = openList("{\"pageNo\":1,\"pageSize\":4,\"cat\":\"\",\"order\":\"1\"}");
        waitFor(() -> list.getAdapterData().size() == 4);
        scrollTo(list, 3);
        waitFor(() -> list.getAdapterData().size() == 8);
        scrollTo(list, 7);
        waitFor(() -> list.getAdapterData().size() == 10);
        assertEquals("g10", ids(list).get(9));
        scrollTo(list, 9);
        waitFor(() -> requests("pageNo=4") == 1);
        idle(300);
        scrollTo(list, 9);
        idle(300);
        assertEquals(10, list.getAdapterData().size());
        assertEquals(0, requests("pageNo=5"));
    }

    @Test
    public void scrollingUpPutsThePageBeforeFirstDownToPageOne() {
        // Starting at page 2 (g5 first), scrolling to the top prepends page 1. Another scroll to
        // the top sends nothing, since page 1 is loaded. Scrolling to row 7 then asks for page 3,
        // after the highest page loaded, and adds its 2 rows.
        VideoListActivity list = openList("{\"pageNo\":2,\"pageSize\":4,\"cat\":\"\",\"order\":\"1\"}");
        waitFor(() -> list.getAdapterData().size() == 4);
        assertEquals("g5", ids(list).get(0));
        scrollTo(list, 0);
        waitFor(() -> list.getAdapterData().size() == 8);
        assertEquals(List.of("g1", "g2", "g3", "g4", "g5"), ids(list).subList(0, 5));
        long before = server.requests.size();
        scrollTo(list, 0);
        idle(300);
        assertEquals(before, server.requests.size());
        scrollTo(list, 7);
        waitFor(() -> requests("pageNo=3") == 1);
        waitFor(() -> list.getAdapterData().size() == 10);
        assertEquals("g10", ids(list).get(9));
    }

    @Test
    public void likeIsKeptByTheServer() {
        VideoListActivity list = openList("{\"pageNo\":1,\"pageSize\":3,\"cat\":\"\",\"order\":\"\"}");
        waitFor(() -> list.getAdapterData().size() == 3);
        // The click updates the row immediately (liked label, count 7) before the POST has reached
        // the server. A freshly opened list then shows the like and the count as stored.
        rowText(list, 1, R.id.btn_like).performClick();
        assertEquals("已赞", rowText(list, 1, R.id.btn_like).getText().toString());
        assertEquals("7", rowText(list, 1, R.id.tv_like_count).getText().toString());
        waitFor(() -> requests("POST /dhqc/api/user/action/update") == 1);

        VideoListActivity again = openList("{\"pageNo\":1,\"pageSize\":3,\"cat\":\"\",\"order\":\"\"}");
        waitFor(() -> again.getAdapterData().size() == 3);
        assertEquals(1, again.getAdapterData().get(1).getClickLike());
        assertEquals(7, again.getAdapterData().get(1).getLikeNum());
    }

    @Test
    public void shareShowsTheShareTextAndBuyOpensTheShortUrl() {
        VideoListActivity list = openList("{\"pageNo\":1,\"pageSize\":3,\"cat\":\"\",\"order\":\"\"}");
        waitFor(() -> list.getAdapterData().size() == 3);
        // Share fetches the share info, closes the second-newest dialog (the progress dialog), and
        // shows the share text built from the title and price. The server records one share POST
        // for g3.
        rowText(list, 2, R.id.btn_share).performClick();
        waitFor(() -> list.getAdapterData().get(2).getShareInfoModel() != null);
        assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing());
        assertEquals("【运动鞋】券后价91元，快来看看！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, requests("POST /dhqc/api/goods/g3/share"));

        // Buy starts a VIEW intent on the short URL, which is also kept in the row's share info.
        rowText(list, 2, R.id.btn_buy).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://s.appserver.example/g3", buy.getDataString());
        assertEquals("https://s.appserver.example/g3", list.getAdapterData().get(2).getShareInfoModel().getShortUrl());
    }

    @Test
    public void choosingARowShowsItsOperationsAndPlaysItsVideoFromTheCache() {
        VideoListActivity list = openList("{\"pageNo\":1,\"pageSize\":3,\"cat\":\"\",\"order\":\"\"}");
        waitFor(() -> list.getAdapterData().size() == 3);
        ListView lv = listView(list);
        // Clicking a row loads its operations into one text, one line per operation, and plays its
        // video from the server URL.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapterData().get(0).getOperationList() != null);
        TextView operations = rowText(list, 0, R.id.tv_operation);
        assertEquals("优惠券：满99减2\n包邮：全国包邮", operations.getText().toString());

        VideoView video = list.findViewById(R.id.video_view);
        String url = server.url + "media/g1.mp4";
        assertEquals(url, shadowOf(video).getVideoPath());
        // Once the file named by MyFileNameGenerator exists in video-cache, a second click plays
        // it through a file URI. The cached name keeps the .mp4 suffix.
        File cached = new File(new File(list.getCacheDir(), "video-cache"), new MyFileNameGenerator().generate(url));
        waitFor(cached::exists);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("file://" + cached.getPath(), shadowOf(video).getVideoPath());
        assertTrue(cached.getName().endsWith(".mp4"));
    }
}
