package ru.cn.mvvm

/** A signal value for streams whose items carry nothing. */
object Any
