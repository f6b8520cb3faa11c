/*
 * Declares an empty interface that requires nothing of its implementers.
 */
package com.dalvadex.shangm.core.core.Vote;

public interface VoteAction {
}
