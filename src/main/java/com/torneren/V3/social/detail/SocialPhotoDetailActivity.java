package com.torneren.V3.social.detail;

import com.torneren.V3.social.SocialDetailActivity;

/**
 * Detail of a photo post, opened from the feeds; SocialDetailActivity lays out its photos.
 */
public class SocialPhotoDetailActivity extends SocialDetailActivity {
}
