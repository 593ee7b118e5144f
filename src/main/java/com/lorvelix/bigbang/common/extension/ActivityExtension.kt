/*
 * Extension functions that set the pending transition for an AppCompatActivity. Each pairs one
 * animation with R.anim.no_anim on the other side, so only the entering or only the leaving screen
 * moves. Call them right after startActivity or finish, because the framework only applies the
 * transition at that point.
 */
package com.lorvelix.bigbang.common.extension

import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity

import com.lorvelix.bigbang.R

//启动动画效果
fun AppCompatActivity.bottomEnter() {
    overridePendingTransition(R.anim.translate_bottom_enter, R.anim.no_anim)
}

fun AppCompatActivity.bottomExit() {
    overridePendingTransition(R.anim.no_anim, R.anim.translate_bottom_exit)
}

fun AppCompatActivity.rightEnter() {
    overridePendingTransition(R.anim.page_slide_in_right, R.anim.no_anim)
}

fun AppCompatActivity.rightExit() {
    overridePendingTransition(R.anim.no_anim, R.anim.page_slide_out_right)
}

fun AppCompatActivity.alphaEnter() {
    overridePendingTransition(R.anim.page_alpha_in, R.anim.no_anim)
}

fun AppCompatActivity.alphaExit() {
    overridePendingTransition(R.anim.no_anim, R.anim.page_alpha_out)
}

/**
 * Takes any anim resource for the entering screen. The leaving screen keeps no_anim, and animExit
 * mirrors this.
 */
fun AppCompatActivity.animEnter(@AnimRes anim: Int) {
    overridePendingTransition(anim, R.anim.no_anim)
}

fun AppCompatActivity.animExit(@AnimRes anim: Int) {
    overridePendingTransition(R.anim.no_anim, anim)
}
