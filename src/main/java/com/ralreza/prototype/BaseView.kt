package com.ralreza.prototype

/**
 * 基础view接口
 */
interface BaseView<T> {
}
