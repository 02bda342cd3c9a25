// Stand-in for the Like Button library's OnLikeListener (com.github.jd-alexander:LikeButton): told
// when a tap likes or unlikes the button.
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
