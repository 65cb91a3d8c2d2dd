/*
 * Backs a horizontal list of background-music choices: item 0 is the "no music" entry and the
 * other ten appear in a rotated order chosen once per adapter. Each row is bound to a content
 * index that pairs a cover image and a name with the raw audio resource one slot lower. A tap
 * stores that index as the selection, redraws every row and forwards the index to the item-click
 * listener. Callers read the chosen track through hasSelection and getSelectedMusicRes.
 */
package com.torneren.V3.social.videoedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.social.adapter.BaseItemClickAdapter;
import com.torneren.V3.util.ViewUtil;

import java.util.Random;

public class BgMusicAdapter extends BaseItemClickAdapter {
    /**
     * Holds a content index, not an adapter position; -1 after clearing and 0 for the no-music
     * item both mean no track.
     */
    private int selectedPosition = -1;
    /**
     * Rotation amount for items 1 to 10, replaced in the constructor.
     */
    private int randomOffset = 1;

    /**
     * Index 0 is the no-music cover; index k from 1 to 10 pairs with musicRawIds[k - 1].
     */
    private int[] musicCoverIds = {
            R.mipmap.social_music_null, R.mipmap.social_music_active,
            R.mipmap.social_music_romantic, R.mipmap.social_music_wave,
            R.mipmap.social_music_happy, R.mipmap.social_music_sentiment,
            R.mipmap.social_music_move, R.mipmap.social_music_warm,
            R.mipmap.social_music_tranquility, R.mipmap.social_music_mystical,
            R.mipmap.social_music_dream};

    private int[] musicRawIds = {
            R.raw.effects_active, R.raw.effects_romantic,
            R.raw.effects_wave, R.raw.effects_happy,
            R.raw.effects_sentiment, R.raw.effects_move,
            R.raw.effects_warm, R.raw.effects_tranquility,
            R.raw.effects_mystical, R.raw.effects_dream
    };

    private String[] musicNames;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((FilterViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public BgMusicAdapter(Context context) {
        // The string array needs at least 11 entries, since bind reads musicNames at indices 0 to
        // 10.
        musicNames = context.getResources().getStringArray(R.array.array_video_bg_music);
        // nextInt(10) + 1 gives 1 to 10, so each new adapter can show the tracks in a different
        // order.
        randomOffset = new Random().nextInt(musicRawIds.length) + 1;
    }

    public FilterViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter, parent, false));
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        // Rejects -1 and 0 as well as anything past the last raw id, so only real tracks count.
        return selectedPosition >= 1 && selectedPosition <= musicRawIds.length;
    }

    public int getSelectedMusicRes() {
        // Returns -1 when nothing is chosen, which playBgm treats as stopping the old track only.
        return hasSelection() ? musicRawIds[selectedPosition - 1] : -1;
    }

    public void bindHolder(FilterViewHolder holder, int position) {
        if (position == 0) {
            holder.bind(position);
        } else {
            // 第一项(无音乐)固定，其余按随机偏移轮换顺序
            int newPosition = (position + randomOffset) % musicRawIds.length;
            // Example with randomOffset 3: position 1 gives 4, position 7 gives 0 and becomes 10,
            // position 10 gives 3, so positions 1 to 10 cover indices 1 to 10 once each.
            holder.bind(newPosition == 0 ? musicRawIds.length : newPosition);
        }
    }

    @Override
    public int getItemCount() {
        return musicCoverIds.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView coverView;
        private ImageView photoView;
        private TextView textView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.photoView = ViewUtil.findView(itemView, R.id.item_photo);
            this.coverView = ViewUtil.findView(itemView, R.id.item_cover);
            this.textView = ViewUtil.findView(itemView, R.id.item_text);
            // clickListener is a field initializer, which runs before this constructor body, so it
            // is already set here.
            rootView.setOnClickListener(clickListener);
        }

        private void setPhotoResource(int position) {
            // Indices outside the cover table fall back to the no-music cover.
            if (position < musicCoverIds.length) {
                photoView.setImageResource(musicCoverIds[position]);
            } else {
                photoView.setImageResource(musicCoverIds[0]);
            }
        }

        public void bind(int position) {
            // The tag carries the content index so the click handler reads it back instead of the
            // adapter position.
            this.rootView.setTag(position);
            setPhotoResource(position);
            textView.setText(musicNames[position]);
            // Reset first because holders are recycled; only the selected row ends up showing the
            // cover overlay.
            this.coverView.setVisibility(View.INVISIBLE);

            if (selectedPosition == position) {
                this.coverView.setVisibility(View.VISIBLE);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                // Tapping the row that is already selected does nothing, so the listener is not
                // called again for the same track.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The listener receives the content index, not the adapter position.
                    dispatchItemClick(v, selectedPosition);
                }
            }
        };
    }
}
