/*
 * Implements the empty VoteAction interface and adds no members of its own.
 */
package com.dalvadex.shangm.core.core.Vote;

public class VoteActionImpl implements VoteAction {
}
