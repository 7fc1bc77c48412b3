package com.galravio.baidu.fht;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
