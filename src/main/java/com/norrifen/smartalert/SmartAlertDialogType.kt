package com.norrifen.smartalert

/**
 * The kinds of SmartAlertDialog: each shows its own frame (icon, tick, progress or custom image).
 */
enum class SmartAlertDialogType {
    Normal, Error, Success, Warning, CustomImage, Progress
}
