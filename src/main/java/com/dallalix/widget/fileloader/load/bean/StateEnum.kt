/*
 * States of a file load: succeeded, failed, loading or stopped.
 */
package com.dallalix.widget.fileloader.load.bean

enum class StateEnum {
    SUCCESS, ERROR, LOADING, STOP
}
