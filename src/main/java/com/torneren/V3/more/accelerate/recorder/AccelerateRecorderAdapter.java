/*
 * Feeds a RecyclerView with the acceleration history, with a single title row above the records.
 * The adapter reports one more row than it holds and shifts each later position back by one when
 * binding. One delegate binds the title text; the other fills a ShowTimeBarView with a record's
 * date and three formatted scores. An empty list gives no rows at all, not even the title.
 */
package com.torneren.V3.more.accelerate.recorder;

import android.content.Context;

import com.torneren.V3.R;
import com.torneren.V3.model.AccRecorderEntity;
import com.torneren.V3.more.accelerate.ShowTimeBarView;
import com.torneren.V3.util.DateUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AccelerateRecorderAdapter extends MultiItemTypeAdapter<AccRecorderEntity> {

    /**
     * Keys under which the two delegates are registered in the constructor; getItemViewType hands
     * them back to pick the layout for a position.
     */
    private static final int TYPE_TITLE = 100;
    private static final int TYPE_RECORD = 101;

    public AccelerateRecorderAdapter(Context context, List<AccRecorderEntity> datas) {
        super(context, datas);
        addItemViewDelegate(TYPE_TITLE, new TitleItemDelegate());
        addItemViewDelegate(TYPE_RECORD, new RecordItemDelegate());
    }

    @Override
    public int getItemViewType(int position) {

        // With no records the parent's lookup is used, but getItemCount reports 0 rows then, so
        // this branch decides no visible row.
        if (null == mDatas || mDatas.size() == 0){
            return super.getItemViewType(position);
        }

        // Only position 0 is the title; every other position is a record row, whatever the
        // record's score.
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            return TYPE_RECORD;
        }

    }

    @Override
    public int getItemCount() {

        if (null == mDatas || mDatas.size() == 0) {
            return 0;
        }

        // One extra row for the title, e.g. 3 records give 4 rows.
        return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position == 0) {
            convert(holder, null);
        } else {
            // Position 0 passes null so the title delegate matches it; position n binds record
            // n-1, e.g. position 3 binds mDatas[2].
            convert(holder, mDatas.get(position - 1));
        }


    }

    private class TitleItemDelegate implements ItemViewDelegate<AccRecorderEntity>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.view_acc_recorder_type;
        }

        @Override
        public boolean isForViewType(AccRecorderEntity item, int position) {
            return isTitleItem(item, position);
        }

        @Override
        public void convert(ViewHolder holder, AccRecorderEntity accRecorderEntity, int position) {
            bindTitle(holder, accRecorderEntity, position);
        }

        public boolean isTitleItem(AccRecorderEntity item, int position) {
            // Also claims a non-null record whose score is zero or less, so such an item passes
            // this test rather than the record test.
            return item == null || item.getScore() <= 0;
        }

        public void bindTitle(ViewHolder holder, AccRecorderEntity item, int position) {
            holder.setText(R.id.acc_type_text, mContext.getString(R.string.accelerate_recorder_lately));
        }

    }

    private class RecordItemDelegate implements ItemViewDelegate<AccRecorderEntity>{

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_acc_recorder;
        }

        @Override
        public boolean isForViewType(AccRecorderEntity item, int position) {
            return  isRecordItem(item, position);
        }

        @Override
        public void convert(ViewHolder holder, AccRecorderEntity accRecorderEntity, int position) {
            bindRecord(holder, accRecorderEntity, position);
        }

        public boolean isRecordItem(AccRecorderEntity item, int position) {
            // Mirror of the title test: only a non-null item with a positive score counts as a
            // record.
            return item != null && item.getScore() > 0;
        }

        public void bindRecord(ViewHolder holder, AccRecorderEntity item, int position) {
            if (item != null) {
                ShowTimeBarView barView = holder.getView(R.id.time_bar);
                // Score1, score2 and score3 go through the same unit format string and sit beside
                // the record's time, formatted as a medium date.
                barView.setTimes(DateUtil.formatDateTimeMedium(item.getTime()),
                        mContext.getString(R.string.accelerate_time_unit_en, item.getScore1()),
                        mContext.getString(R.string.accelerate_time_unit_en, item.getScore2()),
                        mContext.getString(R.string.accelerate_time_unit_en, item.getScore3())
                );
            }
        }
    }
}
