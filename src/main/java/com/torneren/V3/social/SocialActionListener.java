/*
 * Callbacks for taps on a social list item and on its like, action, more, share and author
 * controls.
 */
package com.torneren.V3.social;

import com.torneren.V3.social.model.Social;

public interface SocialActionListener {
    void onItemClick(int position, Social item);

    void onLikeClick(Social item);

    void onItemAction(int position, Social item);

    void onItemMore(Social item);

    void onShareClick(Social item);

    void onUserClick(Social item);
}
