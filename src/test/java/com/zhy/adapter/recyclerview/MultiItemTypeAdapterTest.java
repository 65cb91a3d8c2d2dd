/*
 * Checks that the recyclerview adapter stack composes: a two-type MultiItemTypeAdapter wrapped in
 * a HeaderAndFooterWrapper, then in a LoadMoreWrapper. The test creates and binds a holder for
 * each of the four positions through the outermost adapter only. It then checks which view and
 * view type each position gets, the text the delegates bind, and that the load-more listener
 * fired.
 */
package com.zhy.adapter.recyclerview;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiItemTypeAdapterTest {

    /** Two row types told apart by the item, as the app's head/comment adapters do. */
    static class TwoTypeAdapter extends MultiItemTypeAdapter<String> {
        TwoTypeAdapter(Context context) {
            super(context, Arrays.asList("#head", "row"));
            // isForViewType picks the type per item: "#head" starts with '#' so it gets type 100,
            // and "row" gets 101.
            addItemViewDelegate(100, new Delegate(true, android.R.layout.simple_list_item_1));
            addItemViewDelegate(101, new Delegate(false, android.R.layout.simple_list_item_2));
        }

        class Delegate implements ItemViewDelegate<String> {
            final boolean head;
            final int layout;

            Delegate(boolean head, int layout) {
                this.head = head;
                this.layout = layout;
            }

            public int getItemViewLayoutId() {
                return layout;
            }

            public boolean isForViewType(String item, int position) {
                return item.startsWith("#") == head;
            }

            public void convert(ViewHolder holder, String s, int position) {
                // The assertions expect position to be the outer position, so "#head", list index
                // 0, is bound at position 1 behind the header and reads "#head@1".
                holder.setText(android.R.id.text1, s + "@" + position);
            }
        }
    }

    @Test
    public void bindsTwoTypesBehindHeaderAndAsksForMore() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderAndFooterWrapper headers = new HeaderAndFooterWrapper(new TwoTypeAdapter(context));
        View header = new View(context);
        headers.addHeaderView(header);
        LoadMoreWrapper loadMore = new LoadMoreWrapper(headers);
        // A one-slot array, so the anonymous listener can increment a counter the test reads
        // afterwards.
        final int[] requests = {0};
        loadMore.setLoadMoreView(new View(context));
        loadMore.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            public void onLoadMoreRequested() {
                requests[0]++;
            }
        });
        FrameLayout parent = new FrameLayout(context);

        // One header, plus two items, plus one load-more row, gives 4.
        assertEquals(4, loadMore.getItemCount());
        RecyclerView.ViewHolder[] holders = new RecyclerView.ViewHolder[4];
        for (int i = 0; i < 4; i++) {
            holders[i] = loadMore.createViewHolder(parent, loadMore.getItemViewType(i));
            loadMore.bindViewHolder(holders[i], i);
        }
        assertSame(header, holders[0].itemView);
        assertEquals(100, holders[1].getItemViewType());
        assertEquals("#head@1", ((TextView) holders[1].itemView.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(101, holders[2].getItemViewType());
        assertEquals("row@2", ((TextView) holders[2].itemView.findViewById(android.R.id.text1)).getText().toString());
        // Binding positions 0 through 3 is expected to have requested more exactly once.
        assertEquals(1, requests[0]);
    }
}
