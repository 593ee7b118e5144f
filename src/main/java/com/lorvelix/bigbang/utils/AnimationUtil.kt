/*
 * Keeps ordered sequences of drawable resource IDs for frame-by-frame images, plus one helper that
 * attaches and starts a layout animation on a ViewGroup. Nothing here plays the frames, so the
 * order inside each array is the only sequencing it provides. Whatever reads an array must step
 * through it by index. Every array lives in a single shared object and its contents can be
 * changed, so a write by one caller is seen by all others. Fields declared with var can also be
 * swapped for a different array. The helper uses none of the arrays.
 */
package com.lorvelix.bigbang.utils

import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController

import com.lorvelix.bigbang.R

/**
 * A Kotlin object is one lazily created instance for the whole process, so these arrays are built
 * once on first access and then shared. Change the frame lists here instead of copying them at
 * call sites, so every screen sees the same order.
 */
object AnimationUtil {
    /**
     * 39 frames in all: eye frames 1 to 7 appear twice in a row (14 entries), then see frames 1 to
     * 25 follow. To repeat the eye segment more or fewer times, add or remove a whole 1-to-7 run;
     * the see frames must stay after it.
     */
    var LOADING_EYE_ANIM = intArrayOf(R.drawable.ic_frame_eye_1, R.drawable.ic_frame_eye_2, R.drawable.ic_frame_eye_3
            , R.drawable.ic_frame_eye_4, R.drawable.ic_frame_eye_5, R.drawable.ic_frame_eye_6,
            R.drawable.ic_frame_eye_7, R.drawable.ic_frame_eye_1, R.drawable.ic_frame_eye_2, R.drawable.ic_frame_eye_3
            , R.drawable.ic_frame_eye_4, R.drawable.ic_frame_eye_5, R.drawable.ic_frame_eye_6,
            R.drawable.ic_frame_eye_7, R.drawable.ic_frame_see_1, R.drawable.ic_frame_see_2, R.drawable.ic_frame_see_3
            , R.drawable.ic_frame_see_4, R.drawable.ic_frame_see_5, R.drawable.ic_frame_see_6,
            R.drawable.ic_frame_see_7, R.drawable.ic_frame_see_8, R.drawable.ic_frame_see_9, R.drawable.ic_frame_see_10
            , R.drawable.ic_frame_see_11, R.drawable.ic_frame_see_12, R.drawable.ic_frame_see_13, R.drawable.ic_frame_see_14
            , R.drawable.ic_frame_see_15, R.drawable.ic_frame_see_16, R.drawable.ic_frame_see_17, R.drawable.ic_frame_see_18
            , R.drawable.ic_frame_see_19, R.drawable.ic_frame_see_20, R.drawable.ic_frame_see_21, R.drawable.ic_frame_see_22
            , R.drawable.ic_frame_see_23, R.drawable.ic_frame_see_24, R.drawable.ic_frame_see_25)

    /**
     * 40 frames: low frames 01 to 30 in ascending order, then switch frames 1 to 10. Because it is
     * a var, any caller can replace the whole array, and code that reads it later picks up the
     * replacement.
     */
    var LOADING_LBS_ANIM = intArrayOf(R.drawable.ic_frame_low_01, R.drawable.ic_frame_low_02, R.drawable.ic_frame_low_03,
            R.drawable.ic_frame_low_04, R.drawable.ic_frame_low_05, R.drawable.ic_frame_low_06, R.drawable.ic_frame_low_07,
            R.drawable.ic_frame_low_08, R.drawable.ic_frame_low_09, R.drawable.ic_frame_low_10, R.drawable.ic_frame_low_11,
            R.drawable.ic_frame_low_12, R.drawable.ic_frame_low_13, R.drawable.ic_frame_low_14, R.drawable.ic_frame_low_15,
            R.drawable.ic_frame_low_16, R.drawable.ic_frame_low_17, R.drawable.ic_frame_low_18, R.drawable.ic_frame_low_19,
            R.drawable.ic_frame_low_20, R.drawable.ic_frame_low_21, R.drawable.ic_frame_low_22, R.drawable.ic_frame_low_23,
            R.drawable.ic_frame_low_24, R.drawable.ic_frame_low_25, R.drawable.ic_frame_low_26, R.drawable.ic_frame_low_27,
            R.drawable.ic_frame_low_28, R.drawable.ic_frame_low_29, R.drawable.ic_frame_low_30, R.drawable.ic_frame_switch_1
            , R.drawable.ic_frame_switch_2, R.drawable.ic_frame_switch_3, R.drawable.ic_frame_switch_4,
            R.drawable.ic_frame_switch_5, R.drawable.ic_frame_switch_6, R.drawable.ic_frame_switch_7,
            R.drawable.ic_frame_switch_8, R.drawable.ic_frame_switch_9, R.drawable.ic_frame_switch_10)

    /**
     * 22 frames, refresh 01 to 22 in ascending order; it sits beside LOADING_REFRESH_COMMON_LOA,
     * which holds a separate set of frames.
     */
    var LOADING_REFRESH_COMMON_PRE = intArrayOf(R.drawable.ic_frame_refresh_01, R.drawable.ic_frame_refresh_02,
            R.drawable.ic_frame_refresh_03, R.drawable.ic_frame_refresh_04, R.drawable.ic_frame_refresh_05,
            R.drawable.ic_frame_refresh_06, R.drawable.ic_frame_refresh_07, R.drawable.ic_frame_refresh_08,
            R.drawable.ic_frame_refresh_09, R.drawable.ic_frame_refresh_10, R.drawable.ic_frame_refresh_11,
            R.drawable.ic_frame_refresh_12, R.drawable.ic_frame_refresh_13, R.drawable.ic_frame_refresh_14,
            R.drawable.ic_frame_refresh_15, R.drawable.ic_frame_refresh_16, R.drawable.ic_frame_refresh_17,
            R.drawable.ic_frame_refresh_18, R.drawable.ic_frame_refresh_19, R.drawable.ic_frame_refresh_20,
            R.drawable.ic_frame_refresh_21, R.drawable.ic_frame_refresh_22)
    /**
     * 24 entries drawn from the refresh_a set, in ascending numeric order. Code that uses a fixed
     * frame count or index must match this array's actual size, not the highest suffix in the
     * names.
     */
    var LOADING_REFRESH_COMMON_LOA = intArrayOf(R.drawable.ic_frame_refresh_a_01, R.drawable.ic_frame_refresh_a_02,
            R.drawable.ic_frame_refresh_a_03, R.drawable.ic_frame_refresh_a_04, R.drawable.ic_frame_refresh_a_05,
            R.drawable.ic_frame_refresh_a_06, R.drawable.ic_frame_refresh_a_07, R.drawable.ic_frame_refresh_a_08,
            R.drawable.ic_frame_refresh_a_09, R.drawable.ic_frame_refresh_a_10, R.drawable.ic_frame_refresh_a_11,
            R.drawable.ic_frame_refresh_a_12, R.drawable.ic_frame_refresh_a_13, R.drawable.ic_frame_refresh_a_14,
            R.drawable.ic_frame_refresh_a_15, R.drawable.ic_frame_refresh_a_16, R.drawable.ic_frame_refresh_a_17,
            R.drawable.ic_frame_refresh_a_18, R.drawable.ic_frame_refresh_a_19, R.drawable.ic_frame_refresh_a_20,
            R.drawable.ic_frame_refresh_a_21, R.drawable.ic_frame_refresh_a_23, R.drawable.ic_frame_refresh_a_24,
            R.drawable.ic_frame_refresh_a_25)

    /**
     * 11 frames running from room_10 down to room_0, the exact reverse of TAB_ROOM_ANIM_CLOSE.
     * When a frame is added or replaced, update both arrays so each stays the mirror of the other;
     * otherwise the two directions would no longer start and end on the same images.
     */
    var TAB_ROOM_ANIM_OPEN = intArrayOf(R.drawable.ic_frame_room_10, R.drawable.ic_frame_room_9, R.drawable.ic_frame_room_8,
            R.drawable.ic_frame_room_7, R.drawable.ic_frame_room_6, R.drawable.ic_frame_room_5, R.drawable.ic_frame_room_4,
            R.drawable.ic_frame_room_3, R.drawable.ic_frame_room_2, R.drawable.ic_frame_room_1, R.drawable.ic_frame_room_0)
    /**
     * room_0 up to room_10, 11 frames; its first entry equals the last entry of TAB_ROOM_ANIM_OPEN
     * and its last equals that array's first.
     */
    var TAB_ROOM_ANIM_CLOSE = intArrayOf(R.drawable.ic_frame_room_0, R.drawable.ic_frame_room_1, R.drawable.ic_frame_room_2,
            R.drawable.ic_frame_room_3, R.drawable.ic_frame_room_4, R.drawable.ic_frame_room_5, R.drawable.ic_frame_room_6,
            R.drawable.ic_frame_room_7, R.drawable.ic_frame_room_8, R.drawable.ic_frame_room_9, R.drawable.ic_frame_room_10)

    /**
     * discover_10 down to discover_0, 11 frames, reversed from TAB_DISCOVER_ANIM_CLOSE in the same
     * way as the room pair.
     */
    var TAB_DISCOVER_ANIM_OPEN = intArrayOf(R.drawable.ic_frame_discover_10, R.drawable.ic_frame_discover_9,
            R.drawable.ic_frame_discover_8, R.drawable.ic_frame_discover_7, R.drawable.ic_frame_discover_6,
            R.drawable.ic_frame_discover_5, R.drawable.ic_frame_discover_4, R.drawable.ic_frame_discover_3,
            R.drawable.ic_frame_discover_2, R.drawable.ic_frame_discover_1, R.drawable.ic_frame_discover_0)
    /**
     * discover_0 up to discover_10, 11 frames; keep it the exact reverse of
     * TAB_DISCOVER_ANIM_OPEN.
     */
    var TAB_DISCOVER_ANIM_CLOSE = intArrayOf(R.drawable.ic_frame_discover_0, R.drawable.ic_frame_discover_1,
            R.drawable.ic_frame_discover_2, R.drawable.ic_frame_discover_3, R.drawable.ic_frame_discover_4,
            R.drawable.ic_frame_discover_5, R.drawable.ic_frame_discover_6, R.drawable.ic_frame_discover_7,
            R.drawable.ic_frame_discover_8, R.drawable.ic_frame_discover_9, R.drawable.ic_frame_discover_10)

    /**
     * msg_10 down to msg_0, 11 frames, mirroring TAB_MSG_ANIM_CLOSE.
     */
    var TAB_MSG_ANIM_OPEN = intArrayOf(R.drawable.ic_frame_msg_10, R.drawable.ic_frame_msg_9, R.drawable.ic_frame_msg_8,
            R.drawable.ic_frame_msg_7, R.drawable.ic_frame_msg_6, R.drawable.ic_frame_msg_5,
            R.drawable.ic_frame_msg_4, R.drawable.ic_frame_msg_3, R.drawable.ic_frame_msg_2,
            R.drawable.ic_frame_msg_1, R.drawable.ic_frame_msg_0)
    /**
     * msg_0 up to msg_10, 11 frames; keep it the exact reverse of TAB_MSG_ANIM_OPEN.
     */
    var TAB_MSG_ANIM_CLOSE = intArrayOf(R.drawable.ic_frame_msg_0, R.drawable.ic_frame_msg_1, R.drawable.ic_frame_msg_2,
            R.drawable.ic_frame_msg_3, R.drawable.ic_frame_msg_4, R.drawable.ic_frame_msg_5,
            R.drawable.ic_frame_msg_6, R.drawable.ic_frame_msg_7, R.drawable.ic_frame_msg_8,
            R.drawable.ic_frame_msg_9, R.drawable.ic_frame_msg_10)

    /**
     * mine_10 down to mine_0, 11 frames, mirroring TAB_MINE_ANIM_CLOSE; all four tab pairs share
     * this 11-frame, descending-then-ascending shape.
     */
    var TAB_MINE_ANIM_OPEN = intArrayOf(R.drawable.ic_frame_mine_10, R.drawable.ic_frame_mine_9, R.drawable.ic_frame_mine_8,
            R.drawable.ic_frame_mine_7, R.drawable.ic_frame_mine_6, R.drawable.ic_frame_mine_5,
            R.drawable.ic_frame_mine_4, R.drawable.ic_frame_mine_3, R.drawable.ic_frame_mine_2,
            R.drawable.ic_frame_mine_1, R.drawable.ic_frame_mine_0)
    /**
     * mine_0 up to mine_10, 11 frames; keep it the exact reverse of TAB_MINE_ANIM_OPEN.
     */
    var TAB_MINE_ANIM_CLOSE = intArrayOf(R.drawable.ic_frame_mine_0, R.drawable.ic_frame_mine_1, R.drawable.ic_frame_mine_2,
            R.drawable.ic_frame_mine_3, R.drawable.ic_frame_mine_4, R.drawable.ic_frame_mine_5,
            R.drawable.ic_frame_mine_6, R.drawable.ic_frame_mine_7, R.drawable.ic_frame_mine_8,
            R.drawable.ic_frame_mine_9, R.drawable.ic_frame_mine_10)

    /**
     * board_0 to board_10 in ascending order, 11 frames, with no reversed partner array.
     */
    var LIVE_BOARD_ANIM = intArrayOf(R.drawable.ic_frame_board_0, R.drawable.ic_frame_board_1, R.drawable.ic_frame_board_2,
            R.drawable.ic_frame_board_3, R.drawable.ic_frame_board_4, R.drawable.ic_frame_board_5,
            R.drawable.ic_frame_board_6, R.drawable.ic_frame_board_7, R.drawable.ic_frame_board_8,
            R.drawable.ic_frame_board_9, R.drawable.ic_frame_board_10)

    /**
     * voice_0 to voice_23 in ascending order, 24 frames.
     */
    var LIVE_VOICE_ANIM = intArrayOf(R.drawable.ic_frame_voice_0, R.drawable.ic_frame_voice_1, R.drawable.ic_frame_voice_2,
            R.drawable.ic_frame_voice_3, R.drawable.ic_frame_voice_4, R.drawable.ic_frame_voice_5,
            R.drawable.ic_frame_voice_6, R.drawable.ic_frame_voice_7, R.drawable.ic_frame_voice_8,
            R.drawable.ic_frame_voice_9, R.drawable.ic_frame_voice_10, R.drawable.ic_frame_voice_11,
            R.drawable.ic_frame_voice_12, R.drawable.ic_frame_voice_13, R.drawable.ic_frame_voice_14,
            R.drawable.ic_frame_voice_15, R.drawable.ic_frame_voice_16, R.drawable.ic_frame_voice_17,
            R.drawable.ic_frame_voice_18, R.drawable.ic_frame_voice_19, R.drawable.ic_frame_voice_20,
            R.drawable.ic_frame_voice_21, R.drawable.ic_frame_voice_22, R.drawable.ic_frame_voice_23)

    /**
     * 37 entries: 12 show frames come first, then the five loop frames 10001 to 10005 repeated
     * five times (25 entries). The repetition is written out by hand, so a single sequential pass
     * through the array shows the intro once and then the loop segment five times. Changing the
     * loop count means adding or removing a whole five-frame run. Unlike the var fields above, val
     * stops the reference from being replaced, but the IntArray elements can still be overwritten.
     */
    val PMODE_ON_ANIM = intArrayOf(R.drawable.ic_pmode_on_show_10001,
            R.drawable.ic_pmode_on_show_10002,
            R.drawable.ic_pmode_on_show_10003,
            R.drawable.ic_pmode_on_show_10004,
            R.drawable.ic_pmode_on_show_10005,
            R.drawable.ic_pmode_on_show_10006,
            R.drawable.ic_pmode_on_show_10008,
            R.drawable.ic_pmode_on_show_10009,
            R.drawable.ic_pmode_on_show_10010,
            R.drawable.ic_pmode_on_show_10011,
            R.drawable.ic_pmode_on_show_10012,
            R.drawable.ic_pmode_on_show_10013,
            R.drawable.ic_pmode_on_loop_10001,
            R.drawable.ic_pmode_on_loop_10002,
            R.drawable.ic_pmode_on_loop_10003,
            R.drawable.ic_pmode_on_loop_10004,
            R.drawable.ic_pmode_on_loop_10005,
            R.drawable.ic_pmode_on_loop_10001,
            R.drawable.ic_pmode_on_loop_10002,
            R.drawable.ic_pmode_on_loop_10003,
            R.drawable.ic_pmode_on_loop_10004,
            R.drawable.ic_pmode_on_loop_10005,
            R.drawable.ic_pmode_on_loop_10001,
            R.drawable.ic_pmode_on_loop_10002,
            R.drawable.ic_pmode_on_loop_10003,
            R.drawable.ic_pmode_on_loop_10004,
            R.drawable.ic_pmode_on_loop_10005,
            R.drawable.ic_pmode_on_loop_10001,
            R.drawable.ic_pmode_on_loop_10002,
            R.drawable.ic_pmode_on_loop_10003,
            R.drawable.ic_pmode_on_loop_10004,
            R.drawable.ic_pmode_on_loop_10005,
            R.drawable.ic_pmode_on_loop_10001,
            R.drawable.ic_pmode_on_loop_10002,
            R.drawable.ic_pmode_on_loop_10003,
            R.drawable.ic_pmode_on_loop_10004,
            R.drawable.ic_pmode_on_loop_10005)

    /**
     * Five frames, off 10001 to 10005 in ascending order.
     */
    val PMODE_OFF_ANIM = intArrayOf(R.drawable.ic_pmode_off_10001,
            R.drawable.ic_pmode_off_10002,
            R.drawable.ic_pmode_off_10003,
            R.drawable.ic_pmode_off_10004,
            R.drawable.ic_pmode_off_10005)

    /**
     * Five frames, private_off 10001 to 10005 in ascending order.
     */
    val PRIVATE_OFF_ANIM = intArrayOf(
            R.drawable.ic_private_off_10001,
            R.drawable.ic_private_off_10002,
            R.drawable.ic_private_off_10003,
            R.drawable.ic_private_off_10004,
            R.drawable.ic_private_off_10005)

    /**
     * 13 frames, private_on 10001 to 10013 in ascending order, with no repeated loop section.
     */
    val PRIVATE_ON_ANIM = intArrayOf(
            R.drawable.ic_private_on_10001,
            R.drawable.ic_private_on_10002,
            R.drawable.ic_private_on_10003,
            R.drawable.ic_private_on_10004,
            R.drawable.ic_private_on_10005,
            R.drawable.ic_private_on_10006,
            R.drawable.ic_private_on_10007,
            R.drawable.ic_private_on_10008,
            R.drawable.ic_private_on_10009,
            R.drawable.ic_private_on_10010,
            R.drawable.ic_private_on_10011,
            R.drawable.ic_private_on_10012,
            R.drawable.ic_private_on_10013)

    /**
     * 45 entries: show frames 10001 to 10013 (13), then loop frames 10001 to 10019 (19), then loop
     * frames 10001 to 10013 again (13). The second loop pass stops at 10013, so the array ends
     * partway through the loop set, not at 10019.
     */
    val MIC_FREE_ON_ANIM = intArrayOf(R.drawable.ic_mic_free_on_show_10001,
            R.drawable.ic_mic_free_on_show_10002,
            R.drawable.ic_mic_free_on_show_10003,
            R.drawable.ic_mic_free_on_show_10004,
            R.drawable.ic_mic_free_on_show_10005,
            R.drawable.ic_mic_free_on_show_10006,
            R.drawable.ic_mic_free_on_show_10007,
            R.drawable.ic_mic_free_on_show_10008,
            R.drawable.ic_mic_free_on_show_10009,
            R.drawable.ic_mic_free_on_show_10010,
            R.drawable.ic_mic_free_on_show_10011,
            R.drawable.ic_mic_free_on_show_10012,
            R.drawable.ic_mic_free_on_show_10013,
            R.drawable.ic_mic_free_on_loop_10001,
            R.drawable.ic_mic_free_on_loop_10002,
            R.drawable.ic_mic_free_on_loop_10003,
            R.drawable.ic_mic_free_on_loop_10004,
            R.drawable.ic_mic_free_on_loop_10005,
            R.drawable.ic_mic_free_on_loop_10006,
            R.drawable.ic_mic_free_on_loop_10007,
            R.drawable.ic_mic_free_on_loop_10008,
            R.drawable.ic_mic_free_on_loop_10009,
            R.drawable.ic_mic_free_on_loop_10010,
            R.drawable.ic_mic_free_on_loop_10011,
            R.drawable.ic_mic_free_on_loop_10012,
            R.drawable.ic_mic_free_on_loop_10013,
            R.drawable.ic_mic_free_on_loop_10014,
            R.drawable.ic_mic_free_on_loop_10015,
            R.drawable.ic_mic_free_on_loop_10016,
            R.drawable.ic_mic_free_on_loop_10017,
            R.drawable.ic_mic_free_on_loop_10018,
            R.drawable.ic_mic_free_on_loop_10019,
            R.drawable.ic_mic_free_on_loop_10001,
            R.drawable.ic_mic_free_on_loop_10002,
            R.drawable.ic_mic_free_on_loop_10003,
            R.drawable.ic_mic_free_on_loop_10004,
            R.drawable.ic_mic_free_on_loop_10005,
            R.drawable.ic_mic_free_on_loop_10006,
            R.drawable.ic_mic_free_on_loop_10007,
            R.drawable.ic_mic_free_on_loop_10008,
            R.drawable.ic_mic_free_on_loop_10009,
            R.drawable.ic_mic_free_on_loop_10010,
            R.drawable.ic_mic_free_on_loop_10011,
            R.drawable.ic_mic_free_on_loop_10012,
            R.drawable.ic_mic_free_on_loop_10013)

    /**
     * Five frames, off_show 10001 to 10005 in ascending order.
     */
    val MIC_FREE_OFF_ANIM = intArrayOf(
            R.drawable.ic_mic_free_off_show_10001,
            R.drawable.ic_mic_free_off_show_10002,
            R.drawable.ic_mic_free_off_show_10003,
            R.drawable.ic_mic_free_off_show_10004,
            R.drawable.ic_mic_free_off_show_10005)

    /**
     * dot_0 to dot_18 in ascending order, 19 frames.
     */
    var HOME_GROUP_ALBUM = intArrayOf(R.drawable.ic_frame_dot_0, R.drawable.ic_frame_dot_1, R.drawable.ic_frame_dot_2,
            R.drawable.ic_frame_dot_3, R.drawable.ic_frame_dot_4, R.drawable.ic_frame_dot_5, R.drawable.ic_frame_dot_6,
            R.drawable.ic_frame_dot_7, R.drawable.ic_frame_dot_8, R.drawable.ic_frame_dot_9, R.drawable.ic_frame_dot_10
            , R.drawable.ic_frame_dot_11, R.drawable.ic_frame_dot_12, R.drawable.ic_frame_dot_13, R.drawable.ic_frame_dot_14
            , R.drawable.ic_frame_dot_15, R.drawable.ic_frame_dot_16, R.drawable.ic_frame_dot_17, R.drawable.ic_frame_dot_18)

    /**
     * 11 drawables, avatar_boy_0 to avatar_boy_10. The number in each name matches its array
     * index, so index n gives the resource whose name ends in n, provided the arrays stay in this
     * order.
     */
    val AVATAR_BOY = intArrayOf(R.drawable.ic_avatar_boy_0,R.drawable.ic_avatar_boy_1,R.drawable.ic_avatar_boy_2,
            R.drawable.ic_avatar_boy_3,R.drawable.ic_avatar_boy_4,R.drawable.ic_avatar_boy_5,
            R.drawable.ic_avatar_boy_6,R.drawable.ic_avatar_boy_7,R.drawable.ic_avatar_boy_8,
            R.drawable.ic_avatar_boy_9,R.drawable.ic_avatar_boy_10)

    /**
     * 11 drawables, half_boy_0 to half_boy_10, with each array index equal to the name suffix. The
     * four avatar arrays have the same length and layout, so one index picks matching entries
     * across all of them.
     */
    val AVATAR_BOY_HALF = intArrayOf(R.drawable.ic_half_boy_0,R.drawable.ic_half_boy_1,R.drawable.ic_half_boy_2,
            R.drawable.ic_half_boy_3,R.drawable.ic_half_boy_4,R.drawable.ic_half_boy_5,
            R.drawable.ic_half_boy_6,R.drawable.ic_half_boy_7,R.drawable.ic_half_boy_8,
            R.drawable.ic_half_boy_9,R.drawable.ic_half_boy_10)

    /**
     * 11 drawables, avatar_girl_0 to avatar_girl_10, index equal to suffix.
     */
    val AVATAR_GIRL = intArrayOf(R.drawable.ic_avatar_girl_0,R.drawable.ic_avatar_girl_1,R.drawable.ic_avatar_girl_2,
            R.drawable.ic_avatar_girl_3,R.drawable.ic_avatar_girl_4,R.drawable.ic_avatar_girl_5,
            R.drawable.ic_avatar_girl_6,R.drawable.ic_avatar_girl_7,R.drawable.ic_avatar_girl_8,
            R.drawable.ic_avatar_girl_9,R.drawable.ic_avatar_girl_10)

    /**
     * 11 drawables, half_girl_0 to half_girl_10, index equal to suffix.
     */
    val AVATAR_GIRL_HALF = intArrayOf(R.drawable.ic_half_girl_0,R.drawable.ic_half_girl_1,R.drawable.ic_half_girl_2,
            R.drawable.ic_half_girl_3,R.drawable.ic_half_girl_4,R.drawable.ic_half_girl_5,
            R.drawable.ic_half_girl_6,R.drawable.ic_half_girl_7,R.drawable.ic_half_girl_8,
            R.drawable.ic_half_girl_9,R.drawable.ic_half_girl_10)


    /**
     * Takes an animation resource ID, wraps the loaded Animation in a new
     * LayoutAnimationController, stores that controller as the ViewGroup's layout animation and
     * starts it. Each call builds a fresh controller, so calling it again on the same view
     * replaces the earlier one. animRes must name an animation resource;
     * AnimationUtils.loadAnimation throws Resources.NotFoundException when it cannot be found. The
     * animation is loaded with the view's own context, so it resolves against that context's
     * resources and theme.
     */
    fun setLayoutAnimation(view: ViewGroup, animRes: Int) {
        // The single-argument LayoutAnimationController constructor uses a delay of 0.5, so each
        // child starts half the animation's duration after the one before it. With a 300 ms
        // animation, child 0 starts at 0 ms, child 1 at 150 ms and child 2 at 300 ms.
        val controller = LayoutAnimationController(AnimationUtils.loadAnimation(view.context, animRes))
        // This interpolator controls how the start delays are spread across the children, not how
        // each child moves. With AccelerateDecelerateInterpolator, the start times are packed
        // closer together near the first and last children and spread further apart in the middle.
        controller.setInterpolator(AccelerateDecelerateInterpolator())
        view.layoutAnimation = controller
        // start() is called only after the controller has been assigned to the view, so the
        // controller the ViewGroup holds is the one that gets started.
        controller.start()
    }
}
