/*
 * Holds one reference per listener kind in static fields that live as long as the process, so two
 * screens that never hold each other can still talk. The reacting screen calls a setter, and the
 * screen where the change happens calls the matching getter and invokes the result only if it is
 * not null. A getter yields a listener only once its setter has run. The reference stays held
 * until the next set or, for three kinds, a close.
 */
package com.code.popchat.utils

import com.code.popchat.AvatarChangeListener
import com.code.popchat.CallPageListener
import com.code.popchat.CallSuccessListener
import com.code.popchat.CardItemClickListener
import com.code.popchat.CoverChangeListener
import com.code.popchat.FeedChangeListener
import com.code.popchat.MatchGoonListener
import com.code.popchat.UpdateRedListener
import com.code.popchat.UpdateStoryListener
import com.code.popchat.widget.SearchGenderChangeListener

/**
 * The UI callbacks that screens hand each other: the screen that can react registers itself here
 * and the screen where the change happens fetches it. One listener of each kind is held; setting
 * a new one replaces the previous one, and a getter returns null when none is set or after close.
 */
class UiChangeControlUtils {

    /**
     * Being in a companion object, these members are called on the class itself, as
     * UiChangeControlUtils.setFeedListener(x), with no instance.
     */
    companion object {

        /**
         * Each field stores the listener reference itself, so the object that registered stays
         * reachable from here until its field is overwritten or set to null.
         */
        private var mCallPageListener: CallPageListener? = null
        private var mAvatarChangeListener: AvatarChangeListener? = null
        private var mUpdateRedListener: UpdateRedListener? = null
        private var mCallSuccessListener: CallSuccessListener? = null
        private var mUpdateStoryListener: UpdateStoryListener? = null
        private var mCoverChangeListener: CoverChangeListener? = null
        private var mSearchGenderChangeListener: SearchGenderChangeListener? = null
        private var mMatchGoonListener: MatchGoonListener? = null
        private var mFeedListener: FeedChangeListener? = null
        private var mCardItemClickListener: CardItemClickListener? = null

        fun setCallPageListener(listener: CallPageListener) {
            mCallPageListener = listener
        }

        fun getCallPageListener(): CallPageListener? {
            return mCallPageListener
        }

        fun setAvatarChangeListener(listener: AvatarChangeListener) {
            mAvatarChangeListener = listener
        }

        fun getAvatarChangeListener(): AvatarChangeListener? {
            return mAvatarChangeListener
        }

        fun setUpdateRedListener(listener: UpdateRedListener) {
            mUpdateRedListener = listener
        }

        fun getUpdateRedListener(): UpdateRedListener? {
            return mUpdateRedListener
        }

        fun setCallSuccessListener(listener: CallSuccessListener) {
            mCallSuccessListener = listener
        }

        fun getCallSuccessListener(): CallSuccessListener? {
            return mCallSuccessListener
        }

        /**
         * Only the call-success, story and cover listeners have a close. It sets the field to
         * null, so the next get returns null and the fetching screen skips the call.
         */
        fun closeCallSuccessListener() {
            mCallSuccessListener = null
        }

        fun setUpdateStoryListener(listener: UpdateStoryListener) {
            mUpdateStoryListener = listener
        }

        fun getUpdateStoryListener(): UpdateStoryListener? {
            return mUpdateStoryListener
        }

        fun closeUpdateStoryListener() {
            mUpdateStoryListener = null
        }

        fun setCoverChangeListener(listener: CoverChangeListener) {
            mCoverChangeListener = listener
        }

        fun getCoverChangeListener(): CoverChangeListener? {
            return mCoverChangeListener
        }

        fun closeCoverChangeListener() {
            mCoverChangeListener = null
        }

        fun setSearchGenderChangeListener(listener: SearchGenderChangeListener) {
            mSearchGenderChangeListener = listener
        }

        fun getSearchGenderChangeListener(): SearchGenderChangeListener? {
            return mSearchGenderChangeListener
        }

        /**
         * As with the other kinds that have no close, a listener set here is only replaced by the
         * next set and never removed.
         */
        fun setMatchGoonListener(listener: MatchGoonListener) {
            mMatchGoonListener = listener
        }

        fun getMatchGoonListener(): MatchGoonListener? {
            return mMatchGoonListener
        }

        fun setFeedListener(listener: FeedChangeListener) {
            mFeedListener = listener
        }

        fun getFeedListener(): FeedChangeListener? {
            return mFeedListener
        }

        fun setCardItemClickListener(listener: CardItemClickListener) {
            mCardItemClickListener = listener
        }

        /**
         * Returns null until setCardItemClickListener has run once, and afterwards the last
         * listener given to it.
         */
        fun getCardItemClickListener(): CardItemClickListener? {
            return mCardItemClickListener
        }
    }
}
