/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.share.Sharer), which no registry serves.
 * Sharer.Result is what a successful share reports: the id of the post (made up by the stand-in
 * ShareDialog).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
