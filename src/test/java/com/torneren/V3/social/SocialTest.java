package com.torneren.V3.social;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torneren.V3.R;
import com.torneren.V3.list.RefreshListFragment;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.detail.SocialPhotoDetailActivity;
import com.torneren.V3.social.detail.SocialVideoDetailActivity;
import com.torneren.V3.social.service.FileDownService;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.social.widget.SocialDetailTool;
import com.torneren.V3.social.widget.SocialUserLayout;
import com.torneren.V3.social.widget.SocialVideoLayout;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.user.relation.FollowHelper;
import com.torneren.V3.widget.TopToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Social tab against the API stand-in: the feeds page by max id, like and collect toggle on the
 * detail, comment, report and delete there, and Following and posting are gated by login.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SocialTest extends SocialStandInTest {

    /**
     * Reads RefreshListFragment's private dataList; the cast is unchecked, which the class-level
     * suppression covers.
     */
    private static List<Social> items(RefreshListFragment<Social> page) throws Exception {
        return (List<Social>) field(page, "dataList");
    }

    private static Object field(RefreshListFragment<?> page, String name) throws Exception {
        // The field is looked up on RefreshListFragment itself, so it is found on subclasses such
        // as SocialNewestFragment.
        Field f = RefreshListFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(page);
    }

    private static <F extends Fragment> F show(F fragment) {
        // Every call builds a new host activity, so two show calls in one test get separate hosts;
        // commitNow makes the fragment's view exist before it is returned.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void newestPagesByMaxId() throws Exception {
        signUp("a@example.com");
        // Thirteen posts, of which twelve get a comment. The first page holds ten, from "post 12"
        // down to "post 3", and the second holds "post 2" and "post 1". The newer "no comments
        // yet" post never shows.
        for (int i = 1; i <= 12; i++) {
            int id = post("post " + i);
            SocialApi.addComment("1", String.valueOf(id), "comment " + i);
        }
        post("no comments yet");

        final SocialNewestFragment page = show(SocialNewestFragment.newInstance());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return items(page).size() == 10;
            }
        });
        assertEquals("post 12", items(page).get(0).getTitle());
        assertEquals(true, field(page, "hasMore"));

        // The wait also needs loading to be false, so the asserts run after the load has finished,
        // not merely once the rows arrive.
        page.onLoadMoreRequested();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return items(page).size() == 12 && field(page, "loading").equals(false);
            }
        });
        // The second page starts below the last id shown: no repeats, newest first.
        assertEquals("post 3", items(page).get(9).getTitle());
        assertEquals("post 1", items(page).get(11).getTitle());
        assertEquals(false, field(page, "hasMore"));
    }

    @Test
    public void likeAndCollectToggleAndAQqShareReportsOnTheDetail() throws Exception {
        // b owns the post and a views it, so the detail shows someone else's post.
        signUp("b@example.com");
        post("from b");
        signOut();
        signUp("a@example.com");
        Social social = wonderful().get(0);

        final Activity detail = open(social);
        // Headers are found by type because they may lie below the visible part of the list.
        View like = header(detail, SocialDetailTool.class).findViewById(R.id.click_like);
        TextView likes = (TextView) header(detail, SocialUserLayout.class).findViewById(R.id.id_text);

        like.performClick();
        // Both the server's copy and the detail's own copy must show liked=1 before the count is
        // checked.
        waitForPost(detail, 1, 0);
        assertEquals(1, wonderful().get(0).getLike_count());
        // down to the likes under the post
        ListView comments = (ListView) detail.findViewById(R.id.list_socialComment);
        // Selecting the last header index scrolls the likes row into view; isShown is false until
        // then.
        comments.setSelection(((HeaderViewListAdapter) comments.getAdapter()).getHeadersCount() - 1);
        waitFor(likes::isShown);
        assertEquals("1 likes", likes.getText().toString());
        like.performClick();
        waitForPost(detail, 0, 0);
        waitFor(() -> !likes.isShown());
        // Likes loaded again without the seven other likers: a new like shows only this user.
        SocialUserLayout row = (SocialUserLayout) header(detail, SocialUserLayout.class);
        List<SocialUserData> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SocialUserData user = new SocialUserData();
            user.setUin("other" + i);
            seven.add(user);
        }
        row.setUsers(detail, seven, social.getId());
        row.setUsers(detail, new ArrayList<SocialUserData>(), social.getId());
        row.togglePraise(detail);
        // After the list is cleared, one praise adds exactly one head, so the seven earlier users
        // are gone.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.user_head_layout)).getChildCount());
        row.togglePraise(detail);

        // More -> collect, then collect again removes it.
        detail.findViewById(R.id.head_right_tv).performClick();
        clickInDialog(R.id.operate_third);
        waitForPost(detail, 0, 1);
        detail.findViewById(R.id.head_right_tv).performClick();
        clickInDialog(R.id.operate_third);
        waitForPost(detail, 0, 0);

        // QQ's share screen comes back cancelled to the post's page, which says so.
        shadowOf(detail).callOnActivityResult(10104, Activity.RESULT_CANCELED, null);
        // TopToast keeps a static instance; its messageView shows the last message.
        Object toast = ReflectionHelpers.getStaticField(TopToast.class, "instance");
        assertEquals(context.getString(R.string.social_tip_cancel_share),
                ((TextView) ReflectionHelpers.getField(toast, "messageView")).getText().toString());

        // The list gets the post back as the detail left it.
        detail.finish();
        // Finishing the detail puts its own copy of the post into the result intent under "item";
        // both toggles have ended at 0.
        Social back = shadowOf(detail).getResultIntent().getParcelableExtra("item");
        assertEquals(0, back.getLiked());
        assertEquals(0, back.getIs_collected());
    }

    @Test
    public void commentReportAndDeleteOnTheDetail() throws Exception {
        signUp("b@example.com");
        post("from b");
        signOut();
        signUp("a@example.com");
        final Activity detail = open(wonderful().get(0));

        ((EditText) detail.findViewById(R.id.id_input)).setText("nice road");
        detail.findViewById(R.id.click_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait lasts until the list's rows and the server's comment_count have both
                // changed.
                ListView list = (ListView) detail.findViewById(R.id.list_socialComment);
                // Headers, the count row, one comment and the footer.
                return list.getAdapter().getCount() == 4 + 2 + 1 && wonderful().get(0).getComment_count() == 1;
            }
        });

        // Someone else's post: More -> report.
        detail.findViewById(R.id.head_right_tv).performClick();
        // On another user's post, operate_second is report; on the owner's post below, the same id
        // is delete.
        clickInDialog(R.id.operate_second);
        // Robolectric records the started intent without running it, so the report screen is built
        // here from that intent.
        Intent report = shadowOf(detail).getNextStartedActivity();
        final Activity tipOff = Robolectric.buildActivity(SocialTipOffActivity.class, report).setup().get();
        // A reason is chosen, then head_right_tv submits; success shows as layout_success_tipOff
        // turning visible.
        tipOff.findViewById(R.id.ci_cheat_tipOff).performClick();
        tipOff.findViewById(R.id.head_right_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tipOff.findViewById(R.id.layout_success_tipOff).getVisibility() == View.VISIBLE;
            }
        });

        // The owner deletes it: More -> delete -> confirm; the list gets no post back.
        signIn("b@example.com");
        // b now opens their own post.
        final Activity own = open(wonderful().get(0));
        own.findViewById(R.id.head_right_tv).performClick();
        clickInDialog(R.id.operate_second);
        clickInDialog(R.id.dialog_button_confirm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return own.isFinishing();
            }
        });
        // The result intent exists but carries no "item", so the list gets no post back.
        assertNull(shadowOf(own).getResultIntent().getParcelableExtra("item"));
        // The feed is empty on the server after the delete.
        assertTrue(wonderful().isEmpty());
    }

    /** Turning the phone on a photo post's detail (it handles orientation itself) keeps the post open. */
    @Test
    public void photoDetailTurnsToLandscapeAndBack() throws Exception {
        signUp("a@example.com");
        post("p");
        Intent intent = new Intent(context, SocialPhotoDetailActivity.class);
        intent.putExtra("item", wonderful().get(0));
        intent.putExtra("position", 0);
        ActivityController<SocialPhotoDetailActivity> controller =
                Robolectric.buildActivity(SocialPhotoDetailActivity.class, intent).setup();
        // Each qualifier change is followed by configurationChange on the same controller, and the
        // test then checks that this activity is in portrait and not finishing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, controller.get().getResources().getConfiguration().orientation);
        assertFalse(controller.get().isFinishing());
    }

    /**
     * Opens any Social in the photo detail at list position 0.
     */
    private Activity open(Social social) {
        Intent intent = new Intent(context, SocialPhotoDetailActivity.class);
        intent.putExtra("item", social);
        intent.putExtra("position", 0);
        return Robolectric.buildActivity(SocialPhotoDetailActivity.class, intent).setup().get();
    }

    /** Until the server and the detail's own copy of the post agree on liked and collected. */
    private void waitForPost(final Activity detail, final int liked, final int collected) throws Exception {
        // The field is declared on SocialDetailActivity and is read from the detail passed in.
        final Field field = SocialDetailActivity.class.getDeclaredField("social");
        field.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // get(0) is the post under test, since these tests make only one.
                Social server = wonderful().get(0);
                Social shown = (Social) field.get(detail);
                return server.getLiked() == liked && server.getIs_collected() == collected
                        && shown.getLiked() == liked && shown.getIs_collected() == collected;
            }
        });
    }

    /** A header of the detail's comment list (they may lie below the screen). */
    private static View header(Activity detail, Class<?> type) {
        ListView list = (ListView) detail.findViewById(R.id.list_socialComment);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            // For a header position HeaderViewListAdapter returns the header view itself, so
            // clicks on the returned view act on the live screen.
            View view = adapter.getView(i, null, list);
            if (type.isInstance(view)) {
                return view;
            }
        }
        throw new AssertionError("no header " + type.getSimpleName());
    }

    private static void clickInDialog(int id) {
        // Clicks the view with this id in the most recently shown dialog, then idles so the work
        // posted by the click runs.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoWhoseDownloadFailedCanBeTappedAgain() throws Exception {
        signUp("a@example.com");
        Map<String, String> form = new LinkedHashMap<>();
        // A video post: category "2" with video_url, where the photo helper sends category "1"
        // with imgs_url.
        form.put("id", JSON.parseObject(SocialApi.requestPreshare().getData()).getString("id"));
        form.put("title", "clip");
        form.put("category", "2");
        // The download of this URL is expected to fail, with status -1.
        String url = api.getBaseUrl() + "/files/gone.mp4";
        form.put("video_url", url);
        assertEquals(0, SocialApi.addShare(form).getCode());
        // The service is set up directly and registered for bindService, so the activity binds to
        // this binder and the test can query getStatus on it.
        FileDownService service = Robolectric.setupService(FileDownService.class);
        final FileDownService.DownloadBinder binder = (FileDownService.DownloadBinder) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, FileDownService.class), binder);
        Intent intent = new Intent(context, SocialVideoDetailActivity.class);
        intent.putExtra("item", wonderful().get(0));
        Activity detail = Robolectric.buildActivity(SocialVideoDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View video = header(detail, SocialVideoLayout.class);

        video.findViewById(R.id.id_playBtn).performClick();
        assertTrue(((Handler) ReflectionHelpers.getField(video, "handler")).hasMessages(3));   // queued
        waitFor(() -> binder.getStatus(url) == -1);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the failure is handled, the progress view is invisible.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.id_progress).getVisibility());
        // A second tap after the failure queues the download again.
        video.findViewById(R.id.id_playBtn).performClick();
        assertTrue(((Handler) ReflectionHelpers.getField(video, "handler")).hasMessages(3));   // queued
        waitFor(() -> binder.getStatus(url) == -1);
        detail.finish();
    }

    @Test
    public void followingNeedsLogin() throws Exception {
        // b's uin is kept so that a can follow b later.
        final String b = signUp("b@example.com");
        post("from b");
        signOut();

        // Signed out here, so the page shows the not-logged-in tip.
        SocialAttentionFragment page = show(SocialAttentionFragment.newInstance());
        assertEquals(context.getString(R.string.social_tip_notLogin),
                ((TextView) page.getView().findViewById(R.id.loading_error_tips)).getText().toString());
        // Only a refresh of the page opens login.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
        page.onRefresh();
        Intent login = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signUp("a@example.com");
        // The wait lasts until the follow feed on the server is no longer "[]", so the new
        // fragment's first load already sees b's post.
        FollowHelper.getInstance().follow(b, "1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SocialApi.requestShareList("/mix/follow_shares?", 0, true).getData().equals("[]");
            }
        });
        // A new fragment in a new host, now with a's session.
        final SocialAttentionFragment signedIn = show(SocialAttentionFragment.newInstance());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return items(signedIn).size() == 1;
            }
        });
        assertEquals("from b", items(signedIn).get(0).getTitle());
    }

    @Test
    public void postingNeedsLogin() throws Exception {
        // setUp cleared the session, so nobody is signed in.
        SocialMainFragment main = show(SocialMainFragment.newInstance());
        FragmentActivity host = main.getActivity();
        assertNull(shadowOf(host).getNextStartedActivity());
        main.getView().findViewById(R.id.ib_toChoose_social).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        signUp("a@example.com");
        main.getView().findViewById(R.id.ib_toChoose_social).performClick();
        // In the posting dialog operate_second opens PhotoSelectorActivity, and the test asserts
        // type 2 on it.
        clickInDialog(R.id.operate_second);
        Intent selector = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(2, selector.getIntExtra("type", 0));
    }
}
