package com.torneren.V3.social.detail;

import com.torneren.V3.social.SocialDetailActivity;

/**
 * Detail of a video post, opened from the feeds; SocialDetailActivity lays out its player.
 */
public class SocialVideoDetailActivity extends SocialDetailActivity {
}
