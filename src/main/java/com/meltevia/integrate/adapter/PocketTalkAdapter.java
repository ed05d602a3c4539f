package com.meltevia.integrate.adapter;

import com.meltevia.integrate.api.ITalk;

/**
 * 实时语音插件的基类（plugin_talk.xml 中 type 10 的插件继承它）
 */
public abstract class PocketTalkAdapter implements ITalk {
}
